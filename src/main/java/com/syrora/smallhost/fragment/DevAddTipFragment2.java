/*
 * Runs the last step of the add flow: it sets the title, and its button finishes the hosting
 * activity, ending the flow at once. The left tab pops back to step 1. It keeps no FragmentManager
 * because it pushes no further screen.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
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

public class DevAddTipFragment2 extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	@ViewInject(click = "onClick", id = R.id.btn_init_unadd)
	Button btnNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_s_dev_add_tip2, container, false);
		BaseActivity.initInjectedView(this, inflaterView);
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
		case R.id.btn_init_unadd:
			// Finishing the activity removes every step fragment at once, with no back-stack
			// popping.
			context.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
	}

}
