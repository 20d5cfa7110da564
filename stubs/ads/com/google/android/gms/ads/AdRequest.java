// Stand-in for the ad SDK's ad request: a Builder that builds an empty request, as AdView loads none.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build(){
			return new AdRequest();
		}
	}
}
