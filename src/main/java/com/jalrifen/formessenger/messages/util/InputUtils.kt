/*
 * Wraps the input-method service so callers can open or close the soft keyboard for a given view;
 * each call does nothing when the context is null.
 */
package com.jalrifen.formessenger.messages.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard for a view.
 */
class InputUtils {
    companion object {
        /**
         * Returns true when a keyboard was open and is now hidden.
         */
        fun hideKeyboard(context: Context?, view: View): Boolean {
            val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return false
            return manager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun showKeyboard(context: Context?, view: View) {
            // Focus comes first, since the input method opens only for the focused view.
            view.requestFocus()
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
