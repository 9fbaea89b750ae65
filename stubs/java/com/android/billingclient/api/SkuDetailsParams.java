// Stand-in for Google Play Billing's SkuDetailsParams (not served here): which products a
// product-details query asks for. c() = newBuilder(), Builder.a() = build() (minified names).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        /** build */
        public SkuDetailsParams a() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
