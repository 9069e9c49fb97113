/*
 * Hosts the infrared device screens in fl_s_base and chooses the first one from the "manage_mode"
 * extra. Mode 1 shows IRAddTipFragment0, 2 shows IRDevManageFragment with "ir_dev_token" passed as
 * an argument, and 3 shows IRManageControlFragment. A missing or other value shows nothing. Child
 * fragments can stack further screens with the public switchFragment, and can take over the Back
 * key by registering an OnBackForwardListener and switching interception on.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.fragment.IR.IRAddTipFragment0;
import com.syrora.smallhost.fragment.IR.IRDevManageFragment;
import com.syrora.smallhost.fragment.IR.IRManageControlFragment;
import com.syrora.smallhost.tool.OnBackForwardListener;

public class S_IRSettingActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;


    private int initmode;
    //新拦截式返回键监听
    private boolean isInterception = false;    //是否对返回键进行拦截
    private OnBackForwardListener backListener; //子Fragment传递进来的listener



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);
        fragmentManager = context.getSupportFragmentManager();

        initmode = getIntent().getIntExtra("manage_mode", 0);

        initViews();

        BaseFragment fragment;
        if (initmode == 1) {
            fragment = new IRAddTipFragment0();
            switchFragment(fragment);
        } else if (initmode == 2) {
            fragment = new IRDevManageFragment();
            Bundle bundle = new Bundle();
            // Only the token is forwarded, and it is null if the extra was absent.
            bundle.putString("ir_dev_token", getIntent().getStringExtra("ir_dev_token"));
            switchFragment(fragment, bundle);
        } else if (initmode == 3) {
            fragment = new IRManageControlFragment();
            switchFragment(fragment);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Replaces without a back stack entry, so Back does not return to these starting screens.
     */
    private void switchFragment(Fragment fragment) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        transaction.commitAllowingStateLoss();

    }


    private void switchFragment(Fragment fragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Unlike the replace variants, this hides the current fragment and adds the next one under
     * back-stack name "fragment", so Back reveals the hidden one again. The bundle is applied
     * unconditionally and before commit.
     */
    public void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(from);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        to.setArguments(bundle);
        transaction.commitAllowingStateLoss();

    }

    /**
     * 按下返回键的响应事件
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is diverted only while interception is on and a listener is set. Returning false
        // without calling super skips the activity's default back handling, which leaves popping
        // or finishing to the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInterception() && backListener != null) {
            backListener.onbackForward();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否对返回键进行拦截
     *
     * @return true 拦截; false 不拦截
     */
    public boolean isInterception() {
        return isInterception;
    }

    /**
     * 设置监听返回键
     *
     * @param isI 是否拦截返回键事件
     */
    public void setInterception(boolean isI) {
        this.isInterception = isI;
    }

    /**
     * 获取后退的监听
     */
    public OnBackForwardListener getBackListener() {
        return backListener;
    }

    /**
     * 设置后退的监听
     */
    public void setBackListener(OnBackForwardListener backListener) {
        this.backListener = backListener;
    }

}
