/*
 * Lets the user pick an app theme from a horizontal list, and puts back the previous theme unless
 * OK is pressed. onCreateContentView records the active theme, or the one restored from saved
 * state, then sets up a ThemeAdapter and starts an asynchronous load of the themes. OK sets
 * confirmed. On dismiss without confirmation, the recorded theme is set again through
 * ThemeManager. applyTheme rebuilds the dialog background and redraws the list whenever a theme is
 * applied.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ThemedDialog;

import com.prisario.music.model.theme.DefaultColorTheme;

import skin.Theme;
import skin.ThemeDrawable;
import theme.ThemeManager;

import loader.Result;
import loader.ResultCallback;

import adapter.ThemeAdapter;

import util.DensityUtil;

import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.mp3player.R;


public class ThemeSelectDialog extends ThemedDialog implements View.OnClickListener {
    /**
     * Only OK sets this true, so Cancel, back or any other dismissal counts as unconfirmed.
     */
    private boolean confirmed;
    /**
     * The theme to restore on an unconfirmed dismiss. Saving it keeps the theme from the first
     * opening across recreation, instead of taking whatever theme is current then.
     */
    private DefaultColorTheme theme;
    private ThemeAdapter adapter;

    private void loadThemes() {
        ((ThemeManager) ThemeManager.getInstance().getThemeRepository()).loadThemes(activity,
                true, new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        // Only status 1 fills the adapter; any other status leaves the list as it
                        // was.
                        if (result.getStatus() == 1) {
                            List<Theme> items = (List<Theme>) result.getData();
                            adapter.setGroups(items);
                        }
                    }
                });
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        ThemeDrawable drawable = new ThemeDrawable(ThemeManager.getInstance().getTheme().getWindowBackground());
        // The window background of the current theme, darkened by a translucent black overlay.
        drawable.setOverlayColor(0x33000000);
        return drawable;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        setDialogBackground(createDialogBackground());
        // The adapter is null when a theme is applied before the content view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            confirmed = false;
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            confirmed = true;
            dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, and then the theme is restored if needed.
        super.onDismiss(dialog);
        // restore the theme that was active before, unless the selection was confirmed
        if(theme != null && !confirmed){
            ThemeManager.getInstance().setTheme(theme);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreateContentView.
        outState.putParcelable("mColorTheme", theme);
    }



    @Override
    protected float[] createCornerRadii() {
        float[] corners = new float[8];
        // Same layout as other dialogs: the first four radii are 16dp and the rest stay 0.
        Arrays.fill(corners, 0, 4, DensityUtil.dp2px(activity, 16f));
        return corners;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if(savedInstanceState != null){
            theme = savedInstanceState.getParcelable("mColorTheme");
        }
        // Fresh opening: the current theme is recorded, and it must be a DefaultColorTheme or the
        // cast throws.
        if(theme == null){
            theme =  (DefaultColorTheme) ThemeManager.getInstance().getTheme();
        }
        View view = inflater.inflate(R.layout.dialog_theme_select, null);
        RecyclerView v = view.findViewById(R.id.recycler_view);
        v.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ThemeManager themeRepository = (ThemeManager) ThemeManager.getInstance().getThemeRepository();
        adapter = new ThemeAdapter(activity);
        v.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Loading finishes asynchronously through the callback, so the list may be empty at first.
        loadThemes();
        return view;
    }




}
