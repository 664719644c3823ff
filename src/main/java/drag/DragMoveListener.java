package drag;

/**
 * Implemented by an adapter whose rows can be reordered by dragging. It moves its data; the
 * helper then tells the RecyclerView about the move.
 */
public interface DragMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
