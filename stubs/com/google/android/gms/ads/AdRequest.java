// Stand-in for Google Mobile Ads' AdRequest (ads stand-in: ads never fill).
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a request that got no ad reports. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
