/*
 * Defines a fixed dark-gray theme built on the picture theme: it loads no bitmaps, paints its
 * tinted, gradient and fallback backgrounds with one solid color, and takes popup and card
 * backgrounds from the night popup resource. Equality and hash code depend on color alone, and
 * parceling reuses PictureColorTheme's order of color, tint and path.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.lb.library.ApplicationHolder;

import res.DrawableUtils;

import util.ObjectUtil;

import media.music.musicplayer.mp3player.R;

public class DarkTheme extends PictureColorTheme {

	public DarkTheme() {

	}

	public DarkTheme(Parcel in) {
		super(in);
	}

	@Override
	public int getType() {
		return 99;
	}

	@Override
	public boolean isDark() {
		return false;
	}

	@Override
	public boolean isLightText() {
		return false;
	}

	@Override
	public Drawable getTintedDrawable() {
		return new ColorDrawable(0XFF222222);
	}

	@Override
	public boolean loadResources(Context context) {
		// Reports success without loading anything, so the inherited blurred and small bitmaps
		// stay unset.
		return true;
	}

	@Override
	public boolean hasPicture() {
		return false;
	}

	@Override
	public Drawable getFallbackDrawable() {
		return getGradientDrawable();
	}

	@Override
	public boolean isNightMode() {
		return true;
	}

	@Override
	public Drawable getGradientDrawable() {
		return new ColorDrawable(0XFF222222);
	}

	@Override
	public Drawable getPopupDrawable() {
		return DrawableUtils.getDrawable(ApplicationHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DarkTheme))
			return false;
		DarkTheme that = (DarkTheme) o;
		// Compares color only, unlike the path check in PictureColorTheme; hashCode returns the
		// same color, keeping the two consistent.
		return ObjectUtil.isEqual(color, that.color);
	}

	@Override
	public boolean isPictureTheme() {
		return true;
	}

	@Override
	public String getPath() {
		return ObjectUtil.isEmpty(path) ? "" : path;
	}

	@Override
	public int hashCode() {
		return color;
	}

	@Override
	public Drawable getCardDrawable() {
		return DrawableUtils.getDrawable(ApplicationHolder.getInstance().getApplication(), R.drawable.popup_bg_night);
	}

	@Override
	public boolean isDarkTheme() {
		return false;
	}

	public static final Creator<DarkTheme> CREATOR = new Creator<DarkTheme>() {
		@Override
		public DarkTheme createFromParcel(Parcel in) {
			return new DarkTheme(in);
		}

		@Override
		public DarkTheme[] newArray(int size) {
			return new DarkTheme[size];
		}
	};

}
