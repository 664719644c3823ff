/*
 * Lets the user pick an accent color, either from a four-column grid of preset swatches or from a
 * free color picker on the second page of a ViewFlipper, and applies it to the theme only when OK
 * is pressed. Every selection path writes the shared selectedColor field and re-checks whether it
 * equals the theme's tint, so the two "default" views are selected exactly when it does. Cancel
 * simply dismisses, so no color chosen before it reaches the theme.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AccentColorAdapter;

import app.base.BaseDialogFragment;

import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.SpaceItemDecoration;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtils;

import media.music.musicplayer.mp3player.R;

import theme.ThemeManager;

public class AccentColorDialog extends BaseDialogFragment implements AccentColorAdapter.OnColorSelectedListener, View.OnClickListener,
        ColorPickerView.OnColorChangedListener {

    private View previousButton;
    private View defaultSelectView;
    private View defaultTextView;
    private ViewFlipper flipper;
    private AccentColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private ColorPickerView colorPicker;
    private View pickerTitle;
    private Theme theme;
    private int selectedColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        theme = ThemeManager.getInstance().getTheme();
        flipper = view.findViewById(R.id.accent_color_flipper);
        // Pages cross-fade over 150 ms: the incoming page fades in while the outgoing one fades
        // out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(150);
        flipper.setInAnimation(alphaAnimation);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
        alphaAnimation2.setDuration(150);
        flipper.setOutAnimation(alphaAnimation2);

        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);

        colorRecycler = view.findViewById(R.id.accent_color_recycler);
        // Swatches sit in 4 columns with 8 dp spacing between them.
        colorRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 8.0f)));
        colorAdapter = new AccentColorAdapter(inflater, ThemeManager.PRESET_COLORS);
        colorAdapter.setListener(this);
        colorRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        colorRecycler.setAdapter(colorAdapter);

        defaultSelectView = view.findViewById(R.id.accent_color_default_select);
        defaultTextView = view.findViewById(R.id.accent_color_default_text);
        defaultSelectView.setOnClickListener(this);
        defaultTextView.setOnClickListener(this);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        previousButton = view.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // The dialog opens on the preset page, where there is nothing to go back to, so Previous
        // stays hidden until onCustomClick shows the picker page.
        previousButton.setVisibility(View.GONE);
        pickerTitle = view.findViewById(R.id.dialog_picker_title);
        pickerTitle.setVisibility(View.VISIBLE);

        // Starts from the theme's current color; when that color equals the tint, the default
        // option appears already chosen.
        selectedColor = theme.getColor();
        boolean isDefault = theme.getColor() == theme.getTint();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);

        // Picker and grid both reflect the starting color, so either page opens on the current
        // selection.
        colorPicker.setColor(selectedColor);
        colorAdapter.setSelectedColor(theme.getColor());
        return view;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // On narrow portrait screens (under 500 dp wide) the dialog takes 90% of the screen width
        // in pixels, e.g. 972 px on a 1080 px wide screen; otherwise the base class decides.
        if (ScreenUtils.isPortrait(configuration) && ScreenUtils.getScreenWidthDp(activity) < 500)
            return (int) (ScreenUtils.getScreenWidth(activity) * 0.9f);
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onItemSelected(int color) {
        // Records a preset choice and updates the default state; the picker page is left as it is
        // here.
        selectedColor = color;
        boolean isDefault = color == theme.getTint();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);
    }

    @Override
    public void onCustomClick() {
        // Child 1 is the free picker page; the title gives way to the Previous button while it is
        // shown.
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
        pickerTitle.setVisibility(View.GONE);
    }

    @Override
    public void onColorSelected(int color) {
        // Besides updating the choice and the default state, this pushes the color into the picker
        // so its page matches.
        selectedColor = color;
        boolean isDefault = color == theme.getTint();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);
        colorPicker.setColor(color);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then hands selectedColor to the theme manager; this is the only place
        // the chosen color is applied.
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            ((ThemeManager) ThemeManager.getInstance().getThemeManager()).setThemeColor(selectedColor);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            pickerTitle.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(0);
        } else {
            // Any other click comes from the default select or text view; it resets the choice to
            // the tint and syncs picker and grid, and does nothing when default is already
            // selected.
            if (!defaultSelectView.isSelected()) {
                selectedColor = theme.getTint();
                colorPicker.setColor(selectedColor);
                colorAdapter.setSelectedColor(selectedColor);
                defaultSelectView.setSelected(true);
                defaultTextView.setSelected(true);
            }
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View accentView) {
        // Returning true marks the view as themed here, and other tags fall through to the base
        // class. The select box tint pairs a translucent stroke, chosen by isLightText, with the
        // tint in one color state list.
        if ("dialogSelectBox".equals(tag)) {
            int stroke = theme.isLightText() ? 0x66000000 : 0x80ffffff;
            ImageViewCompat.setImageTintList((ImageView) accentView, ColorUtil.createColorStateList(stroke, theme.getTint()));
            return true;
        } else if ("dialogSelectMessage".equals(tag)) {
            ((TextView) accentView).setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getTint()));
            return true;
        }
        return super.applyThemeToView(theme, tag, accentView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picker height is refreshed on start and after every configuration change, since both can
        // change the flipper's size.
        updatePickerHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePickerHeight();
    }

    private void updatePickerHeight() {
        if (null != colorPicker) {
            // Posted so it runs after layout, when the flipper has a measured height, and the
            // picker is then sized to exactly that height. The null checks skip the work before
            // the view exists or when it has no layout params.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (null != layoutParams) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }
}
