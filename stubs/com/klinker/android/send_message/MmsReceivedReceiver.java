/*
 * Stand-in for klinker android-smsmms's MmsReceivedReceiver: on the broadcast that an MMS was
 * downloaded (see PushReceiver) it reads the retrieved PDU, files the message with its parts in the
 * phone's mms inbox under the sender's thread, and calls the hook.
 */
package com.klinker.android.send_message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class MmsReceivedReceiver extends BroadcastReceiver {
    public static final String MMS_RECEIVED = "com.jalrifen.formessenger.messages.MMS_DOWNLOADED";

    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(intent.getStringExtra("pdu_file"));
        try {
            GenericPdu pdu = getResultCode() == Activity.RESULT_OK ? new PduParser(Files.readAllBytes(file.toPath()), true).parse() : null;
            if (pdu instanceof RetrieveConf) {
                RetrieveConf conf = (RetrieveConf) pdu;
                ContentValues values = new ContentValues();
                values.put("thread_id", Utils.getOrCreateThreadId(context, conf.getFrom().getString()));
                values.put("date", conf.getDate());
                values.put("m_type", conf.getMessageType());
                values.put("ct_t", "application/vnd.wap.multipart.related");
                if (conf.getSubject() != null) values.put("sub", conf.getSubject().getString());
                Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/inbox"), values);
                PduBody body = conf.getBody();
                PduBody stored = new PduBody();
                for (int i = 0; i < body.getPartsNum(); i++) {
                    Transaction.addPart(context, uri, stored, new String(body.getPart(i).getContentType()), body.getPart(i).getData());
                }
                onMessageReceived(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            file.delete();
        }
    }

    public abstract void onMessageReceived(Context context);
}
