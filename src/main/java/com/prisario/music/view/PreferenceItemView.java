/*
 * Builds a settings row in code and keeps its switch state in the SelectBox, mirrored to
 * MusicPreferences under the key. The constructor reads the layout attributes and loads the stored
 * value. It then installs the row's own click handler on the base class. Because
 * setOnClickListener is overridden only to remember a caller's listener, any such listener
 * replaces the built-in toggle. Only the built-in toggle writes the preference. setSelected shows
 * a value without storing it, and refreshValue reads the stored value back.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import app.common.MusicPreferences;

/**
 * One settings row: icon, title, summary, a short tip on the right and, for switch rows, a
 * SelectBox. Read from the layout: android:icon, android:title, android:summary, android:key
 * (the boolean preference the switch stands for), android:defaultValue and android:checkable.
 * A click on a switch row without its own click listener toggles it, stores the value under the
 * key and tells the listener.
 */
public class PreferenceItemView extends LinearLayout {
    /**
     * The constructor reads attributes by their positions in this array, which indexOf finds by
     * binary search. That search, like obtainStyledAttributes, needs the array in ascending order,
     * so the order written here does not matter.
     */
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.title, android.R.attr.summary,
            android.R.attr.key, android.R.attr.defaultValue, android.R.attr.checkable};

    static {
        // This runs at class load, before any constructor calls indexOf, so the binary search
        // always sees a sorted array.
        Arrays.sort(ATTRS);
    }

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean selected);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final SelectBox selectBox;
    private String key;
    private boolean defaultValue;
    private OnPreferenceChangedListener listener;
    /**
     * A caller's listener, set through the overridden setOnClickListener. When it is set, a click
     * goes only to it, and the switch is neither toggled nor stored.
     */
    private OnClickListener clickListener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        // The default padding is used only when the layout gave no padding on either side.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(16), dp(8), dp(16), dp(8));
        }
        // A tag from the layout is kept, and this one is used only when none was given.
        if (getTag() == null) {
            setTag("itemBackground");
        }

        iconView = new ImageView(context);
        iconView.setTag("itemTextColor");
        iconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(16);
        addView(iconView, iconParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTag("itemTextColor");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textLayout.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTag("itemTextExtraColor");
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        summaryView.setVisibility(GONE);
        textLayout.addView(summaryView);
        // A zero width with weight 1 lets the text column take all the room left by the icon, the
        // tip and the box.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tipsView = new TextView(context);
        tipsView.setTag("itemTextExtraColor");
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setVisibility(GONE);
        LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.leftMargin = dp(8);
        addView(tipsView, tipsParams);

        selectBox = new SelectBox(context);
        selectBox.setTag("selectBox");
        // The box does not take clicks itself, so a touch on it falls through to the row's click
        // handler.
        selectBox.setClickable(false);
        selectBox.setVisibility(GONE);
        LayoutParams boxParams = new LayoutParams(dp(40), dp(40));
        boxParams.leftMargin = dp(8);
        addView(selectBox, boxParams);

        boolean checkable = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            Drawable icon = a.getDrawable(indexOf(android.R.attr.icon));
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
            }
            titleView.setText(a.getText(indexOf(android.R.attr.title)));
            CharSequence summary = a.getText(indexOf(android.R.attr.summary));
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(VISIBLE);
            }
            key = a.getString(indexOf(android.R.attr.key));
            defaultValue = a.getBoolean(indexOf(android.R.attr.defaultValue), false);
            checkable = a.getBoolean(indexOf(android.R.attr.checkable), false);
            a.recycle();
        }
        // A row with a key is always shown as a switch, even without android:checkable.
        if (checkable || key != null) {
            selectBox.setVisibility(VISIBLE);
        }
        if (key != null) {
            selectBox.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        }
        // This calls super directly, because this class's own setOnClickListener only stores the
        // listener and would not install this handler.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else if (selectBox.getVisibility() == VISIBLE) {
                    boolean selected = !selectBox.isSelected();
                    selectBox.setSelected(selected);
                    if (key != null) {
                        MusicPreferences.getInstance().putBoolean(key, selected);
                    }
                    if (listener != null) {
                        listener.onPreferenceChanged(PreferenceItemView.this, selected);
                    }
                }
            }
        });
    }

    /**
     * Binary search over the sorted ATTRS. Every caller passes a member of the array, so the index
     * is never negative.
     */
    private static int indexOf(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    private int dp(float value) {
        // The result is truncated. For example, 16 dp at density 2.625 gives 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
        // Setting a listener always turns the row into a switch.
        selectBox.setVisibility(VISIBLE);
    }

    /**
     * The switch state of the row.
     */
    @Override
    public void setSelected(boolean selected) {
        // This replaces View's own selected flag, because super is not called. It stores nothing
        // and does not call the listener.
        selectBox.setVisibility(VISIBLE);
        selectBox.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return selectBox.isSelected();
    }

    public void setSummeryOn(String summary) {
        summaryView.setText(summary);
        // Both null and empty text hide the summary line.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        tipsView.setText(resId);
        tipsView.setVisibility(VISIBLE);
    }

    /**
     * Value used while the key has nothing stored; the switch is shown with the stored value.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        // The box is refreshed with the new fallback without calling the listener.
        refreshValue(false);
    }

    /**
     * Reads the stored value again; notify passes it to the listener.
     */
    public void refreshValue(boolean notify) {
        selectBox.setVisibility(VISIBLE);
        if (key != null) {
            selectBox.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        } else {
            // A row without a key just shows defaultValue.
            selectBox.setSelected(defaultValue);
        }
        if (notify && listener != null) {
            listener.onPreferenceChanged(this, selectBox.isSelected());
        }
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }
}
