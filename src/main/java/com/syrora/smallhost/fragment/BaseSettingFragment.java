/*
 * Shows the basic settings screen and sends each tap to the right place: it opens the host
 * management activity, swaps in a child settings fragment through switchFragment, or asks the host
 * to back up or restore data through SmallHostRepository after a confirmation popup. A switch
 * mirrors the host's Zigbee network state. onResume reads that state into func_command and sets
 * the switch, and toggling the switch sends a command and sets the switch again from the reply.
 * When remote chat is enabled, network toggling, Wi-Fi setup and restore are refused with a toast.
 * onCreateView must run first, because it injects the views and sets fragmentManager.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_HostManageActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every injected entry itself, because each ViewInject annotation routes its
 * click to onClick.
 */
public class BaseSettingFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.fl_host_add)
    PercentFrameLayout fl_host_add;
    @ViewInject(click = "onClick", id = R.id.fl_account_manage)
    PercentFrameLayout fl_account_manage;
    @ViewInject(click = "onClick", id = R.id.fl_host_modify)
    PercentFrameLayout fl_host_modify;
    @ViewInject(click = "onClick", id = R.id.fl_setting_wifi)
    PercentFrameLayout fl_setting_wifi;
    @ViewInject(click = "onClick", id = R.id.fl_system_backup)
    PercentFrameLayout fl_system_backup;
    @ViewInject(click = "onClick", id = R.id.fl_system_recover)
    PercentFrameLayout fl_system_recover;
    @ViewInject(click = "onClick", id = R.id.fl_system_info)
    PercentFrameLayout fl_system_info;
    @ViewInject(click = "onClick", id = R.id.btn_logout)
    Button btn_logout;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    /**
     * Reflects the host network state: on means the last reply or state check reported an empty
     * command, off means "off".
     */
    @ViewInject(click = "onClick", id = R.id.cb_dev_net_state)
    CheckSwitchButton switchButton;
    /**
     * Rebuilt on each switchFragment call; it holds only the most recent transaction.
     */
    private FragmentTransaction transaction;
    /**
     * Taken from the hosting activity, so child fragments are added to the activity's fl_s_base
     * container.
     */
    private FragmentManager fragmentManager;
    /**
     * Last network state read in onResume; it stays null until a state check succeeds, and it is
     * reused to reset the switch when a toggle is refused in remote mode.
     */
    private String func_command;

    /**
     * Does nothing here; the network state is loaded in onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_s_setting_base, container, false);

        // The annotated fields stay null until this injection runs, so it must come before
        // initView.
        context.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        initView();
        return view;
    }

    private void initView() {
        tvTitle.setText(R.string.basic_settings);
        // Starts off until the onResume check reports the real state.
        switchButton.setSwitchStatus(false);
        switchButton.setEnabled(true);



        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An empty command switches the network on, "off" switches it off
                    String commondStr = "";
                    if (isChecked)
                        commondStr = "";
                    else
                        commondStr = "off";
                    // The command is sent only when remote chat is disabled; otherwise the switch
                    // goes back to the last known state.
                    if (!com.braletor.smallhost.service.server.SHSocketService.isRemoteChatEnabled()) {
                        SmallHostRepository.getInstance().sendZigbeeCommand(commondStr, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) result);
                                    if (jsonObject.has("func_command")) {
                                        String str = jsonObject.getString("func_command");
                                        // The reply echoes the applied command, so an empty value
                                        // shows on and any other value, such as "off", shows off.
                                        // If the key is missing, the switch keeps the user's
                                        // position.
                                        if ("".equals(str)) {
                                            switchButton.setSwitchStatus(true);
                                        } else {
                                            switchButton.setSwitchStatus(false);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON still falls through to the
                                    // success toast below.
                                    e.printStackTrace();
                                }
                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                            }

                            @Override
                            public void onFailure(String failureCode, Object msg) {
                                // The host kept its network as it was, so the switch shows that again.
                                switchButton.setSwitchStatus(!isChecked);
                                ToastUtil.showResToast(context, R.string.tip_operate_failure);
                            }
                        }, true, 3000, "");
                    } else {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_lan));
                        // If no state check has succeeded yet, func_command is null and the switch
                        // keeps whatever position the user gave it.
                        if (func_command != null) {
                            switchButton.setSwitchStatus(func_command.equals(""));
                        }
                    }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stays null for branches that open an activity, show a popup or finish, so only the
        // fragment branches reach switchFragment.
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.fl_host_add:
                Intent intent = new Intent(context, S_HostManageActivity.class);
                // Starts the host management activity with request code 1.
                context.startNewActivity(intent, 1);
                break;
            case R.id.fl_account_manage:
                fragment = new AccountManageFragment();
                break;
            case R.id.fl_host_modify:
                fragment = new HostModifyFragment();
                break;
            case R.id.fl_setting_wifi:
                // Wi-Fi setup is offered only when remote chat is disabled.
                if (com.braletor.smallhost.service.server.SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_on_native));
                } else {
                    fragment = new HostWifiSetFragment();
                }
                break;
            case R.id.fl_system_info:
                fragment = new SystemInfoFragment();
                break;
            case R.id.fl_system_backup:

                // The popup is anchored to tvTitle, and the backup request is sent only when the
                // user confirms.
                PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.data_backupe), tvTitle, new PopupClickListener() {

                    @Override
                    public void onClick(final PopupWindow pWindow, Object msg) {
                        // Mode 0 asks for a backup; the restore branch below passes 1 to the same
                        // call.
                        SmallHostRepository.getInstance().setBackup(0, new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.tip_data_backup_success));
                                if (pWindow != null) {
                                    pWindow.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(String errorState, Object obj) {
                                // Only the three known error codes log and show the failure toast.
                                // Any other code returns silently, and on failure the popup is
                                // never dismissed.
                                if ("data_error".equals(errorState)) {
                                    LogUtils.log("");
                                } else if ("json_error".equals(errorState)) {
                                    LogUtils.log("");
                                } else if ("failure".equals(errorState)) {
                                    LogUtils.log("");
                                } else {
                                    return;
                                }
                                ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.tip_operate_failure));
                            }
                        }, true, 5000, XHCApplication.getStringResources(R.string.data_backuping));
                    }
                });
                break;
            case R.id.fl_system_recover:
                // Restore is refused when remote chat is enabled, with the same toast pattern as
                // the Wi-Fi entry.
                if (com.braletor.smallhost.service.server.SHSocketService.isRemoteChatEnabled()){
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.data_restore));
                }else {
                    PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.tip_dialog_info), XHCApplication.getStringResources(R.string.data_restore1), tvTitle, new PopupClickListener() {
                        @Override
                        public void onClick(final PopupWindow pWindow, Object msg) {

                            SmallHostRepository.getInstance().setBackup(1, new ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.restart));
                                    // After a restore, both socket links are closed and
                                    // reconnection is started, so the app talks to the host's
                                    // restored state.
                                    com.braletor.smallhost.service.server.SHSocketService.closeNative();
                                    com.braletor.smallhost.service.server.SHSocketService.closeRemote();
                                    com.braletor.smallhost.service.server.SHSocketService.autoConnect();
                                    com.braletor.smallhost.service.server.SHSocketService.intiialiseReconnectRemote();
                                    // The delay leaves the restart toast visible before the popup
                                    // closes and the activity finishes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pWindow != null) {
                                                pWindow.dismiss();
                                            }
                                            context.finish();
                                        }
                                    }, 1500);
                                }

                                @Override
                                public void onFailure(String errorState, Object obj) {
                                    // Each of the three generic error codes logs and shows the
                                    // failure toast.
                                    if ("data_error".equals(errorState)) {
                                        LogUtils.log("");
                                        ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.tip_operate_failure));
                                    } else if ("json_error".equals(errorState)) {
                                        LogUtils.log("");
                                        ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.tip_operate_failure));
                                    } else if ("failure".equals(errorState)) {
                                        LogUtils.log("");
                                        ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.tip_operate_failure));
                                    } else if ("backupfile no exit".equals(errorState)) {
                                        ToastUtil.showTextToast(BaseSettingFragment.this.context, XHCApplication.getStringResources(R.string.no_to_reload));
                                    } else {
                                        return;
                                    }

                                }
                            }, true, 5000, XHCApplication.getStringResources(R.string.redataing));
                        }
                    });
                }

                break;

            case R.id.btn_logout:
                // A progress dialog is shown first; the actual finish and logout run after the
                // 2000 ms delay below.
                context.showProgressDialog(XHCApplication.getStringResources(R.string.loginouting), 1800, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.finish();
                        // Logout runs after finish, so the settings activity is already closing
                        // when the logout handling starts.
                        XHCAppConfig.Logout(context, null);
                    }
                }, 2000);
                break;
            case R.id.lv_left_tab:
                // The left tab acts as a back button and closes the hosting activity.
                context.finish();
                break;
        }

        if (fragment != null) {
            switchFragment(fragment, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the network state on every resume so the switch matches the host. On failure
        // nothing changes: the switch and func_command keep their previous values.
        SmallHostRepository.getInstance().checkZigbeeNetwork(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    func_command = jsonObject.getString("func_command");
                    // Only the exact string "off" turns the switch off; an empty or any other
                    // value turns it on.
                    if ("off".equals(func_command)) {
                        switchButton.setSwitchStatus(false);
                    } else {
                        switchButton.setSwitchStatus(true);
                    }
                } catch (JSONException e) {
                    // A missing func_command key throws here too, so func_command keeps its
                    // earlier value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureCode, Object message) {
            }
        },false,3000,"");
    }

    /**
     * Hides this fragment instead of replacing it, so its view and state survive and pressing back
     * pops the child and shows this screen again. A null bundle simply leaves the child without
     * arguments.
     */
    public void switchFragment(Fragment to, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, to);
        // Every child is pushed under the same back stack name, "fragment".
        transaction.addToBackStack("fragment");
        to.setArguments(bundle);
        // Allows committing after the activity has saved its state; in that case the transaction
        // can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
