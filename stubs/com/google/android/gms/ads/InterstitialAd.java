// Stand-in for the AdMob SDK's InterstitialAd, written for this app: it fetches and shows nothing,
// it only logs that an ad was loaded and shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial ad loaded");
        if (adListener != null) {
            // Reports loaded at once; the real SDK fetches asynchronously first.
            adListener.onAdLoaded();
        }
    }

    public void show() {
        Log.i("Ads", "interstitial ad shown");
    }
}
