/*
 * Shows the add-device menu and sends each tile either to another screen or to a fragment shown
 * over this one. onCreateView binds the views, takes the activity's support FragmentManager and
 * keeps the incoming arguments. Only the fl_dev_add_zigbee tile passes those arguments on, to
 * DevAddTipFragment0. The music and environment tiles only show a toast while SHSocketService
 * reports remote chat as enabled. The camera tile starts AddCameraActivity, and the back tab
 * finishes the activity.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.AddCameraActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

public class DevAddMenuFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(click = "onClick", id = R.id.fl_dev_add_zigbee)
    PercentFrameLayout fl_dev_add_zigbee;

    @ViewInject(click = "onClick", id = R.id.fl_dev_add_camera)
    PercentFrameLayout fl_dev_add_camera;

    @ViewInject(click = "onClick", id = R.id.fl_dev_add_music)
    PercentFrameLayout fl_dev_add_music;

    @ViewInject(click = "onClick", id = R.id.fl_dev_add_env)
    PercentFrameLayout fl_dev_add_env;

    @ViewInject(click = "onClick", id = R.id.dev_intelligent_household)
    PercentFrameLayout dev_intelligent_household;

    /**
     * Set in onCreateView, so switchFragment works only after the view has been created.
     */
    private FragmentManager fragmentManager;

    private FragmentTransaction transaction;

    /**
     * Arguments this menu received; only the fl_dev_add_zigbee tile passes them on.
     */
    private Bundle revBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_dev_add_menu,
                container, false);
        context.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        revBundle = getArguments();
        initViews();
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    protected void initViews() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_device));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment = null;
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.fl_dev_add_zigbee:
                fragment = new DevAddTipFragment0();
                switchFragment(fragment, revBundle);
                break;
            case R.id.fl_dev_add_camera:
                Intent intent = new Intent(context, AddCameraActivity.class);
                context.startActivity(intent);
                break;
            case R.id.fl_dev_add_music:
                // While SHSocketService reports remote chat as enabled, this tile only shows a
                // toast and no fragment is created.
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_native_control_error));
                    return;
                }
                fragment = new MusicAddTypeFragment();
                switchFragment(fragment, null);
                break;
            case R.id.fl_dev_add_env:
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_native_control_error));
                    return;
                }
                fragment = new AirnutAddFragment();
                switchFragment(fragment, null);
                break;
            case R.id.dev_intelligent_household:
                fragment = new DevIntelligentHouseholdFragment();
                switchFragment(fragment, null);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new transaction on each call. It hides this menu instead of removing it and adds
     * the target into fl_s_base on the back stack, so Back removes the target and shows the menu
     * again. The arguments, which may be null, are set before the commit, and
     * commitAllowingStateLoss lets the commit go through even after the state has been saved.
     */
    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        transaction.addToBackStack("fragment");
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }
}
