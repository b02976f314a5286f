/*
 * Adapts a Kotlin Function0 to an RxJava Action so that doOnComplete can run it; the function's
 * return value is discarded.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class SubscriberCallback implements Action {

    private final Function0 callback;

    SubscriberCallback(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.invoke();
    }
}
