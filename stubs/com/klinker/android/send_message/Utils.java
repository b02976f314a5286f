/*
 * Stand-in for klinker android-smsmms's Utils: thread ids and default send settings.
 */
package com.klinker.android.send_message;

import android.content.Context;
import android.provider.Telephony;

import java.util.Arrays;
import java.util.HashSet;

public class Utils {
    /** The phone's thread for these recipients (joined by commas), created when there is none. */
    public static long getOrCreateThreadId(Context context, String recipients) {
        return Telephony.Threads.getOrCreateThreadId(context, new HashSet<>(Arrays.asList(recipients.split(","))));
    }

    public static Settings getDefaultSendSettings(Context context) {
        return new Settings();
    }
}
