/*
 * Shows a small popup with the popup_enable_equalizer layout as a drop-down 8dp below an anchor
 * view. It is set non-focusable and outside-touchable, and its background is a round drawable with
 * a 4dp radius in the color passed to the constructor. The atTop flag picks how it is shown. When
 * atTop is set and the anchor has scrolled above the screen, the nearest scrollable ancestor is
 * first reset to its top. When atTop is clear, an EqualizerPopupEvent is posted through
 * PlayerManager before showing.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import event.EqualizerPopupEvent;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import popupwindow.BasePopup;

import util.DensityUtil;
import util.DrawableUtil;
import util.ResUtil;

public class EnableEqualizerPopup extends BasePopup {

    private final int color;

    /**
     * Chooses between the scroll-reset path and the event-posting path in showPopup; it is fixed
     * at construction.
     */
    private final boolean atTop;

    public EnableEqualizerPopup(BaseActivity activity, int color, boolean atTop) {
        super(activity, true);
        this.color = color;
        this.atTop = atTop;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected Drawable getBackground() {
        return DrawableUtil.createRoundDrawable(DensityUtil.dp2px(activity, 4.0F), color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * Both branches end in the same showAsDropDown call. In right-to-left layouts the x offset is
     * minus the anchor's width; otherwise it is zero.
     */
    @Override
    protected void showPopup(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (atTop) {
            // A negative screen y means the anchor's top lies above the screen, e.g. y = -120
            // after the content was scrolled down.
            if (location[1] < 0) {
                // scroll the nearest vertically scrollable parent back to its top
                View view = v;
                while (true) {
                    ViewParent parent = view.getParent();
                    if (!(parent instanceof View)) {
                        break;
                    }
                    view = (View) parent;
                    // Only the first ancestor that can scroll vertically is reset, and the search
                    // stops there.
                    if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
                        view.scrollTo(0, 0);
                        break;
                    }
                }
            }
            popupWindow.showAsDropDown(v, ResUtil.isRtl(activity) ? -v.getWidth() : 0, DensityUtil.dp2px(activity, 8.0F));
        } else {
            PlayerManager.getInstance().postEvent(new EqualizerPopupEvent());
            popupWindow.showAsDropDown(v, ResUtil.isRtl(activity) ? -v.getWidth() : 0, DensityUtil.dp2px(activity, 8.0F));
        }
    }
}
