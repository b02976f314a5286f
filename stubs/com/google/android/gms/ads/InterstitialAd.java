/*
 * Stand-in for Google Mobile Ads' InterstitialAd: an ad never loads; each load tells the listener
 * of the failure on the main thread, as the SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored, so loading works without one, unlike the SDK, which throws
     * IllegalStateException when it is unset.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            AdListener current = listener;
            new Handler(Looper.getMainLooper()).post(() -> current.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    /** Nothing is loaded, so nothing shows. */
    public void show() {
    }
}
