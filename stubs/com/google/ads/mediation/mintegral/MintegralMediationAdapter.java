/* Stand-in for the Mintegral AdMob adapter's MintegralMediationAdapter: only the class, which keys its extras in an AdRequest. */
package com.google.ads.mediation.mintegral;

public final class MintegralMediationAdapter {
}
