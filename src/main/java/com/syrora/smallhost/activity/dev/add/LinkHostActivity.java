/*
 * Shows the add_iir_layout screen and, when the activity is created, places a new LinkHostFragment
 * in its add_iir_fl container; the inherited initViews and registerListeners hooks stay empty.
 */
package com.syrora.smallhost.activity.dev.add;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.fragment.LinkHostFragment;

public class LinkHostActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_iir_layout);

        FragmentTransaction ft = fr.beginTransaction();
        LinkHostFragment fragment = new LinkHostFragment();
        ft.add(R.id.add_iir_fl, fragment);
        ft.commit();
    }

}
