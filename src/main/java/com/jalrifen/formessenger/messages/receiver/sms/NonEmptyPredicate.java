/*
 * Shared, stateless filter that passes an SmsParams only when it holds at least one message part.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import io.reactivex.functions.Predicate;

final class NonEmptyPredicate implements Predicate {

    public static final NonEmptyPredicate NON_EMPTY = new NonEmptyPredicate();

    @Override
    public final boolean test(Object input) {
        return ((BroadcastIncomingSMS.SmsParams) input).messages.length != 0;
    }
}
