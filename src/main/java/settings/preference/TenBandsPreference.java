/*
 * Shows the ten-band equalizer toggle only where EffectSupport reports support, and otherwise
 * hides it with its divider. Its default is on when the equalizer state's preset index is 1. Each
 * change makes EqualizerManager apply its settings again.
 */
package settings.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import effect.EffectSupport;
import equalizer.EqualizerManager;

import media.music.musicplayer.mp3player.R;

public class TenBandsPreference extends PreferenceBase implements PreferenceItemView.OnPreferenceChangedListener {
    public TenBandsPreference(BaseActivity activity) {
        super(activity);
        PreferenceItemView tenBand = activity.findViewById(R.id.preference_use_ten_bands);
        if (EffectSupport.isSupported(1)) {
            tenBand.setDefaultValue(EqualizerManager.getInstance().getState().getPresetIndex() == 1);
            tenBand.setOnPreferenceChangedListener(this);
        } else {
            tenBand.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            // The selected value is not passed on; EqualizerManager.apply is called without
            // arguments.
            EqualizerManager.getInstance().apply();
        }
    }
}
