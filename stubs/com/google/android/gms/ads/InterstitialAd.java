// Plain stand-in for the Google Mobile Ads interstitial, written for this app so its code can run (and does no network).
// loadAd logs the request's extras under the tag InterstitialAd and fills at once; show() reports an impression and then a close, as if the ad were dismissed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Nothing is fetched, so the unit id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Marks the ad loaded and posts onAdLoaded to the main looper. The listener is read when the
     * posted call runs, so one set just after loadAd still hears it.
     */
    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "loadAd " + request);
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless loaded. Otherwise clears loaded, then reports onAdImpression and
     * onAdClosed to the listener before returning.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdImpression();
            adListener.onAdClosed();
        }
    }
}
