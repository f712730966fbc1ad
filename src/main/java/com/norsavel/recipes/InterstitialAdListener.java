/*
 * An ad listener that, on each ad lifecycle callback, writes a debug log line and sends an
 * analytics event. The event carries the ad unit type, a short message and the screen name given
 * at construction. Each callback uses its own fixed numeric code as the event name, so the events
 * can be told apart after they are sent.
 */
package com.norsavel.recipes;

import android.util.Log;

import com.app.resources.ads.AdUnitType;
import com.google.android.gms.ads.AdListener;
import com.xom.kinesis.event.InsightEvent;
import com.xom.kinesis.event.Insights;

public class InterstitialAdListener extends AdListener {

    public static final String LOG_TAG = "com.norsavel.recipes.e";
    private static final String SCREEN = "screen";

    private String screenName;
    private AdUnitType adUnitType;

    public InterstitialAdListener(String screenName, AdUnitType adUnitType) {
        this.screenName = screenName;
        this.adUnitType = adUnitType;
    }

    /**
     * The event name is the code written as a decimal string. The type field holds the enum
     * constant's name, so adUnitType must be non-null.
     */
    private void sendAdEvent(int eventCode, String message){

        InsightEvent insightAdEvent  =
                new InsightEvent(String.valueOf(eventCode));
        insightAdEvent.set("type", adUnitType.name());
        insightAdEvent.set("message", message);
        insightAdEvent.set(SCREEN, screenName);
        Insights.send(insightAdEvent);

    }

    /**
     * Each override calls the superclass first and then logs and sends its event.
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.d(LOG_TAG, "onAdClicked");
        sendAdEvent(224, " ad Clicked");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.d(LOG_TAG, "onAdClosed");
        sendAdEvent(225, " ad closed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // The error code is appended to both the log line and the event message.
        Log.d(LOG_TAG, "onAdFailedToLoad " + errorCode);
        sendAdEvent(223, " ad Load Failed "+ errorCode);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.d(LOG_TAG, "onAdImpression");
        sendAdEvent(227, " ad Displayed");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d(LOG_TAG, "onAdLoaded");
        sendAdEvent(222, " ad Filled");
    }
}
