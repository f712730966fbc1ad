// Plain stand-in for the Google Mobile Ads banner view, written for this app so its code can run (and does no network).
// It is an empty frame, so wrap_content takes no room; loadAd logs the request's extras under the tag AdView and fills at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts onAdLoaded to the main looper. The listener is read when the posted call runs, so one
     * set just after loadAd still hears it.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + request);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
