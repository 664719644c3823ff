/*
 * Shows a generic confirm dialog. Its content and confirm action come from a DialogPresenter
 * chosen by an int mode and an optional DialogBinding. newInstanceWithBinding keeps the mode in
 * the arguments and the binding in ArgumentCache under a fixed key. onCreateView inflates the
 * views, reads both values back, then builds and attaches the presenter, or dismisses when no
 * presenter results. The presenter fills the dialog through the public setters, is called back on
 * confirm and is detached in onDestroyView; the setters touch views assigned in onCreateView, so
 * they work only after it has run.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialogFragment;

import app.dialog.binding.DialogBinding;
import app.dialog.binding.DialogPresenter;

import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;

import util.ArgumentCache;
import util.ColorUtil;

import media.music.musicplayer.mp3player.R;

public class CommonDialog extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView titleView, messageView, positiveButton;
    private View extraLayout;
    private AppCompatImageView deleteSelectIcon;
    /**
     * Read from the "mode" argument in onCreateView. It picks the presenter and, for modes 1 and
     * 3, the colour of the message text.
     */
    private int mode;
    private DialogBinding binding;
    private DialogPresenter presenter;
    private CheckedChangeListener checkedListener;

    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The binding is not put in the Bundle; it goes into ArgumentCache and is read back in
     * onCreateView. A null binding is not stored at all.
     */
    public static CommonDialog newInstanceWithBinding(int mode, DialogBinding binding) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (binding != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", binding);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object viewType, View view) {
        // For "dialogMessage", the view with id dialog_message gets the primary text colour in
        // modes 1 and 3 and the secondary colour in any other mode. Every other text view of that
        // type gets the secondary colour, and image views are tinted with it. Returning true marks
        // the view as themed here, so the base class is skipped.
        if ("dialogMessage".equals(viewType)) {
            if (view instanceof TextView) {
                int whiteTextPrimary;
                if (view.getId() == R.id.dialog_message) {
                    whiteTextPrimary = (mode == 1 || mode == 3) ? theme.getTextColor() : theme.getSecondaryTextColor();
                } else {
                    whiteTextPrimary = theme.getSecondaryTextColor();
                }
                ((TextView) view).setTextColor(whiteTextPrimary);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        }
        if ("dialogSelectBox".equals(viewType)) {
            if (view instanceof ImageView) {
                // The tint list is built from the secondary text colour and the theme colour, for
                // the select box icon whose selected state onClick toggles.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, viewType, view);
    }

    @Override
    public boolean isActivityReady() {
        return ((BaseActivity) activity).canShowDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // OK hands the action to the presenter along with this dialog; nothing here dismisses it.
        if (id == R.id.dialog_button_ok) {
            presenter.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // The extra row works as a checkbox: the icon's selected state is the checked value,
            // and the listener, when set, receives the new state.
            deleteSelectIcon.setSelected(!deleteSelectIcon.isSelected());
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(deleteSelectIcon.isSelected());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectIcon = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; a presenter can show it through setExtraVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        positiveButton = rootView.findViewById(R.id.dialog_button_ok);
        positiveButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle savedState = getArguments();
        if (savedState != null) {
            this.mode = savedState.getInt("mode");
            this.binding = (DialogBinding) ArgumentCache.get("BaseDialogBinding_DATA", true);
            this.presenter = DialogPresenter.create(mode, binding);
        }
        // Without a presenter there is nothing to show or confirm, so the dialog dismisses itself
        // while still returning the inflated view.
        if (presenter != null) {
            presenter.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the binding back into ArgumentCache, so a fragment recreated from saved state finds
        // it again under the same key in onCreateView.
        if (binding != null) {
            ArgumentCache.put("BaseDialogBinding_DATA", binding);
        }
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public AppCompatImageView getDeleteSelectIcon() {
        return this.deleteSelectIcon;
    }

    /**
     * Each Res setter resolves the string through the host activity, cast to BaseActivity, and
     * forwards it to the matching text setter.
     */
    public void setMessageRes(int messageRes) {
        setMessage(((BaseActivity) activity).getString(messageRes));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setCheckedListener(CheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setPositiveTextRes(int textRes) {
        setPositiveText(((BaseActivity) activity).getString(textRes));
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int titleRes) {
        setTitle(((BaseActivity) activity).getString(titleRes));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
