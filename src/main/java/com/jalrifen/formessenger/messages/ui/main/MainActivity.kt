/*
 * Hosts the messaging app's main screen: it puts the home fragment in place, opens a chat when
 * launched with a thread id or an sms URI, and gates data loading on SMS permissions and on being
 * the default SMS app. A LayoutPolicy overlay is added on resume whenever either condition is
 * unmet. Its acceptance path requests the missing permissions, and the default-app path is
 * requested through onDefaultAppRequired. Results return through onRequestPermissionsResult (code
 * 5795) and onActivityResult (code 2802); both lead to loadData2, which lets the
 * ConversationLoader presenter load conversations at most once per activity instance. A
 * BillingProcessor, created in initContent and released in releaseResources, records the
 * remove-ads purchase in AppPreferences.
 */
package com.jalrifen.formessenger.messages.ui.main

import android.Manifest
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.provider.Telephony
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.hal.mnger.os.R
import com.klinker.android.send_message.Utils
import com.jalrifen.formessenger.messages.App
import com.jalrifen.formessenger.messages.R.id as ViewIds
import com.jalrifen.formessenger.messages.data.MessageRepository
import com.jalrifen.formessenger.messages.data.ConversationLoader as SmsProvider
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.realm.RealmRepository
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.ui.BaseActivity
import com.jalrifen.formessenger.messages.ui.chats.body.ChatBodyFragment
import com.jalrifen.formessenger.messages.ui.home.HomeFragment
import com.jalrifen.formessenger.messages.ui.main.layout.LayoutPolicy
import com.jalrifen.formessenger.messages.util.ThreadUtils.Helper as DefaultSmsHelper
import com.jalrifen.formessenger.messages.util.StatusBarHelper
import com.jalrifen.formessenger.messages.permissions.PermissionHelper
import com.jalrifen.formessenger.messages.views.MessengerTextView
import com.jalrifen.formessenger.messages.views.rating.RatingDialog

/**
 * Receives its own billing, layout-policy, click and MainView callbacks, so this instance is
 * passed as the listener to BillingProcessor, LayoutPolicy and the presenter.
 */
