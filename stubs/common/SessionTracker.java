/*
 * Stand-in for the maker's app-session hook (analytics and the "app opened again" ad trigger),
 * which reports to outside services. This build sends nothing and shows no ad; the hook does
 * nothing.
 */
package common;

public final class SessionTracker {

    private SessionTracker() {
    }

    /** Called when an activity of the app comes back from the background. Does nothing. */
    public static void onActivityRestart() {
    }
}
