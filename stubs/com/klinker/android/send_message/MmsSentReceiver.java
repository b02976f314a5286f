/*
 * Stand-in for klinker android-smsmms's MmsSentReceiver: on the sent broadcast of an MMS it moves
 * the stored message to the sent box (or failed box), drops the sent PDU file, and calls the hook.
 */
package com.klinker.android.send_message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import java.io.File;

public abstract class MmsSentReceiver extends BroadcastReceiver {
    public static final String MMS_SENT = "com.jalrifen.formessenger.messages.MMS_SENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("message_uri");
        if (uri != null) {
            ContentValues values = new ContentValues();
            values.put("msg_box", getResultCode() == Activity.RESULT_OK ? Telephony.Mms.MESSAGE_BOX_SENT : Telephony.Mms.MESSAGE_BOX_FAILED);
            context.getContentResolver().update(Uri.parse(uri), values, null, null);
        }
        String path = intent.getStringExtra("pdu_file");
        if (path != null) new File(path).delete();
        onMessageSent(context, getResultCode());
    }

    public abstract void onMessageSent(Context context, int resultCode);
}
