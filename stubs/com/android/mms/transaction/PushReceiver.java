/*
 * Stand-in for the MMS push receiver of klinker android-smsmms: on WAP_PUSH_DELIVER it reads the
 * MMS notification and asks SmsManager to download the message into a file; the download's
 * broadcast goes to MmsReceivedReceiver.
 */
package com.android.mms.transaction;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduParser;
import com.klinker.android.send_message.MmsFileProvider;
import com.klinker.android.send_message.MmsReceivedReceiver;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GenericPdu pdu = new PduParser(intent.getByteArrayExtra("data"), true).parse();
        if (pdu instanceof NotificationInd) {
            File file = new File(context.getCacheDir(), "mms." + System.nanoTime() + ".pdu");
            Intent downloaded = new Intent(MmsReceivedReceiver.MMS_RECEIVED).setPackage(context.getPackageName())
                    .putExtra("pdu_file", file.getPath());
            SmsManager.getDefault().downloadMultimediaMessage(context, new String(((NotificationInd) pdu).getContentLocation()),
                    MmsFileProvider.uriFor(context, file), null, PendingIntent.getBroadcast(context, 0, downloaded,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
