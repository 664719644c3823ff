/*
 * Shared base for the album, artist and genre editors. It keeps the set as loaded alongside a copy
 * that receives edits, inflates the subclass layout, shows and refreshes the cover, and lets the
 * user pick new artwork. create chooses the subclass by the set's id, and buildView calls
 * getLayoutId and then bindFields, so subclasses only supply the layout and their text boxes. A
 * new artwork path is written into the copy, which makes the subclasses' path comparison in
 * hasChanges report a change.
 */
package app.music.tagedit;

import image.ImageLoader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import util.ClickUtil;
import util.ObjectUtil;

import app.dialog.ArtworkManageDialog;

import media.music.musicplayer.mp3player.R;

import event.ArtworkUpdateEvent;

/**
 * 音乐集合标签编辑器
 */
public abstract class MusicSetTagEditor extends TagEditor implements View.OnClickListener {

    protected final MusicSet original;
    protected final MusicSet edited;
    private ImageView coverView;

    public MusicSetTagEditor(ActivityEditTags activity, MusicSet original) {
        super(activity);
        this.original = original;
        this.edited = original.copy();
    }

    /**
     * 创建编辑器
     *
     * @param activity 界面
     * @param musicSet 音乐集
     * @return 编辑器
     */
    public static MusicSetTagEditor create(ActivityEditTags activity, MusicSet musicSet) {
        // Only ids -5, -4 and -8 map to an editor; any other id returns null, which callers must
        // handle.
        if (musicSet.getId() == -5)
            return new AlbumTagEditor(activity, musicSet);
        if (musicSet.getId() == -4)
            return new ArtistTagEditor(activity, musicSet);
        if (musicSet.getId() == -8)
            return new GenreTagEditor(activity, musicSet);
        return null;
    }

    private void refreshCover() {
        ImageLoader.loadMusicSetImage(coverView, edited, 5);
    }

    @Override
    public void buildView(LinearLayout buttonView) {
        // Attaching to buttonView lets the findViewById calls below find the inflated cover and,
        // in bindFields, the text boxes.
        activity.getLayoutInflater().inflate(getLayoutId(), buttonView, true);

        coverView = buttonView.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();

        bindFields(buttonView);
    }

    @Override
    public void onArtworkUpdate(Object obj) {
        if (obj instanceof ArtworkUpdateEvent) {
            ArtworkUpdateEvent event = (ArtworkUpdateEvent) obj;
            ArtworkRequest request = event.getRequest();
            String path = event.getPath();
            // The event is matched against original because requests are created from original;
            // events for other sets or for song requests are ignored.
            if (request.isMusicSetRequest() && ObjectUtil.isEqual(((MusicSetArtworkRequest) request).getMusicSet(), original)) {
                edited.setPath(path);
                refreshCover();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover && ClickUtil.canClick()) {
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) ArtworkRequest.create(original);
            request.setEnableCrop(false);
            request.setSaveToCache(false);
            ArtworkManageDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bindFields(LinearLayout buttonView);
}
