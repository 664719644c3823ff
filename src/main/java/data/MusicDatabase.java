/*
 * Builds SQL over musictbl, music_playlist, playlist, album_picture and hide_folder, and maps the
 * rows onto Music and MusicSet objects. Song lists and counts share buildSetQuery, which turns a
 * set id into a FROM/WHERE clause and appends its bound values to args in the order of its ?
 * placeholders. libraryFilter adds the scan settings to most of these clauses. Grouped sets are
 * built from musictbl together with their artwork choices in album_picture, and playlist 1 is the
 * favourites. Writes over several rows run in one transaction, and tag edits go into the song
 * files through MusicTagWriter once the database work is closed.
 */
package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.MusicPreferences;
import audio.MusicTagWriter;
import media.player.core.data.db.DatabaseManager;
import sort.SortHelper;

/**
 * The music library over the app's database: the songs of every set, the sets of each kind, the
 * playlists and their order, artwork choices and hidden folders. Every call opens and gives back
 * its connection through DatabaseManager and may run on any thread.
 */
public class MusicDatabase {

    /**
     * updateMusic writes every column for 0, otherwise the parts named by these bits.
     */
    public static final int UPDATE_ALL = 0;
    /**
     * These are bits that can be combined: 6 writes both the tags and the artwork column.
     */
    public static final int UPDATE_TAGS = 2;
    public static final int UPDATE_ARTWORK = 4;

    /**
     * readMusic reads these columns by index, and every clause from buildSetQuery must call the
     * song table m. favorite is 1 when the song has a row in playlist 1.
     */
    private static final String MUSIC_COLUMNS = "m._id, m.title, m.artist, m.album, m.album_id, m.data, m.duration, m.size,"
            + " m.date, m.date_modified, m.track, m.year, m.genres, m.bitrate, m.count, m.last_played, m.type, m.artwork,"
            + " m.lyric, m.lyric_offset, m.bucket_id, m.sort,"
            + " EXISTS (SELECT 1 FROM music_playlist f WHERE f.playlist_id = 1 AND f.music_id = m._id) AS favorite";

    /**
     * Created on first use inside the synchronized getInstance, so every thread gets the same
     * object.
     */
    private static MusicDatabase instance;

    private MusicDatabase() {
    }

    public static synchronized MusicDatabase getInstance() {
        if (instance == null) {
            instance = new MusicDatabase();
        }
        return instance;
    }

    /**
     * Every caller pairs this with close in a finally block.
     */
    private SQLiteDatabase open() {
        return DatabaseManager.getInstance().openDatabase();
    }

    private void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    // ------------------------------------------------------------------ songs of a set

    public ArrayList<Music> getMusicList(MusicSet set) {
        return getMusicList(set, false);
    }

    /**
     * The songs of a set, in the order the user chose for it (the song pickers keep their own
     * order, forSelect).
     */
    public ArrayList<Music> getMusicList(MusicSet set, boolean forSelect) {
        ArrayList<Music> list = new ArrayList<>();
        // A null set, or one buildSetQuery has no clause for, gives an empty list rather than
        // null.
        if (set == null) {
            return list;
        }
        List<String> args = new ArrayList<>();
        String from = buildSetQuery(set, args);
        if (from == null) {
            return list;
        }
        // SortHelper's ORDER BY adds no bound values, so args stays in step with the placeholders.
        String sql = "SELECT " + MUSIC_COLUMNS + " FROM " + from
                + " ORDER BY " + SortHelper.getMusicOrder(set.getId(), forSelect);
        readAll(sql, args, list, MusicDatabase::readMusic);
        return list;
    }

