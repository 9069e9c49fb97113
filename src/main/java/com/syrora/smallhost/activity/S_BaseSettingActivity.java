/*
 * Hosts one settings screen in the fl_s_base container and picks the starting fragment from the
 * "select_mode" intent extra. A missing extra (-1) shows BaseSettingFragment and 1 shows
 * HostWifiSetFragment. Any other value leaves the container empty. Fragments shown here can open
 * further screens with the public three-argument switchFragment, which stacks the new screen
 * instead of replacing the current one.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.fragment.BaseSettingFragment;
import com.syrora.smallhost.fragment.HostWifiSetFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

public class S_BaseSettingActivity extends BaseActivity implements View.OnClickListener{

    private FragmentManager fragmentManager;
    /**
     * Reassigned on every switch because each call begins and commits its own transaction, so the
     * field only points at the most recent one.
     */
    private FragmentTransaction transaction;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);
        fragmentManager = context.getSupportFragmentManager();
        initViews();

        int select_mode = getIntent().getIntExtra("select_mode", -1);
        switch (select_mode){

            case -1:
                BaseFragment baseFragment = new BaseSettingFragment();
                switchFragment(baseFragment);
                break;
            case 1:
                HostWifiSetFragment loFragment = new HostWifiSetFragment();
                switchFragment(loFragment);
                break;
        }

    }


    @Override
    protected void initViews(){

    }
    @Override
    protected void registerListeners(){
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Replaces whatever is in the container and adds no back stack entry, so Back leaves the
     * activity instead of returning to an earlier fragment.
     */
    private void switchFragment(Fragment fragment) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides the current fragment and adds the new one over it under back-stack name "fragment".
     * Back then pops the added fragment and shows the hidden one again with its state kept. A null
     * bundle leaves the target's existing arguments untouched.
     */
    public void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        if (bundle != null) {
            to.setArguments(bundle);
        }
        transaction = fragmentManager.beginTransaction();
        transaction.hide(from);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        transaction.commitAllowingStateLoss();

    }
}
