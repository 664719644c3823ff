/*
 * Shows two lyric feedback choices; either one closes the dialog and shows the same success toast,
 * and the handler does nothing else. Views tagged "dialogItem" get the theme text colour and a
 * rounded background.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.ThemedDialog;

import skin.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class LyricFeedbackDialog extends ThemedDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            // Only TextViews are restyled, but the tag is reported as handled either way, so the
            // base class never styles it.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                int pad = DensityUtil.dp2px(view.getContext(), 2.0F);
                // The fill is a faint translucent tint picked by isDark, with the theme background
                // colour and a 2 dp value passed after it.
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.isDark() ? 0x0d000000 : 0x0dffffff,
                        theme.getBackgroundColor(), pad));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Both options are routed here, so the clicked id is never checked.
        dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }
}
