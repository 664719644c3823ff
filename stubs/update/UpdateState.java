/*
 * Stand-in for the result of the store's update check. Part of the UpdateManager stand-in.
 */
package update;

public class UpdateState {
    private final boolean newVersion;

    public UpdateState(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }
}
