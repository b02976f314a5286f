/*
 * No-argument Kotlin function that finishes the PendingResult obtained from goAsync, ending the
 * broadcast's extended lifetime. finish should run once per result.
 */
package com.jalrifen.formessenger.messages.receiver.sms;

import android.content.BroadcastReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PendingResultFinisher extends Lambda implements Function0 {

    final BroadcastReceiver.PendingResult result;

    PendingResultFinisher(BroadcastReceiver.PendingResult result) {
        super(0);
        this.result = result;
    }

    @Override
    public final Object invoke() {
        result.finish();
        return Unit.INSTANCE;
    }
}
