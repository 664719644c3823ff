/*
 * Shows an empty-list message, or a spinner while loading, in place of a RecyclerView's content,
 * building its views only the first time they must be visible. Every setter stores its value in a
 * field and calls update, so settings made before the view exists are kept and applied once it is
 * built. update shows the whole view when loading or empty is set; while loading only the progress
 * bar appears, and icon, text and button appear only when empty and not loading, each under its
 * own condition. createView puts the built view either in the stub's slot or inside a container.
 */
package helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;

/**
 * The empty-list view beside a RecyclerView: an optional icon, a message and an optional button,
 * or a progress indicator while the list is loading. The view takes the place of the given
 * ViewStub (or is added into the given container) the first time it is needed.
 */
public class EmptyViewHelper {
    private final RecyclerView recyclerView;
    private View placeholder;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView textView;
    private Button button;

    /**
     * State kept apart from the views so it survives until, and is reapplied on, every update.
     */
    private boolean loading;
    private boolean empty;
    private boolean iconVisible;
    private boolean buttonVisible;
    private CharSequence text;
    private Drawable icon;
    /**
     * Zero means no resource; each setIcon overload clears the other source, so only one is ever
     * in use.
     */
    private int iconRes;
    private CharSequence buttonText;
    private View.OnClickListener buttonClickListener;
    /**
     * Null until applyTheme is called, which leaves the TextView's default colour in place.
     */
    private Integer textColor;

    public EmptyViewHelper(RecyclerView recyclerView, View placeholder) {
        this.recyclerView = recyclerView;
        this.placeholder = placeholder;
    }

    public void showEmpty() {
        showEmpty(true);
    }

    public void hideEmpty() {
        showEmpty(false);
    }

    public void showEmpty(boolean show) {
        empty = show;
        update();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void setEmptyText(String text) {
        this.text = text;
        update();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconRes = 0;
        this.iconVisible = true;
        update();
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        this.icon = null;
        this.iconVisible = true;
        update();
    }

    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
        update();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        update();
    }

    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
        update();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
        update();
    }

    public void applyTheme(Theme theme) {
        this.textColor = theme.getTextColor();
        update();
    }

    private void update() {
        boolean visible = loading || empty;
        // Nothing is built until something must be shown, so hiding before then costs nothing.
        if (emptyView == null) {
            if (!visible) {
                return;
            }
            createView();
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // With loading and empty both true, content is false: only the spinner shows and icon,
        // text and button stay hidden.
        boolean content = !loading && empty;
        // A non-zero resource id wins over a drawable.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageDrawable(icon);
        }
        // The icon needs content, iconVisible and a source; setIconVisible(true) without any icon
        // set still hides it.
        iconView.setVisibility(content && iconVisible && (icon != null || iconRes != 0) ? View.VISIBLE : View.GONE);
        textView.setText(text);
        // A null text hides the message row instead of showing an empty line.
        textView.setVisibility(content && text != null ? View.VISIBLE : View.GONE);
        button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
        button.setVisibility(content && buttonVisible ? View.VISIBLE : View.GONE);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }

    private void createView() {
        Context context = recyclerView.getContext();
        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        int padding = dpToPx(context, 24);
        emptyView.setPadding(padding, padding, padding, padding);
        // Taps on the empty view must not reach the list below it.
        emptyView.setClickable(true);

        // Children are stacked top to bottom: spinner, icon (96dp square, 16dp below), message,
        // button (16dp above).
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        emptyView.addView(progressBar);

        iconView = new ImageView(context);
        int iconSize = dpToPx(context, 96);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.bottomMargin = dpToPx(context, 16);
        emptyView.addView(iconView, iconParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.addView(textView);

        button = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dpToPx(context, 16);
        emptyView.addView(button, buttonParams);

        if (placeholder instanceof ViewStub) {
            // Takes the stub's place in its parent, as ViewStub.inflate would.
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            // The stub's index and layout params are taken before removal so the new view lands in
            // the same slot with the same size.
            int index = parent.indexOfChild(placeholder);
            ViewGroup.LayoutParams params = placeholder.getLayoutParams();
            parent.removeViewInLayout(placeholder);
            // Copying the id lets lookups by the stub's id find the empty view.
            emptyView.setId(placeholder.getId());
            // Without params, addView falls back to the parent's default layout params.
            if (params != null) {
                parent.addView(emptyView, index, params);
            } else {
                parent.addView(emptyView, index);
            }
        } else if (placeholder instanceof ViewGroup) {
            ((ViewGroup) placeholder).addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The container is made visible so the full-size empty view inside it can be seen.
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result is truncated: 24dp at a density of 2.75 gives 66 pixels.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
