/*
 * Shows HostAddFragment3, with no arguments, in fl_s_base as soon as the activity is created. The
 * click handler and the view and listener hooks are left empty, so the activity adds no behaviour
 * of its own beyond hosting that fragment.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.HostAddFragment3;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

public class S_HostManageActivity extends BaseActivity implements View.OnClickListener{

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    /**
     * Replaces the container's content without a back stack entry. Arguments are set before
     * commit, while the fragment is not yet attached, and a null bundle leaves the fragment
     * without arguments.
     */
    private void switchFragment(Fragment fragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragment);
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);
        fragmentManager = context.getSupportFragmentManager();

        switchFragment(new HostAddFragment3(),null);

    }


    @Override
    protected void initViews(){

    }
    @Override
    protected void registerListeners(){
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
