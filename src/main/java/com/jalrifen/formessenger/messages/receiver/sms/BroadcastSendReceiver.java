/*
 * Handles the app's SMS_SENT broadcast after a send attempt, marking the message as sent or failed
 * in both the system SMS provider and Realm according to getResultCode. The message is identified
 * by a "message_uri" string extra. When that extra is missing, or the success update throws, the
 * first row of an outbox query is updated instead. A default Realm is opened for each broadcast
 * that has an action and closed after the switch.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.data.MessageRepository;

import io.realm.Realm;

public final class BroadcastSendReceiver extends BroadcastReceiver {
    /**
     * Queries the outbox with no selection or sort order, takes the first row returned, and marks
     * it as sent and read.
     */
    private static void markLatestOutboxSent(Context context) {
        // try-with-resources closes the cursor; any exception, including a missing _id column, is
        // only printed.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String messageId = cursor.getString(cursor.getColumnIndex("_id"));
                ContentValues values = new ContentValues();
                values.put("type", Sms.MESSAGE_TYPE_SENT);
                values.put("read", 1);

                // The _id selection limits the update to that single row.
                context.getContentResolver().update(Uri.parse("content://sms/outbox"), values, "_id=" + messageId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Opened for any non-null action, even ones the switch ignores, so it is closed
                // after the switch in every case.
                Realm realm = Realm.getDefaultInstance();
                switch (action) {
                    // The only action handled; any other action just opens and closes the Realm.
                    case "com.jalrifen.formessenger.messages.SMS_SENT":
                        Uri uri = intent.getStringExtra("message_uri") == null ? null : Uri.parse(intent.getStringExtra("message_uri"));
                        ContentValues cv = new ContentValues();
                        // Success branch: the provider row becomes MESSAGE_TYPE_SENT and read.
                        // Realm is updated only if the model could be loaded from the uri.
                        if (getResultCode() == Activity.RESULT_OK) {
                            boolean updated = false;
                            if (uri != null) {
                                // Loaded before the provider update, so the Realm update uses the
                                // id and thread of the row as it was found.
                                MessageChatModel messageChat = MessageRepository.Companion.getRepository().getMessageByUri(context, uri);
                                try {
                                    cv.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
                                    cv.put(Sms.READ, 1);
                                    context.getContentResolver().update(uri, cv, null, null);
                                    if (messageChat != null) {
                                        RealmRepository.Companion.updateMessageType(messageChat.getId(), messageChat.getThreadID(), Sms.MESSAGE_TYPE_SENT, realm);
                                    }
                                    // Set once the provider update returns without throwing, even
                                    // when no Realm model was found.
                                    updated = true;
                                } catch (Exception ignore) {
                                    // falls back to the latest outbox entry below
                                }
                            }
                            // Covers a missing uri or a failed update by marking the first outbox
                            // row instead.
                            if (!updated) {
                                markLatestOutboxSent(context);
                            }
                        } else {
                            // Failure branch: the row becomes MESSAGE_TYPE_FAILED, and the
                            // broadcast's result code is stored in ERROR_CODE.
                            try {
                                if (uri != null) {
                                    MessageChatModel messageChat = MessageRepository.Companion.getRepository().getMessageByUri(context, uri);
                                    cv.put(Sms.TYPE, Sms.MESSAGE_TYPE_FAILED);
                                    cv.put(Sms.READ, true);
                                    cv.put(Sms.ERROR_CODE, getResultCode());
                                    context.getContentResolver().update(uri, cv, null, null);
                                    if (messageChat != null) {
                                        RealmRepository.Companion.updateMessageType(messageChat.getId(), messageChat.getThreadID(), Sms.MESSAGE_TYPE_FAILED, realm);
                                    }
                                } else {
                                    // Without a uri the first outbox row is marked failed, and
                                    // Realm is left untouched.
                                    try (Cursor query = context.getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, null)) {
                                        if (query != null && query.moveToFirst()) {
                                            String idSMS = query.getString(query.getColumnIndex("_id"));
                                            cv.put(Sms.TYPE, Sms.MESSAGE_TYPE_FAILED);
                                            cv.put(Sms.READ, 1);
                                            cv.put(Sms.ERROR_CODE, getResultCode());
                                            context.getContentResolver().update(Uri.parse("content://sms/outbox"), cv, "_id=" + idSMS, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // Closed on the same thread that opened it, as Realm instances are
                // thread-confined.
                realm.close();
            }
        }
    }
}
