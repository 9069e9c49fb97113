/*
 * Shows the first tip screen for adding an infrared device. Its Next button opens
 * `IRAddDevActivity`, and the back tab closes the host activity. While attached to an
 * `S_BaseManageActivity`, it registers itself as that activity's back listener with interception
 * on, so `onbackForward` also closes the activity. It removes both settings on detach.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.content.Intent;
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
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.support.PercentLinearLayout;

public class IRAddTipFragment0 extends BaseFragment implements View.OnClickListener, OnBackForwardListener
{

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(click = "onClick", id = R.id.btn_dev_next)
    Button btn_dev_next;

    /**
     * Assigned in `onCreateView`. `switchFragment` must not be called before that.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    public void onResume()
    {
        super.onResume();
        initData();
    }

    /**
     * Called through the back listener registered in `onAttach`. It closes the host activity
     * instead of popping a fragment.
     */
    @Override
    public void onbackForward()
    {
        context.finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.btn_dev_next:
                Intent intent = new Intent(context, IRAddDevActivity.class);
                // Starts `IRAddDevActivity` through `startNewActivity`, passing 1 as the second
                // argument.
                context.startNewActivity(intent, 1);
                break;
            default:
                break;
        }
    }


    private void initData()
    {

    }

    /**
     * Runs from `onCreateView` after injection, because it writes to `tvTitle`.
     */
    private void initView()
    {
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_ir));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_s_ir_add_tip0, container, false);
        BaseActivity.initInjectedView(this, view);

        fragmentManager = context.getSupportFragmentManager();

        initView();

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only an `S_BaseManageActivity` host gets the listener and interception. Other hosts keep
        // their normal back handling.
        if (activity instanceof S_BaseManageActivity)
        {
            S_BaseManageActivity s_BaseManageActivity = (S_BaseManageActivity) activity;
            s_BaseManageActivity.setBackListener(this);
            s_BaseManageActivity.setInterception(true);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Undoes both settings from `onAttach` so the activity stops routing back presses to this
        // detached fragment.
        if (getActivity() instanceof S_BaseManageActivity)
        {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }

    }

    @Override
    protected void lazyLoad()
    {

    }

    /**
     * 隐藏当前fragment并添加目标fragment，加入回退栈
     * 第一个参数是需要跳转到的fragment
     * 第二个参数是传值
     */

    public void switchFragment(Fragment to, Bundle bundle)
    {
        // `hide` keeps this fragment's view and state alive underneath the target, and the
        // arguments are attached before commit. `commitAllowingStateLoss` lets the switch go
        // through even after the activity has saved its state, in which case the change can be
        // lost on restore.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        to.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }
}
