// Stand-in for the AdMob SDK's AdListener, written for this app: ads are not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
