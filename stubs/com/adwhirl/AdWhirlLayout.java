/*
 * Stand-in for the AdWhirl ad SDK's layout: not the SDK. It shows a plain solid block of banner
 * size (320 x 50 dp) and caps its measured height at setMaxHeight; no network, no ads.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	private int maxHeight = Integer.MAX_VALUE;

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (320 * density));
		setMinimumHeight((int) (50 * density));
		setBackgroundColor(Color.rgb(40, 90, 160));
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() > maxHeight)
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
	}
}