    /**
     * FROM and WHERE part (without the word FROM) selecting the songs of a set as m, or null for
     * a set that has no songs in the database (the play queue).
     */
    private String buildSetQuery(MusicSet set, List<String> args) {
        // Ids of 1 and up are playlists; negative ids are the library lists. For the grouped kinds
        // the name carries the artist, album, genre or folder path.
        int id = set.getId();
        String name = set.getName();
        if (id >= 1) {
            // Added before libraryFilter runs because the playlist ? comes first in the text, and
            // rawQuery binds args by position.
            args.add(String.valueOf(id));
            return "musictbl m JOIN music_playlist mp ON mp.music_id = m._id WHERE mp.playlist_id = ? AND "
                    + libraryFilter(args);
        }
        switch (id) {
            case -1:
                return "musictbl m WHERE " + libraryFilter(args);
            case -2:
                // Recently played (-2), recently added (-3) and most played (-11) are capped by
                // limited, each ranked by its own column.
                return limited("m.last_played > 0 AND " + libraryFilter(args), "m.last_played DESC", args);
            case -3:
                return limited(libraryFilter(args), "m.date DESC", args);
            case -11:
                return limited("m.count > 0 AND " + libraryFilter(args), "m.count DESC", args);
            case -4:
                args.add(name);
                return "musictbl m WHERE m.artist = ? AND " + libraryFilter(args);
            case -5:
                args.add(name);
                return "musictbl m WHERE m.album = ? AND " + libraryFilter(args);
            case -8:
                args.add(name);
                return "musictbl m WHERE m.genres = ? AND " + libraryFilter(args);
            case -6:
                args.add(name);
                return "musictbl m WHERE m.folder_path = ? AND " + libraryFilter(args);
            // libraryFilter is not used here because it would drop exactly the songs of hidden
            // folders, so only type 1 is required.
            case -14:
                // The songs of the hidden folders, or of one of them.
                if (!TextUtils.isEmpty(name)) {
                    args.add(name);
                    return "musictbl m WHERE m.type = 1 AND m.folder_path = ?"
                            + " AND m.folder_path IN (SELECT path FROM hide_folder)";
                }
                return "musictbl m WHERE m.type = 1 AND m.folder_path IN (SELECT path FROM hide_folder)";
            case -15:
                // type 0 songs are the ones that libraryFilter's type = 1 rule leaves out.
                return "musictbl m WHERE m.type = 0";
            case -16:
                // Every song still on the device, hidden or removed ones included.
                if (!TextUtils.isEmpty(name)) {
                    args.add(name);
                    return "musictbl m WHERE m.type IN (0, 1) AND m.folder_path = ?";
                }
                return "musictbl m WHERE m.type IN (0, 1)";
            default:
                // Callers read null as no songs: getMusicList returns an empty list and
                // getMusicCount returns 0.
                return null;
        }
    }

    /**
     * Keeps the first songs of an automatic list (by its own order), as many as the limit allows.
     */
    private String limited(String where, String order, List<String> args) {
        int limit = PlaylistLimitSettings.getLimit();
        // A limit of 0 or less means no cap.
        if (limit <= 0) {
            return "musictbl m WHERE " + where;
        }
        args.add(String.valueOf(limit));
        // The subquery picks the capped songs by their ranking, and the outer query is then
        // ordered by the set's own order. With limit 100 and m.count DESC, the 100 most played
        // songs are kept. LIMIT ? is the last placeholder, so its value goes in after the where
        // clause's own values.
        return "musictbl m WHERE m._id IN (SELECT m._id FROM musictbl m WHERE " + where
                + " ORDER BY " + order + " LIMIT ?)";
    }

    /**
     * Songs in the library: not removed, not in a hidden folder, and not left out by the scan
     * settings (short songs, small files, ringtones).
     */
    private String libraryFilter(List<String> args) {
        // The base rule binds nothing; each optional rule below appends its ? and its value
        // together, so args keeps the text order.
        StringBuilder where = new StringBuilder("m.type = 1 AND m.folder_path NOT IN (SELECT path FROM hide_folder)");
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (preferences.isIgnore60sMusic()) {
            where.append(" AND m.duration >= ?");
            args.add(String.valueOf(preferences.getExcludeMusicDuration()));
        }
        if (preferences.isIgnore50kMusic()) {
            where.append(" AND m.size >= ?");
            args.add(String.valueOf(preferences.getExcludeMusicSize()));
        }
        if (preferences.isIgnoreRingtone()) {
            where.append(" AND m.is_ringtone = 0");
        }
        return where.toString();
    }

