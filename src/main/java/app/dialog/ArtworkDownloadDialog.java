/*
 * Shows a preview of artwork loaded from a URL and lets the user pass the decoded bitmap back to
 * the hosting ActivityArtworkSearch. The URL arrives in the fragment arguments.
 * onCreateContentView disables the save button, starts a 30-second timeout and hands the URL to
 * Glide through loadPreview. Glide's listener stores the bitmap and calls finishLoading, which
 * posts a runnable on the save button that either enables saving or reports failure and closes the
 * dialog. onDestroyView removes both posted runnables and clears the request.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.ThemedDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.ActivityArtworkSearch;

import image.ImageLoader;

import skin.Theme;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import util.DebugConfig;
import util.DensityUtil;
import util.DrawableUtil;
import util.ExceptionUtil;
import util.ScreenUtils;

import java.util.Arrays;

import media.music.musicplayer.mp3player.R;

public class ArtworkDownloadDialog extends ThemedDialog {

	private ImageView previewImage;
	private TextView saveButton;
	private ProgressBar progressBar;

	/**
	 * Read from the "imageUrl" argument; stays null when there are no arguments, and then no load
	 * starts.
	 */
	private String imageUrl;
	/**
	 * Set only by a successful load; saveArtwork does nothing while it is null.
	 */
	private Bitmap previewBitmap;

	/**
	 * Time the content view was created, used by finishLoading to stretch out a quick failure.
	 */
	private long startTime;
	/**
	 * A single instance is kept so removeCallbacks can match the exact object posted as the
	 * timeout.
	 */
	private final Runnable dismissRunnable = this::dismiss;
	/**
	 * The last result runnable posted by finishLoading, kept so onDestroyView can cancel it.
	 */
	private Runnable finishRunnable;

	public static ArtworkDownloadDialog newInstance(String imageUrl) {
		ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * The dialog is dismissed before the bitmap is handed over; the cast throws ClassCastException
	 * if the host is not an ActivityArtworkSearch.
	 */
	private void saveArtwork() {
		if (previewBitmap != null) {
			dismiss();
			((ActivityArtworkSearch) activity).onArtworkDownloaded(previewBitmap);
		}
	}

	private void loadPreview(String url) {
		// When the activity is already destroyed, the dialog closes instead of starting a request
		// for it.
		if (ImageLoader.isDestroyed(activity)) {
			dismiss();
		} else {
			Glide.with(activity)
					.asBitmap()
					.load(url)
					.override(ScreenUtils.getScreenWidth(activity), Integer.MIN_VALUE)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onResourceReady(Bitmap resource, Object model,
								Target<Bitmap> target,
								DataSource dataSource, boolean isFirstResource) {
							previewBitmap = resource;
							finishLoading(resource != null);
							// Returning false lets Glide still deliver the bitmap to the
							// BitmapImageViewTarget.
							return false;
						}

						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model,
								Target<Bitmap> target, boolean isFirstResource) {
							if (DebugConfig.DEBUG) {
								Log.e("DialogArtworkDownload", "loadPreviewImage Failed:" + ExceptionUtil.describe(e));
							}
							// The failure is routed through finishLoading, so the minimum
							// two-second delay applies before the dialog closes.
							finishLoading(false);
							return false;
						}
					})
					.into(new BitmapImageViewTarget(previewImage));
		}
	}

	private void finishLoading(boolean success) {
		// on failure, keep the progress visible for at least two seconds before closing
		long delay = 0;
		if (!success) {
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			// Failing 500 ms after start gives a delay of 1500; failing at 3000 ms gives max(0,
			// -1000) = 0.
			delay = Math.max(0, 2000 - elapsed);
		}

		finishRunnable = () -> {
			// Cancels the 30-second timeout so it cannot close the dialog after a successful load
			// has enabled saving.
			saveButton.removeCallbacks(dismissRunnable);
			if (success) {
				progressBar.setVisibility(View.GONE);
				saveButton.setEnabled(true);
			} else {
				((ActivityArtworkSearch) activity).onArtworkDownloadFailed();
				dismiss();
			}
		};
		saveButton.postDelayed(finishRunnable, delay);
	}

	@Override
	public boolean applyThemeToView(Theme theme, Object key, View view) {
		if ("previewImage".equals(key)) {
			// Draws an 8dp rounded, low-alpha backdrop: black when the theme reports light text,
			// white otherwise.
			view.setBackground(DrawableUtil.createRoundDrawable(
					DensityUtil.dp2px(view.getContext(), 8), theme.isLightText() ? 0x0D000000 : 0x0DFFFFFF));
			return true;
		} else if ("progressBar".equals(key)) {
			Drawable d = ((ProgressBar) view).getIndeterminateDrawable();
			// The indeterminate drawable can be null, and then no tint is applied.
			if (d != null) {
				DrawableCompat.setTintList(d, ColorStateList.valueOf(theme.getColor()));
			}
			return true;
		} else if ("saveButton".equals(key)) {
			int radius = DensityUtil.dp2px(activity, 48f);
			view.setBackground(DrawableUtil.createRoundSelector(theme.getColor(), 0x33FFFFFF, radius));
			return true;
		}
		// Keys not handled here fall through to the base class. A true return marks the view as
		// themed.
		return super.applyThemeToView(theme, key, view);
	}

	@Override
	public void onDestroyView() {
		// Cancels the timeout, the pending result and the Glide request so none reaches a destroyed view.
		saveButton.removeCallbacks(dismissRunnable);
		saveButton.removeCallbacks(finishRunnable);
		Glide.with(activity).clear(previewImage);
		super.onDestroyView();
	}

	@Override
	protected float[] createCornerRadii() {
		float[] corners = new float[8];
		// Only the first four of the eight radii get 16dp, and the rest stay 0. In Android's
		// x/y-pair radii layout, these are the two top corners.
		Arrays.fill(corners, 0, 4, DensityUtil.dp2px(activity, 16f));
		return corners;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			imageUrl = getArguments().getString("imageUrl");
		}

		View view = inflater.inflate(R.layout.dialog_artwork_download, null);
		previewImage = view.findViewById(R.id.artwork_preview);
		saveButton = view.findViewById(R.id.artwork_save);
		progressBar = view.findViewById(R.id.artwork_progress);

		progressBar.setVisibility(View.VISIBLE);
		// Saving stays disabled until finishLoading reports success.
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(v -> saveArtwork());

		// Recorded before the load starts, so the elapsed time includes the whole request.
		startTime = SystemClock.elapsedRealtime();
		// give up if the preview has not loaded within 30 seconds
		saveButton.postDelayed(dismissRunnable, 30000);

		// Without a URL, only the 30-second timeout will close the dialog.
		if (imageUrl != null) {
			loadPreview(imageUrl);
		}

		return view;
	}
}
