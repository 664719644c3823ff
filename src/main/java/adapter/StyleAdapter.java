/*
 * Shows one preview per style. Each row is a FrameLayout whose only child is rebuilt on every bind
 * by inflating that style's own layout. The style equal to selected gets a white background and
 * all others a transparent one. setItems and setSelected both rebind every row. A tap hands the
 * style, the view and the adapter position to the listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.OnThemeClickListener;
import media.music.musicplayer.mp3player.R;
import widget.SkinStyle;

/**
 * The styles of a widget type, each as a small preview; the chosen one is framed.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleHolder> {
    private final LayoutInflater inflater;
    private final List<SkinStyle> items = new ArrayList<>();
    private SkinStyle selected;
    private OnThemeClickListener<SkinStyle> listener;

    public StyleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<SkinStyle> styles) {
        items.clear();
        if (styles != null) {
            items.addAll(styles);
        }
        notifyDataSetChanged();
    }

    public void setSelected(SkinStyle style) {
        selected = style;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // Returns -1 when nothing is selected or when the selected style is not in the list,
        // because indexOf also gives -1.
        return selected == null ? -1 : items.indexOf(selected);
    }

    public void setOnItemClickListener(OnThemeClickListener<SkinStyle> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleHolder(inflater.inflate(R.layout.player_widget_style_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        SkinStyle style = items.get(position);
        FrameLayout frame = (FrameLayout) holder.itemView;
        // A recycled row still holds its earlier preview; without clearing it the row would stack
        // two previews.
        frame.removeAllViews();
        View preview = inflater.inflate(style.getLayoutId(), frame, false);
        frame.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A colour of 0 is fully transparent, so unselected rows show no frame.
        frame.setBackgroundColor(style.equals(selected) ? 0xFFFFFFFF : 0);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the row is being removed, and
                // it is passed on unchanged.
                listener.onThemeClick(style, v, holder.getAdapterPosition());
            }
        });
    }

    static class StyleHolder extends RecyclerView.ViewHolder {
        StyleHolder(View itemView) {
            super(itemView);
        }
    }
}
