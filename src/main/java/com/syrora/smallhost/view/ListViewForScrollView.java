/*
 * Lets a ListView be as tall as all its rows together, so it can be placed inside a scrolling
 * parent.
 */
package com.syrora.smallhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForScrollView extends ListView  {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ListViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Expand to full content height so the list can sit inside a ScrollView
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	                MeasureSpec.AT_MOST);
		// The shift keeps the size within the bits a MeasureSpec has for size. AT_MOST lets the
		// list take only the height its rows need.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
