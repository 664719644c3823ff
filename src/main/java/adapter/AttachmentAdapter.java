/*
 * Feeds a grid of attachment image Uris that ends with an add slot while there is room. setItems
 * copies the caller's Uris into its own list, appends the shared EMPTY_URI placeholder when fewer
 * than five are present, and hands that list to the base adapter. Each row's holder reads its Uri
 * in showImage: the placeholder shows only the add button, and any other Uri loads its picture
 * through Glide and shows the remove button. Clicks on the remove and add buttons go to the holder
 * itself, registered in its constructor.
 */
package adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import skin.Theme;
import theme.ThemeManager;

import image.ImageLoader;
import util.DensityUtil;
import util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class AttachmentAdapter extends BaseListAdapter {
    /**
     * Marks the add slot; holders test for it by reference, so only this exact instance turns a
     * row into the add button.
     */
    public static final Uri EMPTY_URI = Uri.EMPTY;

    private final List attachments = new ArrayList<>();

    public AttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void setItems(List attachments) {
        // Copying rather than keeping the caller's list means later changes to that list do not
        // reach the adapter. Example: three Uris give four rows, the last being the add slot; five
        // or more give no add slot.
        this.attachments.clear();
        if (attachments != null) {
            this.attachments.addAll(attachments);
        }
        // Append the "add" placeholder while fewer than 5 items are present
        if (this.attachments.size() < 5) {
            this.attachments.add(EMPTY_URI);
        }
        super.setItems(this.attachments);
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(this, inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }

    public static class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView image;
        private final View removeButton;
        private final ImageView addButton;

        public AttachmentViewHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            image = itemView.findViewById(R.id.item_image);
            removeButton = itemView.findViewById(R.id.item_remove);
            addButton = itemView.findViewById(R.id.item_add);
            // Clearing the row's own click listener leaves only the remove and add buttons
            // clickable.
            itemView.setOnClickListener(null);
            this.removeButton.setOnClickListener(this);
            this.addButton.setOnClickListener(this);
            int pad = DensityUtil.dp2px(itemView.getContext(), 6f);
            Theme theme = ThemeManager.getInstance().getTheme();
            this.addButton.setBackground(DrawableUtil.createRoundDrawable(theme.isLightText() ? 0x0D000000 : 0x1AFFFFFF, theme.isLightText() ? 0x26000000 : 0x33FFFFFF, pad));
            ImageViewCompat.setImageTintList(this.addButton, ColorStateList.valueOf(theme.isLightText() ? 0x40000000 : 0xFFFFFFFF));
        }

        @Override
        public void updateViews() {

        }

        @Override
        public void onBindData(Object item) {
            showImage((Uri) item);
        }

        public void showImage(Uri uri) {
            if (uri == EMPTY_URI) {
                image.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                Context context = image.getContext();
                if (!ImageLoader.isDestroyed(context)) {
                    com.bumptech.glide.Glide.with(context).load(uri).into(image);
                }
                image.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }
    }
}
