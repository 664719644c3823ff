/*
 * Base for the tag editors. It acts as a TextWatcher on their text boxes and turns any edit into a
 * changed flag that subclasses return from hasChanges.
 */
package app.music.tagedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;

/**
 * 标签编辑器
 */
public abstract class TagEditor implements TextWatcher {
    protected ActivityEditTags activity;
    // 信息有过变化
    protected boolean changed;

    public TagEditor(ActivityEditTags activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    /**
     * Any text change sets the flag, even typing back the original text; nothing here clears it.
     */
    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // 信息有过变化
        changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    /**
     * 是否有修改
     */
    public abstract boolean hasChanges();

    public abstract void buildView(LinearLayout layout);

    public abstract void onArtworkUpdate(Object obj);

    public abstract void save();
}
