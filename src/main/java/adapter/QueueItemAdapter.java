/*
 * Lists the lock-screen play queue from its own copy of the list given to setMusics. Both
 * setMusics and setCurrentMusic rebind every row. The playing song is found with equals against
 * currentMusic rather than by position, so every row equal to it is highlighted. The row,
 * favourite and remove views share one click handler, and the listener tells them apart by the
 * view it receives.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import listener.OnThemeClickListener;
import media.music.musicplayer.mp3player.R;

/**
 * The play queue on the lock screen: title, artist, favourite and remove buttons; the playing
 * song is highlighted. Taps go to the listener with the tapped view.
 */
public class QueueItemAdapter extends RecyclerView.Adapter<QueueItemAdapter.QueueHolder> {
    private static final int HIGHLIGHT = 0xFFFF4081;

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Filled by setMusics, so changes to the caller's list are not shown until setMusics is called
     * again.
     */
    private final List<Music> musics = new ArrayList<>();
    private Music currentMusic;
    private OnThemeClickListener<Music> listener;

    public QueueItemAdapter(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public void setMusics(List<Music> list) {
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music music) {
        currentMusic = music;
        notifyDataSetChanged();
    }

    public void setListener(OnThemeClickListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueHolder(inflater.inflate(R.layout.player_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, int position) {
        Music music = musics.get(position);
        // While currentMusic is null, equals returns false for every row and nothing is
        // highlighted.
        boolean current = music.equals(currentMusic);
        holder.titleView.setText(music.getTitle());
        holder.artistView.setText(music.getArtist());
        // Other titles are opaque white and other artists white at alpha 0x99, about 60 % opacity.
        holder.titleView.setTextColor(current ? HIGHLIGHT : 0xFFFFFFFF);
        holder.artistView.setTextColor(current ? HIGHLIGHT : 0x99FFFFFF);
        holder.favoriteView.setImageResource(music.isFavorite() ? R.drawable.player_widget_favorite_on : R.drawable.player_widget_favorite);
        View.OnClickListener click = v -> {
            // The position is read at click time, not bind time, so a row that has moved since
            // binding still reports its current index; NO_POSITION means the row is being removed,
            // and such clicks are dropped, as are clicks once the activity is finishing.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION && !activity.isFinishing()) {
                listener.onThemeClick(musics.get(index), v, index);
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.favoriteView.setOnClickListener(click);
        holder.removeView.setOnClickListener(click);
    }

    /**
     * Looks up the four views once per inflated row, so binding does no findViewById calls.
     */
    static class QueueHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView artistView;
        final ImageView favoriteView;
        final ImageView removeView;

        QueueHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            favoriteView = itemView.findViewById(R.id.music_item_favorite);
            removeView = itemView.findViewById(R.id.music_item_remove);
        }
    }
}
