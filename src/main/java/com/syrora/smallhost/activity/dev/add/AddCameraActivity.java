/*
 * Screen that inflates the shared add_iir_layout and places an AddCameraFragment, constructed with
 * this activity, in the add_iir_fl container. The listener and view hooks are empty, so all
 * behaviour lies in the fragment.
 */
package com.syrora.smallhost.activity.dev.add;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.AddCameraFragment;

public class AddCameraActivity extends BaseActivity{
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
        fransaction.add(R.id.add_iir_fl, new AddCameraFragment(AddCameraActivity.this));
        fransaction.commit();
	}

}
