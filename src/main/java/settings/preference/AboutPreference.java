/*
 * Wires the About section of settings: language, share, rating, feedback, a promoted-apps row with
 * a count badge, and update checking. Clicks from every row arrive at one onClick that dispatches
 * on view id. The class also listens to HotAppManager for the badge count and to UpdateManager for
 * whether a newer version exists. It adds itself to HotAppManager in the constructor and removes
 * itself in onDestroy. The language summary is refreshed in onStart, so it shows a language picked
 * on the other screen once this one comes back.
 */
package settings.preference;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySelectLanguage;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import util.ViewUtils;
import util.ShareUtil;
import util.ClickUtil;

import java.util.Locale;

import media.music.musicplayer.mp3player.R;

import app.common.ActionUtil;
import app.common.LanguageUtils;
import app.common.MusicPreferences;

import update.UpdateStateListener;
import update.UpdateState;
import update.UpdateManager;

import hotapp.HotAppManager;
import ads.AdManager;

public class AboutPreference extends PreferenceBase implements View.OnClickListener, AdManager.DataListener, UpdateStateListener {
    private PreferenceItemView languageItem;
    private PreferenceItemView checkUpdateItem;
    private PreferenceItemView hideUpdateItem;
    private TextView hotAppCountView;

    public AboutPreference(BaseActivity activity) {
        super(activity);
        this.languageItem = activity.findViewById(R.id.preference_select_language);
        this.languageItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        hotAppCountView = activity.findViewById(R.id.preference_hot_app_count);
        // The badge background is a red oval built in code, so its colour is fixed and does not
        // come from the theme.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFFFE2626);
        ViewUtils.setBackground(hotAppCountView, bg);
        activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        HotAppManager.getInstance().addListener(this);
        // Called once directly so the badge shows the current count before HotAppManager reports
        // any change.
        onDataChanged();
        hideUpdateItem = activity.findViewById(R.id.preference_hide_update_reminder);
        // The toggle starts from the stored hidden-reminder flag, and onClick flips both the row
        // and the flag together.
        hideUpdateItem.setSelected(UpdateManager.getInstance().isReminderHidden());
        hideUpdateItem.setOnClickListener(this);
        checkUpdateItem = activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box on the check-update row serves as a new-version indicator rather than a
        // checkbox. It starts hidden, and only onUpdateStateChanged shows it.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtils.setGone(checkUpdateItem.getSelectBox(), true);
        UpdateManager.getInstance().addListener(activity, this);
    }

    @Override
    public void onUpdateStateChanged(UpdateState state) {
        // setGone takes true to hide, so the indicator is visible exactly when hasNewVersion
        // returns true.
        ViewUtils.setGone(checkUpdateItem.getSelectBox(), !state.hasNewVersion());
    }

    @Override
    public void onDestroy() {
        HotAppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        String language = MusicPreferences.getInstance().getLocalLanguage();
        String country = MusicPreferences.getInstance().getLocalCountry();
        // With no stored language, the summary shows the display name of Locale.ROOT. Otherwise
        // the stored language and country build the locale that is shown.
        if (TextUtils.isEmpty(language)) {
            languageItem.setSummeryOn(LanguageUtils.getDisplayName(Locale.ROOT));
        } else {
            languageItem.setSummeryOn(LanguageUtils.getDisplayName(new Locale(language, country)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            HotAppManager.getInstance().open(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            ActionUtil.rateApp(this.activity);
        } else if (v.getId() == R.id.preference_share) {
            // Share only runs when ClickUtil.canClick allows it, while rate runs on every tap.
            if (ClickUtil.canClick()) {
                ShareUtil.shareApp(this.activity);
            }
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // The new value is derived from the row's selected state, and both the row and
            // UpdateManager get it so they stay in step.
            boolean hide = !hideUpdateItem.isSelected();
            hideUpdateItem.setSelected(hide);
            UpdateManager.getInstance().setReminderHidden(hide);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(activity);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(this.activity);
        } else if (v.getId() == R.id.preference_select_language) {
            // Request code 0 is used for the language screen. No result is read in this class;
            // onStart refreshes the summary when the screen returns.
            ActivitySelectLanguage.startForResult(this.activity, 0);
        }
    }

    @Override
    public void onDataChanged() {
        int count = HotAppManager.getInstance().getCount();
        hotAppCountView.setText(String.valueOf(count));
        // A count of zero hides the badge. The text is still set first, so it is current if the
        // badge is shown again.
        ViewUtils.setHidden(hotAppCountView, count == 0);
    }
}
