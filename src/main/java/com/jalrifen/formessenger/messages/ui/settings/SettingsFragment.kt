/*
 * Runs the settings screen: it lists setting items in a RecyclerView, shows a native ad above them
 * unless ads were removed, and acts on taps. prepare() must set settingPresenter before loadData
 * runs, and initFragment must build settingsAdapter before showSettings or any click arrives.
 * loadData sends the items through the presenter's view back into showSettings. A tap flips a
 * stored flag, launches an outside screen, or records pageType and asks AdManager for an ad.
 * Whichever ad callback fires then opens the page that pageType names.
 */
package com.jalrifen.formessenger.messages.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.App
import com.jalrifen.formessenger.messages.ads.AdManager
import com.jalrifen.formessenger.messages.data.MessageRepository
import com.jalrifen.formessenger.messages.model.AppModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.prefs.AudioSettings
import com.jalrifen.formessenger.messages.theme.ChatTheme as ThemeHelper
import com.jalrifen.formessenger.messages.ui.BaseFragment
import com.jalrifen.formessenger.messages.ui.main.MainActivity
import com.jalrifen.formessenger.messages.ui.settings.adapter.SettingsAdapter
import com.jalrifen.formessenger.messages.ui.background.BackgroundFragment
import com.jalrifen.formessenger.messages.ui.font.FontFragment
import com.jalrifen.formessenger.messages.ui.sounds.SoundFragment
import com.jalrifen.formessenger.messages.ui.theme.BubbleStyleFragment
import com.jalrifen.formessenger.messages.ui.themes.ThemesFragment
import com.jalrifen.formessenger.messages.util.ThreadUtils
import com.jalrifen.formessenger.messages.views.MessengerTextView
import com.jalrifen.formessenger.messages.views.rating.RatingDialog
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_conversations.recycler_view_contact
import kotlinx.android.synthetic.main.fragment_settings.recycler_view_settings
import kotlinx.android.synthetic.main.fragment_settings.view.fl_ad_settings
import kotlinx.android.synthetic.main.fragment_settings.view.pb_load
import kotlinx.android.synthetic.main.fragment_settings.view.unified_native_ad_view

