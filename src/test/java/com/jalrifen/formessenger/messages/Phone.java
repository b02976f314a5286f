/*
 * Registers the telephony provider under the sms, mms and mms-sms authorities and the contacts
 * provider under com.android.contacts. It then empties MessageRepository's cached collections, so
 * each test sees only the rows it inserts. Both test classes call register in setUp before
 * touching the app.
 */
package com.jalrifen.formessenger.messages;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.jalrifen.formessenger.messages.data.MessageRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Registers the phone's store stand-ins (sms, mms, mms-sms, contacts) as the device has them. */
public final class Phone {
    public static void register() {
        for (String authority : new String[]{"sms", "mms", "mms-sms"}) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // A new phone: the app's repository forgets what it cached from an earlier test's phone.
        MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
        try {
            // Reads every declared field by reflection. Maps are cleared in place, Lists other
            // than ringtones are replaced by new empty lists, and all other fields are left alone.
            // An IllegalAccessException is rethrown unchecked so callers need no throws clause.
            for (Field field : MessageRepository.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(repository) instanceof Map) {
                    ((Map<?, ?>) field.get(repository)).clear();
                } else if (field.get(repository) instanceof List && !field.getName().equals("ringtones")) {
                    field.set(repository, new ArrayList<>());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
