/*
 * Holds one song list as a plain Parcelable bean: a library list, the favourites, a user playlist,
 * or a group such as an artist, album, folder or genre. The parcel constructor and writeToParcel
 * read and write the same fifteen fields in one fixed order, and copyFrom copies that same field
 * list, so all three must change together when a field is added. Identity rests on the id, and for
 * negative ids also on the name. getPlaylistCount derives a count from the id when none was set.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import playlist.PlaylistStatistics;

/**
 * A list of songs: the library lists have fixed negative ids (-1 all songs, -2 recently played,
 * -3 recently added, -4 artists, -5 albums, -6 folders, -8 genres, -9 the play queue, -11 most
 * played, -14 hidden folders, -15 recently removed, -16 the music directory), 1 is the favourites
 * and ids above 1 are user playlists. An artist, album, folder or genre is the set of its type
 * with its name (a folder's name is its full path).
 */
public class MusicSet implements Parcelable, PlaylistStatistics {
    /**
     * Android uses this creator to rebuild sets from a parcel, for example in
     * Parcel.readParcelable inside MusicSetArtworkRequest; newArray supplies typed arrays for
     * parcelled lists.
     */
    public static final Parcelable.Creator<MusicSet> CREATOR = new Parcelable.Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    private int id;
    private String name;
    private int musicCount;
    private int albumCount;
    /**
     * Zero means unset; getPlaylistCount then derives the value from the id.
     */
    private int playlistCount;
    private String artist;
    private String genre;
    private int year;
    private long albumId;
    private String albumNetPath;
    private String description;
    private String extra;
    private String path;
    private int sort;
    private long date;

    /**
     * Used by copy(), which fills every field right after through copyFrom.
     */
    public MusicSet() {
    }

    /**
     * Every other field keeps its default of null or 0, so for a negative id equals compares by id
     * alone until a name is set.
     */
    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Each read mirrors a write in writeToParcel with the same type and position. Reading an int
     * where a long was written would shift every later field.
     */
    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        playlistCount = in.readInt();
        artist = in.readString();
        genre = in.readString();
        year = in.readInt();
        albumId = in.readLong();
        albumNetPath = in.readString();
        description = in.readString();
        extra = in.readString();
        path = in.readString();
        sort = in.readInt();
        date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in exactly the order the parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeInt(playlistCount);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeString(description);
        dest.writeString(extra);
        dest.writeString(path);
        dest.writeInt(sort);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * The number of playlists this entry stands for: 1 for a playlist, otherwise the count set by
     * whoever grouped the playlists.
     */
    @Override
    public int getPlaylistCount() {
        // Example: a user playlist with id 7 and no count set gives 1; an album set (id -5) with
        // no count gives 0; an entry whose count was set to 3 gives 3 whatever its id.
        return playlistCount > 0 ? playlistCount : (id >= 1 ? 1 : 0);
    }

    public void setPlaylistCount(int playlistCount) {
        this.playlistCount = playlistCount;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * A folder's path, or the artwork file chosen for the set.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public MusicSet copy() {
        // The copy shares the String fields with the source, which is harmless because strings are
        // immutable; changing a field of the copy leaves the original as it was.
        MusicSet set = new MusicSet();
        set.copyFrom(this);
        return set;
    }

    public void copyFrom(MusicSet set) {
        // The id is overwritten too, so after the copy this set equals the source.
        id = set.id;
        name = set.name;
        musicCount = set.musicCount;
        albumCount = set.albumCount;
        playlistCount = set.playlistCount;
        artist = set.artist;
        genre = set.genre;
        year = set.year;
        albumId = set.albumId;
        albumNetPath = set.albumNetPath;
        description = set.description;
        extra = set.extra;
        path = set.path;
        sort = set.sort;
        date = set.date;
    }

    /**
     * Sets are equal by id, and an artist, album, folder or genre also by name.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MusicSet set = (MusicSet) obj;
        if (id != set.id) {
            return false;
        }
        // Non-negative ids (favourites and playlists) are unique, so the id alone decides. For
        // negative ids a null name on either side also counts as equal: a bare new MusicSet(-5)
        // equals every album, while albums named "A" and "B" differ.
        if (id >= 0 || name == null || set.name == null) {
            return true;
        }
        return name.equals(set.name);
    }

    @Override
    public int hashCode() {
        // Hashes by id only, which keeps the equals contract because equal sets always share an
        // id; all sets of one type, such as every album at -5, land in the same hash bucket.
        return id;
    }

    @Override
    public String toString() {
        // Prints only the id, name and song count.
        return "MusicSet [id=" + id + ", name=" + name + ", musicCount=" + musicCount + "]";
    }
}
