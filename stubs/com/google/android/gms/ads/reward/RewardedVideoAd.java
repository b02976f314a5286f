/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);
}
