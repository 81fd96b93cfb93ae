/* Part of the AppLovin MAX stand-in: the MaxError every load here ends with (no ad server here, so no fill). */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxError;

final class NoFillError implements MaxError {
    @Override
    public String getMessage() {
        return "No fill: no ad server here";
    }

    @Override
    public String toString() {
        return "MaxError{message=" + getMessage() + "}";
    }
}
