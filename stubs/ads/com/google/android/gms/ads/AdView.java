// Stand-in for the ad SDK's banner view: an ad service is not rebuilt here, so this empty View
// takes the calls that ShabdaCosam makes, shows no ad and takes no room; it uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, while the ad SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context){
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(AdSize adSize){
	}

	public void setAdUnitId(String adUnitId){
	}

	public void loadAd(AdRequest adRequest){
	}

	public void destroy(){
	}
}
