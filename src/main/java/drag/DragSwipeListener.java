package drag;

/**
 * Implemented by a row holder that draws its own swipe: onSwiping gets the finger offset while
 * the row is swiped, onSwiped the direction once the swipe is complete.
 */
public interface DragSwipeListener {
    void onSwiping(float dx, float dy);

    void onSwiped(int direction);
}
