/*
 * One-button tip dialog whose top image area is themed and resized for day and night.
 * applyThemeToView styles the tagged OK button and image. onLayoutModeChanged sets the image's
 * square ratio, and onCreateView calls it once so the first layout uses the current mode. Any
 * registered click simply dismisses.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareSpec;

import app.view.CornerUtil;

import skin.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class SimultaneousTipDialog extends BaseDialogFragment implements View.OnClickListener {

    private SquareImageView coverImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object name, View view) {
        if ("dialogButtonOK".equals(name)) {
            // The radius is 1000dp converted to pixels for this view's display density.
            int radius = DensityUtil.dp2px(view.getContext(), 1000);
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.getColor(), 0x1affffff, radius));
            return true;
        }
        if ("dialogImage".equals(name)) {
            int radius = DensityUtil.dp2px(view.getContext(), 12);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(theme.getColor());
            // The eight values are x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Only the two top corners are rounded by 12dp.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyThemeToView(theme, name, view);
    }

    @Override
    protected void onLayoutModeChanged( boolean night) {
        // Null until onCreateView runs, so mode changes that arrive before the view exists are
        // ignored.
        if (coverImage != null) {
            float ratio;
            // the ratio follows the field, not the argument
            if (this.night) {
                ratio = 0.24F;
            } else {
                ratio = 0.3F;
            }
            // Night mode gives 0.24 and day mode gives 0.3.
            coverImage.setSquare(SquareSpec.create(0, ratio));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is registered, so this is the single close path besides the system
        // ones.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        // Rounds the whole dialog's corners by 12dp.
        CornerUtil.setCornerRadius(view, DensityUtil.dp2px(activity, 12));
        coverImage = (SquareImageView) view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg = ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_2);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(msg);
        // Applies the current mode's ratio right after coverImage is assigned. Without this call,
        // the first layout would keep the image's default ratio.
        onLayoutModeChanged(night);
        return view;
    }
}
