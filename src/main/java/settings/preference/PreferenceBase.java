package settings.preference;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import media.music.musicplayer.mp3player.R;

import skin.Theme;

/**
 * One section of the settings screen. It finds its rows in the activity's layout; the activity
 * hands it the theme, the events and its own start, resume and destroy.
 */
public abstract class PreferenceBase {
    protected final BaseActivity activity;

    public PreferenceBase(BaseActivity activity) {
        this.activity = activity;
    }

    public void applyTheme(Theme theme) {
    }

    public void onEvent(Object event) {
    }

    /** The settings screen comes back to the front (after another screen or the system). */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Adds a clickable notice row at the top of the settings list, for sections that have no row in
     * the layout. It starts hidden.
     */
    protected TextView addTopRow(int textRes) {
        ScrollView scrollView = activity.findViewById(R.id.setting_scroll_view);
        ViewGroup list = (ViewGroup) scrollView.getChildAt(0);
        TextView row = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setText(textRes);
        row.setVisibility(View.GONE);
        list.addView(row, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
