/*
 * Static helpers that give each widget type its background choices and its styles. Built-in
 * background items are created anew on every call, so a caller may change one, such as its
 * opacity, without touching any other list. getStyles picks the layout from the type and takes its
 * default background from findBuiltIn, and createStyle gives each style a copy of that default as
 * the editable background beside the untouched default.
 */
package widget;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * The backgrounds and styles offered for each widget type.
 */
public final class WidgetHelper {
    private WidgetHelper() {
    }

    /**
     * Built-in backgrounds.
     */
    static List<WidgetItem> getBuiltInItems() {
        // A fresh list of fresh items on each call; getStyles depends on this, since it changes
        // the opacity of the item that findBuiltIn returns.
        return new ArrayList<>(Arrays.asList(
                new WidgetItem("white", R.drawable.player_widget_bg_white, true),
                new WidgetItem("black", R.drawable.player_widget_bg_black, false),
                new WidgetItem("blue", R.drawable.player_widget_bg_blue, false),
                new WidgetItem("pink", R.drawable.player_widget_bg_pink, true),
                new WidgetItem("green", R.drawable.player_widget_bg_green, false)));
    }

    /**
     * Folder of the pictures the user picked as backgrounds.
     */
    static File getCustomDir(Context context) {
        // Under the app's private files folder; WidgetConfigManager creates it when a picture is
        // first added.
        return new File(context.getFilesDir(), "widget_backgrounds");
    }

    /**
     * The backgrounds for the type: the add tile and the user's pictures first when asked, then
     * the built-in ones.
     */
    public static List<WidgetItem> getBackgroundItems(Context context, String classify, boolean withAddButton, boolean withCustom) {
        List<WidgetItem> items = new ArrayList<>();
        if (withAddButton) {
            items.add(WidgetItem.addButton());
        }
        if (withCustom) {
            File[] files = getCustomDir(context).listFiles();
            if (files != null) {
                // Newest first: b is compared before a, so the file with the larger lastModified
                // sorts earlier.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    items.add(WidgetItem.custom(file.getAbsolutePath()));
                }
            }
        }
        items.addAll(getBuiltInItems());
        return items;
    }

    static WidgetItem findBuiltIn(String key) {
        for (WidgetItem item : getBuiltInItems()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The styles of the type (new instances, each with its default background).
     */
    public static List<SkinStyle> getStyles(Context context, String classify) {
        List<SkinStyle> styles = new ArrayList<>();
        int layout;
        // Any type other than List or 4*2, null included, gets the small layout.
        if (WidgetManager.CLASSIFY_LIST.equals(classify)) {
            layout = R.layout.player_widget_list;
        } else if (WidgetManager.CLASSIFY_MEDIUM.equals(classify)) {
            layout = R.layout.player_widget_medium;
        } else {
            layout = R.layout.player_widget_small;
        }
        // findBuiltIn returns a new item, so the 0.8 opacity set here belongs only to this style's
        // default.
        WidgetItem dark = findBuiltIn("black");
        dark.setAlpha(0.8f);
        styles.add(createStyle(layout, dark));
        return styles;
    }

    private static SkinStyle createStyle(int layout, WidgetItem defaultBackground) {
        // The shown background is a copy, so copyFrom on it when loading or saving leaves the
        // default as it was.
        SkinStyle style = new SkinStyle(layout, defaultBackground.copy(), defaultBackground);
        // Each call gives the colour on a light background, then on a dark one; views not set here
        // fall back to the defaults in SkinStyle.getColor.
        style.setColor(R.id.widget_artist, 0x8A000000, 0xB3FFFFFF);
        style.setColor(R.id.widget_queue_info, 0x8A000000, 0xB3FFFFFF);
        style.setColor(R.id.widget_queue_item_artist, 0x8A000000, 0xB3FFFFFF);
        style.setColor(R.id.widget_queue_item_divider, 0x1F000000, 0x1FFFFFFF);
        return style;
    }
}
