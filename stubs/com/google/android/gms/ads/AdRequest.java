// Plain stand-in for the Google Mobile Ads request, written for this app so its code can run (and does no network).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    /** The network extras asked for, such as Bundle[{npa=1}], or Bundle[{}] for a plain request. */
    @Override
    public String toString() {
        return extras.toString();
    }

    public static class Builder {

        private final Bundle extras = new Bundle();

        /**
         * The stand-in fetches nothing; the extras are kept only so that a load can say what it asked for.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
