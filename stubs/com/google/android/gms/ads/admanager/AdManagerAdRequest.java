/* Stand-in for Google Mobile Ads (its API is not served here): no ad is ever served; every load ends in onAdFailedToLoad (no fill). */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private final String contentUrl;

    private AdManagerAdRequest(String contentUrl) { this.contentUrl = contentUrl; }

    public String getContentUrl() { return contentUrl; }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(contentUrl); }
    }
}
