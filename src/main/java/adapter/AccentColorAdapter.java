/*
 * Lists a palette of accent colours as round swatches, followed by one extra rainbow swatch for
 * choosing a custom colour, and reports choices through OnColorSelectedListener. The grid has
 * colors.length + 1 items. The last position gets view type 2 and a CustomColorViewHolder; every
 * other position gets a ColorViewHolder bound to colors[position]. A single selectedIndex, shared
 * by both holder types, decides which item shows its check overlay: a palette index marks that
 * swatch, and -1 marks the custom swatch. Clicking a palette swatch or calling setSelectedColor
 * updates that index and rebinds every item.
 */
package adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class AccentColorAdapter extends RecyclerView.Adapter {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onCustomClick();
    }

    private final int[] colors;
    private final LayoutInflater inflater;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Looks up the colour's position in the palette with indexOf and stores the result as
     * selectedIndex, so a colour that resolves to -1 moves the check mark to the custom swatch.
     */
    public void setSelectedColor(int color) {
        this.selectedIndex = com.lb.library.ArrayUtil.indexOf(colors, color);
        notifyDataSetChanged();
    }

    private OnColorSelectedListener listener;
    /**
     * Starts at -1, so before any selection the custom swatch is the one drawn as selected.
     */
    private int selectedIndex = -1;

    @Override
    public int getItemCount() {
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 palette colours the count is 6, so position 5 is the custom swatch and positions
        // 0 to 4 use the default view type.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            ((CustomColorViewHolder) holder).setSelected(selectedIndex == -1);
        } else {
            ((ColorViewHolder) holder).bind(colors[position], selectedIndex == position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types inflate the same item layout; only their drawables and click handling
        // differ.
        return viewType == 2 ?
                new CustomColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false)) :
                new ColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }

    private final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final ImageView selectedImage;
        private int selectedColor;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.accent_color_image);
            selectedImage = itemView.findViewById(R.id.accent_color_select);
            image.setOnClickListener(this);
            // The check overlay's oval background is built once per holder, because it never
            // depends on the bound colour.
            GradientDrawable selectDrawableOval = new GradientDrawable();
            selectDrawableOval.setShape(GradientDrawable.OVAL);
            selectDrawableOval.setColor(218103808);
            ViewUtils.setBackground(selectedImage, selectDrawableOval);
        }

        public void bind(int color, boolean selected) {
            // The colour is kept here so onClick reports the swatch as it was last bound, without
            // reading the palette again.
            selectedColor = color;
            GradientDrawable drawableOval = new GradientDrawable();
            drawableOval.setShape(GradientDrawable.OVAL);
            drawableOval.setColor(color);
            image.setImageDrawable(drawableOval);
            ViewUtils.setHidden(selectedImage, !selected);
        }

        @Override
        public void onClick(View v) {
            // Storing the clicked position and rebinding every item hides the previous check mark,
            // so only one selection is visible.
            selectedIndex = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
    }

    private final class CustomColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final ImageView selectedImage;

        public CustomColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.accent_color_image);
            selectedImage = itemView.findViewById(R.id.accent_color_select);
            image.setOnClickListener(this);

            GradientDrawable drawableOval = new GradientDrawable();
            drawableOval.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            drawableOval.setShape(GradientDrawable.OVAL);
            drawableOval.setColors(new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369});
            image.setImageDrawable(drawableOval);
            image.setOnClickListener(this);

            GradientDrawable selectDrawableOval = new GradientDrawable();
            selectDrawableOval.setShape(GradientDrawable.OVAL);
            selectDrawableOval.setColor(218103808);
            ViewUtils.setBackground(selectedImage, selectDrawableOval);
        }

        public void setSelected(boolean selected) {
            ViewUtils.setHidden(selectedImage, !selected);
        }

        @Override
        public void onClick(View view) {
            // This does not touch selectedIndex; the custom swatch becomes checked only when a
            // later setSelectedColor resolves to -1.
            if (listener != null) {
                listener.onCustomClick();
            }
        }
    }
}
