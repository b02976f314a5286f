/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK and passes ad
 * events on to registered AdCallback listeners. Companion.obtain lazily creates one process-wide
 * manager. Its constructor reads the ad unit ids from string resources, initialises the SDK,
 * creates the interstitial and requests the first load. showAd uses counters kept in
 * AppPreferences to decide whether to show the ad; in most cases where it shows nothing, listeners
 * receive onAdRequested instead. adListener reloads the interstitial after each close or failed
 * load, doubling the wait after each failure and resetting it after a load or close.
 */
package com.jalrifen.formessenger.messages.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public final class AdManager {
   private String appId;
   private String bannerId;
   private String fullScreenId;
   private String rewardId;
   private InterstitialAd interstitialAd;
   private Context context;
   /**
    * Copy-on-write, so a callback that registers another listener during dispatch does not disturb
    * the running iteration; addListener keeps entries unique.
    */
   public final java.util.concurrent.CopyOnWriteArrayList<AdCallback> listeners;
   private int delay;
   private RewardedVideoAd rewardedVideoAd;
   /**
    * Backoff for the rewarded ad, following the same 2000 ms start, doubling and reset rules as
    * delay.
    */
   private int rewardDelay;
   private final ArrayList<Object> rewardListeners;
   private final AdListener adListener;
   private final RewardedVideoAdListener rewardListener;
   private String rewardAdId;
   /**
    * The single manager returned by obtain; it stays null until the first obtain or setInstance
    * call.
    */
   @SuppressLint("StaticFieldLeak")
   private static AdManager instance;
   public static final AdManager.Companion Companion = new Companion((byte) 0);

   private AdManager(Context context) {
      this.context = context;
      // All four ids come from string resources; appId is the one passed to MobileAds.initialize
      // below.
      String resourceValue = this.context.getString(R.string.app_id);
      Intrinsics.checkExpressionValueIsNotNull(resourceValue, "context.getString(R.string.app_id)");
      this.appId = resourceValue;
      resourceValue = this.context.getString(R.string.banner_id);
      Intrinsics.checkExpressionValueIsNotNull(resourceValue, "context.getString(R.string.banner_id)");
      this.bannerId = resourceValue;
      resourceValue = this.context.getString(R.string.reward_id);
      Intrinsics.checkExpressionValueIsNotNull(resourceValue, "context.getString(R.string.reward_id)");
      this.rewardId = resourceValue;
      resourceValue = this.context.getString(R.string.full_screen_id);
      Intrinsics.checkExpressionValueIsNotNull(resourceValue, "context.getString(R.string.full_screen_id)");
      this.fullScreenId = resourceValue;
      this.delay = '\u07d0';
      // Callbacks from the interstitial: each notifies listeners where applicable and then either
      // schedules a reload or resets the backoff.
      this.adListener = new AdListener() {
         public final void onAdClosed() {
            super.onAdClosed();
            Iterator iterator = AdManager.this.listeners.iterator();

            while(iterator.hasNext()) {
               AdManager.AdCallback listener = (AdManager.AdCallback)iterator.next();
               listener.onAdClosed();
            }

            // Reset before posting, so a reload after a close waits 2000 ms even if earlier
            // failures had grown the delay.
            AdManager.this.delay = '\u07d0';
            (new Handler()).postDelayed(new Runnable() {
               // Runs after the delay on the looper of the thread that received the callback, and
               // requests a fresh ad so one is ready for the next showAd.
               public final void run() {
                  if(AdManager.this.interstitialAd != null) {
                     InterstitialAd ad = AdManager.this.interstitialAd;
                     if(ad != null) {
                        ad.loadAd((new AdRequest.Builder()).build());
                     }
                  }

               }
            }, AdManager.this.delay);
         }

         public final void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Iterator iterator = AdManager.this.listeners.iterator();

            while(iterator.hasNext()) {
               AdManager.AdCallback listener = (AdManager.AdCallback)iterator.next();
               listener.onAdFailed();
            }

            (new Handler()).postDelayed(new Runnable() {
               public final void run() {
                  if(AdManager.this.interstitialAd != null) {
                     InterstitialAd ad = AdManager.this.interstitialAd;
                     if(ad != null) {
                        ad.loadAd((new AdRequest.Builder()).build());
                     }
                  }

               }
            }, AdManager.this.delay);
            // Doubled only after the reload is posted, so consecutive failures wait 2000, 4000,
            // 8000 ms and so on.
            AdManager.this.delay *= 2;
         }

         public final void onAdLoaded() {
            super.onAdLoaded();
            Iterator iterator = AdManager.this.listeners.iterator();

            while(iterator.hasNext()) {
               AdManager.AdCallback listener = (AdManager.AdCallback)iterator.next();
            }

            // A successful load resets the backoff, so the next failure waits 2000 ms again.
            AdManager.this.delay = '\u07d0';
         }
      };
      this.listeners = new java.util.concurrent.CopyOnWriteArrayList();
      // The SDK is initialised with the app id before the interstitial is created and loaded.
      MobileAds.initialize(this.context, this.appId);
      Context adContext = this.context;
      String fullScreen = this.fullScreenId;
      // The interstitial is created once and bound to its ad unit and to adListener, so every
      // later load reports through the callbacks above.
      if(this.interstitialAd == null) {
         this.interstitialAd = new InterstitialAd(adContext);
         InterstitialAd ad = this.interstitialAd;
         if(ad != null) {
            ad.setAdUnitId(fullScreen);
         }

         ad = this.interstitialAd;
         if(ad != null) {
            ad.setAdListener(this.adListener);
         }
      }

      Boolean ready;
      InterstitialAd currentAd = this.interstitialAd;
      if(currentAd != null) {
         ready = Boolean.valueOf(currentAd.isLoaded());
      } else {
         ready = null;
      }

      if(ready == null) {
         Intrinsics.throwNpe();
      }

      // The first load is requested right away; every later interstitial load in this class comes
      // from the delayed reloads in adListener.
      if(!ready.booleanValue()) {
         InterstitialAd adUnitAd = this.interstitialAd;
         if(adUnitAd != null) {
            adUnitAd.loadAd((new AdRequest.Builder()).build());
         }
      }

      this.rewardListeners = new ArrayList();
      // Mirrors the interstitial handling for rewarded video. A close resets rewardDelay and
      // schedules a reload with rewardAdId, a failed load schedules a reload and then doubles the
      // wait, and a successful load resets it.
      this.rewardListener = new RewardedVideoAdListener() {
         public final void onRewarded(RewardItem reward) {
            Intrinsics.checkParameterIsNotNull(reward, "reward");
            Iterator iterator = AdManager.this.rewardListeners.iterator();

            while(iterator.hasNext()) {
               iterator.next();
            }

         }

         public final void onRewardedVideoAdLeftApplication() {
         }

         public final void onRewardedVideoAdClosed() {
            Iterator iterator = AdManager.this.rewardListeners.iterator();

            while(iterator.hasNext()) {
               iterator.next();
            }

            AdManager.this.rewardDelay = '\u07d0';
            (new Handler()).postDelayed(new Runnable() {
               public final void run() {
                  if(AdManager.this.rewardedVideoAd != null) {
                     RewardedVideoAd ad = AdManager.this.rewardedVideoAd;
                     if(ad != null) {
                        ad.loadAd(AdManager.this.rewardAdId, (new AdRequest.Builder()).build());
                     }
                  }

               }
            }, AdManager.this.rewardDelay);
         }

         public final void onRewardedVideoAdFailedToLoad(int errorCode) {
            Iterator iterator = AdManager.this.rewardListeners.iterator();

            while(iterator.hasNext()) {
               iterator.next();
            }

            (new Handler()).postDelayed(new Runnable() {
               public final void run() {
                  if(AdManager.this.rewardedVideoAd != null) {
                     RewardedVideoAd ad = AdManager.this.rewardedVideoAd;
                     if(ad != null) {
                        ad.loadAd(AdManager.this.rewardAdId, (new AdRequest.Builder()).build());
                     }
                  }

               }
            }, AdManager.this.rewardDelay);
            // Doubled after posting, giving 2000, 4000, 8000 ms for successive failures.
            AdManager.this.rewardDelay *= 2;
         }

         public final void onRewardedVideoAdLoaded() {
            AdManager.this.rewardDelay = '\u07d0';
            Iterator iterator = AdManager.this.rewardListeners.iterator();

            while(iterator.hasNext()) {
               iterator.next();
            }

         }

         public final void onRewardedVideoAdOpened() {
         }

         public final void onRewardedVideoStarted() {
         }

         public final void onRewardedVideoCompleted() {
         }
      };
      this.rewardDelay = '\u07d0';
   }

   /**
    * Returns true only when the interstitial exists and has finished loading, in which case it is
    * shown. Otherwise listeners get onAdRequested and false is returned, so the calling screen can
    * go on without an ad.
    */
   private final boolean showInterstitial() {
      InterstitialAd ad = this.interstitialAd;
      if(ad != null) {
         Boolean loaded;
         if(ad != null) {
            loaded = Boolean.valueOf(ad.isLoaded());
         } else {
            loaded = null;
         }

         if(loaded == null) {
            Intrinsics.throwNpe();
         }

         if(loaded.booleanValue()) {
            ad = this.interstitialAd;
            if(ad != null) {
               ad.show();
            }

            return true;
         }
      }

      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         AdManager.AdCallback listener = (AdManager.AdCallback)iterator.next();
         listener.onAdRequested();
      }

      return false;
   }

   public static final AdManager getInstance() {
      return instance;
   }

   /**
    * Delegates to Companion.obtain, which creates the manager on first use.
    */
   public static final AdManager getInstance(Context context) {
      return Companion.obtain(context);
   }

   /**
    * Replaces the shared manager; obtain creates a new one only while this is null.
    */
   public static final void setInstance(AdManager manager) {
      instance = manager;
   }

   // Stored counters decide whether this call shows an interstitial; when none is shown the listeners get onAdRequested().
   public final void showAd() {
      AppPreferences.Companion preferencesCompanion = AppPreferences.companion;
      // When the remove-ads flag is true, nothing is shown and the final branch sends
      // onAdRequested to the listeners.
      if(!AppPreferences.Companion.getInstance().getBoolean("key_remove_ads_app", false)) {
         preferencesCompanion = AppPreferences.companion;
         int admobFirst = AppPreferences.Companion.getInstance().getInt("KEY_VALUE_NUMBER_ADMOB_FIRST", 1);
         preferencesCompanion = AppPreferences.companion;
         boolean checkShow = AppPreferences.Companion.getInstance().getBoolean("KEY_VALUE_NUMBER_ADMOB_CHECK", false);
         // With the defaults (first-run counter 1, check flag false), the very first call shows
         // the interstitial and sets the flag. After that the flag reads true, so later calls take
         // the counter branch further down.
         if(admobFirst == 1 && !checkShow) {
            // The return value is ignored, so the flag is set even when no ad was loaded; in that
            // case showInterstitial has already notified listeners.
            this.showInterstitial();
            preferencesCompanion = AppPreferences.companion;
            AppPreferences.Companion.getInstance().putBoolean("KEY_VALUE_NUMBER_ADMOB_CHECK", true);
         } else if(!checkShow) {
            preferencesCompanion = AppPreferences.companion;
            AppPreferences.Companion.getInstance().putInt("KEY_VALUE_NUMBER_ADMOB_FIRST", admobFirst + 1);
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
               AdCallback listener = (AdCallback)iterator.next();
               listener.onAdRequested();
            }
         } else {
            preferencesCompanion = AppPreferences.companion;
            // This counter cycles: 0 becomes 1 and 1 becomes 2 without an ad, and at 2 an ad is
            // shown and the counter goes back to 1, so every second call after the first ad shows
            // one. A stored value above 2 is reset to 0 with no ad and no listener call.
            int admobCount = AppPreferences.Companion.getInstance().getInt("KEY_VALUE_NUMBER_ADMOB", 0);
            if(admobCount == 2) {
               // If no ad is loaded, showInterstitial notifies listeners itself, yet the counter
               // is still set back to 1.
               this.showInterstitial();
               preferencesCompanion = AppPreferences.companion;
               AppPreferences.Companion.getInstance().putInt("KEY_VALUE_NUMBER_ADMOB", 1);
            } else if(admobCount > 2) {
               preferencesCompanion = AppPreferences.companion;
               AppPreferences.Companion.getInstance().putInt("KEY_VALUE_NUMBER_ADMOB", 0);
            } else {
               preferencesCompanion = AppPreferences.companion;
               AppPreferences.Companion.getInstance().putInt("KEY_VALUE_NUMBER_ADMOB", admobCount + 1);
               Iterator iterator = this.listeners.iterator();

               while(iterator.hasNext()) {
                  AdCallback listener = (AdCallback)iterator.next();
                  listener.onAdRequested();
               }

            }
         }
      } else {
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            AdCallback listener = (AdCallback)iterator.next();
            listener.onAdRequested();
         }

      }
   }

   /**
    * indexOf compares with equals, so a listener that is already registered is not added a second
    * time.
    */
   public final void addListener(AdCallback onAdFullListener) {
      Intrinsics.checkParameterIsNotNull(onAdFullListener, "onAdFullListener");
      if(this.listeners.indexOf(onAdFullListener) < 0) {
         this.listeners.add(onAdFullListener);
      }

   }

   /**
    * Takes an unused byte; Companion.obtain calls it to reach the private constructor.
    */
   public AdManager(Context context, byte unused) {
      this(context);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte unused) {
         this();
      }

      /**
       * Synchronized, so concurrent first calls create only one manager. Later calls return the
       * stored manager and ignore the context they pass.
       */
      public final synchronized AdManager obtain(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         if(AdManager.instance == null) {
            AdManager.setInstance(new AdManager(context, (byte) 0));
            MobileAds.initialize(context);
         }

         AdManager manager = AdManager.instance;
         if(manager == null) {
            Intrinsics.throwNpe();
         }

         return manager;
      }
   }

   /**
    * onAdClosed fires when the interstitial is dismissed and onAdFailed when a load fails.
    * onAdRequested fires when showAd or showInterstitial displays nothing, except when the counter
    * above 2 is reset.
    */
   public interface AdCallback {
      void onAdClosed();

      void onAdFailed();

      void onAdRequested();
   }
}
