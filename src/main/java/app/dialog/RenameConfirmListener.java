/*
 * OK-button handler for the lyric rename dialog. It checks the typed name, builds the target .lrc
 * path in the same folder, refuses names already taken, and otherwise calls
 * LyricRequests.renameLyric with a RenameResultCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;

import util.EditTextUtil;
import util.ToastUtil;

import java.io.File;

import media.music.musicplayer.mp3player.R;

import app.lyric.task.LyricRequests;

/**
 * Keeps the owning LyricFileDialog so later steps can reach its activity and lyricFile. The
 * callback chain reads these fields through this object.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
    final LyricFileDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameConfirmListener(LyricFileDialog lyricFileDialog, EditText editText, LyricFile lyricFile) {
        this.dialog = lyricFileDialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inputName = EditTextUtil.getText(editText, false);
        // An empty name keeps the rename dialog open, since dismiss is not reached, so the user
        // can correct it.
        if (TextUtils.isEmpty(inputName)) {
            ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialog.dismiss();
        // The extension is always appended. Typing "song" in folder /a gives /a/song.lrc.
        File newFile = new File(lyricFile.getParentPath(), inputName + ".lrc");
        if (newFile.exists()) {
            // The rename dialog is already dismissed at this point, so the user must start over.
            ToastUtil.show(this.dialog.activity, R.string.name_exist);
            return;
        }
        LyricRequests.renameLyric(lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));
    }
}
