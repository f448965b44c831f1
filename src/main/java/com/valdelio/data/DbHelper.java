/*
 * Wraps one SQLite file holding two unrelated tables, the shelf and the bookmarks. Each table has
 * an insert, a select of all rows ordered by _id, and deletes by row key. Tables are created on
 * first open at schema version 1. onUpgrade is empty, so raising the version leaves the stored
 * tables unchanged.
 */
package com.valdelio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shelf and the bookmarks. Each call opens the database itself, so an instance stays usable
 * after close().
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "valdelio.db";
	private static final String SHELF = "bookshelf";
	private static final String MARK = "bookmark";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the cursor indexes that selectBookList and select document,
		// since those queries return all columns; adding or moving a column shifts them.
		db.execSQL("CREATE TABLE " + SHELF + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " bookid TEXT, bookname TEXT, bookcover TEXT, booktype TEXT)");
		db.execSQL("CREATE TABLE " + MARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, path TEXT, begin INTEGER, text TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 加入书架 */
	public long insertbookshelf(String bookid, String bookname, String bookcover, String booktype) {
		ContentValues values = new ContentValues();
		values.put("bookid", bookid);
		values.put("bookname", bookname);
		values.put("bookcover", bookcover);
		values.put("booktype", booktype);
		// Returns the new row id, or -1 when SQLite rejects the insert. Duplicates are not
		// checked, so adding the same book twice gives two rows.
		return getWritableDatabase().insert(SHELF, null, values);
	}

	/** 书架：0 _id, 1 bookid, 2 bookname, 3 bookcover, 4 booktype，按加入顺序 */
	public Cursor selectBookList() {
		return getReadableDatabase().query(SHELF, null, null, null, null, null, "_id");
	}

	public void deletebook(int id) {
		// Matches on _id, the row key, not on bookid; an id with no row deletes nothing.
		getWritableDatabase().delete(SHELF, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteAllbook() {
		getWritableDatabase().delete(SHELF, null, null);
	}

	/** 加入书签 */
	public long insert(String name, String path, int begin, String text) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("begin", begin);
		values.put("text", text);
		return getWritableDatabase().insert(MARK, null, values);
	}

	/** 书签：0 _id, 1 name, 2 path, 3 begin, 4 text，按加入顺序 */
	public Cursor select() {
		return getReadableDatabase().query(MARK, null, null, null, null, null, "_id");
	}

	public void delete(int id) {
		getWritableDatabase().delete(MARK, "_id=?", new String[] { String.valueOf(id) });
	}
}
