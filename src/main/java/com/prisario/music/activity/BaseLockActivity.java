/*
 * Base for activities shown over the lock screen. It sets the window to appear when locked and
 * keeps a clock text updated every minute through updateClock. It also disables Back and offers a
 * dialog that turns the lock screen feature off. Subclasses supply the time format mode and the
 * clock rendering, and may set lyricController, which is told when the screen resumes or pauses.
 * bindLyricView loads lyrics for a track into a LyricView, with fallback texts when none are
 * found.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import lyric.LyricController;
import app.lyric.LyricSearchRequest;
import lyric.PlayStateManager;

import app.lyric.loader.LyricLoader;

import util.DebugConfig;
import util.WindowUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.lyric.model.LyricInfo;

import lrc.Lyric;
import lrc.TextLyric;

import media.music.musicplayer.mp3player.R;

import dialog.DialogManager;
import dialog.AlertDialogUtil;

import app.common.DialogFactory;
import app.common.MusicPreferences;

import player.LockScreenHelper;

public abstract class BaseLockActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected LyricController lyricController;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Reposts itself one minute ahead before formatting, so the clock keeps updating until onStop
     * removes it. It needs dateFormat and timeFormat, which onPreCreate builds.
     */
    private final Runnable minuteTicker = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            Date now = new Date(System.currentTimeMillis());
            updateClock(dateFormat.format(now), timeFormat.format(now));
        }
    };

    /**
     * API 27 and later use setShowWhenLocked, and older versions use the window flag. From API 26
     * a keyguard dismissal is requested only when the keyguard is not secure, and any exception
     * there is logged rather than thrown.
     */
    public static void setShowOverLockScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
                if (!keyguardManager.isKeyguardSecure())
                    keyguardManager.requestDismissKeyguard(activity, null);
            } catch (Exception e) {
                DebugConfig.logError("LockActivity", e);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    protected abstract int getTimeFormatMode();

    protected abstract void updateClock(String dateText, String timeText);

    /**
     * Final and empty, so Back cannot leave the lock screen and subclasses cannot change that.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final boolean isLockScreenActivity() {
        return true;
    }

    public void showTurnOffDialog() {
        AlertDialogUtil.AlertDialogBuilder dialogBuilder = DialogFactory.createBuilder(this);
        dialogBuilder.title = getString(R.string.lock_dialog_title);
        dialogBuilder.message = getString(R.string.lock_dialog_msg);
        dialogBuilder.negativeText = getString(R.string.cancel);
        dialogBuilder.positiveText = getString(R.string.turn_off);
        // Turning off clears the lock screen preference, refreshes LockScreenHelper so it sees the
        // change, and ends this activity.
        dialogBuilder.positiveListener = (dialog, which) -> {
            MusicPreferences.getInstance().setLockScreen(false);
            LockScreenHelper.getInstance().refresh();
            AndroidUtil.end(BaseLockActivity.this);
            dialog.dismiss();
        };
        dialogBuilder.cancelable = true;
        AlertDialogUtil.show(this, dialogBuilder);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        int timeFormat = getTimeFormatMode();
        boolean is24HourFormat;
        // 2 follows the system setting, 1 forces 24-hour format
        if (timeFormat == 2) {
            is24HourFormat = android.text.format.DateFormat.is24HourFormat(this);
        } else {
            // Any mode other than 1 or 2 gives the 12-hour pattern, which has no AM/PM marker.
            is24HourFormat = (timeFormat == 1);
        }
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        this.timeFormat = new SimpleDateFormat(is24HourFormat ? "HH:mm" : "hh:mm", Locale.getDefault());
        // Window setup, the show-over-lock settings and a transparent window background are
        // applied before the base class continues creation.
        WindowUtil.setupWindow(this);
        setShowOverLockScreen(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delay to the next whole minute: at 45.2 s past the minute, 60000 - 45200 = 14800 ms. Any
        // pending tick is removed first, and run() is also called at once so the clock is filled
        // in without waiting.
        final long nextMinute = DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS;
        handler.removeCallbacks(minuteTicker);
        handler.postDelayed(minuteTicker, nextMinute);
        minuteTicker.run();

    }

    @Override
    protected void onStop() {
        // Stops the ticker while the activity is not visible; onStart schedules it again.
        handler.removeCallbacks(minuteTicker);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reapplies the lock screen window settings when the running activity receives a new
        // intent.
        setShowOverLockScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses dialogs held by DialogManager before the activity is torn down.
        DialogManager.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lyricController is optional, so it is only told about resume and pause when a subclass
        // has set it.
        if (lyricController != null)
            lyricController.setResumed(true);
    }

    @Override
    protected void onPause() {
        if (lyricController != null)
            lyricController.setResumed(false);
        super.onPause();
    }

    /**
     * Applies the track's lyric offset, then asks LyricLoader to load lyrics for it. createLyric
     * turns the result into what the view shows. When offline, type 5 gives the emphasized
     * no_lrc_4 text and any other type an empty text. When online, type 5 is built by buildLyric
     * and any other type shows no_lrc_1.
     */
    protected static void bindLyricView(LyricView lyricView, Music music, boolean isOffline) {
        lyricView.setTimeOffset(music.getLyricOffset());
        LyricSearchRequest request = new LyricSearchRequest(music);
        PlayStateManager searchSource = new PlayStateManager(lyricView) {

            @Override
            public Lyric createLyric(LyricView lyricView, LyricInfo lyricInfo) {
                if (isOffline) {
                    if (lyricInfo.getType() == 5) {
                        TextLyric textLyric = new TextLyric(lyricView.getContext().getString(R.string.no_lrc_4));
                        textLyric.setEmphasis(true);
                        return textLyric;
                    } else {
                        return new TextLyric("");
                    }
                } else {
                    return lyricInfo.getType() == 5 ? buildLyric(lyricView, lyricInfo) : new TextLyric(lyricView.getResources().getString(R.string.no_lrc_1));
                }
            }
        };
        LyricLoader.getInstance().load(request, 7, searchSource);
    }

}
