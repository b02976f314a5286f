/*
 * Receives incoming SMS broadcasts only while this app is the default SMS app, and shows a toast
 * otherwise. onReceive computes the next Realm message id, extracts the message parts, and runs an
 * RxJava chain on the io scheduler. NonEmptyPredicate drops empty batches, and IncomingSmsMapper
 * joins the parts and calls createIncomingMessage. That method resolves a thread id, inserts the
 * row into the system SMS inbox, and returns the stored or locally built model, which
 * IncomingMessageSaver writes to Realm before notifying. goAsync keeps the broadcast open until
 * PendingResultFinisher finishes it on completion.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.widget.Toast;

import com.hal.mnger.os.R;
import com.klinker.android.send_message.Utils;
import com.jalrifen.formessenger.messages.App;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.optional.Optionals.OptionalHasValuePredicate;
import com.jalrifen.formessenger.messages.optional.Optionals.OptionalUnwrapFunction;
import com.jalrifen.formessenger.messages.optional.Optionals.OptionalWrapFunction;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.util.ThreadUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class BroadcastIncomingSMS extends BroadcastReceiver {

    /**
     * Carries one broadcast's subscription id and message parts as a single item through the Rx
     * chain.
     */
    public static final class SmsParams {

        /**
         * -1 when the intent carries no "subscription" extra.
         */
        final int subscriptionId;

        /**
         * Message parts in broadcast order; IncomingSmsMapper reads the address and timestamp from
         * index 0.
         */
        final SmsMessage[] messages;

        public SmsParams(final int subscriptionId, final SmsMessage[] messages) {
            this.subscriptionId = subscriptionId;
            this.messages = messages;
        }
    }

    // 1-based SIM slot of the subscription, 0 when no SIM matches, -1 when it cannot be resolved
    private static int resolveSimSlot(int subscriptionId) {
        int simSlot = -1;
        try {
            // Subscription APIs exist only from API 22, so on older devices, or when the id is -1,
            // the result stays -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && subscriptionId != -1) {
                final List<SubscriptionInfo> subscriptions =
                        MessageRepository.Companion.getRepository()
                                .getSubscriptions(App.Companion.getContext());
                // Resolution happens only with more than one subscription, so a single-SIM device
                // yields -1.
                if (!subscriptions.isEmpty() && subscriptions.size() > 1) {
                    // Each non-matching entry sets 0, and a match overwrites that value and stops
                    // the loop. For example, id 7 on slot index 1 gives 2, and no match gives 0.
                    for (final SubscriptionInfo info : subscriptions) {
                        if (subscriptionId == info.getSubscriptionId()) {
                            simSlot = info.getSimSlotIndex() + 1;
                            break;
                        } else {
                            simSlot = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception leaves whatever value was last assigned, -1 if it was thrown before the
            // loop.
            e.printStackTrace();
        }
        return simSlot;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            if (intent != null) {
                // Writing to the inbox provider is allowed only for the default SMS app, so any
                // other state takes the toast branch.
                if (Objects.equals(Sms.getDefaultSmsPackage(context), context != null ? context.getPackageName() : null)) {
                    /**
                     * Next message id after the highest one stored in Realm
                     */
                    final Realm realm = Realm.getDefaultInstance();
                    // max returns null on an empty table, so the first id is 1. If the highest
                    // stored id is 41, latestId becomes 42.
                    final Number maxId = realm.where(MessageChatModel.class).max("id");
                    final long latestId = (maxId != null ? maxId.longValue() : 0L) + 1;
                    // The id is captured on the receiving thread before the async chain starts, so
                    // this Realm can be closed now.
                    realm.close();

                    /**
                     * Build and store sms message
                     */
                    final SmsMessage[] messages = Sms.Intents.getMessagesFromIntent(intent);
                    if (messages != null) {
                        final int subscriptionId = intent.getExtras() != null ? intent.getExtras().getInt("subscription", -1) : -1;
                        // goAsync keeps the broadcast pending after onReceive returns. The result
                        // is finished later by PendingResultFinisher from doOnComplete.
                        final BroadcastReceiver.PendingResult pendingResult = goAsync();
                        // Because of subscribeOn(io), the mapping, provider insert, Realm writes
                        // and completion callback all run on an io thread. observeOn(mainThread)
                        // affects only the empty subscribe.
                        Flowable.just(new SmsParams(subscriptionId, messages))
                                .filter(NonEmptyPredicate.NON_EMPTY)
                                .map(new OptionalWrapFunction(new IncomingSmsMapper(this, latestId, context)))
                                .filter(OptionalHasValuePredicate.INSTANCE)
                                .map(OptionalUnwrapFunction.INSTANCE)
                                .doOnNext(new IncomingMessageSaver(context))
                                .subscribeOn(Schedulers.io())
                                .doOnComplete(new SubscriberCallback(new PendingResultFinisher(pendingResult)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                    }
                } else {
                    // Shows the use_default_app string as a short toast.
                    Toast.makeText(context,
                            context != null ? context.getString(R.string.use_default_app) : null,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fallback model, inserts the message into the system inbox, and returns the model
     * read back through the returned uri. If that read returns null, or the insert yields no uri,
     * it returns the fallback.
     */
    private static MessageChatModel saveIncomingMessage(long id, int subscriptionId, String address, String body, long timeSent, Context context) {
        long threadId = 0;
        try {
            // Looks up the thread for a single-recipient address list.
            threadId = ThreadUtils.Helper.getThreadId(App.Companion.getContext(), CollectionsKt.listOf(address));
            // A thread id of 0 is treated as not found and resolved again through getOrCreateThreadId.
            if (threadId == 0) {
                threadId = Utils.getOrCreateThreadId(context, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback's date is the local receive time, not the sender's timeSent, which goes
        // only into the provider row.
        final MessageChatModel message = new MessageChatModel(id, threadId, body, "sms",
                System.currentTimeMillis(), "", 0, "", resolveSimSlot(subscriptionId), 1, "");
        final ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, address);
        values.put(Sms.BODY, body);
        values.put(Sms.DATE_SENT, timeSent);
        // The SUBSCRIPTION_ID column is written only from API 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            values.put(Sms.SUBSCRIPTION_ID, subscriptionId);
        }
        try {
            final Uri uri = context != null && context.getContentResolver() != null ? context.getContentResolver().insert(Inbox.CONTENT_URI, values) : null;
            if (uri != null) {
                final MessageChatModel stored = MessageRepository.Companion.getRepository()
                        .getMessageByUri(context, uri);
                return stored == null ? message : stored;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retry the insert without the subscription id
            values.remove(Sms.SUBSCRIPTION_ID);
            try {
                final Uri uri = context != null && context.getContentResolver() != null ? context.getContentResolver().insert(Inbox.CONTENT_URI, values) : null;
                if (uri != null) {
                    final MessageChatModel stored = MessageRepository.Companion.getRepository()
                            .getMessageByUri(context, uri);
                    return stored == null ? message : stored;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Reached when both inserts throw or return no uri. The model returned is unsaved and
        // carries the Realm id passed in.
        return message;
    }

    /**
     * Entry point used by IncomingSmsMapper; it delegates with the same arguments.
     */
    public static final MessageChatModel createIncomingMessage(long id, int subscriptionId, String address, String body, long timeSent, Context context) {
        return saveIncomingMessage(id, subscriptionId, address, body, timeSent, context);
    }

}
