/*
 * Holds the folder list's footer row and colours every text and image view in it with the theme's
 * extra text colour.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;

/**
 * Footer row at the end of the folder list; it only needs the theme's colours.
 */
public class FolderFooterViewHolder extends RecyclerView.ViewHolder {

    public FolderFooterViewHolder(View itemView) {
        super(itemView);
    }

    public void applyTheme(Theme theme) {
        tint(itemView, theme.getItemTextExtraColor());
    }

    /**
     * Walks the view tree depth first. Text views get the colour as text colour, image views get
     * it as a colour filter, and groups pass it to each child; other views are left alone.
     */
    private static void tint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }
}
