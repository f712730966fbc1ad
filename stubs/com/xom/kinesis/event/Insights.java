// Plain stand-in for the Kinesis insights sender, written for this app so its code can run (and does no network).
// send() only writes the event to the log, under the tag "Insights".
package com.xom.kinesis.event;

import android.util.Log;

public class Insights {

    public static final String TAG = "Insights";

    private Insights() {
    }

    /**
     * Logs e.g. "222 {type=INTERSTITIAL, message= ad Filled, screen=...}" at info level.
     */
    public static void send(InsightEvent event) {
        Log.i(TAG, event.getId() + " " + event.getFields());
    }
}
