package media.player.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The music database. musictbl holds the songs read from the media store (its _id is the media
 * store audio id), playlist the user playlists (id 1 is the favourites list), music_playlist the
 * songs of each playlist, album_picture the artwork chosen for albums, artists and genres,
 * hide_folder the folders left out of the library and effect the saved equalizer presets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "music.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_MUSIC = "musictbl";
    public static final String TABLE_PLAYLIST = "playlist";
    public static final String TABLE_MUSIC_PLAYLIST = "music_playlist";
    public static final String TABLE_ALBUM_PICTURE = "album_picture";
    public static final String TABLE_HIDE_FOLDER = "hide_folder";
    public static final String TABLE_EFFECT = "effect";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type: 1 in the library, 0 removed from it (recently removed), 2 deleted for good.
        db.execSQL("CREATE TABLE IF NOT EXISTS musictbl ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "artist TEXT,"
                + "album TEXT,"
                + "album_id INTEGER DEFAULT 0,"
                + "data TEXT UNIQUE,"
                + "folder_path TEXT,"
                + "folder_name TEXT,"
                + "bucket_id INTEGER DEFAULT 0,"
                + "duration INTEGER DEFAULT 0,"
                + "size INTEGER DEFAULT 0,"
                + "date INTEGER DEFAULT 0,"
                + "date_modified INTEGER DEFAULT 0,"
                + "track INTEGER DEFAULT 0,"
                + "year INTEGER DEFAULT 0,"
                + "genres TEXT,"
                + "bitrate INTEGER DEFAULT 0,"
                + "mime_type TEXT,"
                + "is_ringtone INTEGER DEFAULT 0,"
                + "count INTEGER DEFAULT 0,"
                + "last_played INTEGER DEFAULT 0,"
                + "sort INTEGER DEFAULT 0,"
                + "type INTEGER DEFAULT 1,"
                + "artwork TEXT,"
                + "lyric TEXT,"
                + "lyric_offset INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "sort INTEGER DEFAULT 0,"
                + "date INTEGER DEFAULT 0,"
                + "artwork TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS music_playlist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "music_id INTEGER,"
                + "playlist_id INTEGER,"
                + "sort INTEGER DEFAULT 0,"
                + "date INTEGER DEFAULT 0,"
                + "UNIQUE (music_id, playlist_id))");
        // type is the set id (-5 album, -4 artist, -8 genre) and name the set's name.
        db.execSQL("CREATE TABLE IF NOT EXISTS album_picture ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER,"
                + "name TEXT,"
                + "path TEXT,"
                + "UNIQUE (type, name))");
        db.execSQL("CREATE TABLE IF NOT EXISTS hide_folder ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT UNIQUE,"
                + "date INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS effect ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "type INTEGER DEFAULT 0,"
                + "preset_id INTEGER DEFAULT 0,"
                + "bands TEXT,"
                + "volume_level INTEGER DEFAULT 0,"
                + "enabled INTEGER DEFAULT 0)");
        // The favourites list is playlist 1 from the start.
        db.execSQL("INSERT INTO playlist (_id, name, sort, date) VALUES (?, ?, ?, ?)",
                new Object[]{1, "favorite", 0, System.currentTimeMillis()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
