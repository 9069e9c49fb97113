/*
 * Lets the user pick one key of an IPTV infrared remote for a linkage and returns that key to the
 * calling screen as a control state. initData reads the device passed in "dev_info", works out its
 * ip and sets tag; for tag 0 it also loads the key file and device id asynchronously. Key views
 * (onKeyEvent) and direction indexes (toDirOrder) set iKeyValue together with its mapped
 * iKeyValueThree. The right title button then calls keepKey, which writes a states JSON onto the
 * entity and finishes with result code 2. For tag 1, a key can be chosen only if its mapped value
 * is in allKeyInfo.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirIptvDoActivity;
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

public class IirDevLinkageOptIptvActivity extends DevIirIptvDoActivity {
	/**
	 * -1 means no key has been chosen yet, and onKeyEvent refuses to save while it stays -1.
	 */
	protected int iKeyValue = -1;
	protected String keyFile;
	/**
	 * Always set together with iKeyValue, by looking iKeyValue up in
	 * GlobalConstant.iirIptvKeyValueLink.
	 */
	protected int iKeyValueThree;
	/**
	 * 1 when the device type is IirDefindTelecontroller, otherwise 0; it picks both the key check
	 * and the JSON builder used in keepKey.
	 */
	protected int tag;
	protected String ip;
	protected int dev_id;
	@Override
	protected void initData() {
		deviceInfoEntity = (SHDeviceInfoEntity) getIntent().getSerializableExtra("dev_info");
		try {
			JSONObject jsonObject = new JSONObject(deviceInfoEntity.getStates());
			// If states is not JSON or has no "ipaddr", the exception is only printed and ip stays
			// null.
			ip = XHCApplication.getInstance().getIirIp(deviceInfoEntity.getExtreadd(), jsonObject.getString("ipaddr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getAllKeyWithInfo();
		tv_title.setText(deviceInfoEntity.getDevicename());
		tag = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
		if (tag==0) {
			// keyFile and dev_id are set only on success; on failure the screen closes.
			SmallHostRepository.getInstance().reloadIrLibrary(deviceInfoEntity.getDeviceid(), new ResultCallback() {
				
				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject object = new JSONObject(result.toString());
						// If either field is missing, the exception is only printed, keyFile and
						// dev_id keep their defaults, and the screen stays open.
						IirDevLinkageOptIptvActivity.this.keyFile = object.getString("m_keyfile");
						IirDevLinkageOptIptvActivity.this.dev_id = object.getInt("device_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String errorMessage, Object returnParams) {
					ToastUtil.showTextToast(IirDevLinkageOptIptvActivity.this, XHCApplication.getStringResources(R.string.fail));
					IirDevLinkageOptIptvActivity.this.finish();
				}
			}, true, 3000, XHCApplication.getStringResources(R.string.loading));
		}
		
		
		// The right title button becomes the save button; onKeyEvent treats a click on
		// ly_tap_right as save.
		ivSure.setImageResource(R.drawable.s_modify_0);
        ly_tap_right.setVisibility(View.VISIBLE);
        ly_tap_right.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
	
  	}
  	

	/**
	 * Tag 0 builds the states from the key file and dev_id, and tag 1 builds them from the device
	 * id and network address; both pass four zeros, then the chosen key pair.
	 */
	protected void keepKey(){
		Intent intent = new Intent();
		String states = "";
		if (tag==0) {
			states = JsonMessages.buildKeyFileControlJson(ip, keyFile, dev_id, 0, 0, 0, 0, iKeyValue, iKeyValueThree);
		}else if (tag==1) {
			states = JsonMessages.buildDeviceControlJson(ip,
					deviceInfoEntity.getDeviceid(), deviceInfoEntity.getNetaddr(), 0, 0, 0, 0, iKeyValue, iKeyValueThree);
		}
		deviceInfoEntity.setStates(states);
		deviceInfoEntity.setControltype(SHDevControl.IirControl.getTypeValue());
		intent.putExtra("dev_info_return", deviceInfoEntity);
		// The caller must read result code 2 and the "dev_info_return" extra to get the updated
		// entity.
		this.setResult(2, intent);
		finish();
	}

	@Override
	protected void onKeyEvent(View v) {
		TipHelper.vibrate(context, 100);
		if (v.getId() == R.id.ly_tap_right) {
			if (iKeyValue == -1) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_link_keep_with_warn));
			}else {
				keepKey();
			}
			return;
		}
		// The map is looked up with the view tag, so an unlearned key is rejected before it can
		// replace the current selection.
		if (tag==1) {
			if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(v.getTag()))) {
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		}
		// Every key view's tag must be an Integer that is a key of iirIptvKeyValueLink, or the
		// cast or the unboxing throws.
		iKeyValue = (Integer) v.getTag();
		iKeyValueThree = GlobalConstant.iirIptvKeyValueLink.get(iKeyValue);
	}

	@Override
	protected void toDirOrder(int dir) {
		int temp = 0;
		if (dir==0) {
			temp =79;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==1) {
			temp =77; 
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==2) {
			temp =80;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==3) {
			temp =78;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==4) {
			temp =12;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirIptvKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else {
			// Any other index leaves the current selection unchanged.
			return;
		}
		// Assigned only after the learned-key check passes, so a rejected direction keeps the
		// previous choice.
		iKeyValueThree = GlobalConstant.iirIptvKeyValueLink.get(temp);
		iKeyValue = temp;
	}

	@Override
	protected void registerListeners() {

	}
	
}
