/*
 * Describes a lyric file or folder by name, parent path, absolute path, folder flag and
 * modification time, and passes it through a Parcel. Two entries are equal when their absolute
 * paths match.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.ObjectUtil;

import java.io.File;

public class LyricFile implements Parcelable {
    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator<LyricFile>() {
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
    /**
     * This field alone decides equality.
     */
    private String absolutePath;
    private boolean folder;
    private long lastModified;
    private String name;
    private String parentPath;
    private int position;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public LyricFile(String path) {
        this(new File(path));
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }

    public String getName() {
        return this.name;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the absolute path is compared; name, times and folder flag are ignored.
        return ObjectUtil.isEqual(this.absolutePath, ((LyricFile) obj).absolutePath);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals for any path, because equal objects always
        // share it.
        return 0;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Written in a fixed order that the Parcel constructor reads back in the same order.
        dest.writeLong(this.lastModified);
        dest.writeString(this.name);
        dest.writeString(this.absolutePath);
        dest.writeString(this.parentPath);
        dest.writeByte(this.folder ? (byte) 1 : (byte) 0);
        // Position has no setter in this class, so it carries whatever value it already held.
        dest.writeInt(this.position);
    }

    public LyricFile(File file) {
        setName(file.getName());
        // File.getParent returns null for a path with no parent part, so parentPath can be null.
        setParentPath(file.getParent());
        setAbsolutePath(file.getAbsolutePath());
        // isDirectory is false for a path that does not exist, so a missing file is stored as a
        // file. lastModified is not set here and stays 0.
        setFolder(file.isDirectory());
    }

    public LyricFile() {
    }

    protected LyricFile(Parcel in) {
        this.lastModified = in.readLong();
        this.name = in.readString();
        this.absolutePath = in.readString();
        this.parentPath = in.readString();
        this.folder = in.readByte() != 0;
        this.position = in.readInt();
    }
}
