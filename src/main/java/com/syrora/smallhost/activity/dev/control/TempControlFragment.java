/*
 * Shows and controls a thermostat-style device whose serialized entity arrives in the fragment
 * arguments. onCreateView injects the views, reads the entity, draws its states JSON through
 * refreshView and then calls initData, which sends a request whose callbacks do nothing. While the
 * fragment is resumed, a DeviceStateListener takes pushes for this device id and passes their
 * "states" string to refreshView, which also stores it on the entity. Clicks go through onClick to
 * controlDev, which edits a copy of the stored states and sends it with a control code. The fields
 * set_tmpr, mode, wind_mode and is_open are filled by refreshView and read by controlDev and
 * onClick.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.TimePickerDialog;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.TempCotrolEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several injected views name "onClick" in their annotation, and the onClick below handles them by
 * switching on view id.
 */
public class TempControlFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.tv_temp_values)
    TextView tvTempValues;

    @ViewInject(id = R.id.tv_temp_set)
    TextView tvTempSetValue;

    @ViewInject(id = R.id.tv_temp_timer_state)
    TextView tvTimer_state;

    @ViewInject(id = R.id.tv_temp_timer_time)
    TextView tvTimer_time;

    @ViewInject(click = "onClick", id = R.id.btn_temp_add)
    ImageView btnTempAdd;

    @ViewInject(click = "onClick", id = R.id.btn_temp_sub)
    ImageView btnTempSub;

    @ViewInject(click = "onClick", id = R.id.iv_temp_windspeed)
    ImageView ivWindspeed;

    @ViewInject(id = R.id.tv_temp_cur_windspeed)
    TextView tvCur_windspeed;

    @ViewInject(id = R.id.tv_temp_cur_mode)
    TextView tvCur_mode;

    @ViewInject(click = "onClick", id = R.id.iv_temp_mode)
    ImageView ivTempMode;

    @ViewInject(click = "onClick", id = R.id.iv_temp_timer)
    ImageView ivTimer;

    @ViewInject(click = "onClick", id = R.id.iv_temp_power)
    ImageView ivPower;

    /**
     * Hour and minute picked in the timer dialog, kept only so that controlDev(6) can put them
     * into the command.
     */
    private int setHour;//小时
    private int setMin;//分钟
    private String wind_mode;
    private String power;
    private int set_tmpr;
    private String devName;
    private String roomName;
    private int real_tmpr;

    /**
     * Timer hour and minute read from the device state; they are shown on screen and used as the
     * picker's first selection.
     */
    private int tempHour;
    private int tempMin;
    private String mode;
    /**
     * Tracks whether the last power value was "on"; onClick uses it to block the temperature, wind
     * and mode buttons, so those stay inert until a state with power "on" is drawn.
     */
    private boolean is_open = false;
    String func_command;
    private SHDeviceInfoEntity deviceInfoEntity;
    /**
     * The array order is the cycle for mode changes, and indices matter elsewhere: 2 (mode_wind)
     * limits the wind cycle, and 3 and 4 (sleep modes) block wind changes.
     */
    private String[] tempMode = new String[]{"mode_cool", "mode_hot", "mode_wind", "mode_coolsleep", "mode_hotsleep"};
    /**
     * The array order is the cycle for wind changes in controlDev type 5.
     */
    private String[] windSpeed = new String[]{"wind_low", "wind_middle", "wind_height", "wind_auto"};

    /**
     * Type selects the action: 1 power toggle, 2 raise, 3 lower, 4 next mode, 5 next wind speed, 6
     * timer; it needs deviceInfoEntity and builds from its stored states string.
     */
    private void controlDev(int type) {
        if (deviceInfoEntity == null)
            return;
        String states = deviceInfoEntity.getStates();
        int controlCode = 0;
        try {
            JSON.parseObject(states);
            JSONObject newJson = new JSONObject(states);
            // The value is discarded, but getInt throws JSONException when "value" is missing or
            // not numeric, which is caught below and skips the send; getString on "power" acts the
            // same way.
            newJson.getInt("value");
            String power = newJson.getString("power");
            // Any power string other than "on" counts as off, so the toggle turns it on with code
            // 240 and value 100; "on" becomes "off" with code 241 and value 0.
            if (type == 1) {
                if ("on".equals(power)) {
                    controlCode = 241;
                    newJson.put("power", "off");
                    newJson.put("value", 0);
                } else {
                    controlCode = 240;
                    newJson.put("power", "on");
                    newJson.put("value", 100);
                }

            } else if (type == 2) {   //温度增加
                if (!"on".equals(power)) {
                    return;
                }
                newJson.put("power", "on");
                // Starts from the field set_tmpr, not the JSON; e.g. 25 sends 26 with code 198.
                // The field changes only when refreshView gets a new state, so two quick taps both
                // send 26. No range is checked here.
                newJson.put("set_tmpr", set_tmpr + 1);
                controlCode = 198;
            } else if (type == 3) {    //减温度
                if (!"on".equals(power)) {
                    return;
                }
                newJson.put("power", "on");
                // Same source as the raise branch: 25 sends 24 with code 199.
                newJson.put("set_tmpr", set_tmpr - 1);
                controlCode = 199;
            } else if (type == 4) {
                if (!"on".equals(power)) {
                    return;
                }
                // An empty mode is replaced by mode_cool, so the first tap sends mode_hot.
                if (StringValidator.isEmptyOrNull(mode)) {
                    mode = tempMode[0];
                }
                // Moves to the next entry and wraps, e.g. mode_wind (2) becomes mode_coolsleep and
                // mode_hotsleep (4) becomes mode_cool.
                for (int i = 0; i < tempMode.length; i++)// 5个模式的循环检索
                    if (mode.equals(tempMode[i])) { // 如果当前模式是列表中的值：对换模式
                        if (i == 4)
                            func_command = tempMode[0];
                        else
                            func_command = tempMode[i + 1];
                        break;
                    }

                newJson.put("power", "on");
                newJson.put("mode", func_command);
                controlCode = 197;
            } else if (type == 5) {
                if (!"on".equals(power)) {
                    return;
                }
                // An empty wind speed is treated as wind_low, so the next value sent is
                // wind_middle.
                if (StringValidator.isEmptyOrNull(wind_mode)) {
                    wind_mode = windSpeed[0];
                }
                // In either sleep mode the wind speed can't change: a toast is shown and nothing
                // is sent.
                if (!StringValidator.isEmptyOrNull(mode)) {
                    if (mode.equals(tempMode[3]) || mode.equals(tempMode[4])) {
                        ToastUtil.showResToast(context, R.string.tip_not_supported_set_speed);
                        return;
                    }
                }
                for (int i = 0; i < windSpeed.length; i++)// 4个风速的循环检索
                    if (wind_mode.equals(windSpeed[i])) { // 如果当前模式是列表中的值：对换风速
                        // In mode_wind only three speeds cycle: index 2 or 3 wraps to wind_low,
                        // giving low, middle, height, low. In other modes all four cycle, and
                        // wind_auto wraps to wind_low.
                        if (tempMode[2].equals(mode)) {
                            if (i >= 2)// 只有wind才有3档
                                func_command = windSpeed[0];
                            else
                                func_command = windSpeed[i + 1];
                        } else {
                            if (i == 3) {
                                func_command = windSpeed[0];
                            } else
                                func_command = windSpeed[i + 1];
                        }
                        break;
                    }

                controlCode = 200;
                newJson.put("power", "on");
                newJson.put("wind_mode", func_command);
            } else if (type == 6) {// 定时
                newJson.put("power", "on");
                newJson.put("hour", setHour);
                newJson.put("minute", setMin);
                controlCode = 202;
            }
            // Each branch that doesn't return reaches this send with the edited copy; this method
            // doesn't write back to deviceInfoEntity, so the screen changes only when refreshView
            // receives a new state.
            SmallHostRepository.getInstance().sendDeviceEntityControl(deviceInfoEntity, controlCode, newJson.toString(), true, "", 3000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        if (deviceInfoEntity == null)
            return;

        // Sends the entity's id, extreadd, network address and key to the repository; success and
        // failure are both ignored here.
        int devSerialNumber = deviceInfoEntity.getDeviceid();
        String feature_code = deviceInfoEntity.getExtreadd();
        int dev_addr = deviceInfoEntity.getNetaddr();
        int dev_key = deviceInfoEntity.getDev_key();
        SmallHostRepository.getInstance().controlDeviceByType(devSerialNumber, feature_code, dev_addr, dev_key, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFailure(String errorStr, Object errorObj) {

            }
        }, true, 3000, "");
    }

    private void initStartTimePopupWindow(int startHour, int startMin,
                                          View parent) {
        ArrayList<Integer> dateNumericList = new ArrayList<Integer>();
        ArrayList<Integer> timeNumericList = new ArrayList<Integer>();
        // The hour list holds 0 to 11 and the minute list 0 to 59; the dialog opens on startHour
        // and startMin.
        for (int i = 0; i < 12; i++) {
            dateNumericList.add(i);
        }
        for (int i = 0; i < 60; i++) {
            timeNumericList.add(i);
        }

        TimePickerDialog startTimePp = new TimePickerDialog(this.context,
                XHCApplication.getStringResources(R.string.time_fell),
                dateNumericList, timeNumericList, startHour, startMin);
        startTimePp.show();
        // The listener is attached after show(); a selection stores the time and sends it right
        // away through controlDev(6).
        startTimePp.setSelectListener(new TimePickerDialog.TimeSelectListener() {
            @Override
            public void onClick(int hour, int minute) {
                setHour = hour;
                setMin = minute;
                controlDev(6);
            }
        });
    }

    private void initView() {
        tvTitle.setText(R.string.dev_temp_control);
    }

    /**
     * Needs deviceInfoEntity to be set. The raw states are stored on it first, so later controlDev
     * calls build from the latest reported state.
     */
    private void refreshView(String states) {
        if (StringValidator.isEmptyOrNull(states))
            return;
        deviceInfoEntity.setStates(states);
        if (!StringValidator.isEmptyOrNull(states)) {
            // The string is parsed and serialized again with fastjson, then bound to
            // TempCotrolEntity to fill the shared fields.
            String jsonStr = JSON.parseObject(states).toJSONString();

            TempCotrolEntity tempCotrolEntity = JSON.parseObject(jsonStr, TempCotrolEntity.class);
            wind_mode = tempCotrolEntity.getWind_mode();
            power = tempCotrolEntity.getPower();
            set_tmpr = tempCotrolEntity.getSet_tmpr();
            real_tmpr = tempCotrolEntity.getReal_tmpr();

            this.tempHour = tempCotrolEntity.getHour();
            this.tempMin = tempCotrolEntity.getMinute();
            this.mode = tempCotrolEntity.getMode();

        }
        // An empty power value leaves both the icon and is_open as they were.
        if (!StringValidator.isEmptyOrNull(power)) {

            if (power.equals("on")) {
                ivPower.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.s_dev_temp_power_on));
                is_open = true;
            } else {
                ivPower.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.s_dev_temp_power_off));
                is_open = false;
            }
        }

        // An unknown wind value shows the low-speed label, while an unknown mode leaves the mode
        // text unchanged.
        if (!StringValidator.isEmptyOrNull(wind_mode)) {
            if ("wind_low".equals(wind_mode)) {
                tvCur_windspeed.setText(XHCApplication.getStringResources(R.string.wind1));
            } else if ("wind_middle".equals(wind_mode)) {
                tvCur_windspeed.setText(XHCApplication.getStringResources(R.string.wind2));
            } else if ("wind_height".equals(wind_mode)) {
                tvCur_windspeed.setText(XHCApplication.getStringResources(R.string.wind3));
            } else if ("wind_auto".equals(wind_mode)) {
                tvCur_windspeed.setText(XHCApplication.getStringResources(R.string.wind_auto1));
            } else {
                tvCur_windspeed.setText(XHCApplication.getStringResources(R.string.wind1));
            }
        }

        if (!StringValidator.isEmptyOrNull(mode)) {
            if ("mode_cool".equals(mode)) {
                tvCur_mode.setText(XHCApplication.getStringResources(R.string.wind_ol));
            } else if ("mode_hot".equals(mode)) {
                tvCur_mode.setText(XHCApplication.getStringResources(R.string.wind_heat1));
            } else if ("mode_wind".equals(mode)) {
                tvCur_mode.setText(XHCApplication.getStringResources(R.string.wind_wind));
            } else if ("mode_coolsleep".equals(mode)) {
                tvCur_mode.setText(XHCApplication.getStringResources(R.string.wind_lep1));
            } else if ("mode_hotsleep".equals(mode)) {
                tvCur_mode.setText(XHCApplication.getStringResources(R.string.wind_lep2));
            }
        }
        // Both temperatures print whatever the fields hold, which is 0 before any state has been
        // parsed.
        tvTempValues.setText(real_tmpr + "");
        tvTempSetValue.setText(set_tmpr + "℃");
        String mhour = "";
        String mminute = "";
        // Values 0 to 9 get a leading zero, so 7 and 5 show as "07:05"; negative values are not
        // padded.
        if (tempHour < 10 && tempHour >= 0)
            mhour = "0" + tempHour;
        else
            mhour = tempHour + "";
        if (tempMin < 10 && tempMin >= 0)
            mminute = "0" + tempMin;
        else
            mminute = tempMin + "";
        tvTimer_time.setText(mhour + ":" + mminute);
        // The timer status text is chosen by power state only, not by the hour and minute.
        if (is_open) {
            tvTimer_state.setText(context.getString(R.string.colse_state));
        } else {
            tvTimer_state.setText(context.getString(R.string.open_state));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_c_temp_control, container, false);
        BaseActivity.initInjectedView(this, view);
        initView();

        // Without arguments the entity stays null, so controlDev and initData return at once. With
        // arguments, the entity is expected under "dev_info_entity".
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            refreshView(deviceInfoEntity.getStates());

            tvTitle.setText(deviceInfoEntity.getDevicename());
        }

        // Runs after the entity is read so that it has the identifiers to send.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and cleared in onPause so pushes reach the screen only while it is
        // visible.
        if (deviceInfoEntity != null)
            DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
                @Override
                public void onStateClick(int deviceId, Object JSONObjectStates) {

                    // Pushes for other devices are ignored.
                    if (deviceId != deviceInfoEntity.getDeviceid())
                        return;

                    try {
                        // The payload's toString must be JSON with a "states" string; otherwise
                        // the JSONException is logged and the view stays as it was.
                        JSONObject jsonObject = new JSONObject(JSONObjectStates.toString());
                        String states = jsonObject.getString("states");
                        refreshView(states);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBackFailure(String errorStr, Object errorObj) {

                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceDataManager.getInstance().clearStateListener();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the host activity. Power and timer work in any state, while the add,
        // subtract, wind and mode buttons do nothing unless is_open is true.
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.iv_temp_timer:
                initStartTimePopupWindow(tempHour, tempMin, v);
                break;
            case R.id.btn_temp_add:
                if (!is_open) {
                    return;
                }
                controlDev(2);
                break;
            case R.id.btn_temp_sub:
                if (!is_open) {
                    return;
                }
                controlDev(3);
                break;
            case R.id.iv_temp_windspeed:
                if (!is_open) {
                    return;
                }
                controlDev(5);
                break;
            case R.id.iv_temp_mode:
                if (!is_open) {
                    return;
                }
                controlDev(4);
                break;
            case R.id.iv_temp_power:
                controlDev(1);
                break;
            default:
                break;

        }
    }

    /**
     * Nothing is loaded lazily; data comes from the arguments and state pushes.
     */
    @Override
    protected void lazyLoad() {

    }
}
