package com.syrora.smallhost.activity.dev.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.RegionView;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把各个设备的对码学习和方向执行功能添加到父类
 */
public abstract class DevIirToDoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	// 方向键
	public final int LEFT = 0;
	/**
	 * These direction codes (LEFT = 0 through CENTER = 4) are what the RegionView listener passes
	 * to toDirOrder; subclasses switch on the literal values, so the numbers must stay as they
	 * are.
	 */
	public final int TOP = 1;
	public final int RIGHT = 2;
	public final int BOTTOM = 3;
	public final int CENTER = 4;
	// 上方图片tag统一头
	public static String headDrawTag = "iir_dvd_do_";

	private PercentLinearLayout lv_left_tab;
	protected ImageView ivSure;
	protected PercentLinearLayout ly_tap_right;
	protected TextView tv_title;
	protected SHDeviceInfoEntity deviceInfoEntity;
	/**
	 * Key values already learned for this device; null until loadIrKeysByDevice succeeds, and
	 * doingEvent treats null the same as nothing learned.
	 */
	protected ArrayList<Integer> allKeyInfo;
	/**
	 * Key views collected by the subclass's initKeyView; applyHeadDrawables and the subclasses'
	 * initKeyClick walk this list.
	 */
	protected ArrayList<View> uiDrawArray;
	protected int titleId;
	/**
	 * Layout resource id that the subclass must set in init(), because onCreate passes it to
	 * setContentView immediately afterwards.
	 */
	protected int layoutTag;
	private RegionView regionview;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread and may touch views.
	 */
	private Handler handler = new Handler();
	private ImageView ivControlbg;
	private TextView tv_remote_ok;
	/**
	 * Restores the D-pad to its idle image and the OK label to its plain styling; onTouch posts it
	 * 50 ms after highlighting a region.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_transparency));
			tv_remote_ok.setTextColor(context.getResources().getColor(R.color.s_text_host));
			ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
		}
	};

	// 初始化，由各个具体子类实现
	protected abstract void init();

	@Override
	protected void initViews() {
	}

	/**
	 * Needs setContentView to have run already; initKeyView must fill uiDrawArray before
	 * applyHeadDrawables consumes it.
	 */
	private void initView() {
		lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
		ivSure = (ImageView) findViewById(R.id.iv_tap_right);
		ly_tap_right = (PercentLinearLayout) findViewById(R.id.ly_tap_right);
		// The right tab may be absent from a layout, so it is hidden only when found.
		if (ly_tap_right != null) {
			ly_tap_right.setVisibility(View.INVISIBLE);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		regionview = (RegionView) findViewById(R.id.regionview);
		ivControlbg = (ImageView) findViewById(R.id.iv_remote_bg);
		tv_remote_ok = (TextView) findViewById(R.id.tv_remote_ok);
		uiDrawArray = new ArrayList<View>();
		// 定义画资源
		initKeyView();
		ViewUtils.applyHeadDrawables(this, uiDrawArray);
	}

	private void initEvent() {
		// The D-pad is optional; when present, raw touches go to onTouch for the highlight and
		// region clicks go to toDirOrder with the matching direction code.
		if (regionview != null) {
			regionview.setOnTouchListener(this);
			regionview.setListener(new RegionView.RegionViewClickListener() {

				@Override
				public void clickTop() {
					toDirOrder(TOP);
				}

				@Override
				public void clickRight() {
					toDirOrder(RIGHT);
				}

				@Override
				public void clickLeft() {
					toDirOrder(LEFT);
				}

				@Override
				public void clickCenter() {
					toDirOrder(CENTER);
				}

				@Override
				public void clickBottom() {
					toDirOrder(BOTTOM);
				}
			});
		}
		// lv_left_tab is not null-checked, so every subclass layout must contain it.
		lv_left_tab.setOnClickListener(this);
		initKeyEvent();
	}

	protected abstract void initKeyEvent();

	/**
	 * 执行设备各个控制功能
	 * 
	 * @param direction
	 */
	protected void toDirOrder(int direction) {

	}

	/**
	 * 第一次匹配的方法回调
	 */
	protected void initKeyClick() {

	}

	@Override
	protected void registerListeners() {
	}

	protected abstract void initKeyView();

	/**
	 * Precondition: the launching Intent carries a Bundle extra "devInfo" holding a Serializable
	 * "dev_info_entity"; if the bundle is missing, getBundleExtra returns null and the next line
	 * throws.
	 */
	protected void initData() {
		// 接收设备参数
		Intent it = getIntent();
		Bundle extra = it.getBundleExtra("devInfo");
		deviceInfoEntity = (SHDeviceInfoEntity) extra.getSerializable("dev_info_entity");
		// Only starts the asynchronous key load, so allKeyInfo may still be null when this method
		// returns.
		getAllKeyWithInfo();
		tv_title.setText(deviceInfoEntity.getDevicename());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() must come first because it sets layoutTag for setContentView; view binding, event
		// wiring and data loading then depend on each other in this order.
		init();
		setContentView(layoutTag);
		initView();
		initEvent();
		initData();
	}

	@Override
	public void onClick(View v) {
		// The back tab closes the screen; every other click registered with this listener goes to
		// the subclass's onKeyEvent.
		if (v.getId() == R.id.lv_left_tab) {
			this.finish();
		} else {
			onKeyEvent(v);
		}
	}

	protected void onKeyEvent(View v) {

	}

	// 获取所有key
	protected void getAllKeyWithInfo() {
		SmallHostRepository smallHostRepository = SmallHostRepository.getInstance();
		// On success the result is taken as the list of learned key values, and initKeyClick then
		// runs so the subclass can react to it.
		smallHostRepository.loadIrKeysByDevice(deviceInfoEntity.getDeviceid(), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				allKeyInfo = (ArrayList<Integer>) result;
				initKeyClick();
			}

			@Override
			public void onFailure(String message, Object value) {
			}
		}, true, 3000, XHCApplication.getStringResources(R.string.loading));
	}

	/**
	 * 执行设备控制
	 * 
	 * @param iirModel
	 * @param iirOnOff
	 * @param iirTemp
	 * @param iirWindIndex
	 * @param iirSwingIndex
	 * @param keyValue
	 * @param flag
	 */
	protected void toDoOrder(final int iirModel, final int iirOnOff, final int iirTemp, final int iirWindIndex, final int iirSwingIndex, final int keyValue, final int flag) {
		// Vibrates immediately, before the library reload, so the user gets feedback before any
		// reply comes back.
		TipHelper.vibrate(context, 100);
		SmallHostRepository smallHostRepository = SmallHostRepository.getInstance();
		// The control message is built and sent only after reloadIrLibrary reports success. With
		// flag 1 it is addressed by device id and netaddr. With flag 0 it uses m_keyfile and
		// device_id read from the reload result. Any other flag value sends nothing.
		smallHostRepository.reloadIrLibrary(deviceInfoEntity.getDeviceid(), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				try {
					if (flag == 1) {
						// 优先使用已更新的ip，否则从设备状态中得到ip
						String ip;
						// An IP stored in iirIpUpdata under the device's extreadd takes priority
						// over the "ipaddr" field of the device's states JSON; a states string
						// without that field throws JSONException, which the outer catch logs, and
						// nothing is sent.
						if (XHCApplication.getInstance().iirIpUpdata.get(deviceInfoEntity.getExtreadd()) != null) {
							ip = XHCApplication.getInstance().iirIpUpdata.get(deviceInfoEntity.getExtreadd());
						} else {
							ip = new JSONObject(deviceInfoEntity.getStates()).getString("ipaddr");
						}
						String contJson = JsonMessages.buildDeviceControlJson(ip, deviceInfoEntity.getDeviceid(), deviceInfoEntity.getNetaddr(), iirModel, iirOnOff, iirTemp, iirWindIndex, iirSwingIndex, keyValue);
						SmallHostRepository.getInstance().sendIrRequest(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(), SHDevControl.IirControl.getTypeValue(), contJson, new ResultCallback() {

							@Override
							public void onSuccess(Object result) {
							}

							@Override
							public void onFailure(String message, Object value) {
							}
						}, true, 3000, XHCApplication.getStringResources(R.string.loading));
					} else if (flag == 0) {
						// 从返回结果中得到keyfile的name and device_id
						try {
							// In this branch the reload result's string form must be a JSON object
							// containing m_keyfile and device_id; a parse error is caught by the
							// inner catch and the send is skipped.
							JSONObject obj = new JSONObject(result.toString());
							// 优先使用已更新的ip，否则从设备状态中得到ip
							String ip;
							if (XHCApplication.getInstance().iirIpUpdata.get(deviceInfoEntity.getExtreadd()) != null) {
								ip = XHCApplication.getInstance().iirIpUpdata.get(deviceInfoEntity.getExtreadd());
							} else {
								ip = new JSONObject(deviceInfoEntity.getStates()).getString("ipaddr");
							}
							String contJson = JsonMessages.buildKeyFileControlJson(ip, obj.getString("m_keyfile"), obj.getInt("device_id"), iirModel, iirOnOff, iirTemp, iirWindIndex, iirSwingIndex, keyValue);
							SmallHostRepository.getInstance().sendIrRequest(deviceInfoEntity.getDeviceid(), deviceInfoEntity.getExtreadd(), SHDevControl.IirControl.getTypeValue(), contJson, new ResultCallback() {

								@Override
								public void onSuccess(Object result) {
								}

								@Override
								public void onFailure(String message, Object value) {
								}
							}, true, 3000, XHCApplication.getStringResources(R.string.loading));
						} catch (JSONException e) {
							Log.i("happy", "-------------------------iir do 1 = " + e.getMessage());
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					Log.i("happy", "--------------------------------------iir do 2 = " + e.getMessage());
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String message, Object value) {
			}
		}, true, 3000, XHCApplication.getStringResources(R.string.loading));
	}

	/**
	 * 执行设备控制
	 * 
	 * @param keyValue
	 */
	protected void toDoOrder(int keyValue) {

	}

	/**
	 * 对码过程中的交互
	 * 
	 * @param keyValue
	 * @param order
	 */
	protected void doingEvent(int keyValue, int order) {
		// order 0 sends without any check; any other order sends only keys found in allKeyInfo.
		// Example: order 1 with keyValue 7 while allKeyInfo is [5, 9] or still null vibrates and
		// shows the unlearned toast instead of sending.
		if (order == 0) {
			toDoOrder(0, 0, 0, 0, 0, keyValue, order);
		} else {
			if (allKeyInfo != null && allKeyInfo.contains(keyValue)) {
				toDoOrder(0, 0, 0, 0, 0, keyValue, order);
			} else {
				TipHelper.vibrate(context, 100);
				ToastUtil.showTextToast(DevIirToDoActivity.this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only when the finger lifts; returning false lets RegionView still run its own touch
		// handling and click callbacks.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.regionview:
				// Cancels a pending reset so that an earlier tap's runnable cannot clear this
				// tap's highlight early.
				handler.removeCallbacks(runnable);
				// RegionView.touchRegion uses the same 0 to 4 values as LEFT, TOP, RIGHT, BOTTOM and
				// CENTER.
				switch (regionview.touchRegion) {
				case 0:
					ivControlbg.setImageResource(R.drawable.s_remote_tv_left);
					break;
				case 1:
					ivControlbg.setImageResource(R.drawable.s_remote_tv_up);
					break;
				case 2:
					ivControlbg.setImageResource(R.drawable.s_remote_tv_right);
					break;
				case 3:
					ivControlbg.setImageResource(R.drawable.s_remote_tv_down);
					break;
				case 4:
					tv_remote_ok.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_news));
					tv_remote_ok.setTextColor(context.getResources().getColor(R.color.white));
					ivControlbg.setImageResource(R.drawable.s_remote_tv_mid);
					break;
				default:
					// An unrecognised region returns here without posting the reset.
					return false;
				}
				handler.postDelayed(runnable, 50);
				break;
			}

		}
		return false;
	}

}
