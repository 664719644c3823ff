/*
 * Lists the locales the language picker offers and the labels it shows for them.
 * getSupportedLocales builds Locale.ROOT plus one Locale per row of the language table, and
 * getDisplayName turns each one into a label. setCheckDrawables styles the picker's check boxes.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CompoundButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.CompoundButtonCompat;

import com.lb.library.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.music.musicplayer.mp3player.R;

/**
 * The languages the user can pick and their names. Locale.ROOT stands for "follow the system".
 */
public final class LanguageUtils {

    /**
     * Each row holds a language code and a country code. An empty country gives a language-only
     * locale, while the rows with a country keep regional variants apart.
     */
    private static final String[][] LANGUAGES = {
            {"en", ""}, {"ar", ""}, {"de", ""}, {"es", ""}, {"fr", ""}, {"hi", ""}, {"in", ""},
            {"it", ""}, {"ja", ""}, {"ko", ""}, {"pt", "BR"}, {"ru", ""}, {"th", ""}, {"tr", ""},
            {"vi", ""}, {"zh", "CN"}, {"zh", "TW"},
    };

    private LanguageUtils() {
    }

    /**
     * Locale.ROOT first, then the app's languages.
     */
    public static List<Locale> getSupportedLocales() {
        // Sized for every table row plus the leading Locale.ROOT entry.
        List<Locale> locales = new ArrayList<>(LANGUAGES.length + 1);
        locales.add(Locale.ROOT);
        for (String[] language : LANGUAGES) {
            locales.add(new Locale(language[0], language[1]));
        }
        return locales;
    }

    /**
     * The locale's name in its own language ("Deutsch", "Português (Brasil)"), or "Follow system"
     * for Locale.ROOT.
     */
    public static String getDisplayName(Locale locale) {
        // Locale.ROOT has an empty language, so it and null both take the follow-system label.
        // Without an application context, the label falls back to an empty string.
        if (locale == null || locale.getLanguage().isEmpty()) {
            Context context = ApplicationHolder.getInstance().getContext();
            return context != null ? context.getString(R.string.language_follow_system) : "";
        }
        String name = locale.getDisplayName(locale);
        if (name.isEmpty()) {
            return name;
        }
        // Only the first character is upper-cased, using the locale's own case rules; for example
        // "português (Brasil)" becomes "Português (Brasil)".
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Gives the check box checkedRes while checked and uncheckedRes otherwise, untinted.
     */
    public static void setCheckDrawables(Context context, CompoundButton checkBox, int checkedRes, int uncheckedRes) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable checked = AppCompatResources.getDrawable(context, checkedRes);
        Drawable unchecked = AppCompatResources.getDrawable(context, uncheckedRes);
        // The checked state is added before the empty state set, which matches every state. A
        // StateListDrawable shows its first match, so the reverse order would always show
        // uncheckedRes.
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, unchecked);
        // Clears the button tint so the theme's tint does not recolour the two drawables.
        CompoundButtonCompat.setButtonTintList(checkBox, null);
        checkBox.setButtonDrawable(drawable);
    }
}
