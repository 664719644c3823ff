/*
 * Edits an album's name, artist, genre and year. bindFields fills four text boxes from the edited
 * copy of the album and starts watching them. hasChanges copies the box text back into that copy
 * and reports whether anything differs. save writes the copy to the database off the UI thread,
 * then refreshes the player and closes the screen. save uses only what the last hasChanges call
 * copied in, so hasChanges must run first for typed text to be saved.
 */
package app.music.tagedit;

import android.widget.EditText;
import android.widget.LinearLayout;

import common.EditTextChain;
import app.common.MusicSetUtil;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.EditTextUtil;
import util.ObjectUtil;
import util.ToastUtil;

import java.util.ArrayList;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;
import data.MusicDatabase;

import player.PlayerManager;

/**
 * 专辑标签编辑器
 */
public class AlbumTagEditor extends MusicSetTagEditor {
    private EditText albumEdit, artistEdit, genreEdit, yearEdit;

    public AlbumTagEditor(ActivityEditTags activity, MusicSet original) {
        super(activity, original);
    }

    /**
     * Copies the four boxes into edited. A year box that parses to nothing leaves the year at 0,
     * which bindFields would later show as an empty box.
     */
    private void saveFields() {
        edited.setName(EditTextUtil.getText(albumEdit, true));
        edited.setArtist(EditTextUtil.getText(artistEdit, true));
        edited.setGenre(EditTextUtil.getText(genreEdit, true));
        String yearStr = EditTextUtil.getText(yearEdit, true);
        edited.setYear(ObjectUtil.parseInt(yearStr, 0));
    }

    @Override
    public boolean hasChanges() {
        saveFields();
        if (MusicSetUtil.isPathChanged(original.getPath(), edited.getPath()))
            return true;
        return changed;
    }

    @Override
    public void save() {
        // An empty album name stops the save with an error toast; artist, genre and year may be
        // empty.
        if (ObjectUtil.isEmpty(edited.getName())) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return;
        }

        BackgroundExecutor.execute(() -> {
            // 更新数据
            MusicDatabase.getInstance().updateMusicSetTags(original, edited);
            // 获取比较新的数据
            ArrayList<Music> musicList = MusicDatabase.getInstance().getMusicList(edited);
            activity.runOnUiThread(() -> {
                PlayerManager.getInstance().updateMusics(musicList);
                PlayerManager.getInstance().refreshPlayerState();
                ToastUtil.show(activity, R.string.audio_editor_succeed);
                activity.finish();
            });
        });
    }

    @Override
    protected void bindFields(LinearLayout container) {
        albumEdit = container.findViewById(R.id.music_edit_album);
        artistEdit = container.findViewById(R.id.music_edit_artist);
        genreEdit = container.findViewById(R.id.music_edit_genre);
        yearEdit = container.findViewById(R.id.music_edit_year);
        EditTextUtil.setMaxLength(albumEdit, 120);
        EditTextUtil.setMaxLength(artistEdit, 120);
        EditTextUtil.setMaxLength(genreEdit, 120);
        // Four characters cap the year at 9999.
        EditTextUtil.setMaxLength(yearEdit, 4);

        // Text is set before the listeners are added, so filling the boxes does not mark the
        // editor as changed.
        albumEdit.setText(edited.getName());
        artistEdit.setText(edited.getArtist());
        genreEdit.setText(edited.getGenre());
        // Only positive years are shown; 0 or less leaves the box empty rather than showing 0.
        if (edited.getYear() > 0) {
            String yearStr = String.valueOf(edited.getYear());
            yearEdit.setText(yearStr);
        } else
            yearEdit.setText("");

        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        yearEdit.addTextChangedListener(this);

        EditTextChain.chainFocus(albumEdit, artistEdit, genreEdit, yearEdit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_album;
    }
}