class MainActivity : BaseActivity(), View.OnClickListener, BillingProcessor.IBillingHandler, MainView,
    LayoutPolicy.PolicyListener {

    lateinit var billingProcessor: BillingProcessor

    /**
     * Only the product matching R.string.product_id sets the remove-ads flag, and the flag is
     * stored before the id goes to billingProcessor.consumePurchase. Other ids are ignored.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        if (productId == getString(R.string.product_id)) {
            AppPreferences.getInstance().putBoolean("key_remove_ads_app", true)
            billingProcessor.consumePurchase(productId)
        }
    }

    /**
     * Assigned in initContent, either freshly created or restored by tag; showBottomDialog,
     * resetHome and onPolicyAccepted reach it only through safe calls, so a null value makes them
     * do nothing.
     */
    var homeFragment: HomeFragment? = null
    /**
     * When set, onBackPressed hands every back press to it and skips the fragment back stack and
     * rating dialog logic entirely.
     */
    var backPressHandler: BackPressHandler? = null

    /**
     * Created lazily in setupBeforeContent and destroyed in releaseResources; the permission
     * request in onPolicyAccepted and both loading paths are skipped while it is null.
     */
    private var presenter: ConversationLoader? = null
    /**
     * Points at the overlay most recently added in onResume; it stays null when resume finds
     * permissions granted and the app already default.
     */
    private var layoutPolicy: LayoutPolicy? = null
    /**
     * Created in initContent and read by onBackPressed, so a back press before initContent would
     * throw for the uninitialized property.
     */
    private lateinit var dialogRateApp: RatingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun setupBeforeContent() {
        // Reuses an existing presenter, so a repeated setup call attaches the same instance again
        // rather than creating a second one.
        if (presenter == null) presenter = ConversationLoader()
        presenter?.attachView(this)
    }

    override fun releaseResources() {
        billingProcessor.release()
        presenter?.destroy()
    }

    override fun loadData() {}
    override fun initContent(savedInstanceState: Bundle?) {
        // This runs only on a fresh start. After recreation the fragment manager restores the home
        // fragment, so adding it again would put in a second copy; the restored one is looked up
        // by its tag instead.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment()
            supportFragmentManager.beginTransaction().apply {
                if (!homeFragment!!.isAdded) {
                    add(
                        R.id.view_list,
                        homeFragment!!,
                        "tag_fragment_home"
                    )
                    commit()
                }
            }
        } else homeFragment = supportFragmentManager.findFragmentByTag("tag_fragment_home") as HomeFragment?

        // This lateinit property must be assigned here. releaseResources, onActivityResult and
        // onBillingInitialized read it and would throw UninitializedPropertyAccessException before it is set.
        billingProcessor = BillingProcessor(this, getString(R.string.license_key), this)
        billingProcessor.initialize()
        dialogRateApp = RatingDialog(this)

        try {
            if (intent != null) {
                // A missing extra reads as 0, which selects the URI branch below; any nonzero id
                // is looked up in the Realm store.
                val threadId = intent.getLongExtra("KEY_THREAD_ID", 0)
                if (threadId != 0L) {
                    realm?.let {
                        // If realm is null or no conversation matches the id, nothing is opened
                        // and the home fragment stays visible.
                        RealmRepository.findConversation(threadId, it)?.let { conversationModel ->
                            val bodyChat = ChatBodyFragment.newInstance(conversationModel)
                            showFragment(
                                bodyChat, "tag_fragment_body_chat"
                            )
                        }
                    }

                } else {
                    val data = intent.data
                    data?.let {
                        // Intents with no data or no scheme leave the let block without opening
                        // anything.
                        val scheme = data.scheme ?: return@let
                        // Opened through an sms URI
                        if (scheme.contains("sms")) {
                            // For a URI such as sms:5551234 the scheme-specific part is 5551234,
                            // which is used both for the thread lookup and the contact lookup.
                            val phoneNumberSend = data.schemeSpecificPart
                            var id: Long? = null
                            realm?.let {
                                id = RealmRepository.findThreadIdByNumber(phoneNumberSend, it)
                            }

                            // Utils.getOrCreateThreadId is consulted only when the stored lookup
                            // returned 0. If realm is null, id stays null, conversationModel
                            // below is null, and the fragment still opens with null.
                            if (id == 0L) {
                                try {
                                    id = Utils.getOrCreateThreadId(this, phoneNumberSend)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // Entries 0 and 1 of the lookupContact result are placed into the
                            // model next to the number, so the call must return at least two
                            // entries or indexing throws, which the outer catch absorbs.
                            val strings = MessageRepository.RepositoryHolder
                                .repository
                                .lookupContact(phoneNumberSend, this)
                            // When id is null the model is null and ChatBodyFragment receives
                            // null; when id holds a thread id the model is built with zeros and
                            // false for its remaining counters and flags.
                            val conversationModel = id?.let {
                                ConversationModel(
                                    0L, it, strings[0],
                                    null, phoneNumberSend, strings[1],
                                    0L,
                                    0, 0, false,
                                    false
                                )
                            }

                            showFragment(
                                ChatBodyFragment.newInstance(
                                    conversationModel
                                ), "tag_fragment_body_chat"
                            )
                        }

                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification this app has posted, each time the content is set up.
        notificationManager.cancelAll()

        // Dark status bar icons are chosen only for the six listed light-style themes; every other
        // theme gets light icons.
        StatusBarHelper.builder(this)
            .setDarkIcons(
                when (ChatTheme.getTheme()) {
                    ChatTheme.ThemeStyle.LIGHT,
                    ChatTheme.ThemeStyle.BACKGROUND_LIGHT,
                    ChatTheme.ThemeStyle.RYAN,
                    ChatTheme.ThemeStyle.PINK,
                    ChatTheme.ThemeStyle.NOEL,
                    ChatTheme.ThemeStyle.MESSENGER_OS -> true
                    else -> false
                }
            )
            .enablePadding()
            .disableNavigationLight()
            .apply()

    }

    override fun initListeners() {


        // Loading starts here only when permissions are already granted; otherwise it waits for
        // onPolicyAccepted or onRequestPermissionsResult.
        if (PermissionHelper.checkPermissions(this)) {
            loadData2()
        }
    }


    /**
     * Shows the home fragment's edit bar; any exception it throws is printed and swallowed.
     */
    fun showBottomDialog() {
        try {
            homeFragment?.showEditBar()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the home fragment's edit bar, swallowing exceptions the same way.
     */
    fun resetHome() {
        try {
            homeFragment?.hideEditBar()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both branches use request code 2802, so the role dialog on Android 10 and later and the
     * older change-default dialog end in the same onActivityResult handling.
     */
    override fun onDefaultAppRequired() {
        val packageName = this.packageName
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val roleManager = App.getInstance().getSystemService(RoleManager::class.java)!!
                val intent: Intent =
                    roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS)
                startActivityForResult(intent, 2802)
            } else {
                val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName)
                startActivityForResult(intent, 2802)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onPolicyAccepted() {
        if (PermissionHelper.checkPermissions(this)) {
            loadData2()
            // When the stored success flag is false, the conversation and contact fragments are
            // also told to reload.
            if (!AppPreferences.getInstance().getBoolean("key_load_data_success", false)) {
                homeFragment?.let {
                    it.conversationFragment?.reloadData()
                    it.contactFragment?.reloadData()
                }
            }
        } else {
            // Skipped entirely when the presenter is null, so no permission request or settings
            // page is shown in that case.
            presenter?.run {
                val permissions = arrayOf(
                    Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.RECEIVE_MMS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE
                )
                // On these manufacturers the app's settings page is opened instead of the permission dialog
                if (("xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) or
                    ("huawei".equals(Build.MANUFACTURER, ignoreCase = true)) or
                    ("oppo".equals(Build.MANUFACTURER, ignoreCase = true)) or
                    ("vivo".equals(Build.MANUFACTURER, ignoreCase = true)) or
                    ("Letv".equals(Build.MANUFACTURER, ignoreCase = true)) or
                    ("Honor".equals(Build.MANUFACTURER, ignoreCase = true))
                ) {
                    startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.jalrifen.formessenger.messages")
                        )
                    )
                } else {
                    // Request code 5795 is the one onRequestPermissionsResult checks before
                    // loading data.
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, 5795)
                }
            }
        }
    }

    /**
     * Starts the presenter's conversation load at most once; the flag is set before the realm
     * check, so when realm is null no load starts and later calls skip as well.
     */
    private fun loadData2() {
        if (!this.dataLoadStarted) {
            this.dataLoadStarted = true
            val realm = realm
            if (realm != null) {
                presenter?.loadConversations(
                    this,
                    realm,
                    findViewById<ProgressBar>(ViewIds.progress_circular)
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5795) {
            // Every entry must be granted. An empty grantResults, from a cancelled request, is
            // not a grant.
            var granted = grantResults.isNotEmpty()
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                }
            }

            if (granted) {
                loadData2()
            }
        }
    }

    /**
     * Guards loadData2; it lives on this instance, so a recreated activity begins with false
     * again.
     */
    private var dataLoadStarted: Boolean = false
    /**
     * Restored purchase history and billing errors are not acted on.
     */
    override fun onPurchaseHistoryRestored() {}
    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    /**
     * Runs once BillingProcessor is ready, so the remove-ads flag is also set for an earlier
     * purchase.
     */
    override fun onBillingInitialized() {
        // When loadOwnedPurchasesFromGoogle() is true, the first owned id equal to product_id (ignoring case) sets the
        // remove-ads flag, and the loop stops there.
        if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
            billingProcessor.listOwnedProducts().forEach {
                if (it.equals(getString(R.string.product_id), true)) {
                    AppPreferences.getInstance().putBoolean("key_remove_ads_app", true)
                    return
                }
            }

        }
    }


    /**
     * Clears every view in frame_layout, including the LayoutPolicy overlay that onResume added
     * there.
     */
    override fun onSetupComplete() {
        findViewById<FrameLayout>(ViewIds.frame_layout).removeAllViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Results handled by billingProcessor.handleActivityResult are not passed to super. Exceptions are caught
            // so the 2802 handling below still runs.
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 2802 is the default-SMS request sent by onDefaultAppRequired; this branch runs whether
        // or not billingProcessor handled the result above.
        if (requestCode == 2802) {
            if (AppPreferences.getInstance().getBoolean("key_load_data_success", false)) {
                val realm = realm
                if (realm != null) {
                    // Conversations and chats are loaded as two separate streams, each subscribed
                    // to a saver bound to the presenter and the current realm.
                    presenter?.let { loader ->
                        SmsProvider.loadConversations(this@MainActivity)
                            .subscribe(
                                ConversationSaveObserver(
                                    loader, realm
                                )
                            )
                        SmsProvider.loadChats(this@MainActivity)
                            .subscribe(
                                ConversationSaveFallbackObserver(
                                    loader, realm
                                )
                            )
                    }
                }

            }
            // Inside run the overlay is the receiver, so findViewById and context resolve against
            // the LayoutPolicy view, not the activity.
            layoutPolicy?.run {
                val context = context
                // With permissions still missing, the overlay only shows the almost-done text;
                // with permissions granted but data not yet loaded, it also calls
                // onPolicyAccepted; otherwise setup is reported complete.
                if (!PermissionHelper.checkPermissions(context)) {
                    findViewById<MessengerTextView>(
                        ViewIds.txt_title_policy
                    ).text = context.resources.getString(R.string.almost_done)
                    findViewById<MessengerTextView>(
                        ViewIds.txt_body_policy
                    ).text = context.resources.getString(R.string.finish_default)
                } else if (!dataLoaded) {
                    findViewById<MessengerTextView>(
                        ViewIds.txt_title_policy
                    ).text = context.resources.getString(R.string.almost_done)
                    findViewById<MessengerTextView>(
                        ViewIds.txt_body_policy
                    ).text = context.resources.getString(R.string.finish_default)
                    policyListener.onPolicyAccepted()
                } else {
                    policyListener.onSetupComplete()
                }
            }
        }
    }

    override fun onBackPressed() {
        // A registered BackPressHandler takes the back press. Otherwise, at the root of the back
        // stack, the rating dialog is shown instead of leaving until the app is rated.
        backPressHandler?.handleBackPress() ?: run {
            if (supportFragmentManager.backStackEntryCount == 0) {
                if (!RatingDialog.isRated) {
                    // The rating dialog is drawn with a transparent window background at full
                    // width and content height.
                    dialogRateApp.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialogRateApp.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    dialogRateApp.show()
                } else super.onBackPressed()
            } else super.onBackPressed()
        }
    }

    /**
     * No view ids are matched, so clicks reaching this listener have no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onResume() {
        // Both conditions met means no overlay is needed, and the one from an earlier resume is
        // left as it was.
        if (PermissionHelper.checkPermissions(this) && DefaultSmsHelper.isDefaultSmsApp(this)) {
            super.onResume()
            return
        }
        // A new overlay replaces the previous one on each such resume, and layoutPolicy points to
        // it, which onActivityResult updates.
        findViewById<FrameLayout>(ViewIds.frame_layout).removeView(layoutPolicy)
        layoutPolicy = LayoutPolicy(this, this)
        findViewById<FrameLayout>(ViewIds.frame_layout).addView(layoutPolicy)
        super.onResume()
    }

    /**
     * Lets a component take over back handling by assigning itself to backPressHandler.
     */
    interface BackPressHandler {
        fun handleBackPress()
    }
}
