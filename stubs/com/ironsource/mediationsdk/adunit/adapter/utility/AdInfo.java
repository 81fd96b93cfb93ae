/* Stand-in for ironSource LevelPlay's AdInfo, handed to the LevelPlay listeners (no members are read). */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
