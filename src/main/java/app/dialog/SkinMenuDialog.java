/*
 * Small menu for one color theme whose delete action asks the host ActivityTheme to remove that
 * theme. The theme object is passed through ArgumentCache under "colorTheme", not through a
 * Bundle. newInstance stores it, and onCreateContentView reads it back.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.ThemedDialog;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.model.theme.DefaultColorTheme;

import util.ArgumentCache;

import media.music.musicplayer.mp3player.R;

public class SkinMenuDialog extends ThemedDialog implements View.OnClickListener {

    /**
     * Filled only in onCreateContentView, so a delete tap can find it null. The click handler
     * guards against that.
     */
    private DefaultColorTheme theme;

    public static SkinMenuDialog newInstance(DefaultColorTheme theme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        // The cache entry is shared under one fixed key. A second newInstance before this dialog
        // builds its view replaces the theme it will read.
        ArgumentCache.put("colorTheme", theme);
        return dialog;
    }
    @Override
    public void onClick(View v) {
        dismiss();
        // The menu closes on any registered click. Removal happens only for the delete view, and
        // the host activity must be an ActivityTheme for the cast.
        if (v.getId() == R.id.skin_delete) {
            if (theme != null) {
                ((ActivityTheme) activity).removeTheme(theme);
            }
        } 
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The second argument, true, is passed as given to ArgumentCache.get.
        theme = (DefaultColorTheme) ArgumentCache.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }
}
