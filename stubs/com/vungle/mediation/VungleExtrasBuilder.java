/* Stand-in for the Vungle AdMob adapter's VungleExtrasBuilder: builds the network-extras Bundle for AdRequest.Builder.addNetworkExtrasBundle. */
package com.vungle.mediation;

import android.os.Bundle;

/**
 * build returns a copy, so later setter calls leave built Bundles unchanged.
 */
public final class VungleExtrasBuilder {
    private final Bundle bundle = new Bundle();

    public VungleExtrasBuilder(String[] placements) {
        bundle.putStringArray("allPlacements", placements);
    }

    public VungleExtrasBuilder setStartMuted(boolean muted) {
        bundle.putBoolean("startMuted", muted);
        return this;
    }

    public VungleExtrasBuilder setUserId(String userId) {
        bundle.putString("userId", userId);
        return this;
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
