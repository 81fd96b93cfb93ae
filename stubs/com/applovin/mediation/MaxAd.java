/* Stand-in for AppLovin MAX's MaxAd: the type only; no ad is ever loaded here. */
package com.applovin.mediation;

public interface MaxAd {
}
