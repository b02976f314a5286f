/*
 * Shows the conversation list, a strip of contacts, search, a selection mode, an avatar picker and
 * a native ad on one screen. Conversations come from a live Realm query sorted newest first.
 * Contacts, search text and clicks come back through the adapter and view callbacks that the
 * fragment implements. prepare must run before loadData, loadContacts or release, because they use
 * the lateinit presenter it creates. release unregisters the receiver, destroys the ad, removes
 * the Realm listener and destroys the presenter.
 */
package com.jalrifen.formessenger.messages.ui.conversations

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.signature.StringSignature
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.hal.mnger.os.R
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.storage.StoragePaths
import com.jalrifen.formessenger.messages.theme.CustomChangeTheme
import com.jalrifen.formessenger.messages.theme.ChatTheme.ThemeStyle
import com.jalrifen.formessenger.messages.ui.BaseFragment
import com.jalrifen.formessenger.messages.ui.chats.body.ChatBodyFragment
import com.jalrifen.formessenger.messages.ui.chats.contacts.NewChatFragment
import com.jalrifen.formessenger.messages.ui.conversations.adapter.ContactsAdapter
import com.jalrifen.formessenger.messages.ui.conversations.adapter.ConversationAdapter
import com.jalrifen.formessenger.messages.ui.main.MainActivity
import com.jalrifen.formessenger.messages.util.InputUtils
import com.yalantis.ucrop.UCrop

import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

import kotlinx.android.synthetic.main.fragment_conversations.*

import java.io.File

/**
 * Every navigation path casts getBaseActivity() to MainActivity, so this fragment only works when
 * that activity hosts it.
 */
class ConversationFragment : BaseFragment(), TextWatcher, View.OnClickListener, ContactsAdapter.OnContactClickListener, ConversationAdapter.ConversationListener, ConversationsView, MainActivity.BackPressHandler {
    /**
     * Set when the search bar opens and cleared by closeSearch. handleBackPress reads it to decide
     * whether back closes the search.
     */
    private var isSearching: Boolean = false
    /**
     * A live query result. It is kept so that release can detach the change listener from the same
     * instance it was added to.
     */
    private var conversations: RealmResults<ConversationModel>? = null
    /**
     * Exposed as a plain Java field. It stays null when realm is null or building the query
     * throws, and every use below goes through a null check or a safe call.
     */
    @JvmField var conversationAdapter: ConversationAdapter? = null
    private var contactAdapter: ContactsAdapter? = null
    lateinit var conversationPresenter: ConversationsPresenter
    /**
     * Null until loadData registers it, and release unregisters it only when it is non-null.
     */
    private var receiver: BroadCastConversation? = null
    /**
     * Assigned only when the query returned results. In release, when conversations is null, the
     * safe call skips reading this field.
     */
    private lateinit var onChangeRealmConversationMessage: ThreadChangeListener
    /**
     * The ad currently on screen. A newly loaded ad destroys the previous one first, and release
     * destroys the last one.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Read from the "status_visible_contact" preference in initFragment, defaulting to true. When
     * false, loadContacts does not call the presenter.
     */
    var contactsVisible = true

    class ThreadChangeListener : RealmChangeListener<RealmResults<ConversationModel>> {

        override fun onChange(messageThreadModels: RealmResults<ConversationModel>) {

        }
    }

    /**
     * MESSENGER_OS gets its own layout and every other theme shares the default one. Later steps
     * also branch on the same theme check.
     */
    override fun getLayoutId() = run {
        if (CustomChangeTheme.getTheme() == ThemeStyle.MESSENGER_OS)
            R.layout.fragment_conversations_ios else
            R.layout.fragment_conversations
    }

