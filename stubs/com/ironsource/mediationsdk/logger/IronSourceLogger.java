/* Stand-in for ironSource's IronSourceLogger: only the tag type that LogListener.onLog receives. */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public enum IronSourceTag {
        API, CALLBACK, INTERNAL, NETWORK
    }
}
