// Stand-in for Google Mobile Ads' rewarded video. With no ad server here no video ever loads:
// isLoaded() is false and show() does nothing, so it never grants a reward.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }
}
