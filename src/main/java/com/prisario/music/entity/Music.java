/*
 * Parcelable song record holding metadata, file paths, play statistics and audio format details.
 * Identity rests on musicId alone, while sequenceId tells copies of one song apart. Two static
 * counters issue sequence ids: createNewCopy takes increasing positive values and createTempCopy
 * takes decreasing negative ones. copyTo does a field-by-field copy, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ApplicationHolder;

import media.music.musicplayer.mp3player.R;

public class Music implements Parcelable {
    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * Text fields start as empty strings so that getters return non-null values until a setter
     * changes them.
     */
    private String album = "";
    private long albumId;
    private int bitrate;
    private int bucketId;
    private String filePath;
    private int folderId;
    private String genre;
    private int genreId;
    private long lastPlayed;
    private String lyricPath;
    private boolean favorite;
    private boolean hasLyrics;

    private String artist = "";
    private long dateAdded;
    private long dateModified;
    private long duration;
    private int mediaType;
    private int musicId;
    private int playCount;
    private int rating;
    private int sequenceId;
    private String path = "";
    private int sortOrder;
    private int sortWeight;
    private int sourceType;
    private int state;
    private String title = "";
    private long size;
    private int trackNumber;
    /**
     * Defaults to 1; both constructors also set it.
     */
    private int type = 1;
    private int year;
    // Read from the file when the details are first shown; 0 until then.
    private int sampleRate;
    private int channels;
    private int bitsPerSample;

    /**
     * Static, so every instance draws from the same counter; the first nextSequence or
     * createNewCopy returns 1.
     */
    private static int sequenceCounter;
    /**
     * Starts at -1 and is decremented before use, so the first temp copy gets -2.
     */
    private static int negativeSequence = -1;

    public Music() {
    }

    public static int nextSequence() {
        return ++sequenceCounter;
    }

    public static Music createDefault() {
        // Id -1 makes isValid false, which marks this as a placeholder rather than a library song.
        Music music = new Music(-1);
        Context context = ApplicationHolder.getInstance().getContext();
        // Without an application context the placeholder falls back to fixed English text.
        if (context != null) {
            music.setTitle(context.getString(R.string.music));
            music.setArtist(context.getString(R.string.artist));
        } else {
            music.setTitle("Music");
            music.setArtist("artist");
        }
        music.setGenre("genres");
        music.setAlbum("album");
        music.setDateAdded(1L);
        music.setState(1);
        return music;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setMediaType(int mediaType) {
        // Values above 2 become 0, so 3 is stored as 0; values from 0 to 2, and negatives, are
        // stored as given.
        this.mediaType = mediaType > 2 ? 0 : mediaType;
    }

    public int getGenreId() {
        return genreId;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getRating() {
        return rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getType() {
        return type;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getTitle() {
        return title;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public boolean isAudio() {
        // Only media type 1 counts as audio, the value setAudio(true) stores.
        return mediaType == 1;
    }

    public boolean hasLyrics() {
        return hasLyrics;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isValid() {
        // -1 is the id createDefault assigns.
        return musicId != -1;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Music copy() {
        Music music = new Music();
        copyTo(music);
        return music;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * sequenceId, sampleRate, channels and bitsPerSample are not copied, so a new copy starts with
     * 0 for each.
     */
    public void copyTo(Music music) {
        music.musicId = musicId;
        music.title = title;
        music.artist = artist;
        music.path = path;
        music.dateAdded = dateAdded;
        music.state = state;
        music.album = album;
        music.albumId = albumId;
        music.size = size;
        music.genre = genre;
        music.duration = duration;
        music.trackNumber = trackNumber;
        music.favorite = favorite;
        music.lyricPath = lyricPath;
        music.filePath = filePath;
        music.sourceType = sourceType;
        music.mediaType = mediaType;
        music.folderId = folderId;
        music.bitrate = bitrate;
        music.playCount = playCount;
        music.rating = rating;
        music.type = type;
        music.dateModified = dateModified;
        music.hasLyrics = hasLyrics;
        music.genreId = genreId;
        music.lastPlayed = lastPlayed;
        music.sortOrder = sortOrder;
        music.bucketId = bucketId;
        music.year = year;
        music.sortWeight = sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public Music createTempCopy() {
        Music copy = copy();
        // The copy gets the next negative sequence id, which never clashes with the positive ids
        // from createNewCopy.
        copy.sequenceId = --negativeSequence;
        return copy;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Music createNewCopy() {
        Music copy = copy();
        // Same counter as nextSequence, so ids from either source never repeat.
        copy.sequenceId = ++sequenceCounter;
        return copy;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setPath(String path) {
        // Null becomes "", keeping getPath non-null.
        this.path = path == null ? "" : path;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getYear() {
        return year;
    }

    public void setAudio(boolean audio) {
        if (audio) {
            mediaType = 1;
        } else {
            mediaType = 0;
        }
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setHasLyrics(boolean hasLyrics) {
        this.hasLyrics = hasLyrics;
    }

    public void setId(int id) {
        musicId = id;
    }

    public int getState() {
        return state;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getGenre() {
        return genre;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.sourceType = 0;
    }

    public void copyFrom(Music music) {
        // Only these nine metadata and path fields are copied; id, sequence id, statistics and
        // dates are left unchanged.
        album = music.getAlbum();
        artist = music.getArtist();
        title = music.getTitle();
        genre = music.getGenre();
        mediaType = music.getMediaType();
        filePath = music.getFilePath();
        sourceType = music.getSourceType();
        lyricPath = music.getLyricPath();
        folderId = music.getFolderId();
    }

    public int getId() {
        return musicId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setGenreId(int genreId) {
        this.genreId = genreId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public long getSize() {
        return size;
    }

    /**
     * 1 marks the song as a favourite (the favourites list has id 1); any other value clears it.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite == 1;
    }

    /**
     * The lyric offset in milliseconds; the entity keeps it in sourceType, which setFilePath
     * (the lyric file) resets.
     */
    public int getLyricOffset() {
        return sourceType;
    }

    public void setLyricOffset(int lyricOffset) {
        this.sourceType = lyricOffset;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Music music = (Music) obj;
        // Copies of the same song with different sequence ids are equal here; DuplicateMusic adds
        // the sequence id when they must differ.
        return this.musicId == music.musicId;
    }

    @Override
    public int hashCode() {
        // The music id alone serves as the hash, matching equals.
        return this.musicId;
    }

    @Override
    public String toString() {
        return "Music [title=" + title + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read. sampleRate, channels
        // and bitsPerSample are not written, so an unparcelled song has 0 for them.
        dest.writeInt(musicId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(dateAdded);
        dest.writeInt(state);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeLong(size);
        dest.writeString(genre);
        dest.writeLong(duration);
        dest.writeInt(trackNumber);
        dest.writeByte(favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(hasLyrics ? (byte) 1 : (byte) 0);
        dest.writeString(lyricPath);
        dest.writeString(filePath);
        dest.writeInt(sourceType);
        dest.writeInt(bitrate);
        dest.writeInt(playCount);
        dest.writeInt(rating);
        dest.writeInt(mediaType);
        dest.writeInt(sequenceId);
        dest.writeInt(folderId);
        dest.writeInt(type);
        dest.writeInt(genreId);
        dest.writeLong(dateModified);
        dest.writeLong(lastPlayed);
        dest.writeInt(sortOrder);
        dest.writeInt(bucketId);
        dest.writeInt(year);
        dest.writeInt(sortWeight);
    }

    public Music(int musicId) {
        this.type = 1;
        this.musicId = musicId;
    }

    public Music(Parcel in) {
        // This value is replaced by the read at the type position further down.
        this.type = 1;
        this.musicId = in.readInt();
        this.title = in.readString();
        this.artist = in.readString();
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.state = in.readInt();
        this.album = in.readString();
        this.albumId = in.readLong();
        this.size = in.readLong();
        this.genre = in.readString();
        this.duration = in.readLong();
        this.trackNumber = in.readInt();
        this.favorite = in.readByte() != 0;
        this.hasLyrics = in.readByte() != 0;
        this.lyricPath = in.readString();
        this.filePath = in.readString();
        this.sourceType = in.readInt();
        this.bitrate = in.readInt();
        this.playCount = in.readInt();
        this.rating = in.readInt();
        this.mediaType = in.readInt();
        this.sequenceId = in.readInt();
        this.folderId = in.readInt();
        this.type = in.readInt();
        this.genreId = in.readInt();
        this.dateModified = in.readLong();
        this.lastPlayed = in.readLong();
        this.sortOrder = in.readInt();
        this.bucketId = in.readInt();
        this.year = in.readInt();
        this.sortWeight = in.readInt();
    }
}
