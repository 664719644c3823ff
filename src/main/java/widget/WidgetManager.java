/*
 * Lists the app's three widget types with their provider classes and maps a provider class name
 * back to its type key. getWidgets builds new WidgetInfo objects from the application context on
 * each call, so getClassify and WidgetUpdater walk a fresh list every time.
 */
package widget;

import android.content.Context;

import com.lb.library.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * The app's home-screen widgets.
 */
public final class WidgetManager {
    /**
     * These keys prefix the preferences written by WidgetSkinManager and travel as the classify
     * intent extra, so changing one leaves looks saved under the old key unread.
     */
    public static final String CLASSIFY_SMALL = "4*1";
    public static final String CLASSIFY_MEDIUM = "4*2";
    public static final String CLASSIFY_LIST = "List";

    private WidgetManager() {
    }

    public static List<WidgetInfo> getWidgets() {
        Context context = ApplicationHolder.getInstance().getContext();
        List<WidgetInfo> widgets = new ArrayList<>();
        widgets.add(new WidgetInfo(context, CLASSIFY_SMALL, WidgetSmall.class, R.string.player_widget_small, R.layout.player_widget_small));
        widgets.add(new WidgetInfo(context, CLASSIFY_MEDIUM, WidgetMedium.class, R.string.player_widget_medium, R.layout.player_widget_medium));
        widgets.add(new WidgetInfo(context, CLASSIFY_LIST, WidgetList.class, R.string.player_widget_list, R.layout.player_widget_list));
        return widgets;
    }

    /**
     * The type of the widget with this provider class name, null when it is none of the app's.
     */
    public static String getClassify(String providerClassName) {
        for (WidgetInfo info : getWidgets()) {
            // Exact match on the full class name, as WidgetConfigManager reads it from the
            // provider of AppWidgetProviderInfo.
            if (info.getProvider().getClassName().equals(providerClassName)) {
                return info.getClassify();
            }
        }
        return null;
    }
}
