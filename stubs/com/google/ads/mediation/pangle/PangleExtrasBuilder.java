/* Stand-in for the Pangle network-extras builder the app's callers use: builds the (empty) Bundle for AdRequest.Builder.addNetworkExtrasBundle. */
package com.google.ads.mediation.pangle;

import android.os.Bundle;

public final class PangleExtrasBuilder {
    public Bundle build() {
        return new Bundle();
    }
}
