/*
 * Hosts the play queue screen, with the queue fragment always shown and a queue control fragment
 * added when the launch extra asks for it. Fragments are only added on first creation.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;

import app.fragment.PlayQueueFragment;
import app.fragment.QueueControlFragment;

import media.music.musicplayer.mp3player.R;

import app.common.ActionUtil;

public class ActivityPlayQueue extends BaseActivity {

    private boolean hasBottomControl;

    /**
     * The flag decides whether the bottom control fragment is shown; initView treats a missing
     * flag as true.
     */
    public static void start(Context context, boolean hasBottomControl) {
        Intent intent = new Intent(context, ActivityPlayQueue.class);
        intent.putExtra("hasBottomControl", hasBottomControl);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        hasBottomControl = getIntent().getBooleanExtra("hasBottomControl", true);
        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would duplicate them.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, PlayQueueFragment.newInstance(), PlayQueueFragment.class.getSimpleName());
            if (hasBottomControl) {
                transaction.replace(R.id.main_fragment_banner, QueueControlFragment.newInstance(), QueueControlFragment.class.getSimpleName());
            }
            // Commits even if state was already saved, accepting that the change may be lost.
            transaction.commitAllowingStateLoss();
            if (hasBottomControl) {
                ActionUtil.onActivityCreated(this, true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
