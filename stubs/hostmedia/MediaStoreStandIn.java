/*
 * Every matched query starts with refresh, which walks the music folder and brings an in-memory
 * SQLite table up to date: new or changed files go through addFile, and vanished ones go through
 * removeFile. The album, artist and genre answers are SQL views over that table, so they change
 * along with it. Ids live only as long as this provider object, because the database and the id
 * maps are held in memory. The system store is different: it keeps a lasting database fed by a
 * background scanner.
 */
package hostmedia;

/*
 * Stand-in for the host's media store: the system provider behind the "media" authority
 * (android.provider.MediaStore) that a device fills by scanning its storage. It answers the
 * MediaStore.Audio queries the app makes (audio/media, audio/media/#, audio/media/#/genres,
 * audio/albums, audio/artists, audio/genres, audio/genres/#/members) from the audio files in the
 * device's music folder (Environment.getExternalStoragePublicDirectory(DIRECTORY_MUSIC)), with
 * tags and durations read from the files by jaudiotagger. Projection, selection and sortOrder are
 * honoured by running the query on an in-memory SQLite copy of the folder's contents. It is not
 * declared in the app's manifest: the start and the tests register it under the authority
 * "media", as the system would (Robolectric.buildContentProvider(MediaStoreStandIn.class)
 * .create("media")). Like the system it also keeps the pictures the app saves (images/media): it
 * creates each file by folder and name and opens it through its uri.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int AUDIO_ID_GENRES = 3;
    private static final int ALBUMS = 4;
    private static final int ALBUM_ID = 5;
    private static final int ARTISTS = 6;
    private static final int GENRES = 7;
    private static final int GENRE_ID = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final int IMAGES = 10;
    private static final int IMAGE_ID = 11;

    private static final String[] EXTENSIONS = {"mp3", "m4a", "aac", "flac", "ogg", "oga", "opus", "wav", "wma", "amr", "mp4", "3gp"};
    private static final Pattern NUMERIC_GENRE = Pattern.compile("^\\((\\d+)\\)(.*)$");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "*" segment matches any volume name, and every volume gets the same rows. In the
        // system store, the internal volume holds content of its own.
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#/genres", AUDIO_ID_GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;
    /** What each file looked like when it was read: path to "lastModified:length". */
    private final Map<String, String> fileStamps = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();
    private long nextAudioId = 1;

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        db = SQLiteDatabase.create(null);
        // This audio table has no is_pending column, so a song still pending is listed at once.
        // The system store leaves pending items out of queries by default.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, album_artist TEXT, composer TEXT, genre TEXT, genre_id INTEGER,"
                + " duration INTEGER, track INTEGER, year INTEGER, bitrate INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                + " is_notification INTEGER, is_podcast INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " relative_path TEXT, volume_name TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, is_pending INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, max(album_artist) AS artist,"
                + " max(artist_id) AS artist_id, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear,"
                + " NULL AS album_art FROM audio WHERE is_music = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, count(DISTINCT album_id) AS number_of_albums,"
                + " count(*) AS number_of_tracks FROM audio WHERE is_music = 1 GROUP BY artist_id");
        db.execSQL("CREATE VIEW audio_genre AS SELECT g._id AS _id, g.name AS name, m.audio_id AS audio_id"
                + " FROM genres g JOIN audio_genres_map m ON m.genre_id = g._id");
        db.execSQL("CREATE VIEW genre_members AS SELECT a.*, a._id AS audio_id, m.genre_id AS genre_id"
                + " FROM audio a JOIN audio_genres_map m ON m.audio_id = a._id");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        // The folder is rescanned on every query. The system store does not scan on a query; it
        // serves what its scanner already indexed.
        refresh();
        String table;
        String idColumn = null;
        switch (match) {
            case AUDIO:
                table = "audio";
                break;
            case AUDIO_ID:
                table = "audio";
                idColumn = "_id";
                break;
            case AUDIO_ID_GENRES:
                table = "audio_genre";
                idColumn = "audio_id";
                break;
            case ALBUMS:
                table = "albums";
                break;
            case ALBUM_ID:
                table = "albums";
                idColumn = "_id";
                break;
            case ARTISTS:
                table = "artists";
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_ID:
                table = "genres";
                idColumn = "_id";
                break;
            default:
                table = "genre_members";
                idColumn = "genre_id";
                break;
        }
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        String where = selection;
        if (idColumn != null) {
            // The id is the segment after the table (media/#, media/#/genres, genres/#/members).
            String id = uri.getPathSegments().get(3);
            where = TextUtils.isEmpty(selection) ? idColumn + " = ?" : "(" + selection + ") AND " + idColumn + " = ?";
            args.add(id);
        }
        Cursor cursor = db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case GENRE_MEMBERS:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return "vnd.android.cursor.item/audio";
            case AUDIO_ID_GENRES:
            case GENRES:
                return "vnd.android.cursor.dir/genre";
            case GENRE_ID:
                return "vnd.android.cursor.item/genre";
            case ALBUMS:
                return "vnd.android.cursor.dir/album";
            case ALBUM_ID:
                return "vnd.android.cursor.item/album";
            case ARTISTS:
                return "vnd.android.cursor.dir/artist";
            // Image uris give null here. The system store answers them with an image type.
            default:
                return null;
        }
    }

    /**
     * Adds a file the app wrote (a cut clip, a saved picture) before the next scan finds it.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if ((match != AUDIO && match != IMAGES) || values == null) {
            return null;
        }
        if (!values.containsKey("_data")) {
            // Android 10 on: a new file named by folder and name, which the store creates.
            if (!values.containsKey("_display_name")) {
                return null;
            }
            String folder = values.containsKey("relative_path") ? values.getAsString("relative_path")
                    : match == IMAGES ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MUSIC;
            // The storage root is the folder of the public Music folder, as on a device.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
            String name = values.getAsString("_display_name");
            File created = new File(new File(root, folder), name);
            try {
                created.getParentFile().mkdirs();
                // A taken name gets a number, as on a device: "name (1).ext", "name (2).ext", ...
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                for (int n = 1; !created.createNewFile(); n++) {
                    created = new File(created.getParentFile(),
                            name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
                }
            } catch (IOException e) {
                return null;
            }
            values = new ContentValues(values);
            values.put("_data", created.getAbsolutePath());
            values.put("_display_name", created.getName());
        }
        if (match == IMAGES) {
            long id = db.insert("images", null, values);
            notifyChange(uri);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        refresh();
        File file = new File(values.getAsString("_data"));
        Long id = idOf(file.getAbsolutePath());
        if (id == null && file.exists()) {
            addFile(file);
            id = idOf(file.getAbsolutePath());
        }
        if (id == null) {
            return null;
        }
        ContentValues update = new ContentValues(values);
        update.remove("_id");
        update.remove("_data");
        update.remove("is_pending");
        if (update.size() > 0) {
            db.update("audio", update, "_id = ?", new String[]{String.valueOf(id)});
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == IMAGES || match == IMAGE_ID) {
            // A picture is published by clearing IS_PENDING; its file stays where it was made.
            ContentValues update = new ContentValues(values);
            update.remove("_id");
            update.remove("_data");
            String[] where = whereFor(uri, match == IMAGE_ID, selection, selectionArgs);
            int count = update.size() == 0 ? 0 : db.update("images", update, where[0], argsOf(where));
            notifyChange(uri);
            return count;
        }
        if (match != AUDIO && match != AUDIO_ID) {
            return 0;
        }
        refresh();
        ContentValues update = new ContentValues(values);
        update.remove("_id");
        update.remove("_data");
        // Publishing a pending file: the store reads it again at the next query.
        update.remove("is_pending");
        String[] where = whereFor(uri, match == AUDIO_ID, selection, selectionArgs);
        int count = update.size() == 0 ? 1 : db.update("audio", update, where[0], argsOf(where));
        notifyChange(uri);
        return count;
    }

    /**
     * The file of one song or picture, opened for reading or writing (a clip or a picture the app
     * writes through its uri).
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != AUDIO_ID && match != IMAGE_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        String table = match == AUDIO_ID ? "audio" : "images";
        try (Cursor cursor = db.rawQuery("SELECT _data FROM " + table + " WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Deletes the matching songs and their files, as the system does.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != AUDIO_ID) {
            // Only audio rows can be deleted here, and a picture uri returns 0. The system store
            // also deletes pictures and their files.
            return 0;
        }
        refresh();
        String[] where = whereFor(uri, match == AUDIO_ID, selection, selectionArgs);
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = db.query("audio", new String[]{"_id", "_data"}, where[0], argsOf(where), null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(1));
            }
        }
        for (String path : paths) {
            new File(path).delete();
            removeFile(path);
        }
        notifyChange(uri);
        return paths.size();
    }

    /**
     * [where, args...] for a table uri or a single row.
     */
    private static String[] whereFor(Uri uri, boolean single, String selection, String[] selectionArgs) {
        List<String> result = new ArrayList<>();
        String where = selection;
        if (single) {
            where = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
        }
        result.add(where);
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                result.add(arg);
            }
        }
        if (single) {
            result.add(uri.getPathSegments().get(3));
        }
        return result.toArray(new String[0]);
    }

    private static String[] argsOf(String[] where) {
        String[] args = new String[where.length - 1];
        System.arraycopy(where, 1, args, 0, args.length);
        return args;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private Long idOf(String path) {
        try (Cursor cursor = db.rawQuery("SELECT _id FROM audio WHERE _data = ?", new String[]{path})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    // ------------------------------------------------------------------ the music folder

    /**
     * Brings the table in line with the music folder: new and changed files are read, files that
     * are gone are dropped. A file keeps its id while it stays.
     */
    private void refresh() {
        // Only the public Music folder is scanned. The system store indexes audio anywhere in
        // shared storage.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        List<File> files = new ArrayList<>();
        collect(root, files);
        Set<String> present = new HashSet<>();
        db.beginTransaction();
        try {
            for (File file : files) {
                String path = file.getAbsolutePath();
                present.add(path);
                String stamp = file.lastModified() + ":" + file.length();
                if (stamp.equals(fileStamps.get(path))) {
                    continue;
                }
                addFile(file);
            }
            for (String path : new ArrayList<>(fileStamps.keySet())) {
                if (!present.contains(path)) {
                    removeFile(path);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collect(child, files);
                }
            } else if (isAudio(child.getName())) {
                files.add(child);
            }
        }
    }

    private static boolean isAudio(String name) {
        String extension = extensionOf(name);
        for (String known : EXTENSIONS) {
            if (known.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private void removeFile(String path) {
        Long id = idOf(path);
        if (id != null) {
            String[] args = {String.valueOf(id)};
            db.delete("audio_genres_map", "audio_id = ?", args);
            db.delete("audio", "_id = ?", args);
        }
        fileStamps.remove(path);
    }

    /**
     * Reads one file's tags and header into its row (a new row for a new file).
     */
    private void addFile(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        String title = null;
        String artist = null;
        String album = null;
        String albumArtist = null;
        String composer = null;
        String genre = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        long bitrate = 0;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            AudioHeader header = audioFile.getAudioHeader();
            if (header != null) {
                duration = Math.round(header.getPreciseTrackLength() * 1000d);
                bitrate = header.getBitRateAsNumber() * 1000L;
            }
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = first(tag, FieldKey.TITLE);
                artist = first(tag, FieldKey.ARTIST);
                album = first(tag, FieldKey.ALBUM);
                albumArtist = first(tag, FieldKey.ALBUM_ARTIST);
                composer = first(tag, FieldKey.COMPOSER);
                genre = genreName(first(tag, FieldKey.GENRE));
                track = leadingNumber(first(tag, FieldKey.TRACK));
                year = leadingNumber(first(tag, FieldKey.YEAR));
            }
        } catch (Exception | Error e) {
            // An unreadable file is listed by its name, as a scanner does.
        }
        if (TextUtils.isEmpty(title)) {
            int dot = name.lastIndexOf('.');
            title = dot > 0 ? name.substring(0, dot) : name;
        }
        if (TextUtils.isEmpty(artist)) {
            artist = "<unknown>";
        }
        if (TextUtils.isEmpty(album)) {
            File parent = file.getParentFile();
            album = parent == null ? "<unknown>" : parent.getName();
        }
        File parent = file.getParentFile();
        String parentPath = parent == null ? "/" : parent.getAbsolutePath();
        File storage = Environment.getExternalStorageDirectory();
        String relative = parentPath.startsWith(storage.getAbsolutePath())
                ? parentPath.substring(storage.getAbsolutePath().length()).replaceFirst("^/", "") + "/" : parentPath + "/";

        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", mimeOf(extensionOf(name)));
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", idFor(artistIds, artist));
        values.put("album", album);
        values.put("album_id", idFor(albumIds, album));
        values.put("album_artist", TextUtils.isEmpty(albumArtist) ? artist : albumArtist);
        values.put("composer", composer);
        values.put("genre", genre);
        values.put("duration", duration);
        values.put("track", track);
        values.put("year", year);
        values.put("bitrate", bitrate);
        // date_added is taken from the file's time. In the system store, it is the time the row
        // was added.
        values.put("date_added", file.lastModified() / 1000L);
        values.put("date_modified", file.lastModified() / 1000L);
        boolean ringtone = relative.toLowerCase(Locale.ROOT).contains("ringtone");
        values.put("is_music", ringtone ? 0 : 1);
        values.put("is_ringtone", ringtone ? 1 : 0);
        // is_alarm, is_notification and is_podcast are always 0 here. The system scanner sets them
        // for files in the alarm, notification and podcast folders.
        values.put("is_alarm", 0);
        values.put("is_notification", 0);
        values.put("is_podcast", 0);
        values.put("bucket_id", parentPath.toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent == null ? "" : parent.getName());
        values.put("relative_path", relative);
        values.put("volume_name", "external_primary");

        Long id = idOf(path);
        if (id == null) {
            id = nextAudioId++;
            values.put("_id", id);
            db.insert("audio", null, values);
        } else {
            // A changed file keeps its id but shows when it changed.
            values.remove("date_added");
            db.update("audio", values, "_id = ?", new String[]{String.valueOf(id)});
        }
        db.delete("audio_genres_map", "audio_id = ?", new String[]{String.valueOf(id)});
        if (!TextUtils.isEmpty(genre)) {
            long genreId = idFor(genreIds, genre);
            ContentValues genreRow = new ContentValues();
            genreRow.put("_id", genreId);
            genreRow.put("name", genre);
            db.insertWithOnConflict("genres", null, genreRow, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues map = new ContentValues();
            map.put("audio_id", id);
            map.put("genre_id", genreId);
            db.insertWithOnConflict("audio_genres_map", null, map, SQLiteDatabase.CONFLICT_IGNORE);
            ContentValues genreColumn = new ContentValues();
            genreColumn.put("genre_id", genreId);
            db.update("audio", genreColumn, "_id = ?", new String[]{String.valueOf(id)});
        }
        fileStamps.put(path, file.lastModified() + ":" + file.length());
    }

    private static String first(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ID3v1-style genres come as "(17)" or "(17)Rock": the text wins, a bare number is kept as it
     * is written.
     */
    private static String genreName(String genre) {
        if (TextUtils.isEmpty(genre)) {
            return null;
        }
        Matcher matcher = NUMERIC_GENRE.matcher(genre);
        if (matcher.matches() && !matcher.group(2).trim().isEmpty()) {
            return matcher.group(2).trim();
        }
        return genre;
    }

    private static int leadingNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.substring(0, Math.min(end, 9)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long idFor(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    private static String mimeOf(String extension) {
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
            case "mp4":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "flac":
                return "audio/flac";
            case "ogg":
            case "oga":
                return "audio/ogg";
            case "opus":
                return "audio/opus";
            case "wav":
                return "audio/x-wav";
            case "wma":
                return "audio/x-ms-wma";
            case "amr":
                return "audio/amr";
            case "3gp":
                return "audio/3gpp";
            default:
                return "audio/*";
        }
    }
}
