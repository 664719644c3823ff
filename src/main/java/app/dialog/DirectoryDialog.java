/*
 * Offers two actions on a song's folder entry. Delete hands over to a CommonDialog in mode 1, and
 * restore writes to MusicDatabase on a ThreadPool thread. onCreateView reads the Music from the
 * arguments and uses its type to pick the message and decide whether the delete button shows.
 * onClick runs at most one of the two actions per dialog instance.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialogFragment;

import app.common.MusicSetUtil;

import app.dialog.binding.DialogBinding;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import skin.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.FileUtils;
import util.ViewUtils;

import java.io.File;

import media.music.musicplayer.mp3player.R;

import data.MusicDatabase;

import executor.ThreadPool;

import player.PlayerManager;

public class DirectoryDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set by the first delete or restore click, so any later tap on either button does nothing.
     */
    private boolean actionDone;

    private Music music;

    public static DirectoryDialog newInstance(Music music) {
        DirectoryDialog fragment = new DirectoryDialog();
        Bundle args = new Bundle();
        args.putParcelable("Music", music);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDeleteDialog() {
        // Mode 1 with a binding carrying the song and the set from MusicSetUtil.musicDirectorySet.
        // It is shown on the host activity's fragment manager because this dialog has just been
        // dismissed.
        CommonDialog.newInstanceWithBinding(1,
                new DialogBinding()
                        .setMusic(music)
                        .setMusicSet(MusicSetUtil.musicDirectorySet(activity))).show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // For a type other than 1, the song is restored by setting type 1 and zeroing
                // dateModified before a full update. Type 1, the case onCreateView shows
                // directory_hidden_tip for, instead un-hides a MusicSet with id -14 named after
                // the song's parent path. Both branches then notify the player that the music list
                // changed.
                if (music.getType() != 1) {
                    music.setType(1);
                    music.setDateModified(0);
                    MusicDatabase.getInstance().updateMusic(music, MusicDatabase.UPDATE_ALL);
                } else {
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setName(FileUtils.getParentPath(music.getPath()));
                    MusicDatabase.getInstance().setFolderHidden(musicSet, false);
                }
                PlayerManager.getInstance().notifyMusicListChanged();
            }
        });
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object viewType, View view) {
        if ("directoryButton".equals(viewType)) {
            // The round selector is filled with the theme colour plus a translucent white, with
            // 48dp converted to pixels as its third argument.
            int padding = DensityUtil.dp2px(view.getContext(), 48F);
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(theme.getColor(), 0x22FFFFFF, padding));
            return true;
        } else if ("dialogClose".equals(viewType)) {
            // The close icon is tinted half-transparent black when the theme uses light text and
            // half-transparent white otherwise. Its background is built from 0 and the theme's
            // pressed colour.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightText() ? 0x80000000 : 0x80FFFFFF));
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.applyThemeToView(theme, viewType, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (!actionDone) {
                actionDone = true;
                dismiss();
                showDeleteDialog();
            }
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (!actionDone) {
                actionDone = true;
                dismiss();
                restoreDirectory();
            }
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments come from newInstance, which always sets the "Music" parcelable.
        music = getArguments().getParcelable("Music");
        View mainView = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) mainView.findViewById(R.id.dialog_title)).setText(new File(music.getPath()).getName());
        TextView messageView = mainView.findViewById(R.id.dialog_message);
        // Delete is wired only for songs whose type is not 1; for type 1 the button is hidden,
        // leaving restore and close.
        if (music.getType() != 1) {
            messageView.setText(R.string.directory_delete_tip);
            mainView.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            messageView.setText(R.string.directory_hidden_tip);
            mainView.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        mainView.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        mainView.findViewById(R.id.dialog_close).setOnClickListener(this);
        return mainView;
    }
}
