/*
 * Shows the screen for a failed link to an infrared remote. The back tab pops this fragment
 * through the change callback, and the report item opens DevIirReportLinkFragment over it.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.support.PercentLinearLayout;

public class DevIirFailLinkFragment extends BaseFragment implements View.OnClickListener{
	private View inflaterView;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private PercentLinearLayout dev_iir_report;
	private PercentLinearLayout dev_iir_ykq;

	public DevIirFailLinkFragment() {
		
	}

	@SuppressLint("ValidFragment")
	public DevIirFailLinkFragment(FragmentChangeCallback ichange) {
		// iCallback is inherited from BaseFragment; the no-argument constructor does not set it
		// here.
		iCallback = ichange;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against any
		// container.
		inflaterView = inflater.inflate(R.layout.dev_iir_telecontroller_link_fail, null);
		initView();
		initEvent();
		return inflaterView;
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title_fail));
		dev_iir_report=(PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_report);
		dev_iir_ykq=(PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_ykq);
	}

	@Override
	protected void lazyLoad() {
		
	}
	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_report.setOnClickListener(this);
		dev_iir_ykq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_left_tab) {
			// Pops through the host activity's support fragment manager, so the fragment must be
			// attached when the back tab is tapped.
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
		} else if (v.getId() == R.id.dev_iir_link_try_link) {
		}else if (v.getId() == R.id.dev_iir_report) {
			try {
				// Passes null as arguments, and any exception from the change is only logged.
				iCallback.addFragmentChange(this,DevIirReportLinkFragment.class, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (v.getId() == R.id.dev_iir_ykq) {
			
		}
	}
}
