/*
 * Stand-in for klinker android-smsmms's Transaction (the changed copy this app calls: a send with
 * a callback). An SMS is filed in the phone's sms outbox and sent through SmsManager with a sent
 * PendingIntent for "<package>.SMS_SENT" (extra "message_uri"); an MMS is filed in the mms outbox
 * with its parts, composed into a PDU and sent through SmsManager.sendMultimediaMessage with a
 * PendingIntent for MmsSentReceiver. The callback gets the message id and the thread id.
 */
package com.klinker.android.send_message;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Transaction {
    public static Settings settings;
    private final Context context;
    private final Settings sendSettings;

    public interface Callback {
        void onSent(long messageId, long threadId);
    }

    public Transaction(Context context, Settings settings) {
        this.context = context;
        this.sendSettings = settings;
    }

    /** Sends to every recipient; a thread id of 0 or less means the recipients' own thread. */
    public void sendNewMessage(Message message, long threadId, Callback callback) {
        if (threadId <= 0) {
            threadId = Utils.getOrCreateThreadId(context, TextUtils.join(",", message.addresses));
        }
        SmsManager manager = sendSettings.subscriptionId == -1 ? SmsManager.getDefault()
                : SmsManager.getSmsManagerForSubscriptionId(sendSettings.subscriptionId);
        long messageId = message.image == null && message.audio == null
                ? sendSms(manager, message, threadId) : sendMms(manager, message, threadId);
        callback.onSent(messageId, threadId);
    }

    private long sendSms(SmsManager manager, Message message, long threadId) {
        long id = -1;
        for (String address : message.addresses) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", message.text);
            values.put("thread_id", threadId);
            values.put("read", 1);
            values.put("sub_id", sendSettings.subscriptionId);
            Uri uri = context.getContentResolver().insert(Uri.parse("content://sms/outbox"), values);
            id = ContentUris.parseId(uri);
            Intent sent = new Intent(context.getPackageName() + ".SMS_SENT").setPackage(context.getPackageName())
                    .putExtra("message_uri", uri.toString());
            // The text always goes as a single SMS with no splitting, unlike the library, which
            // splits long texts with divideMessage and sends them as a multipart message.
            manager.sendTextMessage(address, null, message.text, PendingIntent.getBroadcast(context, (int) id, sent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT), null);
        }
        return id;
    }

    private long sendMms(SmsManager manager, Message message, long threadId) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("read", 1);
        values.put("m_type", PduHeaders.MESSAGE_TYPE_SEND_REQ);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        values.put("sub_id", sendSettings.subscriptionId);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/outbox"), values);
        SendReq request = new SendReq();
        for (String address : message.addresses) {
            request.addTo(new EncodedStringValue(address));
        }
        request.setDate(System.currentTimeMillis() / 1000);
        PduBody body = new PduBody();
        if (!TextUtils.isEmpty(message.text)) {
            addPart(context, uri, body, "text/plain", message.text.getBytes());
        }
        if (message.image != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            message.image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            addPart(context, uri, body, "image/jpeg", jpeg.toByteArray());
        }
        if (message.audio != null) {
            addPart(context, uri, body, "audio/3gpp", message.audio);
        }
        request.setBody(body);
        File file = new File(context.getCacheDir(), "outgoing_" + ContentUris.parseId(uri) + ".pdu");
        try {
            write(file, new PduComposer(context, request).make());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent sent = new Intent(MmsSentReceiver.MMS_SENT).setPackage(context.getPackageName())
                .putExtra("message_uri", uri.toString()).putExtra("pdu_file", file.getPath());
        manager.sendMultimediaMessage(context, MmsFileProvider.uriFor(context, file), null, null, PendingIntent.getBroadcast(context,
                (int) ContentUris.parseId(uri), sent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return ContentUris.parseId(uri);
    }

    /** Adds a part to the PDU body and files it under the stored MMS: text inline, media in a file. */
    static void addPart(Context context, Uri mms, PduBody body, String contentType, byte[] data) {
        String name = "part" + body.getPartsNum();
        PduPart part = new PduPart();
        part.setContentType(contentType.getBytes());
        part.setContentLocation(name.getBytes());
        part.setData(data);
        body.addPart(part);
        ContentValues values = new ContentValues();
        values.put("seq", body.getPartsNum() - 1);
        values.put("ct", contentType);
        values.put("cl", name);
        if ("text/plain".equals(contentType)) {
            values.put("text", new String(data));
        } else {
            File file = new File(context.getFilesDir(), "mms." + ContentUris.parseId(mms) + "." + name);
            try {
                write(file, data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            values.put("_data", file.getPath());
        }
        context.getContentResolver().insert(Uri.withAppendedPath(mms, "part"), values);
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
