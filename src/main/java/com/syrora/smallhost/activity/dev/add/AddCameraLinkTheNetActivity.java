/*
 * Screen that inflates add_iir_layout and adds an AddCameraFragmentWithLinkNet, given this
 * activity, to the add_iir_fl container in one committed transaction. The listener and view hooks
 * do nothing.
 */
package com.syrora.smallhost.activity.dev.add;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.AddCameraFragmentWithLinkNet;

public class AddCameraLinkTheNetActivity extends BaseActivity{

	@Override
	protected void registerListeners() {
		
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_iir_layout);

        FragmentTransaction fransaction = fr.beginTransaction();
        fransaction.add(R.id.add_iir_fl, new AddCameraFragmentWithLinkNet(AddCameraLinkTheNetActivity.this));
        fransaction.commit();
	}

}
