/*
 * Device-management screen with a two-tab bar. Tab 0 shows DevAddedFragment and any other tab
 * shows DevUnaddFragment, each replacing the previous fragment in fl_s_base. The right-hand title
 * button opens S_DevModifyActivity and the left one closes the screen.
 */
package com.syrora.smallhost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.fragment.DevAddedFragment;
import com.syrora.smallhost.fragment.DevUnaddFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.view.MainBottomBar;
import com.syrora.support.PercentLinearLayout;

public class S_DevManageActivity extends BaseActivity implements View.OnClickListener{

    private MainBottomBar mMainBottomBar;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;


    @ViewInject(id = R.id.v_bottom_line)
    View v_bottom_line;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView ivSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_dev_manage);
        fragmentManager = getSupportFragmentManager();

        initViews();

    }


    @Override
    protected void initViews(){
        v_bottom_line.setVisibility(View.GONE);

        tvTitle.setText(R.string.device_management);
        mMainBottomBar = (MainBottomBar) findViewById(R.id.top_s_dev_bar);

        // Registered before setSelected(0) below, so selecting the first tab can already reach
        // this callback. Each call builds a fresh fragment, so switching tabs does not keep the
        // previous tab's state.
        mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
            @Override
            public void call(int what, int select) {
                BaseFragment baseFragment = null;
                if (select == 0) {
                    baseFragment = new DevAddedFragment();
                    switchFragment(baseFragment);
                } else {
                    baseFragment = new DevUnaddFragment();
                    switchFragment(baseFragment);
                }
            }
        });
        mMainBottomBar.setSelected(0);

    }
    @Override
    protected void registerListeners(){
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.lv_left_tab:

                finish();
                break;

            // The layout and its image share this action, so a tap on either one opens the add
            // flow.
            case  R.id.ly_tap_right:
            case  R.id.iv_tap_right:
                // The intent carries no extras, so S_DevModifyActivity finds no "dev_bundle",
                // keeps is_modify false and opens DevAddMenuFragment.
                Intent intent = new Intent(context, S_DevModifyActivity.class);
                context.startNewActivity(intent,1);
                break;

        }
    }


    /**
     * Replaces without a back stack entry, so Back finishes the activity instead of stepping back
     * through earlier tabs.
     */
    private void switchFragment(Fragment fragment) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        transaction.commitAllowingStateLoss();
    }

}
