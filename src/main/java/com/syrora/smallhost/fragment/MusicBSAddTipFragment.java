/*
 * Shows an intro screen for adding a background-music unit: one button moves on to the network
 * search, and the back tab pops the fragment stack. The search screen is pushed on top while this
 * one is only hidden, so coming back from the search shows this screen again.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

public class MusicBSAddTipFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(click = "onClick", id = R.id.btn_dev_next)
    Button btnNext;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_s_add_bsmusic_tip, container,
                false);
        context.initInjectedView(this, contentView);
        fragmentManager = context.getSupportFragmentManager();
        initView();
        return contentView;
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_bg_music));
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dev_next:
                // A fresh search fragment is created on each tap and receives no arguments; it
                // starts its own UDP search as soon as its view is built.
                switchFragment(new MusicBSSearchFragment(), null);
                break;
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Hides this fragment and adds the target to the fl_s_base container on the back stack, so
     * popping returns here. Arguments are set before the commit runs.
     */
    public void switchFragment(Fragment targetFragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        // Hide current fragment .
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, targetFragment);
        transaction.addToBackStack("fragment");
        targetFragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }

}
