/*
 * Places children left to right in rows that wrap, with a gap of spacing pixels between them.
 * onMeasure counts the rows and sets the height. onLayout repeats the same wrapping to place each
 * child, so the two methods must keep the same rule. Every row uses the first child's height.
 */
package com.syrora.smallhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class MyGroupView extends ViewGroup {

	private int measuredHeight;
	private int rowWidth;
	private int rowCount;

	/**
	 * Pixels used for the gap before each row, between children, and above and below the rows.
	 */
	private int spacing = 8;
	/**
	 * Set in onMeasure; onLayout reads it, so it is valid only after a measure pass.
	 */
	private int parentWidth;

	public MyGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 测量孩子
	public int measureChildWidth(View childAt) {
		// UNSPECIFIED lets the child report its natural size whatever the parent's width is.
		int makeMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		childAt.measure(makeMeasureSpec,makeMeasureSpec);
		return childAt.getMeasuredWidth();
	}
	public int measureChildHeight(View childAt) {
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        
        childAt.measure(makeMeasureSpec,makeMeasureSpec);
        return childAt.getMeasuredHeight();
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		Log.e("--->", "onLayout specSize = " + parentWidth);
		if (childCount <= 0) {
			return;
		}
		rowWidth = 0;
		rowCount = 1;
		// Every row is offset by this height, so a taller child further on can overlap the next
		// row.
		int rowHeight = measureChildHeight(getChildAt(0));
		Log.e("---->", "onLayout");
		// 摆放
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);

			// 一个空格
			if (rowWidth == 0) {
				rowWidth = rowWidth + spacing;
			}
			int width = measureChildWidth(childAt);
			int height = measureChildHeight(childAt);
            Log.e("--------------->", "childWidth="+width);
            Log.e("--------------->", "childHeight="+height);
			if (width > parentWidth) {
			    
			    // A child wider than the parent is cut to the parent's width minus a gap on each
			    // side.
			    width = parentWidth - spacing*2;
			}
			// 判断当前行有没有能力容纳当前孩子的宽度
			int measureChildWidth = spacing + width;
			Log.e("--->", "tem +width_now = " + (rowWidth + measureChildWidth)+";width = " + parentWidth);
			// Example with parentWidth 200 and children 100 wide: the first child fits (8 + 108 =
			// 116). The second does not (116 + 108 = 224 > 200), so it wraps.
			if ((rowWidth + measureChildWidth) > parentWidth) {// 一行不够
				// 换成下一行
			    Log.e("-->", "超出控件");
				rowCount++;
				rowWidth = 0;// 下一行还没有摆孩子

				// Example with spacing 8 and rowHeight 40: row two has its top at 40 + 16 = 56.
				childAt.layout(spacing,(rowCount - 1) * rowHeight + rowCount*spacing,
						width + spacing, (rowCount - 1) * rowHeight + rowCount*spacing + height);
				
				rowWidth = rowWidth + measureChildWidth;
                // Leaves rowWidth at 2 * spacing + width, which matches the value onMeasure gets
                // after a wrap.
                rowWidth = rowWidth + spacing;
	
			} else {
			    Log.e("-->", "未超出控件");
				childAt.layout(rowWidth,(rowCount - 1) * rowHeight + rowCount*spacing,
						width + rowWidth, (rowCount - 1) * rowHeight + rowCount*spacing + height);
			    
	
				rowWidth = rowWidth + measureChildWidth;
			}
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e("------->", "widthMeasureSpec = "+widthMeasureSpec+";heightMeasureSpec = "+heightMeasureSpec);

        Log.e("---->", "onMeasure");
        int specMode = MeasureSpec.getMode(widthMeasureSpec);

        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        rowWidth = 0;
        rowCount = 0;
        if (getChildCount() == 0) {
            setMeasuredDimension(parentWidth, 0);
            return;
        }
        rowCount = 1;
        // 计算行数
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width  = measureChildWidth(child);
            if (width > parentWidth) {
                
                width = parentWidth - spacing*2;
            }
            if (rowWidth == 0) {
                // 一个空格
                rowWidth = rowWidth + spacing;
            }
            int measureChildWidth = spacing + width;

            // 判断当前行有没有能力容纳当前孩子的宽度
            if ((rowWidth + measureChildWidth) > parentWidth) {

                rowCount++;
                rowWidth = spacing;
            }
            rowWidth = rowWidth + measureChildWidth;
        }
        // 计算容器自己的高度
        View childAt = getChildAt(0);
        int childHeight = measureChildHeight(childAt);
        // Example: 3 rows of 40 with spacing 8 give 120 + 32 = 152.
        measuredHeight = rowCount * childHeight + (rowCount + 1) * spacing;

        setMeasuredDimension(parentWidth, measuredHeight);
        Log.e("--->", "specSize = " + parentWidth);
    }

}
