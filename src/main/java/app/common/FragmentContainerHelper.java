package app.common;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Insets of the main fragment container of screens drawn behind translucent system bars.
 */
public final class FragmentContainerHelper {

    private FragmentContainerHelper() {
    }

    /**
     * Keeps the container inside root clear of the navigation bar: its bottom padding follows the
     * bottom system inset, on top of the padding the layout gives it.
     */
    public static void setup(View root, int containerId) {
        final View container = root.findViewById(containerId);
        if (container == null) {
            return;
        }
        final int basePadding = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            int bottom = insets.getSystemWindowInsetBottom();
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(container);
    }

    /**
     * Sets the content's top padding to inset, for the space the theme keeps above it.
     */
    public static void applyTopInset(View content, int inset) {
        if (content != null && content.getPaddingTop() != inset) {
            content.setPadding(content.getPaddingLeft(), inset, content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
