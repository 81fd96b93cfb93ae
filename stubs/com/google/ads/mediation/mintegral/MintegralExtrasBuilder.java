/* Stand-in for the Mintegral network-extras builder the app's callers use: builds the Bundle (mute flag) for AdRequest.Builder.addNetworkExtrasBundle. */
package com.google.ads.mediation.mintegral;

import android.os.Bundle;

public final class MintegralExtrasBuilder {
    private final Bundle bundle = new Bundle();

    public MintegralExtrasBuilder setMute(boolean mute) {
        bundle.putBoolean("mute", mute);
        return this;
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
