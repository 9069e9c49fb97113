/*
 * Lets the user pick one TV remote key for an IR linkage and hands it back to the calling screen.
 * On create it reads the device from the intent and takes its IP from the device's states JSON.
 * The "tag" extra then chooses how keys are checked and saved: tag 1 loads the device's learned
 * key list, and tag 0 reloads the IR library to get a key file and device id. Every key view
 * carries an Integer tag, and both button clicks and direction taps on the RegionView go through
 * keyOnThat, which records the chosen key. The save button needs a chosen key; keepKey builds a
 * states JSON from that key, writes it onto the device and finishes with result code 2.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.RegionView;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IirDevLinkageOptTvActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Device received in the intent; keepKey overwrites its states and control type and returns it
     * to the caller.
     */
    protected SHDeviceInfoEntity dev;
    /**
     * Filled asynchronously only on the tag 1 path. It stays null until that load succeeds, and
     * while it is null keyOnThat rejects every key.
     */
    protected ArrayList<Integer> allKeyInfo;
    /**
     * Set only when the tag 0 library reload succeeds; otherwise it stays 0 and keepKey still uses
     * it.
     */
    protected int dev_id;
    /**
     * Read from the "ipaddr" field of the device states; it stays null if that JSON cannot be
     * parsed.
     */
    protected String ip;
    protected ArrayList<View> uiDrawArray;
    /**
     * Linked value that GlobalConstant.irTvKeyValueLink gives for iKeyValue; both go into the
     * saved states JSON.
     */
    protected int iKeyValueThree;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num)
    TextView tv_remote_num;
    @ViewInject(click = "onClick", id = R.id.ly_remote_num)
    PercentLinearLayout ly_remote_num;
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
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_0)
    TextView tv_remote_num_0;
    @ViewInject(click = "onClick", id = R.id.tv_remote_ok)
    TextView tv_remote_ok;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_more)
    TextView tv_remote_num_more;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_right;
    @ViewInject(click = "onClick", id = R.id.iv_remote_bg)
    ImageView ivControlbg;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    private TextView volUp, volDown, eventUp, eventDwon, menuTv, returnTv, num;
    private ImageView muteTv, modeTv, power;

    /**
     * Compared with regionview.touchRegion in onTouch to choose the highlight image.
     */
    private final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, CENTER = 4;

    /**
     * -1 means no key has been chosen yet, so the save button only shows a warning.
     */
    protected int iKeyValue = -1;// 按键数值
    /**
     * Only 0 and 1 choose a load path and a JSON format. Any other value loads nothing and saves
     * an empty states string.
     */
    protected int tag = 2;// 标识从哪个界面来的；
    /**
     * Filled from "m_keyfile" in the tag 0 reload response; empty otherwise.
     */
    protected String keyFile = "";
    @ViewInject(id = R.id.regionview)
    RegionView regionview;

    /**
     * Used only to post and cancel the runnable that resets the pad highlight.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_ir_tv_control_opt);
        // Must run before initView, which reads dev for the title.
        getIntentData();
        initView();
        // Runs after initView, because the views it wires are looked up there.
        initEvent();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        dev = (SHDeviceInfoEntity) intent
                .getSerializableExtra("dev_info");
        // A parse failure is only printed, which leaves ip null.
        try {
            ip = new JSONObject(dev.getStates()).getString("ipaddr");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tag = intent.getIntExtra("tag", 2);

        if (tag == 1) {
            // Tag 1 path. A failed load is ignored, so allKeyInfo stays null and keyOnThat then
            // refuses every key.
            SmallHostRepository.getInstance().loadIrKeysByDevice(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onFailure(String errorMsg, Object obj) {
                }

                @Override
                public void onSuccess(Object obj) {
                    allKeyInfo = (ArrayList<Integer>) obj;
                }
            }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
        } else if (tag == 0) {
            // Tag 0 path. Without a key file nothing can be saved, so a failed reload shows a
            // toast and closes the screen.
            SmallHostRepository.getInstance().reloadIrLibrary(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onFailure(String errorMsg, Object obj) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
                    finish();
                }

                @Override
                public void onSuccess(Object obj) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(obj.toString());
                        // keyFile is read before device_id, so a response without device_id still
                        // keeps the key file.
                        keyFile = jsonObject.getString("m_keyfile");
                        dev_id = jsonObject.getInt("device_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
        }
    }

    private void initEvent() {
        regionview.setOnTouchListener(this);
        // Each region passes a code from 817 to 821 to toDirOrder, which turns it into a key
        // value.
        regionview.setListener(new RegionView.RegionViewClickListener() {

            @Override
            public void clickTop() {
                toDirOrder(818);
            }

            @Override
            public void clickRight() {
                toDirOrder(821);
            }

            @Override
            public void clickLeft() {
                toDirOrder(820);
            }

            @Override
            public void clickCenter() {
                toDirOrder(817);
            }

            @Override
            public void clickBottom() {
                toDirOrder(819);
            }

        });

        // These nine views get their click listener here because they are looked up in initView
        // and are not injected.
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

    private void initView() {
        iv_right.setImageResource(R.drawable.s_modify_0);
        tvTitle.setText(dev.getDevicename());
        uiDrawArray = new ArrayList<View>();

        // Each view is tagged with its key value and added to uiDrawArray. For example, tapping
        // volume up passes tag 3 through onClick to keyOnThat.
        volUp = ViewUtils.findAndTagView(this, volUp, R.id.tv_remote_vol_add, 3, uiDrawArray);
        volDown = ViewUtils.findAndTagView(this, volDown, R.id.tv_remote_vol_sub, 4, uiDrawArray);
        eventUp = ViewUtils.findAndTagView(this, eventUp, R.id.tv_remote_ch_add, 1, uiDrawArray);
        eventDwon = ViewUtils.findAndTagView(this, eventDwon, R.id.tv_remote_ch_sub, 2, uiDrawArray);
        modeTv = ViewUtils.findAndTagView(this, modeTv, R.id.iv_remote_mode, 31, uiDrawArray);
        muteTv = ViewUtils.findAndTagView(this, muteTv, R.id.iv_remote_mute, 14, uiDrawArray);
        menuTv = ViewUtils.findAndTagView(this, menuTv, R.id.tv_remote_menu, 15, uiDrawArray);
        returnTv = ViewUtils.findAndTagView(this, returnTv, R.id.tv_remote_return, 16, uiDrawArray);
        power = ViewUtils.findAndTagView(this, power, R.id.iv_remote_power, 0, uiDrawArray);

        // Digits 1 to 9 get tags 21 to 29, digit 0 gets 20 and "more" gets 30. These views are
        // injected with click="onClick", so they need no listener here.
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
    protected void initViews() {
    }

    /**
     * Puts the OK button and the pad image back to neutral; onTouch posts it 50 ms after a
     * highlight.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_remote_ok.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.color.bg_transparency));
            tv_remote_ok.setTextColor(context.getResources().getColor(
                    R.color.s_text_host));
            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled. Returning false leaves the event to RegionView, which still
        // fires its click listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.equals(regionview)) {
                    // Cancels any pending reset so that the 50 ms timer starts again from this
                    // tap.
                    mHandler.removeCallbacks(runnable);
                    switch (regionview.touchRegion) {
                        case LEFT:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_left);
                            break;
                        case TOP:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_up);
                            break;
                        case RIGHT:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_right);
                            break;
                        case BOTTOM:
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_down);
                            break;
                        case CENTER:
                            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_news));
                            tv_remote_ok.setTextColor(context.getResources()
                                    .getColor(R.color.white));
                            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
                            break;
                        default:
                            // An unknown region shows no highlight and posts no reset.
                            return false;
                    }
                    mHandler.postDelayed(runnable, 50);
                }
                break;
        }
        return false;
    }

    protected void keepKey() {
        Intent myIntent = new Intent();
        String states = "";
        // Tag 0 saves with the key file and dev_id; tag 1 saves with the device id and net
        // address. Both pass the chosen key and its linked value.
        if (tag == 0) {
            states = JsonMessages.buildKeyFileControlJson(ip,
                    keyFile, dev_id, 0, 0, 0, 0,
                    iKeyValue, iKeyValueThree);
        } else if (tag == 1) {
            states = JsonMessages.buildDeviceControlJson(ip, dev.getDeviceid(),
                    dev.getNetaddr(), 0, 0, 0, 0, iKeyValue, iKeyValueThree);
        }

        dev.setStates(states);
        // Marks the returned device as IR-controlled so the caller treats the states string as an
        // IR command.
        dev.setControltype(SHDevControl.IirControl.getTypeValue());

        myIntent.putExtra("dev_info_return", dev);
        setResult(2, myIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any other click on a view with an Integer tag is read as a key through that tag.
        if (v.getId() == R.id.lv_left_tab) {
            finish();
        } else if (v.getId() == R.id.tv_remote_num) {
            // Shows or hides the number pad.
            if (ly_remote_num.getVisibility() == View.VISIBLE) {
                ly_remote_num.setVisibility(View.GONE);
            } else {
                ly_remote_num.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.iv_tap_right) {
            // Saving needs a chosen key, and iKeyValue still holds -1 until keyOnThat accepts one.
            if (iKeyValue == -1) {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_link_keep_with_warn));
            } else {
                keepKey();
            }
        } else if (v.getTag() instanceof Integer) {
            keyOnThat((Integer) v.getTag());
        }
    }

    private void keyOnThat(int keyValue) {
        // On the tag 1 path a key is accepted only if its linked value appears in the learned
        // list. On other paths every key is accepted.
        if (tag == 1 && (allKeyInfo == null || !allKeyInfo.contains(GlobalConstant.irTvKeyValueLink.get(keyValue)))) {
            // 该数字键在学习设备里面没有相对应的键；
            ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
            return;
        }

        // Vibrates for 100 ms only after the key passes the check above.
        TipHelper.vibrate(context, 100L);
        iKeyValueThree = GlobalConstant.irTvKeyValueLink.get(keyValue);
        // The chosen key and its linked value are always set together, so keepKey sees a matching
        // pair.
        iKeyValue = keyValue;

    }

    private void toDirOrder(int directionKey) {
        TipHelper.vibrate(context, 100L);
        // Maps a region code to a key value. For example, clickTop passes 818, which becomes key
        // 77, and center passes 817, which becomes key 12.
        int keyValue = 0;
        switch (directionKey) {
            case 817:
                keyValue = 12;
                break;
            case 818:
                keyValue = 77;
                break;
            case 819:
                keyValue = 78;
                break;
            case 820:
                keyValue = 79;
                break;
            case 821:
                keyValue = 80;
                break;

            // An unknown code returns here, after the vibration has already fired, and selects no
            // key.
            default:
                return;
        }

        keyOnThat(keyValue);
    }
}
