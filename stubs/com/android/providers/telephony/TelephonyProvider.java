/*
 * Stand-in for the phone's SMS/MMS store (the device's telephony provider): authorities "sms",
 * "mms" (with "part") and "mms-sms" (conversations, canonical-addresses, threadID) on one SQLite
 * database, serving the URIs and columns this app reads and writes. A message filed without a
 * thread goes to the thread of its address; triggers keep each thread's date, snippet, count,
 * read, error and attachment columns in step with its messages, as the phone does.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {
    /** Message boxes by their number: sms "type", mms "msg_box". */
    private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final String THREAD = "UPDATE threads SET"
            + " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = $T) + (SELECT COUNT(*) FROM pdu WHERE thread_id = $T),"
            + " date = COALESCE((SELECT MAX(d) FROM (SELECT date d FROM sms WHERE thread_id = $T UNION ALL SELECT date * 1000 FROM pdu WHERE thread_id = $T)), date),"
            + " snippet = (SELECT s FROM (SELECT body s, date d FROM sms WHERE thread_id = $T UNION ALL SELECT sub, date * 1000 FROM pdu WHERE thread_id = $T) ORDER BY d DESC LIMIT 1),"
            + " read = NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = $T AND read = 0 UNION ALL SELECT 1 FROM pdu WHERE thread_id = $T AND read = 0),"
            + " error = (SELECT COUNT(*) FROM sms WHERE thread_id = $T AND type = 5),"
            + " has_attachment = EXISTS (SELECT 1 FROM pdu WHERE thread_id = $T)"
            + " WHERE _id = $T;";
    private static Context dbContext;
    private static SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        synchronized (TelephonyProvider.class) {
            // The three authorities share one database per application (one per test run).
            if (dbContext != getContext().getApplicationContext()) {
                dbContext = getContext().getApplicationContext();
                helper = new SQLiteOpenHelper(dbContext, "mmssms.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                                + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                                + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
                                + " has_attachment INTEGER DEFAULT 0)");
                        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                                + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                                + " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                                + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT,"
                                + " seen INTEGER DEFAULT 0)");
                        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                                + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                                + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                                + " m_size INTEGER, tr_id TEXT, st INTEGER, sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0,"
                                + " text_only INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, creator TEXT)");
                        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                                + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, _data TEXT, text TEXT)");
                        for (String table : new String[]{"sms", "pdu"}) {
                            db.execSQL("CREATE TRIGGER " + table + "_insert AFTER INSERT ON " + table + " BEGIN "
                                    + THREAD.replace("$T", "new.thread_id") + " END");
                            db.execSQL("CREATE TRIGGER " + table + "_update AFTER UPDATE ON " + table + " BEGIN "
                                    + THREAD.replace("$T", "new.thread_id") + " END");
                            db.execSQL("CREATE TRIGGER " + table + "_delete AFTER DELETE ON " + table + " BEGIN "
                                    + THREAD.replace("$T", "old.thread_id") + " END");
                        }
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The table, the where clause and its arguments that a URI and a selection name. */
    private static final class Target {
        String table;
        String box;
        final List<String> where = new ArrayList<>();
        final List<String> args = new ArrayList<>();

        String where() {
            return where.isEmpty() ? "1" : TextUtils.join(" AND ", where);
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target();
        t.table = "sms".equals(uri.getAuthority()) ? "sms" : "mms".equals(uri.getAuthority()) ? "pdu" : "threads";
        if (selection != null) {
            t.where.add("(" + selection + ")");
            if (selectionArgs != null) t.args.addAll(Arrays.asList(selectionArgs));
        }
        String id = null;
        for (String segment : uri.getPathSegments()) {
            int box = BOXES.indexOf("drafts".equals(segment) ? "draft" : segment);
            if (TextUtils.isDigitsOnly(segment) && !segment.isEmpty()) {
                id = segment;
            } else if ("part".equals(segment)) {
                t.table = "part";
                // content://mms/<id>/part: the parts of message <id>
                if (id != null) {
                    t.where.add("mid = ?");
                    t.args.add(id);
                    id = null;
                }
            } else if ("canonical-addresses".equals(segment)) {
                t.table = "canonical_addresses";
            } else if (box > 0) {
                t.box = String.valueOf(box);
                t.where.add(("sms".equals(t.table) ? "type" : "msg_box") + " = ?");
                t.args.add(t.box);
            }
        }
        if (id != null) {
            t.where.add("_id = ?");
            t.args.add(id);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (!segments.isEmpty() && "threadID".equals(segments.get(0))) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        Target t = target(uri, selection, selectionArgs);
        return db().query(t.table, projection, t.where(), t.args(), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        Target t = target(uri, null, null);
        ContentValues values = new ContentValues(initial);
        if ("part".equals(t.table)) {
            if (!t.args.isEmpty()) values.put("mid", t.args.get(0));
        } else {
            if (t.box != null) values.put("sms".equals(t.table) ? "type" : "msg_box", t.box);
            // SMS dates are milliseconds, MMS dates seconds.
            if (!values.containsKey("date")) {
                values.put("date", "sms".equals(t.table) ? System.currentTimeMillis() : System.currentTimeMillis() / 1000);
            }
            Long threadId = values.getAsLong("thread_id");
            if ((threadId == null || threadId <= 0) && values.getAsString("address") != null) {
                values.put("thread_id", threadId(Arrays.asList(values.getAsString("address"))));
            }
        }
        // No change notification is sent for any write, unlike the Android SMS and MMS providers,
        // so content observers registered on these URIs are never called.
        long id = db().insert(t.table, null, values);
        if (id < 0) return null;
        return ContentUris.withAppendedId(Uri.parse("part".equals(t.table) ? "content://mms/part" : "content://" + uri.getAuthority()), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        return db().update(t.table, values, t.where(), t.args());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        SQLiteDatabase db = db();
        if ("threads".equals(t.table)) {
            // content://mms-sms/conversations/<id>: the thread goes with all its messages.
            String threads = "thread_id IN (SELECT _id FROM threads WHERE " + t.where() + ")";
            db.delete("part", "mid IN (SELECT _id FROM pdu WHERE " + threads + ")", t.args());
            db.delete("sms", threads, t.args());
            db.delete("pdu", threads, t.args());
        } else if ("pdu".equals(t.table)) {
            db.delete("part", "mid IN (SELECT _id FROM pdu WHERE " + t.where() + ")", t.args());
        }
        return db.delete(t.table, t.where(), t.args());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A part's content lies in the file named by its _data column.
        String path = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
        }
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the Android SMS and MMS providers, which answer their URIs with
        // MIME types.
        return null;
    }

    /** The thread of exactly these recipients, created when there is none yet. */
    private synchronized long threadId(List<String> recipients) {
        SQLiteDatabase db = db();
        TreeSet<Long> ids = new TreeSet<>();
        for (String recipient : recipients) {
            ids.add(addressId(db, recipient));
        }
        String key = TextUtils.join(" ", ids);
        try (Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids = ?", new String[]{key}, null, null, null)) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", key);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    /** The canonical-address id of an address; numbers written differently share one id. */
    private static long addressId(SQLiteDatabase db, String address) {
        try (Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (address.equals(cursor.getString(1)) || PhoneNumberUtils.compare(address, cursor.getString(1))) {
                    return cursor.getLong(0);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }
}
