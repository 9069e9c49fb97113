/*
 * Lets the user set power, mode, temperature and wind on an IR air-conditioner remote and hands
 * the resulting command back to the caller without sending it. onCreate reads the "dev_info"
 * device and seeds the fields from its states JSON. It then builds the views from those fields and
 * wires every button to onClick. The "tag" extra chooses the command format: 0 loads a key file
 * and device id from the repository, and 1 loads the learned key ids that each press is checked
 * against. Confirm stores the built JSON in the device's states and returns it as
 * "dev_info_return" with result 2; back returns result 1.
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
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IirDevLinkageOptActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivSure;
	private PercentLinearLayout lv_left_tab, ly_tap_right;
	private ImageView tpUp, tpDown, power, mode, wind;
	private TextView tvTitle;
	/**
	 * Presses never raise this past 30 or lower it past 16, and the outgoing JSON carries it as
	 * currentTemp minus 16.
	 */
	protected int currentTemp = 26;
	protected int windValue = 0;
	private String[] windArray = XHCApplication
			.getArrayResources(R.array.iir_air_wind);
	protected int modeValue = 0;
	private String[] tempModeValue = XHCApplication
			.getArrayResources(R.array.iir_air_mode);
	protected int powerValue = 0;
	/**
	 * Last button group pressed: 0 power, 1 mode, 2 temperature, 3 wind. The initial 10000 matches
	 * no group, so getKeyId returns 0 until a button is pressed.
	 */
	private int keyDown = 10000;

	private TextView tvTempValues, tvTempCurMode, tvTempCurWindSpeed;

	private String ip;
	/**
	 * Set from the "tag" extra, defaulting to 2; confirm builds a key-file command for 0 and a
	 * learned-key command for 1.
	 */
	private int tag = 2;
	protected SHDeviceInfoEntity dev;
	/**
	 * Empty until the tag 1 load replaces it, so every learned-key check fails before that load
	 * ends.
	 */
	protected ArrayList<Integer> allKeyInfo = new ArrayList<Integer>();
	/**
	 * Swaps 3 and 4 and keeps 0 to 2. Because the swap undoes itself, it serves both directions:
	 * cmode 3 becomes modeValue 4, which is sent back out as 3.
	 */
	protected HashMap<Integer, Integer> modeTurnThird = new HashMap<Integer, Integer>() {
		{// 初始化数据
			put(0, 0);
			put(1, 1);
			put(2, 2);
			put(3, 4);
			put(4, 3);
		}
	};
	private HashMap<Integer, Integer> windTurnThrid = new HashMap<Integer, Integer>() {
		{// 初始化数据
			put(0, 0);
			put(1, 1);
			put(2, 2);
			put(3, 3);
		}
	};
	/**
	 * Filled only by the tag 0 reload and passed with dev_id to the key-file builder.
	 */
	private String keyFile = "";
	private int dev_id;

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_remote_temp_add:
			// The step runs only from 29 or below, so 29 becomes 30 and a further press returns
			// early, which also skips the warning at the end.
			if (currentTemp > 29) {
				return;
			}
			currentTemp = currentTemp + 1;
			tvTempValues.setText(currentTemp + "");
			keyDown = 2;
			break;
		case R.id.iv_remote_temp_sub:
			// From 17 a press gives 16; from 16 it returns early.
			if (currentTemp < 17) {
				return;
			}
			currentTemp = currentTemp - 1;
			tvTempValues.setText(currentTemp + "");
			keyDown = 2;
			break;
		case R.id.iv_remote_air_power:
			// The icon switches to power_off when the value becomes 1 and to power_on when it
			// becomes 0, matching initView.
			if (powerValue == 0) {
				powerValue = 1;
				this.power
						.setBackgroundResource(R.drawable.s_dev_temp_power_off);
			} else if (powerValue == 1) {
				powerValue = 0;
				this.power
						.setBackgroundResource(R.drawable.s_dev_temp_power_on);
			}
			keyDown = 0;
			break;
		case R.id.iv_remote_air_mode:
			// Wraps back to the first mode name after the last one.
			++modeValue;
			modeValue = modeValue % tempModeValue.length;
			tvTempCurMode.setText(tempModeValue[modeValue]);
			keyDown = 1;
			break;
		case R.id.iv_remote_air_windspeed:
			++windValue;
			windValue = windValue % windArray.length;
			tvTempCurWindSpeed.setText(windArray[windValue]);
			keyDown = 3;
			break;
		case R.id.lv_left_tab:
			setResult(1);
			finish();
			break;
		case R.id.ly_tap_right:
			String mKeyFile = "";
			Intent intent = new Intent();
			// The temperature goes out as currentTemp - 16, the inverse of initData, so 26 is sent
			// as 10.
			if (tag == 0) {
				mKeyFile = JsonMessages.buildKeyFileControlJson(ip, keyFile,
						dev_id, modeTurnThird.get(modeValue), powerValue,
						currentTemp - 15 - 1, windTurnThrid.get(windValue), 0,
						keyDown);
			} else if (tag == 1) {
				// If the pressed group's key id was never learned, confirm returns with no toast
				// and the screen stays open.
				if (!allKeyInfo
						.contains(getKeyId(keyDown, currentTemp)))
				{
					return;
				}
				mKeyFile = JsonMessages.buildDeviceControlJsonWithAddition(ip,
						dev.getDeviceid(), dev.getNetaddr(),
						modeTurnThird.get(modeValue), powerValue, currentTemp
								- 15 - 1, windTurnThrid.get(windValue), 0,
						getKeyId(keyDown, currentTemp),
						1);

			}
			// For a tag other than 0 or 1, neither builder runs and mKeyFile keeps its initial
			// value.
			dev.setStates(mKeyFile);
			dev.setControltype(SHDevControl.IirControl.getTypeValue());
			intent.putExtra("dev_info_return", dev);
			setResult(2, intent);
			finish();
			break;
		default:
			break;
		}
		// In learned-key mode, after any press other than confirm, warns if the id for the last
		// pressed group is not in allKeyInfo.
		if (tag == 1 && v.getId() != R.id.ly_tap_right
				&& !allKeyInfo.contains(getKeyId(keyDown, currentTemp)))
		{
			ToastUtil.showTextToast(IirDevLinkageOptActivity.this,
					XHCApplication
							.getStringResources(R.string.iir_key_unlearn));
		}

	}

	/**
	 * Power, mode and wind look up DevIirAirDoActivity.keyIdArray with the group number followed
	 * by the current value, so group 1 with modeValue 2 uses "12".
	 */
	private int getKeyId(int key, int currentTemp) {
		if (key == 0)
			return DevIirAirDoActivity.keyIdArray.get(key + "" + powerValue);
		else if (key == 1)
			return DevIirAirDoActivity.keyIdArray.get(key + "" + modeValue);
		else if (key == 2)// temperature keys depend on the current mode
		{
			// Only modes 1 and 3 have temperature ids: at 26, mode 1 gives 55 and mode 3 gives 70.
			// Other modes fall through to 0.
			if (modeValue == 1)
				return currentTemp + 29;
			else if (modeValue == 3)
				return currentTemp + 29 + 15;
		} else if (key == 3) {
			return DevIirAirDoActivity.keyIdArray.get(key + "" + windValue);
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_ir_air_control);
		// initView reads the device name and the seeded temperature, mode and wind, so the intent
		// data must load first; initEvent needs the views that initView looks up.
		getIntentData();
		initView();
		initEvent();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		dev = (SHDeviceInfoEntity) intent.getSerializableExtra("dev_info");
		try {
			JSONObject jsonObject = new JSONObject(dev.getStates());
			ip = jsonObject.getString("ipaddr");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// initData runs before tag is read, so the seeded values are the same for every tag.
		initData();
		tag = intent.getIntExtra("tag", 2);
		if (tag == 1) {
			SmallHostRepository.getInstance().loadIrKeysByDevice(dev.getDeviceid(),
					new ResultCallback() {

						@Override
						public void onSuccess(Object entity) {
							// Presses made before this result arrives are checked against the
							// empty list.
							allKeyInfo = (ArrayList<Integer>) entity;
						}

						@Override
						public void onFailure(String message, Object entity) {
							ToastUtil.showTextToast(context,
									XHCApplication
											.getStringResources(R.string.fail));
						}

					}, true, 3000L,
					XHCApplication.getStringResources(R.string.loading));
		} else if (tag == 0) {
			// A failure closes the screen, since keyFile would stay "" and dev_id 0.
			SmallHostRepository.getInstance().reloadIrLibrary(dev.getDeviceid(),
					new ResultCallback() {

						@Override
						public void onSuccess(Object entity) {
							try {
								JSONObject jsonObject = new JSONObject(entity
										.toString());
								keyFile = jsonObject.getString("m_keyfile");
								dev_id = jsonObject.getInt("device_id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String message, Object entity) {
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
							finish();
						}

					}, true, 3000L,
					XHCApplication.getStringResources(R.string.loading));
		}
	}

	protected void initData() {
		try {
			JSONObject jsonObject = new JSONObject(dev.getStates());
			// All four values are read before any field is assigned, so a missing key leaves every
			// field at its default rather than a mix. For example, ctemp 10 gives currentTemp 26.
			int cmode = jsonObject.getInt("cmode");
			int conoff = jsonObject.getInt("conoff");
			int ctemp = jsonObject.getInt("ctemp");
			int cwind = jsonObject.getInt("cwind");

			currentTemp = ctemp + 16;
			powerValue = conoff;
			modeValue = modeTurnThird.get(cmode);
			windValue = cwind;
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	private void initView() {
		lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(dev.getDevicename());
		ly_tap_right = (PercentLinearLayout) findViewById(R.id.ly_tap_right);
		ivSure = (ImageView) findViewById(R.id.iv_tap_right);
		ivSure.setImageResource(R.drawable.s_modify_0);

		tvTempValues = (TextView) findViewById(R.id.tv_temp_values);
		tvTempCurMode = (TextView) findViewById(R.id.tv_temp_cur_mode);
		tvTempCurWindSpeed = (TextView) findViewById(R.id.tv_temp_cur_windspeed);

		tvTempValues.setText(currentTemp + "");
		tvTempCurMode.setText(tempModeValue[modeValue]);
		tvTempCurWindSpeed.setText(windArray[windValue]);

		tpUp = (ImageView) findViewById(R.id.iv_remote_temp_add);
		tpDown = (ImageView) findViewById(R.id.iv_remote_temp_sub);
		power = (ImageView) findViewById(R.id.iv_remote_air_power);
		mode = (ImageView) findViewById(R.id.iv_remote_air_mode);
		wind = (ImageView) findViewById(R.id.iv_remote_air_windspeed);
		if (powerValue == 0) {
			this.power.setBackgroundResource(R.drawable.s_dev_temp_power_on);
		} else if (powerValue == 1) {
			this.power.setBackgroundResource(R.drawable.s_dev_temp_power_off);
		}
	}

}
