/*
 * Every static method runs a content-resolver query or update on DBAppsContentProvider.contentUri,
 * selecting rows by "_id=?" or "_domainname=?". Reads fill new RotationRules objects from three
 * columns, in ascending _id order.
 */
package rules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.draritro.rotationmanager.data.DBAppsContentProvider;

import java.util.ArrayList;

/**
 * One stored rotation rule: the package it applies to and its rotation index
 * (0 auto, 1 landscape, 2 portrait), read and written through DBAppsContentProvider.
 */
public final class RotationRules {
    public int id;
    public String packageName;
    public int rotationIndex;

    /**
     * A null selection returns every row, the "default" rule included.
     */
    public static ArrayList<RotationRules> getAllRules(Context context) {
        return query(context, null, null);
    }

    public static ArrayList<RotationRules> findForPackage(Context context, String packageName) {
        // SQLite's default comparison makes this an exact, case-sensitive match on the stored
        // package name.
        return query(context, "_domainname=?", new String[]{packageName});
    }

    /** Returns null when no rule has that id. */
    public static RotationRules find(int id, Context context) {
        ArrayList<RotationRules> rules = query(context, "_id=?", new String[]{String.valueOf(id)});
        return rules.isEmpty() ? null : rules.get(0);
    }

    public static int update(ContentValues values, int id, Context context) {
        // Returns the number of rows changed, which is 0 when no row has that id.
        return context.getContentResolver().update(DBAppsContentProvider.contentUri, values, "_id=?", new String[]{String.valueOf(id)});
    }

    private static ArrayList<RotationRules> query(Context context, String selection, String[] selectionArgs) {
        ArrayList<RotationRules> rules = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = context.getContentResolver().query(DBAppsContentProvider.contentUri,
                new String[]{"_id", "_domainname", "_brightnesslevel"}, selection, selectionArgs, "_id")) {
            while (cursor.moveToNext()) {
                RotationRules rule = new RotationRules();
                rule.id = cursor.getInt(0);
                rule.packageName = cursor.getString(1);
                rule.rotationIndex = cursor.getInt(2);
                rules.add(rule);
            }
        }
        return rules;
    }
}
