/*
 * Drives an infrared TV remote screen. Each button press or direction tap becomes an integer key
 * type. sendCMD looks that key up in the remote stored locally under the "remoteid" from the
 * device's state JSON, then sends it through an InfraredSeneder bound to the plug token.
 * onCreateView reads the device entity from the arguments, pulls out the plug token and starts
 * fetching plug details, wires the views, starts the plug network service and refreshes the cached
 * list of authenticated IR devices. The direction pad is a RegionView: its click listener sends
 * commands, while the touch listener changes the pad background to show the pressed region and
 * restores it 50 ms later.
 */
package com.syrora.smallhost.fragment.IR;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.plug.api.PlugCommunicate;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.Keytype;
import com.syrora.smallhost.config.PlugManager;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.RegionView;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DataBaseManager;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.plug.bean.DeviceInfoBean;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remotedemo.ircode.InfraredSeneder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles both clicks and touches itself. Every field injected with click =
 * "onClick" sends its clicks to onClick below, where the view id decides which key type is sent.
 */
public class IRcontrolTVFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private boolean is_open = false;
    private boolean is_change = false;
    @ViewInject(click = "onClick", id = R.id.iv_remote_power)
    ImageView ivPower;
    @ViewInject(click = "onClick", id = R.id.tv_remote_menu)
    TextView tv_remote_menu;
    @ViewInject(click = "onClick", id = R.id.tv_remote_return)
    TextView tv_remote_return;

    @ViewInject(click = "onClick", id = R.id.tv_remote_vol_add)
    TextView tv_remote_vol_add;
    @ViewInject(click = "onClick", id = R.id.tv_remote_vol_sub)
    TextView tv_remote_vol_sub;
    @ViewInject(click = "onClick", id = R.id.tv_remote_ch_add)
    TextView tv_remote_ch_add;
    @ViewInject(click = "onClick", id = R.id.tv_remote_ch_sub)
    TextView tv_remote_ch_sub;
    @ViewInject(click = "onClick", id = R.id.iv_remote_mute)
    ImageView iv_remote_mute;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num)
    TextView tv_remote_num;
    @ViewInject(click = "onClick", id = R.id.iv_remote_dot_0)
    ImageView iv_remote_dot_0;
    @ViewInject(click = "onClick", id = R.id.iv_remote_dot_1)
    ImageView iv_remote_dot_1;
    @ViewInject(click = "onClick", id = R.id.iv_remote_mode)
    ImageView iv_remote_menu;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_more)
    TextView tv_remote_num_more;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_0)
    TextView tv_remote_num_0;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_1)
    TextView tv_remote_num_1;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_2)
    TextView tv_remote_num_2;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_3)
    TextView tv_remote_num_3;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_4)
    TextView tv_remote_num_4;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_5)
    TextView tv_remote_num_5;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_6)
    TextView tv_remote_num_6;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_7)
    TextView tv_remote_num_7;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_8)
    TextView tv_remote_num_8;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_9)
    TextView tv_remote_num_9;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.ly_remote_num)
    PercentLinearLayout ly_remote_num;

    @ViewInject(click = "onClick", id = R.id.ly_tv_remote_mid)
    PercentLinearLayout ly_tv_remote_mid;

    @ViewInject(click = "onClick", id = R.id.iv_remote_bg)
    ImageView ivControlbg;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;


    @ViewInject(click = "onClick", id = R.id.tv_remote_ok)
    TextView tv_remote_ok;
    @ViewInject(id = R.id.regionview)
    RegionView regionview;

    /**
     * Taken from the arguments under "dev_info_entity". Its states string is JSON holding
     * "plug_token" and "remoteid". It stays null when there are no arguments; sendCMD then fails
     * inside its try and shows the failure toast.
     */
    private SHDeviceInfoEntity deviceInfoEntity;

    private boolean is_strong;

    /**
     * Set asynchronously by the service init callback, and only when that callback gets a non-null
     * token.
     */
    private String user_token;
    /**
     * Plug token read from the states JSON. It is passed both to saveLocalPlug and to every
     * InfraredSeneder built in sendCMD.
     */
    private String dev_token;
    private String dev_room_name;
    private String dev_name;

    /**
     * Replaced in onCreateView by the cached list, then rebuilt when the authenticated device list
     * arrives.
     */
    private List<IRDeviceEntity> irdevlist = new ArrayList<>();

    /**
     * These values are compared against regionview.touchRegion in onTouch, so they must match
     * the region numbers that view reports.
     */
    private final int LEFT = 0;
    private final int TOP = 1;
    private final int RIGHT = 2;
    private final int BOTTOM = 3;
    private final int CENTER = 4;

    IIxtetroPlugNetService service;

    /**
     * These fields and the three below are overwritten on every sendCMD call and hold only the
     * state of the latest press.
     */
    Remote remote;
    String remoteId;
    InfraredSeneder irDevice;
    JSONObject object;
    boolean is_exist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_ir_tv_control, container, false);

        // Must run before initView, which uses tvTitle and regionview; those stay null until
        // injection fills them.
        BaseActivity.initInjectedView(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            // If the states are not JSON or have no plug_token, a data error is shown, dev_token
            // stays null and no plug is saved. sendCMD then builds its sender with that null token.
            try {
                JSONObject obj = new JSONObject(deviceInfoEntity.getStates());
                dev_token = obj.getString("plug_token");
                saveLocalPlug(dev_token);
            } catch (Exception e) {
                ToastUtil.showResToast(context, R.string.tips_data_error);
            }
            // Writes the same states string back into the entity. An empty or null string leaves
            // the entity as it was.
            refreshView(deviceInfoEntity.getStates());
        }
        initView();
        initData();
        service = new IxtetroPlugClient(XHCApplication.getContext());
        // The callback arrives later, so user_token is not yet set when onCreateView returns.
        service.init(new IIxtetroPlugNetService.CallBackOnInitDone() {

            @Override
            public void onInitDone(int errCode, String usertoken) {

                if (usertoken != null) {

                    Log.i("ir", "------init -----------------errcode = " + errCode + "--------------usertoken = " + usertoken);

                    user_token = usertoken;
                }
            }
        });
        // Unchecked cast of whatever the cache holds under this key. A null result means nothing
        // was cached yet, so an empty list is used instead.
        irdevlist = (List<IRDeviceEntity>) mCache.getAsObject("com.syrora.dorsavan_sh_ir_List");
        if (irdevlist == null) {
            irdevlist = new ArrayList<>();
        }
        // Reads the token saved in preferences rather than user_token, which the init callback may
        // not have set yet.
        service.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()), new IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded() {

            @Override
            public void onAuthenedDeviceLoaded(int errCode, List<AuthenDevice> devices) {
                // When devices is null the list keeps its cached contents, and those contents are
                // written back to the cache unchanged.
                if (devices != null) {
                    irdevlist.clear();
                    for (int i = 0; i < devices.size(); i++) {
                        IRDeviceEntity device = new IRDeviceEntity();
                        device.setDevice_group(devices.get(i).getGroup());
                        device.setDevice_name(devices.get(i).getDevice_name());
                        device.setDevice_type(devices.get(i).getDevice_type());
                        device.setDevice_token(devices.get(i).getDevice_token());
                        device.setRemote_id(devices.get(i).getRemote_id());
                        device.setWifi_name(devices.get(i).getWifi_name());
                        irdevlist.add(device);
                        Log.d("fbw", devices.get(i).getRemote_id() + ";" + devices.get(i).getDevice_name() + ";getDevice_token:" + devices.get(i).getDevice_token() + " group:" + devices.get(i).getGroup());
                    }
                }
                // Remove then put replaces the cached entry with the list just built.
                mCache.remove("com.syrora.dorsavan_sh_ir_List");
                mCache.put("com.syrora.dorsavan_sh_ir_List", irdevlist);
            }
        });
        return view;
    }

    private void initData() {
        if (deviceInfoEntity == null) {
            return;
        }
    }

    private void initView() {
        // The generic title is shown first and is replaced by the device name only when an entity
        // was passed in.
        tvTitle.setText(XHCApplication.getStringResources(R.string.household_appliances));
        if (deviceInfoEntity != null) {
            tvTitle.setText(deviceInfoEntity.getDevicename());
        }
        // regionview gets two handlers. The touch listener only changes the pad background; the
        // region click listener below sends the commands.
        regionview.setOnTouchListener(IRcontrolTVFragment.this);
        regionview.setListener(new RegionView.RegionViewClickListener() {

            // Each pad region maps to one fixed key type: top 818, right 821, left 820, center
            // 817, bottom 819. sendCMD sends a region's key only if the stored remote has a key of
            // that type.
            @Override
            public void clickTop() {

                sendCMD(818);
            }

            @Override
            public void clickRight() {

                sendCMD(821);
            }

            @Override
            public void clickLeft() {

                sendCMD(820);

            }

            @Override
            public void clickCenter() {

                sendCMD(817); //确定

            }

            @Override
            public void clickBottom() {

                sendCMD(819);
            }
        });


    }

    /**
     * Returns early on empty or null input, so an entity's states are never cleared through this
     * method.
     */
    private void refreshView(String status) {
        if (StringValidator.isEmptyOrNull(status)) {
            return;
        }
        deviceInfoEntity.setStates(status);
        if (StringValidator.isEmptyOrNull(status)) {
            return;
        }
    }

    /**
     * Sends one key press. The states JSON gives the remote id, the local database gives the
     * Remote, and the first key whose getType() equals the key argument is sent. Example: the "5"
     * button calls sendCMD(5). If the remote's keys have types 800, 5 and 5, the loop stops at
     * index 1 and that key is sent. If no key has type 5, the method logs and returns with no
     * toast.
     */
    private void sendCMD(int key) {

        try {
            // Vibrates before any lookup, so the user feels the press even when nothing is sent.
            TipHelper.vibrate(context, 100L);
            // The states are parsed again on each press, so a later setStates on the entity takes
            // effect on the next press.
            object = new JSONObject(deviceInfoEntity.getStates());
            remoteId = object.getString("remoteid");
            remote = DataBaseManager.getInstance().getRemoteById(remoteId);
            Log.i("ir", "------------------------remoteId = " + remoteId);

            // With no stored remote, the press is dropped. A download starts and saves the remote
            // into the database, so a later press of the same button can find it.
            if (remote == null) {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.teleoperation_out_to_dataing));
                try {
                    RemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
                    remoteClient.download_reomte(remoteId, new IRemoteClient.CallBackOnRemoteDownloaded() {

                        @Override
                        public void onRemoteDownloaded(int errCode, Remote remote) {
                            context.stopProgressDialog();
                            if (remote != null) {
                                DataBaseManager.getInstance().saveOrUpdateRemote(remote);
                            }
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.updata_fail));
                }
                return;
            }
            // A new sender is built for every press from the current dev_token.
            irDevice = new InfraredSeneder(context, dev_token);
            is_exist = false;
            int t = 0;
            // Stops at the first match. t is read only when is_exist is true, so its starting
            // value of 0 is never used for a miss.
            for (int i = 0; i < remote.getKeys().size(); i++) {
                if (remote.getKeys().get(i).getType() == key) {
                    is_exist = true;
                    Log.i("ir", "--------------------has key-------");
                    t = i;
                    break;
                }
            }

            if (!is_exist) {
                Log.d("ir_remote", "没有这个按键");
                return;
            }

            // Keytype's map is keyed by the key type as a string, so the int type is turned into
            // text before the lookup.
            Log.d("ir_remote", Keytype.getRemoteKeyInfo().get(remote.getKeys().get(t).getType() + "") + remote.getKeys().get(t));
            irDevice.send(remote, remote.getKeys().get(t));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showResToast(context, R.string.tip_operate_failure);
        } catch (Exception e) {
            Log.e("ir_remote", "send failed", e);
            ToastUtil.showResToast(context, R.string.tip_operate_failure);
        }


    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Dispatches on view id. Most buttons map to one key type for sendCMD; the number-pad toggle
     * and back tab only change the UI.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                // With an empty back stack this fragment is the only screen left, so the whole
                // activity is closed instead of popping.
                if (context.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    context.finish();
                } else {
                    context.getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.iv_remote_power:
                sendCMD(800);//电源
                break;
            case R.id.iv_remote_mode:

                sendCMD(801);
                break;
            case R.id.iv_remote_mute:
                sendCMD(804);

                break;
            case R.id.tv_remote_num:
                // Toggles the number pad between VISIBLE and GONE. Any state other than VISIBLE,
                // including INVISIBLE, makes it VISIBLE.
                if (ly_remote_num.getVisibility() == View.VISIBLE) {
                    ly_remote_num.setVisibility(View.GONE);
                } else {
                    ly_remote_num.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_remote_num_more:
                sendCMD(805);

                break;
            // Digit buttons send key types equal to their digit, 0 through 9.
            case R.id.tv_remote_num_1:
                sendCMD(1);
                break;
            case R.id.tv_remote_num_2:
                sendCMD(2);
                break;
            case R.id.tv_remote_num_3:
                sendCMD(3);
                break;
            case R.id.tv_remote_num_4:
                sendCMD(4);
                break;
            case R.id.tv_remote_num_5:
                sendCMD(5);
                break;
            case R.id.tv_remote_num_6:
                sendCMD(6);
                break;
            case R.id.tv_remote_num_7:
                sendCMD(7);
                break;
            case R.id.tv_remote_num_8:
                sendCMD(8);
                break;

            case R.id.tv_remote_num_9:
                sendCMD(9);
                break;
            case R.id.tv_remote_num_0:
                sendCMD(0);
                break;
            case R.id.iv_remote_dot_0:

                break;
            case R.id.iv_remote_dot_1:


                break;
            case R.id.tv_remote_menu:

                sendCMD(822);
                break;
            case R.id.tv_remote_return:

                sendCMD(806);
                break;
            case R.id.tv_remote_vol_add:

                sendCMD(809);
                break;
            case R.id.tv_remote_vol_sub:

                sendCMD(810);
                break;
            case R.id.tv_remote_ch_add:

                sendCMD(807);
                break;
            case R.id.tv_remote_ch_sub:

                sendCMD(808);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP on regionview changes anything. All other actions, and ACTION_UP from any
        // other view, reach the final return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:

                if (v.equals(regionview)) {
                    // Cancels a restore still pending from an earlier tap, so that tap's 50 ms
                    // timer cannot reset this tap's highlight early.
                    mHandler.removeCallbacks(runnable);

                    // touchRegion is compared with the LEFT..CENTER constants; only CENTER also
                    // restyles the OK label.
                    switch (regionview.touchRegion) {
                        case CENTER:

                            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_news));
                            tv_remote_ok.setTextColor(context.getResources().getColor(R.color.white));
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
                            break;
                        case TOP:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_up);
                            break;
                        case RIGHT:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_right);
                            break;
                        case LEFT:

                            ivControlbg.setImageResource(R.drawable.s_remote_tv_left);
                            break;
                        case BOTTOM:

                            ivControlbg.setImageResource(R.drawable.s_remote_tv_down);
                            break;
                        // A region outside the five known values returns at once, without posting
                        // a restore.
                        default:
                            return false;
                    }
                    // After 50 ms the runnable resets the pad to its idle look, giving a short
                    // flash for the pressed region.
                    mHandler.postDelayed(runnable, 50);

                    break;
                }
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning false lets RegionView handle the event itself, so its region click callbacks
        // still run after this listener.
        return false;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment. Its handleMessage adds nothing, so it serves only to post and cancel
     * runnable.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Puts the OK label's transparent background and host text color back, and sets the pad image
     * to the middle image used as its idle state.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_transparency));
            tv_remote_ok.setTextColor(context.getResources().getColor(R.color.s_text_host));
            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
        }
    };

    /**
     * Builds a Plug holding only the token and asks the MQTT layer for its device info. Only when
     * errcode is 0 is the plug filled with ip, mac, name, sn and version and saved as the current
     * plug under the same token; on any other code nothing is saved.
     */
    protected void saveLocalPlug(final String token) {
        final Plug plug = new Plug();
        plug.setToken(token);
        PlugCommunicateOnMqtt.getInstance(plug, XHCApplication.getContext()).getDeviceInfo(new PlugCommunicate.DeviceInfoCallback() {

            @Override
            public void getResult(int errcode, DeviceInfoBean bean) {
                if (errcode == 0) {
                    plug.setIp(bean.getIp());
                    plug.setMac(bean.getMac());
                    plug.setName(bean.getName());
                    plug.setSn(bean.getSn());
                    plug.setVersion(bean.getVersion());
                    PlugManager.saveCurrentPlug(XHCApplication.getContext(), plug, token);
                }
            }
        });
    }
}
