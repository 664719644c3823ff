package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.MusicPreferences;
import mode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private PlayerManager player;
    private List<Music> songs;

    @Before
    public void start() throws Exception {
        PlayerTests.startApp();
        player = PlayerManager.getInstance();
        songs = PlayerTests.songs("Morning Light", "River Song", "Night Walk");
    }

    private String playing() {
        return player.getCurrentMusic().getTitle();
    }

    private void mode(int mode) {
        player.setPlayMode(PlayMode.valueOf(mode));
    }

    /** Plays to the end of the current song. */
    private void finishSong() {
        PlayerTests.advance(player.getDuration() - player.getProgress() + 100);
    }

    @Test
    public void playsListSeeksAndMovesOnAtTheEnd() {
        mode(PlayMode.LOOP_ALL);
        player.playList(songs, 1, 0);
        assertTrue(player.isPlaying());
        assertEquals("River Song", playing());
        assertEquals(6000, player.getDuration());

        PlayerTests.advance(2000);
        assertEquals(2000, player.getProgress());
        player.seekTo(5500, true);
        PlayerTests.advance(0);
        assertEquals(5500, player.getProgress());
        player.seekBy(-1000, true);
        PlayerTests.advance(0);
        assertEquals(4500, player.getProgress());

        finishSong();
        assertEquals("Night Walk", playing());
        assertTrue(player.isPlaying());
        assertEquals(7000, player.getDuration());
        assertTrue(player.getProgress() < 1000);

        player.pause();
        int paused = player.getProgress();
        PlayerTests.advance(2000);
        assertFalse(player.isPlaying());
        assertEquals(paused, player.getProgress());
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        // In order: the user may wrap round, the queue ending on its own stops.
        mode(PlayMode.ORDER);
        player.playList(songs, 2, 0);
        player.next();
        assertEquals("Morning Light", playing());
        player.previous();
        assertEquals("Night Walk", playing());
        finishSong();
        assertFalse(player.isPlaying());

        // Repeat all: after the last song the first one plays.
        mode(PlayMode.LOOP_ALL);
        player.playAt(null, 2);
        finishSong();
        assertEquals("Morning Light", playing());
        assertTrue(player.isPlaying());

        // Repeat one: the song ends and plays again, the user still moves on.
        mode(PlayMode.REPEAT_ONE);
        finishSong();
        assertEquals("Morning Light", playing());
        assertTrue(player.isPlaying());
        player.next();
        assertEquals("River Song", playing());

        // Shuffle: next is another song, previous goes back to the one before.
        mode(PlayMode.SHUFFLE);
        for (int i = 0; i < 5; i++) {
            String before = playing();
            player.next();
            assertNotEquals(before, playing());
            player.previous();
            assertEquals(before, playing());
            finishSong();
            assertNotEquals(before, playing());
            assertTrue(player.isPlaying());
        }
        assertEquals(PlayMode.SHUFFLE, MusicPreferences.getInstance().getPlayMode());
    }

    @Test
    public void queueEditsWhilePlaying() {
        mode(PlayMode.LOOP_ALL);
        player.playList(songs, 1, 0);
        PlayerTests.advance(1000);

        // A song added next plays after the current one; one added to the end is not doubled.
        Music extra = PlayerTests.songs("field_recording").get(0);
        player.playNext(extra);
        player.enqueue(songs.get(0));
        assertEquals(4, player.getQueueSize());
        assertEquals(extra, player.getQueue(false).get(2));

        // Removing a song before the current one, or moving rows, keeps the song playing.
        player.removeAt(0);
        assertEquals(0, player.getCurrentIndex());
        player.moveItem(0, 1);
        assertEquals(1, player.getCurrentIndex());
        assertEquals("River Song", playing());
        assertTrue(player.isPlaying());
        assertTrue(player.getProgress() >= 1000);

        // Removing the song playing plays the one that took its place.
        player.removeMusic(songs.get(1));
        assertEquals(1, player.getCurrentIndex());
        assertEquals("Night Walk", playing());
        assertTrue(player.isPlaying());
        assertTrue(player.getProgress() < 1000);

        // Emptying the queue stops playback.
        while (player.getQueueSize() > 0) {
            player.removeAt(0);
        }
        assertFalse(player.isPlaying());
        assertEquals(-1, player.getCurrentIndex());
    }
}
