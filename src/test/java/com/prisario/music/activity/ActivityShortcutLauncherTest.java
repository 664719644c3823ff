/*
 * Drives the shortcut launcher activity with intents taken from the app's own shortcuts resource,
 * so the test follows what a home screen would send. launcherShortcuts reads that resource and
 * maps each shortcut id to its intent action, and open delivers such an intent to
 * ActivityShortcutLauncher. The test checks three cases. The search shortcut shows SearchFragment.
 * The shuffle shortcut queues the whole library and finishes. A pinned-playlist intent for a set
 * that no longer exists shows a toast and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import app.common.MusicSetUtil;
import app.fragment.SearchFragment;
import data.MusicDatabase;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;
import player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityShortcutLauncherTest {

    private static Activity open(Intent intent) throws Exception {
        // setClass makes the intent explicit whatever action it carries, so each shortcut action
        // reaches ActivityShortcutLauncher directly and not through intent resolution.
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityShortcutLauncher.class);
        Activity activity = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        // The activity is returned only after SampleSongs.settle(800), so the callers' assertions
        // look at the state after that wait and not straight after setup.
        SampleSongs.settle(800);
        return activity;
    }

    /** The actions of the shortcuts the launcher activity offers, as a launcher reads them. */
    private static Map<String, String> launcherShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved through the package manager, so the meta-data is read from
        // whichever activity the manifest makes the launcher entry. GET_META_DATA is needed, or
        // info.metaData comes back null.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), PackageManager.GET_META_DATA);
        XmlResourceParser parser = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        Map<String, String> actions = new HashMap<>();
        // id holds the most recent shortcut tag, because intent elements sit inside their
        // shortcut. Each action is stored under the shortcut opened before it. A shortcut with two
        // intents keeps only the later action.
        String id = null;
        // Both attributes are read in the Android resource namespace, which is where the shortcut
        // XML declares them.
        String ns = "http://schemas.android.com/apk/res/android";
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "shortcut".equals(parser.getName())) {
                id = parser.getAttributeValue(ns, "shortcutId");
            } else if (event == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                actions.put(id, parser.getAttributeValue(ns, "action"));
            }
        }
        return actions;
    }

    @Test
    public void launcherShortcutsAndAPinnedPlaylistThatIsGone() throws Exception {
        SampleSongs.install();
        Map<String, String> shortcuts = launcherShortcuts();
        // The search shortcut must leave SearchFragment in the main container, so the launcher
        // must hand off within the same activity.
        FragmentActivity search = (FragmentActivity) open(new Intent(shortcuts.get("search")));
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SearchFragment);
        Activity shuffle = open(new Intent(shortcuts.get("shuffle")));
        assertTrue(shuffle.isFinishing());
        // Shuffle must have queued exactly as many songs as the database lists for MusicSet(-1).
        assertEquals(MusicDatabase.getInstance().getMusicList(new MusicSet(-1)).size(), PlayerManager.getInstance().getQueueSize());

        // Integer.MAX_VALUE is the id so that no stored playlist can match it.
        MusicSet gone = new MusicSet(Integer.MAX_VALUE, "Deleted list", 3);
        // The intent has the shape of a pinned playlist shortcut: type "music_set" and the set
        // serialised by MusicSetUtil.musicSetToJson.
        Intent pinned = new Intent(Intent.ACTION_VIEW)
                .putExtra("extra_type", "music_set")
                .putExtra("extra_data", MusicSetUtil.musicSetToJson(gone));
        Activity launcher = open(pinned);
        // The toast text must equal R.string.playlist_not_exit, and the activity must close
        // without opening anything.
        assertEquals(launcher.getString(R.string.playlist_not_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }
}
