/*
 * Asks the telephony service directly, and the non-null cast throws if the service is absent.
 */
package com.jalrifen.formessenger.messages.util

import android.content.Context
import android.telephony.TelephonyManager

object NetworkUtils {
    /**
     * Whether mobile data is switched on; MMS travels over it.
     */
    fun isMobileDataEnabled(context: Context): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).isDataEnabled
}
