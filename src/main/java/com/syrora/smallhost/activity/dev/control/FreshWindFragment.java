/*
 * Shows the state of a fresh-air device and sends its power, wind-speed and timer commands. The
 * device entity comes from the fragment arguments, and refreshView renders its JSON states: power,
 * wind_mode, hour and minute. refreshView also writes those states back into the entity, so each
 * controlDev call builds its new states JSON on the latest known values and sends it with a
 * function ID through SmallHostRepository. Live updates arrive through a DeviceDataManager
 * listener that exists only between onResume and onPause.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.TimePickerDialog;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.wheel.WheelView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshWindFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;

    @ViewInject(id = R.id.tv_fw_state)
    TextView tvState;
    @ViewInject(id = R.id.tv_fw_timer_time)
    TextView tvTime;
    @ViewInject(id = R.id.tv_fw_windspeed)
    TextView tvWindspeed;

    @ViewInject(id = R.id.iv_fw_timer, click = "onClick")
    ImageView ivTimer;
    @ViewInject(id = R.id.iv_fw_windspeed, click = "onClick")
    ImageView ivWindspeed;
    @ViewInject(id = R.id.iv_fw_power, click = "onClick")
    ImageView ivPower;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Next wind mode worked out by the wind-speed branch of controlDev and written into the
     * outgoing states as wind_mode.
     */
    String func_command;

    private SHDeviceInfoEntity deviceInfoEntity;
    private String power;
    /**
     * Timer values last read from the device states; they become the initial selection of the time
     * picker.
     */
    private int fwHour, fwMin;
    private int setHour;    //存放待设置的值
    private int setMin;

    private PopupWindow setTimePopupWindow;
    private WheelView hour;
    private WheelView mins;

    /**
     * Wind modes in cycling order; refreshView maps indices 0, 1 and 2 to the wind1, wind2 and
     * wind3 labels.
     */
    private String[] windSpeed = {"wind_low", "wind_middle", "wind_height"};

    /**
     * Last wind mode reported by the device; if it is empty, controlDev treats it as the first
     * mode.
     */
    private String wind_mode;
    private boolean is_power;


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.iv_fw_power:
                controlDev(1);
                break;
            case R.id.iv_fw_windspeed:
                controlDev(2);
                break;
            case R.id.iv_fw_timer:
                initStartTimePopupWindow(fwHour, fwMin, v);
                break;
        }
    }

    /**
     * Control 1 toggles power, 2 steps the wind speed and 3 sets the timer. The states must parse
     * with both fastjson and org.json and must contain an integer "value" and a "power" string;
     * otherwise a JSONException is caught and nothing is sent.
     */
    private void controlDev(int control) {
        if (deviceInfoEntity == null) {
            return;
        }
        String states = deviceInfoEntity.getStates();
        try {
            JSON.parseObject(states);
            JSONObject json = new JSONObject(states);
            json.getInt("value");
            int funcID = 0;
            String power = json.getString("power");
            switch (control) {
                case 1:
                    // For example, power "on" sends function 241 with power "off" and value 0, and
                    // any other power sends 240 with power "on" and value 100.
                    if ("on".equals(power)) {
                        funcID = 241;
                        json.put("power", "off");
                        json.put("value", 0);
                    } else {
                        funcID = 240;
                        json.put("power", "on");
                        json.put("value", 100);

                    }

                    break;
                case 2:
                    // Wind speed changes only while the device reports power "on"; otherwise the
                    // method returns without sending anything.
                    if (!"on".equals(power)) {
                        return;
                    }
                    funcID = 200;
                    if (StringValidator.isEmptyOrNull(this.wind_mode)) {
                        this.wind_mode = windSpeed[0];
                    }
                    // advance to the next wind speed, wrapping around after the highest
                    for (int i = 0; i < windSpeed.length; i++) {
                        if (this.wind_mode.equals(windSpeed[i])) {
                            // wind_middle (i=1) becomes wind_height, and wind_height (i=2) wraps
                            // to wind_low. A mode matching none of the three leaves func_command
                            // at its previous value.
                            func_command = (i == 2 ? windSpeed[0] : windSpeed[i + 1]);
                            break;
                        }
                    }

                    json.put("power", "on");

                    json.put("wind_mode", func_command);
                    break;
                // Timer command: setHour and setMin have just been stored by the time picker
                // callback.
                case 3:
                    json.put("power", "on");
                    funcID = 202;
                    json.put("hour", setHour);
                    json.put("minute", setMin);
                    break;

            }

            // Only the command is sent from here. The entity's stored states and the views change
            // only when refreshView receives new states.
            SmallHostRepository.getInstance().sendDeviceEntityControl(this.deviceInfoEntity, funcID, json.toString(), true, "", 3000L);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers hours 0–11 and minutes 0–59, preselecting the current timer. Confirming a choice
     * stores it in setHour/setMin and immediately sends control 3.
     */
    private void initStartTimePopupWindow(int hour, int minute, View v) {

        ArrayList<Integer> hourList = new ArrayList<>();
        ArrayList<Integer> minList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            hourList.add(i);
        }
        for (int i = 0; i < 60; i++) {
            minList.add(i);
        }

        TimePickerDialog tpd = new TimePickerDialog(context, XHCApplication.getStringResources(R.string.time_fell), hourList, minList,
                hour, minute);
        tpd.show();

        tpd.setSelectListener(new TimePickerDialog.TimeSelectListener() {
            @Override
            public void onClick(int h, int m) {
                setHour = h;
                setMin = m;
                controlDev(3);
            }
        });

    }

    /**
     * Sets the default title first, then replaces it with the device name once an entity is
     * present.
     */
    private void initView() {

        tvTitle.setText(R.string.fresh_air_controller);
        if (this.deviceInfoEntity != null) {
            this.tvTitle.setText(this.deviceInfoEntity.getDevicename());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected before initView, which calls setText on tvTitle. The first initView
        // call runs before the entity is read, so it shows the default title.
        View view = inflater.inflate(R.layout.fragment_s_c_fwind_control, container, false);
        BaseActivity.initInjectedView(this, view);

        initView();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The entity must arrive under "dev_info_entity". Without it the screen keeps its
            // layout defaults, and controlDev and initData do nothing.
            this.deviceInfoEntity = (SHDeviceInfoEntity) arguments.getSerializable("dev_info_entity");
            if (this.deviceInfoEntity != null) {
                refreshView(this.deviceInfoEntity.getStates());
                this.tvTitle.setText(this.deviceInfoEntity.getDevicename());
            }
        }

        initView();

        initData();
        return view;
    }

    /**
     * Asks the host for the device's current state. Both callbacks ignore the result, so the views
     * change only through refreshView.
     */
    private void initData() {
        if (this.deviceInfoEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().controlDeviceByType(this.deviceInfoEntity.getDeviceid(), this.deviceInfoEntity.getExtreadd(), this.deviceInfoEntity.getNetaddr(),
                this.deviceInfoEntity.getDev_key(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onFailure(String msg, Object data) {

                    }
                }, true, 3000L, "");
    }


    @Override
    public void onResume() {
        super.onResume();
        // No listener is registered when there is no entity. Events for other device IDs are
        // dropped, and the data must be JSON with a "states" string.
        if (this.deviceInfoEntity != null)
            DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
                @Override
                public void onStateClick(int deviceid, Object data) {
                    if (deviceid != deviceInfoEntity.getDeviceid()) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        refreshView(json.getString("states"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onBackFailure(String msg, Object obj) {

                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so no state callbacks reach this fragment while it is paused.
        DeviceDataManager.getInstance().clearStateListener();
    }

    /**
     * Empty states are ignored. Power and wind are applied first, and hour and minute are
     * required: if either is missing, a JSONException stops the update and the timer text stays as
     * it was.
     */
    private void refreshView(String states) {
        if (StringValidator.isEmptyOrNull(states)) return;
        deviceInfoEntity.setStates(states);
        if (!StringValidator.isEmptyOrNull(states)) {
            try {
                JSONObject jo = new JSONObject(states);
                if (jo.has("power")) {
                    if ("on".equals(jo.getString("power"))) {
                        ivPower.setImageResource(R.drawable.s_dev_temp_power_on);
                        tvState.setText(context.getString(R.string.colse_state));
                        this.is_power = true;
                    } else {
                        ivPower.setImageResource(R.drawable.s_dev_temp_power_off);
                        tvState.setText(context.getString(R.string.open_state));
                        this.is_power = false;
                    }
                }
                if (jo.has("wind_mode")) {
                    this.wind_mode = jo.getString("wind_mode");
                    if (windSpeed[0].equals(jo.getString("wind_mode"))) {
                        tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind1));
                    } else if (windSpeed[1].equals(jo.getString("wind_mode"))) {
                        tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind2));
                    } else if (windSpeed[2].equals(jo.getString("wind_mode"))) {
                        tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind3));
                    }

                }

                fwHour = jo.getInt("hour");
                fwMin = jo.getInt("minute");
                // Pads single digits to two, so hour 7 and minute 5 display as "07:05", while 12
                // and 30 display as "12:30".
                String hour = fwHour < 10 && fwHour >= 0 ? "0" + fwHour : fwHour + "";
                String min = fwMin < 10 && fwMin >= 0 ? "0" + fwMin : fwMin + "";
                String time = hour + ":" + min;
                tvTime.setText(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
