package util;

/**
 * State sets for StateListDrawable.addState and setState.
 */
public final class ViewStates {

    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_DEFAULT = {};

    private ViewStates() {
    }
}
