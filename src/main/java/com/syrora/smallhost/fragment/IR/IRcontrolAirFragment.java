/*
 * Drives an on-screen infrared air-conditioner remote. onCreateView reads the device entity from
 * the fragment arguments, registers the plug named by the "plug_token" in its states JSON, and
 * draws the stored power, mode, wind and temperature of the remote named by "remoteid". Each
 * button press goes from onClick to sendCMD, which reloads that remote from DataBaseManager. If
 * the remote is missing, sendCMD starts a download; otherwise it sends the matching key through
 * InfraredSeneder using the plug token. After a send, the fragment's own onInfrardSended callback
 * redraws the state, so deviceInfoEntity, dev_token and mRemote must all be set by onCreateView
 * before any press.
 */
package com.syrora.smallhost.fragment.IR;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.plug.api.PlugCommunicate.DeviceInfoCallback;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.Keytype;
import com.syrora.smallhost.config.PlugManager;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DataBaseManager;
import com.ixtetro.ircode.impl.InfraredFetcher;
import com.ixtetro.plug.bean.DeviceInfoBean;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugCommunicateOnMqtt;
import com.ixtetro.remote.entity.AirRemoteState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.impl.RemoteManager;
import com.ixtetro.remotedemo.ircode.InfraredSeneder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own CallbackOnInfraredSended, so a successful send loops back into
 * onInfrardSended on this same instance.
 */
public class IRcontrolAirFragment extends BaseFragment implements View.OnClickListener, CallbackOnInfraredSended {
	@ViewInject(id = R.id.tv_temp_values)
	TextView tvTempValues;
	@ViewInject(click = "onClick", id = R.id.iv_remote_temp_add)
	ImageView ivTempAdd;
	@ViewInject(click = "onClick", id = R.id.iv_remote_temp_sub)
	ImageView ivTempSub;
	@ViewInject(click = "onClick", id = R.id.iv_remote_air_mode)
	ImageView ivMode;
	@ViewInject(id = R.id.tv_temp_cur_mode)
	TextView tvMode;
	@ViewInject(click = "onClick", id = R.id.iv_remote_air_windspeed)
	ImageView ivWindSpeed;
	@ViewInject(id = R.id.tv_temp_cur_windspeed)
	TextView tvWindspeed;
	@ViewInject(click = "onClick", id = R.id.iv_remote_air_power)
	ImageView ivPower;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	/**
	 * Set only from the "dev_info_entity" argument; its states JSON carries both "remoteid" and
	 * "plug_token".
	 */
	private SHDeviceInfoEntity deviceInfoEntity;

	/**
	 * Both are overwritten on every press in sendCMD from the entity's states JSON.
	 */
	String remoteId;
	JSONObject object;

	Remote remote;
	/**
	 * Reset to false on each press and set when the remote has a key of the requested type.
	 */
	boolean is_exist;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	private void initData() {
		if (deviceInfoEntity == null) {
			return;
		} else {
		}
	}