class SettingsFragment : BaseFragment(), AdManager.AdCallback, SettingsView,
    SettingsAdapter.OnSettingClickListener {
    /**
     * Built in initFragment; its themeModel is used only by the dark-mode toggle.
     */
    private lateinit var preference: AudioSettings
    private lateinit var settingPresenter: SettingsPresenter
    private lateinit var settingsAdapter: SettingsAdapter
    /**
     * The native ad currently on screen, kept so that a newer ad or release() can destroy it.
     */
    private var nativeAd: UnifiedNativeAd? = null
    // Page to open once the ad flow has finished
    private var pageType = 0
    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun setupViews() {

    }

    override fun setupListeners() {

    }

    /**
     * The items are built from MessageRepository for the host activity and passed to the
     * presenter's view, which is this fragment after attachView, so they land in showSettings.
     * Nothing is shown while no view is attached.
     */
    override fun loadData() {
        val context = baseActivity
        if (settingPresenter.view != null) {
            settingPresenter.view?.showSettings(MessageRepository.getInstance().buildSettingsItems(context))
        }
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        preference = AudioSettings(baseActivity)
        settingsAdapter =
            SettingsAdapter(this)
        recycler_view_settings.layoutManager =
            LinearLayoutManager(baseActivity)
        recycler_view_settings.adapter = settingsAdapter
        // These three views are captured once from the root view so the ad callbacks below can use
        // them later; requireView() throws if the fragment has no view yet.
        val frameAds = requireView().fl_ad_settings
        val adView = requireView().unified_native_ad_view
        val loadProgress = requireView().pb_load
        try {
            // When "key_remove_ads_app" is true, the ad frame is hidden and no ad request is made
            // at all.
            if (!AppPreferences.getInstance().getBoolean("key_remove_ads_app", false)) {
                val builder =
                    AdLoader.Builder(baseActivity, getString(R.string.native_ads))
                builder.forUnifiedNativeAd { unifiedNativeAd ->
                    // An ad that arrives after release(), with the view gone, is destroyed at once.
                    if (view == null) {
                        unifiedNativeAd.destroy()
                        return@forUnifiedNativeAd
                    }
                    // A newly loaded ad replaces the old one, so the previous ad is destroyed
                    // before the reference is overwritten.
                    if (this.nativeAd != null) {
                        this.nativeAd?.destroy()
                    }
                    // The frame appears and the progress bar goes away only once an ad is actually
                    // in hand.
                    frameAds.visibility = View.VISIBLE
                    loadProgress.visibility = View.GONE
                    this.nativeAd = unifiedNativeAd
                    populateNativeAdView(unifiedNativeAd, adView)
                }
                val adLoader = builder.withAdListener(object : AdListener() {
                    // On failure both the frame and the progress bar are hidden, so no space is
                    // left for the ad.
                    override fun onAdFailedToLoad(i: Int) {
                        frameAds.visibility = View.GONE
                        loadProgress.visibility = View.GONE
                    }
                }).build()
                adLoader.loadAd(AdRequest.Builder().build())
            } else {
                frameAds.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any exception while building or sending the request is only printed, and the screen
            // carries on without an ad.
            e.printStackTrace()
        }
    }

    /**
     * Registers each asset view with the ad view, then fills them in. A missing body or
     * call-to-action is made INVISIBLE and keeps its space, while a missing icon is GONE and
     * collapses. setNativeAd comes last, after every asset view has been assigned.
     */
    private fun populateNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        adView.headlineView = adView.findViewById<MessengerTextView>(R.id.ad_headline)
        adView.bodyView = adView.findViewById<MessengerTextView>(R.id.ad_body)
        adView.callToActionView = adView.findViewById<MessengerTextView>(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById<CircleImageView>(R.id.ad_app_icon)
        (adView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.body == null) {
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
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
    }


    /**
     * Dispatches on the item's name. A null name returns at once, and a name that matches no
     * branch does nothing. pkg is assigned only in the "id_ads_app" branch.
     */
    override fun onSettingClick(settingModel: AppModel, position: Int) {
        val pkg: String
        when (settingModel.name ?: return) {
            "id_vibrate" -> {
                toggleSetting(position, settingModel, "key_status_vibrate")
            }
            "id_feed_back" -> {
                // Builds a mailto SENDTO intent with the app-name subject and the address from
                // R.string.mail. If no app can handle it, the user gets a toast instead of a
                // crash.
                val mailTo =
                    baseActivity.resources.getString(R.string.mail)
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.fromParts("mailto", "", null)
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Request " + baseActivity.resources.getString(
                            R.string.app_name
                        )
                    )
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
                }
                try {
                    baseActivity.startActivity(Intent.createChooser(intent, "Mail :"))
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        baseActivity,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "id_themes" -> {
                // pageType has to be set before registerAndLoadAd, because the ad callback reads
                // it to pick the page. For example, "id_sound" sets 5, so SoundFragment opens
                // afterwards.
                pageType = 0
                registerAndLoadAd()
            }
            "id_remove_ads" -> {
                // Requires the host activity to be MainActivity, whose billing processor starts
                // the purchase of R.string.product_id.
                val activity = baseActivity as MainActivity
                val productId = activity.getString(R.string.product_id)
                activity.billingProcessor.purchase(activity, productId)
            }
            "id_background" -> {
                pageType = 1
                registerAndLoadAd()
            }
            "id_font" -> {
                pageType = 2
                registerAndLoadAd()
            }
            "id_sound" -> {
                pageType = 5
                registerAndLoadAd()
            }
            "id_bubble" -> {
                pageType = 3
                registerAndLoadAd()
            }
            "id_dark_mode" -> {
                try {
                    // The new state is the inverse of the clicked item's state. For example, false
                    // becomes true, which stores "black", sets the dark style and applies DARK.
                    // This branch writes themeModel rather than going through toggleSetting.
                    val isEnabled = settingModel.isEnabled
                    val item = settingsAdapter.settings[position]
                    item.isEnabled = !isEnabled
                    settingsAdapter.notifyDataSetChanged()
                    if (!isEnabled) {
                        preference.themeModel.setValue("black")
                        baseActivity.setTheme(R.style.AppTheme_Base_Dark)
                        ThemeHelper.applyThemeChecked(ThemeHelper.ThemeStyle.DARK, baseActivity)
                    } else {
                        preference.themeModel.setValue("light")
                        baseActivity.setTheme(R.style.AppTheme_Base_Light)
                        ThemeHelper.applyThemeChecked(ThemeHelper.ThemeStyle.LIGHT, baseActivity)
                    }
                    // The activity is finished and restarted with its own intent so it is
                    // recreated under the theme just chosen.
                    baseActivity.finish()
                    baseActivity.startActivity(baseActivity.intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "id_policy" -> {
                val link = resources.getString(R.string.link_policy)
                ThreadUtils.Helper.openUrl(link, baseActivity)
            }
            "id_visible_contact" -> {
                val activity = baseActivity as MainActivity
                // contactsVisible is the new state. It is pushed straight into the conversation
                // fragment when one exists, which shows and reloads contacts or hides the list,
                // and is then stored under "status_visible_contact".
                val contactsVisible = !settingModel.isEnabled
                val conversationFragment = activity.homeFragment?.conversationFragment
                if (conversationFragment != null) {
                    conversationFragment.contactsVisible = contactsVisible
                    if (contactsVisible) {
                        conversationFragment.recycler_view_contact.visibility =
                            View.VISIBLE
                        conversationFragment.loadContacts()
                    } else {
                        conversationFragment.recycler_view_contact.visibility =
                            View.GONE
                    }
                }
                toggleSetting(position, settingModel, "status_visible_contact")
            }
            "id_ads_app" -> {
                // Opens the store page for the package carried by the clicked item.
                pkg = settingModel.packageName
                ThreadUtils.Helper.openAppStore(pkg, baseActivity)
            }
            "id_rate" -> {
                val dialog = RatingDialog(baseActivity)
                // The dialog's window gets a transparent background and full width with
                // wrap-content height before it is shown.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.show()
            }
        }
    }


    /**
     * Removes this fragment from AdManager's listeners first, so later ad events do not open
     * another page. It then replaces the screen according to pageType; a value outside 0, 1, 2, 3
     * and 5 opens nothing.
     */
    private fun openSettingsPage() {
        try {
            val adManager = AdManager.getInstance(App.getInstance())
            if (adManager.listeners.indexOf(this) >= 0)
                adManager.listeners.remove(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (pageType) {
            0 -> baseActivity.replaceFragment(ThemesFragment(), "tag_fragment_themes")
            1 -> baseActivity.replaceFragment(BackgroundFragment(), "tag_fragment_background")
            2 -> baseActivity.replaceFragment(FontFragment(), "tag_fragment_fonts")
            3 -> baseActivity.replaceFragment(BubbleStyleFragment(), "tag_fragment_bubble")
            5 -> baseActivity.replaceFragment(SoundFragment(), "tag_fragment_sounds")
        }

    }

    /**
     * Flips the adapter item at position, using the clicked model's current state, redraws the
     * list and stores the new value under key. For example, true becomes false, and false is
     * saved. If any step throws, such as a position out of range, the error is printed and later
     * steps are skipped.
     */
    private fun toggleSetting(position: Int, settingModel: AppModel, key: String) {
        try {
            val isEnabled = settingModel.isEnabled
            val item = settingsAdapter.settings[position]
            item.isEnabled = !isEnabled
            settingsAdapter.notifyDataSetChanged()
            AppPreferences.getInstance().putBoolean(key, !isEnabled)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun registerAndLoadAd() {
        // The listener is added before showAd so that whichever callback follows reaches this
        // fragment.
        AdManager.getInstance(App.getInstance()).addListener(this)
        AdManager.getInstance(App.getInstance()).showAd()
    }

    /**
     * onAdRequested, onAdFailed and onAdClosed all lead to openSettingsPage, so the chosen page
     * opens whether the ad shows, fails or is dismissed.
     */
    override fun onAdRequested() {
        openSettingsPage()
    }

    override fun onAdFailed() {
        openSettingsPage()
    }

    override fun onAdClosed() {
        openSettingsPage()
    }

    override fun showSettings(values: ArrayList<AppModel>) {
        // An empty list is ignored and keeps the current items; otherwise the adapter's list is
        // replaced wholesale.
        if (values.size == 0) return
        settingsAdapter.settings.clear()
        settingsAdapter.settings.addAll(values)
        settingsAdapter.notifyDataSetChanged()
    }

    override fun prepare() {
        // Creates the presenter and attaches this fragment as its view; loadData depends on both
        // having happened.
        settingPresenter = SettingsPresenter()
        settingPresenter.attachView(this)

    }

    override fun release() {
        // Destroys the displayed ad and the presenter. An ad that arrives afterwards is destroyed
        // by the load callback once the view is null.
        nativeAd?.destroy()
        settingPresenter.destroy()
    }
    companion object {}


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
