/*
 * Stand-in for the listener of the store's update check. Part of the UpdateManager stand-in.
 */
package update;

public interface UpdateStateListener {

    void onUpdateStateChanged(UpdateState state);
}
