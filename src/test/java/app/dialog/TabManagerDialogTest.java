/*
 * Exercises the library-tab dialog opened from the settings screen. The test hides one tab and
 * saves it, then checks that the last checked tab cannot be unchecked and that cancel stores
 * nothing. openDialog taps the library-order preference and returns the view of the
 * TabManagerDialog fragment. selectBox scrolls a row into place and returns its check box, fetched
 * fresh each time because rows are rebound. The saved state is read back through TabHelper and
 * LibraryOrderHelper.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.tab.TabHelper;
import host.SampleSongs;
import library.LibraryOrderHelper;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class TabManagerDialogTest {

    private static View openDialog(ActivitySetting activity) {
        // The main looper's clock moves a second before the tap. This is done on every call,
        // including the second time the dialog is opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.preference_library_order).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabManagerDialog) {
                return fragment.getView();
            }
        }
        // This error is raised if the tap did not add a TabManagerDialog to the fragment manager.
        throw new AssertionError("no tab dialog");
    }

    private static View selectBox(View dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.tab_manager_recycler);
        // A row only has a view holder once it is laid out. Scrolling to it and idling the looper
        // lets findViewHolderForAdapterPosition return it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tab_manager_item_select);
    }

    @Test
    public void hiddenTabIsSavedAndTheLastShownTabCannotBeHidden() throws Exception {
        SampleSongs.install();
        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        SampleSongs.settle(200);
        List<TabHelper.TabItem> before = TabHelper.getTabs();
        // The test starts from a state where every tab is checked.
        for (TabHelper.TabItem tab : before) {
            assertTrue(tab.selected);
        }

        View dialog = openDialog(activity);
        selectBox(dialog, 0).performClick();
        // The box is fetched again after the click, so the assertion reads the row as it is bound
        // now.
        assertFalse(selectBox(dialog, 0).isSelected());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(TabHelper.getTabs().get(0).selected);
        String first = TabHelper.getTitle(activity, before.get(0).type);
        // The saved custom order lists the titles of the shown tabs, so the hidden first tab's
        // title must no longer appear in it.
        assertFalse(LibraryOrderHelper.getCustomOrderName().contains(first));

        // Unchecking every tab leaves the last one shown; cancel stores nothing.
        dialog = openDialog(activity);
        // Tab 0 was already hidden by the first save. Clicking rows 1 to n-1 unchecks every row
        // except the last, and the click on the last row is refused.
        for (int i = 1; i < before.size(); i++) {
            selectBox(dialog, i).performClick();
        }
        int shown = 0;
        for (int i = 0; i < before.size(); i++) {
            shown += selectBox(dialog, i).isSelected() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(selectBox(dialog, before.size() - 1).isSelected());
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        // Cancel keeps the order saved earlier, which has every tab but the first. For example,
        // with 5 tabs the stored name splits into 4 entries.
        assertEquals(before.size() - 1, LibraryOrderHelper.getCustomOrderName().split(", ").length);
    }
}
