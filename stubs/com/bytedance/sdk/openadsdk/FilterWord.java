// Stand-in for the ad SDK's FilterWord (one dislike reason, possibly with second-level options).
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface FilterWord {
    String getName();

    boolean hasSecondOptions();

    List<FilterWord> getOptions();
}
