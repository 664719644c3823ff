package permission;

/**
 * Result of a permission check, e.g. OverlayPermission.checkPermission after the return from the
 * system settings.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}
