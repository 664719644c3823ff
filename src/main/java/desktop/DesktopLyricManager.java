/*
 * Keeps up to two overlay TextViews for the lyric, one draggable desktop line and one status-bar
 * line, in a process-wide singleton. refresh() works out from the preferences, the overlay
 * permission and playback whether each window should exist, then adds, updates or removes it,
 * registers with PlayerManager once and starts a 300 ms tick. Each tick rewrites the text from the
 * loaded lyric and the playback progress and reposts itself only while a window is attached.
 * Lyrics are found and parsed on one background thread and handed back through the main-looper
 * handler, where a result for a song that is no longer current is dropped.
 */
package desktop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.MusicPreferences;
import app.lyric.loader.LyricLoader;
import app.lyric.model.LyricInfo;
import lrc.LrcParser;
import lrc.Lyric;
import lyric.LyricSettings;
import lyric.LyricSettingsManager;
import player.PlayerManager;

/**
 * The floating lyric windows over other apps: the desktop lyric (a draggable line, switched by
 * {@link #setShowing}) and the status-bar lyric (placed by {@link LyricSettings}). Both show the
 * line of the playing song and need the overlay permission.
 */
public class DesktopLyricManager implements PlayerManager.StateListener {
    /**
     * Milliseconds between text updates while a window is shown.
     */
    private static final long TICK = 300;

    /**
     * Follows the desktop lyric: the switch and whether the window is on screen.
     */
    public interface Listener {
        void onStateChanged(boolean enabled);

        void onVisibilityChanged(boolean visible);
    }

    private static DesktopLyricManager instance;

    /**
     * Ticks and lyric results are posted here, on the main looper, where the views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so lyric lookups run one after another and off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so a listener can add or remove itself while being notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * This and statusBarView are non-null exactly while their overlay window is attached; tick and
     * onPlayerStateChanged read that as "a window is on screen".
     */
    private TextView desktopView;
    private TextView statusBarView;
    /**
     * Song whose lyric is loaded or loading; the background result is compared against it by
     * identity, so a load for an older song is dropped.
     */
    private Music lyricMusic;
    private Lyric lyric;
    /**
     * Whether this is registered with PlayerManager, so refresh adds itself only once.
     */
    private boolean listening;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps a single chain of ticks when refresh runs the
            // tick directly while one is already posted.
            handler.removeCallbacks(this);
            updateText();
            // The chain stops once both windows are gone; the next refresh that leaves a window
            // attached starts it again.
            if (desktopView != null || statusBarView != null) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    private DesktopLyricManager() {
    }

    public static synchronized DesktopLyricManager getInstance() {
        if (instance == null) {
            instance = new DesktopLyricManager();
        }
        return instance;
    }

    /**
     * Duplicate adds are ignored, so each listener hears a change once.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private Context getContext() {
        return ApplicationHolder.getInstance().getContext();
    }

    private boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission comes with installation, so the runtime check
        // applies only from 23 on.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Switches the desktop lyric on or off.
     */
    public void setShowing(boolean showing) {
        // The switch is saved first, because refresh reads it back from the preferences to add or
        // remove the window.
        MusicPreferences.getInstance().setShowDesktopLyrics(showing);
        for (Listener listener : listeners) {
            listener.onStateChanged(showing);
        }
        refresh();
    }

    /**
     * The status-bar lyric settings changed.
     */
    public void refreshStatusBarLyric() {
        refresh();
    }

