package compat;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Device feature checks.
 */
public final class FeatureChecker {

    private FeatureChecker() {
    }

    /**
     * True when the launcher accepts pinned shortcuts.
     */
    public static boolean isShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
