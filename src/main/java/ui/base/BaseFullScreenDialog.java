package ui.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.base.activity.BActivity;

/**
 * Dialog that takes the full screen height (and the status bar area when isFullScreen), with the
 * background from createBackground. Subclasses may restyle the window in setupWindow.
 */
public abstract class BaseFullScreenDialog<T extends BActivity> extends BaseDialog<T> {

    protected boolean isFullScreen() {
        return true;
    }

    /** Window background behind the content. */
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /** Whether the system bars get the colours below. */
    protected boolean isImmersive() {
        return isFullScreen();
    }

    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    protected int getNavBarColor() {
        return Color.TRANSPARENT;
    }

    protected boolean isStatusBarLight() {
        return false;
    }

    protected boolean isNavBarLight() {
        return false;
    }

    protected boolean isNavBarTranslucent() {
        return true;
    }

    /** Full height here too, so a configuration change keeps the window as setupWindow sized it. */
    @Override
    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void setupWindow(Dialog dialog, Window window) {
        super.setupWindow(dialog, window);
        window.setBackgroundDrawable(createBackground());
        window.setLayout(getDialogWidth(getResources().getConfiguration()), ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
