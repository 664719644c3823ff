/*
 * Defines a theme painted as a top-to-bottom gradient from startColor to endColor, which serves as
 * its gradient, fallback and source drawables. Equal start and end colors make it a solid theme
 * (type 0), otherwise a gradient (type 1), and equality compares both colors. The two colors are
 * parceled after the parent's color and tint.
 */
package com.prisario.music.model.theme;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.graphics.ColorUtils;

import com.lb.library.ApplicationHolder;

import util.DensityUtil;

public class PureColorTheme extends DefaultColorTheme {

	protected int startColor, endColor;

	public PureColorTheme() {

	}

	/**
	 * Reads start and end after the parent's color and tint, matching writeToParcel.
	 */
	public PureColorTheme(Parcel in) {
		super(in);
		startColor = in.readInt();
		endColor = in.readInt();
	}

	@Override
	public boolean isDark() {
		return false;
	}

	@Override
	public Drawable getTintedDrawable() {
		// Defers to the parent: a set background bitmap wins, otherwise this gradient is shown
		// under the parent's overlay.
		return super.getTintedDrawable();
	}

	@Override
	public int getRippleColor() {
		return 0X26000000;
	}

	@Override
	protected Drawable getFallbackDrawable() {
		return getGradientDrawable();
	}

	@Override
	public Drawable getGradientDrawable() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PureColorTheme gradient = (PureColorTheme) o;
		return startColor == gradient.startColor && endColor == gradient.endColor;
	}

	@Override
	public int getType() {
		if (this.startColor == this.endColor) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public Object getSourceValue(int type) {
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{getStartColor(), getEndColor()});
		// Type 2 rounds the corners by 12 dp, type 3 by 4 dp, any other type keeps square corners;
		// each call builds a new drawable.
		if (type == 2) {
			Application application = ApplicationHolder.getInstance().getApplication();
			gradientDrawable.setCornerRadius(DensityUtil.dp2px(application, 12f));
		} else if (type == 3) {
			Application application = ApplicationHolder.getInstance().getApplication();
			gradientDrawable.setCornerRadius(DensityUtil.dp2px(application, 4f));
		}
		return gradientDrawable;
	}

	@Override
	public Drawable getCardDrawable() {
		Application context = ApplicationHolder.getInstance().getApplication();
		// The card color is the midpoint of the two colors with the fixed color 436207616
		// composited on top; black and white ends give a mid gray before compositing.
		int color = ColorUtils.compositeColors(436207616,
				ColorUtils.blendARGB(startColor, endColor, 0.5f));
		GradientDrawable dialogDrawable = new GradientDrawable();
		dialogDrawable.setCornerRadius(DensityUtil.dp2px(context, 12f));
		dialogDrawable.setColor(color);
		return dialogDrawable;
	}

	public int getEndColor() {
		return endColor;
	}

	public int getStartColor() {
		return startColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(startColor);
		dest.writeInt(endColor);
	}

	public static final Parcelable.Creator<PureColorTheme> CREATOR = new Parcelable.Creator<PureColorTheme>() {
		public PureColorTheme createFromParcel(Parcel source) {
			return new PureColorTheme(source);
		}

		public PureColorTheme[] newArray(int size) {
			return new PureColorTheme[size];
		}
	};

}
