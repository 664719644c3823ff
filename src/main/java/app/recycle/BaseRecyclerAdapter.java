package app.recycle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder types shared by the plain RecyclerView adapters.
 */
public class BaseRecyclerAdapter {

    private BaseRecyclerAdapter() {
    }

    /**
     * A plain holder for one row view.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
