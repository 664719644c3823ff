/*
 * Keeps the play queue, the current index and a history of earlier indices in memory, stores the
 * queue and the index in a parcel file, and drives one PlayerEngine through its PlayerOutput. Most
 * public methods first restore the saved queue once, then change the queue or the index, save it,
 * and send notifications: page callbacks and events through runOnMain, and StateListeners such as
 * the widget updater. loadCurrent loads the current song only when it is not already loaded, and
 * onCompletion picks the following index by the play mode. A position set while nothing is loaded
 * waits as pendingPosition until the next load.
 */
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.ApplicationHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.Page;
import app.common.MusicPreferences;
import app.event.MusicListChangedEvent;
import audio.AudioFocusHelper;
import data.BackgroundExecutor;
import data.MusicDatabase;
import equalizer.EqualizerManager;
import event.MusicPlayEvent;
import mode.PlayMode;
import theme.ThemeManager;
import widget.WidgetSkinManager;
import widget.WidgetUpdater;

/**
 * The player: the play queue, the current song, playback through {@link PlayerEngine}, the play
 * mode, and the registered pages that get player callbacks and posted events. Calls are made on
 * the main thread; page callbacks are always delivered there.
 */
public class PlayerManager implements PlayerEngine.Callback {
    private static final String TAG = "PlayerManager";
    /**
     * File under the app's files directory that holds the current index followed by the queue, as
     * a marshalled Parcel.
     */
    private static final String QUEUE_FILE = "play_queue.dat";
    /**
     * Milliseconds between the position updates sent to the pages while playing.
     */
    private static final long TICK_INTERVAL = 500;

    /**
     * Player-side observer (the service, the lock screen, widgets): told after any change of song,
     * play state or queue.
     */
    public interface StateListener {
        void onPlayerStateChanged();
    }

    /**
     * One-method visitor over the player's outputs (handed an {@link audio.AudioProcessor} or an
     * {@link audio.ReplayGainItem}); filterMusic reloads the song when a call returns true.
     */
    public interface OutputVisitor {
        boolean visit(Object output);
    }

    /**
     * One-method action over the player's outputs.
     */
    public interface OutputAction {
        void apply(Object output);
    }

