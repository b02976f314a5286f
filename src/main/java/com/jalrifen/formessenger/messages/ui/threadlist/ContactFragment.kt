/*
 * Shows a contact list with an in-place search bar and opens a chat when a contact is picked.
 * prepare creates a ThreadListPresenter and attaches this fragment before the view exists.
 * loadData then asks the presenter to load contacts, and showContacts hands each list to the
 * ContactListAdapter. Opening search collapses the app bar, focuses the field and raises the
 * keyboard, and every text change filters the adapter. Picking a contact resolves a thread id for
 * its number and swaps in a ChatBodyFragment through MainActivity.
 */
package com.jalrifen.formessenger.messages.ui.threadlist

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.hal.mnger.os.R
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.ui.BaseFragment
import com.jalrifen.formessenger.messages.ui.chats.body.ChatBodyFragment
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.ContactListAdapter
import com.jalrifen.formessenger.messages.ui.main.MainActivity
import com.jalrifen.formessenger.messages.util.InputUtils
import com.jalrifen.formessenger.messages.views.MessengerEditText
import com.jalrifen.formessenger.messages.views.MessengerTextView
import java.util.ArrayList

class ContactFragment : BaseFragment(), TextWatcher, View.OnClickListener, ThreadListView, ContactListAdapter.OnContactClickListener {

    companion object {
        /**
         * Tag under which MainActivity.replaceFragment places the chat screen when a contact is
         * chosen.
         */
        const val TAG_FRAGMENT_BODY_CHAT = "tag_fragment_body_chat"
    }

    private var presenter: ThreadListPresenter? = null

    private var searchAdapter: ContactListAdapter? = null
    private var isSearching = false

    /**
     * Does nothing while no presenter exists, for example before prepare has run; reloadData is
     * another name for this call.
     */
    fun initPresenter() {
        if (presenter != null) {
            presenter!!.loadContacts(getBaseActivity())
        }
    }

    fun reloadData() = initPresenter()

    override fun initFragment(savedInstanceState: Bundle?) {
        val context : Context = getBaseActivity()

        val recyclerViewSearch  = viewFragment.findViewById<RecyclerView>(R.id.recycler_view_contact)
        recyclerViewSearch.layoutManager = LinearLayoutManager(context)

        searchAdapter = ContactListAdapter(this)
        recyclerViewSearch.adapter = searchAdapter
    }

    private fun showSearch() {
        try {
            isSearching = true
            // Collapsing the app bar and turning off nested scrolling on the list keep list
            // scrolling from moving the app bar while the search bar is open.
            viewFragment.findViewById<AppBarLayout>(R.id.app_bar_layout_contact).setExpanded(false, true)
            viewFragment.findViewById<MessengerTextView>(R.id.txt_title_contact).visibility = View.INVISIBLE
            viewFragment.findViewById<RecyclerView>(R.id.recycler_view_contact).isNestedScrollingEnabled = false
            // The keyboard task runs 300 ms later on this thread's queue, after the focus request
            // and visibility change below. Any exception here is printed and can leave the search
            // state only partly switched.
            Handler().postDelayed(ShowKeyboardTask(this), 300)
            viewFragment.findViewById<MessengerEditText>(R.id.edt_search_contact).requestFocus()
            viewFragment.findViewById<RelativeLayout>(R.id.search_layout_contact).visibility = View.VISIBLE
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }

    }

