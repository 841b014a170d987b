// Stand-in for the Google Mobile Ads SDK (the registry serves no usable play-services-ads):
// only what GameRooms uses.
// Every load delivers one ad; show() reports it shown, grants one reward and reports it dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public class RewardedInterstitialAd {
    ServerSideVerificationOptions verificationOptions;
    FullScreenContentCallback callback = new FullScreenContentCallback() {};

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        // Loads at once with no network and never calls onAdFailedToLoad, unlike the SDK.
        loadCallback.onAdLoaded(new RewardedInterstitialAd());
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        callback.onAdShowedFullScreenContent();
        // The reward is fixed here, while the SDK takes its amount and type from the ad unit.
        listener.onUserEarnedReward(new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "coins";
            }
        });
        callback.onAdDismissedFullScreenContent();
    }
}
