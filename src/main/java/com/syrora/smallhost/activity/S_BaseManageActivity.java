/*
 * Hosts one small-host management fragment in fl_s_base, chosen by the manage_mode extra of the
 * launching intent. The private switchFragment overloads replace whatever the container holds. The
 * public three-argument overload instead hides the current fragment and adds the target on the
 * back stack, so the back key can return to it. Fragments can claim the back key by setting the
 * interception flag and a back listener, and onKeyDown then calls that listener instead of the
 * default handling.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.AlarmControlFragment;
import com.syrora.smallhost.fragment.AlarmManageFragment;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.fragment.LinkageControlFragment;
import com.syrora.smallhost.fragment.QuickSettingFragment;
import com.syrora.smallhost.fragment.RoomListFragment;
import com.syrora.smallhost.fragment.SceneManageFragment;
import com.syrora.smallhost.tool.OnBackForwardListener;

/**
 * 小主机相关设置的管理
 */
public class S_BaseManageActivity extends BaseActivity implements View.OnClickListener {
    private int initmode;
    private OnBackForwardListener backListener;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    //添加fragment是否拦截返回键
    private boolean isInterception = false;

    /**
     * 切换fragment
     *
     * @param tagFragment 切换到的目标fragment
     */
    private void switchFragment(Fragment tagFragment) {
        transaction = fragmentManager.beginTransaction();      //开始事务
        transaction.replace(R.id.fl_s_base, tagFragment);     //使用新的fragment替换fl_s_base中的原有fragment
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, at the cost that the change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment tagFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();      //开始事务
        transaction.replace(R.id.fl_s_base, tagFragment);     //使用新的fragment替换fl_s_base中原有的fragment
        tagFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

    public OnBackForwardListener getBackListener() {

        return backListener;
    }

    public boolean isInterception() {
        return isInterception;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);

        fragmentManager = context.getSupportFragmentManager();      //获取FragmentManager对象
        initmode = getIntent().getIntExtra("manage_mode", 0);
        initViews();

        BaseFragment baseFragment;


        // Mode 5 passes the quick_info bundle to QuickSettingFragment as its arguments, and mode 6
        // shows nothing; 0, which is also the value when the extra is missing, and any other
        // unknown value fall back to the room list.
        if (initmode == 1) {
            baseFragment = new RoomListFragment();
        } else if (initmode == 2) {
            baseFragment = new SceneManageFragment();
        } else if (initmode == 3) {
            baseFragment = new AlarmManageFragment();

        } else if (initmode == 4) {
            baseFragment = new AlarmControlFragment();
        } else if (initmode == 5) {
            Bundle bundle = new Bundle();
            bundle = getIntent().getBundleExtra("quick_info");
            switchFragment(new QuickSettingFragment(), bundle);
            return;
        } else if (initmode == 6) {
            return;
        } else if (initmode == 7) {
            baseFragment = new LinkageControlFragment();
        } else {
            baseFragment = new RoomListFragment();
        }
        switchFragment(baseFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键时交给监听处理
            // Both the flag and a listener are required; the early return skips super, so the
            // default back handling is not started here.
            if (isInterception() && null != backListener) {
                backListener.onbackForward();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void registerListeners() {

    }

    public void setBackListener(OnBackForwardListener mBackListener) {
        this.backListener = mBackListener;
    }

    public void setInterception(boolean isInterception) {
        this.isInterception = isInterception;
    }

    /**
     * 添加fragment
     *
     * @param hideFragment 需要隐藏的fragment
     * @param tagFragment  跳转的目标fragment
     */
    public void switchFragment(Fragment hideFragment, Fragment
            tagFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();      //开始事务
        transaction.hide(hideFragment);     //隐藏原来的fragment
        transaction.add(R.id.fl_s_base, tagFragment);     //添加到fl_s_base中
        // Because the transaction is on the back stack, a back press pops it, which removes the
        // added fragment and shows the hidden one again.
        transaction.addToBackStack("fragment");
        tagFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

}
