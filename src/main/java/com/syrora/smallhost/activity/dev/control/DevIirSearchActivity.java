/*
 * Hosts a DevIirSearchFragment: onCreate sets the dev_iir_link layout, stores the "dev_info"
 * extra, then adds the fragment, built with this activity and given no arguments, to add_iir_fl.
 * getDevInfo exposes the stored device to that fragment. Unlike DevIirLinkActivity, it passes no
 * frag_tag, though the two share a layout.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.DevIirSearchFragment;
import com.syrora.support.PercentLinearLayout;

public class DevIirSearchActivity extends BaseActivity {

	private PercentLinearLayout lv_left_tab;
	private SHDeviceInfoEntity devInfo;
	private TextView tvTitle;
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
		Fragment upkeyFragment = new DevIirSearchFragment(this);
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
