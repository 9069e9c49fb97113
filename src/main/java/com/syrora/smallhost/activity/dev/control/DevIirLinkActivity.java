/*
 * Opens the remote-link screen: onCreate sets the dev_iir_link layout, reads the "dev_info" extra
 * through init, then adds a DevIirLinkWaitFragment with frag_tag 1 to add_iir_fl. init has to run
 * before the fragment is added, because the fragment is handed this activity and can read the
 * device through getDevInfo.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.DevIirLinkWaitFragment;

public class DevIirLinkActivity extends BaseActivity {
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
		setContentView(R.layout.dev_iir_link);
		init();
		
		FragmentTransaction ft = fr.beginTransaction();
		Fragment upkeyFragment = new DevIirLinkWaitFragment(this);
		Bundle arguments = new Bundle();
		arguments.putInt("frag_tag", 1);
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
