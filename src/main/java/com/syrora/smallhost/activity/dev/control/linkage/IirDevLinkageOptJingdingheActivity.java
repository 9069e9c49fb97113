/*
 * Lets the user pick one key of a set-top-box infrared remote for a linkage and returns it to the
 * calling screen as a control state. initData reads the device passed in "dev_info", resolves its
 * ip and sets tag; for tag 0 it also fetches the key file and device id asynchronously.
 * onKeyEvent, linkServe and toDirOrder each set iKeyValue and its mapped iKeyValueThree through
 * GlobalConstant.iirJingdingheKeyValueLink. For tag 1 they first reject keys whose mapped value is
 * not in allKeyInfo. The right title button calls keepKey, which stores a states JSON on the
 * entity and finishes with result code 2.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirTvJidingheDoActivity;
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

public class IirDevLinkageOptJingdingheActivity extends DevIirTvJidingheDoActivity {
	/**
	 * -1 marks that nothing is selected, and saving is refused until a key is picked.
	 */
	protected int iKeyValue = -1;
	protected String keyFile;
	/**
	 * Mapped from iKeyValue through iirJingdingheKeyValueLink and always assigned right after it.
	 */
	protected int iKeyValueThree;
	/**
	 * 1 for an IirDefindTelecontroller device (learned keys), 0 otherwise (key-file library).
	 */
	protected int tag;
	protected String ip;
	protected int dev_id;
	
	@Override
	protected void initData() {
		deviceInfoEntity = (SHDeviceInfoEntity) getIntent().getSerializableExtra("dev_info");
		try {
			JSONObject jsonObject = new JSONObject(deviceInfoEntity.getStates());
			// On a JSON error the trace is printed and ip remains null.
			ip = XHCApplication.getInstance().getIirIp(deviceInfoEntity.getExtreadd(), jsonObject.getString("ipaddr"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getAllKeyWithInfo();
		tv_title.setText(deviceInfoEntity.getDevicename());
		tag = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
		if (tag==0) {
			// Only onSuccess assigns keyFile and dev_id; a failure closes the screen before a save.
			SmallHostRepository.getInstance().reloadIrLibrary(deviceInfoEntity.getDeviceid(), new ResultCallback() {
				
				@Override
				public void onSuccess(Object result) {
					try {
						JSONObject object = new JSONObject(result.toString());
						// A missing field is only printed; keyFile and dev_id then keep their
						// defaults and the screen stays open.
						IirDevLinkageOptJingdingheActivity.this.keyFile = object.getString("m_keyfile");
						IirDevLinkageOptJingdingheActivity.this.dev_id = object.getInt("device_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String errorMessage, Object returnParams) {
					ToastUtil.showTextToast(IirDevLinkageOptJingdingheActivity.this, XHCApplication.getStringResources(R.string.fail));
					IirDevLinkageOptJingdingheActivity.this.finish();
				}
			}, true, 3000, XHCApplication.getStringResources(R.string.loading));
		}
		
		
		// Turns the right title button into the save action handled in onKeyEvent.
		ivSure.setImageResource(R.drawable.s_modify_0);
        ly_tap_right.setVisibility(View.VISIBLE);
        ly_tap_right.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
  	}
  	

	/**
	 * Tag 0 uses the key file and dev_id, and tag 1 uses the device id and network address; the
	 * key pair comes last, after four zeros.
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
		// Result code 2 with the "dev_info_return" extra is what the caller reads back.
		this.setResult(2, intent);
		finish();
	}

	@Override
	protected void linkServe(int iKeyValue) {
		if (tag==1) {
			if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(iKeyValue))) {
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		}
		this.iKeyValue = iKeyValue;
		iKeyValueThree = GlobalConstant.iirJingdingheKeyValueLink.get(this.iKeyValue);
	}
	
	
	@Override
	protected void doingEvent(int do_what, int speed) {
		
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
		
		// The 123 key is checked before the tag test, so it opens a dialog and is never stored as
		// a selection here.
		if (v.getId() == R.id.iir_jidinghe_key_do_123) {
			showDialog();
			return;
		}
		if (tag==1) {
			if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(v.getTag()))) {
				ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
				return;
			}
		}
		// Each key view's tag must be an Integer present in iirJingdingheKeyValueLink, or the cast
		// or the unboxing throws.
		iKeyValue = (Integer) v.getTag();
		iKeyValueThree = GlobalConstant.iirJingdingheKeyValueLink.get(iKeyValue);
	}

	@Override
	protected void toDirOrder(int dir) {
		int temp = 0;
		if (dir==0) {
			temp =79;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==1) {
			temp =77; 
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==2) {
			temp =80;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==3) {
			temp =78;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else if (dir==4) {
			temp =12;
			if (tag==1) {
				if (!allKeyInfo.contains(GlobalConstant.iirJingdingheKeyValueLink.get(temp))) {
					ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.iir_key_unlearn));
					return;
				}
			}
		}else {
			// An index outside 0 to 4 leaves the selection as it was.
			return;
		}
		// Assigned only after the check passes, so a rejected direction keeps the earlier choice.
		iKeyValueThree = GlobalConstant.iirJingdingheKeyValueLink.get(temp);
		iKeyValue = temp;
	}

	@Override
	protected void registerListeners() {

	}
}
