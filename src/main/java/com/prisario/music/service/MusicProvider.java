/*
 * Exposes the app's SQLite tables to other apps for reading through a content provider. The
 * UriMatcher maps six path names under one authority to codes 1 to 6. getType turns a code into a
 * directory MIME type, and query turns the same code into a table name. It then runs the query
 * through a strict SQLiteQueryBuilder on the readable database. An unmatched URI gives null from
 * both. Insert, update and delete change nothing.
 */
package com.prisario.music.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import media.player.core.data.db.DatabaseHelper;

public class MusicProvider extends ContentProvider {
	/**
	 * It is shared by all instances and built once in the static block, so its codes must stay in
	 * step with the branches in getType and query.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Paths match exactly, so a URI with an extra segment such as music/5 matches nothing.
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "music", 1);
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "effect", 2);
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "playlist", 3);
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "musicmap", 4);
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "album", 5);
		uriMatcher.addURI("com.prisario.musicsumsung.MusicProvider", "hiddenfolder", 6);
	}

	/**
	 * query relies on this being set, which holds because the platform calls onCreate before
	 * serving queries.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		int code = uriMatcher.match(uri);
		// For example, a URI with path playlist matches code 3 and yields
		// vnd.android.cursor.dir/playlist.
		if (code == 1)
			return "vnd.android.cursor.dir/music";
		else if (code == 2)
			return "vnd.android.cursor.dir/effect";
		else if (code == 3)
			return "vnd.android.cursor.dir/playlist";
		else if (code == 4)
			return "vnd.android.cursor.dir/musicmap";
		else if (code == 5)
			return "vnd.android.cursor.dir/album";
		else if (code == 6)
			return "vnd.android.cursor.dir/hiddenfolder";
		else
			return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = uriMatcher.match(uri);
		// Path names do not always equal table names: musicmap reads music_playlist, album reads
		// album_picture and hiddenfolder reads hide_folder.
		if (code == 1)
			return queryTable("musictbl", projection, selection, selectionArgs, sortOrder);
		else if (code == 2)
			return queryTable("effect", projection, selection, selectionArgs, sortOrder);
		else if (code == 3)
			return queryTable("playlist", projection, selection, selectionArgs, sortOrder);
		else if (code == 4)
			return queryTable("music_playlist", projection, selection, selectionArgs, sortOrder);
		else if (code == 5)
			return queryTable("album_picture", projection, selection, selectionArgs, sortOrder);
		else if (code == 6)
			return queryTable("hide_folder", projection, selection, selectionArgs, sortOrder);
		else
			return null;
	}

	private Cursor queryTable(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		// Strict mode makes the builder validate the caller's selection and reject one that would
		// break out of the WHERE clause.
		builder.setStrict(true);
		// No grouping or having clause is applied, and the returned cursor belongs to the caller,
		// who must close it.
		return builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
