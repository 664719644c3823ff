/*
 * Lets the user pick a playlist limit type from a column of option rows and, for type 7, a
 * positive count. A row's index in the container is the stored type. The selection lives in the
 * selected state of each row's first child. onCreateView seeds that state from
 * PlaylistLimitSettings, the row click handler moves it, and getSelectedIndex reads it back when
 * OK saves.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.base.BaseDialogFragment;

import skin.Theme;

import util.EditTextUtil;
import util.KeyboardUtil;
import util.ObjectUtil;
import util.ToastUtil;

import media.music.musicplayer.mp3player.R;

import data.PlaylistLimitSettings;

public class PlaylistLimitDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText inputEdit;
    private ViewGroup container;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = view.findViewById(R.id.playlist_limit_container);
        int limitType = PlaylistLimitSettings.getLimitType();
        // Each row must be a ViewGroup whose first child shows the selection; the row itself takes
        // the click.
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup parent = (ViewGroup) this.container.getChildAt(i);
            parent.getChildAt(0).setSelected(i == limitType);
            parent.setOnClickListener(this);
        }
        inputEdit = view.findViewById(R.id.playlist_limit_edittext);
        // Focusing the count field sends a click for its parent, which selects that row when the
        // parent is one of the container's rows.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    PlaylistLimitDialog.this.onClick((View) inputEdit.getParent());
                }
            }
        });
        int limitCount = PlaylistLimitSettings.getLimitCount();
        // Only a positive saved count is shown; the -1 saved for other types leaves the field
        // empty.
        if (limitCount > 0) {
            inputEdit.setText(String.valueOf(limitCount));
        }
        return view;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtil.applyColors(editText, theme.getEditTextColor(), theme.getColor());
            editText.setHintTextColor(theme.isLightText() ? 0x4d000000 : 0x4dffffff);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            int limitType = getSelectedIndex();
            // Types other than 7 ignore the field and store -1 as the count.
            if (limitType != 7) {
                PlaylistLimitSettings.saveLimit(limitType, -1);
            } else {
                String countText = EditTextUtil.getText(inputEdit, true);
                // Unparsable text falls back to -1, so "abc", "0" and "-5" all show an error and
                // keep the dialog open, while "20" saves type 7 with 20.
                int count = ObjectUtil.parseInt(countText, -1);
                if (count <= 0) {
                    ToastUtil.show(activity, R.string.input_error);
                    return;
                }
                PlaylistLimitSettings.saveLimit(limitType, count);
            }
            dismiss();
        } else {
            // 选中被点击的选项
            for (int i = 0; i < this.container.getChildCount(); i++) {
                ViewGroup parent = (ViewGroup) this.container.getChildAt(i);
                parent.getChildAt(0).setSelected(v == parent);
            }
        }
    }

    private int getSelectedIndex() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup parent = (ViewGroup) this.container.getChildAt(i);
            if (parent.getChildAt(0).isSelected()) {
                return i;
            }
        }
        // With no row marked, type 4 is returned.
        return 4;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard however the dialog closes, since each dismissal passes through
        // onDismiss.
        KeyboardUtil.hideKeyboard(inputEdit, activity);
    }
}
