/*
 * Lists selectable themes in a RecyclerView behind one header cell. Position 0 is the header (view
 * type 1), and each later position p shows themes.get(p - 1) (view type 2). So 3 themes make 4
 * items, and an empty or null list makes none. Selection is held in selectedTheme;
 * setSelectedTheme triggers a payload rebind that only toggles each theme's check icon. Clicks
 * report the theme and its list index to one OnThemeClickListener, with the header reporting a
 * null theme.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SkinMenuDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.lb.library.CollectionUtil;

import image.ImageLoader;
import listener.OnThemeClickListener;
import theme.ThemeManager;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ThemeAdapter2 extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    private List themes;
    private OnThemeClickListener themeClickListener;
    private DefaultColorTheme selectedTheme;

    public ThemeAdapter2(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // The current theme must be a DefaultColorTheme here, or the cast throws when the adapter
        // is created.
        this.selectedTheme = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
    }

    public void setThemes(List themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(DefaultColorTheme theme) {
        // Compared by reference. Setting the same instance again does nothing, and the header row
        // is left out of the repaint.
        if (selectedTheme != theme) {
            selectedTheme = theme;
            int itemCount = getItemCount();
            if (itemCount > 1) {
                notifyItemRangeChanged(1, itemCount, "updateState");
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = CollectionUtil.size(themes);
        // One extra slot for the header item
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        this.themeClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payload) {
        // Only theme rows handle the payload; the header, or any bind without it, falls to
        // RecyclerView's default full bind.
        if (payload.contains("updateState") && holder.getItemViewType() == 2) {
            ((ThemeViewHolder) holder).updateSelectState();
            return;
        }
        super.onBindViewHolder(holder, position, payload);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new HeaderViewHolder(inflater.inflate(R.layout.activity_theme_header_item, parent, false));
        } else {
            return new ThemeViewHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header needs no data, so only theme rows are bound, shifted back by one for the
        // header.
        if (holder.getItemViewType() == 2) {
            ((ThemeViewHolder) holder).bind((DefaultColorTheme) themes.get(position - 1));
        }
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView themeImage;
        ImageView selectIcon;
        DefaultColorTheme theme;

        ThemeViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.item_theme_image);
            selectIcon = itemView.findViewById(R.id.item_theme_select);
            themeImage.setOnClickListener(this);
            themeImage.setOnLongClickListener(this);
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // The value may be a Drawable, a color Integer, or anything else; anything else goes
            // to ImageLoader.showImage with default_pic_v.
            Object value = theme.getSourceValue(3);
            if (value instanceof Drawable) {
                ImageLoader.showDrawable(themeImage, (Drawable) value);
            } else if (value instanceof Integer) {
                ImageLoader.showColor(themeImage, (Integer) value);
            } else {
                ImageLoader.showImage(themeImage, value, R.drawable.default_pic_v);
            }
            updateSelectState();
        }

        public void updateSelectState() {
            // The check is hidden for every theme while the selected theme is dynamic; otherwise
            // only the theme equal to it shows one.
            selectIcon.setVisibility(!selectedTheme.isDynamic() && theme.equals(selectedTheme) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (themeClickListener != null) {
                // Subtracting one turns the adapter position into an index into themes. The header
                // also reports index 0, but with a null theme, which is how the two differ.
                themeClickListener.onThemeClick(theme, v, getAdapterPosition() - 1);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            DefaultColorTheme theme = this.theme;
            // Only a PictureColorTheme with source type 2 opens SkinMenuDialog. Returning true
            // consumes the long press; false lets it pass on.
            if (theme instanceof PictureColorTheme && theme.getSourceType() == 2) {
                SkinMenuDialog.newInstance(this.theme).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (themeClickListener != null) {
                themeClickListener.onThemeClick(null, v, 0);
            }
        }
    }
}
