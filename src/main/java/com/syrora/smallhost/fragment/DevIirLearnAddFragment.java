/*
 * Lets the user confirm the name of an IR remote controller and save it, in one of three modes
 * chosen by the class of the hosting activity. From a search or link screen, saving adds a new
 * controller under the shown IR device. It then asks that device to download the chosen brand key
 * file. A broadcast receiver waits for the download result and closes the screen once the new
 * controller's file is in place. From the learn screen, saving only renames the existing
 * controller and closes the activity; viewTag carries the mode from initData to onClick, the
 * receiver and onDestroy.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.activity.dev.control.DevIirLinkActivity;
import com.syrora.smallhost.activity.dev.control.DevIirSearchActivity;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.config.GeneralIirTypeInThree;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevBrandFileIirEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirLearnAddFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvTitle;
	private View inflaterView;
	/**
	 * IR host device the controller belongs to; its type picks the picture, and its extreadd, room
	 * and states feed the requests and the download retry.
	 */
	private SHDeviceInfoEntity devInfo;
	private String devNa;
	private int viewTag;// 1:Search 2:link 3:edit
	/**
	 * Brand key file chosen on the previous screen, set in modes 1 and 2 only; its device_id and
	 * key fields go into the new controller's states and the download request.
	 */
	private DevBrandFileIirEntity fileIirEntity;
	/**
	 * Holds 0 until the download request answers, and the receiver acts only on broadcasts whose
	 * deviceid equals it.
	 */
	private int devIdTelecontroller;// Device id returned by the key file download request
	private ImageView iv_tap_right;
	private TextView dev_iir_learn_add_dev_na;
	private PercentLinearLayout lv_left_tab, ly_tap_right;

	private ImageView follow_ir_ig;
	private TextView iirNa;
	private TextView iirRo;

	/**
	 * Controller id renamed in mode 3, read from DevIirLearnDoingActivity.
	 */
	private int devId; // EditName

	public DevIirLearnAddFragment() {
		super();
	}

	/**
	 * Stores the callback used to pop this fragment; the no-argument constructor does not set it
	 * here.
	 */
	@SuppressLint("ValidFragment")
	public DevIirLearnAddFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are found before listeners are attached and data is shown, hence initView,
		// initEvent, initData in that order.
		inflaterView = inflater.inflate(R.layout.dev_iir_learn_key_add, null);
		initView();
		initEvent();
		initData();
		return inflaterView;
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_and_add_title));
		dev_iir_learn_add_dev_na = (TextView) inflaterView.findViewById(
				R.id.dev_iir_learn_add_dev_na);
		iv_tap_right = (ImageView) inflaterView.findViewById(R.id.iv_tap_right);
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		ly_tap_right = (PercentLinearLayout) inflaterView.findViewById(R.id.ly_tap_right);

		follow_ir_ig = (ImageView) inflaterView.findViewById(R.id.follow_ir_ig);
		iirNa = (TextView) inflaterView.findViewById(R.id.iir_na);
		iirRo = (TextView) inflaterView.findViewById(R.id.iir_ro);
	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		ly_tap_right.setOnClickListener(this);
	}

	/**
	 * Any exception here, such as missing arguments, is printed and skips the remaining steps, so
	 * labels may stay empty; a host of another class leaves viewTag at 0, so Save does nothing and
	 * no receiver is registered.
	 */
	private void initData() {
		try {
			Bundle bundle = getArguments();
			if (getActivity() instanceof DevIirSearchActivity) { // Add Iir Control
				viewTag = 1;
				devInfo = ((DevIirSearchActivity) getActivity()).getDevInfo();
				devNa = bundle.getString("dev_na");
				fileIirEntity = (DevBrandFileIirEntity) bundle.getSerializable("file_iir");

				IntentFilter filter = new IntentFilter();
				filter.addAction("iir_file_load");
				registerLocalReceiver(filter);
 
			} else if (getActivity() instanceof DevIirLinkActivity) {// IIR Device Link By Telecontroller
				viewTag = 2;
				devInfo = ((DevIirLinkActivity) getActivity()).getDevInfo();
				fileIirEntity = (DevBrandFileIirEntity) bundle.getSerializable("file_iir");
				devNa = bundle.getString("dev_na");

				// Listen for the key file download result
				IntentFilter filter = new IntentFilter();
				filter.addAction("iir_file_load");
				registerLocalReceiver(filter);
			} else if (getActivity() instanceof DevIirLearnDoingActivity) {// Iir Edit
				viewTag = 3;
				devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
				devId = ((DevIirLearnDoingActivity) getActivity()).getDevIdTelecontroller();
				devNa = ((DevIirLearnDoingActivity) getActivity()).getDevNa();
			}

			dev_iir_learn_add_dev_na.setText(devNa);
			// Only the power socket and plain socket types get a picture; other types leave the
			// background unchanged.
			if (devInfo.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
				follow_ir_ig.setBackgroundResource(R.drawable.add_iir_dev1);
			} else if (devInfo.getDev_type() == SHDevType.IirSocket.getTypeValue()) {
				follow_ir_ig.setBackgroundResource(R.drawable.iir_dev_ff0);
			}

			iirNa.setText(devInfo.getDevicename());
			iirRo.setText(devInfo.getRoomName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * From API 33 a runtime receiver can carry an export flag; RECEIVER_NOT_EXPORTED keeps
	 * broadcasts from other apps out, while older versions have no such flag.
	 */
	private void registerLocalReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	// onclick
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			break;
		case R.id.ly_tap_right:// Save
			String deName = dev_iir_learn_add_dev_na.getText().toString();
			// An empty name shows a hint and stops; a name that fails isValidName stops with no
			// message from this method.
			if (StringValidator.isEmptyOrNull(deName)) {
				ToastUtil.showResToast(this.context, R.string.tip_input_add_name);
				return;
			}
			// Value Judgment，Invalid Value Return Back.
			if (!StringValidator.isValidName(deName)) {
				return;
			}
			try {
				// Modes 1 and 2 create a new controller; mode 3 renames the existing one and
				// passes the host device's room id.
				if (viewTag == 1 || viewTag == 2) {
					addTelecontroller();
				} else if (viewTag == 3) {
					SmallHostRepository.getInstance().updateDevice(deName, this.devId, devInfo.getRoomid(),
							new ResultCallback() {
								@Override
								public void onSuccess(Object result) {
									// Closes the host on success; a failure leaves the screen open
									// with no message from this callback.
									context.finish();
								}

								@Override
								public void onFailure(String strErrorCode, Object result) {

								}
							}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// Adds the IR controller device, then requests the download of its key file.
	private void addTelecontroller() {
		try {
			JSONObject jsonObj = new JSONObject();
			// The address prefers the iirIpUpdata entry for this host's extreadd and falls back to
			// ipaddr inside the stored states JSON; if states lacks ipaddr, the JSONException ends
			// the method before any request.
			jsonObj.put("ipaddr",
					XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) != null ? XHCApplication
							.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) : new JSONObject(devInfo
							.getStates()).getString("ipaddr"));
			int device_id = fileIirEntity.getDevice_id();
			int sbType = 0;
			// The controller type sent with the add request is derived from the brand file's
			// device_id.
			sbType = GeneralIirTypeInThree.getDevTpyeWithThree(device_id);

			// The requests are nested because the download request needs the deviceid and extreadd
			// that the add returns; a failure at either step is ignored here and the screen stays
			// open.
			SmallHostRepository.getInstance().addIrDeviceNoAddr(dev_iir_learn_add_dev_na.getText().toString().trim(),
					devInfo.getExtreadd(), sbType, devInfo.getRoomid(), jsonObj.toString(), new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							try {
								JSONObject json = new JSONObject(result.toString());
								// The new controller's states are extended with the brand key file
								// fields and its download URL, and the whole object becomes the
								// Iirdownload payload.
								JSONObject jsob = new JSONObject(json.getString("states"));
								jsob.put("device_id", fileIirEntity.getDevice_id());
								jsob.put("m_keyfile", fileIirEntity.getM_keyfile());
								jsob.put("m_key_squen", fileIirEntity.getM_key_squen());
								jsob.put("format_string", fileIirEntity.getFormat_string());
								jsob.put("format_rule", fileIirEntity.getFormat_rule());

								String file_url = IirControlActiviy.getFileUrl(fileIirEntity.getDevice_id(),
										fileIirEntity.getM_keyfile());

								jsob.put("file_url", file_url);

								String jsobStr = jsob.toString();
								SmallHostRepository.getInstance().sendIrRequest(json.getInt("deviceid"),
										json.getString("extreadd"), SHDevControl.Iirdownload.getTypeValue(), jsobStr,
										new ResultCallback() {
											@Override
											public void onSuccess(Object result) {
												try {

													JSONObject json = new JSONObject(result.toString());
													// Sets the id the receiver matches; broadcasts
													// handled before this runs are compared with 0.
													devIdTelecontroller = json.getInt("deviceid");

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(String strErrorCode, Object result) {
											}
										}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String strErrorCode, Object result) {

						}
					}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the IR key file download result.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A "downloading" result only shows a toast and waits. A "success" result falls
			// through to the closing check. Any other result for this controller shows a toast,
			// asks for the key file again and keeps the screen open.
			if ("iir_file_load".equals(intent.getAction())) {
				try {
					// load_ok is a JSON string with deviceid and result; on the retry path its
					// libir field holds m_keyfile and device_id.
					String loadOk = intent.getStringExtra("load_ok");
					JSONObject jsonObject = new JSONObject(loadOk);
					int deviceId = jsonObject.getInt("deviceid");
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_loading_ok));
					} else if (result.equals("downloading")) {
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_loading_ing));
						return;
					}

					// Because downloading already returned, this branch catches every result other
					// than success for this controller; an error result for another deviceid does
					// nothing.
					if (deviceId == devIdTelecontroller && !(result.equals("success") || result.equals("downloading"))) {
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_loading_file));

						String url = XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) != null ? XHCApplication
								.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) : new JSONObject(
								devInfo.getStates()).getString("ipaddr");

						// The retry rebuilds the key file request from the broadcast's libir data,
						// not from fileIirEntity, and sends it to the controller id.
						String hosuri = new JSONObject(jsonObject.getString("libir")).getString("m_keyfile");
						int deviceid = new JSONObject(jsonObject.getString("libir")).getInt("device_id");
						String request = JsonMessages.buildKeyFileJson(url, hosuri, deviceid);

						SmallHostRepository.getInstance().sendDeviceRequest(devIdTelecontroller, request, 2,
								new ResultCallback() {
									@Override
									public void onSuccess(Object result) {
									}

									@Override
									public void onFailure(String strErrorCode, Object result) {
									}
								}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));
						return;
					}
					// A success for this controller closes the screen: mode 1 pops back through
					// the callback, mode 2 finishes the link activity; success for another device
					// only shows the toast.
					if (deviceId == devIdTelecontroller) {
						if (viewTag == 1) {
							iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
						} else if (viewTag == 2) {
							getActivity().finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Unregisters only in modes 1 and 2, the only modes that registered in initData; unregistering
	 * a receiver that was never registered throws IllegalArgumentException, so both places must
	 * list the same modes.
	 */
	@Override
	public void onDestroy() {
		// unregisterReceiver DevIirSearchActivity
		if (viewTag == 1) {
			context.unregisterReceiver(receiver);
		} else if (viewTag == 2) {
			// Cancel the registration
			context.unregisterReceiver(receiver);
		} else if (viewTag == 3) {

		}
		super.onDestroy();
	}

}
