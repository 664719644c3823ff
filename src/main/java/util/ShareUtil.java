package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import media.music.musicplayer.mp3player.R;

/**
 * Share and open-link helpers built on plain intents.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    /**
     * Opens the share sheet with the app's name and its store page.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String name = context.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + getMarketUrl(context.getPackageName()));
        Intent chooser = Intent.createChooser(intent, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, chooser);
    }

    /**
     * Opens the url in whatever app handles it.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /**
     * The web address of the package's store page.
     */
    public static String getMarketUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugConfig.logError("ShareUtil", e);
        }
    }
}
