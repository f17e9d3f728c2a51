// Stand-in for the runtime-permission library's result callback.
package lib.permission.core;

import java.util.List;

public interface PermissionCallback {
    /**
     * Called once per request with the permissions now held; allGranted tells whether every one
     * asked for is held.
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Called after onGranted when some are still refused; never: the system will not ask again.
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
