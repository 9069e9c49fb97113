/*
 * Opens the copy-key screen: onCreate reads the device passed as the "dev_info" extra, then puts a
 * DevIirLinkWaitFragment with argument frag_tag 2 into add_iir_fl. The fragment is handed this
 * activity and can reach the device through getDevInfo, so init runs before the fragment is added.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.DevIirLinkWaitFragment;

public class DevIirCopyActivity extends BaseActivity {
	/** 待复制按键 */
	public static String[] keyLearnArray = XHCApplication.getArrayResources(R.array.dev_iir_copy_key_learn);
	private SHDeviceInfoEntity devInfo;
	private void init() {
		devInfo = (SHDeviceInfoEntity) getIntent()
				.getSerializableExtra("dev_info");
	}

	public SHDeviceInfoEntity getDevInfo() {
		return devInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.dev_iir_copy);
		FragmentTransaction ft = fr.beginTransaction();
		Fragment upkeyFragment = new DevIirLinkWaitFragment(this);
		Bundle arguments = new Bundle();
		// Tag 2 sets this use of the fragment apart from DevIirLinkActivity, which passes 1.
		arguments.putInt("frag_tag", 2);
		upkeyFragment.setArguments(arguments);
		ft.add(R.id.add_iir_fl, upkeyFragment);
		ft.commit();
		
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {

	}

}
