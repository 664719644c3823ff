/*
 * Decodes a theme picture at screen size and blurs it by the given radius. The source is chosen by
 * the URI prefix: a cached file for web URIs, an asset, a content URI, or a plain file path. A
 * larger radius shrinks the decode size first. BlurTransformation blurs with RenderScript for
 * radii below 25, and with FastBlur otherwise or when that fails. Any exception during loading
 * yields null.
 */
package theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;
import android.util.Log;

import blur.FastBlur;
import blur.RenderScriptBlur;

import cache.FileCache;

import decode.BitmapDecoder;
import decode.DecodeOptions;

import transform.ImageTransform;

import util.ScreenUtils;
import util.DebugConfig;

public abstract class ThemeBitmapLoader {

    // 从URI加载主题位图
    public static Bitmap  loadThemeBitmap(String uri, int blurRadius) {
        if (DebugConfig.DEBUG) {
            Log.e("mira", "loadThemeBitmap :" + uri);
        }
        try {
            Application context = com.lb.library.ApplicationHolder.getInstance().getApplication();
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);

            // 根据模糊半径调整尺寸
            if (blurRadius > 0) {
                // 计算新的尺寸
                float originalWidth = screenWidth;
                // Width shrinks by radius/50 of the screen width, never below 80, then rounds down
                // to a multiple of 40. For example, width 1080 and radius 10 give 1080 - 216 =
                // 864, rounded to 840, and height 1920 scales by 840/1080 to 1493.
                int newDimension = (int) Math.max(80.0f, originalWidth - (screenWidth * blurRadius / 50.0f));
                newDimension = (newDimension / 40) * 40;
                screenWidth = newDimension;

                // 根据比例调整屏幕高度
                screenHeight = (int) (newDimension / originalWidth * screenHeight);
            }

            DecodeOptions options = new DecodeOptions();
            options.config = Bitmap.Config.ARGB_8888;
            options.width = screenWidth;
            options.height = screenHeight;

            // 根据URI的前缀设置options
            if (uri.startsWith("http")) {
                // Web URIs are not fetched here; they are decoded from the local path FileCache
                // gives for them.
                options.scheme = "file";
                options.path = FileCache.getCachePath(uri);
            } else if (uri.startsWith("skin")) {
                options.scheme = "assets";
                options.path = uri;
            } else if (uri.startsWith("content")) {
                options.scheme = "content";
                options.path = uri;
            } else {
                options.scheme = "file";
                options.path = uri;
            }

            // 设置模糊变换
            options.transformation = new BlurTransformation(blurRadius);
            return BitmapDecoder.decode(context, options, null, true);
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
            return null;
        }
    }

    // 定义模糊变换类
    public static class BlurTransformation extends ImageTransform {
        private int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            // The radius is part of the key, so transforms with different radii never share a key.
            return "BlurTransformation3.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, DecodeOptions options) {
            Bitmap outputBitmap = null;
            // A null or recycled input yields null.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (radius <= 0) {
                    return bitmap;
                }

                Bitmap.Config config = bitmap.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // 根据半径尝试使用原生模糊
                if (radius < 25) {
                    try {
                        outputBitmap = RenderScriptBlur.blur(com.lb.library.ApplicationHolder.getInstance().getApplication(), bitmap, radius);
                    } catch (RSRuntimeException runtimeException) {
                        if (DebugConfig.DEBUG) {
                            runtimeException.printStackTrace();
                        }
                    }
                }

                // 如果原生模糊失败，则使用自定义模糊
                if (outputBitmap == null) {
                    outputBitmap = FastBlur.blur(bitmap, radius, false, config);
                }

                // The input is recycled whenever a new bitmap was produced, so callers may use
                // only the returned bitmap.
                if (bitmap != outputBitmap) {
                    bitmap.recycle();
                }
            }
            return outputBitmap;
        }
    }
}
