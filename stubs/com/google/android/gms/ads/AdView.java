// Stand-in for the Google Mobile Ads SDK (AdView); not the real library. Never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * Only hides the view; the real SDK requests and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		setVisibility(GONE);
	}
}
