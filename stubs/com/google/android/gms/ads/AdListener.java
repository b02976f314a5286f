/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad; here only the failure is
 * ever heard.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
