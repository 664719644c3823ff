/*
 * Lets the user replace, reset or reuse artwork for a song or a music set, from online search, the
 * gallery, or the album's existing artwork. Gallery and search picks leave the dialog: the request
 * is parked in ArgumentCache, and the host activity's results are routed through the static
 * onPickResult, which crops gallery images to a square and then calls applyArtwork. applyArtwork
 * either just posts an update event or, for requests saved to the database, writes the new path on
 * a background thread, updates the player and deletes the old file once nothing else refers to it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.base.ThemedDialog;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import image.ImageLoader;

import skin.Theme;

import util.ArgumentCache;
import util.ColorUtil;
import util.DebugConfig;
import util.DrawableUtil;
import util.FileUtils;
import util.ScreenUtils;
import util.ViewUtils;

import java.io.File;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;
import data.MusicDatabase;

import executor.ThreadPool;

import player.MusicUtil;
import player.PlayerManager;

import event.ArtworkUpdateEvent;

public class ArtworkManageDialog extends ThemedDialog implements View.OnClickListener {

    private ArtworkRequest request;
    private String artworkPath;
    private View albumArtworkButton;
    private ImageView applyAllCheckBox;

    // 10: image picked from the gallery, 11: crop finished, 12: crop finished from the artwork search
    public static void onPickResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Gallery result: starts a square crop written to the shared crop file and capped at the
        // screen width in pixels on both sides, e.g. 1080 x 1080 on a 1080 px wide screen; its
        // result comes back as code 11.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                activity.runOnUiThread(() -> {
                    int size = ScreenUtils.getScreenWidth(activity);
                    ImageCropper.Options options = new ImageCropper.Options();
                    options.setStatusBarHeight(ScreenUtils.getStatusBarHeight(activity));
                    ImageCropper.of(intent.getData(), Uri.fromFile(ImageLoader.getCropFile()))
                            .withAspectRatio(1.0f, 1.0f).withMaxResultSize(size, size).withOptions(options)
                            .start(activity, 11);
                });
            }
        } else if (requestCode == 11 || requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // Both crop paths end here; the request is read back from ArgumentCache, where
                // onClick stored it before leaving the dialog, and a null output Uri ends the flow
                // with no change.
                Uri uri = ImageCropper.getOutput(intent);
                if (uri == null) return;
                applyArtwork((ArtworkRequest) ArgumentCache.get("KEY_ARTWORK_REQUEST", true), uri.getPath());
                // Code 12 means the result came through the artwork search activity, which is
                // finished once the artwork is applied.
                if (requestCode == 12)
                    activity.finish();
            }
        }
    }

    public static void applyArtwork(ArtworkRequest request, String path) {
        // A null path means reset. Requests not saved to the database only broadcast an
        // ArtworkUpdateEvent; saved ones go through updateAlbumData, moved off the main thread
        // when called from it.
        if (request == null) return;
        if (!request.isSaveToDatabase()) {
            PlayerManager.getInstance().postEvent(new ArtworkUpdateEvent(request, path));
        } else {
            if (ThreadPool.isMainThread()) {
                BackgroundExecutor.execute(() -> updateAlbumData(request, path));
            } else {
                updateAlbumData(request, path);
            }
        }
    }

    private static void updateAlbumData(ArtworkRequest request, String path) {
        if (DebugConfig.DEBUG)
            Log.e("DialogManageArtwork", "updateAlbumData :" + path);
        // The old path is read before the database update so its file can be checked and deleted
        // afterwards.
        String oldPath = request.getArtworkPath();
        if (request.isMusicRequest()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicDatabase.getInstance().updateMusicArtwork(music, path);
            PlayerManager.getInstance().updateMusicArtwork(music.getId(), path);
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest setArtworkRequest = (MusicSetArtworkRequest) request;
            MusicSet set = setArtworkRequest.getMusicSet();
            MusicDatabase.getInstance().updateMusicSetArtwork(set, path, setArtworkRequest.isApplyAll());
            // With apply-all the new path is pushed to every song the database lists for the set;
            // otherwise the player only refreshes its artwork.
            if (setArtworkRequest.isApplyAll()) {
                List<Music> musics = MusicDatabase.getInstance().getMusicList(set);
                PlayerManager.getInstance().updateMusicListArtwork(musics, path);
            } else {
                PlayerManager.getInstance().refreshArtwork();
            }
        }
        // The old file is deleted only when the database no longer refers to it, so artwork shared
        // with other entries survives.
        if (oldPath != null && !MusicDatabase.getInstance().isArtworkUsed(oldPath))
            FileUtils.delete(new File(oldPath));
    }

    public static ArtworkManageDialog newInstance(ArtworkRequest request) {
        ArtworkManageDialog dialog = new ArtworkManageDialog();
        Bundle bundle = new Bundle();
        // The request travels as a Parcelable argument so onCreateContentView can read it back.
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View accentView) {
        if ("dialogSelectBox".equals(tag)) {
            int stroke = theme.getForegroundColor();
            // The unselected tint is the foreground color at alpha 128, roughly half opacity; the
            // selected tint is the theme color.
            int colorOverlay = ColorUtils.setAlphaComponent(stroke, 128);
            ImageViewCompat.setImageTintList(((ImageView) accentView), ColorUtil.createColorStateList(colorOverlay, theme.getColor()));
            return true;
        } else if ("dialogTitle".equals(tag) && accentView.isClickable()) {
            ViewUtils.setBackground(accentView, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
        }
        return super.applyThemeToView(theme, tag, accentView);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        if ("LOAD_ALBUM_ARTWORK".equals(arg)) {
            // The cast holds because this load is only started for music requests; -5 is the same
            // value that the set-id check below pairs with the album label.
            MusicArtworkRequest artworkRequest = (MusicArtworkRequest) request;
            return MusicDatabase.getInstance().queryArtwork(-5, artworkRequest.getMusic().getAlbum());
        }
        return super.loadInBackground(arg);
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        super.onDataLoaded(key, data);
        if ("LOAD_ALBUM_ARTWORK".equals(key)) {
            artworkPath = (String) data;
            // The album artwork button is made visible and clickable only when a path was found.
            if (null != artworkPath) {
                albumArtworkButton.setVisibility(View.VISIBLE);
                albumArtworkButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The apply-all toggle returns early so the dialog stays open; its new state is copied
        // into the request only for music set requests.
        if (v.getId() == R.id.album_apply_all) {
            boolean newState = !applyAllCheckBox.isSelected();
            applyAllCheckBox.setSelected(newState);
            if (request.isMusicSetRequest()) {
                ((MusicSetArtworkRequest) request).setApplyAll(newState);
            }
            return;
        }

        // Every other button closes the dialog before acting.
        dismiss();
        if (v.getId() == R.id.album_from_reset) {
            applyArtwork(request, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            applyArtwork(request, artworkPath);
        } else {
            // Search and gallery results come back later through onPickResult, so the request is
            // parked in ArgumentCache under the same key that method reads.
            ArgumentCache.put("KEY_ARTWORK_REQUEST", request);
            if (v.getId() == R.id.album_from_net) {
                ActivityArtworkSearch.open(activity, request.getSearchKeyword(), 12);
            } else if (v.getId() == R.id.album_from_gallery) {
                MusicUtil.pickImage(activity, 10);
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null)
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkButton = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckBox = view.findViewById(R.id.apply_all_checkbox);
        // Song requests look up the album's artwork in the background; music set requests may
        // instead offer the apply-all toggle.
        if (request.isMusicRequest()) {
            loadData("LOAD_ALBUM_ARTWORK");
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest playlistArtworkRequest = (MusicSetArtworkRequest) request;
            if (playlistArtworkRequest.canApplyAll()) {
                View applyAllButton = view.findViewById(R.id.album_apply_all);
                applyAllButton.setVisibility(View.VISIBLE);
                applyAllButton.setOnClickListener(this);
                TextView applyAllType = view.findViewById(R.id.album_apply_all_type);
                int type = playlistArtworkRequest.getMusicSet().getId();
                // The set id picks the label: -5 album, -4 artist, -8 genre; any other id leaves
                // the text as inflated.
                if (type == -5) {
                    applyAllType.setText(R.string.album_apply_all_album);
                } else if (type == -4) {
                    applyAllType.setText(R.string.album_apply_all_artist);
                } else if (type == -8) {
                    applyAllType.setText(R.string.album_apply_all_genre);
                }
            }
        }
        return view;
    }
}
