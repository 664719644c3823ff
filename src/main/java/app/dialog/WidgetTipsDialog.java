/*
 * Walks the user through four widget tips, each a page with an image, in a ViewPager with left and
 * right arrows, a caption and a row of indicator dots. onCreateView builds the tip list and gives
 * a copy to TipsPagerAdapter. It then adds one dot per tip and calls onPageSelected(0), so
 * caption, dots and arrow states match the first page. After that, the pager calls onPageSelected
 * on each page change, reading the shared tips list. The square-frame root gets an
 * orientation-dependent ratio, which is applied again on configuration changes.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareSpec;

import skin.Theme;
import theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtils;

import dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class WidgetTipsDialog extends BaseDialogFragment
	implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView tipsText;
	private LinearLayout indicator;
	/**
	 * A raw List holding TipItem objects, cast back on each read.
	 */
	private List tips;

	/**
	 * Pairs a caption string resource with the image drawable shown on that page.
	 */
	private class TipItem {

		private int titleRes;
		private int iconRes;

		public TipItem(int titleRes, int iconRes) {
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}
	}

	@Override
	public boolean applyThemeToView(Theme theme, Object tag, View view) {

		if ("dialogArrow".equals(tag)) {
			int selectedColor = theme.getColor();
			int normalColor = theme.getArrowColor();

			// The tint is keyed on enabled state, which onPageSelected turns off at the first and
			// last page.
			ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createEnabledColorList(normalColor, selectedColor));

		} else {
			return super.applyThemeToView(theme, tag, view);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.dialog_widget_left) { // left button
			// Bounds check: on page 0 the left arrow does nothing. The right check below stops at
			// the last tip.
			if (pager.getCurrentItem() - 1 >= 0) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}

		} else if (id == R.id.dialog_widget_right) { // right button
			if (pager.getCurrentItem() + 1 < tips.size()) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		}
	}

	/**
	 * The root view of the layout; it stays null until onCreateView, which updateSquareRatio
	 * checks for.
	 */
	private SquareFrameLayout squareLayout;

	private void updateSquareRatio(Configuration config) {
		if (squareLayout != null) {
			// The ratio is 0.5625 in landscape and 1.56 in portrait.
			SquareSpec.SquareSize size = SquareSpec.create(0, ScreenUtils.isLandscape(config) ? 0.5625f : 1.56f);

			squareLayout.setSquare(size);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onCreateView sets the ratio only once, so a rotation has to apply it again.
		updateSquareRatio(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_widget, container, false);
		squareLayout = (SquareFrameLayout) view;
		// The first ratio comes from the activity's current configuration.
		updateSquareRatio(((BaseActivity) activity).getResources().getConfiguration());

		tipsText = (TextView) view.findViewById(R.id.tips);
		leftButton = (ImageView) view.findViewById(R.id.dialog_widget_left);
		leftButton.setOnClickListener(this);

		rightButton = (ImageView) view.findViewById(R.id.dialog_widget_right);
		rightButton.setOnClickListener(this);

		pager = (ViewPager) view.findViewById(R.id.dialog_widget_pager);
		pager.addOnPageChangeListener(this);

		TipsPagerAdapter pagerAdapter = new TipsPagerAdapter();
		// The adapter is attached while still empty (count 0); setItems below fills it and
		// notifies the pager.
		pager.setAdapter(pagerAdapter);

		tips = new ArrayList<>();
		tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
		tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
		tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
		tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));

		pagerAdapter.setItems(tips);

		indicator = (LinearLayout) view.findViewById(R.id.dialog_widget_indicator);
		int size = DensityUtil.dp2px(activity, 6f);
		int spacing = DensityUtil.dp2px(activity, 10f);
		// One dot per tip, with margins only between dots: four tips give three 10dp gaps.
		for (int i = 0; i < tips.size(); ++i) {
			ImageView itemView = new AppCompatImageView(activity);
			itemView.setImageResource(R.drawable.shape_indicator_circle);
			int selectedColor = ThemeManager.getInstance().getTheme().getIndicatorColor();
			int normalColor = ThemeManager.getInstance().getTheme().getColor();
			// Which colour shows depends on the selected state that onPageSelected sets on each
			// dot.
			ImageViewCompat.setImageTintList(itemView, ColorUtil.createColorStateList(selectedColor, normalColor));
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(size, size);
			if (i > 0) itemParams.leftMargin = spacing;
			indicator.addView(itemView, itemParams);
		}
		// Syncs caption, dots and arrows with the first page before any swipe happens.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onDestroyView() {
		// DialogManager.dismiss runs before the base class tears the view down.
		DialogManager.dismiss(activity);
		super.onDestroyView();
	}

	@Override // pager listener
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
	                           int positionOffsetPixels) {
	}

	@Override // pager listener
	public void onPageSelected(int position) {
		// For position 3 of 4, only dot 3 is selected, the left arrow is enabled and the right one
		// is disabled, since 3 < 3 is false.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			indicator.getChildAt(i).setSelected(i == position);
		}
		tipsText.setText(((TipItem) tips.get(position)).titleRes);

		leftButton.setEnabled(position > 0);
		rightButton.setEnabled(position < tips.size() - 1);
	}

	private class TipsPagerAdapter extends PagerAdapter {

		/**
		 * The adapter keeps its own copy, so the caller's list can change without affecting the
		 * pager until setItems is called again.
		 */
		private final List items = new ArrayList();

		public void setItems(List items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// The object is the view returned by instantiateItem, so removing it undoes that page.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			TipItem item = (TipItem) items.get(position);
			// Inflated without attaching, then added by hand, because PagerAdapter requires the
			// page view to be in the container.
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
			image.setImageResource(item.iconRes);
			container.addView(image);
			return image;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
	}
}
