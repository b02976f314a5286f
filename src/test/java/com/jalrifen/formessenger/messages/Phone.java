package com.jalrifen.formessenger.messages;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;

import org.robolectric.Robolectric;

/** Registers the phone's store stand-ins (sms, mms, mms-sms, contacts) as the device has them. */
public final class Phone {
    public static void register() {
        for (String authority : new String[]{"sms", "mms", "mms-sms"}) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }
}
