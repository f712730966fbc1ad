// Plain stand-in for the AdMob mediation adapter, written for this app so its code can run (and does no network).
// The app only uses the class as the key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
