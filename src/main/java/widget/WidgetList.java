package widget;

/**
 * Home-screen widget, the two rows above the play queue.
 */
public class WidgetList extends MusicWidgetProvider {

    @Override
    protected String getClassify() {
        return WidgetManager.CLASSIFY_LIST;
    }
}
