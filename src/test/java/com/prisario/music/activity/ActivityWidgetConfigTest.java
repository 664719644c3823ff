/*
 * Builds ActivityWidgetConfig from the intent a launcher sends when a widget is placed, with
 * widget id 7 and the medium classify. The test picks a background whose key differs from the
 * saved one and presses save. It then checks that the result is OK and carries id 7, that the
 * screen finishes, and that the medium skin holder now reports the picked key.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import adapter.WidgetItemAdapter;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import widget.WidgetItem;
import widget.WidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityWidgetConfigTest {

    /**
     * Placing a widget opens its set-up screen; a background picked there is saved for that kind
     * of widget and the widget's id comes back with OK.
     */
    @Test
    public void pickedBackgroundIsSavedAndWidgetIdAnswered() throws Exception {
        FreshProcess.reset();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), ActivityWidgetConfig.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra("classify", WidgetManager.CLASSIFY_MEDIUM);
        ActivityWidgetConfig config = Robolectric.buildActivity(ActivityWidgetConfig.class, intent).setup().get();
        View decor = config.getWindow().getDecorView();
        // Without a measure and layout the recycler binds no holders,
        // findViewHolderForAdapterPosition returns null for every row, and nothing could be
        // picked.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        // The saved key is read first, so picking a different key makes the final assertion show a
        // real change.
        String saved = PlayerManager.getInstance().getSkinManager().getSkinHolder(WidgetManager.CLASSIFY_MEDIUM).getStyle().getBackground().getKey();
        RecyclerView themes = config.findViewById(R.id.widget_theme_recycler);
        List<WidgetItem> items = ((WidgetItemAdapter) themes.getAdapter()).getItems();
        WidgetItem picked = null;
        // The loop stops at the first row that is not the add button, has a key different from the
        // saved one, and has a bound holder. Objects.equals copes with null keys. If no row
        // qualifies, picked stays null and assertNotNull fails.
        for (int i = 0; i < items.size() && picked == null; i++) {
            WidgetItem item = items.get(i);
            RecyclerView.ViewHolder holder = themes.findViewHolderForAdapterPosition(i);
            if (!item.isAddButton() && !java.util.Objects.equals(item.getKey(), saved) && holder != null) {
                picked = item;
                holder.itemView.performClick();
            }
        }
        assertNotNull(picked);
        config.findViewById(R.id.widget_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // -1 is the fallback, so a result without the widget id extra fails.
        assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
        assertEquals(picked.getKey(), PlayerManager.getInstance().getSkinManager().getSkinHolder(WidgetManager.CLASSIFY_MEDIUM).getStyle().getBackground().getKey());
    }
}
