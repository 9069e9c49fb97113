package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.RegionView;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remotedemo.ircode.InfraredSeneder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外电视遥控界面
 */

public class DevIrTvDoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;         //返回button

    IIxtetroPlugNetService service;
    Remote remote;

    JSONObject object;
    String remoteId;
    boolean is_exist;
    /**
     * Assigned in initView rather than injected; initEvent attaches click listeners to them, so
     * initView has to run first.
     */
    private TextView menuTv, returnTv, volUp, volDown, eventUp, eventDwon, num;
    private ImageView modeTv, muteTv, power;

    InfraredSeneder irDevice;
    private SHDeviceInfoEntity deviceInfoEntity;
    private boolean is_open = false;
    private boolean is_change = false;
    private String dev_name;
    private String dev_room_name;
    private String user_token;
    private String dev_token;
    @ViewInject(id = R.id.regionview)
    RegionView regionview;

    @ViewInject(click = "onClick", id = R.id.iv_remote_bg)
    ImageView ivControlbg;

    /**
     * Region values matched against regionview.touchRegion in onTouch to pick which
     * pressed-direction background to show.
     */
    private final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, CENTER = 4;

    @ViewInject(click = "onClick", id = R.id.ly_remote_num)
    PercentLinearLayout ly_remote_num;

    @ViewInject(click = "onClick", id = R.id.tv_remote_num)
    TextView tv_remote_num;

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

    @ViewInject(click = "onClick", id = R.id.tv_remote_num_more)
    TextView tv_remote_num_more;

    @ViewInject(click = "onClick", id = R.id.tv_remote_ok)
    TextView tv_remote_ok;

    /**
     * Learned key codes for this device, filled by getAllKeyWithInfo; stays null until that load
     * succeeds, and while null sendCMD and toDirOrder refuse every key of an IIR device.
     */
    protected ArrayList<Integer> allKeyInfo;
    /**
     * Every view that carries a key tag, built in initView; the tag is a lookup index into
     * GlobalConstant.irTvKeyValueLink, not the key code that gets sent.
     */
    protected ArrayList<View> uiDrawArray;

    private List<IRDeviceEntity> irdevlist = new ArrayList<>();

    /**
     * Asks SmallHostRepository for the IR keys stored for this device id. The failure callback
     * sets nothing, so allKeyInfo stays null and an IIR device answers every press with the
     * unlearned-key toast.
     */
    private void getAllKeyWithInfo() {
        SmallHostRepository.getInstance().loadIrKeysByDevice(deviceInfoEntity.getDeviceid(), new ResultCallback() {
            @Override

            public void onSuccess(Object object) {
                // Stored as returned; sendCMD and toDirOrder test it with contains against the
                // already translated key codes, not against view tags.
                allKeyInfo = (ArrayList<Integer>) object;
                initKeyClick();
            }

            @Override
            public void onFailure(String errorEvent, Object message) {
            }
        }, true, 3000L, XHCApplication.getStringResources(R.string.loading));

    }


    @Override
    protected void initViews() {
    }

    private void initEvent() {
        // onTouch only draws the pressed-state highlight; the direction commands come from the
        // listener set below.
        regionview.setOnTouchListener(this);
        // Each direction passes a fixed code that toDirOrder rewrites before sending, e.g.
        // clickLeft gives 820, which becomes key 13.
        regionview.setListener(new RegionView.RegionViewClickListener() {
            @Override
            public void clickLeft() {
                toDirOrder(820);
            }

            @Override
            public void clickTop() {
                toDirOrder(818);
            }

            @Override
            public void clickRight() {
                toDirOrder(821);
            }

            @Override
            public void clickBottom() {
                toDirOrder(819);
            }

            @Override
            public void clickCenter() {
                toDirOrder(817);
            }
        });

        volUp.setOnClickListener(this);
        volDown.setOnClickListener(this);
        eventUp.setOnClickListener(this);
        eventDwon.setOnClickListener(this);
        modeTv.setOnClickListener(this);
        muteTv.setOnClickListener(this);
        menuTv.setOnClickListener(this);
        returnTv.setOnClickListener(this);
        power.setOnClickListener(this);
    }

    private void initData() {
        // Requires the starting Intent to carry a "devInfo" bundle holding a serializable
        // "dev_info_entity"; if either is absent, the next lines throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("devInfo");
        deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
        tvTitle.setText(deviceInfoEntity.getDevicename());
        // Runs last so the key load starts only after deviceInfoEntity, whose id it needs, has
        // been set.
        getAllKeyWithInfo();
    }

    private void initView() {

        // Function keys get tags 0-4, 14-16 and 31, digits get 20-29 and the extra key 30. onClick
        // uses these tags as lookup indexes, so changing one changes which code that button sends.
        uiDrawArray = new ArrayList<>();
        volUp = ViewUtils.findAndTagView(this, volUp, R.id.tv_remote_vol_add, 3, uiDrawArray);
        volDown = ViewUtils.findAndTagView(this, volDown, R.id.tv_remote_vol_sub, 4, uiDrawArray);
        eventUp = ViewUtils.findAndTagView(this, eventUp, R.id.tv_remote_ch_add, 1, uiDrawArray);
        eventDwon = ViewUtils.findAndTagView(this, eventDwon, R.id.tv_remote_ch_sub, 2, uiDrawArray);
        modeTv = ViewUtils.findAndTagView(this, modeTv, R.id.iv_remote_mode, 31, uiDrawArray);
        muteTv = ViewUtils.findAndTagView(this, muteTv, R.id.iv_remote_mute, 14, uiDrawArray);
        menuTv = ViewUtils.findAndTagView(this, menuTv, R.id.tv_remote_menu, 15, uiDrawArray);
        returnTv = ViewUtils.findAndTagView(this, returnTv, R.id.tv_remote_return, 16, uiDrawArray);
        power = ViewUtils.findAndTagView(this, power, R.id.iv_remote_power, 0, uiDrawArray);
        // The digit views come from @ViewInject, so initInjectedView must already have run; digit
        // n is tagged 20 + n, which gives 0 the tag 20.
        tv_remote_num_1.setTag(21);
        tv_remote_num_2.setTag(22);
        tv_remote_num_3.setTag(23);
        tv_remote_num_4.setTag(24);
        tv_remote_num_5.setTag(25);
        tv_remote_num_6.setTag(26);
        tv_remote_num_7.setTag(27);
        tv_remote_num_8.setTag(28);
        tv_remote_num_9.setTag(29);
        tv_remote_num_0.setTag(20);
        tv_remote_num_more.setTag(30);
        uiDrawArray.add(tv_remote_num_1);
        uiDrawArray.add(tv_remote_num_2);
        uiDrawArray.add(tv_remote_num_3);
        uiDrawArray.add(tv_remote_num_4);
        uiDrawArray.add(tv_remote_num_5);
        uiDrawArray.add(tv_remote_num_6);
        uiDrawArray.add(tv_remote_num_7);
        uiDrawArray.add(tv_remote_num_8);
        uiDrawArray.add(tv_remote_num_9);
        uiDrawArray.add(tv_remote_num_0);
        uiDrawArray.add(tv_remote_num_more);

    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View v) {

        // The back tab and the keypad toggle are handled by id before any tag lookup, because
        // neither of them is tagged.
        if (v.getId() == R.id.lv_left_tab) {
            finish();
            return;
        } else if (v.getId() == R.id.tv_remote_num) {
            // Each press flips the number pad between VISIBLE and GONE.
            if (ly_remote_num.getVisibility() == View.VISIBLE) {
                ly_remote_num.setVisibility(View.GONE);
            } else {
                ly_remote_num.setVisibility(View.VISIBLE);
            }
            return;
        }
        Log.i("happy", "------------------------------tag = " + v.getTag());
        // Views this class never tags, such as tv_remote_ok and ivControlbg, stop here and send
        // nothing.
        if (v.getTag() == null) {
            return;
        }
        // Example: tv_remote_vol_add carries tag 3, so the code sent is the irTvKeyValueLink entry
        // for 3.
        int keyCode = GlobalConstant.irTvKeyValueLink.get((Integer) v.getTag());
        sendCMD(keyCode);
    }

    private void sendCMD(int key) {
        TipHelper.vibrate(context, 100L);
        int isIir = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
        if (isIir == 0 || (allKeyInfo != null && allKeyInfo.contains(key))) {
            toDoOrder(0, 0, 0, 0, 0, key, isIir);
        } else {
            ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));

        }

    }

    protected void initKeyClick() {
        boolean isIir = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue();
        if (isIir) {
            for (View vTag : uiDrawArray) {
                int pos = (int) vTag.getTag();
                int lang = GlobalConstant.irTvKeyValueLink.get(pos);
                allKeyInfo.contains(lang);
            }

        }
    }

    /**
     * Order matters: views are injected before initView tags them, initView assigns the
     * function-key fields before initEvent sets their listeners, and initData starts the key load
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_ir_tv_control);
        initInjectedView(this);
        initView();
        initEvent();
        initData();
    }

    /**
     * Maps the RegionView codes 820, 818, 821, 819 and 817 to keys 13, 11, 14, 12 and 15; any
     * other code leaves orderkey at 0. The learned-key gate then checks the mapped key, so a left
     * press on an IIR device needs 13 in allKeyInfo, not 820.
     */
    protected void toDirOrder(int key) {
        int orderkey = 0;
        if (key == 820)
            orderkey = 13;
        else if (key == 818)
            orderkey = 11;
        else if (key == 821)
            orderkey = 14;
        else if (key == 819)
            orderkey = 12;
        else if (key == 817)
            orderkey = 15;
        int isIir = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
        if (isIir == 0 || (allKeyInfo != null && allKeyInfo.contains(orderkey))) {
            toDoOrder(0, 0, 0, 0, 0, orderkey, isIir);
        } else {
            ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));

        }
    }

    /**
     * Used only to post and cancel the highlight-reset Runnable on the UI thread; handleMessage
     * adds nothing of its own.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Undoes the CENTER highlight on tv_remote_ok and returns the background to the neutral middle
     * image; posted 50 ms after each RegionView release.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_transparency));

            tv_remote_ok.setTextColor(context.getResources().getColor(R.color.s_text_host));
            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (v.equals(regionview)) {
                    // Cancels a reset still pending from an earlier release, so the new highlight
                    // gets its full 50 ms instead of being cleared early.
                    mHandler.removeCallbacks(runnable);
                    // LEFT..CENTER must match the values RegionView writes to touchRegion.
                    switch (regionview.touchRegion) {
                        case LEFT:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_left);
                            break;
                        case RIGHT:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_right);
                            break;
                        case TOP:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_up);
                            break;
                        case BOTTOM:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_down);
                            break;
                        case CENTER:
                            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_news));

                            tv_remote_ok.setTextColor(context.getResources().getColor(R.color.white));

                            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
                            break;
                        default:
                            // An unrecognised region draws nothing and posts no reset.
                            return false;
                    }
                    mHandler.postDelayed(runnable, 50);// 短暂延迟后恢复原样
                }

                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Every press reloads the device's IR library first and sends only from its success callback,
     * so a failed reload sends nothing and shows nothing. tag picks the message: 1 builds device
     * control JSON from the device id and netaddr, 0 builds key-file JSON from the reload result.
     * Both read ipaddr from the device's states JSON; if it is missing the JSONException is
     * printed and nothing is sent. Callers here pass 0 for mode, onof, temp, wind and winddir.
     */
    protected void toDoOrder(int mode, int onof, int temp, int wind, int winddir, int key, int tag) {
        TipHelper.vibrate(context, 100L);
        SmallHostRepository.getInstance().reloadIrLibrary(deviceInfoEntity.getDeviceid(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("", "");
                try {
                    if (tag == 1) {
                        String dataJson = JsonMessages.buildDeviceControlJson(new JSONObject(deviceInfoEntity.getStates()).getString("ipaddr"), deviceInfoEntity.getDeviceid(), deviceInfoEntity.getNetaddr(),
                                mode, onof, temp, wind, winddir, key);
                        // Both branches send with SHDevControl.IirControl to the device's
                        // extreadd; only the JSON body differs.
                        SmallHostRepository.getInstance().sendIrRequest(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(), SHDevControl.IirControl.getTypeValue(), dataJson, new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onFailure(String errorEvent, Object message) {

                            }
                        }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
                    } else if (tag == 0) {


                        try {
                            // object is the reload result; its string form must parse as JSON
                            // holding m_keyfile and device_id, or the inner catch prints the error
                            // and nothing is sent.
                            JSONObject ob = new JSONObject(object.toString());
                            String dataJson = JsonMessages.buildKeyFileControlJson(new JSONObject(deviceInfoEntity.getStates()).getString("ipaddr"), ob.getString("m_keyfile"), ob.getInt("device_id"),
                                    mode, onof, temp, wind, winddir, key);
                            SmallHostRepository.getInstance().sendIrRequest(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(), SHDevControl.IirControl.getTypeValue(), dataJson, new ResultCallback() {
                                @Override
                                public void onSuccess(Object object) {

                                }

                                @Override
                                public void onFailure(String errorEvent, Object message) {

                                }
                            }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String errorEvent, Object message) {

            }
        }, true, 3000L, XHCApplication.getStringResources(R.string.loading));

    }

}
