package util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

/**
 * Quiet closing of cursors, streams and database transactions.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Closes both resources, each of which may be null: cursors and anything Closeable.
     */
    public static void closeResource(Object first, Object second) {
        close(first);
        close(second);
    }

    /**
     * Ends the transaction that is open on the database, if any.
     */
    public static void endTransaction(SQLiteDatabase database) {
        if (database != null && database.inTransaction()) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    private static void close(Object resource) {
        if (resource instanceof Cursor) {
            closeCursor((Cursor) resource);
        } else if (resource instanceof Closeable) {
            try {
                ((Closeable) resource).close();
            } catch (Exception ignored) {
            }
        }
    }
}
