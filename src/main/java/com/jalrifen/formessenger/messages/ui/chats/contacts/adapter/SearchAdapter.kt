/*
 * Drives a list that mixes picked-contact rows with a single search-field row, choosing each row's
 * view type from the runtime type of its entry in items. A ContactModel entry becomes a name row;
 * an Int entry becomes the search row. The search row's holder is kept in searchHolder, so
 * clearText, setHint and clearHint can reach its EditText. Until a search row has been created,
 * those methods do nothing.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.viewholders.ContactNameViewHolder
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.viewholders.NewContactViewHolder

class SearchAdapter(private val listener: OnSearchActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers fill this list directly; a ContactModel becomes a contact row and an Int becomes the
     * search row.
     */
    val items = ArrayList<Any>()
    /**
     * Set on both creation and binding, so it points at the most recently bound search row.
     */
    var searchHolder: NewContactViewHolder? = null

    interface OnSearchActionListener {
        fun onSearchTextChanged(text: CharSequence)
        fun onBackPressed2()
    }

    companion object {
        private const val VIEW_TYPE_CONTACT = 0
        private const val VIEW_TYPE_SEARCH = 1
    }

    fun clearText() {
        searchHolder?.editText?.setText("")
        searchHolder?.editText?.requestFocus()
    }

    fun setHint(string: String) {
        searchHolder?.editText?.setHint(string)
    }

    fun clearHint() {
        searchHolder?.editText?.setHint("")
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ContactModel -> VIEW_TYPE_CONTACT
            is Int -> VIEW_TYPE_SEARCH
            else -> -1
        }
    }



    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_SEARCH -> {
                // The listener is handed to the search holder rather than used by this adapter.
                searchHolder = NewContactViewHolder(
                    inflater.inflate(R.layout.item_search_edittext, parent, false), listener
                )
                searchHolder!!
            }
            else -> ContactNameViewHolder(
                inflater.inflate(R.layout.item_add_contact, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_CONTACT -> {
                val contactHolder = holder as ContactNameViewHolder
                val contact = items[position] as ContactModel
                contactHolder.nameText.text = contact.name
                // Selected contacts hide the separator text; unselected ones show it.
                contactHolder.commaText.visibility =if (contact.selected)  View.GONE else View.VISIBLE
            }
            VIEW_TYPE_SEARCH -> {
                searchHolder = holder as NewContactViewHolder
                // Focus is requested on every rebind, so each refresh puts the cursor back in the
                // search field.
                searchHolder!!.editText?.requestFocus()
            }
        }
    }

}
