// Plain stand-in for the Google ads consent SDK's status, written for this app so its code can run (and does no network).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
