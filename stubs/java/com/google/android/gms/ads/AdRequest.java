// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here): an empty ad
// request, built with new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
