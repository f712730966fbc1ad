package com.app.resources.ads;

/**
 * The kind of ad unit an ad event comes from.
 */
public enum AdUnitType {
    BANNER,
    INTERSTITIAL
}
