/*
 * Wraps one AdMob InterstitialAd. setView installs a listener and starts a load, and the listener
 * shows the ad in onAdLoaded, so the ad appears whenever loading finishes rather than at a chosen
 * moment.
 */
package com.valtenex.smoke.view;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad, shown as soon as it has loaded.
 */
public class AdMobWide {
    private InterstitialAd interstitialAd;

    public AdMobWide(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public void setView() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
