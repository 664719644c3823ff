/*
 * Covers the theme screen, the settings dark-mode switch, editing and deleting a skin, and adding
 * an own picture. Each outcome is checked against what a newly made ThemeManager reads back. start
 * resets process state, clears the "preference_theme" preferences and launches the main activity,
 * so every test starts from the default theme. openFromDrawer opens the theme screen from the
 * drawer. item scrolls the list and returns a bound row. picture writes a 120 by 200 solid blue
 * PNG into the cache directory. Native graphics mode is on so that bitmaps hold real pixels.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;
import skin.Theme;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemeTest {
    private Activity main;

    @Before
    public void start() throws Exception {
        // The theme manager outlives a test in the same sandbox; each test starts from the default.
        FreshProcess.reset();
        // commit writes synchronously, so the cleared theme preferences are already in place when
        // the app launches next.
        com.lb.library.ApplicationHolder.getInstance().getContext()
                .getSharedPreferences("preference_theme", Context.MODE_PRIVATE).edit().clear().commit();
        SampleSongs.install();
        main = AppStart.launch();
    }

    private ActivityTheme openFromDrawer() throws Exception {
        main.findViewById(R.id.slidingmenu_theme).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent's target is checked before the activity is built, so a wrongly wired
        // drawer entry fails here.
        assertEquals(ActivityTheme.class.getName(), intent.getComponent().getClassName());
        ActivityTheme activity = Robolectric.buildActivity(ActivityTheme.class, intent).setup().get();
        SampleSongs.settle(500);
        return activity;
    }

    private static View item(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling and then idling the main looper lets the list bind the holder. Otherwise
        // findViewHolderForAdapterPosition can return null for an off-screen row, and .itemView
        // would throw.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Theme stored() {
        // A new ThemeManager is made on each call, so the value comes from what a fresh instance
        // loads. It is never one that took part in the change.
        return new ThemeManager().getTheme();
    }

    @Test
    public void bundledCatalogueThemesPickedAndAppliedAreStored() throws Exception {
        ActivityTheme activity = openFromDrawer();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mine", tabs.getTabAt(0).getText().toString());
        assertEquals("Colours", tabs.getTabAt(1).getText().toString());
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // The default picture is in use: nothing to apply.
        assertEquals(2, flipper.getDisplayedChild());

        // Positions: 0 picks a picture, 1 the default picture, 2 to 5 the catalogue's themes.
        // Each applied theme is stored: the second catalogue theme, then the fourth.
        int[][] picks = {{3, -13528577}, {5, -7862}};
        for (int[] pick : picks) {
            item(activity, pick[0]).findViewById(R.id.item_theme_image).performClick();
            assertEquals(0, flipper.getDisplayedChild());
            activity.findViewById(R.id.save_button).performClick();
            SampleSongs.settle(500);
            assertEquals(2, flipper.getDisplayedChild());
            // After saving, the picked row shows its selection marker. The next pick must move the
            // marker and replace the stored colour.
            assertEquals(View.VISIBLE, item(activity, pick[0]).findViewById(R.id.item_theme_select).getVisibility());
            assertEquals(pick[1], ((PureColorTheme) stored()).getColor());
        }
    }

    @Test
    public void settingsDarkModeGoesOnAndOffAgain() throws Exception {
        // The theme type is recorded before dark mode, so switching dark mode off can be checked
        // to restore the same type.
        int type = stored().getType();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View row = setting.findViewById(R.id.preference_dark_mode);
        row.performClick();
        SampleSongs.settle(500);
        assertTrue(row.isSelected());
        assertTrue(stored() instanceof DarkTheme);

        row.performClick();
        SampleSongs.settle(500);
        assertFalse(row.isSelected());
        assertEquals(type, stored().getType());
    }

    @Test
    public void editedSkinIsDeletedFromTheListAtOnce() throws Exception {
        ThemeManager store = new ThemeManager();
        // The picture skin is added before the screen opens. It then sits at position 2, right
        // after the picker and the default picture.
        store.addSkin(store.createPictureTheme(picture("beach.png").getAbsolutePath()));
        ActivityTheme activity = openFromDrawer();
        // The skin follows the default picture in the "Mine" group; picked, it opens in the editor.
        item(activity, 2).findViewById(R.id.item_theme_image).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        // Ui.followStart returns the editor that the edit menu action started. Its save button
        // writes the edited skin.
        Activity edit = Ui.followStart(activity);
        edit.findViewById(R.id.crop_image_save).performClick();
        SampleSongs.settle(1000);
        // After saving, the first skin's path contains "/skin/", so the edited picture was stored
        // under that folder.
        assertTrue(((PictureColorTheme) new ThemeManager().getSkins().get(0)).getPath().contains("/skin/"));

        // A long click opens the skin dialog. Its delete button must empty the stored skin list
        // with no further steps.
        item(activity, 2).findViewById(R.id.item_theme_image).performLongClick();
        SampleSongs.settle(200);
        Ui.dialog(activity).getView().findViewById(R.id.skin_delete).performClick();
        SampleSongs.settle(500);
        assertEquals(0, new ThemeManager().getSkins().size());
    }

    @Test
    public void ownPictureIsCroppedAddedAndApplied() throws Exception {
        File picture = picture("holiday.png");
        ActivityTheme activity = openFromDrawer();
        // One second of looper time passes before the picker row is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        item(activity, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        // The picker's result is fed back as a file Uri to the PNG written earlier.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SampleSongs.settle(100);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper class is whatever component the crop intent names. It is loaded by name and
        // built from that same intent.
        Activity cropper = Robolectric.buildActivity(
                Class.forName(crop.intent.getComponent().getClassName()).asSubclass(Activity.class), crop.intent).setup().get();
        View decor = cropper.getWindow().getDecorView();
        // The decor view is measured and laid out at 480 by 800 before the OK button is searched
        // for and clicked, so the crop view has a real size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ((Button) Ui.find(decor, v -> v instanceof Button && "OK".contentEquals(((Button) v).getText()))).performClick();
        ShadowActivity cropResult = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropResult.getResultCode());
        // The cropper's result code and intent go back to the theme screen exactly as the cropper
        // set them.
        shadowOf(activity).receiveResult(crop.intent, cropResult.getResultCode(), cropResult.getResultIntent());
        SampleSongs.settle(1000);

        PictureColorTheme applied = (PictureColorTheme) stored();
        // The stored picture ends in .jpg even though the source was a PNG. It must exist on disk
        // and match the first skin's path.
        assertTrue(applied.getPath().endsWith(".jpg"));
        assertTrue(new File(applied.getPath()).isFile());
        assertEquals(applied.getPath(), ((PictureColorTheme) new ThemeManager().getSkins().get(0)).getPath());
        // The new picture leads the "Mine" group, after the picker item.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 0 is the picker and 1 the default picture. The new picture is next, followed by
        // the four catalogue themes at positions 3 to 6, which is 7 rows.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    private static File picture(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
