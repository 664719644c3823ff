/*
 * Grid menu dialog that keeps a LyricViewBinder in step: the binder binds the dialog's view and
 * gets each new track after the base handling.
 */
package app.base;

import android.view.View;

import app.dialog.LyricViewBinder;

import com.prisario.music.entity.Music;

public abstract class ThemedMusicDialog extends BottomGridDialog {
    private final LyricViewBinder musicBinder = new LyricViewBinder();

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        this.musicBinder.updateMusic(music);
    }

    @Override
    protected void onBindView(View view) {
        this.musicBinder.bindView(view);
    }
}
