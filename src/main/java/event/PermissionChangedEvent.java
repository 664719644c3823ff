package event;

/**
 * Posted when a permission the settings depend on was granted or revoked.
 */
public class PermissionChangedEvent {
    public PermissionChangedEvent() {
    }
}
