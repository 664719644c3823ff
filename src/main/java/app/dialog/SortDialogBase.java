/*
 * Shared base for sort menus built on BottomMenuDialog. It adds a "sort by" title row above the
 * menu and sets a 44dp peek height. Subclasses use SortItem to build entries with a title, a
 * checked flag and the shared single-selection background.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BottomMenuDialog;

import media.music.musicplayer.mp3player.R;

import util.DensityUtil;

public abstract class SortDialogBase extends BottomMenuDialog {

    @Override
    protected void onInflateTopArea(LayoutInflater inflater, LinearLayout topLayout) {
        super.onInflateTopArea(inflater, topLayout);
        // Attached directly into topLayout, after whatever the base class put there.
        View view = inflater.inflate(R.layout.dialog_sort_title, topLayout, true);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.sort_by);
    }

    @Override
    protected int getPeekHeight(Context context) {
        return DensityUtil.dp2px(context, 44);
    }

    protected static class SortItem extends BottomMenuDialog.MenuItem2 {

        /**
         * Same as createChecked with false, for action entries that never show a check mark.
         */
        public static SortItem createUnchecked(int titleRes) {
            return createChecked(titleRes, false);
        }

        public static SortItem createChecked(int titleRes, boolean checked) {
            SortItem item = new SortItem();
            item.titleRes = titleRes;
            item.checked = checked;
            item.backgroundRes = R.drawable.b_vector_menu_single_selector;
            return item;
        }
    }
}
