/*
 * Full-screen search page. A SearchView in the toolbar feeds each typed query to six ViewPager2
 * pages: an overview, songs, and MusicSetFragment pages for albums, artists, folders and
 * playlists. A row opens YouTube music search with the current text. initView builds the toolbar,
 * search view, page and title lists and pager; onQueryTextChange then finds the created pages by
 * their adapter tags and calls search on each. A preference can hide the YouTube row, and theme
 * tags colour that row and the tab strip.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.TabPagerAdapter;

import ui.base.BaseFragment;
import app.base.BaseListFragment;
import app.common.MusicPreferences;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityYoutubeMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SearchView;
import com.lb.library.CollectionUtil;

import skin.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, TabLayout.OnTabSelectedListener {
    private SearchView searchView;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private SearchPagerAdapter pagerAdapter;
    private View youtubeItem;
    private TextView youtubeDescView;
    private boolean showYoutubeSearch;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void goBack() {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        ((BaseActivity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> goBack());

        // The YouTube row is shown by default unless the preference is turned off.
        showYoutubeSearch = MusicPreferences.getInstance().getBoolean("show_youtube_search", true);
        youtubeItem = view.findViewById(R.id.item_youtube);
        youtubeDescView = youtubeItem.findViewById(R.id.item_des);
        youtubeItem.setOnClickListener(v -> ActivityYoutubeMusic.start(activity, EditTextUtil.getText(searchView.getEditText(), false)));

        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the search view fills the
        // toolbar's width.
        Toolbar.LayoutParams p = new Toolbar.LayoutParams(-1, -2);
        toolbar.addView(searchView, p);
        // Focus and keyboard are requested 100 ms later, after the search view has been added to
        // the toolbar.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = searchView.getEditText();
                view.requestFocus();
                KeyboardUtil.showKeyboard(view, activity);
            }
        }, 100);

        // Page order must match the title order below, because index i of both lists makes tab i;
        // selectTab indices follow it, e.g. 2 is albums.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(LibraryOverviewFragment.newInstance());
        fragments.add(SongsPageFragment.newInstance());
        fragments.add(MusicSetFragment.newInstance(-5));
        fragments.add(MusicSetFragment.newInstance(-4));
        fragments.add(MusicSetFragment.newInstance(-6));
        fragments.add(MusicSetFragment.newInstance(100));

        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.themes_classify_all));
        titles.add(getResources().getString(R.string.songs));
        titles.add(getResources().getString(R.string.albums));
        titles.add(getResources().getString(R.string.artists));
        titles.add(getResources().getString(R.string.folders));
        titles.add(getResources().getString(R.string.playlists));

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(activity, 3.0f));

        viewPager = view.findViewById(R.id.view_pager);
        // The limit equals the page count (six), so every page can be created and kept, which lets
        // getPageFragments reach all of them for a search.
        viewPager.setOffscreenPageLimit(titles.size());
        pagerAdapter = new SearchPagerAdapter(this, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabLayout(tabLayout, viewPager);
    }

    @Override
    protected void onLayoutModeChanged(boolean night) {
        super.onLayoutModeChanged(night);
        if (viewPager != null) {
            // Scrolls ViewPager2's inner RecyclerView back to the current page and reselects its
            // tab after layout, so the pager and the tab strip line up after a mode change.
            RecyclerView innerRecyclerView = (RecyclerView) viewPager.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = innerRecyclerView == null ? null : innerRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager)
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(viewPager.getCurrentItem(), 0);
            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (tab != null) {
                ViewUtils.runAfterLayout(tabLayout, () -> tab.select());
            }
        }

    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
    }

    /**
     * Finds each page by the tag the adapter builds from the pager id and index, skipping pages
     * not yet created. Each found page is cast to BaseListFragment. Any exception is printed and
     * null returned, which onQueryTextChange checks.
     */
    public List<BaseListFragment> getPageFragments() {
        try {
            List<BaseListFragment> datas = new ArrayList<>();
            for (int index = 0; index < pagerAdapter.getItemCount(); index++) {
                BaseListFragment fragment = (BaseListFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.makeItemTag(viewPager.getId(), index));
                if (fragment != null)
                    datas.add(fragment);
            }
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serves pages and tab titles from the two parallel lists, both indexed by tab position.
     */
    private final class SearchPagerAdapter extends TabPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public SearchPagerAdapter(Fragment fragment, List<Fragment> fragments, List<String> titles) {
            super(fragment);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(fragments);
        }

        @Override
        public String getTabTitle(int position) {
            return titles.get(position);
        }
    }

    public String getQuery() {
        // Returns null when the view does not exist yet or the text is empty; otherwise the
        // untrimmed text.
        if (searchView != null && !TextUtils.isEmpty(searchView.getEditText().getText())) {
            return searchView.getEditText().getText().toString();
        }
        return null;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // youtubeDescView is only set in initView, so queries before the view is built do nothing.
        // The row is hidden when the preference is off or the query is empty. Pages get a trimmed,
        // lower-cased query, e.g. "  Rock " reaches them as "rock" while the row shows the raw
        // text.
        if (youtubeDescView != null) {
            youtubeDescView.setText(query);
            ViewUtils.setGone(youtubeItem, !showYoutubeSearch || query.isEmpty());
            List<BaseListFragment> fragments = getPageFragments();
            if (fragments != null) {
                for (BaseListFragment baseListFragment : fragments) {
                    if (baseListFragment != null)
                        baseListFragment.search(query.trim().toLowerCase());
                }
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; results already follow each text change.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public void selectTab(int index) {
        // Out-of-range indices are ignored rather than selecting nothing.
        if (index >= 0 && index < tabLayout.getTabCount()) {
            tabLayout.selectTab(tabLayout.getTabAt(index));
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Clears focus in the activity's content root 50 ms after a song change.
        ViewGroup view = ((BaseActivity) activity).findViewById(android.R.id.content);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearFocus();
            }
        }, 50);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object param, View view) {
        if ("youtubeItemView".equals(param)) {
            view.setBackground(DrawableUtil.createRoundDrawable(theme.isDark() ? 0x0d000000 : 0x0dffffff, theme.getItemTextColor(), 1000f));
            return true;
        }
        // Unselected tab text uses a colour chosen by dark mode, while selected text and the
        // indicator use the theme colour in both modes.
        if ("tabLayout".equals(param)) {
            if (theme.isDark()) {
                ((TabLayout) view).setTabTextColors(0xb3000000, theme.getColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getColor());
            } else {
                ((TabLayout) view).setTabTextColors(0x99ffffff, theme.getColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getColor());
            }
            return true;
        }
        return super.applyThemeToView(theme, param, view);
    }
}
