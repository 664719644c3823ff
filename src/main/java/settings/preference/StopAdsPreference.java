/*
 * When the stop-ads row is tapped, opens the store page of a separate package whose name comes
 * from a string resource.
 */
package settings.preference;

import android.content.Context;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import util.ShareUtil;

import media.music.musicplayer.mp3player.R;

public class StopAdsPreference extends PreferenceBase implements View.OnClickListener {
    public StopAdsPreference(BaseActivity activity) {
        super(activity);
        activity.findViewById(R.id.preference_stop_ads).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_stop_ads) {
            Context context = this.activity;
            // The market URL is built from charge_package_name and opened through ShareUtil.
            ShareUtil.openUrl(context, ShareUtil.getMarketUrl(context.getString(R.string.charge_package_name)));
        }
    }
}
