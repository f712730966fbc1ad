package com.norsavel.recipes;

import android.app.Application;

import com.app.broadcast.ReceiverRegistrar;

/**
 * Registers the system broadcast receivers at start and keeps the launch state and the
 * interstitial ad counter for the whole process.
 */
public class App extends Application {

    private int launchState;
    /**
     * Starts at 1. The list screens step it up on each open and show the ad when it reaches
     * R.string.counter, setting it back to 1.
     */
    private int adCounter = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        ReceiverRegistrar.registerConnectivityReceiver(this);
        ReceiverRegistrar.registerPowerReceivers(this);
    }

    public int getLaunchState() {
        return launchState;
    }

    public void setLaunchState(int launchState) {
        this.launchState = launchState;
    }

    public int getAdCounter() {
        return adCounter;
    }

    public void setAdCounter(int adCounter) {
        this.adCounter = adCounter;
    }
}
