package event;

/**
 * Posted when the "show hidden folders" switch changes.
 */
public class HiddenFolderEvent {
    private final boolean showHiddenFolders;

    public HiddenFolderEvent(boolean showHiddenFolders) {
        this.showHiddenFolders = showHiddenFolders;
    }

    public boolean isShowHiddenFolders() {
        return showHiddenFolders;
    }
}
