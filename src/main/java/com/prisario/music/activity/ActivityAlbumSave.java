package com.prisario.music.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import image.ImageLoader;
import media.music.musicplayer.mp3player.R;
import util.ToastUtil;

/**
 * Shows the playing song's cover large and saves it to the pictures folder.
 */
public class ActivityAlbumSave extends BaseActivity {
    private Music music;
    private ImageView imageView;

    public static void start(Activity activity, View albumView, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity_image;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = view.findViewById(R.id.player_toolbar);
        toolbar.setTitle(music == null ? "" : music.getTitle());
        toolbar.setNavigationIcon(R.drawable.player_nav_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.player_album_save).setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        imageView = view.findViewById(R.id.player_image);
        if (music != null) {
            ImageLoader.loadMusicCover(imageView, music);
        }
    }

    private void save() {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            ToastUtil.show(this, R.string.player_album_save_failed);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        String name = "album_" + (music == null ? System.currentTimeMillis() : music.getId()) + ".jpg";
        boolean saved;
        try {
            saved = Build.VERSION.SDK_INT >= 29 ? saveToStore(bitmap, name) : saveToFile(bitmap, name);
        } catch (IOException | RuntimeException e) {
            saved = false;
        }
        ToastUtil.show(this, saved ? R.string.player_album_saved : R.string.player_album_save_failed);
    }

    private boolean saveToStore(Bitmap bitmap, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean saveToFile(Bitmap bitmap, String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
