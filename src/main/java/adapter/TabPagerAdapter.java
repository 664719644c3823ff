/*
 * Base for ViewPager2 fragment pages whose tab labels come from the subclass through getTabTitle.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerAdapter extends FragmentStateAdapter {

    public TabPagerAdapter(final Fragment fragment) {
        super(fragment);
    }

    public void attachTabLayout(TabLayout tabLayout, ViewPager2 viewPager) {
        // TabLayoutMediator.attach needs the ViewPager2 to have its adapter already set.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(getTabTitle(position))).attach();
    }

    public String makeItemTag(int viewId, int pos) {
        // Matches the "f" plus item id tag that FragmentStateAdapter uses when adding its
        // fragments.
        return "f" + getItemId(pos);
    }

    public abstract String getTabTitle(int position);
}