    /**
     * Close the search bar and show the title again
     */
    private fun hideSearch() {
        try {
            isSearching = false
            // Clearing the text fires onTextChanged through the watcher added in setupListeners,
            // so the adapter is refiltered with an empty query.
            viewFragment.findViewById<MessengerEditText>(
                R.id.edt_search_contact).setText("")
            viewFragment.findViewById<MessengerTextView>(
                R.id.txt_title_contact).visibility = View.VISIBLE
            viewFragment.findViewById<RecyclerView>(
                R.id.recycler_view_contact).isNestedScrollingEnabled = true
            viewFragment.findViewById<AppBarLayout>(R.id.app_bar_layout_contact).setExpanded(true, true)
            Handler().postDelayed(HideKeyboardTask(this), 300)
            viewFragment.findViewById<RelativeLayout>(R.id.search_layout_contact).visibility = View.GONE
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
    }

    override fun showContacts(values: ArrayList<ContactModel>) {
        searchAdapter?.setContacts(values)
    }

    override fun onContactSelected(contact: ContactModel) {
        // Null when the contact has no number or no Realm is open; otherwise whatever
        // RealmRepository finds for the number.
        val threadId: Long? = if (contact.phoneNumber != null && realm != null) {
            RealmRepository.findThreadIdByNumber(contact.phoneNumber, realm!!)
        } else {
            null
        }

        // A stored id of 0 is replaced by the result of Utils.getOrCreateThreadId for the number.
        // Any other id, or null, passes through unchanged.
        val resolvedThreadId: Long? = if (threadId != null && threadId == 0L) {
            Utils.getOrCreateThreadId(context, contact.phoneNumber)
        } else {
            threadId
        }

        // Example: a stored id of 42 gives a ConversationModel with thread id 42. A stored 0 is
        // swapped for the id from Utils.getOrCreateThreadId. A null id leaves conversation null,
        // and ChatBodyFragment.newInstance still receives that null and the chat screen is opened.
        val conversation: ConversationModel? = if (resolvedThreadId != null) {
            ConversationModel(0, resolvedThreadId, contact.name, null,
                contact.phoneNumber, contact.photoUri, 0, 0, 0, false, false)
        } else {
            null
        }
        (getBaseActivity() as MainActivity).replaceFragment(ChatBodyFragment.newInstance(conversation), TAG_FRAGMENT_BODY_CHAT)
    }
    override fun afterTextChanged(s: Editable?) {

    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null CharSequence ends the call; every other change, including an empty string,
        // refilters the adapter at once.
        val query = s?.toString() ?: return
        searchAdapter?.filter(query, true)
    }

    /**
     * hide keyboard
     */
    class HideKeyboardTask(private val fragment: ContactFragment) : Runnable {

        override fun run() {
            InputUtils.hideKeyboard(fragment.getBaseActivity(), fragment.viewFragment.findViewById<MessengerEditText>(R.id.edt_search_contact)!!)
        }
    }

    /**
     * open keyboard
     */
    class ShowKeyboardTask(private val fragment: ContactFragment) : Runnable {
        override fun run() {
            InputUtils.showKeyboard(fragment.getBaseActivity(), fragment.viewFragment.findViewById(R.id.edt_search_contact))
        }
    }

    override fun loadData() {
        initPresenter()
    }

    override fun getLayoutId() = R.layout.fragment_contact

    /**
     * Runs from onCreateView, so a fresh presenter is created and attached each time the view is
     * rebuilt; release destroys it from onDestroyView.
     */
    override fun prepare() {
        presenter = ThreadListPresenter()
        presenter!!.attachView(this)
    }

    override fun setupViews() {
        val tint = ChatTheme.getStrokeColor()
        ChatTheme.tintImageViews(tint,
            viewFragment.findViewById(R.id.img_back_search_contact)
        )

    }

    override fun release() {
        presenter?.destroy()
    }

    override fun setupListeners() {
        // The search row opens search and the back icon closes it; this fragment is the text
        // watcher, so its onTextChanged drives the filtering.
        viewFragment.findViewById<RelativeLayout>(R.id.relative_search_contact).setOnClickListener {
            showSearch()
        }

        viewFragment.findViewById<ImageView>(R.id.img_back_search_contact).setOnClickListener {
            hideSearch()
        }

        viewFragment.findViewById<MessengerEditText>(R.id.edt_search_contact).addTextChangedListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
