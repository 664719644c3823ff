/*
 * Lets the user configure a home-screen widget's look and save it. The screen has a live preview
 * of the widget layout and a horizontal list of backgrounds, which includes an add button for a
 * cropped custom picture. Below those are a list of styles and an opacity slider.
 * WidgetConfigManager holds the state: it parses the intent, resolves the current SkinHolder and
 * keeps any custom image, and the handlers read and write that holder's style and background.
 * showWidgetStyle rebuilds the preview and re-syncs both lists and the slider from the holder, so
 * it runs after each handled intent and each style change. A picked image goes through a square
 * crop before it is added as a background item.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.ZoomFrameLayout;

import image.ImageLoader;

import adapter.QueueAdapter;
import adapter.StyleAdapter;
import adapter.WidgetItemAdapter;

import util.DebugConfig;
import util.DensityUtil;
import util.DrawableUtil;
import util.ResUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import java.io.File;
import java.util.List;

import listener.OnThemeClickListener;

import media.music.musicplayer.mp3player.R;

import player.MusicUtil;
import player.PlayerManager;

import skin.Theme;

import recycler.ItemSpaceDecoration;
import widget.SkinHolder;
import widget.SkinStyle;
import widget.WidgetConfigManager;
import widget.WidgetHelper;
import widget.WidgetItem;

public class ActivityWidgetConfig extends BaseActivity {

    /**
     * Request codes keep the image picker result apart from the cropper result in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 28929;
    private static final int REQUEST_CROP_IMAGE = 28930;

    private ZoomFrameLayout previewContainer;
    private NestedScrollView scrollView;

    private RecyclerView themeRecycler;
    private WidgetItemAdapter themeAdapter;

    private RecyclerView styleRecycler;
    private StyleAdapter styleAdapter;

    private SeekBar opacitySeekBar;
    private TextView opacityText;

    /**
     * Assigned again in showWidgetStyle each time the preview is inflated. It is null when the
     * preview layout has no background image view, so each use checks it first.
     */
    private ImageView backgroundImage;
    private final WidgetConfigManager configManager = new WidgetConfigManager(this);
    private final OnThemeClickListener<WidgetItem> themeClickListener = new OnThemeClickListener<WidgetItem>() {
        @Override
        public void onThemeClick(WidgetItem item, View view, int position) {
            // The adapter's add button starts the pick-then-crop flow; any other item becomes the
            // background.
            if (item.isAddButton())
                pickImage();
            else
                selectItem(item);
        }
    };

    private final OnThemeClickListener<SkinStyle> styleClickListener = new OnThemeClickListener<SkinStyle>() {
        @Override
        public void onThemeClick(SkinStyle skinStyle, View view, int position) {
            configManager.getCurrentHolder().setStyle(skinStyle);
            styleAdapter.setSelected(skinStyle);
            // Switching style drops any custom picture and resets the style's background to its
            // default copy. It then rebuilds the whole preview, because each style supplies its
            // own layout id.
            configManager.discardCustomImage();
            refreshThemeList();
            skinStyle.getBackground().copyFrom(skinStyle.getDefaultBackground());
            showWidgetStyle(configManager.getCurrentHolder());
        }
    };

    private final SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the scroll view from taking the drag as a scroll while the thumb moves.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the stored alpha. Programmatic setProgress calls from
            // selectBackground and showWidgetStyle still arrive here but only refresh the label.
            // Example: progress 40 with a max of 100 gives alpha 0.4.
            if (fromUser) {
                float alpha = (float) progress / seekBar.getMax();
                configManager.getCurrentHolder().getStyle().getBackground().setAlpha(alpha);
                if (backgroundImage != null)
                    backgroundImage.setAlpha(alpha);
            }
            // Runs for both user and programmatic changes, so the label follows every setProgress
            // call.
            opacityText.setText(progress + "%");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
    };

    @Override
    protected int getBackgroundMaskColor(Theme theme) {
        // Light-text themes get the mask with the lowest alpha byte, theme types 0 and 1 the
        // middle one, and all other themes the highest.
        if (theme.isLightText()) {
            return 0x0D000000;
        } else if (theme.getType() == 1 || theme.getType() == 0) {
            return 0x33000000;
        } else {
            return 0x4D000000;
        }
    }

    /**
     * Custom items are decoded from their file path, and other items use their drawable resource.
     * A failed decode or a resource id of 0 leaves the previous image in place, but the item's
     * alpha is applied in every case.
     */
    private void applyBackgroundImage(WidgetItem widgetItem) {
        if (backgroundImage == null) return;
        if (widgetItem.isCustom()) {
            Bitmap bitmap = BitmapFactory.decodeFile(widgetItem.getPath());
            if (bitmap != null) backgroundImage.setImageBitmap(bitmap);
        } else if (widgetItem.getResId() != 0) {
            backgroundImage.setImageResource(widgetItem.getResId());
        }
        backgroundImage.setAlpha(widgetItem.getAlpha());
    }

    /**
     * Copies the chosen item into the current style's background, then paints the preview from
     * that copy and moves the slider to match. Example: alpha 0.4 with a max of 100 sets progress
     * 40, which only updates the label because it is not a user change.
     */
    private void selectBackground(WidgetItem widgetItem) {
        configManager.getCurrentHolder().getStyle().getBackground().copyFrom(widgetItem);
        themeAdapter.setSelected(widgetItem);
        applyBackgroundImage(configManager.getCurrentHolder().getStyle().getBackground());
        applyWidgetColors(previewContainer, configManager.getCurrentHolder().getStyle());
        int progress = (int) (widgetItem.getAlpha() * opacitySeekBar.getMax());
        opacitySeekBar.setProgress(progress);
    }

    private FrameLayout.LayoutParams createPreviewLayoutParams(String widgetClassify) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int previewWidth;
        // Holds a dimension resource id rather than pixels; getDimensionPixelSize resolves it when
        // the params are built.
        int previewHeight;

        // Width example on a 1080 px screen: "2*1" gives 486 px and "3*2" gives 810 px, while
        // "4*2" and "4*3" take the screen width minus both side margins.
        if ("2*1".equals(widgetClassify)) {
            previewWidth = (int) (screenWidth * 0.45f);
            previewHeight = R.dimen.widget_2x1_height;
        } else if ("3*2".equals(widgetClassify)) {
            previewWidth = (int) (screenWidth * 0.75f);
            previewHeight = R.dimen.widget_3x2_height;
        } else if ("4*2".equals(widgetClassify)) {
            previewWidth = screenWidth - ResUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            previewHeight = R.dimen.widget_4x2_height;
        } else if ("4*3".equals(widgetClassify)) {
            previewWidth = screenWidth - ResUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            previewHeight = R.dimen.widget_4x3_height;
        } else if ("4*4".equals(widgetClassify)) {
            // "4*4" and "List" take both width and height from the same 4x4 dimension resource.
            previewWidth = ResUtil.getDimension(this, R.dimen.widget_4x4_height);
            previewHeight = R.dimen.widget_4x4_height;
        } else if ("List".equals(widgetClassify)) {
            previewWidth = ResUtil.getDimension(this, R.dimen.widget_4x4_height);
            previewHeight = R.dimen.widget_4x4_height;
        } else {
            // Any other classify, including null, gets the full width less margins with the 4x1
            // height.
            previewWidth = screenWidth - ResUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            previewHeight = R.dimen.widget_4x1_height;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                previewWidth,
                getResources().getDimensionPixelSize(previewHeight)
        );
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_config;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.widget_back).setOnClickListener(view1 -> onBackPressed());

        previewContainer = findViewById(R.id.widget_preview_container);
        scrollView = findViewById(R.id.scroll_view);
        int horizontalMargin = ResUtil.getDimension(this, R.dimen.widget_config_content_margin_start);
        int itemSpace = ResUtil.getDimension(this, R.dimen.widget_config_item_space);
        boolean reverse = ResUtil.isRtl(this);

        themeRecycler = findViewById(R.id.widget_theme_recycler);
        themeRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        themeRecycler.addItemDecoration(new ItemSpaceDecoration(horizontalMargin, itemSpace, reverse));
        themeAdapter = new WidgetItemAdapter(getLayoutInflater());
        themeRecycler.setAdapter(themeAdapter);

        // The intent must be parsed before refreshThemeList, because the background list is loaded
        // for the parsed widget classify.
        configManager.parseIntent(getIntent());
        refreshThemeList();

        styleRecycler = findViewById(R.id.widget_style_recycler);
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        styleRecycler.addItemDecoration(new ItemSpaceDecoration(horizontalMargin - DensityUtil.dp2px(this, 8f), itemSpace, reverse));
        styleAdapter = new StyleAdapter(getLayoutInflater());
        styleRecycler.setAdapter(styleAdapter);

        opacitySeekBar = findViewById(R.id.widget_opacity_seek);
        opacityText = findViewById(R.id.widget_opacity_seek_text);

        // Runs last, because showWidgetStyle uses the style adapter and the seek bar assigned
        // above.
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The manager is reset before parsing so
        // the previous widget's state is not mixed into the new one.
        setIntent(intent);
        configManager.reset();
        configManager.parseIntent(intent);
        refreshThemeList();
        handleIntent();
    }

    private void handleIntent() {
        String widgetClassify = configManager.getWidgetClassify();
        if (DebugConfig.DEBUG) {
            Log.e("ActivityWidgetConfig", "handleIntent widgetClassify:" + widgetClassify);
        }
        SkinHolder skinHolder = configManager.resolveSkinHolder();
        // Without a resolvable holder there is nothing to configure, so the screen closes.
        if (skinHolder == null) {
            finish();
            return;
        }
        if (DebugConfig.DEBUG) {
            Log.e("ActivityWidgetConfig", "handleIntent widgetStyle:" + skinHolder.getStyle());
        }
        showWidgetStyle(skinHolder);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Passes the user-initiated leave (for example pressing Home) on to the manager.
        configManager.onUserLeave();
    }

    @Override
    protected void onDestroy() {
        // Resets only on a real finish, so the manager's state survives a recreation such as a
        // rotation.
        if (isFinishing())
            configManager.reset();
        super.onDestroy();
    }

    private void pickImage() {
        MusicUtil.pickImage(this, REQUEST_PICK_IMAGE);
    }

    private void startCrop(Uri source) {
        int width = ScreenUtils.getScreenWidth(this);
        ImageCropper.Options options = new ImageCropper.Options();
        options.setScreenHeight(ScreenUtils.getScreenHeight(this));
        // The crop is fixed at 1:1 and capped at the screen width on both sides, for example 1080
        // x 1080 on a 1080 px wide screen. The output is written to ImageLoader's crop file.
        ImageCropper.of(source, Uri.fromFile(ImageLoader.getCropFile())).withAspectRatio(1f, 1f).withMaxResultSize(width, width).withOptions(options).start(this, REQUEST_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // A successful pick goes straight into the cropper.
                runOnUiThread(() -> startCrop(data.getData()));
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = ImageCropper.getOutput(data);
                if (resultUri != null)
                    applyCroppedImage(resultUri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each early return leaves the selection unchanged: no current holder, a URI without a path,
     * or a null item from the manager. The list is refreshed before selecting so the new item
     * exists in the adapter, and it is then scrolled into view if found.
     */
    private void applyCroppedImage(Uri resultUri) {
        if (configManager.getCurrentHolder() == null) return;
        String path = resultUri.getPath();
        if (path == null) return;
        WidgetItem newItem = configManager.addCustomImage(new File(path));
        if (newItem == null) return;
        refreshThemeList();
        selectItem(newItem);
        int position = com.lb.library.CollectionUtil.indexOf(themeAdapter.getItems(), candidate -> newItem.equals(candidate));
        if (position != -1)
            themeRecycler.scrollToPosition(position);
    }

    private void refreshThemeList() {
        List<WidgetItem> themes = WidgetHelper.getBackgroundItems(this, configManager.getWidgetClassify(), true, true);
        themeAdapter.setItems(themes);
    }

    private void selectItem(WidgetItem item) {
        // Choosing a built-in item drops any custom picture and reloads the list; choosing a
        // custom item keeps it.
        if (!item.isCustom()) {
            configManager.discardCustomImage();
            refreshThemeList();
        }
        selectBackground(item);
    }

    private void showWidgetStyle(SkinHolder skinHolder) {
        String type = skinHolder.getClassify();
        SkinStyle style = skinHolder.getStyle();
        WidgetItem widgetItem = style.getBackground();
        // The old preview is discarded and the new one is inflated with attachToRoot false, so it
        // can be added with the computed size params.
        previewContainer.removeAllViews();

        int layoutId = style.getLayoutId();

        View preview = getLayoutInflater().inflate(layoutId, previewContainer, false);

        previewContainer.addView(preview, createPreviewLayoutParams(type));

        // This runs before the queue adapter is set, so the ListView branch finds no adapter here;
        // the new QueueAdapter gets the style through its constructor instead.
        applyWidgetColors(preview, style);

        ViewFlipper playPauseFlipper = previewContainer.findViewById(R.id.widget_flipper_play_pause);
        // Shows the second child of the play/pause flipper in the preview.
        if (playPauseFlipper != null)
            playPauseFlipper.setDisplayedChild(1);

        ListView widgetQueue = previewContainer.findViewById(R.id.widget_queue);
        if (widgetQueue != null) {
            widgetQueue.setAdapter(new QueueAdapter(getLayoutInflater(), style));
        }

        // Looked up again because the preview views were just replaced.
        backgroundImage = previewContainer.findViewById(R.id.widget_background_image);
        applyBackgroundImage(widgetItem);
        themeAdapter.setSelected(widgetItem);

        int position = com.lb.library.CollectionUtil.indexOf(themeAdapter.getItems(), candidate -> widgetItem.equals(candidate));

        if (position != -1) {
            // Example: if the first visible item is 2 and the target is 10, they differ by 8, so
            // the change animation is skipped. A target of 6 keeps the 250 ms animation.
            RecyclerView.ItemAnimator itemAnimator = themeRecycler.getItemAnimator();
            if (itemAnimator != null) {
                LinearLayoutManager manager = (LinearLayoutManager) themeRecycler.getLayoutManager();
                // skip the animation when the selection is far from the visible items
                if (manager != null && Math.abs(manager.findFirstVisibleItemPosition() - position) > 5) {
                    itemAnimator.setChangeDuration(0L);
                } else {
                    itemAnimator.setChangeDuration(250L);
                }
            }
            themeRecycler.scrollToPosition(position);
        }

        // The style list is reloaded for this classify, and the current style is marked and
        // scrolled into view.
        styleAdapter.setItems(WidgetHelper.getStyles(this, type));
        styleAdapter.setSelected(skinHolder.getStyle());
        int stylePosition = styleAdapter.getSelectedPosition();
        if (stylePosition >= 0)
            styleRecycler.scrollToPosition(stylePosition);

        // The listener is attached before setProgress, so the label shows the initial value.
        opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
        opacitySeekBar.setProgress((int) (widgetItem.getAlpha() * opacitySeekBar.getMax()));

        // Click listeners are attached here and not in initView, so list and save clicks only take
        // effect once a style has been shown.
        themeAdapter.setOnItemClickListener(themeClickListener);
        styleAdapter.setOnItemClickListener(styleClickListener);
        findViewById(R.id.widget_save).setOnClickListener(v -> saveWidget());
    }

    /**
     * Saves the current background and tells the player's widget updater that the holder's style
     * changed. It then finishes with RESULT_OK, adding the widget id only when it is valid.
     */
    private void saveWidget() {
        WidgetItem selected = configManager.getCurrentHolder().getStyle().getBackground();
        configManager.saveItem(selected);
        PlayerManager.getInstance().getWidgetUpdater().onWidgetStyleChanged(configManager.getCurrentHolder());
        Intent result = new Intent();
        if (configManager.getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configManager.getAppWidgetId());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Each listed id found under root is colored by its view type: text color for TextViews, a
     * tint for ImageViews, the style handed to a ListView's QueueAdapter, and a flipper child
     * chosen by whether the background is light. Ids missing from a layout are skipped, and
     * TextView is tested first, so its subclasses take the text-color branch.
     */
    private void applyWidgetColors(View root, SkinStyle style) {
        int[] ids = new int[]{
                R.id.widget_title,
                R.id.widget_artist,
                R.id.widget_queue_info,
                R.id.widget_favorite_unselected,
                R.id.widget_previous, R.id.widget_next, R.id.widget_play, R.id.widget_pause, R.id.widget_mode,
                R.id.widget_setting, R.id.widget_queue, R.id.widget_visualizer, R.id.widget_progress_flipper
        };
        boolean isLight = style.getBackground().isLight();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view == null) continue;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(style.getColor(id, isLight));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(style.getColor(id, isLight)));
            } else if (view instanceof ListView) {
                QueueAdapter queueAdapter = (QueueAdapter) ((ListView) view).getAdapter();
                if (queueAdapter != null) {
                    queueAdapter.setStyle(style);
                }
            } else if (view instanceof ViewFlipper) {
                ((ViewFlipper) view).setDisplayedChild(isLight ? 1 : 0);
            }
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Each handled tag returns true, so the base class does not style that view again.
        if ("backButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getIconColor()));
            view.setBackground(DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("saveButton".equals(tag)) {
            view.setBackground(DrawableUtil.createRoundSelector(theme.getColor(), 0x33FFFFFF, 1000f));
            return true;
        } else if ("seekBar".equals(tag)) {
            Drawable drawable = DrawableUtil.createProgressDrawable(theme.isLightText() ? 0x26000000 : 0x26FFFFFF, theme.getColor(), 20);
            ((SeekBar) view).setProgressDrawable(drawable);
            return true;
        } else if ("previewBackgroundView".equals(tag)) {
            // Picture themes whose mask alpha is 220 or more get one backdrop color and the rest
            // another. Other themes still return true, which leaves the view untouched.
            if (theme instanceof PictureColorTheme) {
                int alpha = Color.alpha(((PictureColorTheme) theme).getMaskColor());
                int color = alpha >= 220 ? 0x1AFFFFFF : 0x80000000;
                view.setBackgroundColor(color);
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void applyBackground() {
        super.applyBackground();
        // Keeps the base background view visible on this screen after the base class applies it.
        backgroundView.setVisibility(View.VISIBLE);
    }
}
