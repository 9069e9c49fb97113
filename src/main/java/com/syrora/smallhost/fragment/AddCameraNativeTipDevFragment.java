/*
 * Asks for the password of a camera whose uid arrives in the fragment arguments, connects to it
 * through NativeCaller and BridgeService, and on success moves to the next step of the add flow.
 * Arguments are read before the views are built because initView formats devUid into the uid
 * label. initData resets the UI, starts BridgeService and calls PPPPInitialOther. Pressing
 * add_link stores the credentials in the static DeviceCredentials fields, registers a device
 * callback that forwards each message to the handler, and starts the connection on a worker
 * thread. The handler reacts to the session state, and onDestroy unregisters the callbacks and
 * stops both the connection and the service.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.wsdk.BridgeService;
import com.syrora.smallhost.tool.wsdk.DeviceCredentials;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import vstc2.nativecaller.NativeCaller;

public class AddCameraNativeTipDevFragment extends BaseFragment implements View.OnClickListener {

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tv_title;

    private TextView uid;
    private EditText dev_pd;
    private TextView add_link;
    private PercentLinearLayout add_wsdk_linking_with_ll;
    private ImageView add_wsdk_wait;

    private RotateAnimation rotateAnimation;

    private String devUid;

    /**
     * The login user name is fixed; only the password comes from the input field.
     */
    private String userNa = "admin";
    private String pd;

    /**
     * 0xffff marks the option as not yet chosen; link() replaces it with 1 on the first attempt,
     * and it stays 1 afterwards.
     */
    private int option = 0xffff;
    private int CameraType = 1;

    //1  native;2  linkWifi
    private int nativeOrWifi = 2;

    /**
     * Session states 0 and 1 leave the handler waiting. State 2 is treated as connected, and any
     * other value as failure.
     */
    private final static int TYPE0 = 0;
    private final static int TYPE1 = 1;

    public AddCameraNativeTipDevFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public AddCameraNativeTipDevFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.add_camera_tip_with_dev, null);
        getData();
        initView();
        initEvent();
        initData();
        return inflaterView;
    }

    private void getData() {
        Bundle bundle = getArguments();
        // bundle is used directly, so arguments must be present. A missing native_or_wifi reads as
        // 0, which matches neither mode branch in the handler.
        devUid = bundle.getString("uid");
        nativeOrWifi = bundle.getInt("native_or_wifi");
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        add_link.setOnClickListener(this);
    }

    private void initView() {
        lv_left_tab = inflaterView.findViewById(R.id.lv_left_tab);
        tv_title = inflaterView.findViewById(R.id.tv_title);
        tv_title.setText(XHCApplication.getStringResources(R.string.add_wsdk_link_the_dev));

        uid = inflaterView.findViewById(R.id.uid);
        // add_wsdk_uid is a format string with a placeholder for devUid, which is why getData runs
        // before initView.
        uid.setText(String.format(XHCApplication.getStringResources(R.string.add_wsdk_uid), devUid));

        dev_pd = inflaterView.findViewById(R.id.dev_pd);

        add_link = inflaterView.findViewById(R.id.add_link);

        add_wsdk_linking_with_ll = inflaterView.findViewById(R.id.add_wsdk_linking_with_ll);
        add_wsdk_wait = inflaterView.findViewById(R.id.add_wsdk_wait);

        // Loaded once here and reused by every linking() call for the waiting spinner.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.add_wsdk_link_the_dev_wait);
    }

    @Override
    protected void lazyLoad() {

    }


    private void initData() {
        // Runs first so the waiting row starts hidden and the button starts enabled.
        toLink();
        Intent bsi = new Intent();
        // 通过Intent指定服务的组件
        bsi.setClass(getActivity(), BridgeService.class);
        // 启动服务
        context.startService(bsi);
        // Library setup with a fixed string, done on each view creation before any connection
        // attempt; startCameraPPPP passes the same string for vstb and vstc uids.
        NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
        // The search and status callbacks are registered as empty handlers, and onDestroy clears
        // them again.
        BridgeService.setSearchCallback(new BridgeService.SearchCallback() {
            @Override
            public void callBackSearchResultData(int i, String s, String s1, String s2, String s3, int i1) {

            }
        });
        BridgeService.setStatusCallback(new BridgeService.StatusCallback() {
            @Override
            public void CallBackGetStatus(String s, String s1, int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lv_left_tab) {
            context.finish();
        } else if (id == R.id.add_link) {
            // linking() runs before hideInput, so the keyboard is hidden even when the
            // empty-password check rejects the tap.
            linking();
            hideInput();
        }
    }

    private void hideInput() {
        // The manager comes from the application context, while the window token comes from the
        // password field.
        InputMethodManager imm = (InputMethodManager) context.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dev_pd.getWindowToken(), 0);
    }

    private void toLink() {
        add_wsdk_linking_with_ll.setVisibility(View.INVISIBLE);
        add_link.setEnabled(true);
    }

    /**
     * The spinner row and the disabled button appear only after link() has accepted the password
     * and started an attempt; toLink reverses both on failure.
     */
    private void linking() {
        if (!link()) {
            return;
        }
        add_wsdk_linking_with_ll.setVisibility(View.VISIBLE);
        add_wsdk_wait.startAnimation(rotateAnimation);
        add_link.setEnabled(false);
    }

    /**
     * Returns false, after a toast, only for an empty or null password. Otherwise it starts an
     * attempt and returns true at once, before any connection result arrives.
     */
    private boolean link() {
        pd = dev_pd.getText().toString();
        if (StringValidator.isEmptyOrNull(pd)) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_wsdk_input_the_pd));
            return false;
        }
        if (option == 0xffff) {
            option = 1;
        }
        Intent it = new Intent();
        it.putExtra("camera_option", option);
        it.putExtra("cameraid", devUid);
        it.putExtra("camera_user", userNa);
        it.putExtra("camera_pwd", pd);
        it.putExtra("camera_type", CameraType);
        // These static fields are what startCameraPPPP and onDestroy read, rather than this
        // instance's fields.
        DeviceCredentials.user = userNa;
        DeviceCredentials.uid = devUid;
        DeviceCredentials.password = pd;
        // Replaces any earlier device callback. Each message is copied into a Message, with what
        // holding the type, arg1 the session id and obj the text, then sent to handler. That
        // handler was created with the fragment, so it runs on the main thread.
        BridgeService.setDeviceCallback(new BridgeService.DeviceCallback() {
            @Override
            public void BSMsgNotifyData(String msgData, int type, int sessionId) {
                Message msg = Message.obtain();
                msg.what = type;
                msg.arg1 = sessionId;
                msg.obj = msgData;
                handler.sendMessage(msg);
            }

            @Override
            public void BSSnapshotNotify(String s, byte[] bytes, int i) {

            }

            @Override
            public void callBackUserParams(String s, String s1, String s2, String s3, String s4, String s5, String s6) {

            }

            @Override
            public void CameraStatus(String s, int i) {

            }
        });
        // Init runs on the tapping thread before the worker thread starts the connection.
        NativeCaller.Init();
        new Thread(new StartPPPPThread()).start();
        return true;
    }

    /**
     * Waits 100 ms before calling startCameraPPPP, which sleeps another 100 ms. The connection
     * call therefore starts about 200 ms after the tap, off the main thread.
     */
    class StartPPPPThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                startCameraPPPP();
            } catch (Exception e) {
            }
        }
    }

    private void startCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // The uid prefix, compared in lowercase, picks the fixed string and the final flag passed
        // to StartPPPPExt. For example, a uid starting "VSTD" becomes "vstd" and takes the second
        // branch with flag 1. A uid with no known prefix connects with an empty string and flag 0.
        if (DeviceCredentials.uid.toLowerCase().startsWith("vsta")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK",
                    0);
        } else if (DeviceCredentials.uid.toLowerCase().startsWith("vstd")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-$$",
                    1);
        } else if (DeviceCredentials.uid.toLowerCase().startsWith("vstf")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-$$",
                    1);
        } else if (DeviceCredentials.uid.toLowerCase().startsWith("vste")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL",
                    0);
        } else if (DeviceCredentials.uid.toLowerCase().startsWith("vstg")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK:vstarcam2018",
                    0);
        } else if (DeviceCredentials.uid.toLowerCase().startsWith("vstb")
                || DeviceCredentials.uid.toLowerCase().startsWith("vstc")) {
            NativeCaller.StartPPPPExt(
                    DeviceCredentials.uid,
                    DeviceCredentials.user,
                    DeviceCredentials.password,
                    1,
                    "",
                    "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL",
                    0);
        } else {
            NativeCaller.StartPPPPExt(DeviceCredentials.uid, DeviceCredentials.user,
                    DeviceCredentials.password, 1, "", "", 0);
        }
    }

    /**
     * Only messages whose what is 0 are handled; every other type is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1  设备连接状态
            int sessionId = msg.arg1;
            String da = (String) msg.obj;
            if (msg.what == 0) {
                if (sessionId == TYPE0 || sessionId == TYPE1) {

                } else if (sessionId == 2) {
                    // On state 2, a get_status request goes out through the session named in the
                    // message text. It uses the fixed admin name and the stored password as both
                    // the login and the user credentials, and is sent before the next screen is
                    // chosen.
                    NativeCaller.TransferMessage(da,
                            "get_status.cgi?" + "loginuse=" + "admin"
                                    + "&loginpas=" + DeviceCredentials.password
                                    + "&user=" + "admin" + "&pwd="
                                    + DeviceCredentials.password, 1);
                    // Native mode moves to AddCameraingFragment with a device entity named by the
                    // wsdk_na string and holding devUid. Wi-Fi mode moves to
                    // AddCameraWifiTipWifiFragment with an empty bundle.
                    if (nativeOrWifi == 1) {
                        try {
                            Bundle bundle = new Bundle();
                            SHDeviceInfoEntity shDeviceInfo = new SHDeviceInfoEntity();
                            shDeviceInfo.setDevicename(XHCApplication.getStringResources(R.string.wsdk_na));
                            shDeviceInfo.setExtreadd(devUid);
                            bundle.putSerializable("dev_info_entity", shDeviceInfo);
                            // iCallback comes from the one-argument constructor; exceptions from
                            // the switch are only printed.
                            iCallback.addFragmentChange(AddCameraNativeTipDevFragment.this, AddCameraingFragment.class, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (nativeOrWifi == 2) {
                        try {
                            Bundle bundle = new Bundle();
                            iCallback.addFragmentChange(AddCameraNativeTipDevFragment.this, AddCameraWifiTipWifiFragment.class, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other state counts as failure: the button is re-enabled, the spinner row
                    // is hidden, and that session is stopped.
                    toLink();
                    NativeCaller.StopPPPP(da);
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are cleared and pending messages dropped first, so no late library message
        // reaches a fragment that is being destroyed.
        BridgeService.setDeviceCallback(null);
        BridgeService.setSearchCallback(null);
        BridgeService.setStatusCallback(null);
        handler.removeCallbacksAndMessages(null);
        // Stopping and freeing the library run on a separate thread, and the service is stopped
        // without waiting for that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeCaller.StopPPPP(DeviceCredentials.uid);
                NativeCaller.Free();
            }
        }).start();
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                BridgeService.class);
        context.stopService(intent);
    }
}
