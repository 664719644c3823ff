/*
 * Has only a code constructor, so it is built in code and not inflated from XML. After each edit,
 * the text watcher shows or hides the clear button and passes the whole text to the listener. The
 * editor action handler passes the text to the listener on the search key or an Enter key press.
 * Because clearing sets the text to empty, it goes through the same watcher and reports an empty
 * query. Only the submit result is used, and it is returned to the text field as its handled flag.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.music.musicplayer.mp3player.R;

/**
 * Search box for a toolbar: a one-line text field and a clear button. The listener hears every
 * change of the text and the search key.
 */
public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    private final EditText editText;
    private final ImageView clearView;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 8 dp padding enlarges the clear button's touch area.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setTextColor(0xFFFFFFFF);
        editText.setHintTextColor(0x80FFFFFF);
        editText.setHint(R.string.view_search_hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Asks the keyboard for a search key, which arrives below as IME_ACTION_SEARCH.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearView = new ImageView(context);
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearView.setPadding(padding, padding, padding, padding);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and reports
                // "" to the listener.
                editText.setText("");
            }
        });
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text.
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (listener != null) {
                    // The value returned by onQueryTextChange is not used.
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the search action or a hardware Enter key-down submits. An Enter key-up,
                // and any input while no listener is set, returns false, which leaves the action
                // unhandled.
                if (listener != null && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    return listener.onQueryTextSubmit(editText.getText().toString());
                }
                return false;
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }
}
