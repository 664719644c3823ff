/*
 * Holds a string array and a selected index, where -1 means none, and shows the selected string as
 * its own text. A click builds a new modal ListPopupWindow anchored below the view. Picking a row
 * dismisses the popup, sets the selection and passes the event on to the item click listener.
 * setEntries and setSelection only update the text and never call the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Drop-down selector: shows the selected entry and, on click, a list of all entries below
 * itself. Picking one selects it and is passed on to the item click listener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {
    private String[] entries = new String[0];
    private int selection = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private ListPopupWindow popupWindow;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setOnClickListener(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEntries(String[] entries) {
        // A null array is treated as empty, so a later click opens nothing.
        this.entries = entries != null ? entries : new String[0];
        // A selection past the end of the new array is cleared. A selection still in range is kept
        // by index, so it now shows whatever entry holds that position.
        if (selection >= this.entries.length) {
            selection = -1;
        }
        updateText();
    }

    /**
     * -1 selects nothing.
     */
    public void setSelection(int position) {
        // Any index out of range, including a negative one, becomes -1. For example, 5 with three
        // entries clears the text.
        selection = position >= 0 && position < entries.length ? position : -1;
        updateText();
    }

    private void updateText() {
        setText(selection >= 0 ? entries[selection] : "");
    }

    @Override
    public void onClick(View v) {
        if (entries.length == 0) {
            return;
        }
        // A new popup and adapter are built on every click, so changes to the entries appear the
        // next time it opens.
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The selection and text are updated before the listener runs, so the listener
                // sees the new state.
                setSelection(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popupWindow.show();
    }
}
