/* Stand-in for AppLovin MAX's MaxError: the message of a failed load. */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
