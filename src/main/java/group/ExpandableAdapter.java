package group;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over groups that each show their children below them. The flat
 * positions are mapped to (group) or (group, child); subclasses call updatePositions after a
 * group's child count changed and before notifying the RecyclerView.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * Flat position of each group row; one extra entry holds the total count.
     */
    private int[] groupPositions = new int[]{0};

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads);

    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List payloads);

    protected void updatePositions() {
        int groupCount = getGroupCount();
        int[] positions = new int[groupCount + 1];
        int position = 0;
        for (int i = 0; i < groupCount; i++) {
            positions[i] = position;
            position += 1 + getChildCount(i);
        }
        positions[groupCount] = position;
        groupPositions = positions;
    }

    /**
     * Rebuilds the position map and redraws every row, after the groups were replaced.
     */
    public void notifyGroupsChanged() {
        updatePositions();
        notifyDataSetChanged();
    }

    /**
     * The group that holds the flat position.
     */
    private int findGroup(int position) {
        int low = 0;
        int high = groupPositions.length - 2;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (groupPositions[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    @Override
    public int getItemCount() {
        return groupPositions[groupPositions.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        return groupPositions[findGroup(position)] == position ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int group = findGroup(position);
        int groupPosition = groupPositions[group];
        if (groupPosition == position) {
            onBindGroupViewHolder(holder, group, payloads);
        } else {
            onBindChildViewHolder(holder, group, position - groupPosition - 1, payloads);
        }
    }
}
