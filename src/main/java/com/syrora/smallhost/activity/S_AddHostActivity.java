/*
 * Shows the fragment_s_host_modify layout as its own screen, with no view setup or listeners
 * beyond what the base class injects.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;

import com.syrora.dorsavan.R;

/**
 * 添加主机
 * 
 *
 */
public class S_AddHostActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_host_modify);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void registerListeners() {

	}



}
