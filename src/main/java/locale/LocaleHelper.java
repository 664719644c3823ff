package locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import com.lb.library.ApplicationHolder;

import app.common.MusicPreferences;

/**
 * Applies the language chosen in the app (MusicPreferences local language and country) to the
 * activities. No chosen language means the system's.
 */
public final class LocaleHelper {

    /** The language each live activity was created with, to see a change on resume. */
    private static final Map<Activity, String> createdWith = new WeakHashMap<>();

    private LocaleHelper() {
    }

    /**
     * The context with the chosen language, for attachBaseContext; the context itself when the
     * system language is used.
     */
    public static Context wrapContext(Context context) {
        // The first activity attaching is the earliest point that holds the Application, so the
        // holder gets it here before the preferences are read.
        if (context.getApplicationContext() instanceof Application) {
            ApplicationHolder.getInstance().init((Application) context.getApplicationContext());
        }
        Locale locale = getChosenLocale();
        if (locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        createdWith.put(activity, getChosenTag());
    }

    /**
     * The configuration with the chosen language put back, so a configuration change does not
     * switch the activity to the system language.
     */
    public static Configuration updateConfiguration(Activity activity, Configuration configuration) {
        Locale locale = getChosenLocale();
        if (locale != null) {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        return configuration;
    }

    /**
     * Recreates the activity when the language was changed while it was in the background.
     */
    public static void onResume(Activity activity) {
        String created = createdWith.get(activity);
        String current = getChosenTag();
        if (created != null && !created.equals(current)) {
            createdWith.put(activity, current);
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        createdWith.remove(activity);
    }

    private static String getChosenTag() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return preferences.getLocalLanguage() + "_" + preferences.getLocalCountry();
    }

    private static Locale getChosenLocale() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        String language = preferences.getLocalLanguage();
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String country = preferences.getLocalCountry();
        return new Locale(language, country == null ? "" : country);
    }
}
