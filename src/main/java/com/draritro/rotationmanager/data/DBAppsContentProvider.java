/*
 * All rules live in one SQLite table, "apps", which is created on first database access. Every
 * query, insert, update and delete targets that table whatever Uri is passed. Callers pick rows
 * with selection strings such as "_id=?". insert returns contentUri with the new row id appended.
 */
package com.draritro.rotationmanager.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the rotation rules, one row per app: _domainname is the package ("default" for the
 * fallback rule) and _brightnesslevel the rotation index (0 auto, 1 landscape, 2 portrait).
 */
public class DBAppsContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.draritro.rotationmanager.data.DBAppsContentProvider";
    public static final String TABLE = "apps";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    /**
     * Set in onCreate. The database file is opened or created lazily by the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "rotationmanager.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is AUTOINCREMENT, so ids only grow and a deleted rule's id is not handed out
                // again.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _statusflag TEXT,"
                        + " _domainname TEXT, _appname TEXT, _isautobrightness INTEGER, _brightnesslevel INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returning true reports a successful start; no disk work happens here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The same directory MIME type is returned for every Uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the last path
        // segment.
        return ContentUris.withAppendedId(contentUri, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
