package mode;

import android.content.Context;

import com.lb.library.ApplicationHolder;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

/**
 * Play mode of the queue. The values are those stored under MusicPreferences' play mode, where 1
 * is shuffle (list screens read that value to decide what to hand the player).
 */
public final class PlayMode {
    public static final int LOOP_ALL = 0;
    public static final int SHUFFLE = 1;
    public static final int REPEAT_ONE = 2;
    public static final int ORDER = 3;

    private static final PlayMode[] MODES = {
            new PlayMode(LOOP_ALL), new PlayMode(SHUFFLE), new PlayMode(REPEAT_ONE), new PlayMode(ORDER)
    };

    private final int value;

    private PlayMode(int value) {
        this.value = value;
    }

    /**
     * The mode stored as value; unknown values give shuffle, the stored default.
     */
    public static PlayMode valueOf(int value) {
        return value >= 0 && value < MODES.length ? MODES[value] : MODES[SHUFFLE];
    }

    public int getValue() {
        return value;
    }

    private static PlayMode current() {
        return PlayerManager.getInstance().getPlayMode();
    }

    /**
     * The mode after the current one: loop all, shuffle, repeat one, in order, and round again.
     */
    public static PlayMode nextMode() {
        return MODES[(current().value + 1) % MODES.length];
    }

    /**
     * Shuffle switched on, or off again (back to loop all) when it is on.
     */
    public static PlayMode random() {
        return current().value == SHUFFLE ? MODES[LOOP_ALL] : MODES[SHUFFLE];
    }

    /**
     * The repeat setting moved on: loop all, repeat one, in order; from shuffle it goes to loop all.
     */
    public static PlayMode loop() {
        switch (current().value) {
            case LOOP_ALL:
                return MODES[REPEAT_ONE];
            case REPEAT_ONE:
                return MODES[ORDER];
            default:
                return MODES[LOOP_ALL];
        }
    }

    public static int getIconRes(PlayMode mode) {
        switch (mode.value) {
            case SHUFFLE:
                return R.drawable.player_mode_shuffle;
            case REPEAT_ONE:
                return R.drawable.player_mode_repeat_one;
            case ORDER:
                return R.drawable.player_mode_order;
            default:
                return R.drawable.player_mode_repeat_all;
        }
    }

    /**
     * The mode's label; a null context means the application's.
     */
    public static String getModeName(Context context, PlayMode mode) {
        if (context == null) {
            context = ApplicationHolder.getInstance().getContext();
        }
        switch (mode.value) {
            case SHUFFLE:
                return context.getString(R.string.player_mode_shuffle);
            case REPEAT_ONE:
                return context.getString(R.string.player_mode_repeat_one);
            case ORDER:
                return context.getString(R.string.player_mode_order);
            default:
                return context.getString(R.string.player_mode_repeat_all);
        }
    }

    public boolean isShuffle() {
        return value == SHUFFLE;
    }

    public boolean isRepeatOne() {
        return value == REPEAT_ONE;
    }

    /**
     * Whether the queue starts over after its last song.
     */
    public boolean isLoop() {
        return value != ORDER;
    }

    @Override
    public String toString() {
        return "PlayMode" + value;
    }
}
