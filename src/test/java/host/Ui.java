package host;

/*
 * The user's hands for the tests: find a view by its text or id, tap it as a finger would (after
 * the double-tap guard's interval), read the dialog on top, follow the screen an action opened.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import media.music.musicplayer.mp3player.R;

import static org.robolectric.Shadows.shadowOf;

public final class Ui {

    private Ui() {
    }

    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view with this id. */
    public static View shown(View root, int id) {
        return find(root, v -> v.getId() == id && v.isShown());
    }

    /** The shown text view whose text is exactly this. */
    public static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the view, or the nearest ancestor that takes taps, then lets the app settle. */
    public static void tap(View view) throws InterruptedException {
        View target = view;
        while (target != null && !target.hasOnClickListeners() && !target.getClass().getName().endsWith("TabView")) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            throw new AssertionError("nothing to tap at " + view);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        target.performClick();
        SampleSongs.settle(300);
    }

    public static void tapText(View root, String text) throws InterruptedException {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" not shown in " + AppStart.shownTexts(root));
        }
        tap(view);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog fragment shown last, or null. */
    public static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment last = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded() && !fragment.isRemoving()) {
                last = (DialogFragment) fragment;
            }
        }
        return last;
    }

    /** The root view of the window opened last (a popup menu, for example). */
    public static View topWindow() {
        List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** Starts the activity the app asked for last, as the system would, and lets it settle. */
    public static Activity followStart(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no screen started from " + from);
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(type, intent).setup().get();
            SampleSongs.settle(800);
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The song titles of the rows the list shows, top to bottom. */
    public static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Drags the row just past the next one, held by the view with this id in it, or with 0 by a
     * long press on the row; then lets a second pass on the clock. Going no further keeps the row
     * inside the list, which would otherwise scroll on every frame.
     */
    public static void dragDown(RecyclerView list, int row, int handleId) throws InterruptedException {
        View item = list.getChildAt(row);
        View handle = handleId == 0 ? item : item.findViewById(handleId);
        float x = handleId == 0 ? item.getWidth() / 2f : handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        float distance = list.getChildAt(row + 1).getBottom() - item.getBottom() + 2;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (handleId == 0) {
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        }
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 4, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            SampleSongs.settle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }
}
