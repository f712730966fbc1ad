// Plain stand-in for the YouTube Android Player API's initialization result, written for this app so its code can run (and does no network).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
