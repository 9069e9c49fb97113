/*
 * Host settings screen: it shows the host name and offers renaming the host, changing its login
 * password and changing its Wi-Fi password. initView loads the host list from SmallHostRepository
 * and uses the first entry to fill the name and remember its gatewayid. For all three changes,
 * onClick refuses while remote chat is enabled and needs a native connection. Renaming and the
 * login password open child fragments through switchFragment. The Wi-Fi password is typed into a
 * popup from modifyWiFiPWDialog and sent through DeviceDataManager. A changed name comes back
 * through onActivityResult, which updates the label.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.HashMap;
import java.util.List;

public class HostModifyFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.fl_host_name)
    PercentFrameLayout fl_host_name;
    @ViewInject(id = R.id.tv_host_name)
    TextView tvHostName;
    @ViewInject(click = "onClick", id = R.id.fl_host_wifi_pw)
    PercentFrameLayout fl_host_wifi_pw;
    @ViewInject(click = "onClick", id = R.id.fl_host_pw)
    PercentFrameLayout fl_host_pw;
    /**
     * Gateway id of the first host from the query; it stays 0 if the query fails or returns
     * nothing, and it is passed to the rename screen.
     */
    private int gatewayid;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Popup of the Wi-Fi password dialog; replaced each time the dialog opens, and read by its
     * buttons when they are clicked.
     */
    private PopupWindow mPopupWindow = null;
    private String host_name;

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_s_host_modify, container, false);
        context.initInjectedView(HostModifyFragment.this, v);
        fragmentManager = context.getSupportFragmentManager();
        getArguments();
        initView();
        return v;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.host_edit));
        // Only the first host returned is used; on failure the name label keeps the text from the
        // layout.
        SmallHostRepository.getInstance().queryHostPages("0", new ResultCallback() {
            @Override
            public void onFailure(String info, Object object) {

            }

            @Override
            public void onSuccess(Object object) {
                List<SHHostInfoEntity> list = (List<SHHostInfoEntity>) object;
                if (list.size() > 0) {
                    tvHostName.setText(list.get(0).getGatename());
                    gatewayid = list.get(0).getGatewayid();
                }
            }
        }, false, 3000, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            //修改主机名字
            case R.id.fl_host_name:
                // Renaming is refused while remote chat is enabled and needs a native host
                // connection; the shown name and gatewayid travel to the rename screen in the
                // bundle.
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_host_lan_n));
                    return;
                }
                if (SHSocketService.isNativeConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("host_name", tvHostName.getText().toString());
                    bundle.putInt("gatewayid", gatewayid);
                    switchFragment(new HostModifyNameFragment(), bundle);
                } else {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unlink_host));
                    return;
                }
                break;
            //修改主机登录密码
            case R.id.fl_host_pw:
                // Same guards as for renaming; the password screen opens without arguments.
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_host_psd));
                    return;
                }
                if (SHSocketService.isNativeConnected()) {
                    switchFragment(new HostModifyPWFragment(), null);
                } else {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unlink_host));
                }
                break;
            //修改无线网密码
            case R.id.fl_host_wifi_pw:
                // Same guards again; the entered text is validated in the callback and sent as a
                // wifi_manager update.
                if (SHSocketService.isRemoteChatEnabled()) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_host_lan_psd));
                    return;
                }
                if (SHSocketService.isNativeConnected()) {
                    modifyWiFiPWDialog(context, XHCApplication.getStringResources(R.string.edite_host_wifi_pw),
                            XHCApplication.getStringResources(R.string.hint_input_new_pw),
                            XHCApplication.getStringResources(R.string.button_ok), tvTitle, new PopupClickListener() {
                                @Override
                                public void onClick(final PopupWindow mPopupWindow, Object object) {
                                    String strOff = (String) object;
                                    // An invalid password is dropped without a message, and the
                                    // popup stays open for another try.
                                    if (!StringValidator.isValidPassword(strOff)) {
                                        return;
                                    }
                                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                    hashMap.put("msg_type", "wifi_manager");
                                    hashMap.put("command", "update");
                                    hashMap.put("from_role", "phone");
                                    hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
                                    hashMap.put("password", strOff);

                                    DeviceDataManager.getInstance().sendRequestWithCallback(hashMap, new ResultCallback() {
                                        @Override
                                        public void onFailure(String info, Object object) {
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.modify_fail));
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.host_psd_ok));
                                            //修改成功后重新连接主机
                                            SHSocketService.closeNative();
                                            SHSocketService.autoConnect();
                                            // Only success dismisses the popup; on failure the
                                            // toast shows and the dialog stays open.
                                            if (mPopupWindow != null) {
                                                mPopupWindow.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unlink_host));
                }
                break;


        }
    }

    /**
     * 修改wifi密码对话框
     */
    private void modifyWiFiPWDialog(final Activity mActivity,
                                    String strTitle, final String strHint, String strOk,
                                    View attachView, final PopupClickListener dialogCallBack) {
        // Builds a full-screen popup with a title, an input field and save and cancel buttons from
        // dialog_s_modify_name. Title, hint and button text are applied only when non-empty;
        // otherwise the layout's own text stays.
        View popView = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_s_modify_name, null);
        // This local tvTitle shadows the field: it is the dialog's title, not the screen title.
        final TextView tvTitle = (TextView) popView
                .findViewById(R.id.tv_dialog_title);
        final EditText etvContent = (EditText) popView
                .findViewById(R.id.etv_dialog_content);
        Button btn_save = (Button) popView.findViewById(R.id.btn_save);
        Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

        if (!StringValidator.isEmptyOrNull(strTitle)) {
            tvTitle.setText(strTitle);
        }

        if (!StringValidator.isEmptyOrNull(strHint)) {
            etvContent.setHint(strHint);
        }

        if (!StringValidator.isEmptyOrNull(strOk)) {
            btn_save.setText(strOk);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupWindow is assigned after these listeners are attached, so by the time of a
                // click it holds this dialog; the check covers the case where it is still unset.
                if (dialogCallBack == null || mPopupWindow == null) {
                    return;
                }
                String strState = etvContent.getText().toString().trim();

                // Input is trimmed, and empty text or the literal word null shows a toast instead
                // of calling back; e.g. "  abc " reaches the callback as "abc".
                if (!TextUtils.isEmpty(strState) && !"null".equalsIgnoreCase(strState)) {
                    dialogCallBack.onClick(mPopupWindow, strState);
                } else {
                    ToastUtil.showResToast(mActivity, R.string.tip_same_empty);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
            }
        });
        // Full-screen and focusable so the input field can take keyboard input; it is centred in
        // the window of attachView.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(attachView, Gravity.CENTER, 0, 0);
    }

    /**
     * Hides this fragment and adds the target into fl_s_base on the back stack. Setting this
     * fragment as target lets the opened fragment hand a result back to onActivityResult.
     */
    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        targetFragment.setTargetFragment(this, 0);
        transaction.addToBackStack("fragment");
        // The bundle may be null, as it is for the login password screen.
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the label; the new name is read as host_name from the bundle
        // extra host_name_change.
        if (resultCode != Activity.RESULT_OK) return;
        Bundle b = data.getBundleExtra("host_name_change");
        if (b != null) {
            tvHostName.setText(b.getString("host_name"));
        }
    }
}
