package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import media.music.musicplayer.mp3player.R;

import ui.base.BaseFragment;

/**
 * Base of the library pages of the main screen (library tabs, playlists): a status bar space and
 * an app bar with a toolbar above the page content from getContentLayoutId.
 */
public abstract class BaseMusicFragment extends BaseFragment {
    protected View statusBarView;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;

    protected abstract int getContentLayoutId();

    /** Called with the whole view once the content is in place and the bar fields are set. */
    protected abstract void onContentViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    protected int getLayoutId() {
        return R.layout.bases_fragment_music;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        statusBarView = view.findViewById(R.id.status_bar_space);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        toolbar = view.findViewById(R.id.toolbar);
        ViewGroup content = view.findViewById(R.id.bases_music_content);
        layoutInflater.inflate(getContentLayoutId(), content, true);
        onContentViewCreated(view, layoutInflater, bundle);
    }
}
