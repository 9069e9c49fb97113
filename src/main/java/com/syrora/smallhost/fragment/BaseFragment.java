/*
 * Base for the app's fragments. When the fragment is attached, it keeps the host as a BaseActivity
 * together with a CacheHelper instance and the activity's Handler. It also turns visibility-hint
 * changes into the isVisible flag plus onVisible/onInvisible hooks, and each time the fragment
 * becomes visible, onVisible calls the abstract lazyLoad.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.utils.CacheHelper;

public abstract class BaseFragment extends Fragment {

    public String TAG = this.getClass().getSimpleName();

    protected BaseActivity context;

    /**
     * This Handler is replaced by the activity's handler in onAttach, so after attaching, posts go
     * through the activity's handler.
     */
    protected Handler IHandlerFra = new Handler();

    protected CacheHelper mCache;

    protected FragmentChangeCallback iCallback;

    /**
     * 是否可见
     **/
    protected boolean isVisible;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires every host activity to be a BaseActivity; any other host throws a
        // ClassCastException here.
        this.context = (BaseActivity) activity;
        this.mCache = CacheHelper.getInstance(context);
        this.IHandlerFra = this.context.getHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible follows the hint after the superclass has recorded it, and each change to
        // visible triggers lazyLoad through onVisible.
        super.setUserVisibleHint(isVisibleToUser);
        //将user可见的状态传给用户
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见的时候调用
     */
    protected void onVisible() {
        // Runs on every change to visible, so subclasses must handle lazyLoad being called more
        // than once.
        lazyLoad();
    }

    /**
     * 不可见的时候调用
     */
    protected void onInvisible() {
    }

    /**
     * 延迟加载
     * 子类必须重写此方法
     */
    protected abstract void lazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the class name each time the fragment's view is destroyed.
        Log.i("onDestroy()", TAG + "被销毁了");
    }
}
