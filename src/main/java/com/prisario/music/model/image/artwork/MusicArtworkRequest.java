/*
 * Wraps one song in an artwork request. It reports the song's stored artwork file, builds a search
 * keyword from the title and artist, and writes the song after the base fields so that the shared
 * ArtworkRequest creator can rebuild it.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

/**
 * Artwork request of one song.
 */
public class MusicArtworkRequest extends ArtworkRequest {
    private final Music music;

    MusicArtworkRequest(Music music) {
        this.music = music;
    }

    MusicArtworkRequest(Parcel in) {
        // The base creator has already read the type tag; super reads the two flags, and the song
        // follows, in writeToParcel's order.
        super(in);
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusicRequest() {
        return true;
    }

    @Override
    public String getArtworkPath() {
        // The database keeps the song's chosen artwork in the entity's lyricPath field.
        String path = music.getLyricPath();
        // An empty path becomes null, so callers see a single "no artwork" value.
        return TextUtils.isEmpty(path) ? null : path;
    }

    @Override
    public String getSearchKeyword() {
        String artist = music.getArtist();
        // When the artist is null or empty only the title is used; otherwise, for example, "Title"
        // and "Band" give "Title Band".
        return TextUtils.isEmpty(artist) ? music.getTitle() : music.getTitle() + " " + artist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }
}
