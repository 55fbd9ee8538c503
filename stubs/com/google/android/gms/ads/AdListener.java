// Stand-in for Google Mobile Ads' AdListener (ads stand-in: ads never fill). Callbacks the app
// overrides; the defaults do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
