package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text. Each call replaces the toast still on screen,
 * so repeated taps do not queue a row of identical messages. Callable from any thread.
 */
public final class ToastUtil {

    private static Toast current;

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        showText(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        showText(context, context.getString(resId), duration);
    }

    private static void showText(Context context, String text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // Callers may be on a worker thread; the toast is shown from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showText(context, text, duration));
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context.getApplicationContext(), text, duration);
        current.show();
    }
}
