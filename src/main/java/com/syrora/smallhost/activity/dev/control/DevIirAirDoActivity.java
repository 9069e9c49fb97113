package com.syrora.smallhost.activity.dev.control;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.extendlayout.TipHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirAirDoActivity extends DevIirToDoActivity {
	/**
	 * Key ids for a learned remote, keyed by the command kind digit (0 power, 1 mode, 3 wind)
	 * followed by the current state digit; e.g. mode state 2 looks up "12" and gets 42.
	 * Temperature ids are computed in getKeyId instead.
	 */
	public static HashMap<String, Integer> keyIdArray = new HashMap<String, Integer>() {
		{
			put("00", 33);
			put("01", 34);

			put("10", 44);
			put("11", 40);
			put("12", 42);
			put("13", 41);
			put("14", 35);

			put("30", 32);
			put("31", 36);
			put("32", 37);
			put("33", 38);
		}
	};
	private int powerValue, modeValue, windValue;
	private TextView tv_temp_values, tv_temp_cur_mode, tv_temp_cur_windspeed;
	private ImageView power, up, down, mode, wind;
	private int tpValue = 25;
	private String[] modeArray = XHCApplication.getArrayResources(R.array.iir_air_mode);
	/**
	 * Swaps states 3 and 4 and keeps 0 to 2; the swap is its own inverse, so initValue uses it to
	 * turn cmode into modeValue and onKeyEvent uses it to turn modeValue back into the sent mode.
	 */
	private HashMap<Integer, Integer> modeThreeArray = new HashMap<Integer, Integer>() {
		{
			put(0, 0);
			put(1, 1);
			put(2, 2);
			put(3, 4);
			put(4, 3);
		}
	};
	private String[] windArray = XHCApplication.getArrayResources(R.array.iir_air_wind);
	/**
	 * Command kind of the last press: 0 power, 1 mode, 2 temperature, 3 wind. The start value 1000
	 * matches no branch of getKeyId, which then returns 0.
	 */
	private int iValue = 1000;

	private int getKeyId(int value) {
		int idByValue = 0;
		if (value == 0) {// 开关
			idByValue = keyIdArray.get(value + "" + powerValue);
		} else if (value == 1) {// 模式
			idByValue = keyIdArray.get(value + "" + modeValue);
		} else if (value == 3) {// 风
			idByValue = keyIdArray.get(value + "" + windValue);
		} else if (value == 2) {// 温度
			// Only modes 1 and 3 have temperature ids: 16 to 30 maps to 45 to 59 in mode 1 and to
			// 60 to 74 in mode 3, e.g. 25 in mode 3 gives 69; any other mode leaves 0.
			if (modeValue == 1) {
				idByValue = tpValue + 29;
			} else if (modeValue == 3) {
				idByValue = tpValue + 29 + 15;
			}

		}

		return idByValue;
	};

	private void initValue(String states) {

		try {
			JSONObject jsonObject = new JSONObject(states);

			// ctemp is an offset from 16, capped at 30 on conversion: 9 gives 25, 20 gives 30. A
			// missing key or bad JSON jumps to the catch with earlier field values kept, and the
			// views below are still refreshed from them.
			int cmode = jsonObject.getInt("cmode");
			int conoff = jsonObject.getInt("conoff");
			int ctemp = jsonObject.getInt("ctemp");
			int cwind = jsonObject.getInt("cwind");

			// 当前模式
			modeValue = modeThreeArray.get(cmode);
			// 当前温度
			tpValue = ctemp + 16 > 30 ? 30 : ctemp + 16;
			// 当前开关
			powerValue = conoff;
			// 当前风速
			windValue = cwind;

		} catch (JSONException e) {

			e.printStackTrace();
		}

		power.setImageResource(powerValue == 0 ? R.drawable.s_dev_temp_power_on : R.drawable.s_dev_temp_power_off);

		tv_temp_cur_mode.setText(modeArray[modeValue]);
		tv_temp_cur_windspeed.setText(windArray[windValue]);

		tv_temp_values.setText(tpValue + "");

	}

	@Override
	protected void initKeyEvent() {
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		mode.setOnClickListener(this);
		wind.setOnClickListener(this);
		power.setOnClickListener(this);
	}

	@Override
	protected void initKeyView() {
		up = ViewUtils.findAndTagView(this, up, R.id.iv_remote_temp_add, -1, uiDrawArray);
		down = ViewUtils.findAndTagView(this, down, R.id.iv_remote_temp_sub, -1, uiDrawArray);
		mode = ViewUtils.findAndTagView(this, mode, R.id.iv_remote_air_mode, -1, uiDrawArray);
		wind = ViewUtils.findAndTagView(this, wind, R.id.iv_remote_air_windspeed, -1, uiDrawArray);
		power = ViewUtils.findAndTagView(this, power, R.id.iv_remote_air_power, -1, uiDrawArray);
		this.power.setImageResource(R.drawable.s_dev_temp_power_on);

		tv_temp_cur_mode = (TextView) findViewById(R.id.tv_temp_cur_mode);
		tv_temp_cur_windspeed = (TextView) findViewById(R.id.tv_temp_cur_windspeed);
		tv_temp_values = (TextView) findViewById(R.id.tv_temp_values);

	}

	@Override
	protected void init() {
		layoutTag = R.layout.fragment_s_ir_air_control;
		titleId = R.string.dev_iir_key_do_air_title;
	}

	@Override
	protected void onKeyEvent(View v) {
		switch (v.getId()) {

		case R.id.iv_remote_air_power:

			if (powerValue == 0) {
				powerValue = 1;
				power.setImageResource(R.drawable.s_dev_temp_power_off);

			} else if (powerValue == 1) {
				powerValue = 0;
				power.setImageResource(R.drawable.s_dev_temp_power_on);

			}

			iValue = 0;

			break;

		case R.id.iv_remote_temp_add:
			if (tpValue >= 30) {
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.tip_temp_too_hight));
				return;
			}
			tpValue += 1;
			tv_temp_values.setText(tpValue + "");
			iValue = 2;

			break;
		case R.id.iv_remote_temp_sub:
			// The check runs before the decrement, so 17 still steps down to 16 and only 16 is
			// refused, giving a range of 16 to 30; a refused press returns before anything is
			// sent.
			if (tpValue < 17) {
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.tip_temp_too_low));
				return;
			}
			tpValue -= 1;
			tv_temp_values.setText(tpValue + "");
			iValue = 2;
			break;

		case R.id.iv_remote_air_mode:
			// Mode and wind wrap to 0 after the last label of their string array.
			modeValue++;
			modeValue %= modeArray.length;
			tv_temp_cur_mode.setText(modeArray[modeValue]);
			iValue = 1;
			Log.i("happy", "--------------------value1 = " + modeValue);
			break;

		case R.id.iv_remote_air_windspeed:

			windValue++;
			windValue %= windArray.length;
			tv_temp_cur_windspeed.setText(windArray[windValue]);
			iValue = 3;

			break;

		default:
			break;
		}
		/************** 调用发送红外控制方法 *******************/

		int contain;
		if (deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
			contain = 1;
		} else {
			contain = 0;
		}

		if (contain == 0) {// 通用

			int value = modeThreeArray.get(modeValue);// 模式

			int order = 0;// 方向

			// Temperature goes out as tpValue - 16, the inverse of initValue, so 25 is sent as 9;
			// iValue is passed as the command kind.
			toDoOrder(value, powerValue, tpValue - 15 - 1, windValue, order, iValue, contain);

		} else {

			if (allKeyInfo != null && allKeyInfo.contains(getKeyId(iValue))) {// 自定义
				int value = modeThreeArray.get(modeValue);// 模式

				int order = 0;// 方向

				toDoOrder(value, powerValue, tpValue - 15 - 1, windValue, order, getKeyId(iValue), contain);

			} else {
				TipHelper.vibrate(context, 100);
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
				return;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to the screen resets the fields from the stored
		// device states.
		initValue(deviceInfoEntity.getStates());
	}
}
