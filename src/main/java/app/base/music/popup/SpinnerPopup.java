/*
 * Lets the user pick one of a few titles and tracks the chosen index into titleRes, reporting each
 * change through select, which ignores out-of-range indexes. Each call to show builds a new list
 * of text rows and a new focusable PopupWindow; the chosen row is black and the others dark grey.
 * Tapping a different row dismisses the window and selects that row with byUser true, while
 * tapping the current row only dismisses it. The window is registered with PopupWindowManager when
 * the context is an Activity and unregistered when it is dismissed.
 */
package app.base.music.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import window.PopupWindowManager;

/**
 * Drop-down chooser between a few titles (for example "All songs" and "Recently played").
 * The listener hears every selection, with byUser telling a tap from setSelection.
 */
public class SpinnerPopup {

    public interface OnItemSelectedListener {
        void onSpinnerSelected(int index, int titleRes, boolean byUser);
    }

    private final Context context;
    private final int[] titleRes;
    private OnItemSelectedListener listener;
    private PopupWindow popupWindow;
    /**
     * -1 means nothing is chosen, so no row is drawn black until setSelection or a tap.
     */
    private int selection = -1;

    public SpinnerPopup(Context context, int[] titleRes) {
        this.context = context;
        this.titleRes = titleRes;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(int index) {
        // Does not check for the current selection, so setting the same index again still calls
        // the listener, with byUser false.
        select(index, false);
    }

    public int getSelection() {
        return selection;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(View anchor) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, dpToPx(4), 0, dpToPx(4));
        for (int i = 0; i < titleRes.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(titleRes[i]);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setMinHeight(dpToPx(48));
            item.setMinWidth(dpToPx(160));
            item.setPadding(dpToPx(16), 0, dpToPx(16), 0);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(i == selection ? Color.BLACK : Color.DKGRAY);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before selecting, so the listener runs after the window has
                    // closed.
                    popupWindow.dismiss();
                    if (index != selection) {
                        select(index, true);
                    }
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(4));
        // A focusable window takes touches and back presses, and with outside touch enabled a tap
        // outside dismisses it.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(dpToPx(8));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every kind of dismissal, whether from a row tap, an outside tap or back.
                PopupWindowManager.unregister(popupWindow);
            }
        });
        if (context instanceof Activity) {
            PopupWindowManager.register((Activity) context, popupWindow);
        }
        popupWindow.showAsDropDown(anchor);
    }

    private void select(int index, boolean byUser) {
        // Bad indexes are ignored: with two titles, select(2) or select(-1) leaves the selection
        // and the listener untouched.
        if (index < 0 || index >= titleRes.length) {
            return;
        }
        selection = index;
        if (listener != null) {
            listener.onSpinnerSelected(index, titleRes[index], byUser);
        }
    }

    /**
     * Scales dp by the display density and truncates: 48 dp at a density of 3.0 gives 144 px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
