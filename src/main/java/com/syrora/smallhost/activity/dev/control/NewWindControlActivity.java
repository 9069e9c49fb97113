/*
 * Screen for a fresh-air device: it reads the device entity from the launching intent, turns the
 * JSON in its states into three small indexes (power, wind mode, humidifier) and shows them. Each
 * click changes one index, writes the matching string back into the states JSON and sends it
 * through regulate. A success reply is redrawn by updataView, and a failure puts back the snapshot
 * taken just before the change. Between resume and pause, a DeviceDataManager listener passes
 * pushed states for the same device id to updataView.
 */
package com.syrora.smallhost.activity.dev.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新风
 */
public class NewWindControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views bound in initView; the three image views and the back tab send their clicks to
     * onClick.
     */
    private PercentLinearLayout lv_left_tab;
    private TextView tv_title;
    private ImageView iv_fw_power;
    private TextView tv_fw_windspeed;
    private ImageView iv_fw_windspeed;
    private ImageView iv_fw_timer;
    private TextView tv_fw_state;
    /**
     * The power, wind and humidifier index fields select from these arrays. Clicks, the stored
     * states read in initDev and the states that updataView shows change those fields.
     */
    private String[] powerArray = {"on", "off"};
    private String[] windArray = {"wind_height", "wind_low", "wind_stop", "wind_blank"};
    private String[] humidifierArray = {"on", "off"};

    private SHDeviceInfoEntity devInfo;
    private int doControl;
    /**
     * Power index into powerArray, so 0 means "on" and 1 means "off"; it starts at 1 and keeps
     * that when the stored states have no power key.
     */
    private int power = 1;
    /**
     * Wind index into windArray; posInArray gives -1 for a missing or unknown mode, which
     * getWindType shows as "--".
     */
    private int wind = 0;
    /**
     * Humidifier index into humidifierArray, 0 for "on" and 1 for "off"; it can also be -1 after
     * an unmatched value.
     */
    private int humidifier = 0;
    /**
     * Snapshot of the states string and the three indexes, taken in onClick before each change so
     * onFailure in regulate can restore them.
     */
    private String prevStates;
    private int prevPower;
    private int prevWind;
    private int prevHumidifier;

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * Maps a windArray index to display text; -1 or anything above 3 gives "--".
     */
    private String getWindType(int wind) {
        switch (wind) {
            case 0:
                return XHCApplication.getStringResources(R.string.wind3);
            case 1:
                return XHCApplication.getStringResources(R.string.wind1);
            case 2:
                return XHCApplication.getStringResources(R.string.stop_wind);
            case 3:
                return XHCApplication.getStringResources(R.string.sleep_wind);
            default:
                return "--";
        }
    }

    /**
     * The argument is a humidifier index: 0 ("on") gives openone, 1 ("off") gives closeone,
     * anything else an empty string.
     */
    private String getWet(int wind) {
        switch (wind) {
            case 1:
                return XHCApplication.getStringResources(R.string.closeone);
            case 0:
                return XHCApplication.getStringResources(R.string.openone);
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        // The back tab is handled before the devInfo check, so it closes the screen even without
        // an entity.
        if (v.getId() == R.id.lv_left_tab) {
            finish();
            return;
        }
        if (null == devInfo) return;
        try {
            // Parsing comes before the snapshot, so invalid JSON throws here and leaves every
            // field unchanged.
            JSONObject jsonInfo = new JSONObject(devInfo.getStates());
            prevStates = devInfo.getStates();
            prevPower = power;
            prevWind = wind;
            prevHumidifier = humidifier;
            switch (v.getId()) {
                case R.id.iv_fw_power:
                    // power only ever holds 0 or 1 here, since initDev, updataView and the restore
                    // in onFailure set no other value.
                    if (power == 0) {
                        power = 1;
                    } else if (power == 1) {
                        power = 0;
                    }
                    jsonInfo.put("power", powerArray[power]);
                    break;
                case R.id.iv_fw_timer:
                    // Any value other than 0, including -1 from an unknown reported value, becomes
                    // 0, so "on" is written next.
                    if (humidifier == 0) {
                        humidifier = 1;
                    } else {
                        humidifier = 0;
                    }
                    jsonInfo.put("humidifier", humidifierArray[humidifier]);
                    break;
                case R.id.iv_fw_windspeed:
                    // Cycles 0, 1, 2, 3 and back: from 3 the increment gives 4, which wraps to 0;
                    // from -1 it lands on 0.
                    wind++;
                    if (wind > 3) {
                        wind = 0;
                    }
                    jsonInfo.put("wind_mode", windArray[wind]);
                    break;
                default:
                    break;
            }
            // The new JSON replaces the entity's states before sending so the request carries it;
            // onFailure undoes this with prevStates.
            devInfo.setStates(jsonInfo.toString());
            devInfo.setControltype(1);
            regulate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void regulate() {
        synchronized (devInfo) {
            SmallHostRepository.getInstance().controlMideaDevice(devInfo, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The reply must be a String of JSON whose "states" value is itself a
                            // JSON string.
                            updataView((String) obj);
                        }

                        @Override
                        public void onFailure(String msg, Object obj) {
                            // Restores the values saved in onClick so the next click starts from
                            // the last confirmed state; no view is redrawn because onClick changed
                            // none.
                            devInfo.setStates(prevStates);
                            power = prevPower;
                            wind = prevWind;
                            humidifier = prevHumidifier;
                        }
                    },
                    true, XHCApplication.getStringResources(R.string.loading), 3000L, false);
        }
    }

    /**
     * 获取设备实时数据
     */
    private void updataData() {
        // Both callbacks are empty, so this request never updates the views itself.
        if (null != devInfo)
            SmallHostRepository.getInstance().controlDeviceByType(devInfo.getDeviceid(), devInfo.getExtreadd(),
                    devInfo.getNetaddr(), devInfo.getDev_key(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                        }

                        @Override
                        public void onFailure(String msg, Object obj) {
                        }
                    }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
    }

    private void updataView(String data) {
        try {
            // Example:
            // {"states":"{\"power\":\"on\",\"wind_mode\":\"wind_low\",\"humidifier\":\"off\"}"}
            // gives power 0, wind 1 and humidifier 1.
            JSONObject obj = new JSONObject(data);
            String states = obj.getString("states");
            JSONObject jsonInfo = new JSONObject(states);
            // get throws JSONException for a missing key, so the update stops at that key and the
            // later fields and views keep their old values.
            if (jsonInfo.get("power").toString().equals("on")) {
                power = 0;
                iv_fw_power.setBackgroundResource(R.drawable.s_dev_temp_power_on);
            } else {
                power = 1;
                iv_fw_power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
            }
            // Appending "" turns any JSON value into text before matching; an unknown mode yields
            // -1 and the text "--".
            wind = posInArray(windArray, jsonInfo.get("wind_mode") + "");
            tv_fw_windspeed.setText(getWindType(wind));
            humidifier = posInArray(humidifierArray, jsonInfo.get("humidifier") + "");
            tv_fw_state.setText(getWet(humidifier));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive linear search returning the first matching index, or -1.
     */
    private int posInArray(String a[], String str) {
        for (int i = 0; i < a.length; i++) {
            if (str.equals(a[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is set on each resume and cleared in onPause.
        DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
            @Override
            public void onStateClick(int deviceID, Object obj) {
                // Pushes for other devices are ignored; the payload goes to updataView, so it
                // needs the same shape as a control reply.
                if (deviceID == devInfo.getDeviceid()) {
                    updataView((String) obj);
                }

            }

            @Override
            public void onBackFailure(String msg, Object obj) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceDataManager.getInstance().clearStateListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulate_new_wind);
        // initDev must run first: initView reads the device name and the power index, and
        // updataData needs the entity's ids.
        initDev();
        initView();
        updataData();
    }

    private void initDev() {
        // 获取intent里的属性值
        Intent intent = this.getIntent();
        // The entity sits in a bundle extra named devInfo under the key dev_info_entity; both must
        // be present.
        Bundle bd = intent.getBundleExtra("devInfo");
        devInfo = (SHDeviceInfoEntity) bd.getSerializable("dev_info_entity");
        try {
            JSONObject jsonInfo = new JSONObject(devInfo.getStates());
            // States without a power key keep the defaults: off, wind index 0 and humidifier index
            // 0.
            if (!jsonInfo.has("power")) {
                jsonInfo.put("power", powerArray[power]);
                jsonInfo.put("wind_mode", windArray[wind]);
                jsonInfo.put("humidifier", humidifierArray[humidifier]);
            } else {
                power = jsonInfo.get("power").toString().equals("on") ? 0 : 1;
                // opt returns null for a missing key; it becomes "null" and maps to -1, where get
                // would have thrown.
                wind = posInArray(windArray, jsonInfo.opt("wind_mode") + "");
                humidifier = posInArray(humidifierArray, jsonInfo.opt("humidifier") + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        lv_left_tab.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(devInfo.getDevicename());
        tv_fw_windspeed = (TextView) findViewById(R.id.tv_fw_windspeed);
        tv_fw_state = (TextView) findViewById(R.id.tv_fw_state);
        iv_fw_power = (ImageView) findViewById(R.id.iv_fw_power);
        // Index 0 means on, so the icon matches what initDev read.
        iv_fw_power.setBackgroundResource(power == 0 ? R.drawable.s_dev_temp_power_on : R.drawable.s_dev_temp_power_off);
        iv_fw_power.setOnClickListener(this);
        iv_fw_windspeed = (ImageView) findViewById(R.id.iv_fw_windspeed);
        iv_fw_windspeed.setOnClickListener(this);
        iv_fw_timer = (ImageView) findViewById(R.id.iv_fw_timer);
        iv_fw_timer.setOnClickListener(this);
    }

}
