/*
 * Lays out the queue rows of a widget preview from the play queue list and playing index, both
 * read once when the adapter is built, so later queue changes are not shown. Each row shows its
 * 1-based number, title and artist. The playing row's texts use one fixed pink, and every other
 * colour comes from the SkinStyle, picked by view id and by whether the style's background is
 * light. setStyle swaps the style and rebinds the same rows.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.List;

import media.music.musicplayer.mp3player.R;
import player.PlayerManager;
import widget.SkinStyle;

/**
 * The queue list of the widget preview: the first songs of the play queue in the style's
 * colours, the playing one highlighted.
 */
public class QueueAdapter extends BaseAdapter {
    /**
     * Caps the rows: a queue of 20 songs shows only the first 8, a queue of 3 shows all 3.
     */
    private static final int MAX_ROWS = 8;

    private final LayoutInflater inflater;
    private final List<Music> songs;
    /**
     * Compared with row positions, so a playing song beyond the first MAX_ROWS leaves no row
     * highlighted.
     */
    private final int currentIndex;
    private SkinStyle style;

    public QueueAdapter(LayoutInflater inflater, SkinStyle style) {
        this.inflater = inflater;
        this.style = style;
        this.songs = PlayerManager.getInstance().getQueue(true);
        this.currentIndex = PlayerManager.getInstance().getCurrentIndex();
    }

    public void setStyle(SkinStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.min(MAX_ROWS, songs.size());
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.widget_queue_item, parent, false);
        Music music = songs.get(position);
        // The light flag picks which colour variant getColor returns for each view id below.
        boolean light = style.getBackground().isLight();
        boolean current = position == currentIndex;
        // Opaque pink in ARGB, used for all three texts of the playing row; the divider is never
        // highlighted.
        int highlight = 0xFFFF4081;
        TextView positionView = view.findViewById(R.id.widget_queue_item_position);
        TextView titleView = view.findViewById(R.id.widget_queue_item_title);
        TextView artistView = view.findViewById(R.id.widget_queue_item_artist);
        View divider = view.findViewById(R.id.widget_queue_item_divider);
        if (positionView != null) {
            positionView.setText(String.valueOf(position + 1));
            // The number reuses the title's colour id, so numbers and titles always match.
            positionView.setTextColor(current ? highlight : style.getColor(R.id.widget_queue_item_title, light));
        }
        if (titleView != null) {
            titleView.setText(music.getTitle());
            titleView.setTextColor(current ? highlight : style.getColor(R.id.widget_queue_item_title, light));
        }
        if (artistView != null) {
            artistView.setText(music.getArtist());
            artistView.setTextColor(current ? highlight : style.getColor(R.id.widget_queue_item_artist, light));
        }
        if (divider != null) {
            divider.setBackgroundColor(style.getColor(R.id.widget_queue_item_divider, light));
        }
        return view;
    }
}
