package widget;

/**
 * Home-screen widget, one row: song and controls.
 */
public class WidgetSmall extends MusicWidgetProvider {

    @Override
    protected String getClassify() {
        return WidgetManager.CLASSIFY_SMALL;
    }
}
