/*
 * Shows a dimmable light's power state and brightness value and sends power, dim-down and dim-up
 * commands for it. The device entity comes from the fragment arguments, and its states JSON, with
 * power and value fields, is both what refreshView draws and what controlDev reads to compute the
 * next command. While resumed, the fragment registers a DeviceStateListener with
 * DeviceDataManager; updates for this device id are merged into the stored states and redrawn, and
 * onPause clears the listener. When the view is created, initData also issues a
 * controlDeviceByType call for the device and ignores its result.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 设备控制fragment
 */

public class DimLightFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.tv_light_values)
    TextView tv_light_values;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;         //返回button

    @ViewInject(click = "onClick", id = R.id.btn_dim_power)
    ImageView btn_dim_power;

    @ViewInject(click = "onClick", id = R.id.btn_dim_sub)
    ImageView btn_dim_sub;

    @ViewInject(click = "onClick", id = R.id.btn_dim_add)
    ImageView btn_dim_add;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Null when the fragment has no arguments; controlDev and initData then return early and
     * onResume registers no listener.
     */
    private SHDeviceInfoEntity deviceInfoEntity;

    /**
     * Buttons map to controlDev actions: power 1, minus 2, plus 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dim_power: {
                controlDev(1);
            }
            break;
            case R.id.btn_dim_sub: {
                controlDev(2);
            }
            break;
            case R.id.btn_dim_add: {
                controlDev(3);
            }
            break;
            case R.id.lv_left_tab:
                // Back finishes the hosting activity, not just this fragment.
                context.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
    }

    private void initData() {
        if (deviceInfoEntity == null) {
            return;
        }
        // Success and failure are both ignored; the screen changes only through refreshView.
        SmallHostRepository.getInstance().controlDeviceByType(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(), deviceInfoEntity.getNetaddr(), deviceInfoEntity.getDev_key(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(String errorEvent, Object message) {

            }
        }, true, 3000L, "");
    }

    /**
     * Computes the next power and value from the stored states and sends them with cmdTag. Power
     * toggles: on becomes off with value 0 and tag 241, anything else becomes on with value 100
     * and tag 240. Actions 2 and 3 need power on, use tag 247 and move value by 10. The stored
     * states are not changed here, only later when refreshView merges an update. Missing value or
     * power fields raise a JSONException, which is printed, and nothing is sent.
     */
    private void controlDev(int actionTag) {
        if (deviceInfoEntity == null) {
            return;
        }
        String states = deviceInfoEntity.getStates();
        try {
            JSONObject json = new JSONObject(states);
            int value = json.getInt("value");
            String currentPower = json.getString("power");
            int cmdTag = 0;
            JSONObject object = new JSONObject();
            if (actionTag == 1) {
                if ("on".equals(currentPower)) {
                    currentPower = "off";
                    value = 0;
                    cmdTag = 241;
                } else {
                    currentPower = "on";
                    value = 100;
                    cmdTag = 240;
                }
                object.put("power", currentPower);
                object.put("value", value);
            } else if (actionTag == 2) {
                if (!"on".equals(currentPower)) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.turn_on_light));
                    return;
                }
                // Example: value 30 becomes 20; at 10 or below the press is refused with a toast
                // and nothing is sent.
                if (value <= 10) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.donot_low));
                    return;
                } else if (value > 10) {
                    value -= 10;
                } else {
                    value = 0;
                }
                currentPower = "on";
                cmdTag = 247;
                object.put("power", currentPower);
                object.put("value", value);
            } else if (actionTag == 3) {
                if (!"on".equals(currentPower)) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.turn_on_light));
                    return;
                }
                // Example: value 80 becomes 90; at 90 or above the press is refused with a toast
                // and nothing is sent.
                if (value >= 90) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.donot_high));
                    return;
                } else if (value < 90) {
                    value += 10;
                } else {
                    value = 100;
                }
                currentPower = "on";
                cmdTag = 247;
                object.put("power", currentPower);
                object.put("value", value);
            }

            // The full power and value pair is sent, not just the changed field.
            SmallHostRepository.getInstance().sendDeviceEntityControl(deviceInfoEntity, cmdTag, object.toString(), true, "", 3000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // This fallback title is replaced by the device name whenever an entity is present.
        tvTitle.setText(R.string.dimming_lights);
        if (deviceInfoEntity != null) {
            tvTitle.setText(deviceInfoEntity.getDevicename());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected before refreshView runs, since it draws into the buttons and the
        // value text. Arguments without a dev_info_entity leave the entity null, and its getStates
        // call then throws.
        View view = inflater.inflate(R.layout.fragment_s_c_dim_light, container, false);
        BaseActivity.initInjectedView(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            refreshView(deviceInfoEntity.getStates());
        }
        initView();
        initData();
        return view;
    }


    /**
     * Null or empty states leave both the screen and the stored states unchanged. Otherwise the
     * states are merged into the stored states first, so the next controlDev works from them.
     */
    private void refreshView(String states) {
        if (StringValidator.isEmptyOrNull(states)) {
            return;
        }
        deviceInfoEntity.setStates(mergeStates(states));
        if (!StringValidator.isEmptyOrNull(states)) {
            try {
                // Only the fields present in this update are redrawn: power picks the on or off
                // icons and text colour, value sets the number, and an absent field keeps its old
                // look.
                JSONObject json = new JSONObject(states);
                if (json.has("power")) {
                    String power = json.getString("power");
                    if ("on".equals(power)) {
                        btn_dim_power.setImageResource(R.drawable.s_dev_temp_power_on);
                        btn_dim_sub.setImageResource(R.drawable.s_dev_temp_sub_1);
                        btn_dim_add.setImageResource(R.drawable.s_dev_temp_add_1);
                        tv_light_values.setTextColor(context.getResources().getColor(R.color.s_text_host));
                    } else {
                        btn_dim_power.setImageResource(R.drawable.s_dev_temp_power_off);
                        btn_dim_sub.setImageResource(R.drawable.s_dev_temp_sub_0);
                        btn_dim_add.setImageResource(R.drawable.s_dev_temp_add_0);
                        tv_light_values.setTextColor(context.getResources().getColor(R.color.s_line_setting));
                    }
                }
                if (json.has("value")) {
                    tv_light_values.setText(json.getInt("value") + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies every key of the update onto the stored states, so update fields win and fields found
     * only in the stored states survive. Example: stored {power:on,value:50} with update
     * {value:60} gives {power:on,value:60}. With no stored states, or if either string is not
     * valid JSON, the update string is returned unchanged.
     */
    private String mergeStates(String states) {
        String stored = deviceInfoEntity.getStates();
        if (StringValidator.isEmptyOrNull(stored)) {
            return states;
        }
        try {
            JSONObject merged = new JSONObject(stored);
            JSONObject update = new JSONObject(states);
            Iterator<String> keys = update.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, update.get(key));
            }
            return merged.toString();
        } catch (JSONException e) {
            return states;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceInfoEntity != null) {
            // Updates for other device ids are ignored; an update without a states field prints
            // its JSONException and changes nothing.
            DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
                @Override
                public void onStateClick(int deviceId, Object object) {
                    if (deviceId != deviceInfoEntity.getDeviceid()) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(object.toString());
                        String states = json.getString("states");
                        refreshView(states);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBackFailure(String errorEvent, Object message) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops state updates from reaching this fragment while it is paused; onResume registers a
        // fresh listener.
        DeviceDataManager.getInstance().clearStateListener();
    }

}
