// Stand-in for Google Mobile Ads' reward, which the ad service hands to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