    private static PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists, so a page or listener can register or unregister itself from inside a
     * callback while the list is being walked.
     */
    private final List<Page> pages = new CopyOnWriteArrayList<>();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<Music> queue = new ArrayList<>();
    /**
     * Indices left by moveTo, newest last, at most 100; previous pops from it in shuffle. It is
     * cleared whenever the queue order or the play mode changes, since stored indices would then
     * point at other songs.
     */
    private final List<Integer> history = new ArrayList<>();
    private final Random random = new Random();
    private final PlayerEngine engine;
    private final PlayerOutput output;
    private final WidgetSkinManager skinManager = new WidgetSkinManager();
    private final WidgetUpdater widgetUpdater = new WidgetUpdater();
    /**
     * -1 means no current song, which holds exactly while the queue is empty.
     */
    private int currentIndex = -1;
    /**
     * Song whose file the engine holds; loadCurrent compares it by identity to skip reloading, and
     * it is set to null whenever the engine is stopped or the index moves.
     */
    private Music loadedMusic;
    /**
     * Last song whose play was recorded, so loading the same song object again does not count a
     * second play.
     */
    private Music lastRecorded;
    private PlayMode playMode;
    /**
     * Set on the first restore attempt, whether or not it succeeds, so the file is read at most
     * once per process.
     */
    private boolean restored;
    /**
     * Position in milliseconds to seek to at the next load of the current song; getProgress also
     * reports it while nothing is prepared, for example the restored progress after a restart.
     */
    private int pendingPosition;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first means that posting this runnable again, as each
            // dispatchPlayState does, still leaves a single chain of updates.
            handler.removeCallbacks(this);
            int position = getProgress();
            for (Page page : pages) {
                page.onPositionChanged(position);
            }
            // Reschedules only while playing; after a pause the last run sends the final position
            // and the chain ends.
            if (engine.isPlaying()) {
                handler.postDelayed(this, TICK_INTERVAL);
            }
        }
    };

    private PlayerManager() {
        engine = new PlayerEngine(this);
        output = new PlayerOutput(engine);
        // An unknown stored value falls back to shuffle through PlayMode.valueOf.
        playMode = PlayMode.valueOf(MusicPreferences.getInstance().getPlayMode());
        // The widget updater is registered from the start, so the widgets redraw on every state
        // change.
        stateListeners.add(widgetUpdater);
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private Context getContext() {
        return ApplicationHolder.getInstance().getContext();
    }

    // ---- pages and events ----

    public void addListener(Page page) {
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }

    public void removeListener(Page page) {
        pages.remove(page);
    }

    public List<Page> getPages() {
        // A snapshot, so callers may iterate it while pages register or unregister.
        return new ArrayList<>(pages);
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once; from another thread it is posted, so there the
        // callbacks arrive after the calling method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Hands the event to every registered page.
     */
    public void postEvent(final Object event) {
        // The loop runs on the main thread, so pages receive events there even when posted from a
        // background thread.
        runOnMain(() -> {
            for (Page page : pages) {
                page.onEvent(event);
            }
        });
    }

    private void reloadPages() {
        runOnMain(() -> {
            for (Page page : pages) {
                page.reloadData();
            }
        });
    }

    /**
     * A setting that screens show (lyric settings and the like) changed.
     */
    public void notifySettingsChanged(Object settings) {
        postEvent(settings);
    }

    /**
     * The current song's data changed (tags or file); the pages show it again.
     */
    public void notifyMusicChanged() {
        runOnMain(() -> {
            dispatchMusicChanged();
            notifyStateListeners();
        });
    }

    /**
     * Song lists of the library changed (songs added to or removed from sets).
     */
    public void notifyMusicListChanged() {
        reloadPages();
    }

    /**
     * The order of a list changed.
     */
    public void notifySortChanged() {
        reloadPages();
    }

    /**
     * The library lists must be reloaded (sort, playlist or display changes).
     */
    public void refresh() {
        reloadPages();
    }

    /**
     * Drops queued songs that are gone from the library (deleted or hidden) and tells the pages.
     */
    public void refreshQueue() {
        runOnMain(() -> {
            boolean changed = false;
            // Walks backwards so that removing an entry does not shift the indices still to be
            // visited.
            for (int i = queue.size() - 1; i >= 0; i--) {
                Music music = queue.get(i);
                // Only entries with a path whose file no longer exists are removed; songs without
                // a path stay.
                if (music.getPath() != null && !music.getPath().isEmpty() && !new File(music.getPath()).exists()) {
                    // removeIndex may also stop or move the current song; queueChanged then saves
                    // and notifies once for all the removals.
                    changed |= removeIndex(i);
                }
            }
            if (changed) {
                queueChanged();
            } else {
                // Even with nothing removed, the pages still refresh their queue view.
                dispatchQueueChanged();
            }
            reloadPages();
        });
    }

    public void refreshTheme() {
        notifyStateListeners();
    }

    public void refreshArtwork() {
        notifyMusicChanged();
    }

    public void refreshPlayerState() {
        runOnMain(() -> {
            dispatchMusicChanged();
            dispatchPlayState();
            notifyStateListeners();
        });
    }

    /**
     * The sleep option was switched off: the timer is cancelled.
     */
    public void refreshSleepOption() {
        SleepTimer.getInstance().cancel();
    }

    private void dispatchMusicChanged() {
        Music music = getCurrentMusic();
        // The theme manager gets the new song before the pages are told of it.
        ThemeManager.getInstance().updateThemeForMusic(music);
        for (Page page : pages) {
            page.onMusicChanged(music);
        }
    }

    private void dispatchPlayState() {
        boolean playing = isPlaying();
        for (Page page : pages) {
            page.onPlayStateChanged(playing);
        }
        // While playing, the tick is posted so position updates begin; otherwise one run at once
        // sends the current position and, with the engine not playing, schedules nothing more.
        if (playing) {
            handler.post(tick);
        } else {
            tick.run();
        }
        postEvent(new MusicPlayEvent(playing ? 1 : 0));
        ShakeManager.getInstance().refresh();
    }

    private void notifyStateListeners() {
        for (StateListener listener : stateListeners) {
            listener.onPlayerStateChanged();
        }
    }

    private void queueChanged() {
        // Saved first so the file matches what the pages are told; state listeners run on the main
        // thread.
        saveQueue();
        dispatchQueueChanged();
        runOnMain(this::notifyStateListeners);
    }

    private void dispatchQueueChanged() {
        // Emptiness is read now, before the posted delivery runs, so pages see the state at the
        // time of the change.
        final boolean empty = queue.isEmpty();
        runOnMain(() -> {
            for (Page page : pages) {
                if (empty) {
                    page.onQueueCleared();
                }
                page.refreshQueue();
            }
        });
        postEvent(new MusicListChangedEvent(1, queue.size()));
    }

    // ---- state ----

    private void restoreIfNeeded() {
        if (restored) {
            return;
        }
        restored = true;
        Context context = getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), QUEUE_FILE);
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read into one array sized from its length; the loop keeps reading
            // because one read may return fewer bytes, and it stops early at the end of the
            // stream.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            parcel.setDataPosition(0);
            // Must match the order saveQueue writes: the index int first, then the typed list of
            // songs.
            int index = parcel.readInt();
            List<Music> list = new ArrayList<>();
            parcel.readTypedList(list, Music.CREATOR);
            queue.clear();
            queue.addAll(list);
            // The saved index is clamped into the restored queue, e.g. index 7 with 5 songs gives
            // 4, and an empty queue gives -1.
            currentIndex = queue.isEmpty() ? -1 : Math.max(0, Math.min(index, queue.size() - 1));
            // The saved progress is a pair of song id and position; it is used only when the id
            // belongs to the restored current song, so another song's position is never applied.
            int[] progress = MusicPreferences.getInstance().getMusicProgress();
            Music current = getCurrentMusic();
            if (current != null && progress[0] == current.getId()) {
                pendingPosition = progress[1];
            }
        } catch (Exception e) {
            // Any failure leaves an empty queue rather than a half-read one.
            Log.w(TAG, "queue not restored", e);
            queue.clear();
            currentIndex = -1;
        } finally {
            parcel.recycle();
        }
    }

    private void saveQueue() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        // FileOutputStream truncates the file, so each save replaces the whole previous queue.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), QUEUE_FILE))) {
            parcel.writeInt(currentIndex);
            parcel.writeTypedList(queue);
            out.write(parcel.marshall());
        } catch (Exception e) {
            Log.w(TAG, "queue not saved", e);
        } finally {
            parcel.recycle();
        }
    }

    private void saveProgress() {
        Music music = getCurrentMusic();
        if (music != null) {
            // Stored as song id with position, so a restore can tell whether the position belongs
            // to the song it brings back.
            MusicPreferences.getInstance().setMusicProgress(music.getId(), getProgress());
        }
    }

    /**
     * The song at the current index; a placeholder song when the queue is empty.
     */
    public Music getCurrentMusic() {
        restoreIfNeeded();
        // An index out of range falls back to the first song, and an empty queue gives a
        // placeholder rather than null, so callers need no null check.
        if (currentIndex < 0 || currentIndex >= queue.size()) {
            return queue.isEmpty() ? Music.createDefault() : queue.get(0);
        }
        return queue.get(currentIndex);
    }

    public int getCurrentIndex() {
        restoreIfNeeded();
        return currentIndex;
    }

    /**
     * A copy of the play queue.
     */
    public List<Music> getQueue(boolean copy) {
        restoreIfNeeded();
        return new ArrayList<>(queue);
    }

    public int getQueueSize() {
        restoreIfNeeded();
        return queue.size();
    }

    public boolean isPlaying() {
        return engine.isPlaying();
    }

    /**
     * Playback goes to no remote device in this player.
     */
    public boolean isCasting() {
        return false;
    }

    /**
     * Position in the current song, in milliseconds.
     */
    public int getProgress() {
        // Before a load, after a restore, stop or error, the pending position is reported, so the
        // seek bar shows where playback will resume.
        if (engine.isPrepared()) {
            return engine.getPosition();
        }
        return pendingPosition;
    }

    /**
     * Length of the loaded song in milliseconds (0 when none is loaded).
     */
    public int getDuration() {
        return engine.getDuration();
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public boolean isFavorite(Music music) {
        return music != null && music.isFavorite();
    }

    public PlayerEngine getPlayerEngine() {
        return engine;
    }

    /**
     * The saved looks of the home-screen widgets.
     */
    public WidgetSkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * Draws the home-screen widgets.
     */
    public WidgetUpdater getWidgetUpdater() {
        return widgetUpdater;
    }

    public int getAudioSessionId() {
        return engine.getAudioSessionId();
    }

    // ---- control ----

    private boolean loadCurrent() {
        Music music = getCurrentMusic();
        // With no current index the placeholder would be loaded, which is refused here.
        if (currentIndex < 0 || music == null) {
            return false;
        }
        // Identity check: the same song object, still prepared, is reused, so play after pause
        // resumes instead of restarting the file.
        if (music == loadedMusic && engine.isPrepared()) {
            return true;
        }
        String path = getPlayPath(music);
        // An empty path or a failed load leaves nothing loaded, and play then returns without
        // starting.
        if (TextUtils.isEmpty(path) || !engine.load(path)) {
            loadedMusic = null;
            return false;
        }
        loadedMusic = music;
        // The equalizer is attached to the engine's session after each successful load.
        EqualizerManager.getInstance().attach(engine.getAudioSessionId());
        if (music != lastRecorded) {
            lastRecorded = music;
            // The play count is written on a background thread, off the main thread.
            BackgroundExecutor.execute(() -> MusicDatabase.getInstance().recordPlay(music));
        }
        // Stored speed and pitch are applied before the seek and the start.
        engine.setSpeed(MusicPreferences.getInstance().getPlaySpeed());
        engine.setPitch(MusicPreferences.getInstance().getPlayPitch());
        output.applyToCurrent(music);
        // The pending position is used once and then cleared, so later loads start from 0 unless
        // something sets it again.
        if (pendingPosition > 0) {
            engine.seekTo(pendingPosition);
        }
        pendingPosition = 0;
        return true;
    }

    private static String getPlayPath(Music music) {
        return music.getPath();
    }

    private void startService() {
        Context context = getContext();
        // The service is started only when it is not already running.
        if (context != null && !MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(context, MusicPlayService.ACTION_START);
        }
    }

    public void play() {
        restoreIfNeeded();
        if (queue.isEmpty()) {
            return;
        }
        // A non-empty queue with no current song starts from its first entry.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (!loadCurrent()) {
            return;
        }
        // Audio focus is requested before the engine starts.
        AudioFocusHelper.getInstance().requestFocus();
        engine.start();
        startService();
        dispatchPlayState();
        notifyStateListeners();
    }

    public void pause() {
        if (engine.isPlaying()) {
            engine.pause();
            // Progress is saved only when something was actually paused; the play state goes out
            // to pages either way.
            saveProgress();
        }
        dispatchPlayState();
        notifyStateListeners();
    }

    public void stop() {
        saveProgress();
        // Kept as pending so that the next play, which reloads because stop unloads the file,
        // seeks back to this position.
        pendingPosition = getProgress();
        engine.stop();
        loadedMusic = null;
        dispatchPlayState();
        notifyStateListeners();
    }

    public void playPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Play again after an interruption (the resume offer).
     */
    public void resumePlay() {
        if (!isPlaying()) {
            play();
        }
    }

    /**
     * Moves to the next song (random one in shuffle) and plays it; after the last song the queue
     * starts over.
     */
    public void next() {
        // Restoring first makes a fresh process skip within the saved queue rather than an empty
        // one.
        restoreIfNeeded();
        if (queue.isEmpty()) {
            return;
        }
        moveTo(nextIndex(true));
    }

    public void previous() {
        restoreIfNeeded();
        if (queue.isEmpty()) {
            return;
        }
        int index;
        // In shuffle, previous walks back through the songs actually played; the popped index is
        // not pushed again, so repeated presses go further back, and an index beyond a shortened
        // queue falls back to 0.
        if (playMode.isShuffle() && !history.isEmpty()) {
            index = history.remove(history.size() - 1);
            if (index >= queue.size()) {
                index = 0;
            }
            playIndex(index, false);
            return;
        }
        // Outside shuffle, or with no history, it steps back one and wraps from the first song to
        // the last, e.g. index 0 in a 5-song queue goes to 4.
        index = currentIndex - 1;
        if (index < 0) {
            index = queue.size() - 1;
        }
        moveTo(index);
    }

    /**
     * Index to play next, or -1 when playback should end; fromUser marks a skip by the user, which
     * ignores repeat-one and always wraps, while onCompletion passes false.
     */
    private int nextIndex(boolean fromUser) {
        int size = queue.size();
        if (playMode.isShuffle() && size > 1) {
            int index;
            // Draws again until the index differs from the current one; with more than one song
            // this ends, e.g. size 2 with current 0 always gives 1.
            do {
                index = random.nextInt(size);
            } while (index == currentIndex);
            return index;
        }
        if (!fromUser && playMode.isRepeatOne()) {
            return currentIndex;
        }
        int index = currentIndex + 1;
        if (index >= size) {
            // At the end of the queue a user skip wraps to 0; an automatic advance wraps only when
            // the mode loops, so in-order mode returns -1 and playback stops.
            return fromUser || playMode.isLoop() ? 0 : -1;
        }
        return index;
    }

    private void moveTo(int index) {
        // Only real moves are recorded, and the history keeps the newest 100 by dropping the
        // oldest.
        if (currentIndex >= 0 && index != currentIndex) {
            history.add(currentIndex);
            if (history.size() > 100) {
                history.remove(0);
            }
        }
        // Position is not kept, so the new song starts from the beginning.
        playIndex(index, false);
    }

    private void playIndex(int index, boolean keepPosition) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        // Progress of the song being left is saved before the index changes, because saveProgress
        // reads the current song.
        saveProgress();
        currentIndex = index;
        if (!keepPosition) {
            pendingPosition = 0;
        }
        // Cleared so loadCurrent loads the file again even when the same song object sits at the
        // new index.
        loadedMusic = null;
        saveQueue();
        runOnMain(() -> {
            dispatchMusicChanged();
        });
        play();
    }

    /**
     * Seeks to the position; fromUser is passed along by screens that track touches.
     */
    public void seekTo(int position, boolean fromUser) {
        if (engine.isPrepared()) {
            engine.seekTo(position);
        } else {
            // With no song loaded the position waits for the next load; a negative value becomes
            // 0.
            pendingPosition = Math.max(0, position);
        }
        // One tick run sends the new position to the pages at once; it reschedules itself only
        // while playing.
        tick.run();
    }

    /**
     * Seeks by a step, forwards or (negative) backwards.
     */
    public void seekBy(int step, boolean fromUser) {
        int duration = engine.getDuration();
        // Clamped to the song's length when known and to 0 below, e.g. progress 5000 with step
        // -10000 gives 0.
        int position = getProgress() + step;
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        seekTo(Math.max(0, position), fromUser);
    }

    public void setPlayMode(PlayMode mode) {
        if (mode == null) {
            return;
        }
        playMode = mode;
        MusicPreferences.getInstance().setPlayMode(mode.getValue());
        // History holds shuffle jumps, so it is dropped when the mode changes.
        history.clear();
        runOnMain(() -> {
            for (Page page : pages) {
                page.onPlayModeChanged();
            }
            notifyStateListeners();
        });
    }

    public void setSpeed(float speed, boolean save) {
        if (save) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
        }
        engine.setSpeed(speed);
        postEvent(SpeedPitchHelper.getCurrentEvent());
    }

    public void setPitch(float pitch, boolean save) {
        if (save) {
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
        engine.setPitch(pitch);
        postEvent(SpeedPitchHelper.getCurrentEvent());
    }

    /**
     * Adds the song to favourites, or takes it out; returns whether it is a favourite now.
     */
    public boolean toggleFavorite(Music music) {
        // The placeholder song (id -1) and null are refused, and false is returned for them.
        if (music == null || music.getId() == -1) {
            return false;
        }
        final boolean favorite = !music.isFavorite();
        final List<Music> list = new ArrayList<>();
        list.add(music);
        // Each queued entry with the same id is updated too, since the queue may hold separate
        // objects for the song.
        for (Music item : queue) {
            if (item.getId() == music.getId()) {
                item.setFavorite(favorite);
            }
        }
        music.setFavorite(favorite);
        MusicDatabase.getInstance().setFavorite(list, favorite);
        runOnMain(() -> {
            dispatchMusicChanged();
            notifyStateListeners();
        });
        reloadPages();
        return favorite;
    }

    // ---- playing lists ----

    /**
     * Plays the queue entry at index; the first argument (a source view or set) is unused.
     */
    public void playAt(Object source, int index) {
        restoreIfNeeded();
        // Indices outside the queue are ignored rather than clamped.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        moveTo(index);
    }

    /**
     * Replaces the queue with the list and plays it from index; source says which screen started
     * it.
     */
    public void playList(List list, int index, int source) {
        setQueue(list, index);
    }

    /**
     * Replaces the queue with the set's list and plays the given song.
     */
    public void playList(MusicSet set, List list, Music music, int source) {
        play(list, music, source);
    }

    /**
     * Replaces the queue with the list and plays it from the start (the current song if it is in
     * the list).
     */
    public void playList(Object source, List list) {
        // The current song's place in the new list becomes the start; when it is absent, indexOf
        // gives -1, which becomes 0.
        int index = list == null ? 0 : Math.max(0, list.indexOf(getCurrentMusic()));
        setQueue(list, index);
    }

    public void play(List list, Music music, int source) {
        // A song missing from the list is put in front of a copy of it, so the caller's list is
        // left unchanged and the song plays first.
        int index = list == null ? -1 : list.indexOf(music);
        if (index < 0 && music != null) {
            List<Music> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
            copy.add(0, music);
            list = copy;
            index = 0;
        }
        setQueue(list, Math.max(0, index));
    }

    /**
     * Plays one song, put into the queue after the current one.
     */
    public void playMusic(Object source, Music music, int flag) {
        if (music == null) {
            return;
        }
        restoreIfNeeded();
        // A song already queued is played where it is, without a second entry.
        int index = indexOf(music);
        if (index < 0) {
            // Inserted right after the current song; with an empty queue (index -1) this is 0.
            index = Math.min(currentIndex + 1, queue.size());
            queue.add(index, music);
            queueChanged();
        }
        moveTo(index);
    }

    /**
     * Plays the whole set (in the play mode's order) from its first song.
     */
    public void playAll(MusicSet set, List list) {
        if (list == null) {
            list = loadSet(set);
        }
        // In shuffle the start is a random song, otherwise the first; an empty list still reaches
        // setQueue, which clears the queue.
        setQueue(list, playMode.isShuffle() && list.size() > 0 ? random.nextInt(list.size()) : 0);
    }

    public void playAll(List list, int index) {
        setQueue(list, index);
    }

    /**
     * Plays the set in shuffle mode from a random song.
     */
    public void playShuffle(MusicSet set, List list) {
        if (list == null) {
            list = loadSet(set);
        }
        if (!playMode.isShuffle()) {
            setPlayMode(PlayMode.valueOf(PlayMode.SHUFFLE));
        }
        setQueue(list, list.isEmpty() ? 0 : random.nextInt(list.size()));
    }

    private List loadSet(MusicSet set) {
        if (set == null) {
            return new ArrayList<>();
        }
        List list = MusicDatabase.getInstance().getMusicList(set);
        return list == null ? new ArrayList<>() : list;
    }

    private void setQueue(List list, int index) {
        restoreIfNeeded();
        // Both queue and history start fresh, since old indices mean nothing in the new list.
        queue.clear();
        history.clear();
        if (list != null) {
            for (Object item : list) {
                // Entries that are not Music are dropped, so the queue holds only songs.
                if (item instanceof Music) {
                    queue.add((Music) item);
                }
            }
        }
        // An empty list stops playback and leaves an empty queue.
        if (queue.isEmpty()) {
            currentIndex = -1;
            stop();
            queueChanged();
            return;
        }
        // The start index is clamped, e.g. 9 for a 3-song list gives 2.
        currentIndex = Math.max(0, Math.min(index, queue.size() - 1));
        // Cleared so play loads the new current song even if the same object was loaded before.
        loadedMusic = null;
        pendingPosition = 0;
        queueChanged();
        runOnMain(this::dispatchMusicChanged);
        play();
    }

    /**
     * Puts the song (or list of songs) right after the current song.
     */
    public void playNext(Object musics) {
        restoreIfNeeded();
        List<Music> list = toList(musics);
        if (list.isEmpty()) {
            return;
        }
        boolean wasEmpty = queue.isEmpty();
        // Songs are moved, not duplicated: queued copies, found by equals, are taken out first,
        // currentIndex shifts down when an earlier entry goes, and the current song itself stays
        // where it is.
        Music current = wasEmpty ? null : getCurrentMusic();
        for (Music music : list) {
            int index = indexOf(music);
            if (index >= 0 && music != current && queue.get(index) != current) {
                queue.remove(index);
                if (index < currentIndex) {
                    currentIndex--;
                }
            }
        }
        // Insertion starts right after the current song and keeps the list's order, e.g. with
        // current 2, songs A and B end up at 3 and 4.
        int insert = wasEmpty ? 0 : currentIndex + 1;
        for (Music music : list) {
            // The current song is never inserted a second time.
            if (current != null && music.equals(current)) {
                continue;
            }
            queue.add(insert++, music);
        }
        // An empty queue takes the first inserted song as current without starting playback.
        if (wasEmpty) {
            currentIndex = 0;
            runOnMain(this::dispatchMusicChanged);
        }
        queueChanged();
    }

    /**
     * Adds the song (or list of songs) at the end of the queue; songs already queued are skipped.
     */
    public void enqueue(Object musics) {
        restoreIfNeeded();
        List<Music> list = toList(musics);
        if (list.isEmpty()) {
            return;
        }
        boolean wasEmpty = queue.isEmpty();
        for (Music music : list) {
            // Songs already queued, by equals, are skipped.
            if (indexOf(music) < 0) {
                queue.add(music);
            }
        }
        if (wasEmpty && !queue.isEmpty()) {
            currentIndex = 0;
            runOnMain(this::dispatchMusicChanged);
        }
        queueChanged();
    }

    /**
     * Accepts one Music or a List; anything else, including null, gives an empty list, and
     * non-Music items in a list are skipped.
     */
    private static List<Music> toList(Object musics) {
        List<Music> list = new ArrayList<>();
        if (musics instanceof Music) {
            list.add((Music) musics);
        } else if (musics instanceof List) {
            for (Object item : (List) musics) {
                if (item instanceof Music) {
                    list.add((Music) item);
                }
            }
        }
        return list;
    }

    private int indexOf(Music music) {
        return queue.indexOf(music);
    }

    // ---- queue editing ----

    /**
     * Takes one entry out of the queue (the song playing moves on to the next one).
     */
    public void removeAt(int index) {
        restoreIfNeeded();
        if (removeIndex(index)) {
            queueChanged();
        }
    }

    /**
     * Removes one entry and keeps the current song consistent; it returns false only for an index
     * out of range, and callers run queueChanged afterwards.
     */
    private boolean removeIndex(int index) {
        if (index < 0 || index >= queue.size()) {
            return false;
        }
        queue.remove(index);
        // Stored history indices would point at shifted entries after a removal.
        history.clear();
        // The last song is gone: playback stops and the pages get the placeholder song.
        if (queue.isEmpty()) {
            currentIndex = -1;
            engine.stop();
            loadedMusic = null;
            runOnMain(() -> {
                dispatchMusicChanged();
                dispatchPlayState();
            });
            return true;
        }
        // Removing an earlier entry shifts the current song down by one.
        if (index < currentIndex) {
            currentIndex--;
        } else if (index == currentIndex) {
            // Read before stopping, because stop makes isPlaying false.
            boolean playing = isPlaying();
            // The removed song's successor now sits at the same index; removing the last entry
            // wraps to 0.
            if (currentIndex >= queue.size()) {
                currentIndex = 0;
            }
            loadedMusic = null;
            engine.stop();
            runOnMain(this::dispatchMusicChanged);
            // Playback goes on with the next song only if it was playing; otherwise the new song
            // is shown paused.
            if (playing) {
                play();
            } else {
                runOnMain(this::dispatchPlayState);
            }
        }
        return true;
    }

    public void removeMusic(Music music) {
        restoreIfNeeded();
        boolean changed = false;
        // Walks backwards so removals do not shift indices still to be visited; each equal entry
        // is removed.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i).equals(music)) {
                changed |= removeIndex(i);
            }
        }
        if (changed) {
            queueChanged();
        }
    }

    /**
     * Takes every song under the folder out of the queue.
     */
    public void removeFolder(String path) {
        if (path == null) {
            return;
        }
        restoreIfNeeded();
        // The separator is added so the prefix matches only inside the folder, e.g. /music/a does
        // not remove /music/ab/song.mp3.
        String prefix = path.endsWith(File.separator) ? path : path + File.separator;
        boolean changed = false;
        for (int i = queue.size() - 1; i >= 0; i--) {
            String musicPath = queue.get(i).getPath();
            if (musicPath != null && musicPath.startsWith(prefix)) {
                changed |= removeIndex(i);
            }
        }
        if (changed) {
            queueChanged();
        }
    }

    /**
     * Moves one queue entry (a drag step); the current song keeps playing.
     */
    public void moveItem(int from, int to) {
        restoreIfNeeded();
        if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size() || from == to) {
            return;
        }
        Music current = currentIndex >= 0 ? queue.get(currentIndex) : null;
        // A swap equals a move only when the two positions are next to each other; for a farther
        // pair the entries between them stay where they are.
        Collections.swap(queue, from, to);
        if (current != null) {
            // The current song is found again by equals, so its index follows it and playback is
            // not interrupted.
            currentIndex = queue.indexOf(current);
        }
        history.clear();
        saveQueue();
        // Only state listeners are told here; the pages get no queue callback.
        notifyStateListeners();
    }

    // ---- song updates ----

    /**
     * Copies the edited song's data into its queue entries.
     */
    public void updateMusic(Music music) {
        if (music == null) {
            return;
        }
        boolean changed = false;
        for (Music item : queue) {
            // Other objects with the same id get the edited data copied in; an entry that is the
            // edited object already has it. Nothing is saved or announced unless the song is
            // queued.
            if (item != music && item.getId() == music.getId()) {
                music.copyTo(item);
                changed = true;
            } else if (item == music) {
                changed = true;
            }
        }
        if (changed) {
            saveQueue();
            notifyMusicChanged();
        }
    }

    public void updateMusics(List musics) {
        if (musics == null) {
            return;
        }
        for (Object item : musics) {
            if (item instanceof Music) {
                Music music = (Music) item;
                for (Music queued : queue) {
                    if (queued != music && queued.getId() == music.getId()) {
                        music.copyTo(queued);
                    }
                }
            }
        }
        // Saved and announced even when no queued song matched.
        saveQueue();
        notifyMusicChanged();
    }

    /**
     * Lets the matcher change queue entries in place; the pages are told when one changed. The
     * second argument is unused.
     */
    public void updateMusics(MusicFilters.MusicMatcher matcher, Object unused) {
        boolean changed = false;
        for (int i = 0; i < queue.size(); i++) {
            // The non-short-circuit or keeps calling the matcher on every entry even after one
            // returned true.
            changed |= matcher.accept(queue.get(i), i);
        }
        if (changed) {
            saveQueue();
            notifyMusicChanged();
        }
    }

    /**
     * A song's artwork file changed.
     */
    public void updateMusicArtwork(long id, String path) {
        setArtwork(Collections.singleton(id), path);
    }

    /**
     * The artwork of these songs changed.
     */
    public void updateMusicListArtwork(List musics, String path) {
        Set<Long> ids = new HashSet<>();
        for (Object item : musics) {
            // Ids are widened to long to match the set's element type; each item must be a Music
            // or the cast fails.
            ids.add((long) ((Music) item).getId());
        }
        setArtwork(ids, path);
    }

    /**
     * The player's songs with these ids take the artwork path (null for none); the pages show it
     * and the lists are reloaded.
     */
    private void setArtwork(Set<Long> ids, String path) {
        // The queue is walked and saved on the main thread, like the other queue changes.
        runOnMain(() -> {
            for (Music queued : queue) {
                if (ids.contains((long) queued.getId())) {
                    queued.setLyricPath(path);
                }
            }
            saveQueue();
            notifyMusicChanged();
            reloadPages();
        });
    }

    /**
     * Hands the player's audio processor to the visitor; a true answer re-applies it to the song
     * playing. The boolean says whether to do that even when nothing changed.
     */
    public void filterMusic(OutputVisitor visitor, boolean force) {
        // The visitor is always called; force decides only whether the output is applied again
        // when it answers false.
        if (visitor.visit(output) || force) {
            // Applied only to a loaded song; with nothing loaded, the next loadCurrent applies the
            // output anyway.
            Music music = loadedMusic;
            if (music != null) {
                output.applyToCurrent(music);
            }
        }
    }

    /**
     * Runs the action on each player output (replay-gain mode changes and the like).
     */
    public void updatePlayers(OutputAction action, boolean force) {
        action.apply(output);
        // The output is applied again to the loaded song after each action.
        Music music = loadedMusic;
        if (music != null) {
            output.applyToCurrent(music);
        }
    }

    /**
     * Volume of the player (0..1 on each side), for fades, balance and ducking.
     */
    public void setVolume(float left, float right) {
        output.setBaseVolume(left, right);
    }

    /**
     * Left/right balance of the equalizer screen (0..1 each).
     */
    public void setBalance(float left, float right) {
        output.setBalance(left, right);
    }

    // ---- PlayerEngine.Callback ----

    @Override
    public void onCompletion() {
        runOnMain(() -> {
            // When the sleep timer claims the end of this song, the same song is rewound and
            // playback is not restarted.
            if (SleepTimer.getInstance().onSongCompleted()) {
                pendingPosition = 0;
                engine.seekTo(0);
                dispatchPlayState();
                notifyStateListeners();
                return;
            }
            int index = nextIndex(false);
            // End of the queue in in-order mode: the engine stops and the first song becomes
            // current, but it is not loaded.
            if (index < 0) {
                engine.seekTo(0);
                currentIndex = 0;
                loadedMusic = null;
                engine.stop();
                dispatchMusicChanged();
                dispatchPlayState();
                notifyStateListeners();
                return;
            }
            // Repeat-one, or a one-song queue that wraps to index 0, restarts the same file
            // without reloading it.
            if (index == currentIndex) {
                engine.seekTo(0);
                engine.start();
                dispatchPlayState();
                return;
            }
            // Any other index moves there, records history and loads the new song.
            moveTo(index);
        });
    }

    @Override
    public void onError() {
        runOnMain(() -> {
            // Dropping the loaded song makes the next play reload the file, since the engine is no
            // longer prepared.
            loadedMusic = null;
            dispatchPlayState();
            notifyStateListeners();
        });
    }
}
