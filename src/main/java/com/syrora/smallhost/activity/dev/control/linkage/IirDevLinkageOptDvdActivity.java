/*
 * Lets the user pick one DVD remote key and returns it to the caller as a command JSON without
 * sending it. initData loads the "dev_info" device, resolves its ipaddr through getIirIp, and sets
 * tag to 1 for IirDefindTelecontroller devices and 0 for others. For tag 0 it also fetches the key
 * file and device id. toDirOrder and onKeyEvent keep iKeyValue and its iirDvdKeyValueLink value,
 * refusing unlearned keys in tag 1 mode. Confirm calls keepKey, which puts the device in
 * "dev_info_return" and finishes with result 2.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirDVDDoActivity;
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

/**
 * DVD-Remote
 */
public class IirDevLinkageOptDvdActivity extends DevIirDVDDoActivity {
	/**
	 * -1 until a key is chosen; confirm warns instead of saving while it holds.
	 */
	protected int iKeyValue = -1;
	/**
	 * The iirDvdKeyValueLink value for iKeyValue.
	 */
	protected int iKeyValueThree;
	
	/**
	 * 1 means learned keys checked against allKeyInfo, and 0 means the key-file command built from
	 * keyFile and dev_id.
	 */
	protected int tag;
	protected String ip;
	protected String keyFile;
	protected int dev_id;
	/**
	 * Empty overrides: views and listeners are set up in initData.
	 */
	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void initData() {
		deviceInfoEntity = (SHDeviceInfoEntity) getIntent()
				.getSerializableExtra("dev_info");
		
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
			// keyFile remains null and dev_id 0 unless this succeeds. Failure closes the screen.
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
									ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
									finish();
								}

							}, true, 3000L,
							XHCApplication
									.getStringResources(R.string.loading));
		}
		
		// Shows the confirm area with this activity as its click listener.
		ivSure.setImageResource(R.drawable.s_modify_0);
		ly_tap_right.setVisibility(View.VISIBLE);
		ly_tap_right.setOnClickListener(this);
	}

	@Override
	protected void onKeyEvent(View view) {
		TipHelper.vibrate(context, 100L);
		if (view.getId() == R.id.ly_tap_right) {
			// With no key chosen, confirm shows a warning and leaves the screen open.
			if (iKeyValue == -1) {
				ToastUtil.showTextToast(
						context,
						XHCApplication
								.getStringResources(R.string.iir_link_keep_with_warn));
			} else {
				keepKey();
			}
		} else {
			// The view tag holds the key value. In tag 1 mode, a key whose mapped id was never
			// learned keeps the previous choice.
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(view
							.getTag()))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
			iKeyValue = (Integer) view.getTag();
			iKeyValueThree = GlobalConstant.iirDvdKeyValueLink.get(iKeyValue);
		}
	}

	@Override
	protected void toDirOrder(int id) {
		int tag;
		if (id == 0) {
			tag = 79;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(79))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (id == 1) {
			tag = 77;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(77))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (id == 2) {
			tag = 80;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(80))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (id == 3) {
			tag = 78;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(78))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else if (id == 4) {
			tag = 12;
			if (this.tag == 1 && !allKeyInfo
					.contains(GlobalConstant.iirDvdKeyValueLink.get(12))) {
				ToastUtil.showTextToast(IirDevLinkageOptDvdActivity.this,
						XHCApplication
								.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		} else
			return;

		iKeyValueThree = GlobalConstant.iirDvdKeyValueLink.get(tag);
		iKeyValue = tag;
	}

	/**
	 * Sends zeros in the four value slots, so only the chosen key pair differs between commands.
	 * Tag 0 uses keyFile and dev_id, and tag 1 uses the device id and netaddr.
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
		// The device's states now hold the command, and it returns to the caller with result 2.
		deviceInfoEntity.setStates(mKeyFile);
		deviceInfoEntity.setControltype(SHDevControl.IirControl.getTypeValue());
		intent.putExtra("dev_info_return", deviceInfoEntity);
		setResult(2, intent);
		finish();
	}
	
}
