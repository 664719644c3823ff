package event;

/**
 * Posted when the storage permissions were granted.
 */
public class PermissionGrantedEvent {
    public PermissionGrantedEvent() {
    }
}