    /**
     * Indices follow MUSIC_COLUMNS; 22 is the favourite flag computed by EXISTS.
     */
    private static Music readMusic(Cursor cursor) {
        Music music = new Music(cursor.getInt(0));
        music.setTitle(cursor.getString(1));
        music.setArtist(cursor.getString(2));
        music.setAlbum(cursor.getString(3));
        music.setAlbumId(cursor.getLong(4));
        music.setPath(cursor.getString(5));
        music.setDuration(cursor.getLong(6));
        music.setSize(cursor.getLong(7));
        music.setDateAdded(cursor.getLong(8));
        music.setDateModified(cursor.getLong(9));
        music.setTrackNumber(cursor.getInt(10));
        music.setYear(cursor.getInt(11));
        music.setGenre(cursor.getString(12));
        music.setBitrate(cursor.getInt(13));
        music.setPlayCount(cursor.getInt(14));
        music.setLastPlayed(cursor.getLong(15));
        music.setType(cursor.getInt(16));
        // The entity keeps the artwork path as lyricPath and the lyric file as filePath (setting
        // the lyric file clears the offset, so the offset is set after it).
        music.setLyricPath(cursor.getString(17));
        music.setFilePath(cursor.getString(18));
        music.setLyricOffset(cursor.getInt(19));
        music.setBucketId(cursor.getInt(20));
        music.setSortOrder(cursor.getInt(21));
        music.setFavorite(cursor.getInt(22) != 0);
        // Lyrics count as present when the lyric column is neither null nor empty.
        music.setHasLyrics(!TextUtils.isEmpty(cursor.getString(18)));
        return music;
    }

    // ------------------------------------------------------------------ sets

    public ArrayList<MusicSet> getMusicSets(int type) {
        return getMusicSets(type, false);
    }

    /**
     * The albums (-5), artists (-4), folders (-6), genres (-8) or hidden folders (-14), each with
     * its song count, in the order chosen for that list.
     */
    public ArrayList<MusicSet> getMusicSets(int type, boolean forSelect) {
        // Every query below puts the same meanings at indices 0 to 8: name, artist, album id, song
        // count, album count, year, latest date, genre, and picture or path. readSet reads them in
        // that order.
        ArrayList<MusicSet> sets = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String sql;
        switch (type) {
            case -5:
                // Grouped by the album name alone, so songs with the same album title form one
                // set. The max() columns pick one value per group, for example the artist that
                // sorts last among the album's songs.
                sql = "SELECT m.album AS name, max(m.artist) AS artist, max(m.album_id), count(*) AS music_count, 0,"
                        + " max(m.year) AS year, max(m.date) AS max_date, max(m.genres),"
                        + " (SELECT path FROM album_picture WHERE type = -5 AND name = m.album)"
                        + " FROM musictbl m WHERE " + libraryFilter(args)
                        + " GROUP BY m.album ORDER BY " + SortHelper.getAlbumOrder();
                break;
            case -4:
                // album_count counts the distinct album names among the artist's songs; the other
                // kinds put 0 at index 4.
                sql = "SELECT m.artist AS name, m.artist AS artist, max(m.album_id), count(*) AS music_count,"
                        + " count(DISTINCT m.album) AS album_count, max(m.year), max(m.date) AS max_date, max(m.genres),"
                        + " (SELECT path FROM album_picture WHERE type = -4 AND name = m.artist)"
                        + " FROM musictbl m WHERE " + libraryFilter(args)
                        + " GROUP BY m.artist ORDER BY " + SortHelper.getArtistOrder();
                break;
            case -8:
                sql = "SELECT m.genres AS name, max(m.artist), max(m.album_id), count(*) AS music_count, 0,"
                        + " max(m.year), max(m.date) AS max_date, m.genres,"
                        + " (SELECT path FROM album_picture WHERE type = -8 AND name = m.genres)"
                        + " FROM musictbl m WHERE " + libraryFilter(args)
                        + " GROUP BY m.genres ORDER BY " + SortHelper.getGenreOrder();
                break;
            case -6:
                // Index 8 is the folder path itself rather than an album_picture lookup.
                sql = "SELECT m.folder_path AS name, max(m.artist), max(m.album_id), count(*) AS music_count, 0,"
                        + " max(m.year), max(m.date) AS max_date, max(m.genres), m.folder_path, m.folder_name AS folder_name"
                        + " FROM musictbl m WHERE " + libraryFilter(args)
                        + " GROUP BY m.folder_path ORDER BY " + SortHelper.getFolderOrder(forSelect);
                break;
            case -14:
                // The LEFT JOIN keeps hidden folders that have no songs, and count(m._id) counts
                // only joined rows, so such a folder shows 0. There is no libraryFilter, because
                // it would drop exactly these songs.
                sql = "SELECT h.path AS name, max(m.artist), max(m.album_id),"
                        + " count(m._id) AS music_count, 0, max(m.year), max(m.date), max(m.genres), h.path"
                        + " FROM hide_folder h LEFT JOIN musictbl m ON m.folder_path = h.path AND m.type = 1"
                        + " GROUP BY h.path ORDER BY h.path COLLATE NOCASE";
                break;
            default:
                return sets;
        }
        readAll(sql, args, sets, cursor -> readSet(type, cursor));
        return sets;
    }

