/*
 * Lets the user edit lyric text from a network search and hand it back to the host activity for
 * saving. newInstance puts the text in ArgumentCache rather than in the Bundle, and
 * onCreateContentView reads it back into the edit box. The OK click passes the non-empty edited
 * text to ActivityLrcNetSearch.saveLyric, so the dialog must be shown from that activity. The
 * window resizes for the keyboard, and the scrolling editor is capped in height.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.base.ThemedDialog;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import skin.Theme;

import util.ArgumentCache;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtil;
import util.ScreenUtils;
import util.ToastUtil;
import util.ViewUtils;

import java.util.Arrays;

import media.music.musicplayer.mp3player.R;

public class LyricNetSaveDialog extends ThemedDialog implements View.OnClickListener {
    private String lyricContent;
    private EditText inputEdit;

    public static LyricNetSaveDialog newInstance(String lyricContent) {
        LyricNetSaveDialog dialog = new LyricNetSaveDialog();
        Bundle args = new Bundle();
        // The text goes into the shared cache under a fixed key while the Bundle stays empty; the
        // Bundle only signals that the cache should be read.
        ArgumentCache.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, as for an instance not made by newInstance, lyricContent stays null
        // and the editor starts empty.
        if (getArguments() != null) {
            this.lyricContent = (String) ArgumentCache.get("DialogLyricNetSave_lyricContent", true);
        }
        View view = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the scroll area at 52% of the screen height, for example 1040 px on a 2000 px
        // screen.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52f));
        // Turns intercept blocking on at ACTION_DOWN and off at ACTION_UP or ACTION_CANCEL, so it
        // is not left on after a gesture ends.
        scrollView.setOnDispatchTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestDisallowIntercept(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                requestDisallowIntercept(false);
            }
        });
        this.inputEdit = view.findViewById(R.id.lrc_edit_input);
        this.inputEdit.setText(this.lyricContent);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, not only on first display.
        inputEdit.requestFocus();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setHintTextColor(theme.isDark() ? 0x4d000000 : 0x4dffffff);
            // The edit field's own background is replaced by a fully transparent ColorDrawable.
            ViewUtils.setBackground(view, new ColorDrawable(0));
            return true;
        }  else if ("dialogEditTextBackground".equals(tag)) {
            // Outline only: a 1.5 dp stroke whose translucent colour follows isDark, with 8 dp
            // corners and no fill set.
            GradientDrawable background = new GradientDrawable();
            background.setStroke(DensityUtil.dp2px(view.getContext(), 1.5f), theme.isDark() ? 0x1a000000 : 0x26ffffff);
            background.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8.0F));
            ViewUtils.setBackground(view, background);
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            int strokeColor = theme.isDark() ? 0x1a000000 : 0x1affffff;
            int fillColor = theme.isDark() ? 0x0d000000 : 0x33ffffff;
            int radius = DensityUtil.dp2px(view.getContext(), 48.0F);
            int textColor = theme.isDark() ? 0x8a000000 : 0xffffffff;
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(fillColor, strokeColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonImport".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48.0F);
            // The import button is filled with the theme's main colour.
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(theme.getColor(), 0x1affffff, radius));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }


    @Override
    protected float[] createCornerRadii() {
        // 仅上方两个角为圆角
        float[] array = new float[8];
        // The eight radii are x/y pairs per corner; filling indices 0 to 3 sets the first two
        // corners to 16 dp and leaves the rest at 0.
        Arrays.fill(array, 0, 4, DensityUtil.dp2px(activity, 16.0F));
        return array;
    }

    @Override
    protected int getSoftInputMode() {
        // The window resizes when the keyboard shows.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String content = EditTextUtil.getText(this.inputEdit, true);
            // Empty input shows a toast and returns without dismissing, so the user can keep
            // editing.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                return;
            }
            // The dialog is dismissed before the activity saves; a host that is not
            // ActivityLrcNetSearch throws ClassCastException on the next line.
            dismiss();
            ((ActivityLrcNetSearch) activity).saveLyric(content);
        }
    }

}
