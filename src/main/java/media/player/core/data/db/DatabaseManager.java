package media.player.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ApplicationHolder;

/**
 * Hands out the one writable connection of the music database. Each openDatabase must be paired
 * with a closeDatabase; the connection is closed when the last user gives it back.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final DatabaseHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(ApplicationHolder.getInstance().getContext());
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
