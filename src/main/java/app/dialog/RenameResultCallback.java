/*
 * Receives the result of a lyric rename. When at least one file was renamed, it reports the old
 * and new paths to LyricRepository and schedules RenameRefreshRunnable to update the UI.
 */
package app.dialog;

import java.io.File;
import java.util.List;

import app.callback.LyricCallbacks.LyricResultCallback;

import app.lyric.LyricRepository;

class RenameResultCallback extends LyricResultCallback {
    final RenameConfirmListener confirmListener;
    final File newFile;

    RenameResultCallback(RenameConfirmListener confirmListener, File newFile) {
        this.confirmListener = confirmListener;
        this.newFile = newFile;
    }

    @Override
    public void onResult(List lyricInfos, int succeed) {
        if (succeed > 0) {
            // The old path is read here, before RenameRefreshRunnable overwrites lyricFile with
            // the new name and path.
            LyricRepository.notifyLyricChanged(confirmListener.lyricFile.getAbsolutePath(), this.newFile.getPath(), new RenameRefreshRunnable(RenameResultCallback.this));
        }
    }
}
