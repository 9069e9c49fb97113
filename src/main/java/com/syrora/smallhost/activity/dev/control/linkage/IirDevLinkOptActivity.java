/*
 * Lets the user compose an infrared air-conditioner command (power, mode, temperature, wind) and
 * returns it to the caller as scene data. onCreate reads the device from the intent, restores any
 * saved setting through initData, and starts an asynchronous load chosen by the "tag" extra before
 * building the views. Each click edits one field and records which control was pressed last in
 * keyDown. Confirm builds a control JSON string, a key-file form for tag 0 and a key-id form for
 * tag 1, stores it on dev and a new SHSceneDevSetEntity, and finishes with result 2. Back finishes
 * with result 1.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.dev.control.DevIirAirDoActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IirDevLinkOptActivity extends BaseActivity implements
        View.OnClickListener {
    private PercentLinearLayout lv_left_tab, ly_tap_right;
    private TextView tvTitle, tempTv, modeTv, windTv;
    private ImageView tpUp, tpDown, power, mode, wind, ivSure;
    /**
     * Device passed in as "dev_info". It is updated in place and sent back as "dev_info_return".
     */
    protected SHDeviceInfoEntity dev;
    private int dev_id;
    /**
     * Shown in degrees; it is stored and sent as the offset currentTemp - 16.
     */
    protected int currentTemp = 26;
    protected int windValue = 0;
    private String[] windArray = XHCApplication.getArrayResources(R.array.iir_air_wind);
    protected int modeValue = 0;
    private String[] modeArray = XHCApplication.getArrayResources(R.array.iir_air_mode);
    protected int powerValue = 0;
    private String ip;
    /**
     * Last pressed control: 0 power, 1 mode, 2 temperature, 3 wind, matching the cases of
     * getKeyId. Until one is pressed, it stays 10000, which getKeyId maps to 0.
     */
    private int keyDown = 10000;
    /**
     * 0 selects the key-file path, 1 the learned-key path. The default 2 starts no load and makes
     * confirm store an empty states string.
     */
    private int tag = 2;
    /**
     * Key ids learned for this device, filled by the tag 1 load. It stays empty until that load
     * succeeds.
     */
    protected ArrayList<Integer> allKeyInfo = new ArrayList<Integer>();
    /**
     * Converts between the stored mode value and the on-screen mode index by swapping 3 and 4.
     * Because that swap is its own inverse, the same map serves both initData (stored to screen)
     * and confirm (screen to stored). For example, stored 3 shows index 4 and is saved back as 3.
     */
    protected HashMap<Integer, Integer> modeTurnThird = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(1, 1);
            put(2, 2);
            put(3, 4);
            put(4, 3);
        }
    };

    /**
     * Identity map for wind values 0 to 3, so wind is sent unchanged.
     */
    private HashMap<Integer, Integer> windTurnThrid = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(1, 1);
            put(2, 2);
            put(3, 3);
        }
    };

    private String keyFile = "";

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {

    }

    /**
     * The "ipaddr" field of the device states supplies ip for the control JSON. If it is missing,
     * ip stays null and the rest still runs.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        dev = (SHDeviceInfoEntity) intent.getSerializableExtra("dev_info");
        try {
            JSONObject stateJo = new JSONObject(dev.getStates());
            ip = stateJo.getString("ipaddr");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs before the tag is read, so the saved setting is restored whichever path follows.
        initData();
        tag = intent.getIntExtra("tag", 2);
        // Both loads answer asynchronously. Until onSuccess runs, allKeyInfo or keyFile and dev_id
        // keep their initial values.
        if (tag == 1)
            SmallHostRepository.getInstance().loadIrKeysByDevice(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Replaces the whole list with the result, so a confirm made before this
                    // arrives finds no learned keys.
                    allKeyInfo = (ArrayList<Integer>) data;
                }

                @Override
                public void onFailure(String errorMsg, Object data) {

                }
            }, true, 3000, XHCApplication.getStringResources(R.string.loading));
        else if (tag == 0)
            SmallHostRepository.getInstance().reloadIrLibrary(dev.getDeviceid(), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    try {
                        // keyFile and dev_id are set only here. If the load fails the screen
                        // closes.
                        JSONObject jo1 = new JSONObject(data.toString());
                        keyFile = jo1.getString("m_keyfile");
                        dev_id = jo1.getInt("device_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg, Object data) {
                    ToastUtil.showTextToast(IirDevLinkOptActivity.this, XHCApplication.getStringResources(R.string.fail));
                    finish();
                }
            }, true, 3000, XHCApplication.getStringResources(R.string.loading));
    }

    /**
     * Maps a control type and the current settings to a learned key id. Power, mode and wind look
     * up DevIirAirDoActivity.keyIdArray with the type digit followed by the value; for example,
     * type 3 with windValue 2 uses "32". Temperature is computed instead, and any unknown type
     * gives 0.
     */
    private int getKeyId(int keyTye, int temp) {
        int keyId = 0;
        switch (keyTye) {
            case 0:
                keyId = DevIirAirDoActivity.keyIdArray.get(keyTye + ""
                        + powerValue);
                break;
            case 1:
                keyId = DevIirAirDoActivity.keyIdArray.get(keyTye + ""
                        + modeValue);
                break;
            case 2:
                // Only modes 1 and 4 have temperature keys. With temp 26, mode 1 gives 15+26+14 =
                // 55 and mode 4 gives 70. Any other mode leaves the id at 0.
                if (modeValue == 1)
                    keyId = 15 + temp + 14;
                else if (modeValue == 4)
                    keyId = 15 + temp + 14 + 15;
                break;
            case 3:
                keyId = DevIirAirDoActivity.keyIdArray.get(keyTye + ""
                        + windValue);
                break;
            default:
                break;
        }
        return keyId;
    }

    private void initEvent() {

        lv_left_tab.setOnClickListener(this);

        ly_tap_right.setOnClickListener(this);

        tpUp.setOnClickListener(this);

        tpDown.setOnClickListener(this);

        power.setOnClickListener(this);

        mode.setOnClickListener(this);

        wind.setOnClickListener(this);
    }

    /**
     * Must run after setContentView and after getIntentData, since it reads the title from dev and
     * the initial temperature, mode and wind from fields that initData may have set.
     */
    private void initView() {
        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(dev.getDevicename());
        ly_tap_right = (PercentLinearLayout) findViewById(R.id.ly_tap_right);
        ivSure = (ImageView) findViewById(R.id.iv_tap_right);
        ivSure.setImageResource(R.drawable.s_modify_0);
        tempTv = (TextView) findViewById(R.id.tv_temp_values);
        modeTv = (TextView) findViewById(R.id.tv_temp_cur_mode);
        windTv = (TextView) findViewById(R.id.tv_temp_cur_windspeed);
        tempTv.setText(currentTemp + "");
        modeTv.setText(modeArray[modeValue]);
        windTv.setText(windArray[windValue]);
        tpUp = (ImageView) findViewById(R.id.iv_remote_temp_add);
        tpDown = (ImageView) findViewById(R.id.iv_remote_temp_sub);
        power = (ImageView) findViewById(R.id.iv_remote_air_power);
        mode = (ImageView) findViewById(R.id.iv_remote_air_mode);
        wind = (ImageView) findViewById(R.id.iv_remote_air_windspeed);
        // Power value 0 shows the on image and 1 the off image. Other values keep the layout's
        // default background.
        switch (powerValue) {
            case 0:
                power.setBackgroundResource(R.drawable.s_dev_temp_power_on);
                break;
            case 1:
                power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
                break;
        }
    }

    /**
     * Restores the setting from an existing scene entry. ctemp is an offset, so ctemp 10 gives 26
     * degrees. A missing key throws and stops at that field, keeping defaults for the fields not
     * yet set.
     */
    protected void initData() {
        if (dev.getSceneDevSetEntity() != null) {
            try {
                JSONObject jo = new JSONObject(dev.getSceneDevSetEntity()
                        .getStates());
                int cmode = jo.getInt("cmode");
                int conoff = jo.getInt("conoff");
                int cTemp = jo.getInt("ctemp");
                int cWind = jo.getInt("cwind");
                currentTemp = 16 + cTemp;
                powerValue = conoff;
                modeValue = modeTurnThird.get(cmode);
                windValue = cWind;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_remote_temp_add) {
            // Increment is refused above 29 and decrement below 17, which keeps button changes
            // within 16 to 30.
            if (currentTemp > 29)
                return;
            currentTemp++;
            tempTv.setText(currentTemp + "");
            keyDown = 2;

        } else if (id == R.id.iv_remote_temp_sub) {
            if (currentTemp < 17)
                return;
            currentTemp--;
            tempTv.setText(currentTemp + "");
            keyDown = 2;

        } else if (id == R.id.iv_remote_air_power) {
            if (powerValue == 0) {
                powerValue = 1;
                power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
            } else if (powerValue == 1) {
                powerValue = 0;
                power.setBackgroundResource(R.drawable.s_dev_temp_power_on);

            }
            keyDown = 0;

        } else if (id == R.id.iv_remote_air_mode) {
            // Cycles through the array, wrapping from the last index back to 0.
            modeValue = ++modeValue % (modeArray.length);
            modeTv.setText(modeArray[modeValue]);
            keyDown = 1;

        } else if (id == R.id.iv_remote_air_windspeed) {
            windValue = ++windValue % (windArray.length);
            windTv.setText(windArray[windValue]);
            keyDown = 3;

        } else if (id == R.id.lv_left_tab) {
            // Result 1 tells the caller nothing was chosen. No data intent is attached.
            setResult(1);
            finish();

        } else if (id == R.id.ly_tap_right) {
            Intent data = new Intent();
            String str = "";
            // The key-file form sends mode, power, temperature offset and wind, with keyDown
            // naming the control pressed last.
            if (tag == 0)
                str = JsonMessages.buildKeyFileControlJson(ip, keyFile,
                        dev_id, modeTurnThird.get(modeValue), powerValue,
                        currentTemp - 16, windTurnThrid.get(windValue), 0,
                        keyDown);
            else if (tag == 1) {
                // Confirm is ignored when the key for the last pressed control was not learned.
                // This return also skips the warning check at the end of the method.
                if (!allKeyInfo.contains(getKeyId(keyDown, currentTemp)))
                    return;
                str = JsonMessages
                        .buildDeviceControlJsonWithAddition(ip,
                                dev.getDeviceid(), dev.getNetaddr(),
                                modeTurnThird.get(modeValue), powerValue,
                                currentTemp - 16, windTurnThrid.get(windValue),
                                0, getKeyId(keyDown, currentTemp), 1);
            }
            dev.setStates(str);
            dev.setControltype(SHDevControl.IirControl
                    .getTypeValue());
            // The new scene entry copies id, name, room and the fresh states. Scene control id and
            // scene id are carried over only when dev already had a scene entry.
            SHSceneDevSetEntity sceneDevSet = new SHSceneDevSetEntity();
            sceneDevSet.setDeviceid(dev.getDeviceid());
            sceneDevSet.setControltype(dev.getControltype());
            sceneDevSet.setDevicename(dev.getDevicename());
            sceneDevSet.setStates(dev.getStates());
            sceneDevSet.setRoomid(dev.getRoomid());
            if (dev.getSceneDevSetEntity() != null) {
                sceneDevSet.setScenecontrolid(dev.getSceneDevSetEntity()
                        .getScenecontrolid());
                sceneDevSet.setSceneid(dev.getSceneDevSetEntity().getSceneid());
            }
            dev.setSceneDevSetEntity(sceneDevSet);
            data.putExtra("dev_info_return", dev);
            setResult(2, data);
            finish();

        }
        // With learned keys, after any other click, back included, warns when the key for the last
        // pressed type is not in allKeyInfo.
        if (tag == 1 && id != R.id.ly_tap_right
                && !allKeyInfo.contains(getKeyId(keyDown, currentTemp))) {
            ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_ir_air_control);
        // Runs after setContentView and before initView and initEvent, because those two need dev
        // and the restored values and attach listeners to views found by initView.
        getIntentData();
        initView();
        initEvent();
    }


}
