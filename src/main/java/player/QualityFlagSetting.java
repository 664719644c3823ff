package player;

import app.common.MusicPreferences;

/**
 * Whether song rows show the audio-quality badge.
 */
public final class QualityFlagSetting {
    private QualityFlagSetting() {
    }

    public static boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean("show_quality_flag", true);
    }
}
