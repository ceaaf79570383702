// Stand-in for the AppLovin MAX SDK's MaxAd: one ad that an ad unit served.
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String toString() {
        return format + " ad of " + adUnitId;
    }
}
