package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * A request to change the artwork of a song or of a set, passed to ArtworkManageDialog. It says
 * whether the picture is cropped and whether the choice is saved to the database (otherwise it is
 * only announced with an ArtworkUpdateEvent).
 */
public abstract class ArtworkRequest implements Parcelable {
    private boolean enableCrop = true;
    private boolean saveToCache = true;

    ArtworkRequest() {
    }

    ArtworkRequest(Parcel in) {
        enableCrop = in.readInt() != 0;
        saveToCache = in.readInt() != 0;
    }

    public static ArtworkRequest create(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest create(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet);
    }

    public boolean isMusicRequest() {
        return false;
    }

    public boolean isMusicSetRequest() {
        return false;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public void setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
    }

    public void setSaveToCache(boolean saveToCache) {
        this.saveToCache = saveToCache;
    }

    /** False when the picture is only announced, for an editor that saves it itself. */
    public boolean isSaveToDatabase() {
        return saveToCache;
    }

    /** The artwork file chosen so far, or null. */
    public abstract String getArtworkPath();

    /** Words to search artwork online for. */
    public abstract String getSearchKeyword();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isMusicRequest() ? 1 : 2);
        dest.writeInt(enableCrop ? 1 : 0);
        dest.writeInt(saveToCache ? 1 : 0);
    }

    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            return in.readInt() == 1 ? new MusicArtworkRequest(in) : new MusicSetArtworkRequest(in);
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };
}
