/*
 * Runs the compose-and-read side of one SMS/MMS conversation: it shows a thread's messages from a
 * live Realm query and turns the compose bar's text, emoji panel, gallery sheet, camera, voice
 * recorder and SIM picker into sends through ChatPresenter. Subclasses supply the layout and the
 * initMessages, setupViews, initListeners, initData, sendMessageAction and releaseResources hooks.
 * Every send button ends in sendMessageAction, which is expected to call sendMessage. sendMessage
 * reads the shared fields threadId, phoneNumber, phoneNumbers, mediaPath and simSlot, which are
 * filled by loadData, the gallery, the camera result, the recorder and the SIM dialog. A Realm
 * change listener keeps the list scrolled to the newest message, a broadcast receiver marks the
 * open thread read, and release undoes the receiver, the listener and the presenter.
 */
package com.jalrifen.formessenger.messages.ui.chats

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.hal.mnger.os.R
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.ads.AdManager
import com.jalrifen.formessenger.messages.data.ImagePathLoader
import com.jalrifen.formessenger.messages.data.MessageRepository
import com.jalrifen.formessenger.messages.emoji.EmojiPagerAdapter
import com.jalrifen.formessenger.messages.emoji.JsonUtil
import com.jalrifen.formessenger.messages.emoji.RecentEmojis
import com.jalrifen.formessenger.messages.model.GalleryModel
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.reaction.ReactionDialog
import com.jalrifen.formessenger.messages.reaction.SimDialog
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.util.InputUtils
import com.jalrifen.formessenger.messages.util.StatusBarHelper
import com.jalrifen.formessenger.messages.ui.BaseFragment
import com.jalrifen.formessenger.messages.ui.chats.adapter.ChatsAdapter
import com.jalrifen.formessenger.messages.ui.chats.adapter.ChatsGalleryAdapter
import com.jalrifen.formessenger.messages.ui.chats.sender.MessageSender
import com.jalrifen.formessenger.messages.ui.main.MainActivity
import com.jalrifen.formessenger.messages.ui.showimage.ShowGalleryActivity
import com.jalrifen.formessenger.messages.views.ChatView
import com.jalrifen.formessenger.messages.views.MessengerEditText
import com.jalrifen.formessenger.messages.views.MessengerTextView
import com.jalrifen.formessenger.messages.views.sound.RippleBackground

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import io.realm.Sort

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

/**
 * The fragment is itself the click, focus, text, ad, reaction, gallery-selection and back-press
 * listener for its views, so most user input arrives in onClick, onFocusChange, onTextChanged or
 * one of the listener callbacks below.
 */