    override fun initFragment(bundle: Bundle?) {
        try {
            recycler_view_conversations.layoutManager = LinearLayoutManager(this.getBaseActivity())
            // Sorting by "date" descending puts the newest thread at position 0, which is why the
            // broadcast receiver scrolls to position 0.
            conversations = realm?.where(ConversationModel::class.java)?.sort("date", Sort.DESCENDING)?.findAll()
            if (conversations != null) {
                conversationAdapter = ConversationAdapter(conversations!!)
                recycler_view_conversations.adapter = conversationAdapter
                onChangeRealmConversationMessage = ThreadChangeListener()
                conversations?.addChangeListener(onChangeRealmConversationMessage)
            }
        } catch (ex: Exception) {
            // A failure here leaves conversationAdapter null or unattached, and the contact strip
            // and ad setup below still run.
            ex.printStackTrace()
        }
        contactsVisible = AppPreferences.getInstance().getBoolean("status_visible_contact", true)
        // The contacts strip scrolls horizontally, and its adapter reports clicks to
        // onContactClicked on this fragment.
        recycler_view_contact.layoutManager = LinearLayoutManager(this.getBaseActivity(), LinearLayoutManager.HORIZONTAL, false)
        contactAdapter = ContactsAdapter(this)
        recycler_view_contact.adapter = contactAdapter

        // These lookups can return null. The ad listeners below take them as nullable and handle
        // them themselves.
        val adFrame = viewFragment.findViewById<FrameLayout>(R.id.fl_ad_place_holder)
        val adView = viewFragment.findViewById<UnifiedNativeAdView>(R.id.unified_native_ad_view)
        val loadProgress = viewFragment.findViewById<ProgressBar>(R.id.pb_load)
        try {
            // Ads load only while the "key_remove_ads_app" preference is false. Otherwise the
            // placeholder frame is hidden and no request is made.
            if(!AppPreferences.getInstance().getBoolean("key_remove_ads_app", false)) {
                val builder = AdLoader.Builder(this.getBaseActivity(), getString(R.string.native_ads))
                // The listener gets the fragment itself so it can store the ad in nativeAd and
                // destroy any ad already there.
                builder.forUnifiedNativeAd(AdLoadedListener(this, adFrame, loadProgress, adView))
                // On failure the placeholder frame and progress bar are both hidden, so an empty
                // ad area is not left on screen.
                val adLoader = builder.withAdListener(AdFailureListener(adFrame, loadProgress)).build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
            else adFrame?.visibility = View.GONE
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun setupViews() {
        try {
            // The avatar URI is the one the crop branch of onActivityResult saved.
            var linkAvatar = AppPreferences.getInstance().getString("key_avatar_messenger", "")
            if (linkAvatar != null) {
                loadAvatar(linkAvatar)
            }
            // Tint search icon follow theme
            CustomChangeTheme.tintImageViews(
                CustomChangeTheme.getHintColor(), img_search_conversation)
            // Each theme styles the new-chat button differently. RYAN, PINK, GOLD, ELECTRONIC and
            // CITY use the theme bitmap as background plus a stroke-colour tint. RAIN uses the
            // bitmap with no tint. DARK and STAR_WARS use a drawable only.
            when (CustomChangeTheme.getTheme()) {
                ThemeStyle.MESSENGER_OS -> {
                    // Only the MESSENGER_OS layout has the Edit label, and tapping it switches
                    // selection mode on or off.
                    txt_edit.setOnClickListener {
                        toggleSelectionMode()
                    }
                    CustomChangeTheme.tintImageViews(Color.BLACK, img_back_search)
                    app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                        try {
                            if (appBarLayout != null) {
                                // The title shows only when the bar is fully collapsed. For
                                // example, with totalScrollRange 300, an offset of -300 shows it,
                                // while -299 hides it with INVISIBLE, which keeps its space in the
                                // layout.
                                if (verticalOffset == -appBarLayout.totalScrollRange) {
                                    txt_title_conversations.visibility = View.VISIBLE
                                } else {
                                    txt_title_conversations.visibility = View.INVISIBLE
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    })
                }
                ThemeStyle.RYAN -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getStrokeColor(),
                        img_new
                    )
                }
                // In these two themes the back-search icon is tinted together with img_new, with
                // the value from getSelectedIndex.
                ThemeStyle.BACKGROUND_DARK, ThemeStyle.BACKGROUND_CUSTOM -> {
                    img_new.setBackgroundResource(R.drawable.custom_background_circle_gray_light)
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getSelectedIndex(),
                        img_new, img_back_search
                    )
                }
                ThemeStyle.PINK -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getStrokeColor(),
                        img_new
                    )
                }
                ThemeStyle.GOLD -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getStrokeColor(),
                        img_new
                    )
                }
                ThemeStyle.ELECTRONIC -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getStrokeColor(),
                        img_new
                    )
                }
                ThemeStyle.DARK, ThemeStyle.STAR_WARS -> {
                    img_new.setBackgroundResource(R.drawable.custom_background_circle)
                }
                ThemeStyle.RAIN -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                }
                ThemeStyle.CITY -> {
                    img_new.background = BitmapDrawable(resources, CustomChangeTheme.getThemeBitmap())
                    CustomChangeTheme.tintImageViews(
                        CustomChangeTheme.getStrokeColor(),
                        img_new
                    )
                }
                else -> {
                    // Any theme not listed above falls back to the light grey circle, with both
                    // icons tinted in the stroke colour.
                    img_new.setBackgroundResource(R.drawable.custom_background_circle_gray_light)
                    CustomChangeTheme.tintImageViews(CustomChangeTheme.getStrokeColor(), img_new, img_back_search)
                }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Deletion goes to the presenter's static helper with this fragment's Realm. Nothing happens
     * while realm is null.
     */
    override fun onDeleteClick(threadId: Long) {
        realm?.let { ConversationsPresenter.deleteConversation(threadId, getBaseActivity(), it) }
    }

    override fun onNotificationClick(threadId: Long) {
        // Flips the notification flag on the first thread whose "threadID" matches. The change is
        // made inside a write transaction because the object is Realm-managed. An unknown id or a
        // null realm changes nothing.
        realm?.let {
            val threadConversation = it.where(ConversationModel::class.java).equalTo("threadID", threadId).findFirst()
            if (threadConversation != null) {
                it.beginTransaction()
                threadConversation.isNotification = !threadConversation.isNotification
                it.commitTransaction()
            }
        }
    }

    /**
     * The adapter only exists when initFragment built it, so the safe call leaves conversation
     * clicks unwired otherwise.
     */
    override fun setupListeners() {
        conversationAdapter?.listener = this
        edt_search_conversations.addTextChangedListener(this)
        relative_search_conversation.setOnClickListener(this)
        img_back_search.setOnClickListener(this)
        img_new.setOnClickListener(this)
        img_avatar.setOnClickListener(this)
        (this.getBaseActivity() as MainActivity).backPressHandler = this
    }

    /**
     * Loads the avatar as a bitmap with disk caching turned off. The cache signature is built from
     * File(linkAvatar).lastModified().
     */
    private fun loadAvatar(linkAvatar: String) {
        Glide.with(getBaseActivity())
            .load(Uri.parse(linkAvatar))
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate()
            .signature(StringSignature(File(linkAvatar).lastModified().toString()))
            .centerCrop()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    img_avatar.setImageBitmap(resource)
                }
            })
    }

    /**
     * Outside MESSENGER_OS the avatar and contact strip are shown and contacts load. In
     * MESSENGER_OS both are removed from the layout with GONE. The receiver is registered only
     * while the fragment is attached to its activity.
     */
    override fun loadData() {
        if (CustomChangeTheme.getTheme() != ThemeStyle.MESSENGER_OS) {
            recycler_view_contact.visibility = View.VISIBLE
            img_avatar.visibility = View.VISIBLE
            loadContacts()
        } else {
            img_avatar.visibility = View.GONE
            recycler_view_contact.visibility = View.GONE
        }
        if (isAdded) {
            receiver = BroadCastConversation()
            val intentFilter = IntentFilter()
            intentFilter.addAction("ACTION_FROM_RECEIVER_MESSAGE")
            this.getBaseActivity().registerReceiver(receiver, intentFilter)
        }

    }

    /**
     * Must run before loadData, loadContacts and release, since all of them use the lateinit
     * presenter.
     */
    override fun prepare() {
        conversationPresenter = ConversationsPresenter()
        conversationPresenter.attachView(this)
    }

    /**
     * All steps share one try block, so an exception in an earlier step skips the ones after it.
     */
    override fun release() {
        try {
            if (receiver != null) {
                this.getBaseActivity().unregisterReceiver(receiver)
            }
            if (nativeAd != null) {
                nativeAd!!.destroy()
            }

            conversations?.removeChangeListener(onChangeRealmConversationMessage)
            conversationPresenter.destroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Back is taken in priority order: first leave selection mode, then close search, and only
     * then pass the press to the activity, after clearing this fragment as its handler.
     */
    override fun handleBackPress() {
        if (conversationAdapter?.selectionMode == true) {
            exitSelectionMode()
            conversationAdapter?.animationHelper?.crossFadeViewsBack()
        } else if (isSearching) {
            closeSearch()
        } else {
            (this.getBaseActivity() as MainActivity).backPressHandler = null
            this.getBaseActivity().onBackPressed()
        }
    }

    /**
     * Avatar changes take two rounds. The image picker result starts a UCrop session, and the crop
     * result is loaded and saved. Other result codes, or a result that is not RESULT_OK, are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AVATAR_REQUEST_CODE -> {
                    if (data != null && data.data != null) {
                        // The avatar folder is created if missing so UCrop can write its output
                        // there.
                        val customPath = StoragePaths.getAvatarDir()
                        val customPathFolder = File(customPath)
                        if (!customPathFolder.exists()) {
                            customPathFolder.mkdirs()
                        }
                        // The crop is square and at most 200 by 200. Each crop writes the same
                        // file name, so it replaces the last avatar. Starting it with this
                        // fragment brings the result back here as UCrop.REQUEST_CROP.
                        UCrop.of(
                            data.data!!,
                            Uri.fromFile(File(customPathFolder, "image_crop_name.png"))
                        )
                            .withAspectRatio(1f, 1f)
                            .withMaxResultSize(200, 200)
                            .start(this.getBaseActivity(), this)
                    }
                }
                UCrop.REQUEST_CROP -> {
                    if (data != null) {
                        val resultUri = UCrop.getOutput(data)
                        if (resultUri != null) {
                            loadAvatar(resultUri.toString())
                            // Saving the URI lets setupViews show the same avatar the next time
                            // the views are set up.
                            AppPreferences.getInstance().putString("key_avatar_messenger", resultUri.toString());
                        }
                    }
                }
            }
        }

    }

    /**
     * Clicks are routed by view id. Any id not listed, or a null view, is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_new -> {
                (this.getBaseActivity() as MainActivity).replaceFragment(NewChatFragment(), "tag_fragment_new_chat")
            }
            R.id.relative_search_conversation -> {
                try {
                    isSearching = true
                    // Opening search collapses the app bar and hides the toolbar. It also turns
                    // off nested scrolling so that scrolling the list does not expand the bar
                    // again.
                    app_bar_layout.setExpanded(false, true)
                    relative_tool_bar.visibility = View.INVISIBLE
                    recycler_view_conversations.isNestedScrollingEnabled = false
                    // Focus is requested at once, but the keyboard is only shown 300 ms later on
                    // the UI thread, after the collapse animation has started.
                    Handler().postDelayed(
                        {
                            // Code here will run in UI thread
                            InputUtils.showKeyboard(this.getBaseActivity(), edt_search_conversations)
                        }
                        , 300)

                    edt_search_conversations.requestFocus()
                    search_layout_conversation.visibility = View.VISIBLE

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            R.id.img_back_search -> {
                closeSearch()
            }
            R.id.img_avatar -> {
                try {
                    var granted = false
                    val hostActivity = this.getBaseActivity()
                    // Because && binds tighter than ||, this reads as (READ and WRITE granted) or
                    // SDK below M. So on older platforms the picker opens without any runtime
                    // check.
                    granted = (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(
                        hostActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    if (!granted) {
                        // When the permissions are missing, this tap only asks for them. The
                        // picker below opens in the same call only if granted was already true.
                        ActivityCompat.requestPermissions(
                            hostActivity, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), CONVERSATION_REQUEST_CODE
                        )
                    }
                    if (granted) {
                        // Opens the document picker for any image type through a chooser. Its
                        // result comes back to onActivityResult under AVATAR_REQUEST_CODE.
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.action = Intent.ACTION_OPEN_DOCUMENT
                        startActivityForResult(
                            Intent.createChooser(intent, "Select image"),
                            AVATAR_REQUEST_CODE
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    fun reloadData() = loadContacts()

    /**
     * Does nothing when the contacts preference turned the strip off. showContacts is the
     * ConversationsView callback that fills the strip.
     */
    fun loadContacts() {
        if (contactsVisible)
            conversationPresenter.loadContacts(this.getBaseActivity())
    }

    /**
     * Scrolls the list to the top whenever "ACTION_FROM_RECEIVER_MESSAGE" arrives. The list is
     * sorted newest first, so the top shows the latest thread.
     */
    inner class BroadCastConversation : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast with no action is ignored.
            val action = intent.action ?: return
            when (action) {
                "ACTION_FROM_RECEIVER_MESSAGE" ->
                    try {
                        recycler_view_conversations.scrollToPosition(0)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Filters on every keystroke with a new filter object over the same adapter. The setText("")
     * in closeSearch also passes through here, filtering with empty text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (conversationAdapter != null) {
            ConversationAdapter.ConversationFilter(conversationAdapter!!).filter(s)
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * An empty list leaves the current contacts in place. For example, if 5 contacts are shown and
     * the presenter delivers 0, the 5 stay. A non-empty list replaces them all.
     */
    override fun showContacts(values: List<ContactModel>) {
        val adapter = contactAdapter
        if (adapter != null) {
            if (values.isNotEmpty()) {
                adapter.contacts.clear()
                adapter.contacts.addAll(values)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onContactClicked(contact: ContactModel) {
        // The thread id comes from Realm by phone number. It stays null when realm is null or the
        // contact has no number.
        var threadId: Long? = null
        realm?.let {
            threadId = contact.phoneNumber?.let { it1 ->
                RealmRepository.findThreadIdByNumber(
                    it1,
                    it
                )
            }
        }
        // A thread id of 0 from the repository is treated as "no thread stored for this number",
        // and Utils.getOrCreateThreadId's value replaces it. With no phone number, threadId
        // stays null and ChatBodyFragment gets a null conversation.
        if (threadId != null && threadId == 0L) {
            threadId = Utils.getOrCreateThreadId(
                this.getContext(), contact.phoneNumber
            )
        }
        // The new conversation takes the contact's name, number and photo, and zero or false for
        // the other constructor fields.
        val conversation: ConversationModel? = threadId?.let { ConversationModel(0L, it, contact.name, null, contact.phoneNumber, contact.photoUri, 0L, 0, 0, false, false) }

        (this.getBaseActivity() as MainActivity).replaceFragment(ChatBodyFragment.newInstance(conversation), "tag_fragment_body_chat")
    }

    /**
     * Opens the chat body for the tapped thread, using the same fragment tag as a contact click.
     */
    override fun onConversationClick(conversationModel: ConversationModel) {
        (this.getBaseActivity() as MainActivity).replaceFragment(ChatBodyFragment.newInstance(conversationModel), "tag_fragment_body_chat")
    }

    /**
     * A long press calls toggleSelectionMode, so a long press while selection mode is on turns it
     * off.
     */
    override fun onConversationLongClick(conversationModel: ConversationModel) {
        toggleSelectionMode()
    }

    /**
     * After a delete finishes, selection mode is left and the home UI is restored.
     */
    override fun onDeleteComplete() {
        exitSelectionMode()
    }

    private fun toggleSelectionMode() {
        try {
            // When conversationAdapter is null, the !! throws and the catch below swallows it, so
            // nothing changes.
            if (conversationAdapter?.selectionMode!!) {
                exitSelectionMode()
            } else {
                // reset
                conversationAdapter?.selectedItems?.clear()
                conversationAdapter?.selectionMode = true
                conversationAdapter?.animationHelper?.crossFadeViews()
                txt_edit.text = getString(R.string.cancel)
                (this.getBaseActivity() as MainActivity).showBottomDialog()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Undoes toggleSelectionMode in reverse: it fades the views back, clears the selection, resets
     * the adapter flags and the label, and asks MainActivity to reset home.
     */
    private fun exitSelectionMode() {
        try {
            conversationAdapter?.animationHelper?.crossFadeViewsBack()
            conversationAdapter?.selectedItems?.clear()
            conversationAdapter?.selectionMode = false
            conversationAdapter?.setSelecting(false, false)
            txt_edit.text = getString(R.string.edit)
            (this.getBaseActivity() as MainActivity).resetHome()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Undoes the search opening: it clears the query, restores the toolbar and nested scrolling,
     * and expands the app bar. The keyboard is hidden after the same 300 ms delay used when
     * opening.
     */
    private fun closeSearch() {
        try {
            isSearching = false
            edt_search_conversations.setText("")
            relative_tool_bar.visibility = View.VISIBLE
            recycler_view_conversations.isNestedScrollingEnabled = true
            app_bar_layout.setExpanded(true, true)
            Handler().postDelayed(
                {
                    // Code here will run in UI thread
                    InputUtils.hideKeyboard(this.getBaseActivity(), edt_search_conversations)
                },
                300
            )
            search_layout_conversation.visibility = View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Holds the fragment so a loaded ad can be stored in nativeAd and replace the old one.
     */
    private class AdLoadedListener(private var fragment: ConversationFragment, private var layout: FrameLayout?, private var bar: ProgressBar?, private var view: UnifiedNativeAdView?):UnifiedNativeAd.OnUnifiedNativeAdLoadedListener{
        override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
            // An ad that arrives after release(), with the view gone, is destroyed at once.
            if (fragment.view == null) {
                unifiedNativeAd.destroy()
                return
            }
            // Release the previously loaded ad before keeping the new one
            fragment.nativeAd?.destroy()
            // The non-null assertions need the frame, progress bar and ad view to exist in the
            // inflated layout.
            layout!!.visibility = View.VISIBLE
            bar!!.visibility = View.GONE
            fragment.nativeAd = unifiedNativeAd
            populateAdView(unifiedNativeAd, view!!)
        }
    }

    /**
     * Hides the ad area on load failure, and tolerates missing views through safe calls.
     */
    private class AdFailureListener(private var layout: FrameLayout?, private var bar: ProgressBar?):AdListener(){
        override fun onAdFailedToLoad(errorCode: Int) {
            layout?.visibility = View.GONE
            bar?.visibility = View.GONE
        }
    }
    companion object {

        /**
         * Passed with the picker intent and matched in onActivityResult.
         */
        private const val AVATAR_REQUEST_CODE = 567

        /**
         * Used only for the storage permission request in onClick.
         */
        private const val CONVERSATION_REQUEST_CODE = 282

        /**
         * Binds the asset views by id before filling them in, then calls setNativeAd last so the
         * ad is attached to a fully filled view.
         */
        fun populateAdView(
            nativeAd: UnifiedNativeAd,
            adView: UnifiedNativeAdView
        ) {

            // Set other ad assets.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            (adView.headlineView as TextView).text = nativeAd.headline

            // Optional assets are hidden when the ad does not provide them.
            if (nativeAd.body == null) {
                // A missing body or call to action uses INVISIBLE, which keeps its space in the
                // layout.
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }

            // A missing icon uses GONE instead, so its space collapses.
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                        nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            adView.setNativeAd(nativeAd)
        }
    }

}