    /**
     * Shows or removes the windows as the settings, the permission and playback say.
     */
    public void refresh() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean playing = PlayerManager.getInstance().isPlaying();
        boolean allowed = canDrawOverlays(context);
        // The desktop lyric ignores playback and stays while switched on and permitted; the
        // status-bar lyric also needs playback unless show-paused is set.
        boolean desktopWanted = allowed && MusicPreferences.getInstance().isShowDesktopLyrics();
        LyricSettings settings = LyricSettingsManager.getInstance().getSettings();
        boolean statusWanted = allowed && settings.isEnabled() && (playing || settings.isShowPaused());
        // Only a change of wanted state adds or removes the desktop window, so a window already
        // shown keeps the position it was dragged to.
        if (desktopWanted && desktopView == null) {
            desktopView = addWindow(context, createDesktopParams(context));
            setupDesktopView(desktopView);
            notifyVisibility(true);
        } else if (!desktopWanted && desktopView != null) {
            removeWindow(context, desktopView);
            desktopView = null;
            notifyVisibility(false);
        }
        // An existing status window gets fresh layout params on each refresh, so a changed width,
        // position or touchability applies without re-adding the view.
        if (statusWanted) {
            if (statusBarView == null) {
                statusBarView = addWindow(context, createStatusParams(context, settings));
            } else {
                getWindowManager(context).updateViewLayout(statusBarView, createStatusParams(context, settings));
            }
            applyStatusStyle(statusBarView, settings);
        } else if (statusBarView != null) {
            removeWindow(context, statusBarView);
            statusBarView = null;
        }
        boolean anyWindow = desktopView != null || statusBarView != null;
        // Stays registered while the status-bar lyric is enabled even with no window, so starting
        // playback after a pause can bring its window back.
        if ((anyWindow || settings.isEnabled()) && !listening) {
            PlayerManager.getInstance().addStateListener(this);
            listening = true;
        }
        if (anyWindow) {
            loadLyricIfNeeded();
            // Running the tick directly writes the text at once instead of up to 300 ms later, and
            // starts the repeating chain.
            tick.run();
        }
    }

    private void notifyVisibility(boolean visible) {
        for (Listener listener : listeners) {
            listener.onVisibilityChanged(visible);
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private static int overlayType() {
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; the older TYPE_PHONE is kept
        // for earlier versions.
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private TextView addWindow(Context context, WindowManager.LayoutParams params) {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The dark shadow keeps light text readable over any background.
        textView.setShadowLayer(4f, 0f, 1f, 0x99000000);
        getWindowManager(context).addView(textView, params);
        return textView;
    }

    private static void removeWindow(Context context, View view) {
        // removeView throws IllegalArgumentException for a view the window manager no longer
        // holds; that case is ignored so the caller can still clear its field.
        try {
            getWindowManager(context).removeView(view);
        } catch (IllegalArgumentException e) {
            // Already gone with its window.
        }
    }

    private WindowManager.LayoutParams createDesktopParams(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Saved vertical offset, by default a third of the screen height, e.g. 800 on a
        // 2400-pixel-tall screen.
        params.y = MusicPreferences.getInstance().getDeskLrcPosition(height / 3);
        // A locked lyric lets touches pass to the app below, so it can't be dragged.
        if (MusicPreferences.getInstance().isDeskLrcLock()) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        return params;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDesktopView(final TextView view) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getDeskLrcSize());
        view.setAlpha(preferences.getDeskLrcAlpha());
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw finger Y and window Y at touch down; each move adds the finger's travel to
            // startY, e.g. down at 500 with y 800 and the finger at 560 gives y 860.
            private float downY;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.y = (int) (startY + event.getRawY() - downY);
                        getWindowManager(v.getContext()).updateViewLayout(v, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The position is saved once, when the gesture ends or is cancelled, not
                        // on every move.
                        MusicPreferences.getInstance().setDeskLrcPosition(params.y);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private WindowManager.LayoutParams createStatusParams(Context context, LyricSettings settings) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Width is the settings fraction of the screen, at least a tenth and at least 1 pixel,
        // e.g. 0.5 on a 1080-wide screen gives 540.
        int width = Math.max(1, (int) (screenWidth * Math.max(0.1f, settings.getWidth())));
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!settings.isClickable()) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT, overlayType(), flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // x spreads over the free width, so 0 touches the left edge and 1 the right; 1080 screen,
        // 540 wide, x 0.5 gives 270. y is the setting times a tenth of the screen height, e.g. 0.5
        // on 2400 gives 120.
        params.x = (int) ((screenWidth - width) * settings.getX());
        params.y = (int) (screenHeight * 0.1f * settings.getY());
        return params;
    }

    private void applyStatusStyle(TextView view, LyricSettings settings) {
        view.setTextColor(settings.getColor());
        view.setGravity(settings.getGravity() | Gravity.CENTER_VERTICAL);
        // Font size maps linearly from 8 sp at 0 to 20 sp at 1, e.g. 0.5 gives 14 sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + 12 * settings.getFontSize());
        view.setAlpha(Math.max(0.1f, settings.getAlpha()));
        view.setOnClickListener(settings.isClickable() ? v -> PlayerManager.getInstance().playPause() : null);
        // setOnClickListener marks the view clickable even when given null, so the flag is turned
        // back off for a non-clickable lyric.
        if (!settings.isClickable()) {
            view.setClickable(false);
        }
    }

    private void loadLyricIfNeeded() {
        final Music music = PlayerManager.getInstance().getCurrentMusic();
        // Nothing to do when no song is current or when the same song, matched by id and file
        // path, already has its lyric loaded or loading.
        if (music == null || (lyricMusic != null && lyricMusic.getId() == music.getId()
                && TextUtils.equals(lyricMusic.getFilePath(), music.getFilePath()))) {
            return;
        }
        lyricMusic = music;
        // Dropping the old lyric makes ticks show the title until the new one arrives.
        lyric = null;
        executor.execute(() -> {
            LyricInfo info = LyricLoader.getInstance().find(music, LyricLoader.SOURCE_FILE | LyricLoader.SOURCE_TAG);
            // Only the lyric file and the embedded tag are searched; no content leaves the lyric
            // null, so the title is shown.
            final Lyric loaded = info.getContent() == null ? null : LrcParser.parse(info.getContent());
            handler.post(() -> {
                // If another song started during the load, lyricMusic points at it and this result
                // is thrown away.
                if (lyricMusic == music) {
                    lyric = loaded;
                    updateText();
                }
            });
        });
    }

    private void updateText() {
        Music music = PlayerManager.getInstance().getCurrentMusic();
        String line = "";
        if (lyric != null) {
            // A timed lyric follows the playback progress; an untimed one shows its first line
            // throughout.
            line = lyric.isTimed() ? lyric.getLineText(PlayerManager.getInstance().getProgress())
                    : (lyric.isEmpty() ? "" : lyric.getLines().get(0).getText());
        }
        // An empty line, with no lyric or between timed lines, falls back to the song title.
        if (TextUtils.isEmpty(line) && music != null) {
            line = music.getTitle();
        }
        if (desktopView != null) {
            desktopView.setText(line);
        }
        if (statusBarView != null) {
            LyricSettings settings = LyricSettingsManager.getInstance().getSettings();
            // Content mode 1 puts the title before the line, two spaces apart.
            statusBarView.setText(settings.getContent() == 1 && music != null ? music.getTitle() + "  " + line : line);
        }
    }

    @Override
    public void onPlayerStateChanged() {
        // With no window and the status-bar lyric off, listening stops instead of refreshing; the
        // next refresh that needs it registers again.
        if (desktopView == null && statusBarView == null && !LyricSettingsManager.getInstance().getSettings().isEnabled()) {
            PlayerManager.getInstance().removeStateListener(this);
            listening = false;
            return;
        }
        refresh();
    }
}
