/*
 * Screen that reads the iir_dev_type extra from its intent and then hosts AddIirTipFragmentOne in
 * add_iir_layout's add_iir_fl container. The fragment receives the activity, so it can read the
 * public iirDevTpye field.
 */
package com.syrora.smallhost.activity.dev.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.AddIirTipFragmentOne;

public class AddIirActivity extends BaseActivity{

	/**
	 * Public so code holding this activity can read it; it is 0 when the intent has no
	 * iir_dev_type extra.
	 */
	public int iirDevTpye = 0;
	@Override
	protected void registerListeners() {
		
	}

	@Override
	protected void initViews() {
	}
	
	private void init(){
		Intent i = getIntent();
		this.iirDevTpye = i.getIntExtra("iir_dev_type", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_iir_layout);
		// init runs before the fragment is created, so iirDevTpye is already set when the fragment
		// is built.
		init();

        FragmentTransaction fransaction = fr.beginTransaction();
        fransaction.add(R.id.add_iir_fl, new AddIirTipFragmentOne(AddIirActivity.this));
        fransaction.commit();
	}

}
