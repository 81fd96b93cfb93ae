/* Stand-in for ironSource's LogListener (the SDK's log lines; this stand-in writes none). */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
