/*
 * Controller screen for an infrared device: it shows temperature, humidity and power, opens
 * search, link and copy sub-screens, and toggles power with IR requests. The device entity comes
 * from the launching intent. onCreate registers a broadcast receiver and onDestroy removes it.
 * Readings arrive through that receiver and through the environment request sent on every
 * onResume, whose result is posted to the views through handler. powerValue holds 0 for on and 1
 * for off and decides which command the power button sends next.
 */
package com.syrora.smallhost.activity.dev.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class IirControlActiviy extends BaseActivity implements View.OnClickListener {
	// 标题
	private TextView tvTitle;
	// 返回Tab
	private PercentLinearLayout lv_left_tab;
	/**
	 * Created when the activity is constructed; getData uses it to run view updates from the
	 * request callback.
	 */
	private Handler handler = new Handler();
	// 室内温度
	private TextView dev_iir_temperature;
	// 湿度
	private TextView dev_iir_humidity;
	
	private TextView dev_iir_remote;
	
	private PercentLinearLayout dev_iir_search_ll;
	
	private PercentLinearLayout dev_iir_lookfor_ll;
	
	private PercentLinearLayout dev_iir_copy_ll;
	
	private SHDeviceInfoEntity devInfo;
	
	private int temperature;
	private int humidity;
	/**
	 * Broadcast action the receiver listens for; the intent carries a "value_state" JSON string
	 * and an integer "dev_id".
	 */
	public static String iir_envir_value="iir_envir_value";
	public static String nativeSqliteNa = "Syrora_Remote.db";
	/**
	 * Mirrors the last display set by turnPower: 0 on, 1 off.
	 */
	private int powerValue;
	private ImageView dev_iir_power_ig;
	private PercentLinearLayout dev_iir_power_ll;
	private int iTelecontroller=0;
	
	private  BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals(iir_envir_value)){
					String value_state = intent.getStringExtra("value_state");
					int dev_id = intent.getIntExtra("dev_id",0);
					// A missing dev_id defaults to 0; a broadcast for any other device is ignored.
					if(devInfo.getDeviceid() != dev_id){
						return;
					}
					
					JSONObject object = new JSONObject(value_state);
					if(object.has("temperature")){
						
						temperature = object.getInt("temperature");
						temperature = (int)Math.floor(temperature);
						// Humidity is read only when temperature is present. If it is missing, the
						// exception also skips the power update below.
						humidity = object.getInt("humidity");
						dev_iir_temperature.setText(""+temperature);
						dev_iir_humidity.setText(""+humidity);
					}
					
					if(object.has("power")){
						String power = object.getString("power");
						// "on" maps to 0 and anything else to 1, matching turnPower.
						int powerV =1;
						if(power.equals("on")){
							powerV =0;
						}
						turnPower(powerV);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_control_iir);

		// Views must be found before listeners are attached and before initData fills them in.
		initView();
		initEvnet();
		initData();
	}

	@Override
	protected void initViews() {
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		dev_iir_temperature = (TextView) findViewById(R.id.dev_iir_temperature);
		dev_iir_humidity = (TextView) findViewById(R.id.dev_iir_humidity);
		dev_iir_remote = (TextView) findViewById(R.id.dev_iir_remote);
		dev_iir_search_ll = (PercentLinearLayout) findViewById(R.id.dev_iir_search_ll);
		dev_iir_lookfor_ll  = (PercentLinearLayout) findViewById(R.id.dev_iir_lookfor_ll);
		dev_iir_copy_ll = (PercentLinearLayout) findViewById(R.id.dev_iir_copy_ll);	
		dev_iir_power_ll = (PercentLinearLayout) findViewById(R.id.dev_iir_power_ll);
		dev_iir_power_ig = (ImageView) findViewById(R.id.dev_iir_power_ig);
	}

	private void initEvnet() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_remote.setOnClickListener(this);
		dev_iir_search_ll.setOnClickListener(this);
		dev_iir_lookfor_ll.setOnClickListener(this);
		dev_iir_copy_ll.setOnClickListener(this);
		dev_iir_power_ll.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		devInfo = (SHDeviceInfoEntity) intent.getSerializableExtra("dev_info_entity");
		// Shows the count passed as "i_telecontroller", or 0 when it is absent.
		dev_iir_remote.setText("" + intent.getIntExtra("i_telecontroller", 0));
		try {
			// If the states are not valid JSON or lack "power", the power display keeps its layout
			// default, but setup continues.
			JSONObject object = new JSONObject(devInfo.getStates());
			String power =object.getString("power");
			powerValue = 1;
			if(power.equals("on")){
				powerValue = 0;
			}
			this.turnPower(powerValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tvTitle.setText(devInfo.getDevicename());
		
		if(devInfo.getDev_type() == SHDevType.IirSocket.getTypeValue() ){
			// IirSocket devices hide the power control; INVISIBLE keeps its layout space.
			dev_iir_power_ll.setVisibility(View.INVISIBLE);
		}else{
			dev_iir_power_ll.setVisibility(View.VISIBLE);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(iir_envir_value);
		this.context.registerReceiver(receiver, filter);
	}

	// 0 shows the device as powered on, 1 as powered off
	private void turnPower(int powerValue) {
		// Any other value leaves the views and powerValue unchanged.
		switch (powerValue) {
			case 0:
				dev_iir_power_ll.setBackgroundResource(R.drawable.dev_iir_poweron);
				dev_iir_power_ig.setImageResource(R.drawable.dev_iir_power_on);
				this.powerValue = 0;
				break;
			case 1:
				dev_iir_power_ll.setBackgroundResource(R.drawable.dev_iir_poweroff);
				dev_iir_power_ig.setImageResource(R.drawable.dev_iir_power_off);
				this.powerValue = 1;
				break;
		}
	}
	
	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
			
		case R.id.dev_iir_search_ll:
			// Each sub-screen receives the entity under "dev_info" and is started with request
			// code 1.
			it = new Intent(IirControlActiviy.this, DevIirSearchActivity.class);
			it.putExtra("dev_info", devInfo);
			context.startNewActivity(it, 1);
			break;
		
		case R.id.dev_iir_lookfor_ll:
			it = new Intent(IirControlActiviy.this, DevIirLinkActivity.class);
			it.putExtra("dev_info", devInfo);
			context.startNewActivity(it, 1);
			break;
			
		case R.id.dev_iir_copy_ll:
			it = new Intent(IirControlActiviy.this, DevIirCopyActivity.class);
			it.putExtra("dev_info", devInfo);
			context.startNewActivity(it, 1);
			break;
			
		case R.id.dev_iir_power_ll:
			try {
				JSONObject object = new JSONObject(devInfo.getStates());
				// Asks for the opposite of the shown state: when powerValue is 1 (off), it sends
				// "on" with IirPowerOn. The callbacks are empty, so the display flips only when a
				// later broadcast arrives.
				object.put("power", powerValue == 1 ? "on":"off");
				int stateValue = 0;
				if(powerValue == 1){
					stateValue = SHDevControl.IirPowerOn.getTypeValue();
				}else{
					stateValue = SHDevControl.IirPowerOff.getTypeValue();
				}
				SmallHostRepository.getInstance().sendIrRequest(devInfo.getDeviceid(),
						devInfo.getExtreadd(),
						stateValue,
						object.toString(),
						new ResultCallback() {
							@Override
							public void onFailure(String msg, Object data) {
							}

							@Override
							public void onSuccess(Object data) {
							}
						},true,3000L,XHCApplication.getStringResources(R.string.loading));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData.
		this.context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	
	/**
	 * Requests environment values using the stored states. The reply must carry a matching
	 * "deviceid" and a nested "states" JSON string holding temperature and humidity.
	 */
	private void getData(){
		SmallHostRepository.getInstance().sendIrRequest(devInfo.getDeviceid(),
				devInfo.getExtreadd(),
				SHDevControl.IirEnvirValue.getTypeValue(),
				devInfo.getStates(),
				new ResultCallback() {
					@Override
					public void onFailure(String msg, Object data) {
					}

					@Override
					public void onSuccess(Object data) {
						try {
							JSONObject object = new JSONObject(  data.toString());
							if(devInfo.getDeviceid() == object.getInt("deviceid") ){
								object = new JSONObject(object.getString("states"));
								temperature = object.getInt("temperature");
								temperature = (int)Math.floor(temperature);
								humidity = object.getInt("humidity");
								// Posts through handler so the text views are updated on the
								// thread that created the activity.
								handler.post(new Runnable() {
									@Override
									public void run() {
										dev_iir_temperature.setText("" + temperature);
										dev_iir_humidity.setText("" + humidity);
									}
								});
							}else{
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}, true, 3000L,XHCApplication.getStringResources(R.string.loading));
	}


	
	/**
	 * Builds a code-file download URL. The host comes from the system property
	 * "smallhost.irserver.ip" or its default, and the port is 8084. For example, typeIndex 3 and
	 * name "abc" give the query "?path=3/codes/abc.txt".
	 */
	public static String getFileUrl(int typeIndex,String name){
		return "http://" + System.getProperty("smallhost.irserver.ip", "203.0.113.5") + ":8084/update/ir/download"
				+"?path="+typeIndex+"/codes/"+name+".txt";
	}
	
	
	
}
