/* Stand-in for the Pangle AdMob adapter's PangleMediationAdapter: only the class, which keys its extras in an AdRequest. */
package com.google.ads.mediation.pangle;

public final class PangleMediationAdapter {
}
