package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts CropActivity, which lets the user frame a part of a picture at a fixed aspect ratio and
 * writes it as a JPEG to the destination uri:
 * ImageCropper.of(source, destination).withAspectRatio(1, 1).withMaxResultSize(w, h)
 * .withOptions(options).start(activity, requestCode); the result intent gives getOutput(intent).
 */
public class ImageCropper {
    static final String EXTRA_SOURCE = "com.prisario.crop.Source";
    static final String EXTRA_OUTPUT = "com.prisario.crop.Output";
    static final String EXTRA_ASPECT_X = "com.prisario.crop.AspectX";
    static final String EXTRA_ASPECT_Y = "com.prisario.crop.AspectY";
    static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxHeight";
    static final String EXTRA_SCREEN_HEIGHT = "com.prisario.crop.ScreenHeight";
    static final String EXTRA_STATUS_BAR_HEIGHT = "com.prisario.crop.StatusBarHeight";

    private final Uri source;
    private final Uri destination;
    private float aspectX = 1f;
    private float aspectY = 1f;
    private int maxWidth;
    private int maxHeight;
    private Options options;

    private ImageCropper(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /** The uri the cropped picture was written to, from the result intent. */
    public static Uri getOutput(Intent intent) {
        return intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        return this;
    }

    /** The result is scaled down to fit this size. */
    public ImageCropper withMaxResultSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public ImageCropper withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
        intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
        if (options != null) {
            intent.putExtra(EXTRA_SCREEN_HEIGHT, options.screenHeight);
            intent.putExtra(EXTRA_STATUS_BAR_HEIGHT, options.statusBarHeight);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Display options of the crop screen.
     */
    public static class Options {
        int screenHeight;
        int statusBarHeight;

        public Options() {
        }

        /** The height the crop screen lays its frame out in; 0 uses the window's height. */
        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        /** The caller's status bar height; the crop screen keeps its content below it. */
        public void setStatusBarHeight(int statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
        }
    }
}
