package widget;

/**
 * Home-screen widget, two rows: song, controls, mode and favourite.
 */
public class WidgetMedium extends MusicWidgetProvider {

    @Override
    protected String getClassify() {
        return WidgetManager.CLASSIFY_MEDIUM;
    }
}
