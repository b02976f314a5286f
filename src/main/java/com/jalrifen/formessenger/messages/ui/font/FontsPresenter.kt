/*
 * Turns a font picked in the dialog into a typeface for the FontView. FontSelectCallback records
 * the row, serves row 0 from the bundled Quicksand-Medium.ttf through FontCache, and otherwise
 * sends a downloadable font request to Google Play services on a background handler.
 * FontLoadCallback then shows the fetched typeface, or falls back to the bundled one and resets
 * the row to 0. The handler is created lazily, shared by all requests, and its thread is tied to
 * the presenter's disposables.
 */
package com.jalrifen.formessenger.messages.ui.font

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.fonts.FontCache
import com.jalrifen.formessenger.messages.ui.BasePresenter
import com.jalrifen.formessenger.messages.ui.font.adapter.FontAdapter
import io.reactivex.disposables.Disposables

class FontsPresenter : BasePresenter<FontView>() {

    /**
     * Null until the first download request, and set back to null when the disposable added for
     * its thread runs.
     */
    private var handler: Handler? = null

    /**
     * Holds the requested name so that a success can label the preview with it. A null typeface
     * gets the same fallback as a failure, except that no toast is shown.
     */
    internal class FontLoadCallback(
        private val presenter: FontsPresenter,
        private val fontName: String,
        private val context: Context
    ) : FontsContractCompat.FontRequestCallback() {

        override fun onTypefaceRetrieved(typeface: Typeface?) {
            try {
                if (typeface != null) {
                    presenter.view?.showFont(typeface, fontName)
                } else {
                    presenter.view?.setSelectedPosition(0)
                    presenter.view?.showFont(
                        FontCache.getTypeface(context, "Quicksand-Medium.ttf"),
                        ""
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * On failure the view goes back to row 0 and the bundled font with an empty name, then
         * shows the no-connection message; the reason code is not used.
         */
        override fun onTypefaceRequestFailed(reason: Int) {
            try {
                presenter.view?.setSelectedPosition(0)
                presenter.view?.showFont(
                    FontCache.getTypeface(context, "Quicksand-Medium.ttf"),
                    ""
                )
                presenter.view?.showToast(context.getString(R.string.not_connect))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal class FontSelectCallback(
        private val presenter: FontsPresenter,
        private val context: Context
    ) : FontAdapter.OnFontSelectedListener {

        /**
         * The row is stored before the request starts, so the view's selection follows the pick
         * while the download is still pending.
         */
        override fun onFontSelected(fontName: String, position: Int) {
            presenter.view?.setSelectedPosition(position)
            if (position == 0) {
                presenter.view?.showFont(
                    FontCache.getTypeface(context, "Quicksand-Medium.ttf"),
                    ""
                )
                return
            }
            try {
                // Downloadable font request through Google Play services
                val request = FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    fontName,
                    emptyList()
                )
                val callback = FontLoadCallback(presenter, fontName, context)
                // One HandlerThread is created on first use and reused for every later request;
                // it quits when the presenter is destroyed.
                if (presenter.handler == null) {
                    val thread = HandlerThread("fonts")
                    thread.start()
                    presenter.handler = Handler(thread.looper)
                    presenter.disposables.add(Disposables.fromAction { thread.quitSafely(); presenter.handler = null })
                }
                // The result arrives through callback. An exception thrown while starting the
                // request is printed, which leaves the view's row updated but its font unchanged.
                FontsContractCompat.requestFont(context, request, callback, presenter.handler as Handler)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
