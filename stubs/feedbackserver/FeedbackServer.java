/*
 * Stand-in for the maker's feedback server, to which the feedback screen uploaded a report (the
 * text, the app version and device, the attached pictures); that server can't be had here. This
 * one keeps each report on this machine, in a folder of its own under the folder named by the
 * setting "feedback_location" in the preference file "feedback_server" (by default "feedback" in
 * the app's files): report.txt and a copy of each picture. It answers whether the report was kept.
 */
package feedbackserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class FeedbackServer {
    public static final String PREFERENCE_NAME = "feedback_server";
    public static final String KEY_LOCATION = "feedback_location";

    private FeedbackServer() {
    }

    public static File getLocation(Context context) {
        String location = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_LOCATION, null);
        return TextUtils.isEmpty(location) ? new File(context.getFilesDir(), "feedback") : new File(location);
    }

    public static void setLocation(Context context, String location) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOCATION, location).apply();
    }

    /** Keeps one report; true when it and all its pictures were written. Runs on the caller's (background) thread. */
    public static boolean send(Context context, String text, String version, String device, List<Uri> pictures) {
        String name = "report-" + System.currentTimeMillis();
        File folder = new File(getLocation(context), name);
        for (int n = 2; folder.exists(); n++) {
            folder = new File(getLocation(context), name + "-" + n);
        }
        if (!folder.mkdirs()) {
            return false;
        }
        String report = "version: " + version + "\ndevice: " + device + "\n\n" + text + "\n";
        try (OutputStream out = new FileOutputStream(new File(folder, "report.txt"))) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < pictures.size(); i++) {
                Uri uri = pictures.get(i);
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (TextUtils.isEmpty(extension)) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
                }
                File copy = new File(folder, "picture-" + (i + 1) + (TextUtils.isEmpty(extension) ? "" : "." + extension));
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream picture = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        picture.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
