/*
 * Stand-in for the phone's contact store (the device's contacts provider), authority
 * "com.android.contacts": the phone numbers of contacts (Phone.CONTENT_URI, columns display_name,
 * photo_uri, data1 = number) on SQLite, and PhoneLookup.CONTENT_FILTER_URI, which finds the contacts
 * whose number matches the one given, however it is written, each with its lookup key.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " display_name TEXT, photo_uri TEXT, data1 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"phone_lookup".equals(uri.getPathSegments().get(0))) {
            // Here every URI except phone_lookup reads the one phones table, whatever its path.
            return helper.getReadableDatabase().query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        String number = uri.getLastPathSegment();
        String[] columns = projection != null ? projection : new String[]{"_id", "display_name", "photo_uri", "number", "lookup"};
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT *, 'key' || _id AS lookup FROM phones", null)) {
            while (cursor.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, cursor.getString(cursor.getColumnIndex("data1")))) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER.equals(columns[i]) ? "data1" : columns[i]);
                    row[i] = index < 0 ? null : cursor.getString(index);
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No change notification is sent, unlike the Android contacts provider, so observers of
        // these URIs hear nothing of inserts, updates or deletes.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("phones", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("phones", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("phones", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the Android contacts provider, which answers its known URIs
        // with a MIME type.
        return null;
    }
}
