/*
 * Displays one floor-heating device's state and sends control commands for it. The device entity
 * arrives in the fragment arguments, and refreshView parses its states JSON string into the views:
 * the power icon, the current and set temperatures, the mode tabs and two schedule slots, each
 * with a temperature and a start and stop time. Some clicks send a command at once through
 * controlDev: power, temperature up and down, and mode switch. Other clicks open a picker that
 * edits the local schedule fields and reveals the Sure button, which then sends all schedule
 * fields together. While the fragment is resumed, a listener registered with DeviceDataManager
 * passes new states for this device id back into refreshView, and onPause clears it.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.TimePickerDialog;
import com.syrora.smallhost.adapter.IntPickerDialog;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.FloorWarmEntity;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  地暖控制界面
 */
public class FloorWarmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Views are bound by BaseActivity.initInjectedView in onCreateView. Entries with a click
     * attribute name onClick as their handler, so none of these fields may be used before that
     * call.
     */
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.iv_fw_power)
    ImageView ivPower;
    @ViewInject(id = R.id.tv_temp_values)
    TextView tvTempValues;
    @ViewInject(click = "onClick", id = R.id.tv_fw_auto)
    TextView tvAuto;
    @ViewInject(click = "onClick", id = R.id.tv_fw_manual)
    TextView tvManual;
    @ViewInject(click = "onClick", id = R.id.btn_fw_sure)
    Button btnSure;
    @ViewInject(click = "onClick", id = R.id.tv_settemp_value)
    TextView tvSettemp;
    @ViewInject(click = "onClick", id = R.id.iv_dim_add)
    ImageView iv_dim_add;
    @ViewInject(click = "onClick", id = R.id.iv_dim_sub)
    ImageView iv_dim_sub;
    @ViewInject(click = "onClick", id = R.id.etv_fw_am_temp)
    TextView etvAm_temp;
    @ViewInject(click = "onClick", id = R.id.etv_fw_start_time)
    TextView etvAm_start;
    @ViewInject(click = "onClick", id = R.id.etv_fw_stop_time)
    TextView etvAm_stop;
    @ViewInject(click = "onClick", id = R.id.etv_fw_pm_temp)
    TextView etvPm_temp;
    @ViewInject(click = "onClick", id = R.id.etv_fw_pm_start_time)
    TextView etvPm_start;
    @ViewInject(click = "onClick", id = R.id.etv_fw_pm_stop_time)
    TextView etvPm_stop;
    @ViewInject(click = "onClick", id = R.id.ly_fw_auto)
    PercentLinearLayout lyAuto;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.ly_fw_manual)
    PercentLinearLayout lyManual;

    /**
     * Mirrors the last reported power value: true after an "on" state, false after any other
     * non-empty value, and left unchanged when the state has no power value.
     */
    private boolean is_open=false;
    /**
     * Set when a picker value differs from the last parsed device state, and reset by refreshView.
     * Once it is true the pickers show the Sure button.
     */
    private boolean is_change=false;

    /**
     * Last device state parsed by refreshView, which the pickers compare new choices against. It
     * stays null until the first non-empty state arrives, and until then no pick sets is_change.
     */
    private FloorWarmEntity fWarmEntity;

    private SHDeviceInfoEntity deviceInfoEntity;

    /**
     * Working copies of the state fields. refreshView overwrites them from each device state, and
     * the pickers and mode tabs then edit them locally until controlDev sends them.
     */
    private String power;
    private int current_temp;
    private int set_temp;
    private String current_mode;

    /**
     * Morning slot: a temperature plus a start and stop time. Its time picker offers hours 0 to
     * 11.
     */
    private int am_temp;
    private int am_start_hour;
    private int am_start_minute;
    private int am_stop_hour;
    private int am_stop_minute;

    /**
     * Afternoon slot. Its time picker offers hours 12 to 23.
     */
    private int pm_temp;
    private int pm_start_hour;
    private int pm_start_minute;
    private int pm_stop_hour;
    private int pm_stop_minute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_c_floor_warm, container, false);
        // Must run before anything touches the injected views, because refreshView below writes to
        // them.
        BaseActivity.initInjectedView(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // refreshView stores the state string back into this entity, so it needs the entity
            // read here. It runs before initView and initData.
            deviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
            refreshView(deviceInfoEntity.getStates());
        }
        // initView sets the generic title first and then replaces it with the device's own name
        // when an entity was passed.
        initView();
        initData();
        return view;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_floorwarm));
        if(deviceInfoEntity!=null){
            tvTitle.setText(deviceInfoEntity.getDevicename());
        }
    }

    private void initData(){
        if (deviceInfoEntity == null) {
            return;
        }
        // Sends a request through the repository with the device id, extended address, net address
        // and key. Both callbacks are empty, so no result or error is handled here, and the views
        // change only through refreshView.
        SmallHostRepository.getInstance().controlDeviceByType(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(),
                deviceInfoEntity.getNetaddr(), deviceInfoEntity.getDev_key(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onFailure(String errCode, Object errMsg) {

                    }
                },true,3000L,"");
    }

    private void refreshView(String states) {
        // Empty or null states leave every view and field as it was.
        if (StringValidator.isEmptyOrNull(states)) {
            return;
        }
        deviceInfoEntity.setStates(states);
        if (!StringValidator.isEmptyOrNull(states)) {
            // The string is parsed into a fastjson object and serialised again before binding to
            // FloorWarmEntity. A malformed string therefore throws from fastjson here, and nothing
            // below runs.
            String json = JSON.parseObject(states).toJSONString();
            fWarmEntity = JSON.parseObject(json, FloorWarmEntity.class);

            power = fWarmEntity.getPower();
            current_temp = fWarmEntity.getCurrent_temp(); // 当前温度
            set_temp = fWarmEntity.getSet_temp();     // 设定温度
            current_mode = fWarmEntity.getCurrent_mode();    // 当前模式: 手动/自动

            am_temp = fWarmEntity.getAm_temp(); // 上午温度
            am_start_hour = fWarmEntity.getAm_start_hour(); // 上午守护开始时间
            am_start_minute = fWarmEntity.getAm_start_minute(); // 上午守护开始时间
            am_stop_hour = fWarmEntity.getAm_stop_hour();  //   上午——停止的时间
            am_stop_minute = fWarmEntity.getAm_stop_minute();  //   上午——停止的时间

            pm_temp = fWarmEntity.getPm_temp(); // 下午温度
            pm_start_hour = fWarmEntity.getPm_start_hour(); // 下午守护开始时间
            pm_start_minute = fWarmEntity.getPm_start_minute(); // 下午守护开始时间
            pm_stop_hour = fWarmEntity.getPm_stop_hour();  //   下午——停止的时间
            pm_stop_minute = fWarmEntity.getPm_stop_minute();  //   下午——停止的时间

            // Only a non-empty power value changes the icon and is_open. "on" is compared
            // case-sensitively, and any other text counts as off.
            if (!StringValidator.isEmptyOrNull(power)) {
                if (power.equals("on")) {
                    ivPower.setImageDrawable(context.getResources().getDrawable(R.drawable.s_floor_power_on));
                    is_open = true;

                } else {
                    ivPower.setImageDrawable(context.getResources().getDrawable(R.drawable.s_floor_power_off));
                    is_open = false;
                }
            }

            // Prefixing an empty string turns the int into text, so setText gets a CharSequence
            // rather than an int, which TextView would take as a string resource id.
            tvTempValues.setText("" + current_temp);
            tvSettemp.setText("" + set_temp);

            etvAm_temp.setText(am_temp + "");
            // Each time is built as HH:MM with a leading zero for values 0 to 9, so hour 7 and
            // minute 5 give "07:05", while 13 and 30 give "13:30". Negative values are not padded.
            // The same pattern repeats for all four times and in the time picker.
            String am_start_time = "";
            if(am_start_hour<10 && am_start_hour>=0){
                am_start_time += "0"+am_start_hour;
            }else {
                am_start_time +=am_start_hour+"";
            }
            am_start_time += ":";
            if(am_start_minute<10 && am_start_minute>=0){
                am_start_time += "0"+am_start_minute;
            }else {
                am_start_time +=am_start_minute+"";
            }
            etvAm_start.setText(am_start_time);

            String am_stop_time = "";
            if(am_stop_hour<10 && am_stop_hour>=0){
                am_stop_time += "0"+am_stop_hour;
            }else {
                am_stop_time +=am_stop_hour+"";
            }
            am_stop_time += ":";
            if(am_stop_minute<10 && am_stop_minute>=0){
                am_stop_time += "0"+am_stop_minute;
            }else {
                am_stop_time +=am_stop_minute+"";
            }
            etvAm_stop.setText(am_stop_time);

            etvPm_temp.setText(pm_temp + "");
            String pm_start_time = "";
            if(pm_start_hour<10 && pm_start_hour>=0){
                pm_start_time += "0"+pm_start_hour;
            }else {
                pm_start_time +=pm_start_hour+"";
            }
            pm_start_time += ":";
            if(pm_start_minute<10 && pm_start_minute>=0){
                pm_start_time += "0"+pm_start_minute;
            }else {
                pm_start_time +=pm_start_minute+"";
            }
            etvPm_start.setText(pm_start_time);

            String pm_stop_time = "";
            if(pm_stop_hour<10 && pm_stop_hour>=0){
                pm_stop_time += "0"+pm_stop_hour;
            }else {
                pm_stop_time +=pm_stop_hour+"";
            }
            pm_stop_time += ":";
            if(pm_stop_minute<10 && pm_stop_minute>=0){
                pm_stop_time += "0"+pm_stop_minute;
            }else {
                pm_stop_time +=pm_stop_minute+"";
            }
            etvPm_stop.setText(pm_stop_time);

            // Any mode other than exactly "mode_manual", including null, shows the auto panel. The
            // active tab gets the s_text_content colour and the other tab gets s_text_wifi_ip.
            if ("mode_manual".equals(current_mode)) {
                lyAuto.setVisibility(View.GONE);
                lyManual.setVisibility(View.VISIBLE);
                tvManual.setTextColor(context.getResources().getColor(R.color.s_text_content));
                tvAuto.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
            } else {
                lyManual.setVisibility(View.GONE);
                lyAuto.setVisibility(View.VISIBLE);
                tvAuto.setTextColor(context.getResources().getColor(R.color.s_text_content));
                tvManual.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
            }
            // A fresh device state replaces all working fields, so pending edits are dropped. The
            // Sure button stays hidden until the user changes something again.
            is_change = false;
            btnSure.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Power, temperature up, temperature down and Sure map to controlDev actions 1 to 4.
            // See controlDev for how each action builds its command.
            case R.id.iv_fw_power:
                controlDev(1);

                break;
            case R.id.iv_dim_add://控制地暖升温
                controlDev(2);
                break;
            case R.id.iv_dim_sub://控制地暖降温
                controlDev(3);
                break;
            case R.id.btn_fw_sure://设置数据提交
                controlDev(4);
                break;
            case R.id.tv_fw_auto:

                // Tapping the tab that is already active does nothing. Otherwise the panels and
                // colours switch locally before the mode command is sent, without waiting for a
                // reply.
                if ("mode_auto".equals(current_mode)) {
                    return;
                }
                current_mode = "mode_auto";
                lyManual.setVisibility(View.GONE);
                lyAuto.setVisibility(View.VISIBLE);
                tvAuto.setTextColor(context.getResources().getColor(R.color.s_text_content));
                tvManual.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                controlDev(5);
                break;
            case R.id.tv_fw_manual:

                if ("mode_manual".equals(current_mode)) {
                    return;
                }
                current_mode = "mode_manual";
                lyAuto.setVisibility(View.GONE);
                lyManual.setVisibility(View.VISIBLE);
                tvManual.setTextColor(context.getResources().getColor(R.color.s_text_content));
                tvAuto.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                controlDev(5);
                break;
            case R.id.etv_fw_am_temp:
                // The last argument tells the picker which field to update: 0 is the morning
                // temperature and 1 the afternoon one. For times, 1 and 2 are morning start and
                // stop, and 3 and 4 are afternoon start and stop.
                initSelectTempPopupWindow(am_temp, 0, v);
                break;
            case R.id.etv_fw_start_time:
                initStartTimePopupWindow(am_start_hour,am_start_minute,1, v);
                break;
            case R.id.etv_fw_stop_time:
                initStartTimePopupWindow(am_stop_hour, am_stop_minute, 2, v);
                break;
            case R.id.etv_fw_pm_temp:
                initSelectTempPopupWindow(pm_temp, 1, v);
                break;
            case R.id.etv_fw_pm_start_time:
                initStartTimePopupWindow(pm_start_hour,pm_start_minute, 3, v);
                break;
            case R.id.etv_fw_pm_stop_time:
                initStartTimePopupWindow(pm_stop_hour,pm_stop_minute, 4, v);
                break;
            case R.id.lv_left_tab:
                // The left tab closes the whole hosting activity, not only this fragment.
                context.finish();
                break;
            default:
                break;
        }
    }

    private void initSelectTempPopupWindow(int temp, final int mode,View popView) {
        // Offers whole degrees from 16 to 36 inclusive, 21 entries, with the current value passed
        // as the initial selection.
        ArrayList<Integer> hour_list = new ArrayList<>();
        for (int h=16;h<37;h++){
            hour_list.add(h);
        }
        IntPickerDialog timePickerDialog = new IntPickerDialog(context,hour_list,temp);
        timePickerDialog.show();
        timePickerDialog.setSelectListener(new IntPickerDialog.IntSelectListener() {
            @Override
            public void onClick(int i) {
                // Any mode other than 1 updates the morning temperature. The change flag is only
                // ever raised here, never cleared, so picking the original value back keeps the
                // Sure button visible.
                if(mode==1) {
                    if(fWarmEntity!=null && i!=fWarmEntity.getPm_temp()){
                        is_change = true;
                    }

                    pm_temp = i;
                    etvPm_temp.setText(pm_temp + "");
                }else{
                    if(fWarmEntity!=null && i!=fWarmEntity.getAm_temp()){
                        is_change = true;
                    }

                    am_temp = i;
                    etvAm_temp.setText(am_temp + "");
                }

                if(is_change){
                    btnSure.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initStartTimePopupWindow(int hour,int minute,final int mode,View popView) {
        ArrayList<Integer> hour_list = new ArrayList<>();
        ArrayList<Integer> minute_list = new ArrayList<>();
        // Modes 1 and 2 offer hours 0 to 11, and modes 3 and 4 offer hours 12 to 23. Minutes are
        // always 0 to 59.
        if(mode==1 || mode==2) {
            for (int i = 0; i < 12; i++) {
                hour_list.add(i);
            }
        }else{
            for (int i = 12; i < 24; i++) {
                hour_list.add(i);
            }
        }
        for (int i = 0; i < 60; i++) {
            minute_list.add(i);
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, XHCApplication.getStringResources(R.string.time_fell),hour_list,minute_list,hour,minute);
        timePickerDialog.show();
        timePickerDialog.setSelectListener(new TimePickerDialog.TimeSelectListener() {
            @Override
            public void onClick(int h, int v) {

                String str = "";
                if(h<10 && h>=0){
                    str += "0"+h;
                }else {
                    str +=h+"";
                }
                str += ":";
                if(v<10 && v>=0){
                    str += "0"+v;
                }else {
                    str +=v+"";
                }
                if(mode==1) {
                    // is_change is set from the comparison with the last device state before the
                    // range check below, so it stays true even if this pick is then rolled back.
                    if(fWarmEntity!=null && (h!=fWarmEntity.getAm_start_hour() || v!=fWarmEntity.getAm_start_minute())){
                        is_change = true;
                    }
                    // The old values are kept so a rejected pick can restore them.
                    int old_start_hour = am_start_hour;
                    int old_start_minute = am_start_minute;
                    am_start_hour = h;
                    am_start_minute = v;
                    // A start is checked against the stop only when the stop is not 00:00 and its
                    // text is not empty. A start equal to the stop is accepted. A later start
                    // shows the ti_pro toast, clears the start text and restores the old start.
                    // Example: with a stop of 09:30, picking 10:00 is rejected because 10 > 9.
                    if((am_stop_hour!=0 || am_stop_minute!=0) && !etvAm_stop.getText().equals("")) {
                        if (am_start_hour > am_stop_hour || (am_start_hour == am_stop_hour && am_start_minute > am_stop_minute)) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ti_pro));
                            etvAm_start.setText("");
                            am_start_hour = old_start_hour;
                            am_start_minute = old_start_minute;
                        } else{
                            etvAm_start.setText(str);
                        }
                    }else{
                        etvAm_start.setText(str);
                    }

                }else if(mode==2){
                    if(fWarmEntity!=null && (h!=fWarmEntity.getAm_stop_hour() || v!=fWarmEntity.getAm_stop_minute())){
                        is_change = true;
                    }
                    int old_stop_hour = am_stop_hour;
                    int old_stop_minute = am_stop_minute;
                    am_stop_hour = h;
                    am_stop_minute = v;
                    // The stop is always checked and must be the same as or after the start.
                    // Example: with a start of 08:15, picking 08:15 is accepted, while 08:10
                    // clears the stop text and restores the previous stop.
                    if (am_start_hour < am_stop_hour || (am_start_hour == am_stop_hour && am_start_minute <= am_stop_minute)){
                        etvAm_stop.setText(str);
                    }else {
                        etvAm_stop.setText("");
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ti_pro));
                        am_stop_hour = old_stop_hour;
                        am_stop_minute = old_stop_minute;
                    }

                }else if(mode==3){
                    if(fWarmEntity!=null && (h!=fWarmEntity.getPm_start_hour() || v!=fWarmEntity.getPm_start_minute())){
                        is_change = true;
                    }
                    int old_start_hour = pm_start_hour;
                    int old_start_minute = pm_start_minute;
                    pm_start_hour = h;
                    pm_start_minute = v;
                    // Same rule as the morning start, written as an acceptance test. With a stop
                    // of 18:00, a start of 14:00 is accepted and 19:00 is rejected.
                    if((pm_stop_hour!=0 || pm_stop_minute!=0) && !etvPm_stop.getText().equals("")) {
                        if (pm_start_hour < pm_stop_hour || (pm_start_hour == pm_stop_hour && pm_start_minute <= pm_stop_minute)) {
                            etvPm_start.setText(str);
                        }else {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ti_pro));
                            etvPm_start.setText("");
                            pm_start_hour = old_start_hour;
                            pm_start_minute = old_start_minute;
                        }
                    }else{
                        etvPm_start.setText(str);
                    }
                }else if(mode==4){
                    if(fWarmEntity!=null && (h!=fWarmEntity.getPm_stop_hour() || v!=fWarmEntity.getPm_stop_minute())){
                        is_change = true;
                    }
                    int old_stop_hour = pm_stop_hour;
                    int old_stop_minute = pm_stop_minute;
                    pm_stop_hour = h;
                    pm_stop_minute = v;
                    // Same rule as the morning stop, applied to the afternoon slot.
                    if (pm_start_hour < pm_stop_hour || (pm_start_hour == pm_stop_hour && pm_start_minute <= pm_stop_minute)) {
                        etvPm_stop.setText(str);
                    }else {
                        etvPm_stop.setText("");
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ti_pro));
                        pm_stop_hour = old_stop_hour;
                        pm_stop_minute = old_stop_minute;
                    }
                }
                // Reveals Sure once any pick has differed from the device state. Nothing in the
                // pickers hides it again.
                if(is_change){
                    btnSure.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 控制地暖
     * @param mod 1开/关    2升温   3 降温  4 设置数据提交  5 模式切换
     */
    private void controlDev(int mod) {

        // Commands are built from the last stored states string, so nothing is sent when there is
        // no entity.
        if(deviceInfoEntity==null){
            return;
        }
        String states = deviceInfoEntity.getStates();

        try {
            JSONObject srcObj = new JSONObject(states);
            // The result is unused, but a missing or non-integer value field throws JSONException,
            // which is caught below, and then no command is sent. The power field must be present
            // for the same reason.
            srcObj.getInt("value");
            String power = srcObj.getString("power");

            int operCode = 0;

            JSONObject object = new JSONObject();
            if (mod == 1) { //开关界面控制

                // Toggling writes both power and value. On becomes off with value 0, and off
                // becomes on with value 100, each with its own operation code.
                if ("on".equals(power)) {
                    srcObj.put("power", "off");
                    srcObj.put("value", 0);
                    operCode = 241;
                } else {
                    srcObj.put("power", "on");
                    srcObj.put("value", 100);
                    operCode = 240;
                }
            } else if (mod == 2) {
                // Temperature steps are sent only while power is "on"; otherwise a toast is shown
                // and nothing is sent. The new target is the last parsed set_temp plus one, so 24
                // sends 25 under the set_tmpr key. set_temp changes only in refreshView, so
                // repeated taps before a new state arrives send the same value.
                if ("on".equals(power)) {
                    srcObj.put("power", "on");
                    srcObj.put("set_tmpr", set_temp+1);

                    operCode = 198;
                }else{
                    ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.turn_on_light));
                    return;
                }
            } else if (mod == 3) {
                if ("on".equals(power)) {
                    srcObj.put("power", "on");
                    srcObj.put("set_tmpr", set_temp-1);

                    operCode = 199;
                }else{
                    ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.turn_on_light));
                    return;
                }
            } else if (mod == 4) {
                // Sends the whole schedule from the working fields plus the current mode. Unlike
                // the temperature steps, this does not check the power state.
                srcObj.put("current_mode", current_mode);
                srcObj.put("am_temp", am_temp);
                srcObj.put("am_start_hour", am_start_hour);
                srcObj.put("am_start_minute", am_start_minute);
                srcObj.put("am_stop_hour", am_stop_hour);
                srcObj.put("am_stop_minute", am_stop_minute);

                srcObj.put("pm_temp", pm_temp);
                srcObj.put("pm_start_hour", pm_start_hour);
                srcObj.put("pm_start_minute", pm_start_minute);
                srcObj.put("pm_stop_hour", pm_stop_hour);
                srcObj.put("pm_stop_minute", pm_stop_minute);

                operCode = 204;
            }else if (mod == 5) {
                // Only the mode changes, and every other key in srcObj keeps the last device
                // state.
                srcObj.put("current_mode", current_mode);
                operCode = 197;
            }

            // Any mod outside 1 to 5 leaves operCode at 0 and sends the stored state unchanged.
            SmallHostRepository.getInstance().sendDeviceEntityControl(deviceInfoEntity,operCode,srcObj.toString(),true,"",3000L);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume and paired with clearStateListener in
        // onPause, so states are applied only between the two. No listener is registered when
        // there is no entity.
        if(deviceInfoEntity!=null) {
            DeviceDataManager.getInstance().setStateListener(new DeviceStateListener() {
                @Override
                public void onStateClick(int deviceid,Object value) {
                    // Updates for other devices are ignored. The value must be JSON text with a
                    // string states field; otherwise the JSONException is printed and the views
                    // stay as they were.
                    if(deviceid!=deviceInfoEntity.getDeviceid())
                        return;
                    try {
                        JSONObject object = new JSONObject(value.toString());
                        refreshView(object.getString("states"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBackFailure(String errCode, Object data) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each resume sets a fresh listener after the
        // previous pause cleared the last one.
        DeviceDataManager.getInstance().clearStateListener();
    }
}
