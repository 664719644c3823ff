/*
 * Immutable description of one widget type built by WidgetManager.getWidgets: its type key,
 * provider component, and the resource ids of its name and preview layout.
 */
package widget;

import android.content.ComponentName;
import android.content.Context;

/**
 * One of the app's home-screen widgets: its type ("classify"), provider, name and preview.
 */
public class WidgetInfo {
    private final String classify;
    private final ComponentName provider;
    private final int nameRes;
    private final int previewLayout;

    public WidgetInfo(Context context, String classify, Class<?> providerClass, int nameRes, int previewLayout) {
        this.classify = classify;
        // The component takes its package from the context and its class from providerClass, so
        // getClassName is the full class name that WidgetManager.getClassify matches.
        this.provider = new ComponentName(context, providerClass);
        this.nameRes = nameRes;
        this.previewLayout = previewLayout;
    }

    public String getClassify() {
        return classify;
    }

    public ComponentName getProvider() {
        return provider;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getPreviewLayout() {
        return previewLayout;
    }
}
