/*
 * Repairs genre tags in the app's music table on a background worker thread. onHandleIntent reads
 * the ids of rows whose genres column holds "Unknow" or "Unknown" and asks the platform media
 * store for each id's genre name. It writes those names back in one transaction and then tells the
 * player manager the music list changed. A SparseArray keyed by row id carries the ids from the
 * read step and holds the names, which are filled in place before the write. Nothing is written
 * when no row matches.
 */
package com.prisario.music.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import player.PlayerManager;
import util.ResourceUtils;

import media.player.core.data.db.DatabaseManager;

public class GenresUpdateService extends IntentService {

	public GenresUpdateService() {
		// The name labels the worker thread that IntentService creates, and intents are handled
		// one at a time on it.
		super("GenresUpdateServiceThread");
	}

	private void fillGenreNames(ContentResolver resolver, SparseArray<String> array) {
		// Replaces each null placeholder value in place and keeps the keys, so saveGenreNames can
		// pair each name with its row id.
		for (int i = 0; i < array.size(); i++)
			array.setValueAt(i, queryGenreName(resolver, array.keyAt(i)));
	}

	private static String queryGenreName(ContentResolver contentResolver, int id) {
		Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", id);
		String[] strings = new String[] { MediaStore.Audio.Genres.NAME };
		String genre = null;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, strings, null, null, null);
			// Only the first row's name is read, so an audio id with several genres gets just one
			// of them.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
				genre = cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ResourceUtils.closeResource(cursor, null);
		}
		// Both an empty result and the literal text "null" become "unknown", so every id gets a
		// non-empty value and its row is rewritten even when no genre is found.
		if (TextUtils.isEmpty(genre) || "null".equals(genre))
			genre = "unknown";
		return genre;
	}

	private SparseArray<String> queryUnknownGenreIds() {
		SparseArray<String> idArray = new SparseArray<String>();
		SQLiteDatabase mDatabase = null;
		Cursor cursor = null;
		try {
			mDatabase = DatabaseManager.getInstance().openDatabase();
			// Values are bound as arguments, and both spellings count as an unknown genre.
			cursor = mDatabase.rawQuery("SELECT _id FROM musictbl WHERE genres IN (?,?)", new String[] { "Unknow", "Unknown" });
			if (cursor == null) {
				return idArray;
			}
			while (cursor.moveToNext()) {
				int key = cursor.getInt(0);
				// Values stay null until fillGenreNames runs, and a repeated id just overwrites
				// the same key.
				idArray.put(key, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ResourceUtils.closeCursor(cursor);
			// The database is closed even on failure, matching the openDatabase above; an
			// exception leaves the array with whatever ids were read before it.
			DatabaseManager.getInstance().closeDatabase();
		}
		return idArray;
	}

	public static void start(Context context) {
		try {
			Intent intent = new Intent(context, GenresUpdateService.class);
			// onHandleIntent ignores any intent without this exact action.
			intent.setAction("GenresUpdate");
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveGenreNames(SparseArray<String> array) {
		SQLiteDatabase mDatabase = null;
		try {
			mDatabase = DatabaseManager.getInstance().openDatabase();
			// All updates share one transaction, so if any UPDATE throws, setTransactionSuccessful
			// is skipped and none of the changes are kept.
			mDatabase.beginTransaction();
			String[] strings = new String[2];
			for (int i = 0; i < array.size(); i++) {
				strings[0] = array.valueAt(i);
				// The row id is passed as text and bound to the WHERE placeholder.
				strings[1] = String.valueOf(array.keyAt(i));
				mDatabase.execSQL("UPDATE " + "musictbl" + " SET " + "genres" + " = ? WHERE " + "_id" + " = ?", strings);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ResourceUtils.endTransaction(mDatabase);
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !"GenresUpdate".equals(intent.getAction()))
			return;
		SparseArray<String> list = queryUnknownGenreIds();
		// An empty result skips the media store lookups, the write and the change notification.
		if (list.size() == 0)
			return;
		fillGenreNames(getContentResolver(), list);
		saveGenreNames(list);
		// This runs only after saveGenreNames returns, so listeners reread the updated names.
		PlayerManager.getInstance().notifyMusicListChanged();
	}
}
