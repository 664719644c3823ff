/*
 * Lets the user restyle a picture-based theme and preview it live on an embedded library tab and
 * bottom control bar. A copy of the source theme (editTheme) takes every change from the
 * mask-alpha and blur seek bars, the restore button and, for picture sources, a newly picked and
 * cropped image. Each change that needs a new bitmap goes through updatePreview, which loads the
 * blurred picture in the background; onDataLoaded discards stale results, then repaints. Both
 * themes travel through ArgumentCache, from launch or onSaveInstanceState into prepareData. Saving
 * writes the bitmap, swaps the theme in the store and switches the app to it.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import ui.base.BaseFragment;

import app.fragment.LibraryTabFragment;
import app.fragment.MainControlFragment2;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import image.ImageLoader;

import java.io.File;

import skin.Theme;
import theme.ThemeManager;

import util.ArgumentCache;
import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.FileUtils;
import util.PathUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;

import player.MusicUtil;
import player.PlayerManager;

import theme.ThemeBitmapLoader;
import theme.ThemeChangedEvent;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * The theme being edited. It is passed through launch, or is the current theme when nothing
     * was passed; saving replaces it in the store.
     */
    PictureColorTheme sourceTheme;
    /**
     * Working copy that every control writes to; the preview and the saved result are both taken
     * from it.
     */
    PictureColorTheme editTheme;
    private ScaleRelativeLayout scaleLayout;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    public static void launch(Context context, PictureColorTheme sourceTheme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        // The theme goes through ArgumentCache, not the Intent; prepareData reads it under the
        // same key.
        ArgumentCache.put("SourceTheme", sourceTheme);
        context.startActivity(intent);
    }

    private void saveTheme() {
        // Leaves the screen at once; the save itself runs in the background.
        onBackPressed();
        Application application = getApplication();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: the bitmap is written before the store swaps in editTheme, and
                // the old file is deleted only after that swap, and only when the paths differ.
                editTheme.saveBitmap(application);
                ((ThemeManager) ThemeManager.getInstance().getThemeStore()).replaceSkin(sourceTheme, editTheme);
                if (!PathUtil.isSamePath(sourceTheme.getPath(), editTheme.getPath())) {
                    FileUtils.delete(new File(sourceTheme.getPath()));
                }
                // The theme event and setTheme run on the UI thread once the background work has
                // finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayerManager.getInstance().postEvent(new ThemeChangedEvent());
                        ThemeManager.getInstance().setTheme(editTheme);
                    }
                });
            }
        });
    }

    private void applyPicturePath(String path) {
        editTheme.setPath(path);
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled here; restore sets the bars itself and repaints on its own.
        if (!fromUser) {
            return;
        } else if (seekBar == alphaSeekBar) {
            // Alpha changes only the mask colour, black with alpha equal to progress (0–255), so
            // the current bitmap is kept and the theme is just reapplied. Blur changes the bitmap
            // itself and needs a new background load.
            editTheme.setMaskColor(Color.argb(progress, 0, 0, 0));
            applyTheme(editTheme);
        } else if (seekBar == blurSeekBar) {
            editTheme.setBlurRadius(progress);
            updatePreview();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Tagged views get themed here, and returning true marks them as handled. The seek bar
        // gets a faint white track with the theme colour as progress and thumb, padded 8dp. Other
        // tags fall through to the base handling.
        if ("seekBar".equals(tag)) {
            int padding = DensityUtil.dp2px(this, 8f);
            Drawable drawable = DrawableUtil.createProgressDrawable(
                    0x1AFFFFFF, theme.getColor(), padding);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(drawable);
            seekBar.setThumbColor(theme.getColor());
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ((ColorSelectView) view).setColor(theme.getColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void refreshFragmentState() {
        if (rootView != null) {
            // Posted, so that the fragments added by initView's transaction can be found by
            // container id.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.attachFloatingViews(floatButton, locationView);
                    } else {
                        floatButton.attach(null, null);
                        locationView.setAllowShown(false);
                    }
                    // The bottom control container is checked second, with the same rule: attach
                    // the floating views when a fragment is there, otherwise detach the button and
                    // hide the location view.
                    fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                    if (fragment != null) {
                        fragment.attachFloatingViews(floatButton, locationView);
                    } else {
                        floatButton.attach(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public PictureColorTheme getEditTheme() {
        return editTheme;
    }

    @Override
    protected int getLayoutId() {
        return isLandscape ? R.layout.activity_theme_edit_land : R.layout.activity_theme_edit;
    }

    @Override
    protected boolean prepareData(Bundle savedInstanceState) {
        // A state saved by onSaveInstanceState takes priority; with nothing cached, editing falls
        // back to the current theme.
        sourceTheme = (PictureColorTheme) ArgumentCache.get("SourceTheme", true);
        if (sourceTheme == null) {
            sourceTheme = (PictureColorTheme) ThemeManager.getInstance().getTheme();
        }
        editTheme = (PictureColorTheme) ArgumentCache.get("EditTheme", true);
        if (editTheme == null) {
            // Reusing the source's blur bitmap lets the first paint show the picture before the
            // background load finishes.
            editTheme = sourceTheme.copy(false);
            editTheme.setBlurBitmap(sourceTheme.getBlurBitmap());
        }
        return super.prepareData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = rootView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);

        // Real library and control fragments act as the preview, themed through applyTheme.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, LibraryTabFragment.newInstance(), LibraryTabFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                .commitAllowingStateLoss();
        alphaSeekBar = rootView.findViewById(R.id.image_edit_alpha);
        blurSeekBar = rootView.findViewById(R.id.image_edit_blur);

        // Alpha range is 0–255 and blur range is 0–50. The ratio maps back onto the same max, so
        // progress starts at the stored value, e.g. blur radius 10 → 10/50·50 = 10.
        alphaSeekBar.setMax(255);
        int alpha = Color.alpha(editTheme.getMaskColor());
        float alphaRatio = (float) alpha / alphaSeekBar.getMax();
        alphaSeekBar.setProgressInner((int) (alphaSeekBar.getMax() * alphaRatio));

        blurSeekBar.setMax(50);
        float blurRatio = (float) editTheme.getBlurRadius() / blurSeekBar.getMax();
        blurSeekBar.setProgressInner((int) (blurSeekBar.getMax() * blurRatio));

        // Only this source type offers a different picture; for others the button is removed.
        if (sourceTheme.getSourceType() == 2) {
            rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.image_edit_change_picture).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        updatePreview();
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        // The fragments are themed in a posted runnable, always with editTheme rather than the
        // argument.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.applyTheme(editTheme);
                }
                fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (fragment != null) {
                    fragment.applyTheme(editTheme);
                }
            }
        });
    }

    @Override
    protected Bitmap loadInBackground(Object source) {
        // The load ignores its key and reads editTheme's current path and blur radius, so a result
        // reflects the state when it ran.
        return ThemeBitmapLoader.loadThemeBitmap(editTheme.getPath(), editTheme.getBlurRadius());
    }

    protected void updatePreview() {
        // The request time is the load key; onDataLoaded uses it to drop results from older
        // requests.
        loadData(SystemClock.elapsedRealtime());
    }

    /** A reload redraws the preview; its load is keyed by the request time, see updatePreview. */
    @Override
    public void reloadData() {
        updatePreview();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        final ActivityThemeEdit activity = this;
        switch (requestCode) {
            // Request 1 comes from pickImage in onClick. The chosen picture is cropped to the
            // screen's aspect ratio and size, and the cropper reports back under request 2.
            case 1:
                // A picture was chosen: crop it to the screen size
                if (resultCode == Activity.RESULT_OK && null != data) {
                    runOnUiThread(() -> {
                        int width = ScreenUtils.getScreenWidth(activity);
                        int height = ScreenUtils.getScreenHeight(activity);
                        ImageCropper.Options options = new ImageCropper.Options();
                        options.setScreenHeight(height);
                        ImageCropper.of(data.getData(), Uri.fromFile(ImageLoader.getCropFile()))
                                .withAspectRatio(width, height).withMaxResultSize(width, height).withOptions(options)
                                .start(activity, 2);
                    });
                }
                break;
            case 2:
                // The cropped picture is ready
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri uri = ImageCropper.getOutput(data);
                    // A missing output or path leaves the current picture unchanged.
                    String path = uri != null ? uri.getPath() : null;
                    if (path != null) {
                        applyPicturePath(path);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClick(View view) {
        if (R.id.image_edit_change_picture == view.getId()) {
            if (!ClickUtil.canClick()) {
                return;
            }
            MusicUtil.pickImage(this, 1);
        } else if (R.id.crop_image_close == view.getId()) {
            finish();
        } else if (R.id.crop_image_save == view.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == view.getId()) {
            // Restore resets blur to 0 and the mask to alpha 0x4d, then moves both bars to match,
            // e.g. the alpha bar to 0x4d = 77 of 255, and reloads the preview.
            editTheme.setBlurRadius(0);
            editTheme.setMaskColor(0x4d000000);
            float alphaRatio = (float) Color.alpha(editTheme.getMaskColor()) / alphaSeekBar.getMax();
            alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * alphaRatio));
            float blurRatio = (float) editTheme.getBlurRadius() / blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (blurSeekBar.getMax() * blurRatio));
            updatePreview();
        }
    }

    /**
     * Key of the newest load applied so far; results with an older key are ignored.
     */
    private long lastUpdateTime;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both themes under the keys prepareData reads, so a recreated activity resumes the
        // edit in progress.
        if (!isDestroyed()) {
            ArgumentCache.put("SourceTheme", sourceTheme);
            ArgumentCache.put("EditTheme", editTheme);
        }
    }

    @Override
    protected void onDataLoaded(Object object, Object result) {
        long loadingTime = (Long) object;
        // Example: loads keyed 100 and 120 are both in flight. If 120 finishes first, it sets this
        // to 120, and the later result keyed 100 is dropped.
        if (lastUpdateTime > loadingTime) {
            return;
        }
        lastUpdateTime = loadingTime;
        Bitmap blurBitmap = (Bitmap) result;
        // A null bitmap keeps the previous one but still reapplies the theme, so mask changes
        // show.
        if (blurBitmap != null) {
            editTheme.setBlurBitmap(blurBitmap);
        }
        applyTheme(editTheme);
    }

    @Override
    public void finish() {
        // Both cache keys are read with the same flag prepareData uses and the values are
        // discarded, so no entries from this screen are left behind.
        ArgumentCache.get("SourceTheme", true);
        ArgumentCache.get("EditTheme", true);
        super.finish();
    }
}
