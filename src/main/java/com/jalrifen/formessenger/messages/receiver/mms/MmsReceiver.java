/*
 * Receives MMS push broadcasts using PushReceiver's inherited behaviour, with no overrides.
 */
package com.jalrifen.formessenger.messages.receiver.mms;

import com.android.mms.transaction.PushReceiver;

public final class MmsReceiver extends PushReceiver {
}
