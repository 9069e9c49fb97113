/*
 * LinearLayout that creates its own LayoutParams subclass for inflated children and for children
 * added without params, so casting a child's params to PercentLinearLayout.LayoutParams succeeds;
 * that subclass adds nothing to LinearLayout's params.
 */
package com.syrora.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children carry PercentLinearLayout.LayoutParams, as callers cast them.
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context) {
		super(context);
	}

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// The same defaults LinearLayout uses: wrap both sides when horizontal, full width when
		// vertical.
		if (getOrientation() == HORIZONTAL) {
			return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public static class LayoutParams extends LinearLayout.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
