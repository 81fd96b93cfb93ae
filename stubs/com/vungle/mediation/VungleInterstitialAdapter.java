/* Stand-in for the Vungle AdMob adapter's VungleInterstitialAdapter: only the class, which keys its extras in an AdRequest. */
package com.vungle.mediation;

public final class VungleInterstitialAdapter {
}
