/*
 * Pages a fixed list of fragments, with optional titles, through the older FragmentPagerAdapter.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ui.base.BaseFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List titles;
    private List fragments;

    public TabFragmentAdapter(FragmentManager fm, List fragments, List titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public String makeFragmentTag(int viewId, int pos) {
        // Rebuilds the tag FragmentPagerAdapter gives its fragments, so a caller can find an
        // already added page with FragmentManager.findFragmentByTag.
        return "android:switcher:" + viewId + ":" + getItemId(pos);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            // Without titles every fragment must be a BaseFragment, and its class's simple name
            // serves as the tab title.
            return ((BaseFragment) fragments.get(position)).getClass().getSimpleName();
        }
        return (CharSequence) titles.get(position);
    }

}
