// Stand-in for the ad SDK's banner sizes: only the BANNER that ShabdaCosam asks for.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * BANNER carries no width or height here, unlike the ad SDK's BANNER, which is 320x50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
