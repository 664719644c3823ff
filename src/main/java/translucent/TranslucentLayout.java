package translucent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay layer of a page with a sliding player panel. PanelStateHelper reads its context to
 * tint the status bar while the panel moves.
 */
public class TranslucentLayout extends FrameLayout {

    public TranslucentLayout(Context context) {
        super(context);
    }

    public TranslucentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
