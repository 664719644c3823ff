/*
 * Wraps a set in an artwork request and adds an apply-to-all flag, which canApplyAll limits to
 * albums, artists and genres. The artwork path and the search keyword are derived from the set's
 * id, path, name and artist. The set and the flag are parcelled after the base fields.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisario.music.entity.MusicSet;

/**
 * Artwork request of a set. Albums (-5), artists (-4) and genres (-8) can pass the picture on to
 * all their songs.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {
    private final MusicSet musicSet;
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    MusicSetArtworkRequest(Parcel in) {
        // The read order matches writeToParcel: the base flags, then the set, then applyAll.
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readInt() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusicSetRequest() {
        return true;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    public boolean canApplyAll() {
        int id = musicSet.getId();
        // Only album, artist and genre sets qualify; playlists and library lists return false.
        return id == -5 || id == -4 || id == -8;
    }

    @Override
    public String getArtworkPath() {
        // A folder's path is the folder itself, not a picture.
        if (musicSet.getId() == -6 || TextUtils.isEmpty(musicSet.getPath())) {
            return null;
        }
        return musicSet.getPath();
    }

    @Override
    public String getSearchKeyword() {
        String artist = musicSet.getArtist();
        // Only an album with a known artist adds the artist, as in "Name Artist"; every other set,
        // and an album without an artist, searches by name alone.
        return musicSet.getId() == -5 && !TextUtils.isEmpty(artist) ? musicSet.getName() + " " + artist
                : musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        dest.writeInt(applyAll ? 1 : 0);
    }
}
