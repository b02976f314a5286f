/*
 * Shows a searchable list of contacts in a RecyclerView and reports taps to the listener. Two
 * lists share the state: allContacts keeps everything passed to setContacts, while
 * filteredContacts holds only what is shown, and getItemCount and onBindViewHolder read only the
 * filtered list. Call setContacts before filter, because filter only ever reads from allContacts.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.ui.conversations.adapter.holder.ContactViewHolder

import java.util.Locale

class ContactListAdapter(var listener : OnContactClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Master copy, replaced as a whole only by a non-empty setContacts call.
     */
    private val allContacts : ArrayList<ContactModel> = ArrayList<ContactModel>()
    /**
     * Rows currently displayed; filter rebuilds it in place.
     */
    private var filteredContacts : ArrayList<ContactModel> = ArrayList<ContactModel>()
    interface OnContactClickListener {
        fun onContactSelected(item: ContactModel)

    }

    /**
     * An empty query with isSearched true shows every contact; an empty query with isSearched
     * false leaves the list empty.
     */
    fun filter(s: String, isSearched: Boolean) {
        filteredContacts.clear()
        if (s.length > 0) {
            for(item in allContacts) {
                try {
                    // Matching is a case-insensitive substring test on phone number or name, e.g.
                    // "an" matches "Ann". If phoneNumber is null, or name is null and the phone
                    // did not match, the !! throws.
                    if (item.phoneNumber?.lowercase(Locale.getDefault())!!
                            .contains(s.lowercase(Locale.getDefault())) || item.name?.lowercase(
                            Locale.getDefault())!!
                            .contains(s.lowercase(Locale.getDefault()))) {
                        filteredContacts.add(item)
                    }
                } catch (e: Exception) {
                    // The catch ends the whole scan, so contacts after the failing one are not
                    // checked.
                    break
                }
            }
            if (filteredContacts.size == 0) {
                // With no match, the list shows a single entry built from the query itself, so the
                // typed text can still be picked.
                filteredContacts.add(ContactModel(s, s, ""))
            }
        } else if (isSearched) {
            filteredContacts.addAll(allContacts)
        }
        notifyDataSetChanged()

    }

    fun setContacts(contacts: java.util.ArrayList<ContactModel>) {
        // An empty list is ignored and the previous contacts stay shown.
        if (contacts.size == 0) {
        } else {
            filteredContacts.clear()
            allContacts.clear()
            filteredContacts.addAll(contacts);
            allContacts.addAll(contacts)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return filteredContacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContactViewHolder).bind(filteredContacts[position])
        // The click handler captures this bound item, not the position, so a tap reports the
        // contact drawn in the row.
        val item = filteredContacts[position]
        holder.itemView.setOnClickListener {
            listener.onContactSelected(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ContactViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_contacts_ho, parent, false)
        )
    }
}
