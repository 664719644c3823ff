/*
 * Turns the widget's click broadcasts into calls on the shared PlayerManager instance. Each known
 * action string maps to one player call: play/pause, previous, next, a play-mode change, a
 * favourite toggle, or a jump to a queue position. Any other action does nothing.
 */
package com.prisario.music.model.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.music.entity.Music;

import util.DebugConfig;

import player.PlayerManager;

import mode.PlayMode;

public class WidgetClickEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugConfig.DEBUG) {
            Log.e("lebing", "onReceive :" + action);
        }
        if ("music_action_play_pause".equals(action)) {
            PlayerManager.getInstance().playPause();
        } else if ("music_action_previous".equals(action)) {
            PlayerManager.getInstance().previous();
        } else if ("music_action_next".equals(action)) {
            PlayerManager.getInstance().next();
        } else if ("opraton_action_change_mode".equals(action)) {
            PlayerManager.getInstance().setPlayMode(PlayMode.nextMode());
        } else if ("ACTION_MODE_RANDOM".equals(action)) {
            PlayerManager.getInstance().setPlayMode(PlayMode.random());
        } else if ("ACTION_MODE_LOOP".equals(action)) {
            PlayerManager.getInstance().setPlayMode(PlayMode.loop());
        } else if ("opraton_action_change_favourite".equals(action)) {
            // If the broadcast carries no song extra, the favourite toggle applies to the track
            // that is playing now.
            Music music = intent.getParcelableExtra("music_action_data");
            if (music == null) {
                music = PlayerManager.getInstance().getCurrentMusic();
            }
            PlayerManager.getInstance().toggleFavorite(music);
        } else if ("music_action_change_music2".equals(action)) {
            // Queue rows set this position in their fill-in intent; -1 is the default when the
            // extra is missing.
            int position = intent.getIntExtra("music_action_data", -1);
            // A position outside the queue makes no player call, for example a position of 5 in a
            // queue of 5 songs, which can happen if the queue got shorter after the row was drawn.
            if (position == -1 || position >= PlayerManager.getInstance().getQueueSize()) {
                return;
            }
            PlayerManager.getInstance().playAt(null, position);
        }
    }
}
