/*
 * Builds a horizontally scrolling RecyclerView in code and fills it from a raw list through
 * setData. The caller places getView() in its own layout, and setData switches the row between
 * hidden and visible. The adapter's album list is the state shared by all parts: setData rewrites
 * it, onBindViewHolder reads one entry and stores it in the holder, and the holder's click handler
 * opens that stored album.
 */
package com.prisario.music.view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;
import media.music.musicplayer.mp3player.R;

/**
 * Header row of an artist's song list: the artist's albums side by side, each opening its album
 * page when tapped.
 */
public class AlbumHeaderView {
    private final BaseActivity activity;
    private final RecyclerView recyclerView;
    private final AlbumAdapter adapter = new AlbumAdapter();

    public AlbumHeaderView(BaseActivity activity) {
        this.activity = activity;
        recyclerView = new RecyclerView(activity);
        // The row is full width and as tall as its cells, which are a 96dp cover plus a title.
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(8);
        recyclerView.setPadding(padding, padding, padding, padding);
        // With clipping off, cells scroll through the 8dp padding instead of being cut at its
        // inner edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // The row stays hidden until setData finds at least one album.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The albums to show; none hides the row.
     */
    public void setData(List albums) {
        // Clearing first makes each call replace the shown albums rather than append to them.
        adapter.albums.clear();
        if (albums != null) {
            for (Object album : albums) {
                // Entries that are not MusicSet are dropped without notice. For example, a list of
                // two albums and one String gives two cells, and a null list gives none, so the
                // row is hidden.
                if (album instanceof MusicSet) {
                    adapter.albums.add((MusicSet) album);
                }
            }
        }
        // A full refresh is used because the whole list may have changed.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(adapter.albums.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * Converts dp to whole pixels with the screen density, and the cast truncates. For example, at
     * density 2.0 dp(8) is 16 and dp(96) is 192.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        final List<MusicSet> albums = new ArrayList<>();

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is built in code as a 96dp square cover above a single-line title of the
            // same width, so long album names end in an ellipsis.
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(dp(4), dp(4), dp(4), dp(4));
            layout.setTag("itemBackground");
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView, new LinearLayout.LayoutParams(dp(96), dp(96)));
            TextView titleView = new TextView(activity);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setTag("itemTextColor");
            layout.addView(titleView, new LinearLayout.LayoutParams(dp(96), ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AlbumHolder(layout, imageView, titleView);
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            MusicSet album = albums.get(position);
            // The holder keeps the album for the click handler. Rebinding a recycled holder
            // replaces it, so a tap always opens the album now shown in that cell.
            holder.album = album;
            holder.titleView.setText(album.getName());
            // The default album drawable is passed along with the album for the cover image.
            ImageLoader.loadMusicSetImage(holder.imageView, album, R.drawable.vector_default_music_album);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final TextView titleView;
        MusicSet album;

        AlbumHolder(View itemView, ImageView imageView, TextView titleView) {
            super(itemView);
            this.imageView = imageView;
            this.titleView = titleView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The album is null until the holder is first bound.
            if (album != null) {
                ActivityRelativeAlbum.startWithSet(activity, album, false);
            }
        }
    }
}
