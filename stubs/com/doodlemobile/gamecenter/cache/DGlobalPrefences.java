// Stand-in for the ad platform's global values: the last server time and the local zone's offset.
package com.doodlemobile.gamecenter.cache;

import java.util.TimeZone;

public class DGlobalPrefences {
	/** The server time in seconds, shifted to local time; -1 while unknown. */
	public static long serverTime = -1;

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}
