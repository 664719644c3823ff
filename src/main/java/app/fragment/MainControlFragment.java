/*
 * Abstract base for a player control bar. It binds the title, artist, album art, time labels, seek
 * bar and transport buttons, and keeps them in step with PlayerManager through the base-class
 * callbacks for song, play state and position. initView binds the views and listeners, lets the
 * subclass finish in initViews, then pulls the current play state and, via onSetupFinished, the
 * current song. Subclasses add detail in updateMusicInfo. Transport clicks go to PlayerManager,
 * back collapses the enclosing panel, and other clicked views open MusicPlayActivity.
 * applyThemeToView colours views by theme tag strings.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import ui.base.BaseFragment;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import skin.Theme;
import theme.ThemeManager;
import skin.ThemeUtil;

import util.ColorUtil;
import util.DrawableUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import player.MusicUtil;
import player.PlayerManager;

public abstract class MainControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Last non-null song from onMusicChanged; null until then, which the seek and position
     * handlers check.
     */
    protected Music music;
    protected SeekBar progressBar;
    protected ImageView albumView;
    protected ImageView favoriteButton;
    protected ImageView rightButton;
    protected ImageView playPauseButton;
    protected TextView titleView;
    protected TextView artistView;
    protected TextView totalTimeView;
    protected TextView currentTimeView;
    protected ImageView previousButton;
    protected ImageView nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        progressBar = view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = view.findViewById(R.id.main_control_album);
        favoriteButton = view.findViewById(R.id.main_control_left);
        rightButton = view.findViewById(R.id.main_control_right);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        currentTimeView = view.findViewById(R.id.main_control_curr_time);
        totalTimeView = view.findViewById(R.id.main_control_total_time);
        previousButton = view.findViewById(R.id.main_control_previous);
        nextButton = view.findViewById(R.id.main_control_next);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);

        // Returning true consumes every touch on the root, so touches do not reach views
        // underneath the bar.
        view.setOnTouchListener((view1, motionEvent) -> true);

        // Runs after all fields are bound and before the initial state is pulled, so subclasses
        // can use the fields and their views get the first update.
        initViews();

        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        onSetupFinished();
    }

    protected abstract void initViews();

    /**
     * Shows the current song once the views are bound; no song arrives otherwise until the player
     * changes track.
     */
    protected void onSetupFinished() {
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    // collapse the nearest enclosing sliding panel
    protected void collapseSlidingPanel() {
        View parent = rootView;
        while (parent != null) {
            if (parent instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) parent).collapse();
                break;
            }
            if (parent instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) parent).collapse();
                break;
            }
            ViewParent p = parent.getParent();
            if (p instanceof View) {
                parent = (View) p;
            } else break;
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song is ignored and the views keep the previous one. Songs that are not valid get
        // a disabled seek bar reset to 0.
        if (music != null) {
            progressBar.setMax((int) music.getDuration());
            totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
            if (!music.isValid()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            favoriteButton.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            this.music = music;

            // Runs after this.music is set, so subclasses see the new song in the field as well.
            updateMusicInfo(music);
        }
    }

    protected abstract void updateMusicInfo(Music music);

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only user drags seek, and never for a song with id -1. Progress set from
        // onPositionChanged arrives with fromUser false, so it does not loop back into a seek.
        if (fromUser && music != null && music.getId() != -1)
            PlayerManager.getInstance().seekTo(i, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Play/pause, previous and next go to PlayerManager and back collapses the panel. The else
        // branch catches the album, title and artist views and any other view a subclass points at
        // this listener.
        if (id == R.id.main_control_play_pause) {
            PlayerManager.getInstance().playPause();
        } else if (id == R.id.main_control_previous) {
            PlayerManager.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            PlayerManager.getInstance().next();
        } else if (id == R.id.main_control_back) {
            collapseSlidingPanel();
        } else {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object param, View view) {
        // Each tag string selects how a view is coloured, and returning true marks it handled;
        // unmatched tags fall through to the base class. For this tag, text views get the item
        // text colour, while image views get it as a tint plus a ripple background when clickable.
        if ("itemTextColor".equals(param)) {
            int itemTextColor = ThemeUtil.getItemTextColor(isDarkMode(theme));
            if (view instanceof TextView)
                ((TextView) view).setTextColor(itemTextColor);
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(itemTextColor));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, ThemeUtil.getItemRippleColor(isDarkMode(theme))));
                }
            }
            return true;
        }
        // Same pattern as itemTextColor, using the extra text colour.
        if ("itemTextExtraColor".equals(param)) {
            int itemTextExtraColor = ThemeUtil.getItemTextExtraColor(isDarkMode(theme));
            if (view instanceof TextView)
                ((TextView) view).setTextColor(itemTextExtraColor);
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(itemTextExtraColor));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, ThemeUtil.getItemRippleColor(isDarkMode(theme))));
                }
            }
            return true;
        }
        if ("bottomRootLayout".equals(param)) {
            view.setBackgroundColor(getBottomBackgroundColor(theme));
            return true;
        }
        // Track and thumb colours depend on dark mode, while progress uses the theme colour.
        // Returns true even when the view is not a SeekBar.
        if ("seekBar".equals(param)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(isDarkMode(theme) ? 0x1a000000 : 0x33ffffff, theme.getColor(), 4));
                ((SeekBar) view).setThumbColor(isDarkMode(theme) ? theme.getColor() : Color.WHITE);
            }
            return true;
        }
        if ("favoriteIcon".equals(param)) {
            int itemTextColor = ThemeUtil.getItemTextColor(isDarkMode(theme));
            ColorStateList favoriteTint = ColorUtil.createColorStateList(itemTextColor, 0xffff5a5a);
            // Cast without a check, so this tag must sit on an ImageView.
            ImageViewCompat.setImageTintList((ImageView) view, favoriteTint);
            if (view.isClickable()) {
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, ThemeUtil.getItemRippleColor(isDarkMode(theme))));
            }
            return true;
        }
        return super.applyThemeToView(theme, param, view);
    }

    /**
     * Overridable hook; the base class follows the theme's own dark flag.
     */
    protected boolean isDarkMode(Theme theme) {
        return theme.isDark();
    }

    /**
     * Overridable hook; the base class returns a fixed colour for every theme.
     */
    protected int getBottomBackgroundColor(Theme theme) {
        return 0x33000000;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the bar with the player's progress, which may have moved while the fragment was
        // paused.
        onPositionChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onPositionChanged(int position) {
        // For a valid song, the bar position is skipped while the user presses it so a drag is not
        // overwritten, but the time label still updates. Otherwise the bar resets to 0 with max
        // 100, replacing the duration set in onMusicChanged.
        if (music != null && music.isValid()) {
            if (!progressBar.isPressed())
                progressBar.setProgress(position);
            currentTimeView.setText(MusicUtil.formatTime(position));
        } else {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicUtil.formatTime(0L));
        }
    }
}
