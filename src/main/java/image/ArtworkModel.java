/*
 * Three static factories build the model from a song's artwork path, a plain path, or a set's path
 * together with the set. getKey is the model's identity: it backs equals and hashCode, and Loader
 * gives it to Glide as the cache key. Glide calls Factory for a Loader, the Loader makes a Fetcher
 * per load, and the Fetcher calls open. open runs openPath on the model's path, and for a set then
 * on each of the set's songs in turn. openPath sends folders to openFolder and audio files to
 * readEmbedded.
 */
package image;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import artwork.ArtworkUtils;

import data.MusicDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Glide model of a song's or a set's artwork. It is resolved on Glide's worker thread: a picture
 * file is read as it is, a song file gives its embedded picture, a folder its cover file or the
 * picture of its first song, and a set the picture chosen for it or that of its first song.
 */
public final class ArtworkModel {
    /**
     * Matched as a lowercase suffix, so "COVER.JPG" counts as a picture.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};
    /**
     * A folder entry is a cover only if its lowercase name starts with one of these plus a dot and
     * ends in a picture extension: "Folder.PNG" matches, "cover_back.jpg" and "cover.mp3" do not.
     */
    private static final String[] COVER_NAMES = {"cover", "folder", "front", "albumart"};

    /**
     * May be null or empty, in which case openPath gives null.
     */
    private final String path;
    /**
     * Set only by forSet; it changes the key format and lets open fall back to the set's songs.
     */
    private final MusicSet musicSet;

    private ArtworkModel(String path, MusicSet musicSet) {
        this.path = path;
        this.musicSet = musicSet;
    }

    public static ArtworkModel forMusic(Music music) {
        return new ArtworkModel(ArtworkUtils.getArtworkPath(music), null);
    }

    public static ArtworkModel forPath(String path) {
        return new ArtworkModel(path, null);
    }

    public static ArtworkModel forSet(MusicSet musicSet) {
        // musicSet must not be null here, as it is dereferenced at once.
        return new ArtworkModel(musicSet.getPath(), musicSet);
    }

    String getKey() {
        if (musicSet != null) {
            // Built from id, name and path only, so it stays the same while these do.
            return "set:" + musicSet.getId() + ':' + musicSet.getName() + ':' + musicSet.getPath();
        }
        // A missing file reports a modification time of 0, the same as a null path.
        File file = path == null ? null : new File(path);
        // The modification time keeps a changed file from showing a stale picture.
        return "path:" + path + ':' + (file == null ? 0 : file.lastModified());
    }

    @Override
    public boolean equals(Object o) {
        // Each call rebuilds both keys, and so touches the file system for path models.
        return o instanceof ArtworkModel && getKey().equals(((ArtworkModel) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /** The picture's bytes, or null when there is none. Runs off the main thread. */
    InputStream open() throws IOException {
        InputStream in = openPath(path);
        if (in != null || musicSet == null) {
            return in;
        }
        // Songs are tried in the order the database returns them; the first that yields any
        // picture wins.
        List<Music> musics = MusicDatabase.getInstance().getMusicList(musicSet);
        if (musics != null) {
            for (Music music : musics) {
                in = openPath(ArtworkUtils.getArtworkPath(music));
                if (in != null) {
                    return in;
                }
            }
        }
        return null;
    }

    static boolean isImageFile(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static InputStream openPath(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // Checked before isFile, since a folder is not a regular file.
        if (file.isDirectory()) {
            return openFolder(file);
        }
        if (!file.isFile()) {
            return null;
        }
        // Judged by name only; any other regular file is read as audio.
        if (isImageFile(path)) {
            return new FileInputStream(file);
        }
        byte[] picture = readEmbedded(file);
        return picture == null ? null : new ByteArrayInputStream(picture);
    }

    private static InputStream openFolder(File folder) throws IOException {
        // listFiles gives null when the folder can't be read.
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        // listFiles gives no set order, so with several cover files whichever is listed first
        // wins.
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String cover : COVER_NAMES) {
                if (name.startsWith(cover + ".") && isImageFile(name)) {
                    return new FileInputStream(file);
                }
            }
        }
        // Second pass: the first non-picture file holding an embedded picture, e.g. a song in the
        // folder.
        for (File file : files) {
            if (file.isFile() && !isImageFile(file.getName())) {
                byte[] picture = readEmbedded(file);
                if (picture != null) {
                    return new ByteArrayInputStream(picture);
                }
            }
        }
        return null;
    }

    /** The picture embedded in an audio file, read by the platform or else from the tag. */
    private static byte[] readEmbedded(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null && picture.length > 0) {
                return picture;
            }
        } catch (RuntimeException ignored) {
            // Not a file the platform reads; the tag reader may still.
        } finally {
            try {
                // Runs whether or not a picture was found or setDataSource threw.
                retriever.release();
            } catch (Exception ignored) {
                // Nothing to release.
            }
        }
        try {
            // Fallback to the tag reader; catching LinkageError as well keeps a class-loading
            // failure in that library from leaving this method.
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTag();
            Artwork artwork = tag == null ? null : tag.getFirstArtwork();
            byte[] picture = artwork == null ? null : artwork.getBinaryData();
            return picture != null && picture.length > 0 ? picture : null;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /** Glide loader of ArtworkModel; ImageLoader registers it. */
    static final class Loader implements ModelLoader<ArtworkModel, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull ArtworkModel model, int width, int height,
                                                   @NonNull Options options) {
            // The cache key is the model's key, so a changed file modification time gives a fresh
            // load.
            return new LoadData<>(new ObjectKey(model.getKey()), new Fetcher(model));
        }

        @Override
        public boolean handles(@NonNull ArtworkModel model) {
            // Every model is accepted; a model with nothing to show fails later in the Fetcher.
            return true;
        }
    }

    static final class Factory implements ModelLoaderFactory<ArtworkModel, InputStream> {

        @NonNull
        @Override
        public ModelLoader<ArtworkModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    private static final class Fetcher implements DataFetcher<InputStream> {
        private final ArtworkModel model;
        private InputStream stream;

        Fetcher(ArtworkModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // Runs on Glide's worker thread; the stream is kept so cleanup can close it.
                stream = model.open();
                if (stream == null) {
                    // No picture is reported as a failure, so Glide shows the request's error
                    // drawable.
                    callback.onLoadFailed(new IOException("no artwork"));
                } else {
                    callback.onDataReady(stream);
                }
            } catch (IOException | RuntimeException e) {
                // Runtime failures are wrapped so the callback always receives an IOException.
                callback.onLoadFailed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }

        @Override
        public void cleanup() {
            // Closes the stream handed to onDataReady once Glide is done with it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // Already closed.
                }
            }
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL marks the data as read from the device.
            return DataSource.LOCAL;
        }
    }
}
