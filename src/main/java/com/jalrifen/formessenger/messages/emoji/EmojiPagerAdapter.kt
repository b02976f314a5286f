/*
 * Builds one scrollable emoji grid per pager page, with one page for each entry of categories.
 * Each page is an inflated RecyclerView with a GridLayoutManager and its own EmojiAdapter. The
 * page at recentPosition is filled from RecentEmojis, and every other page from a string array
 * resource named by its category, loaded once through a shared cache. Clicking an emoji records it
 * as recent, forwards it to listener, and refreshes the grid only when the clicked page is the
 * recent page.
 */
package com.jalrifen.formessenger.messages.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.LruCache
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.hal.mnger.os.R

class EmojiPagerAdapter(private val context: Context): PagerAdapter() {

    companion object {

        @JvmStatic
        fun refreshEmojiAdapter(view: View) {
            // Views other than a RecyclerView holding an EmojiAdapter are left untouched, so any
            // pager child can be passed here.
            if (view is RecyclerView && view.adapter is EmojiAdapter) {
                val adapter = view.adapter as EmojiAdapter
                adapter.setEmojiTexts(RecentEmojis.getRecentEmojis(), false)
            }
        }
    }

    /**
     * The page count comes from this list, and each entry not at recentPosition is looked up as an
     * array resource name, so it must be filled before the pager asks for pages.
     */
    val categories = ArrayList<String>()

    var listener: OnEmojiSelectedListener? = null

    // Page whose content is the list of recently used emojis
    var recentPosition = 0

    // Emoji arrays loaded from resources, keyed by array resource name
    private val cache = LruCache<String, ArrayList<String>>(1024)

    @Synchronized
    private fun loadEmojiArray(name: String): ArrayList<String> {
        synchronized(cache) {
            var result = cache[name]
            // A missing resource (identifier 0) still caches an empty list, so the lookup is not
            // retried for that name.
            if (result == null) {
                result = ArrayList()
                val emojiArrayResId = context.resources.getIdentifier(name, "array", context.packageName)
                if (emojiArrayResId != 0) {
                    val emojiArray = context.resources.getStringArray(emojiArrayResId)
                    result.addAll(emojiArray.toList())
                }
                cache.put(name, result)
            }
            return result
        }
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val category = categories[position]

        val inflater = LayoutInflater.from(container.context)
        val recycler = inflater.inflate(R.layout.item_emoji_pager, container, false) as RecyclerView
        recycler.tag = category

        val adapter = EmojiAdapter(context)
        // Emoticon and recent pages pass false to setEmojiTexts, and every other category passes
        // true.
        val isEmoji = category != context.resources.getString(R.string.emoji_emoticons)
                && category != context.resources.getString(R.string.emoji_recent)
        adapter.listener = object: EmojiAdapter.Listener {
            override fun onEmojiClicked(emojiText: String) {
                RecentEmojis.addRecentEmoji(emojiText, true)
                listener?.onEmojiPicked(emojiText)
                // position is captured when the page is built and compared with recentPosition
                // when the click happens.
                if (position == recentPosition) {
                    refreshEmojiAdapter(recycler)
                }
            }
        }
        val emojiTexts = when {
            position == recentPosition -> RecentEmojis.getRecentEmojis()
            else -> loadEmojiArray(category)
        }
        adapter.setEmojiTexts(emojiTexts, isEmoji)

        val spanCount = context.resources.getInteger(R.integer.emoji_column_count)
        recycler.layoutManager = GridLayoutManager(context, spanCount)
        recycler.adapter = adapter

        container.addView(recycler)
        return recycler
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        if (any is View) {
            container.removeView(any)
        }
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the RecyclerView itself, so reference identity is enough to
        // match a page to its view.
        return view === any
    }

    interface OnEmojiSelectedListener {
        fun onEmojiPicked(emoji: String)
    }
}
