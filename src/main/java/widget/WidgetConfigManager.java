package widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import player.PlayerManager;

/**
 * State of the widget settings screen: which widget (id and type), the look being edited, and a
 * picture the user added but has not saved yet.
 */
public class WidgetConfigManager {
    private final Activity activity;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String widgetClassify;
    private SkinHolder currentHolder;
    private File pendingCustomImage;

    public WidgetConfigManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the widget id (a widget being placed or set up) or the type ("classify") from the
     * intent.
     */
    public void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetClassify = intent.getStringExtra("classify");
        if (widgetClassify == null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(appWidgetId);
            if (info != null && info.provider != null) {
                widgetClassify = WidgetManager.getClassify(info.provider.getClassName());
            }
        }
        if (widgetClassify == null) {
            widgetClassify = WidgetManager.CLASSIFY_SMALL;
        }
    }

    public void reset() {
        discardCustomImage();
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        widgetClassify = null;
        currentHolder = null;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public String getWidgetClassify() {
        return widgetClassify;
    }

    /**
     * The saved look of the widget type, now the one edited; null without a type.
     */
    public SkinHolder resolveSkinHolder() {
        if (widgetClassify == null) {
            return null;
        }
        currentHolder = PlayerManager.getInstance().getSkinManager().getSkinHolder(widgetClassify);
        return currentHolder;
    }

    public SkinHolder getCurrentHolder() {
        return currentHolder;
    }

    /**
     * Copies the (cropped) picture into the backgrounds folder; null when it could not be.
     */
    public WidgetItem addCustomImage(File source) {
        File dir = WidgetHelper.getCustomDir(activity);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        discardCustomImage();
        File target = new File(dir, "bg_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return null;
        }
        pendingCustomImage = target;
        return WidgetItem.custom(target.getAbsolutePath());
    }

    /**
     * Drops the picture added since the last save.
     */
    public void discardCustomImage() {
        if (pendingCustomImage != null) {
            pendingCustomImage.delete();
            pendingCustomImage = null;
        }
    }

    /**
     * Saves the edited look with the background; the added picture is kept from now on.
     */
    public void saveItem(WidgetItem item) {
        if (currentHolder == null) {
            return;
        }
        currentHolder.getStyle().getBackground().copyFrom(item);
        PlayerManager.getInstance().getSkinManager().save(currentHolder);
        pendingCustomImage = null;
    }

    /**
     * The user left the screen (home key): an unsaved picture is dropped.
     */
    public void onUserLeave() {
        discardCustomImage();
    }
}
