/* Stand-in for ironSource's InitializationListener, called when IronSource.init completes. */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
