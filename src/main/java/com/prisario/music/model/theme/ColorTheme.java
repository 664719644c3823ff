/*
 * Holds a theme id with start, end and accent colors. It compares and hashes on all four values
 * and writes them to a Parcel in a fixed order. The start and end colors also feed three factories
 * for top-to-bottom GradientDrawables: a plain one, one with a corner radius given by the caller,
 * and a shaded one with a 2dp radius.
 */
package com.prisario.music.model.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.graphics.ColorUtils;

import com.lb.library.ApplicationHolder;
import util.DensityUtil;

public class ColorTheme implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so the fields are read in the same order
     * writeToParcel uses.
     */
    public static final Creator<ColorTheme> CREATOR = new Creator<ColorTheme>() {
        @Override
        public ColorTheme createFromParcel(Parcel parcel) {
            return new ColorTheme(parcel);
        }

        @Override
        public ColorTheme[] newArray(int i) {
            return new ColorTheme[i];
        }
    };
    private int accentColor;
    private int endColor;
    private int startColor;
    private int themeId;

    public ColorTheme() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: themeId, startColor, endColor,
     * accentColor. Changing one order without the other would shift every value into the wrong
     * field.
     */
    public ColorTheme(Parcel parcel) {
        this.themeId = parcel.readInt();
        this.startColor = parcel.readInt();
        this.endColor = parcel.readInt();
        this.accentColor = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAccentColor() {
        return this.accentColor;
    }

    public int getEndColor() {
        return this.endColor;
    }

    public int getStartColor() {
        return this.startColor;
    }

    public int getThemeId() {
        return this.themeId;
    }

    public void setAccentColor(int i) {
        this.accentColor = i;
    }

    public void setEndColor(int i) {
        this.endColor = i;
    }

    public void setStartColor(int i) {
        this.startColor = i;
    }

    public void setThemeId(int i) {
        this.themeId = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a ColorTheme even
        // when all four values are the same.
        if (ColorTheme.class == obj.getClass()) {
            ColorTheme colorTheme = (ColorTheme) obj;
            return this.themeId == colorTheme.themeId && this.startColor == colorTheme.startColor && this.endColor == colorTheme.endColor && this.accentColor == colorTheme.accentColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: themeId 1 with all three colors 0 gives 1, then 31, then 961, then 29791.
        int result = this.themeId;
        result = 31 * result + this.startColor;
        result = 31 * result + this.endColor;
        result = 31 * result + this.accentColor;
        return result;
    }

    public Drawable createGradientDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.startColor, this.endColor});
    }

    public Drawable createRoundedDrawable(int i) {
        // The radius is passed to setCornerRadius, which takes pixels, so callers must pass a
        // pixel value rather than dp.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.startColor, this.endColor});
        gradientDrawable.setCornerRadius((float) i);
        return gradientDrawable;
    }

    public Drawable createShadeDrawable() {
        // The shade runs from the midpoint to three quarters of the way from startColor to
        // endColor, a narrower and shifted range compared with the other two drawables.
        int halfBlend = ColorUtils.blendARGB(this.startColor, this.endColor, 0.5f);
        int threeQuarterBlend = ColorUtils.blendARGB(this.startColor, this.endColor, 0.75f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setCornerRadius((float) DensityUtil.dp2px(ApplicationHolder.getInstance().getContext(), 2.0f));
        gradientDrawable.setColors(new int[]{halfBlend, threeQuarterBlend});
        return gradientDrawable;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.themeId);
        parcel.writeInt(this.startColor);
        parcel.writeInt(this.endColor);
        parcel.writeInt(this.accentColor);
    }
}