    /** Reads one row of a cursor into an item. */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Runs the query with the database open and adds an item for each row, in order.
     */
    private <T> void readAll(String sql, List<String> args, List<T> into, RowReader<T> reader) {
        SQLiteDatabase db = open();
        // The cursor closes before the connection is given back in finally.
        try (Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                into.add(reader.read(cursor));
            }
        } finally {
            close();
        }
    }

    private static MusicSet readSet(int type, Cursor cursor) {
        // The caller's type becomes the set id, and the song count comes from index 3.
        MusicSet set = new MusicSet(type, cursor.getString(0), cursor.getInt(3));
        set.setArtist(cursor.getString(1));
        set.setAlbumId(cursor.getLong(2));
        set.setAlbumCount(cursor.getInt(4));
        set.setYear(cursor.getInt(5));
        set.setDate(cursor.getLong(6));
        set.setGenre(cursor.getString(7));
        set.setPath(cursor.getString(8));
        return set;
    }

    /**
     * The album, artist, folder or genre of that name, or null when no song of the library has
     * it.
     */
    public MusicSet getMusicSet(int type, String name) {
        if (name == null) {
            return null;
        }
        // Reads the whole list of that kind and compares names with equals, so the match is exact
        // and case-sensitive.
        for (MusicSet set : getMusicSets(type)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /**
     * The albums of one artist, for the artist page header.
     */
    public ArrayList<MusicSet> getAlbumDetail(String artist) {
        ArrayList<MusicSet> albums = new ArrayList<>();
        List<String> args = new ArrayList<>();
        args.add(artist);
        // The artist is the first value in args, matching the first ?; libraryFilter then appends
        // its own values.
        String sql = "SELECT m.album AS name, max(m.artist), max(m.album_id), count(*), 0, max(m.year), max(m.date),"
                + " max(m.genres), (SELECT path FROM album_picture WHERE type = -5 AND name = m.album)"
                + " FROM musictbl m WHERE m.artist = ? AND " + libraryFilter(args)
                + " GROUP BY m.album ORDER BY max(m.year) DESC, m.album COLLATE NOCASE";
        readAll(sql, args, albums, cursor -> readSet(-5, cursor));
        return albums;
    }

    /**
     * True while the set still exists: a playlist that was not deleted, or an album, artist,
     * folder or genre that still has songs.
     */
    public boolean containsMusicSet(MusicSet set) {
        if (set.getId() >= 1) {
            SQLiteDatabase db = open();
            // A playlist exists while its playlist row does, however many songs it holds.
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM playlist WHERE _id = ?",
                    new String[]{String.valueOf(set.getId())})) {
                return cursor.moveToFirst();
            } finally {
                close();
            }
        }
        // Artists, albums, folders and genres exist only through their songs; other ids, such as
        // -1 or -2, are reported as present.
        if (set.getId() == -4 || set.getId() == -5 || set.getId() == -6 || set.getId() == -8) {
            return getMusicCount(set) > 0;
        }
        return true;
    }

    /**
     * Reads the set's song count (and for a playlist its name) again.
     */
    public void refreshMusicSet(MusicSet set) {
        if (set.getId() >= 1) {
            SQLiteDatabase db = open();
            // As in getPlaylists, the playlist's artwork goes into the set's path.
            try (Cursor cursor = db.rawQuery("SELECT name, artwork FROM playlist WHERE _id = ?",
                    new String[]{String.valueOf(set.getId())})) {
                if (cursor.moveToFirst()) {
                    set.setName(cursor.getString(0));
                    set.setPath(cursor.getString(1));
                }
            } finally {
                close();
            }
        } else if (set.getId() == -4 || set.getId() == -5 || set.getId() == -8) {
            // Looked up by the set's current name; when no library song carries that name any
            // more, the other fields keep their old values.
            MusicSet stored = getMusicSet(set.getId(), set.getName());
            if (stored != null) {
                set.setArtist(stored.getArtist());
                set.setAlbumId(stored.getAlbumId());
                set.setAlbumCount(stored.getAlbumCount());
                set.setYear(stored.getYear());
                set.setGenre(stored.getGenre());
                set.setPath(stored.getPath());
            }
        }
        // The count is read again for every kind, folders included.
        loadMusicCount(set);
    }

    // ------------------------------------------------------------------ counts

    public int getMusicCount(int setId) {
        return getMusicCount(new MusicSet(setId));
    }

    public void loadMusicCount(MusicSet set) {
        set.setMusicCount(getMusicCount(set));
    }

    private int getMusicCount(MusicSet set) {
        List<String> args = new ArrayList<>();
        // Counting over the same clause as getMusicList keeps the count equal to the length of the
        // list.
        String from = buildSetQuery(set, args);
        if (from == null) {
            return 0;
        }
        SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM " + from, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close();
        }
    }

    // ------------------------------------------------------------------ playlists

    /**
     * The user playlists with their song counts, the favourites first when asked for.
     */
    public ArrayList<MusicSet> getPlaylists(boolean includeFavorite) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // libraryFilter runs while the string is built, so its values enter args before the p._id
        // > ? value added below, matching the placeholder order. (p._id = 1) DESC sorts the
        // favourites before the rest.
        String sql = "SELECT p._id, p.name, p.sort, p.date, p.artwork,"
                + " (SELECT count(*) FROM musictbl m JOIN music_playlist mp ON mp.music_id = m._id"
                + " WHERE mp.playlist_id = p._id AND " + libraryFilter(args) + ") AS music_count"
                + " FROM playlist p WHERE p._id > ?"
                + " ORDER BY " + (includeFavorite ? "(p._id = 1) DESC, " : "") + SortHelper.getPlaylistOrder();
        // "0" keeps the favourites (id 1) in the list, and "1" leaves them out.
        args.add(includeFavorite ? "0" : "1");
        readAll(sql, args, sets, cursor -> {
            MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(5));
            set.setSort(cursor.getInt(2));
            set.setDate(cursor.getLong(3));
            set.setPath(cursor.getString(4));
            return set;
        });
        return sets;
    }

    public boolean isPlaylistExists(String name) {
        SQLiteDatabase db = open();
        // _id > 1 leaves the favourites out of the name check.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM playlist WHERE _id > 1 AND name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    /**
     * A new empty playlist at the end of the user order.
     */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = open();
        try {
            int sort = 0;
            try (Cursor cursor = db.rawQuery("SELECT max(sort) FROM playlist", null)) {
                if (cursor.moveToFirst()) {
                    // The new playlist sorts after the highest one: with sorts 1 to 3 it gets 4.
                    sort = cursor.getInt(0) + 1;
                }
            }
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            values.put("date", System.currentTimeMillis());
            // insert gives -1 when the row is not written, and the returned set then carries that
            // id.
            long id = db.insert("playlist", null, values);
            MusicSet set = new MusicSet((int) id, name, 0);
            set.setSort(sort);
            return set;
        } finally {
            close();
        }
    }

    /**
     * Renames a playlist, or gives every song of an album (-5), artist (-4) or genre (-8) the new
     * name.
     */
    public void renameMusicSet(MusicSet set, String name) {
        SQLiteDatabase db = open();
        try {
            ContentValues values = new ContentValues();
            if (set.getId() >= 1) {
                values.put("name", name);
                db.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                // The outer finally still closes the connection after this return.
                return;
            }
            String column = setColumn(set.getId());
            // Folders (-6) and other kinds have no column to rename, so nothing changes.
            if (column == null) {
                return;
            }
            db.beginTransaction();
            try {
                values.put(column, name);
                // Every song whose column equals the old name takes the new one, and the artwork
                // choice is moved to the new name in the same transaction.
                db.update("musictbl", values, column + " = ?", new String[]{set.getName()});
                ContentValues picture = new ContentValues();
                picture.put("name", name);
                db.update("album_picture", picture, "type = ? AND name = ?",
                        new String[]{String.valueOf(set.getId()), set.getName()});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            close();
        }
    }

    private static String setColumn(int type) {
        if (type == -5) {
            return "album";
        } else if (type == -4) {
            return "artist";
        } else if (type == -8) {
            return "genres";
        }
        return null;
    }

    public void deleteSet(MusicSet set) {
        List<MusicSet> sets = new ArrayList<>(1);
        sets.add(set);
        deleteMusicSets(sets);
    }

    /**
     * Deletes the user playlists with their song lists; the favourites are only emptied.
     */
    public void deleteMusicSets(List<MusicSet> sets) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                // Only playlists are touched; library sets are skipped.
                if (set.getId() < 1) {
                    continue;
                }
                String[] id = {String.valueOf(set.getId())};
                // Song links go first; id 1 keeps its playlist row, so the favourites end up empty
                // but still exist.
                db.delete("music_playlist", "playlist_id = ?", id);
                if (set.getId() > 1) {
                    db.delete("playlist", "_id = ?", id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Adds the songs that are not in the playlist yet, at its end or its top as the "add
     * position" setting says. Returns how many were added.
     */
    public int addMusicsToSet(List<Music> musics, MusicSet set) {
        // Library sets (id below 1) have no song links to add to.
        if (set == null || set.getId() < 1 || musics == null || musics.isEmpty()) {
            return 0;
        }
        // The setting value 1 means the top.
        boolean atTop = MusicPreferences.getInstance().getPlaylistAddPosition() == 1;
        int added = 0;
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            String[] playlistId = {String.valueOf(set.getId())};
            int sort = 0;
            // Starts from the lowest sort when adding at the top, and from the highest when adding
            // at the end.
            try (Cursor cursor = db.rawQuery(atTop ? "SELECT min(sort) FROM music_playlist WHERE playlist_id = ?"
                    : "SELECT max(sort) FROM music_playlist WHERE playlist_id = ?", playlistId)) {
                if (cursor.moveToFirst()) {
                    sort = cursor.getInt(0);
                }
            }
            long now = System.currentTimeMillis();
            // Added at the top, the first song of the list ends up first.
            List<Music> ordered = new ArrayList<>(musics);
            // Example with sorts 1 to 3, adding A then B at the top: the list is reversed to B, A,
            // so B gets 0 and A gets -1, and A leads. Added at the end, A gets 4 and B gets 5.
            if (atTop) {
                Collections.reverse(ordered);
            }
            for (Music music : ordered) {
                sort = atTop ? sort - 1 : sort + 1;
                ContentValues values = new ContentValues();
                values.put("music_id", music.getId());
                values.put("playlist_id", set.getId());
                values.put("sort", sort);
                values.put("date", now);
                // A row refused under CONFLICT_IGNORE returns -1 and is not counted, but its sort
                // number is still spent, which leaves a gap.
                if (db.insertWithOnConflict("music_playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    added++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
        return added;
    }

    /**
     * Adds the songs to every set; true when at least one song was new to one of them.
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            // Each set runs its own transaction, so an exception partway through keeps the sets
            // already written.
            if (addMusicsToSet(musics, set) > 0) {
                added = true;
            }
        }
        return added;
    }

    /**
     * Takes the songs out of a playlist. Returns how many were removed.
     */
    public int removeMusicsFromSet(List<Music> musics, MusicSet set) {
        if (set == null || set.getId() < 1) {
            return 0;
        }
        int removed = 0;
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                // delete returns the number of rows removed, so a song that was not in the
                // playlist adds 0.
                removed += db.delete("music_playlist", "playlist_id = ? AND music_id = ?",
                        new String[]{String.valueOf(set.getId()), String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
        return removed;
    }

    /**
     * Puts the songs into the favourites (playlist 1) or takes them out.
     */
    public void setFavorite(List<Music> musics, boolean favorite) {
        // The favourites are playlist 1, so both directions go through the playlist methods and
        // their checks.
        MusicSet favorites = new MusicSet(1);
        if (favorite) {
            addMusicsToSet(musics, favorites);
        } else {
            removeMusicsFromSet(musics, favorites);
        }
    }

    // ------------------------------------------------------------------ order

    /**
     * Stores the list's order as the set's own order: a playlist's song order, or for the library
     * lists the shared order column.
     */
    public void updateMusicSort(List<Music> musics, int setId) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                // Positions start at 1 in list order: [C, A, B] stores C as 1, A as 2 and B as 3.
                values.put("sort", i + 1);
                String musicId = String.valueOf(musics.get(i).getId());
                if (setId >= 1) {
                    db.update("music_playlist", values, "playlist_id = ? AND music_id = ?",
                            new String[]{String.valueOf(setId), musicId});
                } else {
                    // The library lists have no per-list order, so the value goes into musictbl's
                    // single sort column, which all of them share.
                    db.update("musictbl", values, "_id = ?", new String[]{musicId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Gives the set's songs a random order; false when the set has none.
     */
    public boolean shuffleMusicOrder(int setId) {
        // The songs come from getMusicList, so songs filtered out of the set keep their old sort
        // value.
        ArrayList<Music> musics = getMusicList(new MusicSet(setId));
        if (musics.isEmpty()) {
            return false;
        }
        Collections.shuffle(musics);
        updateMusicSort(musics, setId);
        return true;
    }

    /**
     * Stores the playlists' order (each set carries its place in getSort).
     */
    public void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                // Library sets have no playlist row and are skipped.
                if (set.getId() < 1) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("sort", set.getSort());
                db.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    // ------------------------------------------------------------------ songs

    /**
     * Adds a song made by the app (a cut clip). Returns its row id, or -1.
     */
    public long insertMusic(Music music) {
        // A full toValues supplies the tags, artwork, type, dates, counts and lyric; the lines
        // below add the columns it does not write.
        ContentValues values = toValues(music, UPDATE_ALL);
        values.put("data", music.getPath());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        // A song with no added date takes the current time in milliseconds.
        values.put("date", music.getDateAdded() > 0 ? music.getDateAdded() : System.currentTimeMillis());
        values.put("album_id", music.getAlbumId());
        values.put("bitrate", music.getBitrate());
        File parent = new File(music.getPath()).getParentFile();
        values.put("folder_path", parent == null ? "" : parent.getAbsolutePath());
        values.put("folder_name", parent == null ? "" : parent.getName());
        // An id above 0 is kept, and CONFLICT_REPLACE then takes the place of a row that conflicts
        // with it. Otherwise SQLite picks the id, and it is written back onto the music.
        if (music.getId() > 0) {
            values.put("_id", music.getId());
        }
        SQLiteDatabase db = open();
        try {
            long id = db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id != -1) {
                music.setId((int) id);
            }
            return id;
        } finally {
            close();
        }
    }

    /**
     * Writes the song's row: every column for UPDATE_ALL, otherwise the tags (UPDATE_TAGS) and/or
     * the artwork (UPDATE_ARTWORK).
     */
    public void updateMusic(Music music, int fields) {
        SQLiteDatabase db = open();
        try {
            db.update("musictbl", toValues(music, fields), "_id = ?", new String[]{String.valueOf(music.getId())});
        } finally {
            close();
        }
        // Edited tags go into the song's file as well.
        if (fields != UPDATE_ALL && (fields & UPDATE_TAGS) != 0) {
            // Only a partial update that carries UPDATE_TAGS writes the file, and UPDATE_ALL
            // changes the row alone. With fields 6 the row gets its tags and artwork, and the file
            // is written after the connection is closed.
            MusicTagWriter.write(music);
        }
    }

    public void updateMusics(List<Music> musics) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.update("musictbl", toValues(music, UPDATE_ALL), "_id = ?", new String[]{String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    private static ContentValues toValues(Music music, int fields) {
        ContentValues values = new ContentValues();
        // With fields 0 every group is written; otherwise each bit adds its own group of columns.
        if (fields == UPDATE_ALL || (fields & UPDATE_TAGS) != 0) {
            values.put("title", music.getTitle());
            values.put("artist", music.getArtist());
            values.put("album", music.getAlbum());
            values.put("genres", music.getGenre());
            values.put("track", music.getTrackNumber());
            values.put("year", music.getYear());
        }
        if (fields == UPDATE_ALL || (fields & UPDATE_ARTWORK) != 0) {
            values.put("artwork", music.getLyricPath());
        }
        // Type, modified date, play statistics and lyric settings are written only by a full
        // update, so tag or artwork edits leave them as they are.
        if (fields == UPDATE_ALL) {
            values.put("type", music.getType());
            values.put("date_modified", music.getDateModified());
            values.put("count", music.getPlayCount());
            values.put("last_played", music.getLastPlayed());
            values.put("lyric", music.getFilePath());
            values.put("lyric_offset", music.getLyricOffset());
        }
        return values;
    }

    /**
     * One more play of the song, now.
     */
    public void recordPlay(Music music) {
        SQLiteDatabase db = open();
        try {
            // The increment happens in SQL on the stored value, so no count read earlier is
            // written back over it.
            db.execSQL("UPDATE musictbl SET count = count + 1, last_played = ? WHERE _id = ?",
                    new Object[]{System.currentTimeMillis(), music.getId()});
        } finally {
            close();
        }
    }

    public void updateLyricOffset(int musicId, int offset) {
        SQLiteDatabase db = open();
        try {
            ContentValues values = new ContentValues();
            values.put("lyric_offset", offset);
            db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(musicId)});
        } finally {
            close();
        }
    }

    /**
     * Writes an edited album (-5: name, artist, genre, year), artist (-4) or genre (-8) onto its
     * songs, and its artwork choice.
     */
    public void updateMusicSetTags(MusicSet original, MusicSet edited) {
        String column = setColumn(original.getId());
        if (column == null) {
            return;
        }
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(column, edited.getName());
            // Only an album edit also rewrites the artist, genre and year of its songs.
            if (original.getId() == -5) {
                values.put("artist", edited.getArtist());
                values.put("genres", edited.getGenre());
                values.put("year", edited.getYear());
            }
            // Songs are matched by the old name, and the column takes the new one.
            db.update("musictbl", values, column + " = ?", new String[]{original.getName()});
            String[] where = {String.valueOf(original.getId()), original.getName()};
            // The old artwork choice is dropped and, when a path is given, stored again under the
            // new name.
            db.delete("album_picture", "type = ? AND name = ?", where);
            if (!TextUtils.isEmpty(edited.getPath())) {
                savePicture(db, original.getId(), edited.getName(), edited.getPath());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
        // The edited tags go into the files of the set's songs as well.
        for (Music music : getMusicList(edited)) {
            // Runs after the transaction and connection are closed, and reads the songs under the
            // edited name; getMusicList opens its own connection.
            MusicTagWriter.write(music);
        }
    }

    private static void savePicture(SQLiteDatabase db, int type, String name, String path) {
        ContentValues picture = new ContentValues();
        picture.put("type", type);
        picture.put("name", name);
        picture.put("path", path);
        // CONFLICT_REPLACE lets the new choice take the place of any row it conflicts with.
        db.insertWithOnConflict("album_picture", null, picture, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateMusicArtwork(Music music, String path) {
        SQLiteDatabase db = open();
        try {
            ContentValues values = new ContentValues();
            values.put("artwork", path);
            db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getId())});
        } finally {
            close();
        }
    }

    /**
     * Gives a set its artwork; with applyAll every song of the set takes it as well.
     */
    public void updateMusicSetArtwork(MusicSet set, String path, boolean applyAll) {
        // The songs are read before this method opens the database, since getMusicList opens and
        // closes a connection of its own.
        List<Music> musics = applyAll ? getMusicList(set) : Collections.<Music>emptyList();
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            if (set.getId() >= 1) {
                ContentValues values = new ContentValues();
                values.put("artwork", path);
                db.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
            } else if (set.getName() != null) {
                // Library sets keep their choice in album_picture under their kind and name; a set
                // without a name gets no row.
                savePicture(db, set.getId(), set.getName(), path);
            }
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("artwork", path);
                db.update("musictbl", values, "_id = ?", new String[]{String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * True while a song, a set or a playlist still shows this artwork file.
     */
    public boolean isArtworkUsed(String path) {
        SQLiteDatabase db = open();
        // A UNION over the three tables: any row at all means the file is still shown somewhere.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM musictbl WHERE artwork = ?"
                + " UNION SELECT 1 FROM album_picture WHERE path = ?"
                + " UNION SELECT 1 FROM playlist WHERE artwork = ?", new String[]{path, path, path})) {
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    /**
     * The artwork chosen for the album (-5), artist (-4) or genre (-8) of that name, or null.
     */
    public String queryArtwork(int type, String name) {
        SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery("SELECT path FROM album_picture WHERE type = ? AND name = ?",
                new String[]{String.valueOf(type), name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close();
        }
    }

    // ------------------------------------------------------------------ folders

    /**
     * Hides a folder from the library or shows it again. The set's name is the folder's path.
     */
    public void setFolderHidden(MusicSet set, boolean hidden) {
        String path = set.getName();
        if (path == null) {
            return;
        }
        SQLiteDatabase db = open();
        try {
            if (hidden) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("date", System.currentTimeMillis());
                // A refused insert is ignored instead of throwing.
                db.insertWithOnConflict("hide_folder", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // Deleting the row lets libraryFilter include the folder's songs again.
                db.delete("hide_folder", "path = ?", new String[]{path});
            }
        } finally {
            close();
        }
    }
}
