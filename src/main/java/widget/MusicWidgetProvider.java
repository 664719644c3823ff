package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import player.PlayerManager;

/**
 * Base of the app's widget providers: a widget placed or due for an update is drawn from the
 * player state.
 */
public abstract class MusicWidgetProvider extends AppWidgetProvider {

    protected abstract String getClassify();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PlayerManager.getInstance().getWidgetUpdater().update(context, appWidgetManager, appWidgetIds, getClassify());
    }
}
