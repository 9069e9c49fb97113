/*
 * Hosts the control screen for one device: it takes the device entity from the intent extra
 * dev_info_entity, picks a fragment class from the entity's device type, and shows that fragment
 * in fl_s_base. The fragment gets the same entity as its argument under the same key. Unknown
 * types leave the container empty, and the click handler and the BaseActivity hooks are left
 * empty.
 */
package com.syrora.smallhost.activity.dev.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.fragment.IR.IRcontrolAirFragment;
import com.syrora.smallhost.fragment.IR.IRcontrolTVFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

/**
 * 设备控制界面
 */
public class S_ControlActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;
    /**
     * transaction is replaced on each switchFragment call; fragmentManager is fetched once in
     * onCreate.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_fragment);
        fragmentManager = context.getSupportFragmentManager();
        Intent intent = getIntent();
        Bundle b;
        // The entity extra is a precondition, since its type is read without a null check.
        if (intent != null) {
            SHDeviceInfoEntity info = (SHDeviceInfoEntity) intent
                    .getSerializableExtra("dev_info_entity");

            BaseFragment fragment = null;
            // A fresh bundle carries the entity under the same key, so each fragment reads it as
            // dev_info_entity too.
            b = new Bundle();
            b.putSerializable("dev_info_entity", info);
            // The first four fragments are chosen by plain numeric type codes, the rest by
            // SHDevType values; MusicControlFragment and AirnutInfoFragment each serve three
            // types.
            if (info.getDev_type() == 3) {
                fragment = new DimLightFragment();
            } else if (info.getDev_type() == 6) {
                fragment = new TempControlFragment();
            } else if (info.getDev_type() == 208) {
                fragment = new FreshWindFragment();
            } else if (info.getDev_type() == 209) {
                fragment = new FloorWarmFragment();
            } else if (info.getDev_type() == SHDevType.MusicBSP
                    .getTypeValue()
                    || info.getDev_type() == SHDevType.MusicBS
                    .getTypeValue()
                    || info.getDev_type() == SHDevType.MusicBSP100
                    .getTypeValue()) {
                fragment = new MusicControlFragment();
            } else if (info.getDev_type() == SHDevType.RemoteTV
                    .getTypeValue()) {
                fragment = new IRcontrolTVFragment();
            } else if (info.getDev_type() == SHDevType.RemoteAIRC
                    .getTypeValue()) {
                fragment = new IRcontrolAirFragment();
            } else if (info.getDev_type() == SHDevType.AirNutS1
                    .getTypeValue()
                    || info.getDev_type() == SHDevType.AirNutS2
                    .getTypeValue()
                    || info.getDev_type() == SHDevType.Angelsheel
                    .getTypeValue()) {
                fragment = new AirnutInfoFragment();
            } else {
                // Any other type returns before any transaction, so fl_s_base stays empty.
                return;
            }
            switchFragment(fragment, b);
        }
    }

    /**
     * Replaces whatever fl_s_base holds. setArguments precedes the commit, and
     * commitAllowingStateLoss only schedules the transaction; it also commits after the activity
     * state is saved, in which case the change can be lost on restore.
     */
    private void switchFragment(Fragment fragemnt, Bundle b) {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_s_base, fragemnt);
        fragemnt.setArguments(b);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
