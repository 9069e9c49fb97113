/*
 * Offers tiles for adding kinds of smart devices, and each tile starts the matching add or setup
 * activity through the host with request code 1. The IR, Midea and new-wind tiles are refused with
 * an error toast while SHSocketService.isRemoteChatEnabled() returns true. The infrared socket and
 * universal remote tiles always open AddIirActivity, with iir_dev_type 6 or 7. initView finds the
 * views before initEvent attaches this fragment as their click listener, and back pops the
 * activity's back stack.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_IRSettingActivity;
import com.syrora.smallhost.activity.dev.add.AddBuLNewWindActivity;
import com.syrora.smallhost.activity.dev.add.AddIirActivity;
import com.syrora.smallhost.activity.dev.add.AddMideaAirGroupActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

public class DevIntelligentHouseholdFragment extends BaseFragment implements View.OnClickListener {

    private View inflaterView;
    private PercentFrameLayout add_dev_ir;
    private PercentFrameLayout add_midea_air;
    private PercentFrameLayout add_new_wind;
    private PercentFrameLayout add_infrared_socket;
    private PercentFrameLayout add_universal_remote;
    private PercentLinearLayout leftReturn;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with the container and false gives the root the container's layout params
        // without attaching it.
        inflaterView = inflater.inflate(R.layout.dev_intelligent_household, container, false);

        initView();
        // initEvent needs the views that initView has just found.
        initEvent();

        return inflaterView;
    }

    private void initEvent() {
        add_dev_ir.setOnClickListener(this);
        add_midea_air.setOnClickListener(this);
        add_new_wind.setOnClickListener(this);
        add_infrared_socket.setOnClickListener(this);
        add_universal_remote.setOnClickListener(this);
        leftReturn.setOnClickListener(this);

    }

    private void initView() {

        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_intelligent_dev));

        add_dev_ir = (PercentFrameLayout) inflaterView.findViewById(R.id.add_dev_ir);
        add_midea_air = (PercentFrameLayout) inflaterView.findViewById(R.id.add_midea_air);
        add_new_wind = (PercentFrameLayout) inflaterView.findViewById(R.id.add_new_wind);
        add_infrared_socket = (PercentFrameLayout) inflaterView.findViewById(R.id.add_infrared_socket);
        add_universal_remote = (PercentFrameLayout) inflaterView.findViewById(R.id.add_universal_remote);
        leftReturn = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            //            红外
            case R.id.add_dev_ir:
                // Only these three tiles check the remote state. The socket and universal remote
                // tiles below open regardless.
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string
                          .tip_native_control_error));
                } else {
                    // Every tile launches with request code 1, so their results cannot be told
                    // apart by request code alone.
                    context.startNewActivity(
                          new Intent(context, S_IRSettingActivity.class).putExtra("manage_mode", 1), 1);
                }
                break;
             //            midea
            case R.id.add_midea_air:
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string
                          .tip_native_control_error));
                } else {
                    context.startNewActivity(new Intent(context, AddMideaAirGroupActivity.class), 1);
                }
                break;
            case R.id.add_new_wind:
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string
                          .tip_native_control_error));
                } else {
                    context.startNewActivity(new Intent(context, AddBuLNewWindActivity.class), 1);
                }
                break;
            case R.id.add_infrared_socket:
                context.startNewActivity(
                      new Intent(context, AddIirActivity.class).putExtra("iir_dev_type", 6), 1);
                break;
            //红外遥控设备
            case R.id.add_universal_remote:
                context.startNewActivity(
                      new Intent(context, AddIirActivity.class).putExtra("iir_dev_type", 7), 1);
                break;
            //  返回条目监听
            case R.id.lv_left_tab:
                // Back pops the activity's back stack directly, not through the fragment callback.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
