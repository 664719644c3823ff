package translucent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

/**
 * A LinearLayout for content drawn behind translucent system bars: it pads itself by the
 * status bar height at the top and the navigation bar height at the bottom, on top of the
 * padding the layout gives it.
 */
public class TranslucentBarLinearLayout extends LinearLayout {

    private int baseTop;
    private int baseBottom;

    public TranslucentBarLinearLayout(Context context) {
        super(context);
        init();
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        baseTop = getPaddingTop();
        baseBottom = getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), baseTop + insets.getSystemWindowInsetTop(),
                    v.getPaddingRight(), baseBottom + insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.requestApplyInsets(this);
    }
}
