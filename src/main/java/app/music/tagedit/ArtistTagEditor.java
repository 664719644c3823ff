/*
 * Edits only an artist's name, through one text box. bindFields fills and watches the box, and
 * hasChanges copies its text into the edited copy and compares. save checks that the name is not
 * empty, then updates the database and reloads that artist's songs on a background thread before
 * handing them to the player on the UI thread.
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
 * 艺术家标签编辑器
 */
public class ArtistTagEditor extends MusicSetTagEditor {
    private EditText artistEdit;

    public ArtistTagEditor(ActivityEditTags activity, MusicSet original) {
        super(activity, original);
    }

    private void saveFields() {
        edited.setName(EditTextUtil.getText(artistEdit, true));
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
        // This reads the name stored by the last hasChanges call, not the box itself, so an empty
        // name there blocks the save.
        if (ObjectUtil.isEmpty(edited.getName())) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return;
        }

        // The tag update runs before the song reload, so the list read afterwards carries the new
        // tags.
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
        artistEdit = container.findViewById(R.id.music_edit_artist);
        EditTextUtil.setMaxLength(artistEdit, 120);

        // The box is filled before the listener is attached, so setting the text does not count as
        // a change.
        artistEdit.setText(edited.getName());

        artistEdit.addTextChangedListener(this);

        EditTextChain.chainFocus(artistEdit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_artist;
    }
}
