/*
 * Equalizer effect that holds preset or user-defined settings: a preset id and name, a type, a
 * volume level, an enabled flag and one value per band. It can be copied and passed through a
 * Parcel. copy and copyFrom write band values into the target's own array. equals and hashCode
 * compare only the type, the volume level and the enabled flag.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import media.music.musicplayer.mp3player.R;

public class Effect implements Parcelable {
    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
    /**
     * Ten bands when built by the default constructor; a parcelled instance takes whatever length
     * was written.
     */
    private final int[] bands;
    private boolean enabled;
    private String presetName;
    private int presetId;
    private int type;
    private int volumeLevel;

    public Effect() {
        int[] initialBands = new int[10];
        this.bands = initialBands;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public Effect copy() {
        Effect effect = new Effect();
        effect.copyFrom(this);
        return effect;
    }

    public int getBand(int band) {
        // Indices of 10 or more return 0 instead of reading the array.
        if (band < 10) {
            return this.bands[band];
        }
        return 0;
    }

    public int[] getBands() {
        // Returns the live array, so writing into it changes this effect.
        return this.bands;
    }

    public String getDisplayName(Context context) {
        // Type 1 shows the localized user-defined label; any other type shows the preset name, or
        // "" when none is set.
        if (this.type == 1) {
            return context.getString(R.string.equalizer_effect_user_defined);
        }
        String name = this.presetName;
        return name != null ? name : "";
    }

    public int getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Effect effect = (Effect) obj;
        // The bands, preset id and preset name take no part in equality; two effects with
        // different band values are equal if these three fields match.
        if (this.type != effect.type || this.volumeLevel != effect.volumeLevel || this.enabled != effect.enabled) {
            return false;
        }
        return true;
    }

    public String getPresetName() {
        String name = this.presetName;
        return name != null ? name : "";
    }

    public int getPresetId() {
        return this.presetId;
    }

    public int getVolumeLevel() {
        return this.volumeLevel;
    }

    public int hashCode() {
        // Uses the same three fields as equals. Example: type 1, volume 5, enabled gives
        // ((1*31)+5)*31+1 = 1117.
        return ((this.type * 31) + this.volumeLevel) * 31 + (this.enabled ? 1 : 0);
    }

    /**
     * Type 1 is the user-defined type, the same test getDisplayName uses.
     */
    public boolean isUserDefined() {
        return this.type == 1;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setBand(int band, int millibel) {
        int[] values = this.bands;
        // Indices past the array end are ignored, so setBands with a longer array fills only the
        // first entries.
        if (band < values.length) {
            values[band] = millibel;
        }
    }

    public void setBands(int[] bands) {
        for (int i = 0; i < bands.length; i++) {
            setBand(i, bands[i]);
        }
    }

    public void copyFrom(Effect effect) {
        setType(effect.getType());
        setPresetName(effect.getPresetName());
        setPresetId(effect.getPresetId());
        // Values are copied into this effect's own array; the two effects never share a band
        // array.
        setBands(effect.getBands());
        setEnabled(effect.isEnabled());
        setVolumeLevel(effect.getVolumeLevel());
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below reads back in the
        // same order; both must change together.
        dest.writeInt(this.type);
        dest.writeString(this.presetName);
        dest.writeInt(this.presetId);
        dest.writeIntArray(this.bands);
        dest.writeInt(this.volumeLevel);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected Effect(Parcel in) {
        this.type = in.readInt();
        this.presetName = in.readString();
        this.presetId = in.readInt();
        // createIntArray allocates a new array of the written length.
        this.bands = in.createIntArray();
        this.volumeLevel = in.readInt();
        this.enabled = in.readByte() != 0;
    }
}
