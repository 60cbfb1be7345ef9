/*
 * Permission-request callback whose methods all default to doing nothing, so an implementer
 * overrides only the outcomes its request can produce.
 */
package listeners;

/**
 * Answer to a permission request. dashboard.BaseDashboardActivity calls onGranted() or onDenied(); the
 * other methods are called by the screens that run their own requests.
 */
public interface PermissionCallback {
    default void onGranted() {}
    default void onDenied() {}
    /**
     * Overload of onDenied that also carries text; overriding one does not cover the other.
     */
    default void onDenied(String permissionText) {}
    default void onPermanentlyDenied() {}
    default void onError(String message) {}
    default void onFailed(String message) {}
    default void onMessage(String message) {}
    default void onPermissionBlocked(String tag) {}
    default void onPermissionChecked(String permission) {}
    default void onPermissionResult(String message) {}
}
