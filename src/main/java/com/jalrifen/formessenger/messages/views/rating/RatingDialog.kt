/*
 * Shows a star-rating prompt and stores a flag saying the user has rated. Picking a star rating
 * fires the change listener, which closes the dialog, opens the store page when the rating is
 * above the threshold, and calls markRated. The OK button only reaches that same store check after
 * a rating change has set ratingPrompted. The not-now button casts the context to Activity, so the
 * dialog must be built with an Activity. The companion's isRated and markRated share the
 * "key_is_rate" preference.
 */
package com.jalrifen.formessenger.messages.views.rating

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.widget.RatingBar
import android.widget.Toast
import com.hal.mnger.os.R
import com.hal.mnger.os.R.id as ViewIds
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.util.ThreadUtils
import com.jalrifen.formessenger.messages.views.MessengerTextView

class RatingDialog(private val context: Context) : Dialog(context) {

    // Ratings above this value send the user to the store page
    private val ratingThreshold = 2
    /**
     * Set by the rating change listener and checked by the OK button.
     */
    private var ratingPrompted = false


    init {
        // The layout must be set before the findViewById calls below can find their views.
        setContentView(R.layout.dialog_rate_data)

        val rating_score = findViewById<RatingBar>(ViewIds.ratingBar)
        val drawable = rating_score.progressDrawable as LayerDrawable
        // Tints layer 2 (filled stars) and layer 0 (background) of the RatingBar's layered
        // drawable.
        drawable.getDrawable(2).setColorFilter(Color.parseColor("#ff2d54"),
                PorterDuff.Mode.SRC_ATOP)
        drawable.getDrawable(0).setColorFilter(Color.parseColor("#B0B0B6"),
                PorterDuff.Mode.SRC_ATOP)

        findViewById<MessengerTextView>(ViewIds.btn_ok).setOnClickListener {
            if (ratingPrompted) {
                var ratingScore = findViewById<RatingBar>(ViewIds.ratingBar).rating
                // Compares a Float with the Int threshold, so 3.0 opens the store and 2.0 does
                // not.
                if (ratingScore > ratingThreshold) {
                    ThreadUtils.Helper.openAppStore(context.packageName, context)
                }
                markRated()
            }
            Toast.makeText(context, "please rate 5 stars", Toast.LENGTH_SHORT).show()
        }
        findViewById<MessengerTextView>(ViewIds.btn_not_now).setOnClickListener {
            (context as Activity).finish()
        }

        // The listener ignores fromUser, so a rating set in code also dismisses the dialog.
        findViewById<RatingBar>(ViewIds.ratingBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            ratingPrompted = true
            if (ratingPrompted) {
                if (ratingBar.rating > ratingThreshold) {
                    dismiss()
                    ThreadUtils.Helper.openAppStore(context.packageName, context)
                    markRated()
                } else {
                    dismiss()
                    markRated()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        val isRated: Boolean
            get() = AppPreferences.getInstance().getBoolean("key_is_rate", false)

        /**
         * Called for low and high ratings alike, so any rating sets the flag.
         */
        @JvmStatic
        fun markRated() {
            AppPreferences.getInstance().putBoolean("key_is_rate", true)
        }
    }
}
