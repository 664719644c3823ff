/*
 * Completion step of a lyric rename, run once LyricRepository has processed the change. It shows a
 * success toast and rewrites the LyricFile's name and path to the new file. It then tells every
 * open lyric list page about the change and reloads every open browser page.
 */
package app.dialog;

import app.base.Page;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import util.ToastUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

class RenameRefreshRunnable implements Runnable {
    final RenameResultCallback resultCallback;

    RenameRefreshRunnable(RenameResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        ToastUtil.show(this.resultCallback.confirmListener.dialog.activity, R.string.rename_success);
        // The shared LyricFile is updated before the pages are notified, so the paths read in the
        // loop below are the renamed ones.
        resultCallback.confirmListener.lyricFile.setName(resultCallback.newFile.getName());
        resultCallback.confirmListener.lyricFile.setAbsolutePath(resultCallback.newFile.getPath());
        // Null page entries are skipped. Pages of other types are left as they are.
        for (Page page : (List<Page>) PlayerManager.getInstance().getPages()) {
            if (page != null) {
                if (page instanceof ActivityLyricList) {
                    ((ActivityLyricList) page).onLyricFileChanged(
                            this.resultCallback.confirmListener.dialog.lyricFile.getAbsolutePath(),
                            this.resultCallback.confirmListener.lyricFile.getAbsolutePath());
                } else if (page instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) page).reloadData();
                }
            }
        }
    }
}
