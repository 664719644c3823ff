/*
 * Dialog offering lyric actions for one track. It opens the lyric list, searches online with an
 * editable query, resets the stored lyric, or edits the current one. While the view is built, it
 * asks LyricLoader for the track's lyric with itself as LyricListener. onLyricLoaded then reveals
 * the edit button and sets its label. onViewCreated closes the dialog right away for tracks
 * MusicUtil reports as unsupported.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.lyric.LyricListener;
import app.lyric.LyricRepository;
import app.lyric.LyricSearchRequest;

import skin.Theme;

import app.lyric.loader.LyricLoader;

import util.DrawableUtil;
import util.EditTextUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.lyric.model.LyricInfo;

import app.search.LyricSearchLauncher;

import player.MusicUtil;

import media.music.musicplayer.mp3player.R;

public class MusicLyricSearchDialog extends BaseDialogFragment implements View.OnClickListener, LyricListener {

    private EditText searchEdit;
    private TextView editButton;
    /**
     * Holds the loaded lyric only when onLyricLoaded takes the edit branch.
     */
    private LyricInfo lyricInfo;

    private Music music;

    public static MusicLyricSearchDialog newInstance(Music music) {
        MusicLyricSearchDialog dialog = new MusicLyricSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The loader uses this to match the listener to a host. It is an identity comparison with the
     * activity the dialog is attached to.
     */
    @Override
    public boolean isAttachedTo(Context context) {
        return this.activity == context;
    }

    @Override
    public boolean canSearch(LyricSearchRequest searchRequest) {
        // Accepts every request, so any load started for this dialog reports back here.
        return true;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object name, View view) {
        // Themes only TextView buttons tagged "dialogButton". The tag is still claimed, returning
        // true, when the view is some other type.
        if ("dialogButton".equals(name)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getColor());
                ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, theme.getColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, name, view);
    }

    @Override
    public void onLyricLoaded(LyricSearchRequest searchRequest, LyricInfo info) {
        // The button is created hidden in onCreateView and becomes visible only once a lyric
        // result arrives. Type 0 and type 5 label it as edit and keep the info; any other type
        // labels it as add.
        if (editButton != null) {
            if (info.getType() != 0 && info.getType() != 5) {
                editButton.setText(R.string.add);
            } else {
                editButton.setText(R.string.equalizer_edit);
                lyricInfo = info;
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLyricLoading(LyricSearchRequest searchRequest) {

    }

    @Override
    public void onClick(View v) {
        // Every handled click closes the dialog before acting.
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            ActivityLyricList.open(activity, music);
        } else if (v.getId() == R.id.dialog_button_search_online) {
            String name = EditTextUtil.getText(searchEdit, false);
            // An empty or missing query shows an input-error toast, and no search is launched.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                // The host activity must be a BaseActivity for this cast to succeed.
                LyricSearchLauncher.launch((BaseActivity) activity, music, name);
            }
        } else if (v.getId() == R.id.lrc_search_reset) {
            LyricRepository.resetLyric(music, null);
        } else if (v.getId() == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.open(activity, music);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // music must be set before the code below, which dereferences it without a null check.
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);
        // Reset is offered only for tracks with a real file path. A null path or one starting with
        // "NONE" hides the button, and it gets no listener.
        if (music.getFilePath() == null || music.getFilePath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }
        editButton = (TextView) view.findViewById(R.id.dialog_button_search_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        // The query starts as the track title, fully selected, so typing replaces it.
        searchEdit = (EditText) view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        Selection.selectAll(searchEdit.getText());
        // Started last, after editButton exists. The callback checks editButton for null in case
        // the result arrives without it.
        LyricLoader.getInstance().load(new LyricSearchRequest(music), 3, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so returning to the dialog puts the cursor back in
        // the query field.
        searchEdit.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check runs after the view exists, so an unsupported track flashes the dialog briefly
        // before the toast and dismiss.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(activity, R.string.music_unsupported);
            dismiss();
        }
    }
}
