/*
 * Turns a time typed as minutes, seconds and hundredths into milliseconds clamped to a range.
 * Typing alone has no effect; applyInput parses the text, clamps it to [minTime, maxTime], writes
 * it back as mm:ss.xx and tells the listener. It runs when Done is pressed and when the field
 * loses focus; parseTime and formatTime convert between the text and milliseconds.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * Field for a time written as mm:ss.xx (minutes, seconds, hundredths). A typed time is applied
 * when the field loses focus or Done is pressed: it is kept between the minimum and maximum time,
 * written back in full form and passed to the listener in milliseconds.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnInputTimeChangedListener {
        void onInputTimeChanged(TimeEditText v, String text, int milliseconds);
    }

    /**
     * Clamp bounds for applyInput, by default 0 and Integer.MAX_VALUE; if minTime exceeds maxTime
     * every input becomes minTime.
     */
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    private OnInputTimeChangedListener listener;

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TimeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // clearFocus then reaches onFocusChanged, which applies the rewritten text
                    // once more; returning false still lets the default Done handling run.
                    applyInput();
                    clearFocus();
                }
                return false;
            }
        });
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            // Leaving the field commits what was typed, the same way Done does.
            applyInput();
        }
    }

    /**
     * Applies what is typed now.
     */
    public void applyInput() {
        String text = getText() != null ? getText().toString().trim() : "";
        // With bounds 0 and 60000, "2:00" parses to 120000 and becomes 60000, shown as "01:00.00".
        int milliseconds = Math.max(minTime, Math.min(maxTime, parseTime(text)));
        // An empty field stays empty, yet the listener still gets a time: empty parses as 0, which
        // is then clamped.
        if (!TextUtils.isEmpty(text)) {
            setText(formatTime(milliseconds));
        }
        if (listener != null) {
            // The listener receives the trimmed text as typed along with the clamped value.
            listener.onInputTimeChanged(this, text, milliseconds);
        }
    }

    /**
     * Reads "m:ss.xx", "ss.xx" or "ss"; anything unreadable counts as 0.
     */
    private static int parseTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            int minutes = 0;
            String rest = text;
            // Examples: "1:05.23" gives 1 minute and 5.23 s, so 65230; "45.5" gives 45500; ":30"
            // gives 30000; "2:" gives 120000; "1:2:3" fails to parse and gives 0.
            int colon = text.indexOf(':');
            if (colon >= 0) {
                minutes = colon == 0 ? 0 : Integer.parseInt(text.substring(0, colon));
                rest = text.substring(colon + 1);
            }
            double seconds = rest.isEmpty() ? 0 : Double.parseDouble(rest);
            // Rounds to the nearest millisecond, so "0.0006" gives 1.
            return (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 65230 gives "01:05.23".
     */
    public static String formatTime(int milliseconds) {
        // Negative input shows as zero; hundredths are cut, not rounded, so 65239 also gives
        // "01:05.23", and 6000000 gives "100:00.00" because minutes are not capped.
        milliseconds = Math.max(0, milliseconds);
        int minutes = milliseconds / 60000;
        int seconds = milliseconds / 1000 % 60;
        int hundredths = milliseconds % 1000 / 10;
        return String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, hundredths);
    }
}
