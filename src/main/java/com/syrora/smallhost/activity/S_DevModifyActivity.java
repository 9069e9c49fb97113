/*
 * Opens either the add or the modify flow for a device in fl_s_base. The choice depends on the
 * boolean "is_modify" inside the optional "dev_bundle" extra, and that same bundle becomes the
 * chosen fragment's arguments.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.DevAddFragment;
import com.syrora.smallhost.fragment.DevAddMenuFragment;

public class S_DevModifyActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private boolean is_modify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);
        fragmentManager = context.getSupportFragmentManager();

        Bundle bundle = getIntent().getBundleExtra("dev_bundle");
        if (bundle!=null){
            // Without the bundle, is_modify keeps its default of false, which selects
            // DevAddMenuFragment.
            is_modify = bundle.getBoolean("is_modify");
        }

        switchFragment(is_modify ?new DevAddFragment():new DevAddMenuFragment(),bundle );



    }


    @Override
    protected void initViews(){

    }
    @Override
    protected void registerListeners(){
    }

    public void switchFragment(Fragment fragment,Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        // Arguments are set before commit, while the fragment is not yet attached. A null bundle
        // here gives the fragment no arguments.
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
