/*
 * Edits a single song's title, album, artist, genre and track number, plus its artwork. buildView
 * fills five watched text boxes and the cover. hasChanges copies the text into an edited copy and
 * compares its artwork path with the loaded song's. save validates, writes tags and artwork to the
 * database on a background thread, and then refreshes the player on the UI thread. save reads only
 * the copy, so the text it writes is what the last hasChanges call collected, and artwork picked
 * in the dialog reaches the copy through onArtworkUpdate.
 */
package app.music.tagedit;

import image.ImageLoader;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.EditTextChain;
import app.common.MusicSetUtil;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;

import util.ClickUtil;
import util.EditTextUtil;
import util.ObjectUtil;
import util.ToastUtil;

import app.dialog.ArtworkManageDialog;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;
import data.MusicDatabase;

import player.PlayerManager;

import event.ArtworkUpdateEvent;

/**
 * 编辑音乐标签
 */
public class MusicTagEditor extends TagEditor implements View.OnClickListener {
    /**
     * original is kept untouched for comparisons and for building artwork requests; edited
     * collects all changes and is what save writes.
     */
    private final Music original;
    private final Music edited;
    private EditText nameEdit, albumEdit, artistEdit, genreEdit, trackEdit;
    private ImageView coverView;

    public MusicTagEditor(ActivityEditTags activity, Music original) {
        super(activity);
        this.original = original;
        this.edited = original.createNewCopy();
    }

    private void saveFields() {
        edited.setAlbum(EditTextUtil.getText(albumEdit, true));
        edited.setTitle(EditTextUtil.getText(nameEdit, true));
        edited.setArtist(EditTextUtil.getText(artistEdit, true));
        edited.setGenre(EditTextUtil.getText(genreEdit, true));
        String trackStr = EditTextUtil.getText(trackEdit, true);
        // The track field is kept through setTrackNumber, and unreadable text becomes 0. At most 8
        // characters means at most 99999999, which still fits in an int.
        edited.setTrackNumber(ObjectUtil.parseInt(trackStr, 0));
    }

    private void refreshCover() {
        ImageLoader.loadMusicCover(coverView, edited, 5);
    }

    @Override
    public boolean hasChanges() {
        saveFields();
        // The artwork path is stored through the lyric-path accessors, so a new cover counts as a
        // change even when no text was typed.
        if (MusicSetUtil.isPathChanged(original.getLyricPath(), edited.getLyricPath()))
            return true;
        return changed;
    }

    @Override
    public void buildView(LinearLayout buttonView) {
        activity.getLayoutInflater().inflate(R.layout.layout_tag_edit_music, buttonView, true);

        nameEdit = buttonView.findViewById(R.id.music_edit_name);
        albumEdit = buttonView.findViewById(R.id.music_edit_album);
        artistEdit = buttonView.findViewById(R.id.music_edit_artist);
        genreEdit = buttonView.findViewById(R.id.music_edit_genre);
        trackEdit = buttonView.findViewById(R.id.music_edit_track_number);
        EditTextUtil.setMaxLength(nameEdit, 120);
        EditTextUtil.setMaxLength(albumEdit, 120);
        EditTextUtil.setMaxLength(artistEdit, 120);
        EditTextUtil.setMaxLength(genreEdit, 120);
        // 曲目编号最长8个数字
        EditTextUtil.setMaxLength(trackEdit, 8);

        nameEdit.setText(edited.getTitle());
        albumEdit.setText(edited.getAlbum());
        artistEdit.setText(edited.getArtist());
        genreEdit.setText(edited.getGenre());
        // The track number is always shown, so a song without one shows 0 rather than an empty
        // box.
        trackEdit.setText(String.valueOf(edited.getTrackNumber()));

        // Listeners are attached only after the boxes are filled, so the initial text does not set
        // the changed flag.
        nameEdit.addTextChangedListener(this);
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        trackEdit.addTextChangedListener(this);

        coverView = buttonView.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();

        EditTextChain.chainFocus(nameEdit, albumEdit, artistEdit, genreEdit, trackEdit);
    }

    @Override
    public void onArtworkUpdate(Object obj) {
        if (obj instanceof ArtworkUpdateEvent) {
            ArtworkUpdateEvent event = (ArtworkUpdateEvent) obj;
            ArtworkRequest request = event.getRequest();
            String path = event.getPath();
            // Only a song artwork request built for this song counts; anything else leaves the
            // copy and the cover as they are.
            if (request.isMusicRequest() && ObjectUtil.isEqual(((MusicArtworkRequest) request).getMusic(), original)) {
                edited.setLyricPath(path);
                refreshCover();
            }
        }
    }

    @Override
    public void save() {
        // All four text fields must be non-empty; the track number is not checked, so 0 is
        // accepted.
        if (ObjectUtil.isEmpty(edited.getAlbum()) || ObjectUtil.isEmpty(edited.getTitle()) ||
                ObjectUtil.isEmpty(edited.getArtist()) || ObjectUtil.isEmpty(edited.getGenre())) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return;
        }

        BackgroundExecutor.execute(() -> {
            // 更新数据
            MusicDatabase.getInstance().updateMusic(edited, MusicDatabase.UPDATE_TAGS | MusicDatabase.UPDATE_ARTWORK);
            activity.runOnUiThread(() -> {
                // The player is handed the same edited copy that was just written to the database.
                PlayerManager.getInstance().updateMusic(edited);
                PlayerManager.getInstance().refreshPlayerState();
                ToastUtil.show(activity, R.string.audio_editor_succeed);
                activity.finish();
            });
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover && ClickUtil.canClick()) {
            // Unlike the set editor, this request leaves setSaveToCache untouched.
            ArtworkRequest request = ArtworkRequest.create(original);
            request.setEnableCrop(false);
            ArtworkManageDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
