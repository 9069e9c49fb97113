/*
 * Records one key choice on an IR device remote and returns it as a command JSON without sending
 * it. initData reads the "dev_info" device and its ipaddr, then resolves the address through
 * getIirIp. It sets tag to 1 for IirDefindTelecontroller devices and 0 otherwise; tag 0 also
 * reloads a key file and device id. Arrow presses through toDirOrder and key presses through
 * onKeyEvent store iKeyValue and its iirAudKeyValueLink value. In learned mode, a key whose mapped
 * id is missing from allKeyInfo is refused with a toast. Confirm runs keepKey, which returns the
 * device as "dev_info_return" with result 2.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirVolDoActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.extendlayout.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IirDevLinkageOptAudActivity extends DevIirVolDoActivity{
	/**
	 * -1 means no key has been chosen yet, and confirm only warns while it holds.
	 */
	protected int iKeyValue = -1;
	/**
	 * The iirAudKeyValueLink value for iKeyValue, sent with it as the last builder argument.
	 */
	protected int iKeyValueThree;
	
	/**
	 * 1 for IirDefindTelecontroller devices, which use learned keys, and 0 otherwise; set in
	 * initData.
	 */
	protected int tag;
	protected String ip;
	protected String keyFile;
	protected int dev_id;
	
	@Override
	protected void initData() {
		deviceInfoEntity = (SHDeviceInfoEntity) getIntent().getSerializableExtra("dev_info");
		try {
			JSONObject jObject = new JSONObject(deviceInfoEntity.getStates());
			ip = jObject.getString("ipaddr");
			ip = XHCApplication.getInstance().getIirIp(deviceInfoEntity.getExtreadd(), ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getAllKeyWithInfo();
		tv_title.setText(deviceInfoEntity.getDevicename());

		tag = (deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
				.getTypeValue()) ? 1 : 0;
		if (tag == 0) {
			// keyFile stays null and dev_id 0 until this succeeds. Failure closes the screen
			// without a result.
			SmallHostRepository.getInstance()
					.reloadIrLibrary(deviceInfoEntity.getDeviceid(),
							new ResultCallback() {

								@Override
								public void onSuccess(Object entity) {
									try {
										JSONObject jsonObject = new JSONObject(
												entity.toString());
										keyFile = jsonObject
												.getString("m_keyfile");
										dev_id = jsonObject
												.getInt("device_id");
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(String message,
										Object entity) {
									ToastUtil.showTextToast(
											IirDevLinkageOptAudActivity.this,
											XHCApplication.getStringResources(R.string.fail));
									finish();
								}

							}, true, 3000L,
							XHCApplication
									.getStringResources(R.string.loading));
		}
		
		// Shows the confirm area and makes this activity its click listener.
		ivSure.setImageResource(R.drawable.s_modify_0);
		ly_tap_right.setVisibility(View.VISIBLE);
		ly_tap_right.setOnClickListener(this);
	}

	/**
	 * Empty override, so this screen takes no action on doingEvent.
	 */
	@Override
	protected void doingEvent(int id,int dir) {
		
	}

	@Override
	protected void toDirOrder(int dir) {
		// This local shadows the field, so the learned-mode checks read this.tag.
		int tag;
		if (dir == 0) {
			tag = 79;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(79))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (dir == 1) {
			tag = 77;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(77))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (dir == 2) {
			tag = 80;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(80))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (dir == 3) {
			tag = 78;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(78))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (dir == 4) {
			tag = 12;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(12))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else
			return;

		iKeyValueThree = GlobalConstant.iirAudKeyValueLink.get(tag);
		iKeyValue = tag;
	}

	/**
	 * The four zeros take the slots that IirDevLinkageOptActivity fills with mode, power,
	 * temperature and wind. Tag 0 sends keyFile and dev_id, and tag 1 sends the device id and
	 * netaddr.
	 */
	protected void keepKey() {
		String mKeyFile = "";
		Intent intent = new Intent();
		if (tag == 0) {
			mKeyFile = JsonMessages.buildKeyFileControlJson(ip, keyFile,
					dev_id, 0, 0, 0, 0, iKeyValue, iKeyValueThree);
		} else if (tag == 1) {
			mKeyFile = JsonMessages.buildDeviceControlJson(ip,
					deviceInfoEntity.getDeviceid(),
					deviceInfoEntity.getNetaddr(), 0, 0, 0, 0, iKeyValue,
					iKeyValueThree);

		}
		// The command replaces the device's states, and the caller reads it from
		// "dev_info_return".
		deviceInfoEntity.setStates(mKeyFile);
		deviceInfoEntity.setControltype(SHDevControl.IirControl.getTypeValue());
		intent.putExtra("dev_info_return", deviceInfoEntity);
		setResult(2, intent);
		finish();
	}

	@Override
	protected void onKeyEvent(View view) {
		TipHelper.vibrate(context, 100L);
		if (view.getId() == R.id.ly_tap_right) {
			// Confirm before any choice only shows a warning, and the screen stays open.
			if (iKeyValue == -1) {
				ToastUtil.showTextToast(
						context,
						XHCApplication
								.getStringResources(R.string.iir_link_keep_with_warn));
			} else {
				keepKey();
			}
		} else {
			// Each key carries its key value as the view tag. A refused key leaves the previous
			// choice in place.
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirAudKeyValueLink.get(view
							.getTag()))) {
				ToastUtil.showTextToast(IirDevLinkageOptAudActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
			iKeyValue = (Integer) view.getTag();
			iKeyValueThree = GlobalConstant.iirAudKeyValueLink.get(iKeyValue);
		}
	}
}
