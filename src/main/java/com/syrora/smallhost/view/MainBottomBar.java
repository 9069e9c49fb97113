/*
 * Turns the children of a percent layout into single-choice tabs. After inflation each child sends
 * its clicks here. A click on an unselected child selects it, clears the others, and passes the
 * old and new index to an optional callback.
 */
package com.syrora.smallhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syrora.support.PercentLinearLayout;

public class MainBottomBar extends PercentLinearLayout implements View.OnClickListener {
    /**
     * Starts at 0 and is read as the previous index before each update.
     */
    public int selectedIndex;

    private CallBack callBack;

    /**
     * Runs once, from onFinishInflate, so children added later get no listener.
     */
    private void bindClickListeners() {
        for (int i = 0, n = getChildCount(); i < n; i++)
            getChildAt(i).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // A click on the child that is already selected does nothing, so the callback never fires
        // twice for the same tab.
        if(!v.isSelected()) {
            for (int i = 0, n = getChildCount(); i < n; i++) {
                View view = getChildAt(i);
                if (v == view) {
                    view.setSelected(true);
                    if(callBack != null)
                        callBack.call(selectedIndex, i);
                    selectedIndex = i;
                } else view.setSelected(false);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindClickListeners();
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setSelected(int index)
    {
        if(index < getChildCount())
        {
            View v = getChildAt(index);
            // performClick goes through onClick, so selection and the callback happen just as for
            // a real tap.
            v.performClick();
            selectedIndex = index;
        }
    }

    public interface CallBack
    {
        /**
         * index is the previous selection and position is the new one.
         */
        void call(int index, int position);
    }
}
