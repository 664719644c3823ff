package drag;

/**
 * Implemented by a row holder that shows when it is being dragged.
 */
public interface DragItem {
    void onDragStart();

    void onDragEnd();
}
