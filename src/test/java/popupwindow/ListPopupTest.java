/*
 * Shows a ListPopup over a freshly started ActivityDriveRemind. The popup holds three items: a
 * title row and two checkable entries, one checked and one not. An anonymous subclass supplies
 * those items and records each item passed to onItemClick. The test reads the row views from the
 * latest popup window and checks that they match the items' states.
 */
package popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisario.music.activity.ActivityDriveRemind;
import com.prisario.music.activity.base.BaseActivity;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ListPopupTest {

    /** A checkable entry shows its check state, a title row takes no tap, a tap names its entry. */
    @Test
    public void checkStateShownTitleInertTapNamesEntry() throws Exception {
        // Singletons left over from earlier tests would hold an old application, so they are
        // dropped before the activity is built.
        FreshProcess.reset();
        BaseActivity activity = Robolectric.buildActivity(ActivityDriveRemind.class).setup().get();
        List<PopupItem> clicked = new ArrayList<>();
        // The order of the items sets the row indexes used below: 0 is the title, 1 is checked, 2
        // is unchecked.
        List<PopupItem> items = Arrays.asList(PopupItem.createTitle(R.string.settings),
                PopupItem.createCheckable(R.string.turn_off, true), PopupItem.createCheckable(R.string.adv_quit, false));
        ListPopup popup = new ListPopup(activity, true) {
            @Override
            protected List getItems() {
                return items;
            }

            @Override
            protected void onItemClick(PopupItem item) {
                clicked.add(item);
            }
        };
        // drive_warning_confirm serves only as the anchor view the popup is shown against.
        popup.show(activity.findViewById(R.id.drive_warning_confirm));
        // The popup's content view wraps a single child, and that child holds one row per item.
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(3, list.getChildCount());
        assertFalse(list.getChildAt(0).isClickable());
        assertTrue(checkBox(list.getChildAt(1)).isChecked());
        assertFalse(checkBox(list.getChildAt(2)).isChecked());
        // The title row has no CheckBox, so checkBox() returns null for it.
        assertEquals(null, checkBox(list.getChildAt(0)));
        // Tapping the unchecked row passes exactly its own item to onItemClick, and only once.
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList(items.get(2)), clicked);
    }

    /**
     * Looks only at the row's direct children and returns the first CheckBox, or null when there
     * is none.
     */
    private static CheckBox checkBox(View row) {
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CheckBox) {
                return (CheckBox) group.getChildAt(i);
            }
        }
        return null;
    }
}
