/*
 * Stand-in for the SQZAds banner library: ads are not rebuilt here. It puts a plain placeholder
 * view into the ad strip; resume, pause and destroy do nothing.
 */
package com.torratec.sqzads.havead;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

public class SQZAd {

	public SQZAd(Activity activity, LinearLayout linearLayout, boolean bShow, String strAdUnitId) {
		AdView adView = new AdView(activity);
		adView.setAdUnitId(strAdUnitId);
		linearLayout.addView(adView);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
