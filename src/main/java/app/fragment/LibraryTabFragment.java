/*
 * Hosts the tabbed library screen. It has a toolbar, a tab strip added to the app bar, and a
 * ViewPager2 whose pages come from TabHelper for each entry of tabTypes. onContentViewCreated
 * restores the last tab from MusicPreferences, and onPause saves the current one back. Floating
 * views and the more-menu action go to the page fragment now shown, which findChildFragment looks
 * up by tag in the child fragment manager. Theming colors the indicator at once and styles the
 * selected tab after the next layout pass.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import ui.base.BaseFragment;
import app.base.BaseMusicFragment;
import app.common.ActionUtil;
import app.common.MusicPreferences;
import app.common.ToolbarStyler;
import app.popup.MusicSetMorePopup;
import app.tab.TabHelper;
import skin.Theme;
import util.ClickUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaledTextTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class LibraryTabFragment extends BaseMusicFragment
        implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private ViewPager2 viewPager;
    private ScaledTextTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set in onContentViewCreated before the adapter is built. Its order fixes each tab's
     * position, title and fragment, and the inner adapter reads it for its page count.
     */
    private List tabTypes;

    private void updateMainState() {
        // Runs from both onResume and onHiddenChanged, but updates only when the host is
        // MainActivity and this fragment is visible and resumed.
        if ((activity instanceof MainActivity) && !isHidden() && isResumed()) {
            ActionUtil.updateState(activity);
        }
    }

    public static LibraryTabFragment newInstance() {
        return new LibraryTabFragment();
    }

    public BaseFragment findChildFragment(int position) {
        try {
            // The tag comes from the pager id and position. Any failure, such as pagerAdapter
            // still being null before the views exist, returns null.
            return (BaseFragment) getChildFragmentManager()
                    .findFragmentByTag(pagerAdapter.makeItemTag(viewPager.getId(), position));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Returning true here skips the base theming for the tab strip, which applyTheme colors
        // separately.
        if ("tabLayout".equals(tag) && view instanceof TabLayout) {
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void onLayoutModeChanged(boolean night) {
        if (!(activity instanceof ActivityThemeEdit)) {
            if (tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
                if (tab != null) {
                    // Outside ActivityThemeEdit, the current tab is selected again once the tab
                    // strip has been laid out.
                    ViewUtils.runAfterLayout(tabLayout, () -> tab.select());
                }
            }
        }
    }

    @Override
    public void attachFloatingViews(
            CustomFloatingActionButton floatingActionsMenu,
            RecyclerLocationView recyclerLocationView) {
        if (viewPager != null) {
            // Posting lets the pager create its pages first. While the current page is missing or
            // not added, the lookup retries every 50 ms until it succeeds.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment currentFragment = findChildFragment(viewPager.getCurrentItem());
                        if (currentFragment != null && currentFragment.isAdded()) {
                            currentFragment.attachFloatingViews(floatingActionsMenu, recyclerLocationView);
                        } else {
                            viewPager.postDelayed(this, 50L);
                        }
                        if (DebugConfig.DEBUG) {
                            Log.i("FragmentMain", "resetFloatingViewState:" + viewPager.getCurrentItem());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Before the pager exists, the base class handles the floating views.
            super.attachFloatingViews(floatingActionsMenu, recyclerLocationView);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onContentViewCreated(View view, LayoutInflater _inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(statusBarView);
        toolbar.setTitle(R.string.library);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        // The navigation click casts the host to MainActivity to open its drawer.
        toolbar.setNavigationOnClickListener(view2 -> ((MainActivity) activity).openDrawer());
        ToolbarStyler.applyStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        if (activity instanceof ActivityTheme) {
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        }
        // The more item is hidden here, so the menu_more branch below runs only if that item is
        // shown and clicked.
        toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        toolbar.setOnMenuItemClickListener(this);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        // The tab strip is inflated without a parent and added to the app bar with the snap scroll
        // flag. The lookup below then finds it through the fragment's view.
        appBarLayout.addView(_inflater.inflate(R.layout.fragment_main_tab, null), layoutParams);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(activity, 3.0f));
        viewPager = view.findViewById(R.id.view_pager);
        tabTypes = TabHelper.getTabTypes();
        pagerAdapter = new TabPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabLayout(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        int tabId = MusicPreferences.getInstance().getTabId();
        // The saved tab id is mapped back to a position in the current tab order. For example, an
        // id stored at index 2 opens page 2 with no scroll animation.
        int position = TabHelper.indexOf(tabTypes, tabId);
        viewPager.setCurrentItem(position, false);
        // After the pending layout, this calls onTabSelected for the restored page so the activity
        // refreshes its fragment state for the first tab.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The selected tab is styled in a posted task once tabs exist, while the indicator color
        // is set right away.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(
                        viewPager.getCurrentItem());
                if (tab != null) {
                    tabLayout.applyTabTheme(tab, true, theme);
                }
            }
        });
        tabLayout.setSelectedTabIndicatorColor(theme.getColor());
    }

    public BaseFragment getCurrentFragment() {
        // Before the views are created there is no page to return.
        if (viewPager == null) return null;
        return findChildFragment(viewPager.getCurrentItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateMainState();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_more: {
                // The toolbar view of the item is the popup anchor. If it is not found, the click
                // is still consumed.
                View view = toolbar.findViewById(menuItem.getItemId());
                if (view == null) {
                    return true;
                }
                int tabType = TabHelper.getTabType(tabTypes, viewPager.getCurrentItem());
                // Tab type 0 shows the more popup for a MusicSetFragment2 page's set, and types 1
                // to 4 show a MusicSetListFragment's sort menu. Any other type or page class does
                // nothing.
                switch (tabType) {
                    case 0: {
                        BaseFragment fragment = getCurrentFragment();
                        if (fragment instanceof MusicSetFragment2) {
                            MusicSetMorePopup musicSetMorePopup = new MusicSetMorePopup((BaseActivity) activity,
                                    ((MusicSetFragment2) fragment).musicSet);
                            musicSetMorePopup.show(view);
                        }
                        break;
                    }
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        BaseFragment fragment = getCurrentFragment();
                        if (fragment instanceof MusicSetListFragment) {
                            ((MusicSetListFragment) fragment).showSortMenu(view);
                        }
                        break;
                    }
                }
                break;
            }
            case R.id.menu_search: {
                if (ClickUtil.canClick()) {
                    // The search screen opens only when ClickUtil.canClick allows it.
                    ActivitySearch.start(activity);
                }
                break;
            }
        }
        // Every menu click is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab type at the current position is saved as the tab id, and onContentViewCreated
        // reads it back on the next creation.
        int position = viewPager.getCurrentItem();
        if (tabTypes != null) {
            int tabId = TabHelper.getTabType(tabTypes, position);
            MusicPreferences.getInstance().setTabId(tabId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMainState();
    }

    @Override
    public void onTabReselected(TabLayout.Tab arg0) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab arg0) {
        ((BaseActivity) activity).refreshFragmentState();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab arg0) {
    }

    /**
     * This inner adapter reads the outer tabTypes on every call, so tabTypes must be set before
     * viewPager.setAdapter.
     */
    private final class TabPagerAdapter extends adapter.TabPagerAdapter {
        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each position is turned into a tab type, and TabHelper builds the page fragment with
            // the activity.
            int tabId = TabHelper.getTabType(tabTypes, position);
            return TabHelper.createFragment(activity, tabId);
        }

        @Override
        public int getItemCount() {
            return TabHelper.getCount(tabTypes);
        }

        @Override
        public String getTabTitle(int position) {
            int tabId = TabHelper.getTabType(tabTypes, position);
            return TabHelper.getTitle(activity, tabId);
        }
    }
}
