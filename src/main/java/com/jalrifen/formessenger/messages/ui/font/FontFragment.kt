/*
 * Shows a screen where the user previews a chat font and text size, then saves both and relaunches
 * the activity. initFragment loads the saved size index, font name and list row from
 * AppPreferences and wires the seek bar. Each seek bar move goes through applyFontSize, which
 * resizes three ChatView bubbles and updates fontSizeIndex. Tapping the font row opens a bottom
 * dialog whose FontAdapter reports picks to FontsPresenter, which calls back into
 * setSelectedPosition and showFont to change selectedFontName and the preview typeface. Nothing is
 * stored until the apply button hands the three fields to applyFontAndRestart.
 */
package com.jalrifen.formessenger.messages.ui.font

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hal.mnger.os.R
import com.hal.mnger.os.R.id as ViewIds
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.ui.BaseFragment
import com.jalrifen.formessenger.messages.ui.font.adapter.FontAdapter
import com.jalrifen.formessenger.messages.views.ChatView
import com.jalrifen.formessenger.messages.views.MessengerTextView
import com.xw.repo.BubbleSeekBar
import java.util.Arrays

class FontFragment : BaseFragment(), FontView {

    /**
     * Created and attached in prepare; being lateinit, it must be set before the font dialog opens
     * or release runs.
     */
    private lateinit var fontsPresenter: FontsPresenter
    /**
     * Null or empty means the bundled default font; loaded from preferences, then replaced by
     * every showFont call.
     */
    private var selectedFontName: String? = null
    /**
     * Row in the font dialog list, where 0 is the default entry inserted ahead of the family
     * names.
     */
    private var selectedFontPosition = 0
    /**
     * Kept one above the seek bar progress, so 1..5; the default 3 matches progress 2, the medium
     * size.
     */
    private var fontSizeIndex = 3

