/*
 * Stores and restores the look of each widget type in the widget_skin shared preferences, under
 * keys prefixed with the type: style index, background key or picture path, and opacity.
 * getSkinHolder rebuilds the styles from WidgetHelper and copies the saved background into the
 * chosen one; save writes a holder back.
 */
package widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ApplicationHolder;

import java.io.File;
import java.util.List;

/**
 * The saved look of each widget type: its style and background (built-in key or picture) with
 * the opacity.
 */
public class WidgetSkinManager {
    private SharedPreferences preferences;

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = ApplicationHolder.getInstance().getContext();
            preferences = context.getSharedPreferences("widget_skin", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * The saved look of the type (a new holder each time).
     */
    public SkinHolder getSkinHolder(String classify) {
        Context context = ApplicationHolder.getInstance().getContext();
        SharedPreferences preferences = getPreferences();
        List<SkinStyle> styles = WidgetHelper.getStyles(context, classify);
        // An index outside the current list, e.g. 3 when there is one style, falls back to style
        // 0.
        int index = preferences.getInt(classify + "_style", 0);
        SkinStyle style = styles.get(index >= 0 && index < styles.size() ? index : 0);
        WidgetItem saved = null;
        String path = preferences.getString(classify + "_path", null);
        String key = preferences.getString(classify + "_key", null);
        // A saved picture wins over the key only while its file still exists; if it is gone the
        // built-in key is used, and with neither the style keeps its default background.
        if (path != null && new File(path).isFile()) {
            saved = WidgetItem.custom(path);
        } else if (key != null) {
            saved = WidgetHelper.findBuiltIn(key);
        }
        if (saved != null) {
            // Without a stored opacity the default's is used, e.g. 0.8 for the black default.
            saved.setAlpha(preferences.getFloat(classify + "_alpha", style.getDefaultBackground().getAlpha()));
            style.getBackground().copyFrom(saved);
        }
        return new SkinHolder(classify, style);
    }

    public void save(SkinHolder holder) {
        Context context = ApplicationHolder.getInstance().getContext();
        String classify = holder.getClassify();
        List<SkinStyle> styles = WidgetHelper.getStyles(context, classify);
        WidgetItem background = holder.getStyle().getBackground();
        // indexOf goes by SkinStyle.equals, which compares layouts, and -1 is stored as 0. A
        // picture has a null key and a built-in a null path; putString with null removes that
        // entry, so the other kind never lingers.
        getPreferences().edit()
                .putInt(classify + "_style", Math.max(0, styles.indexOf(holder.getStyle())))
                .putString(classify + "_key", background.getKey())
                .putString(classify + "_path", background.getPath())
                .putFloat(classify + "_alpha", background.getAlpha())
                .apply();
    }
}
