/*
 * Holds one constant log tag for the app's log calls.
 */
package com.jalrifen.formessenger.messages.util.log

object AppLogger {
    const val tag = "Messages"
}
