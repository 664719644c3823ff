/*
 * Small menu offering rename and delete for one lyric file. The LyricFile arrives as a parcelable
 * argument and is read when the content view is built. A tap closes this menu and opens a
 * follow-up confirmation. Delete goes through LyricRequests.deleteLyric, then
 * LyricRepository.notifyLyricChanged, and its completion runnable refreshes the open lyric pages.
 * Rename builds an EditText dialog whose OK button hands off to RenameConfirmListener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.Page;
import app.base.ThemedDialog;
import app.common.DialogFactory;
import player.PlayerManager;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import app.lyric.LyricRepository;

import skin.Theme;
import theme.ThemeManager;

import util.DebugConfig;
import util.DrawableUtil;
import util.EditTextUtil;
import util.FileUtils;
import util.KeyboardUtil;
import util.ToastUtil;
import util.ViewUtils;

import dialog.AlertDialogUtil;

import theme.DialogStyle;

import app.callback.LyricCallbacks.LyricResultCallback;

import app.lyric.task.LyricRequests;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class LyricFileDialog extends ThemedDialog implements View.OnClickListener {

    /**
     * Package-visible so that RenameConfirmListener and RenameRefreshRunnable can read it. It is
     * filled in onCreateContentView from the arguments.
     */
    LyricFile lyricFile;

    public static LyricFileDialog newInstance(LyricFile lyricFile) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds a themed OK/Cancel confirmation. Only OK starts the deletion; Cancel gets no listener
     * of its own.
     */
    private void showDeleteDialog(final LyricFile lyricFile) {
       final AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                LyricRequests.deleteLyric(lyricFile, new LyricResultCallback() {
                    @Override
                    public void onResult(List lyricInfos, int succeed) {
                        if (DebugConfig.DEBUG) {
                            Log.e("jdoe", "onResult :" + succeed + " succeed:" + lyricInfos.size());
                        }
                        // Nothing happens unless at least one deletion succeeded. The toast and
                        // page refresh run only after the repository has been told the path is
                        // gone, with a null new path.
                        if (succeed > 0) {
                            LyricRepository.notifyLyricChanged(lyricFile.getAbsolutePath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Walks every page PlayerManager keeps. Lyric list pages are
                                    // told the file changed; browser pages reload their listing.
                                    // Null entries are skipped.
                                    for (Page page : (List<Page>) PlayerManager.getInstance().getPages()) {
                                        if (page != null) {
                                            if (page instanceof ActivityLyricList) {
                                                ((ActivityLyricList) page).onLyricFileChanged(LyricFileDialog.this.lyricFile.getAbsolutePath(), null);
                                            } else if (page instanceof ActivityLrcBrowser){
                                                ((ActivityLrcBrowser) page).reloadData();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        AlertDialogUtil.show(activity, builder );
    }

    /**
     * Prefills the editor with the file name minus its extension and selects all of it, so typing
     * replaces the name. Input is capped at 120 characters. RenameConfirmListener adds ".lrc" back
     * when it builds the new path.
     */
    private void showRenameDialog(LyricFile lyricFile) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, DialogStyle.DEFAULT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        editText.setText(FileUtils.getNameWithoutExtension(lyricFile.getAbsolutePath()));
        Selection.selectAll(editText.getText());
        // The keyboard is opened here and hidden again by the dismiss listener below. Closing by
        // OK, Cancel or back therefore never leaves it open.
        KeyboardUtil.showKeyboard(editText, activity);

        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        builder.softInputMode = 37;
        // Validation, the existence check and the rename all live in RenameConfirmListener. It
        // holds this dialog so it can reach activity later.
        DialogInterface.OnClickListener listener = new RenameConfirmListener(this, editText, lyricFile);
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener  = listener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener  = negative;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
       AlertDialogUtil.show(activity, builder);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object name, View view) {
        // Views tagged "dialogTextButton" take the theme text color and a pressed-color ripple.
        // Returning true stops the base class from styling them again.
        if ("dialogTextButton".equals(name)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            ViewUtils.setBackground(view,  DrawableUtil.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.applyThemeToView(theme, name, view);
    }

    @Override
    public void onClick(View v) {
        // The menu closes first, and the chosen confirmation dialog then opens on its own.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteDialog(lyricFile);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // lyricFile stays null without arguments. The click handlers would then pass null into the
        // follow-up dialogs.
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }
}
