package settings.preference;

import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

import app.common.MusicPreferences;

/**
 * Watches the app language. When the user picked another one (in the language screen opened from
 * the settings) the settings screen is recreated, so all its rows show the new language.
 */
public class LanguageSettingItem extends PreferenceBase {
    private final String language;
    private final String country;

    public LanguageSettingItem(BaseActivity activity) {
        super(activity);
        language = MusicPreferences.getInstance().getLocalLanguage();
        country = MusicPreferences.getInstance().getLocalCountry();
    }

    @Override
    public void onStart() {
        String currentLanguage = MusicPreferences.getInstance().getLocalLanguage();
        String currentCountry = MusicPreferences.getInstance().getLocalCountry();
        if (!TextUtils.equals(language, currentLanguage) || !TextUtils.equals(country, currentCountry)) {
            activity.recreate();
        }
    }
}
