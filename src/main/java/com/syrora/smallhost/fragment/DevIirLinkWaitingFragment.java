/*
 * Runs automatic remote-control matching for one appliance type and moves to the next screen based
 * on the result. initData takes the device from the host DevIirLinkActivity and the type id and
 * mode array from the arguments, then registers a receiver for "iir_auto_link". onResume sends the
 * IirAutoLink request, and its reply records the expected device id and opens a progress dialog.
 * When a matching broadcast arrives, the receiver closes the dialog and turns the "maths" array
 * into recommended ids. turnWithTelecontroller then picks the failure screen, a confirmation
 * dialog or the candidate list.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLinkActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.tool.IirKeyMatcher;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.phone.Rf;

/**
 * 遥控器自动识别对码
 */
public class DevIirLinkWaitingFragment extends BaseFragment implements View.OnClickListener {

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;

    private SHDeviceInfoEntity devInfo;

    private int dev_id;

    /**
     * Device id taken from the IirAutoLink reply; broadcasts naming any other deviceid are
     * ignored. It stays 0 until a reply arrives.
     */
    private int devIdTelecontroller;

    /**
     * Passed from the "mode" argument straight to IirKeyMatcher.
     */
    private String[] modeArray;


    /**
     * Set only in showDialog, which runs when exactly one id is recommended.
     */
    private BaseDialogHelper dialogHelper;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("iir_auto_link".equals(intent.getAction())) {
                // Closes the progress dialog from linkWithIir before any check, so it also closes
                // for failed or unrelated results.
                DevIirLinkWaitingFragment.this.context.stopProgressDialog();
                try {
                    String ok = intent.getStringExtra("auto_link_ok");
                    JSONObject odAutoCo = new JSONObject(ok);

                    // Any result other than "success" shows the failure toast and stops here.
                    if (!"success".equals(odAutoCo.getString("result"))) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_link_fail));
                        return;
                    }

                    // Ignores results for any device other than the one named in the last
                    // IirAutoLink reply.
                    if (odAutoCo.getInt("deviceid") != devIdTelecontroller) {
                        return;
                    }

                    IirKeyMatcher autoCo = new IirKeyMatcher();
                    String matString = odAutoCo.getString("maths");

                    // The "maths" field holds a JSON array encoded as a string, so it is parsed a
                    // second time, and each element is cast to int.
                    JSONArray jsonArray = new JSONArray(matString);
                    int proValue[] = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        proValue[i] = (int) jsonArray.get(i);
                    }

                    // The match result, the type id and the mode array yield the recommended ids,
                    // and their count decides the next step.
                    int[] recommendKeyData_Wy = autoCo.recommendKeyIds(modeArray, dev_id, Rf.newMatching(proValue));

                    Log.i("happy", "------------------------------ir link = "+Rf.newMatching(proValue));
                    try {
                        // Exceptions from the reflective fragment switch are caught here, so they
                        // do not escape onReceive.
                        turnWithTelecontroller(recommendKeyData_Wy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    public DevIirLinkWaitingFragment() {

    }

    @SuppressLint("ValidFragment")
    public DevIirLinkWaitingFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_todo, null);
        initView();
        initEvent();
        initData();
        return inflaterView;
    }


    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);

        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_ykq_title));
    }


    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
    }


    private void initData() {
        // The host must be DevIirLinkActivity.
        devInfo = ((DevIirLinkActivity) getActivity()).getDevInfo();
        Bundle bd = getArguments();
        dev_id = bd.getInt("dev_pro");
        String[] mode = bd.getStringArray("mode");

        modeArray = mode;

        IntentFilter filter = new IntentFilter();
        filter.addAction("iir_auto_link");
        // Registered on context and paired with the unregister in onDestroy.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_left_tab) {
            context.popFragmentChange(getActivity().getSupportFragmentManager());
        } else if (v.getId() == R.id.dev_iir_lookfor_dialog_load_ok || v.getId() == R.id.dev_iir_lookfor_dialog_load_no) {
            // Both dialog buttons only close the dialog. Their ids reach this listener only after
            // showDialog has set dialogHelper.
            dialogHelper.stopDialog();
        }
    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The auto-link request is sent from onResume, each time the fragment resumes.
        linkWithIir();
    }

    private void linkWithIir() {
        // Sends the current states JSON as the IirAutoLink request; a failure does nothing here.
        SmallHostRepository.getInstance().sendIrRequest(devInfo.getDeviceid(), devInfo.getExtreadd(), SHDevControl.IirAutoLink.getTypeValue(),
                devInfo.getStates(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            JSONObject objAutoCode = new JSONObject(o.toString());
                            // Remembers which device the coming broadcast must name.
                            devIdTelecontroller = objAutoCode.getInt("deviceid");

                            // The dialog gets 20000L and a listener that shows the failure toast;
                            // the receiver closes it when a result arrives.
                            context.showProgressDialog(XHCApplication.getStringResources(R.string.loading), 20000L, false, new PopupClickListener() {
                                @Override
                                public void onClick(PopupWindow popupWindow, Object object) {
                                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_link_fail));
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(String message, Object o) {
                    }
                }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
    }

    /**
     * 遥控器返回查询结果，根据结果判断跳页
     *
     * @param recommendKeyData_Wy
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private void turnWithTelecontroller(int[] recommendKeyData_Wy) throws IllegalAccessException,
            java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException {

        // No ids: push the failure screen with no arguments.
        if (recommendKeyData_Wy.length == 0) {
            iCallback.addFragmentChange(this, DevIirFailLinkFragment.class, null);
        } else if (recommendKeyData_Wy.length == 1) {
            // One id: only a confirmation dialog is shown, and the screen does not change.
            showDialog();
        } else if (recommendKeyData_Wy.length > 1) {
            Bundle bd = new Bundle();
            // Two or more ids: these keys are the ones DevIirLinkTantoTelecontrollerFragment reads
            // in its initData.
            bd.putIntArray("dev_id_array", recommendKeyData_Wy);
            bd.putInt("dev_pro", dev_id);
            iCallback.addFragmentChange(this, DevIirLinkTantoTelecontrollerFragment.class, bd);
        }


    }


    private void showDialog() {
        dialogHelper = new BaseDialogHelper() {
            @Override
            public void initDialog(Context context, Dialog dialog) {
                // Both buttons use this fragment as their listener, so its onClick handles them.
                TextView ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
                TextView no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
                ok.setOnClickListener(DevIirLinkWaitingFragment.this);
                no.setOnClickListener(DevIirLinkWaitingFragment.this);
            }
        };
        dialogHelper.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
    }
}
