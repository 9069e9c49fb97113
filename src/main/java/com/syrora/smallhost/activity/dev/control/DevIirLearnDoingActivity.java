package com.syrora.smallhost.activity.dev.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.GeneralIirTypeInThree;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.DevIirCopeWaitingFragment;
import com.syrora.smallhost.fragment.DevIirLinkWaitFragment;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 学习
 * 
 *
 */
public class DevIirLearnDoingActivity extends BaseActivity {
	public int dev_id;
	private SHDeviceInfoEntity devInfo;
	public static String iFragment = "";
	/** 存放学习到的键值及存放时间 */
	public ArrayList<DevIirLearnKeyEntity> learnKeyAndKeepArray = new ArrayList<>();
	private String devNa;
	private int devIdTelecontroller;// 学习后设备id
	
	
	@Override
	protected void initViews() {
	}

	private void init() {
		Intent intent = getIntent();
		devInfo = (SHDeviceInfoEntity) intent.getSerializableExtra("dev_info");
		// dev_pro defaults to 0 and indexes DevIirLinkWaitFragment.igProNa. It is also passed as
		// the last argument of addIrDevice.
		dev_id = intent.getIntExtra("dev_pro", 0);
		devNa = DevIirLinkWaitFragment.igProNa[dev_id];

	}
	public int getDevIdTelecontroller() {
		return devIdTelecontroller;
	}
	public SHDeviceInfoEntity getDevInfo() {
		return devInfo;
	}

	public String getDevNa() {
		return devNa;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dev_iir_copy);
		init();
		
		final int value = GeneralIirTypeInThree.getDevTpyeWithThree(0);
		// 添加子设备
		SmallHostRepository.getInstance().addIrDevice(devNa,
				devInfo.getExtreadd(), value, 0, devInfo.getStates(),
				new ResultCallback() {

					@Override
					public void onSuccess(Object data) {

						// The waiting fragment is added only after the new device id is parsed, so
						// getDevIdTelecontroller is set once the fragment exists. A failed parse
						// or onFailure leaves no fragment on screen; onFailure shows add_fail.
						try {
							JSONObject jsonObject = new JSONObject(data
									.toString());

							devIdTelecontroller = jsonObject.getInt("deviceid");
							FragmentTransaction ft = fr.beginTransaction();
							Fragment upkeyFragment = new DevIirCopeWaitingFragment(
									DevIirLearnDoingActivity.this);
							ft.add(R.id.add_iir_fl, upkeyFragment);
							ft.commit();

						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg, Object exce) {
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_fail));
					}
				}, true, 3000L, XHCApplication
						.getStringResources(R.string.loading),
						dev_id);

	}

	@Override
	protected void registerListeners() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && fr.findFragmentById(R.id.add_iir_fl) != null) {
			// Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry is popped too. Returning true
			// keeps the activity from finishing on back while a fragment is shown (the waiting
			// fragment leaves by its own back, which asks first); with none shown, as after a
			// failed add, back finishes it.
			fr.popBackStack("DevIirCopyToLearnFragment", 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