    companion object {
        /**
         * Runs on every seek bar change. For example, progress 4 picks the largest label and the
         * 16ssp dimension in pixels, applies that size to all three bubbles and stores
         * fontSizeIndex 5. Any exception, such as requireView throwing when the fragment has no
         * view, is printed, and the stored index stays as it was.
         */
        fun applyFontSize(fragment: FontFragment, progress: Int) {
            try {
                val sizeLabel: String
                val sizePx: Int
                // Seek bar steps 0..4 map to the preview text sizes
                when (progress) {
                    0 -> {
                        sizeLabel = fragment.getString(R.string.smallest)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._8ssp)
                    }
                    1 -> {
                        sizeLabel = fragment.getString(R.string.small)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp)
                    }
                    2 -> {
                        sizeLabel = fragment.getString(R.string.medium)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._12ssp)
                    }
                    3 -> {
                        sizeLabel = fragment.getString(R.string.large)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._14ssp)
                    }
                    4 -> {
                        sizeLabel = fragment.getString(R.string.largest)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._16ssp)
                    }
                    else -> {
                        sizeLabel = fragment.getString(R.string.medium)
                        sizePx = fragment.resources.getDimensionPixelSize(com.intuit.ssp.R.dimen._12ssp)
                    }
                }
                val fontSizeTextView = fragment.requireView().findViewById<MessengerTextView>(ViewIds.txt_value_font_size)
                fontSizeTextView.text = sizeLabel
                val scaledSize = sizePx.toFloat()
                val bubbleReceived = fragment.requireView().findViewById<ChatView>(ViewIds.txt_body_chat_receive)
                val bubbleSend1 = fragment.requireView().findViewById<ChatView>(ViewIds.txt_body_chat_send)
                val bubbleSend2 = fragment.requireView().findViewById<ChatView>(ViewIds.txt_body_chat_send1)
                val bubbles = arrayOf<TextView>(bubbleReceived, bubbleSend1, bubbleSend2)
                for (tv in bubbles) {
                    // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                    // scaled a second time.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize)
                }
                // Set only once the preview shows the size, so a failed step saves the size shown.
                fragment.fontSizeIndex = progress + 1
                fragment.refreshChatPreviews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stores the current choices and relaunches the activity. A null or empty name is saved as
         * the empty string, which initFragment and showFont both read as the default font.
         * FONT_SIZE gets the 1..5 index and key_font_position gets the dialog row, so initFragment
         * restores the same state on the next visit.
         */
        fun applyFontAndRestart(fragment: FontFragment) {
            val fontName = fragment.selectedFontName
            if (fontName.isNullOrEmpty()) {
                AppPreferences.getInstance().putString("key_font_download", "")
                ChatTheme.setFontName("")
            } else {
                AppPreferences.getInstance().putString("key_font_download", fragment.selectedFontName!!)
                ChatTheme.setFontName(fragment.selectedFontName!!)
            }
            AppPreferences.getInstance().putInt("FONT_SIZE", fragment.fontSizeIndex)
            AppPreferences.getInstance().putInt("key_font_position", fragment.selectedFontPosition)
            // Restart the activity
            fragment.baseActivity.finish()
            fragment.baseActivity.startActivity(fragment.baseActivity.intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_font

    override fun setupViews() {
        // The back icon takes the theme stroke color, and the bubble setup is then applied once
        // for the first preview.
        val tint = ChatTheme.getStrokeColor()
        ChatTheme.tintImageViews(tint, view!!.findViewById(ViewIds.img_back_font))
        refreshChatPreviews()
    }

    /**
     * Marks the two upper bubbles as sent, in FIRST and END positions, and the third as received
     * in position FA, all without gradient text. It runs again after each size or typeface change,
     * so the bubbles are set up again with the new text.
     */
    private fun refreshChatPreviews() {
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send).setIsSend(true)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send).setGradientText(false)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send)
            .setMessageType(ChatView.BubblePosition.FIRST, true)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send1).setIsSend(true)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send1).setGradientText(false)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send1)
            .setMessageType(ChatView.BubblePosition.END, true)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_receive).setIsSend(false)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_receive).setGradientText(false)
        view!!.findViewById<ChatView>(ViewIds.txt_body_chat_receive)
            .setMessageType(ChatView.BubblePosition.FA, false)
    }

    override fun setupListeners() {
        view!!.findViewById<ImageView>(ViewIds.img_back_font)
            .setOnClickListener {
                baseActivity.onBackPressed()
            }
        view!!.findViewById<RelativeLayout>(ViewIds.relative_show_font)
            .setOnClickListener {
                // These values are read when the row is tapped, so the dialog highlights the row
                // that was saved or last picked.
                val presenter = fontsPresenter
                val context: Context = baseActivity
                val position = selectedFontPosition
                // Bottom dialog listing the available font families
                val builder = AlertDialog.Builder(context)
                val viewFont = LayoutInflater.from(context).inflate(R.layout.dialog_select_font, null)
                val recyclerView = viewFont.findViewById<RecyclerView>(ViewIds.recycler_view_font)
                recyclerView.layoutManager = LinearLayoutManager(context)
                builder.setView(viewFont)
                val alertDialog = builder.create()
                // Picks go to the presenter rather than straight to this fragment; the presenter
                // reports back through setSelectedPosition and showFont.
                val fontAdapter = FontAdapter(FontsPresenter.FontSelectCallback(presenter, context))
                fontAdapter.selectedPosition = position
                recyclerView.adapter = fontAdapter
                // Takes the family names from resources and inserts the default font label at
                // index 0. With N names the list holds N+1 rows: row 1 is the first family name,
                // and row 0 is the entry FontSelectCallback serves from the bundled font.
                val list = ArrayList<String>(
                    Arrays.asList(*context.resources.getStringArray(R.array.family_names))
                )
                list.add(0, context.resources.getString(R.string.default_font))
                if (list.size != 0) {
                    fontAdapter.fonts.clear()
                    fontAdapter.fonts.addAll(list)
                    fontAdapter.notifyDataSetChanged()
                }
                // The dialog window sits at the bottom, has a transparent background so only the
                // inflated layout shows, uses the upward animation style and wraps its content in
                // both directions.
                alertDialog?.window?.attributes?.gravity = Gravity.BOTTOM
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                alertDialog.window?.attributes?.windowAnimations = R.style.animation_up
                alertDialog.window?.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                alertDialog.show()
            }
        view!!.findViewById<MessengerTextView>(ViewIds.txt_apply_font)
            .setOnClickListener {
                // Saves and relaunches with whatever font and size the preview currently shows.
                applyFontAndRestart(this)
            }
    }

    /**
     * Nothing to load here; all state comes from preferences in initFragment.
     */
    override fun loadData() {

    }

    override fun prepare() {
        // The presenter is created and attached here so its callbacks can reach showFont and
        // setSelectedPosition.
        fontsPresenter = FontsPresenter()
        fontsPresenter.attachView(this)
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        // Defaults when nothing is saved: size index 3 (medium), an empty name (default font) and
        // row 0.
        fontSizeIndex = AppPreferences.getInstance().getInt("FONT_SIZE", 3)
        selectedFontName = AppPreferences.getInstance().getString("key_font_download", "")
        selectedFontPosition = AppPreferences.getInstance().getInt("key_font_position", 0)

        if (selectedFontName.isNullOrEmpty()) {
            view!!.findViewById<MessengerTextView>(ViewIds.txt_name_font)
                .text = getString(R.string.default_font)
        } else {
            view!!.findViewById<MessengerTextView>(ViewIds.txt_name_font)
                .text = selectedFontName
        }

        // The same seek bar is looked up for each setting. Its progress starts at fontSizeIndex
        // minus one, and the listener then sends every change to applyFontSize, whether or not the
        // user made it.
        view!!.findViewById<BubbleSeekBar>(ViewIds.bubble_seek_bar)
            .setCustomSectionTextArray(ClearSectionText)
        view!!.findViewById<BubbleSeekBar>(ViewIds.bubble_seek_bar)
            .setSecondTrackColor(ChatTheme.getStrokeColor())
        view!!.findViewById<BubbleSeekBar>(ViewIds.bubble_seek_bar)
            .setThumbColor(ChatTheme.getStrokeColor())
        view!!.findViewById<BubbleSeekBar>(ViewIds.bubble_seek_bar)
            .setProgress(fontSizeIndex - 1)
        view!!.findViewById<BubbleSeekBar>(ViewIds.bubble_seek_bar)
            .setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                    applyFontSize(this@FontFragment, progress)
                }
            })
    }

    // Hides the seek bar's section labels
    object ClearSectionText : BubbleSeekBar.CustomSectionTextArray {
        /**
         * Empties the label map the seek bar passes in and returns it, whatever the section count,
         * so no section text is drawn.
         */
        override fun onCustomize(sectionCount: Int, sparseArray: SparseArray<String>): SparseArray<String> {
            sparseArray.clear()
            return sparseArray
        }
    }

    /**
     * Called by the presenter after a pick or a download result. The name is kept even when
     * typeface is null, and in that case only the label changes; an empty name shows the default
     * font label. A non-null typeface is put on all three bubbles before their setup is applied
     * again.
     */
    override fun showFont(typeface: Typeface?, nameFont: String) {
        selectedFontName = nameFont
        if (nameFont.isEmpty()) {
            view!!.findViewById<MessengerTextView>(ViewIds.txt_name_font)
                .text = getString(R.string.default_font)
        } else {
            view!!.findViewById<MessengerTextView>(ViewIds.txt_name_font)
                .text = nameFont
        }
        if (typeface != null) {
            view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send)
                .setTypeface(typeface)
            view!!.findViewById<ChatView>(ViewIds.txt_body_chat_send1)
                .setTypeface(typeface)
            view!!.findViewById<ChatView>(ViewIds.txt_body_chat_receive)
                .setTypeface(typeface)
            refreshChatPreviews()
        }
    }

    override fun setSelectedPosition(position: Int) {
        // Called on selection before any download finishes; a fallback to the default resets it.
        selectedFontPosition = position
    }

    /**
     * Ends the presenter when the fragment is released.
     */
    override fun release() {
        fontsPresenter.destroy()
    }
}