	/**
	 * Writes states back onto the entity, reads "remoteid" and, only if RemoteManager finds that
	 * remote, draws its state. A missing remoteid only prints a stack trace; a remote that is not
	 * found leaves the controls at their layout defaults.
	 */
	private void refreshView(String states) {
		if (StringValidator.isEmptyOrNull(states)) {
			return;
		}

		deviceInfoEntity.setStates(states);
		if (!StringValidator.isEmptyOrNull(states)) {
			try {
				JSONObject mJsonObject = new JSONObject(states);
				remoteId = mJsonObject.getString("remoteid");
				RemoteManager mRemoteManager = new RemoteManager();
				// mRemote is the remote that onInfrardSended later checks before redrawing.
				mRemote = mRemoteManager.findRemoteById(remoteId);

				if (mRemote != null) {
					showAirData();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.household_appliances));
		if (deviceInfoEntity != null) {
			tvTitle.setText(deviceInfoEntity.getDevicename());
		}
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View view) {
		int controlId = view.getId();
		int keyType = 0;
		// With no back stack entry the hosting activity is finished; otherwise only the top entry
		// is popped.
		if (controlId == R.id.lv_left_tab) { // 返回上个界面
			if (context.getSupportFragmentManager().getBackStackEntryCount() == 0) {
				context.finish();
			} else {
				context.getSupportFragmentManager().popBackStack();
			}

			return;
		} else if (controlId == R.id.iv_remote_temp_add) { // 温度加

			// Each control sends a fixed key type code, which sendCMD matches against getType() of
			// the remote's keys; a code the remote lacks sends nothing.
			keyType = 811;
			sendCMD(keyType);
			return;
		} else if (controlId == R.id.iv_remote_temp_sub) {// 温度减

			keyType = 812;
			sendCMD(keyType);
			return;
		} else if (controlId == R.id.iv_remote_air_mode) { // 操作模式
			keyType = 832;
			sendCMD(keyType);
			return;
		} else if (controlId == R.id.iv_remote_air_windspeed) { // 风速设置
			keyType = 833;
			sendCMD(keyType);
			return;
		} else if (controlId == R.id.iv_remote_air_power) {// 开、关
			keyType = 800;
			sendCMD(keyType);
			return;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_ir_air_control, container, false);
		BaseActivity context = this.context;
		BaseActivity.initInjectedView(this, view);

		// 初始化设备信息
		Bundle data = getArguments();
		if (data != null) {
			// A missing or unparsable "plug_token" is logged and shown as a data error. dev_token
			// then stays null and the plug is not saved.
			deviceInfoEntity = (SHDeviceInfoEntity) data.getSerializable("dev_info_entity");
			try {
				JSONObject jsonObject = new JSONObject(deviceInfoEntity.getStates());
				dev_token = jsonObject.getString("plug_token");
				saveLocalPlug(dev_token);
			} catch (Exception e) {
				Log.e("ir_remote", "plug_token not available", e);
				ToastUtil.showResToast(context, R.string.tips_data_error);
			}

			// Runs even when the plug_token lookup failed, because it reads only remoteid.
			refreshView(deviceInfoEntity.getStates());

		}

		initView();
		initData();

		mCallbackOnInfraredSended = this;

		return view;
	}

	private String dev_token;

	/**
	 * Asks the plug over MQTT for its device info. Only when retCode is 0 are ip, mac, name, sn
	 * and version copied onto the Plug, which is then saved as the current plug under the token;
	 * any other code leaves nothing saved.
	 */
	protected void saveLocalPlug(final String dev_token) {
		final Plug plug = new Plug();
		plug.setToken(dev_token);
		PlugCommunicateOnMqtt.getInstance(plug, XHCApplication.getContext()).getDeviceInfo(
				new DeviceInfoCallback() {
					@Override
					public void getResult(int retCode, DeviceInfoBean info) {
						if (retCode == 0) {
							plug.setIp(info.getIp());
							plug.setMac(info.getMac());
							plug.setName(info.getName());
							plug.setSn(info.getSn());
							plug.setVersion(info.getVersion());

							PlugManager.saveCurrentPlug(XHCApplication.getContext(), plug, dev_token);
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Vibrates for 100 ms on every press, even when the remote must first be downloaded or the key
	 * type is missing. The key is looked up in the remote from DataBaseManager, which is also the
	 * remote sent with and shown (mRemote).
	 */
	private void sendCMD(final int keyType) {
		TipHelper.vibrate(context, 100L);

		try {
			// The remote is looked up again on every press instead of reusing mRemote, so a remote
			// saved by an earlier download is found here.
			object = new JSONObject(deviceInfoEntity.getStates());

			remoteId = object.getString("remoteid");
			remote = DataBaseManager.getInstance().getRemoteById(remoteId);

			if (remote == null) {
				ToastUtil.showTextToast(context,
						XHCApplication.getStringResources(R.string.teleoperation_out_to_dataing));
				try {
					context.showProgressDialog(XHCApplication
							.getStringResources(R.string.updataing_teleoperation));
					IRemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
					// 开始下载模板
					IRemoteClient.CallBackOnRemoteDownloaded callback = new IRemoteClient.CallBackOnRemoteDownloaded() {
						@Override
						public void onRemoteDownloaded(final int resultcode, final Remote remote) {

							// The result is handled in a Runnable posted to IHandlerFra. The
							// progress dialog is closed whether or not a remote came back, and
							// only a non-null remote is saved.
							IHandlerFra.post(new Runnable() {
								@Override
								public void run() {
									context.stopProgressDialog();
									if (remote != null) {
										DataBaseManager.getInstance().saveOrUpdateRemote(remote);
										ToastUtil.showTextToast(context,
												XHCApplication.getStringResources(R.string.load_ok));
									}
								}

							});

						}
					};

					remoteClient.download_reomte(remoteId, callback);

				} catch (Exception e) {
					ToastUtil.showTextToast(context,
							XHCApplication.getStringResources(R.string.updata_fail));
				}

				// The press that starts a download sends nothing; a later press finds the saved
				// remote.
				return;
			}

			// dev_token is null here when plug_token could not be read in onCreateView.
			irDevice = new InfraredSeneder(context, dev_token);
			int mKey = 0;
			is_exist = false;
			// Takes the first key whose type matches. For example, with key types 800, 811, 812 in
			// that order, the temperature-down code 812 selects index 2.
			for (int i = 0; i < remote.getKeys().size(); i++) {
				if (remote.getKeys().get(i).getType() == keyType) {
					is_exist = true;
					mKey = i;

					break;
				}
			}
			if (!is_exist) {
				Log.d("ir_remote", "没有这个按键");
				return;
			} else {

				Log.d("ir_remote",
						Keytype.getRemoteKeyInfo().get(
								remote.getKeys().get(mKey).getType() + "")
								+ remote.getKeys().get(mKey));
			}

			// mRemote must be set before the callback runs, because onInfrardSended redraws from
			// it.
			mRemote = remote;
			irDevice.send(mRemote, remote.getKeys().get(mKey));
			// Points to this fragment once onCreateView has run; if it is still null, the
			// resulting exception reaches the generic catch and shows the failure toast.
			mCallbackOnInfraredSended.onInfrardSended();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("ir_remote", "send failed", e);
			ToastUtil.showResToast(context, R.string.tip_operate_failure);
		}

	}

	/**
	 * 显示空调数据
	 */
	private void showAirData() {
		// Any exception while fetching or drawing is swallowed, leaving the controls as they were.
		try {
			InfraredFetcher mInfraredFetcher = new InfraredFetcher(context);

			AirRemoteState state = mInfraredFetcher.getAirRemoteStatus(mRemote);

			// A null state leaves every control unchanged.
			if (state != null) {
				Log.e("ir_air", "......##......state.power = " + state.getPower() + " , state.mode = "
						+ state.getMode() + " , state.temp=" + state.getTemp() + " , state.wind_amount = "
						+ state.getWind_amount());

				// 开关机显示
				switch (state.getPower()) {
				case POWER_ON:
					ivPower.setImageResource(R.drawable.s_dev_temp_power_on);
					break;
				case POWER_OFF:
					ivPower.setImageResource(R.drawable.s_dev_temp_power_off);
					break;
				// A power value other than on or off keeps the current icon.
				default:

					break;
				}

				// 工作模式显示
				switch (state.getMode()) {
				case WIND:
					tvMode.setText(XHCApplication.getStringResources(R.string.winding));
					break;
				case COOL:
					tvMode.setText(XHCApplication.getStringResources(R.string.colding));
					break;
				case HOT:
					tvMode.setText(XHCApplication.getStringResources(R.string.warming));
					break;
				case DRY:
					tvMode.setText(XHCApplication.getStringResources(R.string.watering));
					break;
				// Any other mode falls back to the voluntarily string.
				default:
					tvMode.setText(XHCApplication.getStringResources(R.string.voluntarily));
					break;
				}

				// 风量显示
				switch (state.getWind_amount()) {
				case LEVEL_1:
					tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind_one));
					break;
				case LEVEL_2:
					tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind_two));
					break;
				case LEVEL_3:
					tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind_three));
					break;
				case LEVEL_4:
					tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind_four));
					break;
				// Any other wind amount falls back to the wind_voluntarily string.
				default:
					tvWindspeed.setText(XHCApplication.getStringResources(R.string.wind_voluntarily));
					break;
				}

				// 数值显示
				if (!StringValidator.isEmptyOrNull(state.getTemp().toString())) {
					// Every "T" is removed from the temperature's text, so a value whose text is
					// T26 is shown as 26.
					String temp = state.getTemp().toString().replace("T", "");
					tvTempValues.setText(temp);
				}
			}

		} catch (Exception e) {
		}
	}

	InfraredSeneder irDevice;
	private Remote mRemote;
	/**
	 * Set to this fragment in onCreateView; sendCMD calls it after each send.
	 */
	CallbackOnInfraredSended mCallbackOnInfraredSended;

	@Override
	public void onInfrardSended() {

		if (mRemote != null) {
			// Redraws only when the last remote loaded or sent has type 2; for any other type the
			// display is kept as it is.
			if (mRemote.getType() == 2) {
				showAirData();
			}

		}

	}

}
