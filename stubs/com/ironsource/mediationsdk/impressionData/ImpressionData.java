/* Stand-in for ironSource's ImpressionData: the type only; no impression ever happens here. */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
}
