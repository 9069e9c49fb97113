/*
 * Runs the second step of the same add flow: it sets the title, Next pushes DevAddTipFragment2,
 * and the left tab pops back. Because DevAddTipFragment0 only hid itself, popping shows that
 * fragment again with its switch state kept.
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
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

public class DevAddTipFragment1 extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.btn_dev_next)
	Button btnNext;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_s_dev_add_tip1, container, false);
		BaseActivity.initInjectedView(this, inflaterView);
		// The manager must be captured here, before a Next click calls switchFragment.
		fragmentManager = context.getSupportFragmentManager();
		initView();
		return inflaterView;
	}

	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.zig_add));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_dev_next:
			// A null Bundle is passed, so the next step gets no arguments.
			switchFragment(new DevAddTipFragment2(), null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
	}

	/** Fragment切换方法 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// This is the same hide, add and back-stack sequence as step 0, so the back stack grows by
		// one hidden screen per step under the shared "fragment" name.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

}