abstract class ChatsBaseFragment : BaseFragment(), TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener, AdManager.AdCallback, ReactionDialog.OnReactionListener,
    ChatsGalleryAdapter.Listener, ChatsView, ChatsListener,
    MainActivity.BackPressHandler {

    /**
     * Besides sending, the presenter holds the recorder, recordPath, recording flag and readyCount
     * used by this fragment. Reading it before prepare runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatBasePresenter: ChatPresenter
    /**
     * A value of 0 means the conversation has no thread yet. The send callbacks replace 0 with the
     * thread id they get back and then call loadMessages for it.
     */
    @JvmField var threadId: Long = 0L
    private var chatsAdapter: ChatsAdapter? = null
    /**
     * Live results for threadId sorted by date ascending. loadMessages assigns them and attaches
     * the change listener, and release detaches it.
     */
    private var messages: RealmResults<MessageChatModel>? = null
    /**
     * Assigned in loadMessages in the same branch that leaves messages non-null. In release,
     * messages?. skips the call and never reads this property while messages is null, so the
     * uninitialized case cannot throw there.
     */
    private lateinit var messageChangeListener: OnChangeRealmMessage
    /**
     * A peek height of 0 keeps the gallery sheet hidden. The photo tab raises it to
     * config_height_media_view and hidePhotoPanelView sets it back to 0.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var galleryAdapter: ChatsGalleryAdapter? = null
    /**
     * Single recipient for one-to-one sends and resends. While it is null, those paths return
     * without sending.
     */
    private var phoneNumber: String? = null
    private var broadCastReceiver: BroadCastConversation? = null
    /**
     * Full height of the action bar strip above the gallery sheet. onSlide scales it by the slide
     * offset.
     */
    private var maxHeight: Int = 0
    /**
     * Attachment that sendMessage passes to sendMedia. It is set by a gallery selection, by a
     * successful camera capture, or by stopping a recording, and the latest of these wins.
     */
    private var mediaPath: String? = null
    /**
     * SIM index passed to every send. It only changes through updateSimIcon, so it stays 0 unless
     * the device reports exactly two subscriptions or the user picks a SIM in the dialog.
     */
    private var simSlot = 0
    /**
     * File uri of the photo the camera app was asked to write. onActivityResult copies it into
     * mediaPath.
     */
    private var cameraUri: Uri? = null
    /**
     * Fragment-side record toggle. The first txt_record tap takes the start branch and the next
     * tap takes the stop branch.
     */
    private var recording: Boolean = false

    // Messenger chat rendering
    private var chatView: ChatView? = null
    /**
     * Full-screen overlay that setupChatView adds to the top-most view of the activity. The send
     * animation's bubble and sending label are drawn in it, and onDestroyView removes it.
     */
    private var chatContainer: RelativeLayout? = null
    private var sendingTextView: MessengerTextView? = null

    /**
     * Returned by getLayoutId, so each subclass chooses the inflated layout.
     */
    abstract val layoutRes: Int
    abstract fun initMessages()
    abstract fun setupViews(savedInstanceState: Bundle?)
    abstract fun initListeners()
    abstract fun initData()

    // Set when a message is deleted so the next change does not scroll the list
    private var skipNextUpdate: Boolean = false

    /**
     * Created once from the compose field. Emoji picks are committed and backspace deletes through
     * it, so both act at the cursor the way typed input would.
     */
    private var inputConnection: InputConnection? = null
    /**
     * Null until onBackPressed2 builds the emoji pager. The null check there ensures the pager,
     * its listeners and its tabs are set up only once per fragment instance.
     */
    private var emojiPagerAdapter: EmojiPagerAdapter? = null
    /**
     * resetChatView compares this value with 6.
     */
    private var currentTab: Int = 0

    /**
     * Lazily created map from view id to found view, used by findCachedView and emptied by
     * clearViewCache.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Cleared in onPause and set in onResume. The broadcast receiver marks the thread read only
     * while it is true.
     */
    internal var resumed = true
    /**
     * Keys are recipient numbers and values are thread ids. For group sends, sendMessage joins the
     * keys into one comma-separated string and looks that string up here first.
     */
    @JvmField protected val phoneNumbers = HashMap<String, Long>()

    override fun getLayoutId(): Int {
        return layoutRes
    }

    /**
     * Looks up the cache first and falls back to findViewById on the fragment root, storing
     * whatever it finds. It returns null when the fragment has no view, and a null result is
     * looked up again on the next call because null counts as a miss.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val view = view ?: return null
            cachedView = view.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Called from onDestroyView so that views from a destroyed hierarchy are not handed out after
     * the view is recreated.
     */
    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Closing an ad and an ad failing to load both lead to resetChatView. Requesting one does
     * nothing.
     */
    override fun onAdClosed() {
        resetChatView()
    }

    override fun onAdRequested() {}

    override fun onAdFailed() {
        resetChatView()
    }

    /**
     * In MESSENGER_OS the seven compose icons, including the SIM icon, get a fixed gray. In every
     * other theme the SIM icon is left untinted and the other six take the last color of the theme
     * gradient. For example, a gradient of three colors tints them with the third one.
     */
    override fun setupViews() {
        val iconTint = if (ChatTheme.theme == ChatTheme.ThemeStyle.MESSENGER_OS) {
            Color.parseColor("#9498A2")
        } else {
            val colors = ChatTheme.loadGradientColors()
            colors[ChatTheme.loadGradientColors().size - 1]
        }

        val imageViews = if (ChatTheme.theme == ChatTheme.ThemeStyle.MESSENGER_OS) {
            arrayOf<ImageView>(
                viewFragment.findViewById(R.id.img_tab_camera),
                viewFragment.findViewById(R.id.img_tab_photo),
                viewFragment.findViewById(R.id.img_tab_record),
                viewFragment.findViewById(R.id.img_send_chat),
                viewFragment.findViewById(R.id.img_sim_body),
                viewFragment.findViewById(R.id.img_emoji),
                viewFragment.findViewById(R.id.img_close_edt_chat)
            )
        } else {
            arrayOf<ImageView>(
                viewFragment.findViewById(R.id.img_tab_camera),
                viewFragment.findViewById(R.id.img_tab_photo),
                viewFragment.findViewById(R.id.img_tab_record),
                viewFragment.findViewById(R.id.img_send_chat),
                viewFragment.findViewById(R.id.img_emoji),
                viewFragment.findViewById(R.id.img_close_edt_chat)
            )
        }

        ChatTheme.tintImageViews(iconTint, *imageViews)

        // Close gallery icon takes the first gradient color
        val receivedTint = ChatTheme.loadGradientColors()[0]
        ChatTheme.tintImageViews(
            receivedTint,
            viewFragment.findViewById(R.id.img_close_gallery)
        )
    }

    /**
     * The camera tab has its own listener that calls openCamera. Every other control is routed to
     * onClick, which dispatches on the view id.
     */
    override fun setupListeners() {
        viewFragment.findViewById<ImageView>(R.id.img_send_chat).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_tab_camera)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openCamera()
                }
            })
        viewFragment.findViewById<ImageView>(R.id.img_tab_photo).setOnClickListener(this)
        viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat)
            .setOnFocusChangeListener(this)
        viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).addTextChangedListener(
            this
        )
        viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_close_gallery).setOnClickListener(this)
        viewFragment.findViewById<MessengerTextView>(R.id.txt_send_photo).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_sim_body).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_tab_record).setOnClickListener(this)
        viewFragment.findViewById<MessengerTextView>(R.id.txt_record).setOnClickListener(this)
        viewFragment.findViewById<MessengerTextView>(R.id.txt_send_void).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.iv_backspace).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_close_edt_chat).setOnClickListener(this)
        viewFragment.findViewById<ImageView>(R.id.img_emoji).setOnClickListener(this)

        (baseActivity as MainActivity).backPressHandler = this

        // initListeners runs after every listener is attached and the activity callback is set, so
        // subclass listeners can already trigger clicks and back handling.
        initListeners()

    }

    /**
     * Needs the view hierarchy, because it reads the compose field, the SIM icon, the emoji pager
     * and the RecyclerView. It calls the subclass initMessages before the SIM, emoji and
     * read-state work.
     */
    override fun loadData() {
        // The EditorInfo argument is a throwaway. Only the returned connection is kept, and it is
        // created once even when loadData runs again.
        if (inputConnection == null) {
            inputConnection =
                viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat)
                    .onCreateInputConnection(EditorInfo())
        }
        // The receiver is only registered while the fragment is attached, and release unregisters
        // it only when the reference is non-null.
        if (isAdded) {
            broadCastReceiver = BroadCastConversation()
            val intentFilter = IntentFilter()
            // The action name must match the one used by whoever broadcasts incoming messages, or
            // onReceive never fires.
            intentFilter.addAction("ACTION_FROM_RECEIVER_MESSAGE")
            baseActivity.registerReceiver(broadCastReceiver, intentFilter)
        }
        this.initMessages()

        val selectedSimIndex = AppPreferences.getInstance().getInt("key_select_sim", 0)
        val subs = MessageRepository.RepositoryHolder.repository.getSubscriptions(baseActivity)
        // With exactly two subscriptions, the stored choice is restored into simSlot and the icon
        // is shown. With any other count the icon is hidden and simSlot keeps its current value.
        if (subs.size == 2) {
            updateSimIcon(selectedSimIndex)
            viewFragment.findViewById<ImageView>(R.id.img_sim_body).visibility = View.VISIBLE
        } else
            viewFragment.findViewById<ImageView>(R.id.img_sim_body).visibility = View.GONE

        // onBackPressed2 builds the emoji pager and restores recent emojis the first time it runs.
        // Later calls return at once.
        onBackPressed2()

        // The local copy of realm makes the null check and the call see the same instance. Without
        // a Realm, nothing is marked read.
        val realm = realm
        if (realm != null) {
            ChatPresenter.markThreadRead(baseActivity, threadId, realm)
        }

        // The send-animation overlay exists only in MESSENGER_OS. In other themes chatView and
        // chatContainer stay null, so sendMessage skips the bubble text and the animation.
        if (ChatTheme.theme == ChatTheme.ThemeStyle.MESSENGER_OS) {
            setupChatView()
        }
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        maxHeight = resources.getDimension(R.dimen._45sdp).toInt()
        (viewFragment
            .findViewById<RecyclerView>(R.id.recycler_view_chat)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val linearParams = viewFragment.findViewById<LinearLayout>(R.id.linear_action_bar)
            .layoutParams as LinearLayout.LayoutParams
        bottomSheetBehavior =
            BottomSheetBehavior.from(viewFragment.findViewById<RelativeLayout>(R.id.bottom_sheet))
        // The gallery sheet and the action bar strip both start at zero height and only grow when
        // the sheet is slid.
        bottomSheetBehavior?.peekHeight = 0
        linearParams.height = 0
        viewFragment.findViewById<LinearLayout>(R.id.linear_action_bar).layoutParams = linearParams
        bottomSheetBehavior?.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, state: Int) {}
            override fun onSlide(view: View, slideOffset: Float) {
                // The strip height follows the drag. For example, with maxHeight 90 px and an
                // offset of 0.5 the strip becomes 45 px tall.
                linearParams.height = (maxHeight * slideOffset).toInt()
                viewFragment.findViewById<LinearLayout>(R.id.linear_action_bar)
                    .layoutParams = linearParams

            }
        })
        // Gallery thumbnails are laid out in three columns.
        viewFragment.findViewById<RecyclerView>(R.id.recycler_view_gallery).setLayoutManager(
            GridLayoutManager(
                baseActivity, 3
            )
        )
        // The adapter reports taps back through onSelectionChanged, which fills mediaPath.
        galleryAdapter = ChatsGalleryAdapter(this)
        viewFragment.findViewById<RecyclerView>(R.id.recycler_view_gallery).setAdapter(
            galleryAdapter
        )
        // The subclass setupViews hook runs last, after the sheet and the gallery exist.
        setupViews(savedInstanceState)
    }

    override fun prepare() {
        // The presenter must exist and be attached before initData and any listener runs,
        // because chatBasePresenter is lateinit.
        chatBasePresenter = ChatPresenter()
        // attachView gives the presenter access to the ChatsView callbacks that sendMessage later
        // calls, such as onChatSelected.
        chatBasePresenter.attachView(this)
        initData()
    }

    /**
     * All steps share one try block, so an exception in any step skips the remaining ones and is
     * only printed.
     */
    override fun release() {
        try {
            if (broadCastReceiver != null) {
                baseActivity.unregisterReceiver(broadCastReceiver)
            }
            messages?.removeChangeListener(messageChangeListener)
            releaseResources()
            chatBasePresenter.destroy()
            // Recent emojis are written back when the screen is released, so the pager can restore
            // them the next time.
            RecentEmojis.saveRecentEmojis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun releaseResources()

    fun setPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
    }

    /**
     * An empty result leaves the current thumbnails in place. A non-empty one replaces all of
     * them.
     */
    override fun onMessagesLoaded(results: ArrayList<GalleryModel>) {
        val adapter = galleryAdapter
        if (adapter != null) {
            if (results.size != 0) {
                adapter.items.clear()
                adapter.items.addAll(results)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * mediaPath takes the item's uri on both select and deselect, while isShow only decides
     * whether the photo send button is visible.
     */
    override fun onSelectionChanged(item: GalleryModel, isShow: Boolean) {
        mediaPath = item.uriPhoto
        if (isShow) viewFragment.findViewById<MessengerTextView>(R.id.txt_send_photo).visibility =
            View.VISIBLE
        else viewFragment.findViewById<MessengerTextView>(R.id.txt_send_photo).visibility =
            View.GONE
    }

    /**
     * The flag is set before the delete so the Realm change notification caused by the delete
     * neither scrolls the list nor refreshes a bubble.
     */
    override fun onReact(message: MessageChatModel) {
        skipNextUpdate = true
        val r = realm
        if (r != null) {
            ChatPresenter.deleteMessage(
                message, baseActivity, r
            )
        }
    }

    /**
     * Resending needs a recipient and a Realm, and the method returns without doing anything if
     * either is missing. The body is sent again on the current SIM to the message's own thread,
     * and the old message is then deleted even when its body was null.
     */
    override fun onItemClick(messageChatModel: MessageChatModel) {
        val snumber = phoneNumber ?: return
        val realm = realm ?: return
        val curSim = simSlot

        // Resend the message body, then remove the old message
        val body = messageChatModel.body
        if (body != null) {
            MessageSender.sendSms(body,
                curSim,
                snumber,
                messageChatModel.threadID,
                baseActivity,
                realm
            ) { newThreadId: Long ->
                if (this@ChatsBaseFragment.threadId == 0L) {
                    this@ChatsBaseFragment.threadId = newThreadId
                    loadMessages(newThreadId, phoneNumber!!)
                }
            }
        }

        ChatPresenter.deleteMessage(
            messageChatModel,
            baseActivity,
            realm
        )
    }

    /**
     * Only runs for messages still valid in Realm, and the clicked view must be a ChatView for the
     * cast to succeed. The dialog's anchor x is the view's screen x. Its y is the screen y minus
     * the status bar and _56sdp, so a view at y 600 with a 24 px status bar and _56sdp of 150 px
     * gives 426.
     */
    override fun onItemViewClick(messageChatModel: MessageChatModel, type: Int, view: View) {
        val number = phoneNumber
        val reactionListener = this as ReactionDialog.OnReactionListener
        if (messageChatModel.isValid) {
            val left = IntArray(2)
            view.getLocationOnScreen(left)
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val width = left[0]
            val mHeightRoot = left[1]
            val point = Point(
                width,
                (mHeightRoot - StatusBarHelper.getStatusBarHeight(baseActivity) - baseActivity.resources.getDimension(
                    R.dimen._56sdp
                )).toInt()
            )
            val reactionDialog = ReactionDialog(
                baseActivity,
                baseActivity,
                messageChatModel,
                number,
                point,
                type,
                view as ChatView,
                reactionListener
            )
            val window = reactionDialog.window
            val params = window?.attributes
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog window fills the screen, has a transparent background and is anchored
            // at the bottom.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params?.gravity = Gravity.BOTTOM
            reactionDialog.show()
        }
    }

    /**
     * Opens the gallery viewer for this message, passing its id and thread id under the extra keys
     * that activity reads.
     */
    override fun onImageClick(messageChatModel: MessageChatModel, imageView: ImageView) {
        val threadId = messageChatModel.threadID
        val messageId = messageChatModel.id
        val i = Intent(baseActivity, ShowGalleryActivity::class.java)
        i.putExtra("key_sms_id", messageId)
        i.putExtra("KEY_THREAD_ID", threadId)
        baseActivity.startActivity(i)
    }

    /**
     * onClick and onActivityResult call this with (false, 0) for text, (true, 1) for camera and
     * gallery photos, and (true, 2) for voice recordings.
     */
    abstract fun sendMessageAction(isMMS: Boolean, attachmentType: Int)

    /**
     * isMMS chooses media or text. With isTxt true, the recipients come from the phoneNumbers map,
     * and with isTxt false they are phoneNumber and threadId.
     */
    fun sendMessage(isTxt: Boolean, isMMS: Boolean, attachmentType: Int) {
        if (isMMS) {
            if (isTxt) {
                val realm = realm ?: return
                val presenter = chatBasePresenter
                val ctx = baseActivity as Context

                try {
                    // Each key is stripped of separators and joined with commas in the map's
                    // iteration order. For example, keys "12-34" and "56 78" become "1234,5678".
                    val number = StringBuilder()
                    for (add in phoneNumbers.keys) {
                        val cleaned = PhoneNumberUtils.stripSeparators(add)
                        if (number.isEmpty()) {
                            number.append(cleaned)
                        } else {
                            number.append(",").append(cleaned)
                        }
                    }

                    // The map lookup only hits when a key equals the joined string itself, for
                    // example a single key that already has no separators.
                    var tId = phoneNumbers[number.toString()]

                    if (tId == null) {
                        tId = RealmRepository.findThreadIdByNumber(number.toString(), realm)
                    }
                    // With no stored or cached thread, a new one is obtained from the SMS
                    // provider, and the view is told about it before the media is sent to it.
                    if (tId == null || tId == 0L) {
                        tId = Utils.getOrCreateThreadId(ctx, number.toString())
                        presenter.view?.onChatSelected(tId, number.toString())
                    }
                    presenter.sendMedia(
                        number.toString(),
                        simSlot,
                        tId,
                        ctx,
                        mediaPath,
                        realm,
                        attachmentType
                    )
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            } else {
                // The one-to-one media send uses the threadId field as it is, including 0.
                val realm = realm
                val number = phoneNumber
                if (realm != null && number != null) {
                    chatBasePresenter.sendMedia(
                        number,
                        simSlot,
                        threadId,
                        baseActivity,
                        mediaPath,
                        realm,
                        attachmentType
                    )
                }
            }
        } else {
            val editText = viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat)
            // An empty compose field ends the method before the bubble is filled or the field is
            // cleared.
            if (editText.text == null || editText.text!!.length == 0) return

            val text = viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).text.toString()

            // Set up Messenger blue bubble before clearing input
            chatView?.text = text

            // Clearing the field fires onTextChanged, which calls toggleMediaPanel(true) and keeps
            // the media icons hidden.
            viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).setText("")

            if (isTxt) {
                val realm = realm ?: return
                // The text goes to every number in phoneNumbers, using the map's thread ids.
                chatBasePresenter.sendToRecipients(
                    text,
                    simSlot,
                    phoneNumbers,
                    baseActivity,
                    realm
                )
            } else {
                val number = phoneNumber
                val realm = realm
                if (number != null) {
                    if (realm != null) {
                        // The Realm send and the animation are independent. Without a Realm the
                        // text is not sent here, but the animation can still play.
                        ChatPresenter.sendWithCallback(
                            text,
                            simSlot,
                            number,
                            threadId,
                            baseActivity,
                            realm
                        ) { newThreadId: Long ->
                            if (this@ChatsBaseFragment.threadId == 0L) {
                                this@ChatsBaseFragment.threadId = newThreadId
                                loadMessages(
                                    newThreadId,
                                    phoneNumber!!
                                )
                            }
                        }
                    }

                    // Play Messenger animation
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && chatContainer != null && chatView != null
                    ) {
                        if (ChatTheme.theme == ChatTheme.ThemeStyle.MESSENGER_OS) {
                            val activity = baseActivity
                            val container = chatContainer!!
                            val popupView = chatView!!
                            val composeBar = viewFragment.findViewById<View>(R.id.layout_send)
                            val editText = viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat)
                            val sendingView = sendingTextView!!

                            // Ensure views are added to overlay
                            if (container.indexOfChild(popupView) < 0) {
                                // The bubble and the sending label are added to the overlay,
                                // invisible, only on the first send. Later sends reuse them.
                                container.addView(popupView, RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                ))
                                popupView.visibility = View.INVISIBLE
                            }
                            if (container.indexOfChild(sendingView) < 0) {
                                container.addView(sendingView, RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                ))
                                sendingView.visibility = View.INVISIBLE
                            }

                            val presenter = chatBasePresenter
                            // readyCount is reset for each send before the two runnables are
                            // posted, one on the bubble and one on the label, and both share this
                            // presenter.
                            presenter.readyCount = 0
                            popupView.post(AnimationStartRunnable(presenter, activity, composeBar, editText, popupView, sendingView))
                            sendingView.post(AnimationStartRunnable(presenter, activity, composeBar, editText, popupView, sendingView))
                        }
                    }
                }
            }
        }
    }

    // MainActivity.BackPressHandler implementation
    override fun handleBackPress() {
        try {
            val isPhotoPopShown = viewFragment.findViewById<Space>(R.id.space_photo)
                .visibility == View.VISIBLE
            val isMediaPanelShown =
                viewFragment.findViewById<LinearLayout>(R.id.linear_record).visibility == View.VISIBLE
            val isEmojiShown =
                viewFragment.findViewById<LinearLayout>(R.id.rl_emoji).visibility == View.VISIBLE
            if (isPhotoPopShown || isMediaPanelShown || isEmojiShown) {
                hidePhotoPanelView()
                hideRecordPanelView()
                toggleEmojiPanel(false)
                viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).clearFocus()
            } else {
                (baseActivity as MainActivity).backPressHandler = null
                baseActivity.onBackPressed()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every change to the thread's results. Empty results, a missing RecyclerView, or a
     * pending skip flag end the call, and any of them clears the flag, so one deletion suppresses
     * exactly one notification.
     */
    inner class OnChangeRealmMessage : OrderedRealmCollectionChangeListener<RealmResults<MessageChatModel>> {
        override fun onChange(
            results: RealmResults<MessageChatModel>,
            changeSet: OrderedCollectionChangeSet
        ) {
            try {
                val sizeRealmReturn = results.size
                if (sizeRealmReturn <= 0
                    || viewFragment.findViewById<RecyclerView>(R.id.recycler_view_chat) == null
                    || skipNextUpdate
                ) {
                    skipNextUpdate = false
                    return
                }
                // With 5 messages the list scrolls to index 4. If messages 4 and 3 have the same
                // isMe, item 3 is redrawn so its bubble can change to match the new neighbour.
                viewFragment.findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(sizeRealmReturn - 1)
                if (sizeRealmReturn > 1) {
                    // Same sender as the previous message: refresh the previous bubble
                    if (results[sizeRealmReturn - 1]?.isMe == results[sizeRealmReturn - 2]?.isMe) {
                        chatsAdapter?.notifyItemChanged(sizeRealmReturn - 2)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reacts only to the message-received action. When the broadcast's thread equals the open
     * thread and the fragment is resumed, it cancels the notification whose id is threadId
     * converted to Int and marks the thread read. A broadcast without the thread extra reads 0,
     * which only matches while threadId is 0.
     */
    inner class BroadCastConversation : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == "ACTION_FROM_RECEIVER_MESSAGE") {
                try {
                    if (intent.getLongExtra(
                            "KEY_THREAD_ID",
                            0
                        ) == threadId && resumed
                    ) {
                        val notificationManager =
                            baseActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(threadId.toInt())
                        val realm = this@ChatsBaseFragment.realm
                        if (realm != null) {
                            ChatPresenter.markThreadRead(baseActivity, threadId, realm)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Each call runs a new query, builds a new layout manager and adapter, and adds a new change
     * listener. stackFromEnd makes a short list sit at the bottom the way a chat does.
     */
    fun loadMessages(threadId: Long, phoneNumber: String) {
        try {
            val realm = realm
            messages = realm?.where(MessageChatModel::class.java)
                ?.equalTo("threadID", threadId)
                ?.sort("date", Sort.ASCENDING)?.findAll()
            val layoutManager = LinearLayoutManager(baseActivity)
            viewFragment.findViewById<RecyclerView>(R.id.recycler_view_chat).layoutManager =
                layoutManager
            layoutManager.stackFromEnd = true
            val results = messages
            if (results != null) {
                chatsAdapter = ChatsAdapter(results)
                chatsAdapter?.listener = this // Set the listener
                viewFragment.findViewById<RecyclerView>(R.id.recycler_view_chat).adapter =
                    chatsAdapter
                messageChangeListener = OnChangeRealmMessage()
                messages?.addChangeListener(messageChangeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The photo is written under a "message" folder on external storage with a
     * millisecond-timestamp name, so each capture gets its own file. "output" is the MediaStore
     * key for the capture destination, and request code 2 is the one onActivityResult checks.
     */
    private fun openCamera() {
        try {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            val folder = Environment.getExternalStorageDirectory().toString() + "/message"
            val dir = File(folder)
            if (!dir.exists()) dir.mkdirs()
            val photoFile = File(folder, "Message_" + System.currentTimeMillis() + ".jpg")
            intent.putExtra("output", Uri.fromFile(photoFile))
            // Reset the VM policy so the file:// uri can be handed to the camera app
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            startActivityForResult(intent, 2)
            // cameraUri is set after the camera is launched. The result only arrives later in
            // onActivityResult, so it is already filled by then.
            cameraUri = Uri.fromFile(photoFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture leaves mediaPath unchanged and sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            mediaPath = cameraUri.toString()
            sendMessageAction(true, 1)
        }
    }

    /**
     * Hides the photo space and the send button, drops the gallery selection, and collapses the
     * sheet to a zero peek height.
     */
    private fun hidePhotoPanelView() {
        viewFragment.findViewById<Space>(R.id.space_photo).visibility = View.GONE
        viewFragment.findViewById<MessengerTextView>(R.id.txt_send_photo).visibility = View.GONE
        galleryAdapter?.clearSelection()
        bottomSheetBehavior?.peekHeight = 0
    }

    private fun hideRecordPanelView() {
        viewFragment.findViewById<LinearLayout>(R.id.linear_record).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_close_gallery) {
            val behavior = bottomSheetBehavior
            if (behavior != null) {
                // The close button acts only when the sheet state is 3 and then sets it to 4. With
                // no behavior it does nothing.
                if (behavior.state != 3) return
                bottomSheetBehavior?.state = 4
            }
        }
        else if (v?.id == R.id.txt_record) {
            // On the start tap the recorder is created only if the presenter has none. It writes
            // to a fixed SMS_Record file under Android/data/<package>/record_mms, so each
            // recording replaces the previous one.
            if (!recording) {
                recording = true
                viewFragment.findViewById<MessengerTextView>(R.id.txt_send_void).visibility = View.INVISIBLE
                viewFragment.findViewById<RippleBackground>(R.id.ripple).startRippleAnimation()

                val ctx = baseActivity as Context
                if(chatBasePresenter.recorder == null) {
                    try {
                        val folderRecord = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" + File.separator + ctx.packageName + File.separator + "record_mms"

                        val d = File(folderRecord)
                        if (!d.exists()) d.mkdirs()
                        chatBasePresenter.recordPath = "$folderRecord/SMS_Record.wav"

                        chatBasePresenter.recorder = MediaRecorder()
                        // MediaRecorder needs this order: audio source, output format, encoder,
                        // and then the output file, all before prepare.
                        chatBasePresenter.recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                        chatBasePresenter.recorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                        chatBasePresenter.recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                        chatBasePresenter.recorder?.setOutputFile(this.chatBasePresenter.recordPath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // If prepare or start throws, the error is printed and the presenter's recording
                // flag stays unset. The fragment's recording flag is already true, so the next tap
                // runs the stop branch.
                try {
                    chatBasePresenter.recorder?.prepare()
                    chatBasePresenter.recorder?.start()
                    chatBasePresenter.recording = true
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                viewFragment.findViewById<RippleBackground>(R.id.ripple).stopRippleAnimation()
                // An empty path leaves mediaPath unchanged and keeps the send-voice button hidden.
                val callback: (String) -> Unit = { path ->
                    if (path.isNotEmpty()) {
                            mediaPath = Uri.fromFile(File(path)).toString()
                            viewFragment.findViewById<MessengerTextView>(R.id.txt_send_void).visibility = View.VISIBLE
                    }
                }

                try {
                    chatBasePresenter.recording = false
                    if (chatBasePresenter.recorder != null) {
                        try {
                            chatBasePresenter.recorder?.stop()
                        } finally {
                            chatBasePresenter.recorder?.reset()
                            chatBasePresenter.recorder?.release()
                            // Released and cleared, even when stop fails, so that the next start
                            // builds a fresh recorder.
                            chatBasePresenter.recorder = null
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A null recordPath becomes an empty string, which the callback ignores.
                callback(chatBasePresenter.recordPath ?: "")
                recording = false
            }
        }
        else if (v?.id == R.id.txt_send_void)
        {
            // The recording is sent as attachment type 2 and the record panel is then closed.
            sendMessageAction(true, 2)
            hideRecordPanelView()
        }
        else if (v?.id == R.id.txt_send_photo)
        {
            sendMessageAction(true, 1)
            hidePhotoPanelView()
        }
        else if (v?.id == R.id.img_send_chat) {
            sendMessageAction(false, 0)
        } else if (v?.id == R.id.img_tab_photo) {
            val baseActivity1 = baseActivity
            var granted = true

            // Below API 23 the check is skipped and the tap always proceeds. On 23 and above, a
            // missing read or write storage permission triggers a request and this tap does
            // nothing more, so the user has to tap again after granting.
            if (!(ContextCompat.checkSelfPermission(baseActivity1 as Context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(baseActivity1, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                granted = false
                chatBasePresenter.requestPermissions(baseActivity1 as Activity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
            if (granted) {
                toggleEmojiPanel(false)
                viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).clearFocus()
                InputUtils.hideKeyboard(
                    baseActivity as Context, viewFragment.findViewById(R.id.edt_body_chat)
                )

                // Image paths are loaded on the io scheduler and handed to the observer on the
                // main thread.
                Single.fromCallable(ImagePathLoader(baseActivity))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ThreadListObserver(chatBasePresenter))
                // The sheet appears by raising its peek height, and the space keeps room for it in
                // the layout.
                viewFragment.findViewById<Space>(R.id.space_photo).visibility = View.VISIBLE
                bottomSheetBehavior?.peekHeight =
                    resources.getDimension(R.dimen.config_height_media_view).toInt()
            }
        } else if (v?.id == R.id.img_tab_record) {
            val baseActivity1 = (baseActivity as Activity)
            var granted = true
            // Recording also needs RECORD_AUDIO. Any of the three missing on API 23 or later
            // requests all three and skips opening the panel this time.
            if (!(ContextCompat.checkSelfPermission(
                    baseActivity1 as Context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                    baseActivity1, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                    baseActivity1, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
                        ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                granted = false
                chatBasePresenter.requestPermissions(
                    baseActivity1, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                    )
                )
            }
            if (granted) {
                toggleEmojiPanel(false)
                hidePhotoPanelView()
                viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).clearFocus()
                InputUtils.hideKeyboard(
                    baseActivity as Context, viewFragment.findViewById(R.id.edt_body_chat)
                )

                viewFragment.findViewById<LinearLayout>(R.id.linear_record).visibility =
                    View.VISIBLE
            }
        } else if (v?.id == R.id.img_sim_body) {
            val simChangeListener = object : SimDialog.SimSelectListener {
                override fun onSimSelected(sim: Int) {
                    // The picked SIM is used for sends right away and saved under the key that
                    // loadData reads back.
                    simSlot = sim
                    AppPreferences.getInstance().putInt("key_select_sim", sim)
                    updateSimIcon(simSlot)
                }
            }
            val dialog = SimDialog(baseActivity as Context, simChangeListener)
            dialog.window?.attributes?.gravity = Gravity.BOTTOM
            // A full-width dialog at the bottom.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.windowAnimations = R.style.animation_up
            dialog.show()
        } else if (v?.id == R.id.img_close_edt_chat) {
            // Shows the media icons again and hides the close icon.
            toggleMediaPanel(false)
        } else if (v?.id == R.id.img_emoji) {
            val context = baseActivity as Context
            val composerEditText = viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat)
            // The result of hideKeyboard is used as whether the keyboard was showing. Only in that
            // case is the panel delayed by 100 ms.
            val isKeyboardShowing = InputUtils.hideKeyboard(context, composerEditText)
            if (isKeyboardShowing) {
                // Wait for the keyboard to close before showing the emoji panel
                Handler().postDelayed({
                    toggleEmojiPanel(true)
                    hideRecordPanelView()
                    hidePhotoPanelView()
                }, 100)
            } else {
                toggleEmojiPanel(true)
                hideRecordPanelView()
                hidePhotoPanelView()
            }
        } else if (v?.id == R.id.iv_backspace) {
            // Delete one character (same as KEYCODE_DEL)
            inputConnection?.deleteSurroundingText(1, 0)
        } else if (v?.id == R.id.edt_body_chat) {
            // Tapping the field hides the media icons and the emoji panel. The focus callback
            // handles the keyboard.
            toggleMediaPanel(true)
            toggleEmojiPanel(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        // The send animation overlay that loadData added to the activity's top view goes with it.
        (chatContainer?.parent as? ViewGroup)?.removeView(chatContainer)
    }

    /**
     * Gaining focus opens the keyboard and closes all three panels. Losing focus only hides the
     * keyboard. In both cases the media icons are hidden while the field is focused and shown
     * again when it is not.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (v != null) {
                InputUtils.showKeyboard(baseActivity as Context, v)
            }
            hidePhotoPanelView()
            hideRecordPanelView()
            toggleEmojiPanel(false)
        } else if (v != null) {
            InputUtils.hideKeyboard(baseActivity as Context, v)
        }
        toggleMediaPanel(hasFocus)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Every change, including the programmatic clear after a send, hides the media icons.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        toggleMediaPanel(true)
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * ll_media and the close icon are shown alternately. The guard skips the work when ll_media
     * already has the target visibility, and the close icon only changes together with it.
     */
    private fun toggleMediaPanel(isShow: Boolean) {
        if (isShow) {
            if (viewFragment.findViewById<LinearLayout>(R.id.ll_media).visibility != View.GONE) {
                viewFragment.findViewById<LinearLayout>(R.id.ll_media).visibility = View.GONE
                viewFragment.findViewById<ImageView>(R.id.img_close_edt_chat).visibility = View.VISIBLE
            }
        } else {
            if (viewFragment.findViewById<LinearLayout>(R.id.ll_media).visibility != View.VISIBLE) {
                viewFragment.findViewById<LinearLayout>(R.id.ll_media).visibility = View.VISIBLE
                viewFragment.findViewById<ImageView>(R.id.img_close_edt_chat).visibility = View.GONE
            }
        }
    }

    /**
     * Slot 0 shows the first SIM icon and any other value the second. simSlot is set as well, so
     * restoring the saved value also chooses the sending SIM.
     */
    private fun updateSimIcon(slot: Int) {
        simSlot = slot
        if (slot == 0)
            viewFragment.findViewById<ImageView>(R.id.img_sim_body).setImageResource(R.drawable.ic_sim_1)
        else
            viewFragment.findViewById<ImageView>(R.id.img_sim_body).setImageResource(R.drawable.ic_sim_2)
    }

    /**
     * Starting at the content view, the loop walks up the parents to the top-most ViewGroup and
     * attaches the overlay there, so it draws above the fragment and its compose bar. The bubble
     * width is the screen width minus _65sdp and twice _8sdp, for example 1080 − 170 − 2 × 21 =
     * 868 px.
     */
    private fun setupChatView() {
        chatContainer = RelativeLayout(baseActivity as Context)
        chatView = (LayoutInflater.from(baseActivity as Context).inflate(
            R.layout.text_view_animation,
            null
        ) as ChatView)

        // Add container into the decor view so it can overlay everything
        var root = baseActivity.findViewById<View>(android.R.id.content) as ViewGroup
        while (root.parent != null && root.parent is ViewGroup) {
            root = root.parent as ViewGroup
        }
        val maxBubbleWidth = (resources.displayMetrics.widthPixels - resources.getDimension(R.dimen._65sdp) - resources.getDimension(R.dimen._8sdp) * 2).toInt()
        root.addView(chatContainer)
        chatView?.setIsSend(true)
        chatView?.setGradientText(false)
        chatView?.maxWidth = maxBubbleWidth
        // The sending label is only inflated here. sendMessage adds it to the overlay at the first
        // animated send.
        sendingTextView = (LayoutInflater.from(baseActivity as Context).inflate(
            R.layout.text_sending_animation,
            null
        ) as MessengerTextView)
        chatView?.setMessageType(ChatView.BubblePosition.FA, false)
    }

    private fun resetChatView() {
        // Leaves the screen only when currentTab equals 6, clearing the back handler first as
        // handleBackPress does.
        if (currentTab == 6) {
            (baseActivity as MainActivity).backPressHandler = null
            baseActivity.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // While paused, incoming broadcasts no longer mark the thread read. Clearing focus makes
        // onFocusChange hide the keyboard and bring back the media icons.
        resumed = false
        viewFragment.findViewById<MessengerEditText>(R.id.edt_body_chat).clearFocus()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Shows or hides the emoji panel.
     */
    private fun toggleEmojiPanel(isShow: Boolean) {
        if (isShow) {
            if (viewFragment.findViewById<LinearLayout>(R.id.rl_emoji).visibility != View.VISIBLE) {
                viewFragment.findViewById<LinearLayout>(R.id.rl_emoji).visibility = View.VISIBLE
            }
        } else {
            if (viewFragment.findViewById<LinearLayout>(R.id.rl_emoji).visibility != View.GONE) {
                viewFragment.findViewById<LinearLayout>(R.id.rl_emoji).visibility = View.GONE
            }
        }
    }

    /**
     * Despite the name, this builds the emoji pager. The recent list is cleared before it is
     * refilled from the saved JSON, so repeated loads do not duplicate entries.
     */
    open fun onBackPressed2() {
        if (emojiPagerAdapter == null) {
            RecentEmojis.getRecentEmojis().clear()
            val jsonRecentEmojis =
                AppPreferences.getInstance().getString("key_recent_emoji_save", "") ?: ""
            val savedEmojis = JsonUtil.fromJson(jsonRecentEmojis)
            for (string in savedEmojis) {
                RecentEmojis.addRecentEmoji(string, false)
            }
            emojiPagerAdapter = EmojiPagerAdapter(baseActivity as Context)
            val categories: MutableList<String> = ArrayList(
                Arrays.asList(
                    *baseActivity.resources.getStringArray(R.array.emoji_categories)
                )
            )
            if (emojiPagerAdapter != null) {
                emojiPagerAdapter!!.listener = object : EmojiPagerAdapter.OnEmojiSelectedListener {
                    override fun onEmojiPicked(emojiText: String) {
                        // Emoji text goes in through the input connection at the cursor, with the
                        // cursor placed after it.
                        inputConnection?.commitText(emojiText, 1)
                    }
                }
            }
            viewFragment.findViewById<ViewPager>(R.id.vp_emoji).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Finds the page whose tag equals its category name. When the scroll reaches
                    // the recent page, that grid is refreshed so newly used emojis show up.
                    val gridView =
                        viewFragment.findViewById<ViewPager>(R.id.vp_emoji)
                            .findViewWithTag<View>(categories[position])
                    if (emojiPagerAdapter != null && position == emojiPagerAdapter!!.recentPosition) {
                        EmojiPagerAdapter.refreshEmojiAdapter(gridView)
                    }
                }

                override fun onPageSelected(position: Int) {
                    // The selected page is stored so setCurrentItem below can reopen the pager on
                    // it.
                    RecentEmojis.setLastPage(position)
                }
            })
            if (emojiPagerAdapter != null) {
                emojiPagerAdapter!!.categories.clear()
                emojiPagerAdapter!!.categories.addAll(categories)
            }
            viewFragment.findViewById<ViewPager>(R.id.vp_emoji).adapter = emojiPagerAdapter
            viewFragment.findViewById<ViewPager>(R.id.vp_emoji)
                .setCurrentItem(RecentEmojis.getLastPage(), true)
            // Tabs are generated from the pager's pages, and icons are then assigned by index from
            // the emoji_icons array. An array longer than the tab count leaves the extra icons
            // unused because getTabAt returns null for them.
            viewFragment.findViewById<TabLayout>(R.id.tl_emoji)
                .setupWithViewPager(viewFragment.findViewById<ViewPager>(R.id.vp_emoji))
            try {
                val typedArray = baseActivity.resources.obtainTypedArray(R.array.emoji_icons)
                for (i in 0 until typedArray.length()) {
                    val tab = viewFragment.findViewById<TabLayout>(R.id.tl_emoji).getTabAt(i)

                    tab?.setIcon(
                        typedArray.getDrawable(i)
                    )
                }
                typedArray.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
