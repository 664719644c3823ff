/*
 * Collects a feedback text and picked gallery images, then sends them with the app version and a
 * device string on a background thread and reports the outcome on the main thread. initView wires
 * the attachment strip and the send button. Image picks come back through onActivityResult into
 * the shared attachments list, and the adapter is handed that list again after every change. send
 * takes a snapshot of the text and the list before leaving the main thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.AttachmentAdapter;
import app.dialog.FeedbackCompletedDialog;
import data.BackgroundExecutor;
import feedbackserver.FeedbackServer;
import media.music.musicplayer.mp3player.R;
import player.MusicUtil;
import util.MainHandler;
import util.ResUtil;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Feedback screen: a text and up to five pictures from the gallery, sent to the feedback server
 * (see FeedbackServer) with the app version and the device; a kept report shows
 * FeedbackCompletedDialog, whose OK closes the screen.
 */
public class ActivityFeedback extends BaseActivity {
    /**
     * Request code given to the image picker and matched in onActivityResult; results for any
     * other code are ignored there.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Picked image URIs in pick order; the adapter is re-fed this list after every add or remove,
     * and send copies it.
     */
    private final List<Uri> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;
    private EditText editText;

    public static void start(Activity activity) {
        ResUtil.start(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.feedback_status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.feedback_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.feedback_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        editText = view.findViewById(R.id.feedback_edit);

        RecyclerView recyclerView = view.findViewById(R.id.feedback_attachments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
        // One listener serves both the add tile and each item's remove button, told apart by the
        // clicked view's id; clicks on any other view do nothing.
        attachmentAdapter.setItemClickListener((item, itemView, position) -> {
            if (itemView.getId() == R.id.item_add) {
                MusicUtil.pickImage(this, REQUEST_PICK_IMAGE);
            } else if (itemView.getId() == R.id.item_remove) {
                // List.remove(Object) drops only the first equal URI, so an image picked twice
                // needs two removals.
                attachments.remove(item);
                attachmentAdapter.setItems(attachments);
            }
        });
        attachmentAdapter.setItems(attachments);
        recyclerView.setAdapter(attachmentAdapter);

        view.findViewById(R.id.feedback_send).setOnClickListener(v -> send());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI leave the list unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            attachments.add(data.getData());
            attachmentAdapter.setItems(attachments);
        }
    }

    private void send() {
        // Trimmed, so a text of only spaces counts as empty and is refused before any background
        // work starts.
        final String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.show(this, R.string.feedback_empty);
            return;
        }
        final String device = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        // Copied so the background send sees a fixed list even if pictures are added or removed
        // meanwhile.
        final List<Uri> pictures = new ArrayList<>(attachments);
        showLoading(true);
        BackgroundExecutor.execute(() -> {
            final boolean sent = FeedbackServer.send(getApplicationContext(), text, appVersion(), device, pictures);
            MainHandler.getInstance().post(() -> {
                // The result can arrive after the screen is destroyed; views and the fragment
                // manager are then left alone.
                if (isDestroyed()) {
                    return;
                }
                showLoading(false);
                if (sent) {
                    FeedbackCompletedDialog.newInstance().show(getSupportFragmentManager(), null);
                } else {
                    ToastUtil.show(this, R.string.feedback_send_failed);
                }
            });
        });
    }

    private String appVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: versionName 2.1 with versionCode 21 gives "2.1 (21)". A failed lookup is
            // caught so the report still goes out, just without a version.
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return "";
        }
    }
}
