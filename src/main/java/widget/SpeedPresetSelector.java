package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One-of-N choice over a row of buttons (speed presets, lyric alignment, typeface): a tap
 * selects the button when the listener accepts it.
 */
public class SpeedPresetSelector implements View.OnClickListener {

    /**
     * A preset button was tapped; value is its index. True selects it.
     */
    public interface OnItemClickListener {
        boolean onItemClick(View preset, int value);
    }

    /**
     * A button was tapped; true selects it.
     */
    public interface OnItemSelectedListener {
        boolean onItemSelected(View itemView, int index);
    }

    private final List<View> buttons = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemSelectedListener selectedListener;
    private int selectedIndex = -1;

    /**
     * Uses the views with these ids under root as the buttons, in this order.
     */
    public void bind(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                add(view);
            }
        }
    }

    /**
     * Uses the views under the group whose tag starts with tagPrefix as the buttons, in layout
     * order.
     */
    public void bindTo(ViewGroup group, String tagPrefix) {
        collect(group, tagPrefix);
    }

    private void collect(ViewGroup group, String tagPrefix) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof String && ((String) tag).startsWith(tagPrefix)) {
                add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tagPrefix);
            }
        }
    }

    private void add(View view) {
        buttons.add(view);
        view.setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Marks the button at index selected (-1 or out of range: none).
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = buttons.indexOf(v);
        if (index < 0) {
            return;
        }
        boolean accepted = true;
        if (clickListener != null) {
            accepted = clickListener.onItemClick(v, index);
        }
        if (selectedListener != null) {
            accepted = selectedListener.onItemSelected(v, index) && accepted;
        }
        if (accepted) {
            setSelectedIndex(index);
        }
    }
}
