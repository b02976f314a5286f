/*
 * Maps one SmsParams batch to one MessageChatModel. It joins the multipart bodies in order and
 * passes the address, the sender's timestamp, the subscription id and a precomputed id to
 * createIncomingMessage.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import android.content.Context;
import android.telephony.SmsMessage;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IncomingSmsMapper extends Lambda implements Function1 {

    final BroadcastIncomingSMS outer;
    /**
     * Computed in onReceive before the chain starts, as the highest Realm message id plus one.
     */
    final long nextId;
    final Context context;

    IncomingSmsMapper(BroadcastIncomingSMS receiver, long nextId, Context context) {
        super(1);
        this.outer = receiver;
        this.nextId = nextId;
        this.context = context;
    }

    @Override
    public final Object invoke(Object input) {
        final BroadcastIncomingSMS.SmsParams params = (BroadcastIncomingSMS.SmsParams) input;
        final SmsMessage[] messages = params.messages;
        // Index 0 is present because NonEmptyPredicate has already rejected empty arrays.
        final String address = messages[0].getDisplayOriginatingAddress();
        final long timeSent = messages[0].getTimestampMillis();
        final StringBuilder content = new StringBuilder();
        // For example, parts "Hel" and "lo" yield the body "Hello".
        for (SmsMessage smsMessage : messages) {
            content.append(smsMessage.getDisplayMessageBody());
        }
        return BroadcastIncomingSMS.createIncomingMessage(nextId, params.subscriptionId, address, content.toString(), timeSent, context);
    }


}
