/*
 * Shows a fixed row of color swatches and marks the one equal to the selected color. Each holder
 * remembers its swatch color from bind. setSelectedColor triggers a partial rebind with the
 * updateState payload, which only redraws the selection ring. A click reports the holder's color
 * and adapter position to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import listener.OnThemeClickListener;
import util.DensityUtil;
import util.DrawableUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ColorListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final int[] colors;
    private OnThemeClickListener<Integer> clickListener;
    /**
     * Compared by value with each swatch. Until setSelectedColor runs it is 0, so a swatch of
     * value 0 would show as selected, and equal entries in colors all show as selected together.
     */
    private int selectedColor;

    public ColorListAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setOnColorClickListener(OnThemeClickListener<Integer> listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payload) {
        // A payload update skips rebuilding the swatch drawable; any other bind falls through to
        // RecyclerView's default, which calls the two-argument onBindViewHolder.
        if (payload.contains("updateState")) {
            ((ColorViewHolder) holder).updateSelection();
            return;
        }
        super.onBindViewHolder(holder, position, payload);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bind(colors[position]);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private int color;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            Drawable drawable = DrawableUtil.createRoundDrawable(DensityUtil.dp2px(context, 4f), color);
            colorImage.setImageDrawable(drawable);
            // The selection is drawn on every full bind too, so a recycled holder does not keep
            // the previous color's ring.
            updateSelection();
        }

        void updateSelection() {
            if (selectedColor == color) {
                Drawable drawable = DrawableUtil.createStrokeDrawable(DensityUtil.dp2px(context, 4f), DensityUtil.dp2px(context, 2f), color, 0x33FFFFFF);
                colorImage.setBackground(drawable);
            } else {
                // Replaces the ring drawable so a recycled or deselected swatch loses it.
                colorImage.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The color comes from the last bind; the position can be RecyclerView.NO_POSITION
                // while an adapter update is pending.
                clickListener.onThemeClick(color, v, getAdapterPosition());
            }
        }
    }
}
