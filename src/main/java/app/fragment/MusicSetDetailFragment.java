/*
 * Shows one music set as a collapsing header above a child list fragment, with a toolbar menu for
 * adding songs, searching and a more popup. initView reads the set from the arguments, builds the
 * toolbar, header and child fragment, then starts a load. loadInBackground refreshes the set
 * through MusicDatabase, and onDataLoaded redraws the title, cover, scrolling and add item from
 * the same musicSet field. Rename events patch that field's name and the titles in place. The
 * floating button and scrollbar are handed on to the child fragment.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import image.ImageLoader;
import ui.base.BaseFragment;
import app.common.MusicSetUtil;
import app.common.ToolbarStyler;
import data.MusicDatabase;
import event.MusicSetChangeEvent;
import app.ui.ViewVisibilityHelper;
import app.popup.MusicSetMorePopup;
import util.ScreenUtils;
import app.view.AppBarOffsetListener;

import media.music.musicplayer.mp3player.R;

public class MusicSetDetailFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * The set being shown; loadArguments fills it, and the background load, onDataLoaded, the menu
     * and rename events all read or change this one object.
     */
    private MusicSet musicSet;
    private MaskImageView coverImage;
    private boolean showAdver;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private MenuItem addMenuItem;

    /**
     * Packs the set as a parcelable and the menu_appwall flag into the arguments, which
     * loadArguments reads back under the same two keys.
     */
    public static MusicSetDetailFragment newInstance(MusicSet musicSet, boolean showAdver) {
        MusicSetDetailFragment fragment = new MusicSetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        bundle.putBoolean("KEY_SHOW_ADVER", showAdver);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("KEY_MUSIC_SET");
            showAdver = bundle.getBoolean("KEY_SHOW_ADVER", false);
        } else {
            showAdver = true;
            musicSet = MusicSetUtil.songsSet(activity);
        }
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadInBackground(Object tag) {
        // The held object is passed in and that same object is returned, so onDataLoaded reads the
        // field rather than its data parameter.
        MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        loadArguments();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) activity).onBackPressed();
            }
        });
        ToolbarStyler.applyStyle(toolbar);

        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAdver);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        // Sets with id -6 get no more menu item; every other id keeps it.
        toolbar.getMenu().findItem(R.id.menu_more).setVisible(musicSet.getId() != -6);
        toolbar.setOnMenuItemClickListener(this);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);

        coverImage = view.findViewById(R.id.musicset_album);

        appBar = rootView.findViewById(R.id.appbar_layout);
        appBar.addOnOffsetChangedListener(new AppBarOffsetListener(coverImage));

        // Ids -5, -4 and -8 get a tall header holding the cover image, 60% of the screen height,
        // so a 2000px screen gives 1200px. Every other id turns off the collapsing title instead,
        // and onDataLoaded later checks that flag to decide whether to reload the cover.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            LinearLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            layoutParams.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(layoutParams);
            coverImage.setMaskColor(0x33000000);
            ImageLoader.loadMusicSetImage(coverImage, musicSet, R.drawable.th_album_large);
        } else {
            collapsingToolbar.setTitleEnabled(false);
        }

        // Only on a fresh start; after recreation the child fragment manager restores the list
        // fragment itself, and replacing it again would throw that restored instance away.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_container, MusicSetFragment2.newInstance(musicSet),
                            MusicSetFragment2.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        if (collapsingToolbar.isTitleEnabled()) {
            // Skips the image load once the hosting activity is destroyed, since this callback
            // runs after the background load and the user may have left by then.
            if (!((BaseActivity) activity).isDestroyed()) {
                ImageLoader.loadMusicSetImage(coverImage, musicSet, R.drawable.th_album_large);
            }
        }
        toolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // An empty set cannot scroll the coordinator, so the header stays put. The add item is
        // toggled only for ids of 1 and up, shown when they hold songs; other ids keep the menu's
        // own visibility.
        ViewVisibilityHelper.setScrollEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
        if (musicSet.getId() >= 1) {
            addMenuItem.setVisible(musicSet.getMusicCount() > 0);
        }
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView scrollbar) {
        super.attachFloatingViews(fab, scrollbar);
        if (getHost() != null) {
            BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                fragment.attachFloatingViews(fab, scrollbar);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.id.menu_more:
                // The popup is anchored to the item's own view in the toolbar; if the item has no
                // view there, the click is left unhandled by returning false.
                if (toolbar.findViewById(item.getItemId()) == null) {
                    return false;
                }
                new MusicSetMorePopup((BaseActivity) activity, musicSet).show(toolbar);
                break;

            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        // Any other item, such as menu_appwall, is reported as handled without any action.
        return true;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent changeEvent = (MusicSetChangeEvent) event;
            MusicSet oldSet = changeEvent.getOldSet();
            MusicSet newSet = changeEvent.getNewSet();
            // Matching either the old or the new set catches the change whichever copy this
            // fragment holds; only the name is copied over before the toolbar and collapsing
            // titles are redrawn.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getMusicSetFolderName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }
}
