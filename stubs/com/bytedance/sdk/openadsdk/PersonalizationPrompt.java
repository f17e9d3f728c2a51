// Stand-in for the ad SDK's PersonalizationPrompt (the personalised-ads entry of a dislike dialog).
package com.bytedance.sdk.openadsdk;

public interface PersonalizationPrompt {
}
