/*
 * Builds the recipient list for a new message. Contacts loaded by the presenter fill
 * recycler_view_contact, picking one appends it to selectedContacts and rebuilds the search
 * adapter's items, and a sole recipient with a stored conversation switches the screen to that
 * thread's messages. Typing filters the contacts, and pressing back with empty search text drops
 * the last recipient. newPresenter is lateinit, so initData must run before initMessages or
 * releaseResources.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.ui.chats.ChatsBaseFragment
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.ContactListAdapter
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.SearchAdapter
import kotlinx.android.synthetic.main.fragment_new_chat.*

class NewChatFragment : ChatsBaseFragment(), ContactsView, ContactListAdapter.OnContactClickListener,
    SearchAdapter.OnSearchActionListener {

    override val layoutRes: Int
        get() = R.layout.fragment_new_chat

    private lateinit var newPresenter: ContactsPresenter
    private var contactAdapter: ContactListAdapter? = null
    private var addContactAdapter: SearchAdapter? = null
    private lateinit var hintText: String
    private lateinit var commaSeparator: String
    // Ordered by pick time; the last entry is the one unselected by typing and removed by back,
    // and entries with an equal phone number are never added twice.
    private val selectedContacts = ArrayList<ContactModel>()
    // Zero means no existing conversation; setupChatView shows the chat only for exactly one
    // recipient with a nonzero id.
    private var selectedThreadId: Long = 0

    override fun initMessages() {
        newPresenter.loadContacts(getBaseActivity())
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        layout_send.visibility = View.GONE

        hintText = resources.getString(R.string.type_a_name)
        commaSeparator = resources.getString(R.string.comma)

        ChatTheme.tintImageViews(ChatTheme.strokeColor, img_back_new)

        recycler_view_contact.layoutManager = LinearLayoutManager(getBaseActivity())

        contactAdapter = ContactListAdapter(this)
        recycler_view_contact.adapter = contactAdapter
        addContactAdapter = SearchAdapter(this)
        recycler_view_add_contact.adapter = addContactAdapter

        // Null appends only the trailing 1 that refreshAdapters also adds after the contacts, so
        // the search list has its single entry before any contact is picked.
        addSelectedContact(null)
    }

    override fun initListeners() {
        img_back_new.setOnClickListener { getBaseActivity().onBackPressed() }
    }

    override fun initData() {
        newPresenter = ContactsPresenter()
        newPresenter.attachView(this)
    }

    override fun releaseResources() {
        newPresenter.destroy()
    }

    override fun showContacts(values: ArrayList<ContactModel>) {
        contactAdapter?.setContacts(values)
    }

    override fun onContactSelected(contact: ContactModel) {
        addSelectedContact(contact)
        // Clears the typed text once the contact is taken.
        addContactAdapter?.clearText()
    }

    override fun onChatSelected(id: Long, number: String) {
        selectedThreadId = id
        // An id of 0 leaves the contact list up; INVISIBLE hides the chat but keeps its layout
        // space.
        if (id != 0L) {
            recycler_view_chat.visibility = View.VISIBLE
            recycler_view_contact.visibility = View.GONE
            loadMessages(id, number)
        }
        else {
            recycler_view_chat.visibility = View.INVISIBLE
            recycler_view_contact.visibility = View.VISIBLE
        }
    }

    override fun onSearchTextChanged(s: CharSequence) {
        val key = s.toString()

        // Empty text restores the layout for the current recipients; any text hides the chat and
        // send bar and clears the selected flag on the last recipient.
        if (s.toString().isEmpty()) {
            setupChatView()
        } else {
            recycler_view_chat.visibility = View.GONE
            layout_send.visibility = View.GONE
            if (selectedContacts.size > 0 && selectedContacts[selectedContacts.size - 1].isSelected()) {
                selectedContacts[selectedContacts.size - 1].selected = false
                refreshAdapters(selectedContacts)
            }
        }

        // Filter the contact list by the text after the first space
        if (key.indexOf(" ") < key.length && contactAdapter != null) {
            // indexOf returns -1 when there is no space, which is always below the length, so this
            // branch runs whenever the adapter exists; "ab cd" filters by "cd", and "abc" by
            // substring(0), the whole text.
            recycler_view_contact.visibility = View.VISIBLE
            contactAdapter?.filter(key.substring(key.indexOf(" ") + 1), false)

        } else {
            recycler_view_chat.visibility = View.GONE
        }
    }

    override fun sendMessageAction(actionTypeSendAll: Boolean, position: Int) {
        sendMessage(true, actionTypeSendAll, position)
    }

    private fun setupChatView() {
        // One recipient with a thread shows the chat, none shows only the contacts and returns
        // early, and any other case shows the send bar while leaving both lists as they were.
        if (selectedContacts.size == 1 && selectedThreadId != 0L) {
            recycler_view_contact.visibility = View.GONE
            recycler_view_chat.visibility = View.VISIBLE
        } else if (selectedContacts.size == 0) {
            layout_send.visibility = View.GONE
            recycler_view_chat.visibility = View.GONE
            recycler_view_contact.visibility = View.VISIBLE
            return
        }

        layout_send.visibility = View.VISIBLE
    }

    private fun addSelectedContact(contact: ContactModel?) {
        if (contact != null) {
            var contains = false

            for (currentContact in selectedContacts) {
                // Kotlin's nullable equals treats two null numbers as equal, so a second contact
                // without a number counts as a duplicate.
                if (currentContact.getPhoneNumber().equals(contact.getPhoneNumber(), ignoreCase = false)) {
                    contains = true
                    break
                }
            }

            if (!contains) {
                // Null when the contact has no number, realm is null or no conversation matches.
                val note = contact.getPhoneNumber()?.let { number ->
                    realm?.let { RealmRepository.findConversationInfoByNumber(number, it) }
                }
                // Maps the stored address to its thread so phoneNumbers tracks recipients with an
                // existing conversation; back removes this entry.
                note?.address?.let { phoneNumbers.put(it, note.threadId) }
                recycler_view_add_contact.visibility = View.VISIBLE
                selectedContacts.add(contact)
                refreshAdapters(selectedContacts)
                // Only the first recipient opens its existing chat; later picks never change the
                // shown thread.
                if (selectedContacts.size == 1) {
                    if (note != null) {
                        note.address?.let { onChatSelected(note.threadId, it) }
                    }
                }
            } else {
                // A duplicate pick only hides the contact list.
                recycler_view_contact.visibility = View.GONE
            }
        } else {
            addContactAdapter?.items?.add(1)
        }
    }

    private fun refreshAdapters(list: ArrayList<ContactModel>) {
        try{
            addContactAdapter?.items?.clear()
            addContactAdapter?.items?.addAll(list)
            addContactAdapter?.items?.add(1)

            // Items are the contacts plus the trailing 1, so a size above 1 means at least one
            // contact; the hint shows only when none are picked.
            if (addContactAdapter?.items!!.size>1){
                addContactAdapter?.clearHint()
            }else {
                addContactAdapter?.setHint(hintText)
            }
            if (addContactAdapter?.items!=null) {
                // Targets the last contact: 3 contacts give 4 items and scroll to index 2.
                var scroll = addContactAdapter?.items!!.size - 2
                (recycler_view_add_contact.layoutManager)?.scrollToPosition(scroll)
            }
            addContactAdapter?.notifyDataSetChanged()
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    override fun onBackPressed2() {
        // Acts only while the search field is empty, so back deletes text first; the !! throws if
        // the adapter is null.
        if (addContactAdapter?.let { it.searchHolder?.editText?.text.toString().isEmpty() }!!) {
            if (selectedContacts.size > 0) {
                selectedContacts[selectedContacts.size - 1].getPhoneNumber()?.let { number ->
                    realm?.let { phoneNumbers.remove(RealmRepository.findConversationInfoByNumber(number, it).address) }
                }
                selectedContacts.removeAt(selectedContacts.size - 1)
                refreshAdapters(selectedContacts)
                addContactAdapter?.clearText()
                // Recomputes visibility for the shortened list, e.g. back to the contacts when it
                // empties.
                setupChatView()
            }else{
                addContactAdapter?.clearText()
                recycler_view_chat.visibility = View.GONE
            }
        }
    }

    companion object
}
