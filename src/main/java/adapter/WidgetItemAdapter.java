/*
 * Binds each WidgetItem as one of three cases. The add tile shows its label and no image, a custom
 * item decodes the image file at its path at reduced size, and any other item shows its drawable
 * resource. The framed item is the one equal to the value stored by setSelected. getItems exposes
 * the adapter's own list rather than a copy.
 */
package adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.OnThemeClickListener;
import media.music.musicplayer.mp3player.R;
import widget.WidgetItem;

/**
 * The backgrounds offered for a widget (the add tile first); the chosen one is framed.
 */
public class WidgetItemAdapter extends RecyclerView.Adapter<WidgetItemAdapter.ItemHolder> {
    private final LayoutInflater inflater;
    private final List<WidgetItem> items = new ArrayList<>();
    private WidgetItem selected;
    private OnThemeClickListener<WidgetItem> listener;

    public WidgetItemAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<WidgetItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Changes made through this list show only after a notify call on the adapter.
     */
    public List<WidgetItem> getItems() {
        return items;
    }

    public void setSelected(WidgetItem item) {
        // Stores item.copy() instead of item, and framing compares rows to that stored value with
        // equals.
        selected = item == null ? null : item.copy();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnThemeClickListener<WidgetItem> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.player_widget_background_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        WidgetItem item = items.get(position);
        holder.addView.setVisibility(item.isAddButton() ? View.VISIBLE : View.GONE);
        if (item.isAddButton()) {
            // Clears the image that a recycled row may still show from its previous item.
            holder.imageView.setImageDrawable(null);
        } else if (item.isCustom()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel on each side: a 2000x1600 file decodes
            // to 500x400, a sixteenth of the pixels.
            options.inSampleSize = 4;
            // decodeFile returns null when the file cannot be decoded, which leaves the image
            // empty.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), options));
        } else {
            holder.imageView.setImageResource(item.getResId());
        }
        // White marks the chosen background; 0 is transparent.
        holder.itemView.setBackgroundColor(item.equals(selected) ? 0xFFFFFFFF : 0);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onThemeClick(item, v, holder.getAdapterPosition());
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView addView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.player_background_image);
            addView = itemView.findViewById(R.id.player_background_add);
        }
    }
}
