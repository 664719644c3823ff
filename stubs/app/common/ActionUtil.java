/*
 * Stand-in for the maker's ad and marketing hooks (interstitials on screen changes, the quit and
 * rate prompts). This build shows no ad: the hooks do nothing, and every Runnable handed in runs
 * at once, as it would once the ad was closed. rateApp opens the store page when a store app is
 * there.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

public final class ActionUtil {

    private ActionUtil() {
    }

    public static void init(Context context) {
    }

    /** Intents that carry an ad or campaign action. None is handled. */
    public static void handleIntent(Intent intent) {
    }

    public static void handleTouchEvent(Activity activity, MotionEvent event) {
    }

    /** A screen was created; an ad could show here. None does. */
    public static void onActivityCreated(Activity activity, boolean fresh) {
    }

    public static void onMainFragmentChanged(Activity activity, boolean changed) {
    }

    public static void onPlaylistShown(Activity activity) {
    }

    public static void updateState(Activity activity) {
    }

    /** Runs the action, which would follow an ad. */
    public static void runChecked(Activity activity, boolean showAd, Runnable action) {
        action.run();
    }

    /** Runs the quit, which would follow the quit ad or prompt. */
    public static void requestQuit(Activity activity, Runnable quit) {
        quit.run();
    }

    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app here.
        }
    }
}
