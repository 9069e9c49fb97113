/*
 * Shows one device's environment readings, each with a level text and color: temperature,
 * humidity, PM2.5, CO2 and the ch2o value. The device comes from the "dev_info_entity" argument,
 * and its stored states string is drawn when the view is created. While the fragment is resumed, a
 * DeviceStateListener passes new states for the same device id to refreshView. refreshView saves
 * them on the entity and hands them to dealWithDeviceState. initData sends a request for the
 * device through SmallHostRepository, and the back tab closes the host activity.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环境监测设备控制页面
 *
 */
public class AirnutInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hold the values last parsed by dealWithDeviceState; each is overwritten only when its key is
     * present.
     */
    private float tempValue;
    private float HumValue;
    private float pm25Value;
    private float co2Value;
    private float ch2oValue;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(id = R.id.tv_airnut_temp)
    TextView tvTemp;
    @ViewInject(id = R.id.tv_airnut_hum)
    TextView tvHum;

    @ViewInject(id = R.id.tv_airnut_pm25)
    TextView tvPm25;
    @ViewInject(id = R.id.tv_pm25)
    TextView tvPm25Name;
    @ViewInject(id = R.id.tv_airnut_pm25_value)
    TextView tvPm25Value;

    @ViewInject(id = R.id.tv_airnut_co2)
    TextView tvCo2;
    @ViewInject(id = R.id.tv_co2)
    TextView tvCo2Name;
    @ViewInject(id = R.id.tv_airnut_co2_value)
    TextView tvCo2Value;

    @ViewInject(id = R.id.tv_airnut_meth)
    TextView tvMeth;
    @ViewInject(id = R.id.tv_meth)
    TextView tvMethName;
    @ViewInject(id = R.id.tv_airnut_meth_value)
    TextView tvMethValue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_s_airnut_info, container, false);
        // Injection must run before any initView call, since it fills the annotated view fields
        // that initView and dealWithDeviceState write to.
        context.initInjectedView(this, view);
        // If deviceInfoEntity is still unset here, this call does nothing. The second call, after
        // the arguments are read, is the one that fills the title and readings.
        initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            tvTitle.setText(deviceInfoEntity.getDevicename());
        }
        initView();
        // Asks the host for the device's states. Both callbacks are empty, so the display
        // changes only through deviceStateListener.
        initData();
        return view;
    }

    private void initData() {
        // Without a device entity there is nothing to request.
        if (deviceInfoEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().controlDeviceByType(deviceInfoEntity.getDeviceid()
                , deviceInfoEntity.getExtreadd(), deviceInfoEntity.getNetaddr()
                , deviceInfoEntity.getDev_key(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onFailure(String error, Object obj) {
                    }
                }, true, 3 * 1000, "");
    }


    protected void initView() {
        if (deviceInfoEntity != null) {
            tvTitle.setText(deviceInfoEntity.getDevicename());
            // A null stored states string leaves the readings as laid out.
            if (null != deviceInfoEntity.getStates()) refreshView(deviceInfoEntity.getStates());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back tab is handled; it finishes the host activity through context rather
            // than just this fragment.
            case R.id.lv_left_tab:
                context.finish();
                break;
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only when there is an entity, because onStateClick compares against its
        // device id. onPause clears the listener again, so the registration follows the
        // resume/pause cycle.
        if (deviceInfoEntity != null)
            DeviceDataManager.getInstance().setStateListener(deviceStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceDataManager.getInstance().clearStateListener();
    }

    private void refreshView(String states) {
        // An empty or null update is ignored and the previously stored states stay in place.
        if (StringValidator.isEmptyOrNull(states)) {
            return;
        }
        // Saved before parsing, so the entity keeps the newest raw string even if parsing it
        // fails.
        deviceInfoEntity.setStates(states);
        dealWithDeviceState(states);
    }

    SHDeviceInfoEntity deviceInfoEntity;
    private DeviceStateListener deviceStateListener = new DeviceStateListener() {
        @Override
        public void onBackFailure(String error, Object obj) {
        }

        @Override
        public void onStateClick(int devid, Object obj) {
            // Updates for other devices are ignored.
            if (devid != deviceInfoEntity.getDeviceid()) {
                return;
            }
            try {
                // The pushed object's text must be JSON with a string field "states". Without it,
                // JSONException is logged and the display stays as it was.
                JSONObject states = new JSONObject(obj.toString());
                String statesStr = states.getString("states");
                refreshView(statesStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each reading key is optional, and a missing key leaves its views unchanged. One try block
     * covers all keys, so a value that fails to parse stops the rest. For
     * {"t":"21","h":"x","co2":"600"}, the temperature is updated, the bad humidity throws
     * NumberFormatException, and the CO2 view is left untouched.
     */
    private void dealWithDeviceState(String States) {
        if (States == null || StringValidator.isEmptyOrNull(States)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(States);
            if (jobj.has("t")) {
                tempValue = Float.valueOf(jobj.getString("t")).floatValue();
                // One decimal in the default locale's format, so 23.46 becomes "23.5 ℃".
                String tempValueNum = String.format("%.1f", tempValue);
                tvTemp.setText(tempValueNum + " ℃");
            }
            if (jobj.has("h")) {
                HumValue = Float.valueOf(jobj.getString("h")).floatValue();
                String humValueNum = String.format("%.1f", HumValue);
                tvHum.setText(humValueNum + " %rh");
            }
            if (jobj.has("pm25")) {
                pm25Value = Float.valueOf(jobj.getString("pm25")).floatValue();
                // A negative reading skips both the value text and the level, leaving what was
                // shown before.
                if (pm25Value >= 0) {
                    // The raw float is printed, so a reading of 12 shows as "12.0", with the unit
                    // on a second line.
                    tvPm25Value.setText(pm25Value + " \nug/㎥");
                    // Bands are 0–35, above 35 to 75, above 75 to 115 and above 115, so 80 gives
                    // env_medium. Only the last band switches the three views to s_text_select.
                    if (pm25Value <= 35 && pm25Value >= 0) {
                        tvPm25.setText(XHCApplication.getStringResources(R.string.env_excellent));
                        tvPm25.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Value.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Name.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (pm25Value <= 75 && pm25Value > 35) {
                        tvPm25.setText(XHCApplication.getStringResources(R.string.env_good));
                        tvPm25.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Value.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Name.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (pm25Value <= 115 && pm25Value > 75) {
                        tvPm25.setText(XHCApplication.getStringResources(R.string.env_medium));
                        tvPm25.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Value.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvPm25Name.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (pm25Value > 115) {
                        tvPm25.setText(XHCApplication.getStringResources(R.string.env_bad));
                        tvPm25Name.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvPm25.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvPm25Value.setTextColor(context.getResources().getColor(R.color.s_text_select));
                    }
                }
            }
            if (jobj.has("co2")) {
                co2Value = Float.valueOf(jobj.getString("co2")).floatValue();
                if (co2Value >= 0) {
                    // The cast truncates the shown number while the bands below test the float, so
                    // 450.5 is shown as 450 but falls in the env_middle band.
                    tvCo2Value.setText((int) co2Value + " \nppm");
                    // Bands end at 450, 1000 and 2000, with a fourth band above 2000; the two
                    // upper bands use s_text_select.
                    if (co2Value <= 450 && co2Value >= 0) {
                        tvCo2.setText(XHCApplication.getStringResources(R.string.env_low));
                        tvCo2.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvCo2Value.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvCo2Name.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (co2Value <= 1000 && co2Value > 450) {
                        tvCo2.setText(XHCApplication.getStringResources(R.string.env_middle));
                        tvCo2.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvCo2Value.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvCo2Name.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (co2Value <= 2000 && co2Value > 1000) {
                        tvCo2.setText(XHCApplication.getStringResources(R.string.env_high));
                        tvCo2.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvCo2Value.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvCo2Name.setTextColor(context.getResources().getColor(R.color.s_text_select));
                    } else if (co2Value > 2000) {
                        tvCo2.setText(XHCApplication.getStringResources(R.string.env_vhight));
                        tvCo2.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvCo2Value.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvCo2Name.setTextColor(context.getResources().getColor(R.color.s_text_select));
                    }
                }
            }
            if (jobj.has("ch2o")) {
                ch2oValue = Float.valueOf(jobj.getString("ch2o")).floatValue();
                if (ch2oValue >= 0) {
                    // Four decimals, so 0.08 is shown as 0.0800.
                    String valNum = String.format("%.4f", ch2oValue).toString();
                    tvMethValue.setText(valNum + " \nmg/㎥");
                    // Each upper bound is checked as a difference against 0.000001, so float error
                    // at the exact boundary stays in the lower band: 0.05 gives env_low and 0.2
                    // gives env_middle. Bands end at 0.05, 0.2 and 0.3, with a fourth band above
                    // 0.3; only the last uses s_text_select.
                    if (ch2oValue - 0.05F <= 0.000001 && ch2oValue >= 0) {
                        tvMeth.setText(XHCApplication.getStringResources(R.string.env_low));
                        tvMeth.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethValue.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethName.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (ch2oValue - 0.2F <= 0.000001 && ch2oValue > 0.05F) {
                        tvMeth.setText(XHCApplication.getStringResources(R.string.env_middle));
                        tvMeth.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethValue.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethName.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (ch2oValue - 0.3F <= 0.000001 && ch2oValue > 0.2F) {
                        tvMeth.setText(XHCApplication.getStringResources(R.string.env_high));
                        tvMeth.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethValue.setTextColor(context.getResources().getColor(R.color.s_text_content));
                        tvMethName.setTextColor(context.getResources().getColor(R.color.s_text_content));
                    } else if (ch2oValue - 0.3F > 0.000001) {
                        tvMeth.setText(XHCApplication.getStringResources(R.string.env_vhight));
                        tvMeth.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvMethValue.setTextColor(context.getResources().getColor(R.color.s_text_select));
                        tvMethName.setTextColor(context.getResources().getColor(R.color.s_text_select));
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // Failures are only logged; the views keep whatever was set before the failing key.
            e.printStackTrace();
        }
    }
}
