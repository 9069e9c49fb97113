/*
 * Shows and edits the power, set temperature, mode and fan speed of an air-conditioning device.
 * onCreate runs initDev, initView and initEvent in that order. initDev takes the device entity
 * from the intent and either seeds a default states JSON or decodes the existing one into array
 * indices. initView binds the widgets and paints them from those indices. Each button tap rewrites
 * one key of the entity's states JSON and stores a control type on the entity. regulate then sends
 * the entity, and updataView repaints from the reply. The int fields wind, mode and power are
 * positions in windArray, modeArray and powerArray, so the indices and the JSON strings must move
 * together.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can extend behaviour through the protected hooks initDefine and onEvent, and can
 * override regulate and the two view refreshers.
 */
public class MideaAirControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the states JSON that every command is built from. Click handlers rewrite it before
     * each send, and regulate also uses it as its lock object.
     */
    protected SHDeviceInfoEntity devInfo;
    private ImageView iv_tap_right;
    private TextView tv_temp_values;
    private TextView tv_temp_cur_mode, tv_temp_cur_windspeed;
    private ImageView iv_remote_temp_sub, iv_remote_temp_add;
    private ImageView iv_remote_air_power, iv_remote_air_windspeed, iv_remote_air_mode;
    private PercentLinearLayout lv_left_tab;
    /**
     * Set temperature shown in the view. It keeps 26 unless initDev finds a stored state, and each
     * tap on the minus or plus button moves it by one.
     */
    protected int currentTemp = 26;
    /**
     * Index into windArray, cycled through 0..3 by the fan-speed button. It becomes -1 when the
     * stored string is not in the array.
     */
    protected int wind = 0;
    /**
     * Index into modeArray, cycled through 0..4 by the mode button.
     */
    protected int mode = 0;
    /**
     * Index into powerArray, where 0 means "on" and 1 means "off". The default of 1 makes a device
     * with no stored state start as "off".
     */
    protected int power = 1;

    private TextView tv_temp_set;

    protected PercentLinearLayout ly_tap_right;

    private TextView tv_title;
    /**
     * Control type of the most recent command. The default branch of onClick resends with it, and
     * it is 0 until the first device button is tapped.
     */
    private int doControl;
    /**
     * Array position is the index kept in wind, so the order must match the cases in getWindType.
     * Note that index 0 is labelled with the wind3 string and index 2 with wind1.
     */
    protected String[] windArray = {"wind_height", "wind_middle", "wind_low", "wind_auto"};
    protected String[] modeArray = {"mode_hot", "mode_cool", "mode_wind", "dehumidify", "mode_auto"};
    /**
     * The power toggle and updateView both treat index 0 as on, so this order must not change.
     */
    protected String[] powerArray = {"on", "off"};


    /**
     * Left empty; listeners are attached by initEvent, which onCreate calls.
     */
    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midea_air_control_activity);
        // initDev must run first, because initView reads the device name and the decoded indices.
        // initEvent comes after initView because it needs the bound views.
        initDev();
        initView();
        initEvent();
        initDefine();

    }

    /**
     * Hook for subclasses that runs after views and listeners are ready; it does nothing here.
     */
    protected void initDefine() {
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        iv_remote_air_power.setOnClickListener(this);
        iv_remote_temp_sub.setOnClickListener(this);
        iv_remote_temp_add.setOnClickListener(this);
        iv_remote_air_mode.setOnClickListener(this);
        iv_remote_air_windspeed.setOnClickListener(this);

    }

    /**
     * Maps a power index to a label: 0 gives the openone string, 1 gives closeone, and any other
     * value gives an empty string.
     */
    private String getPower(int power) {
        String powerString = "";
        switch (power) {

            case 0:
                powerString = XHCApplication.getStringResources(R.string.openone);
                break;
            case 1:
                powerString = XHCApplication.getStringResources(R.string.closeone);
                break;

            default:
                break;
        }
        return powerString;
    }

    /**
     * Maps a fan-speed index to its label, with the label numbers reversed (0 gives wind3, 2 gives
     * wind1). Any index outside 0..3, including -1 from posInArray, shows "--".
     */
    private String getWindType(int wind) {
        String windString = "--";
        switch (wind) {

            case 0:
                windString = XHCApplication.getStringResources(R.string.wind3);
                break;
            case 1:
                windString = XHCApplication.getStringResources(R.string.wind2);
                break;
            case 2:
                windString = XHCApplication.getStringResources(R.string.wind1);
                break;
            case 3:
                windString = XHCApplication.getStringResources(R.string.wind_auto1);
                break;

            default:
                break;
        }
        return windString;
    }

    /**
     * Maps a mode index 0..4 to its label. Anything else, including -1, shows "--".
     */
    private String getmode(int mode) {
        String modeString = "--";
        switch (mode) {

            case 0:
                modeString = XHCApplication.getStringResources(R.string.wind_heat1);
                break;
            case 1:
                modeString = XHCApplication.getStringResources(R.string.wind_ol);
                break;
            case 2:
                modeString = XHCApplication.getStringResources(R.string.wind_wind);
                break;
            case 3:
                modeString = XHCApplication.getStringResources(R.string.outof_water);
                break;

            case 4:
                modeString = XHCApplication.getStringResources(R.string.auto1);
                break;
            default:
                break;
        }
        return modeString;
    }

    /**
     * The intent must carry a bundle under "devInfo" whose "dev_info_entity" entry is the
     * serialized device. A JSONException, such as states that are not valid JSON or a missing key,
     * is only printed. Any index decoded before the failing key keeps its new value, and the rest
     * keep their defaults.
     */
    private void initDev() {
        Bundle mBundle = getIntent().getBundleExtra("devInfo");
        devInfo = (SHDeviceInfoEntity) mBundle.getSerializable("dev_info_entity");
        try {
            JSONObject states_map = new JSONObject(devInfo.getStates());
            // A states object without "power" counts as uninitialised. Defaults are written from
            // the current fields: temp 26, windArray[0], modeArray[0] and powerArray[1], which is
            // "off".
            if (!states_map.has("power")) {
                states_map.put("temp", 26);
                states_map.put("wind_mode", windArray[wind]);
                states_map.put("mode", modeArray[mode]);
                states_map.put("power", powerArray[power]);
                devInfo.setStates(states_map.toString());
            } else {
                // The stored strings are turned back into indices, so "mode_cool" gives mode 1. A
                // string not found in its array gives -1.
                wind = posInArray(windArray, states_map.getString("wind_mode"));
                mode = posInArray(modeArray, states_map.getString("mode"));
                currentTemp = states_map.getInt("temp");
                power = posInArray(powerArray, states_map.getString("power"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The power icon is preset to off here and then set correctly by updateView at the end of this
     * method.
     */
    private void initView() {

        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(devInfo.getDevicename());
        iv_tap_right = (ImageView) findViewById(R.id.iv_tap_right);
        iv_tap_right.setImageResource(R.drawable.s_modify_1);
        ly_tap_right = (PercentLinearLayout) findViewById(R.id.ly_tap_right);
        // The right-hand area is hidden, and its image is still set so a subclass can make it
        // visible.
        ly_tap_right.setVisibility(View.INVISIBLE);
        iv_remote_air_power = (ImageView) findViewById(R.id.iv_remote_air_power);
        iv_remote_air_power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
        tv_temp_values = (TextView) findViewById(R.id.tv_temp_values);
        tv_temp_cur_mode = (TextView) findViewById(R.id.tv_temp_cur_mode);
        tv_temp_cur_windspeed = (TextView) findViewById(R.id.tv_temp_cur_windspeed);
        iv_remote_temp_sub = (ImageView) findViewById(R.id.iv_remote_temp_sub);
        iv_remote_temp_add = (ImageView) findViewById(R.id.iv_remote_temp_add);
        tv_temp_set = (TextView) findViewById(R.id.tv_temp_set);
        iv_remote_air_mode = (ImageView) findViewById(R.id.iv_remote_air_mode);
        iv_remote_air_windspeed = (ImageView) findViewById(R.id.iv_remote_air_windspeed);

        updateView();
    }

    /**
     * Every device button follows the same steps: parse the stored states, change one key and its
     * matching field, write the JSON back, set the control type on the entity, and call regulate.
     * The fields are advanced before the send and are not reverted on failure, so the next tap
     * continues from the new value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.ly_tap_right:
                onEvent(v);
                break;
            case R.id.iv_remote_temp_sub:
                if (devInfo == null) {
                    return;
                }
                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    // Each tap moves the value by one, for example 26 to 25, and it is sent with
                    // control type 65506, the same code the plus button uses.
                    currentTemp--;
                    states_map.put("temp", currentTemp);
                    doControl = 65506;
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case R.id.iv_remote_temp_add:
                if (devInfo == null) {
                    return;
                }
                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    currentTemp++;
                    states_map.put("temp", currentTemp);
                    doControl = 65506;
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_remote_air_mode:
                if (devInfo == null) {
                    return;
                }

                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    // Mode wraps after the last entry: 4 becomes 5 and is reset to 0 ("mode_hot").
                    mode++;
                    if (mode >= 5) {
                        mode = 0;
                    }
                    doControl = 65507;
                    states_map.put("mode", modeArray[mode]);
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                break;
            case R.id.iv_remote_air_power:
                if (devInfo == null) {
                    return;
                }

                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    // Any non-zero index, including -1 from an unknown stored string, switches to
                    // 0 ("on") with code 65512. Index 0 switches to 1 ("off") with code 65513.
                    if (power != 0) {
                        power = 0;
                        doControl = 65512;
                    } else if (power == 0) {
                        power = 1;
                        doControl = 65513;
                    }
                    states_map.put("power", powerArray[power]);
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_remote_air_windspeed:
                if (devInfo == null) {
                    return;
                }

                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    // Fan speed wraps from 3 back to 0, so the cycle is wind_height, wind_middle,
                    // wind_low, wind_auto, and then wind_height again.
                    wind++;
                    if (wind > 3) {
                        wind = 0;
                    }
                    states_map.put("wind_mode", windArray[wind]);
                    doControl = 65510;
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                // other views resend the current states with the last control type
                if (devInfo == null) {
                    return;
                }
                try {
                    JSONObject states_map = new JSONObject(devInfo.getStates());
                    devInfo.setStates(states_map.toString());
                    devInfo.setControltype(doControl);
                    regulate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    protected void onEvent(View v) {
    }

    /**
     * Sends the entity, which already carries its updated states and control type, through the
     * repository. On success the reply is cast to String and passed to updataView. Failures are
     * ignored, so the screen keeps showing the previous state.
     */
    protected void regulate() {

        synchronized (devInfo) {
            // The lock on devInfo covers only the act of issuing this call, not the later
            // callback.
            SmallHostRepository.getInstance().controlMideaDevice(devInfo, new ResultCallback() {
                @Override
                public void onFailure(String errorCode, Object message) {
                }

                @Override
                public void onSuccess(Object result) {
                    // 创建命令成功
                    updataView((String) result);
                }
            }, true, XHCApplication.getStringResources(R.string.loading), 3000, false);

        }

    }

    /**
     * Linear search that returns the first exact match, or -1 when nothing matches. val must be
     * non-null because equals is called on it.
     */
    protected int posInArray(String[] array, String val) {
        for (int i = 0; i < array.length; i++) {
            if (val.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects a reply of the form {"states": "<json text>"}, so the states are parsed twice. Only
     * the views change here; currentTemp, mode, wind and power keep whatever the click handler
     * set.
     */
    protected void updataView(String result) {
        try {

            JSONObject map = new JSONObject(result);
            // getString works because states arrives as a JSON string, not a nested object.
            String states = map.getString("states");
            JSONObject st = new JSONObject(states);
            if (st.get("power").toString().equals("on")) {
                iv_remote_air_power.setBackgroundResource(R.drawable.s_dev_temp_power_on);
            } else {
                iv_remote_air_power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
            }
            tv_temp_set.setText(st.get("temp") + "");
            // Mode and fan strings are mapped back to indices and then to labels. An unrecognised
            // string goes to -1 and is shown as "--".
            tv_temp_cur_mode.setText(getmode(posInArray(modeArray, st.get("mode") + "")));
            tv_temp_cur_windspeed.setText(getWindType(posInArray(windArray, st.get("wind_mode") + "")) + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints the views from the fields rather than from JSON. For example, power 1 shows the off
     * icon and mode 1 shows the wind_ol label.
     */
    protected void updateView() {
        iv_remote_air_power.setBackgroundResource(power == 0 ?
                R.drawable.s_dev_temp_power_on : R.drawable.s_dev_temp_power_off);
        tv_temp_set.setText(currentTemp + "");
        tv_temp_cur_mode.setText(getmode(mode));
        tv_temp_cur_windspeed.setText(getWindType(wind));
    }
}
