package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;


import com.prisario.crop.ImageCropper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ArtworkDownloadDialog;
import image.ImageLoader;
import media.music.musicplayer.mp3player.R;
import searchserver.ArtworkSearchServer;
import util.ScreenUtils;
import util.ToastUtil;

/**
 * Artwork search by keyword, answered by the image search server (its stand-in searches the
 * pictures on this machine, see ArtworkSearchServer). A chosen picture is
 * previewed in the download dialog, then cropped square; the crop result comes back to this
 * screen under the request code it was opened with, where the artwork dialog applies it.
 */
public class ActivityArtworkSearch extends ListScreenActivity {
    private EditText searchEdit;
    private int requestCode;
    private final List<String> results = new ArrayList<>();

    public static void open(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("requestCode", requestCode);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        requestCode = getIntent().getIntExtra("requestCode", 12);
        initListScreen(view, R.string.player_artwork_search_title, R.string.player_artwork_none);
        searchEdit = initSearchEdit(view, 0, getIntent().getStringExtra("keyword"));
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                ArtworkDownloadDialog.newInstance(results.get(position)).show(getSupportFragmentManager(), null));
        loadData(searchEdit.getText().toString());
    }

    @Override
    protected Object loadInBackground(Object param) {
        String keyword = param == null ? "" : param.toString().trim();
        if (keyword.isEmpty()) {
            return new ArrayList<String>();
        }
        return ArtworkSearchServer.search(this, keyword);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        results.clear();
        results.addAll((List<String>) result);
        List<String> names = new ArrayList<>();
        for (String path : results) {
            names.add(new File(path).getName());
        }
        showRows(names);
    }

    /**
     * The previewed picture was chosen: it is kept in a file and cropped square.
     */
    public void onArtworkDownloaded(Bitmap bitmap) {
        File file = new File(getCacheDir(), "artwork_search.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            onArtworkDownloadFailed();
            return;
        }
        int size = ScreenUtils.getScreenWidth(this);
        ImageCropper.Options options = new ImageCropper.Options();
        options.setStatusBarHeight(ScreenUtils.getStatusBarHeight(this));
        ImageCropper.of(Uri.fromFile(file), Uri.fromFile(ImageLoader.getCropFile()))
                .withAspectRatio(1.0f, 1.0f).withMaxResultSize(size, size).withOptions(options)
                .start(this, requestCode);
    }

    public void onArtworkDownloadFailed() {
        ToastUtil.show(this, R.string.player_artwork_failed);
    }
}
