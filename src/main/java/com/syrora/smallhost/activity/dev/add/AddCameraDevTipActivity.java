/*
 * Screen that hosts AddCameraNativeTipDevFragment in add_iir_fl inside add_iir_layout. It copies
 * the uid and native_or_wifi values from the launching intent into the fragment's arguments before
 * the fragment is added.
 */
package com.syrora.smallhost.activity.dev.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.AddCameraNativeTipDevFragment;

public class AddCameraDevTipActivity extends BaseActivity{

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
        AddCameraNativeTipDevFragment fragment = new AddCameraNativeTipDevFragment(AddCameraDevTipActivity.this);
        Bundle bundle = new Bundle();
        Intent i=getIntent();
        // A missing uid extra is stored as null.
        bundle.putString("uid",i.getStringExtra("uid"));
        // When the caller supplies no native_or_wifi extra, the fragment receives 2.
        bundle.putInt("native_or_wifi", i.getIntExtra("native_or_wifi", 2));
        fragment.setArguments(bundle);
        fransaction.add(R.id.add_iir_fl, fragment);
        fransaction.commit();
	}

}
