package theme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;
import skin.ThemeChangeListener;

import util.EditTextUtil;

/**
 * Styles for single views themed through ThemeManager.applyTheme(View, DialogStyle, String): an
 * edit text in a dialog ("TAG_DIALOG_EDIT_TEXT") or the row divider of a list
 * ("TAG_RECYCLER_DIVIDER").
 */
public class DialogStyle implements ThemeChangeListener {
    public static final String TAG_EDIT_TEXT = "TAG_DIALOG_EDIT_TEXT";
    public static final String TAG_DIVIDER = "TAG_RECYCLER_DIVIDER";

    /** Dialog colours: the edit text takes the primary text colour. */
    public static final DialogStyle DEFAULT = new DialogStyle(false);
    /** Divider of a list. */
    public static final DialogStyle DIVIDER = new DialogStyle(false);
    /** The edit text takes the theme's edit-text colour. */
    public static final DialogStyle EDIT_TEXT = new DialogStyle(true);

    private final boolean editTextColor;

    private DialogStyle(boolean editTextColor) {
        this.editTextColor = editTextColor;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if (TAG_EDIT_TEXT.equals(tag) && view instanceof EditText) {
            int textColor = editTextColor ? theme.getEditTextColor() : theme.getTextColor();
            EditTextUtil.applyColors((EditText) view, textColor, theme.getColor());
            return true;
        }
        if (TAG_DIVIDER.equals(tag) && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            // One divider per list: a new theme replaces the colour of the old one.
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof DividerDecoration) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
            recyclerView.addItemDecoration(new DividerDecoration(theme.getDividerColor(),
                    Math.max(1, Math.round(view.getResources().getDisplayMetrics().density * 0.5f))));
            return true;
        }
        return false;
    }

    /** A line under every row but the last. */
    static class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;

        DividerDecoration(int color, int height) {
            paint.setColor(color);
            this.height = height;
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                    continue;
                }
                int bottom = child.getBottom() + Math.round(child.getTranslationY());
                canvas.drawRect(left, bottom - height, right, bottom, paint);
            }
        }
    }
}
