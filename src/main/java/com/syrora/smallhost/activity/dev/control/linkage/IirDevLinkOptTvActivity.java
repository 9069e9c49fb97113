/*
 * Lets the user pick one TV remote key for an infrared device and returns that choice as a scene
 * entry in the activity result, without sending anything to the device. The incoming device and an
 * int tag arrive in the Intent: tag 1 loads the device's learned key codes so that unlearned keys
 * can be refused, and tag 0 loads key-file data used when saving. Button taps and direction-pad
 * regions both lead to keyOnThat, which records the key value and its code from
 * GlobalConstant.irTvKeyValueLink. The right title button runs keepKey, which writes control JSON
 * from the recorded values into the device and returns it with result code 2. Releasing a finger
 * on the direction pad shows a pressed image, and a delayed runnable restores the default look.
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
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.RegionView;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives key values as Integer tags on views or as direction codes from RegionView, and holds
 * the latest choice until keepKey saves it.
 */
public class IirDevLinkOptTvActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_right;
    /**
     * Region indexes compared with regionview.touchRegion in onTouch to pick the pressed image.
     */
    private final int LEFT = 0;
    private final int TOP = 1;
    private final int RIGHT = 2;
    private final int BOTTOM = 3;
    private final int CENTER = 4;
    @ViewInject(id = R.id.regionview)
    RegionView regionview;
    private TextView volUp;
    private TextView volDown;
    private TextView eventUp;
    private TextView eventDwon;
    private TextView returnTv;
    private TextView menuTv;
    private ImageView modeTv;
    private ImageView muteTv;
    private ImageView power;

    /**
     * Codes of the keys the device has learned. It is filled asynchronously only when tag is 1,
     * and stays null until that load succeeds, so keyOnThat refuses every key while it is null.
     */
    protected ArrayList<Integer> allKeyInfo;

    /**
     * Last chosen key value (a view tag or a direction key value); both fields stay 0 until a key
     * is accepted, so saving with no choice writes 0 for both.
     */
    protected int iKeyValue;
    /**
     * The code that irTvKeyValueLink maps iKeyValue to, saved alongside it.
     */
    protected int iKeyValueThree;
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
    @ViewInject(click = "onClick", id = R.id.ly_remote_num)
    PercentLinearLayout ly_remote_num;

    @ViewInject(click = "onClick", id = R.id.tv_remote_num)
    TextView tv_remote_num;
    @ViewInject(click = "onClick", id = R.id.tv_remote_num_more)
    TextView tv_remote_num_more;
    @ViewInject(click = "onClick", id = R.id.tv_remote_ok)
    TextView tv_remote_ok;
    @ViewInject(click = "onClick", id = R.id.iv_remote_bg)
    ImageView ivControlbg;
    private TextView num;

    protected int dev_id;
    protected String ip;
    protected SHDeviceInfoEntity dev;
    /**
     * With the default 2 nothing is loaded, keyOnThat skips the learned-key check, and keepKey
     * writes an empty states string.
     */
    protected int tag = 2;// 0: key file, 1: learned keys of the device

    /**
     * keyfile
     */
    protected String keyFile = "";

    /**
     * Collects the key views set up in initView, including the number keys.
     */
    protected ArrayList<View> uiDrawArray;

    /**
     * Reads the device from "dev_info" and its IP from the "ipaddr" field of its states JSON; if
     * that JSON is bad, ip stays null. The loads run asynchronously, so onCreate continues before
     * their results arrive.
     */
    private void getIntentData() {
        Intent i = getIntent();
        dev = (SHDeviceInfoEntity) i.getSerializableExtra("dev_info");
        try {
            JSONObject states = new JSONObject(dev.getStates());
            ip = states.getString("ipaddr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Missing extra falls back to 2, the mode that loads nothing.
        tag = i.getIntExtra("tag", 2);
        if (tag == 1) {
            // On success the result is cast to a list of Integer codes. Failure is ignored, which
            // leaves allKeyInfo null and makes every key count as unlearned.
            SmallHostRepository.getInstance().loadIrKeysByDevice(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onSuccess(Object results) {
                    allKeyInfo = (ArrayList<Integer>) results;
                }
                @Override
                public void onFailure(String msg, Object results) {

                }
            }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
        } else if (tag == 0) {
            // On success this fills keyFile and dev_id for keepKey. On bad JSON they keep their
            // defaults, "" and 0. A failure closes the screen.
            SmallHostRepository.getInstance().reloadIrLibrary(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onSuccess(Object results) {
                    try {
                        JSONObject irJson = new JSONObject(results.toString());
                        keyFile = irJson.getString("m_keyfile");
                        dev_id = irJson.getInt("device_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String msg, Object results) {
                    ToastUtil.showTextToast(IirDevLinkOptTvActivity.this, XHCApplication.getStringResources(R.string.fail));
                    finish();
                }
            }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
        }

    }

    /**
     * The order is required: initView reads dev, which getIntentData sets, and initEvent registers
     * listeners on views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_ir_tv_control_opt);
        getIntentData();
        initView();
        initEvent();
    }

    private void initEvent() {
        // The region view gets a touch listener for the pressed look and a click listener for the
        // key choice; onTouch returns false so the two can work side by side.
        regionview.setOnTouchListener(this);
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

    /**
     * The number passed with each lookup is the key value that a tap on that view later sends to
     * keyOnThat through onClick.
     */
    private void initView() {
        iv_right.setImageResource(R.drawable.s_modify_0);
        tvTitle.setText(dev.getDevicename());
        uiDrawArray = new ArrayList<View>();

        volUp = ViewUtils.findAndTagView(this, volUp,
                R.id.tv_remote_vol_add, 3, uiDrawArray);
        volDown = ViewUtils.findAndTagView(this, volDown,
                R.id.tv_remote_vol_sub, 4, uiDrawArray);
        eventUp = ViewUtils.findAndTagView(this, eventUp,
                R.id.tv_remote_ch_add, 1, uiDrawArray);
        eventDwon = ViewUtils.findAndTagView(this, eventDwon,
                R.id.tv_remote_ch_sub, 2, uiDrawArray);
        modeTv = ViewUtils.findAndTagView(this, modeTv,
                R.id.iv_remote_mode, 31, uiDrawArray);
        muteTv = ViewUtils.findAndTagView(this, muteTv,
                R.id.iv_remote_mute, 14, uiDrawArray);
        menuTv = ViewUtils.findAndTagView(this, menuTv,
                R.id.tv_remote_menu, 15, uiDrawArray);
        returnTv = ViewUtils.findAndTagView(this, returnTv,
                R.id.tv_remote_return, 16, uiDrawArray);
        power = ViewUtils.findAndTagView(this, power,
                R.id.iv_remote_power, 0, uiDrawArray);

        // Digit keys carry 20 to 29 (digit 0 is 20, digit 1 is 21) and the more key carries 30.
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

    /**
     * In learned-key mode the key's mapped code must be in allKeyInfo; otherwise a toast appears
     * and the previous choice stays. Example: centre press gives toDirOrder(817), then
     * keyOnThat(12), then iKeyValueThree = irTvKeyValueLink.get(12).
     */
    private void keyOnThat(int iKeyValue) {
        if (tag == 1 && (allKeyInfo == null || !allKeyInfo.contains(GlobalConstant.irTvKeyValueLink.get(iKeyValue)))) {
            ToastUtil.showTextToast(IirDevLinkOptTvActivity.this,
                    XHCApplication.getStringResources(R.string.iir_key_unlearn));
            return;
        }
        TipHelper.vibrate(context, 100L);
        iKeyValueThree = GlobalConstant.irTvKeyValueLink.get(iKeyValue);

        // Each accepted key replaces the previous one; only the last one is saved.
        this.iKeyValue = iKeyValue;
    }

    /**
     * Turns RegionView codes into key values: top 818 to 77, bottom 819 to 78, left 820 to 79,
     * right 821 to 80, centre 817 to 12. Any other code vibrates and returns without choosing a
     * key.
     */
    private void toDirOrder(int id) {
        int i = 0;
        TipHelper.vibrate(context, 100L);
        switch (id) {
            case 818:
                i = 77;
                break;
            case 820:
                i = 79;
                break;
            case 821:
                i = 80;
                break;
            case 819:
                i = 78;
                break;
            case 817:
                i = 12;
                break;
            default:
                return;
        }
        keyOnThat(i);
    }

    /**
     * Left empty; setup runs from onCreate instead.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {
        // The fixed ids are checked before the tag branch, so back, number-pad toggle and save
        // never count as key presses.
        if (v.getId() == R.id.lv_left_tab) {
            finish();
        } else if (v.getId() == R.id.tv_remote_num) {
            // Shows or hides the number pad each time it is tapped.
            ly_remote_num
                    .setVisibility(ly_remote_num.getVisibility() == View.VISIBLE
                            ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.iv_tap_right) {
            keepKey();
        } else if (v.getTag() instanceof Integer) {
            // Only a view that carries an Integer tag reaches this branch, because the tag is
            // passed on as the key value.
            keyOnThat((Integer) v.getTag());
        }
    }

    /**
     * Builds states according to tag: tag 0 uses keyFile and dev_id from reloadIrLibrary, tag 1
     * uses the device id and net address, and together with the ip both take the chosen key
     * values. The result is stored on dev and returned under "dev_info_return".
     */
    protected void keepKey() {
        Intent intent = new Intent();
        String states = "";
        if (tag == 0) {
            states = JsonMessages.buildKeyFileControlJson(ip, keyFile, dev_id, 0, 0, 0, 0, iKeyValue, iKeyValueThree);
        } else if (tag == 1) {
            states = JsonMessages.buildDeviceControlJson(ip, dev.getDeviceid(), dev.getNetaddr(), 0, 0, 0, 0, iKeyValue, iKeyValueThree);
        }
        dev.setStates(states);
        // Must come before the entity copy below, which reads the control type back from dev.
        dev.setControltype(SHDevControl.IirControl.getTypeValue());
        SHSceneDevSetEntity entity = new SHSceneDevSetEntity();
        entity.setDeviceid(dev.getDeviceid());
        entity.setControltype(dev.getControltype());
        entity.setDevicename(dev.getDevicename());
        entity.setStates(dev.getStates());
        entity.setRoomid(dev.getRoomid());
        // Keeps the scene ids of an existing entry so the returned entity refers to the same scene
        // record; a new entry has none.
        if (dev.getSceneDevSetEntity() != null) {
            entity.setScenecontrolid(dev.getSceneDevSetEntity().getScenecontrolid());
            entity.setSceneid(dev.getSceneDevSetEntity().getSceneid());
        }
        dev.setSceneDevSetEntity(entity);
        intent.putExtra("dev_info_return", dev);
        // Result code 2 is what the caller receives along with the updated device.
        setResult(2, intent);
        finish();
    }


    /**
     * Reacts only to ACTION_UP on the region view. Returning false leaves the event unconsumed, so
     * RegionView can still report the click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.equals(regionview)) {
                    // Drops any reset still pending from an earlier release so it cannot restore
                    // the default image right after the new one is set.
                    mHandler.removeCallbacks(runnable);
                    switch (regionview.touchRegion) {
                        case LEFT:
                            this.ivControlbg
                                    .setImageResource(R.drawable.s_remote_tv_left);
                            break;
                        case TOP:
                            this.ivControlbg
                                    .setImageResource(R.drawable.s_remote_tv_up);
                            break;
                        case RIGHT:
                            this.ivControlbg
                                    .setImageResource(R.drawable.s_remote_tv_right);
                            break;
                        case BOTTOM:
                            this.ivControlbg
                                    .setImageResource(R.drawable.s_remote_tv_down);
                            break;
                        case CENTER:
                            // A centre press also highlights the OK label, which the reset
                            // runnable restores.
                            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_news));
                            tv_remote_ok.setTextColor(context.getResources()
                                    .getColor(R.color.white));
                            this.ivControlbg
                                    .setImageResource(R.drawable.s_remote_tv_mid);
                            break;
                        default:
                            // An unknown region returns early, so no reset is posted and the
                            // current image stays.
                            return false;
                    }
                    // restore the default look of the direction pad shortly after release
                    mHandler.postDelayed(runnable, 50);
                }
                break;
        }
        return false;
    }

    /**
     * Used only to post and remove the reset runnable; handleMessage adds nothing. Created with no
     * Looper argument, it posts to the thread that builds the activity, so the runnable touches
     * views on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Restores the transparent OK background, its default text colour and the centre pad image 50
     * ms after a release.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_transparency));
            tv_remote_ok.setTextColor(context.getResources()
                    .getColor(R.color.s_text_host));
            ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
        }
    };

}
