package popupwindow;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.music.activity.base.BaseActivity;

import window.PopupWindowManager;

/**
 * Base of the app's popup windows. Subclasses give the content (getLayoutId or
 * createContentView) and may change the window options and the way it is placed (showPopup).
 * With autoInit true the window is built when it is first shown; with false the subclass calls
 * init() itself once its own fields are set.
 */
public abstract class BasePopup {
    protected final BaseActivity activity;
    protected PopupWindow popupWindow;
    protected View contentView;

    public BasePopup(BaseActivity activity, boolean autoInit) {
        this.activity = activity;
    }

    protected void init() {
        contentView = createContentView(LayoutInflater.from(activity));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        popupWindow.setBackgroundDrawable(getBackground());
        popupWindow.setElevation(dpToPx(8));
        int animationStyle = getAnimationStyle();
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowManager.unregister(popupWindow);
                onDismissed();
            }
        });
    }

    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * Rounded light card by default.
     */
    protected Drawable getBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dpToPx(4));
        return drawable;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * Window animation style resource; 0 keeps the platform default.
     */
    protected int getAnimationStyle() {
        return 0;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            init();
        }
        if (popupWindow.isShowing() || activity.isFinishing()) {
            return;
        }
        PopupWindowManager.register(activity, popupWindow);
        showPopup(anchor);
    }

    protected void showPopup(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    protected void onDismissed() {
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }
}
