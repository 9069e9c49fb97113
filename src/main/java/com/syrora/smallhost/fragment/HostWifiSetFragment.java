/*
 * Collects a Wi-Fi SSID and password and sends them to the host through
 * SmallHostRepository.configWifi. Tapping the SSID field opens HostWifiListFragment on the back
 * stack with this fragment as its target, and the chosen SSID comes back through onActivityResult
 * into tvWifiSsid. Connect checks both fields first; on success it shows a progress dialog and
 * finishes the hosting activity shortly after.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

public class HostWifiSetFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.btn_connect)
	Button btnConnect;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	@ViewInject(click = "onClick", id = R.id.tv_wifi_ssid)
	TextView tvWifiSsid;
	@ViewInject(id = R.id.etv_wifi_password)
	EditText etvWifiPw;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	@Override
	protected void lazyLoad() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_wifi_set,
				container, false);
		context.initInjectedView(this, view);

		fragmentManager = context.getSupportFragmentManager();
		initView();
		return view;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply from the list fragment updates the SSID field.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bundle bundle = data.getBundleExtra("wifi_select");
		// With no "wifi_select" bundle, the SSID text stays as it was.
		if (bundle != null)
			tvWifiSsid.setText(bundle.getString("wifissid") + "");

	}

	private void initView() {
		tvTitle.setText(XHCApplication
				.getStringResources(R.string.sh_wifi_setting));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;

		case R.id.tv_wifi_ssid:
			switchFragment(new HostWifiListFragment(), null);
			break;

		case R.id.btn_connect:
			final String wifiSsidString = tvWifiSsid.getText().toString();
			final String wifiPwString = etvWifiPw.getText().toString();
			// Both fields must be non-empty, and the SSID must also pass isValidIdentifier, before
			// anything is sent.
			if (StringValidator.isEmptyOrNull(wifiSsidString)
					|| StringValidator.isEmptyOrNull(wifiPwString)) {
				ToastUtil.showResToast(context, R.string.tip_same_empty);
				return;
			}
			if (!StringValidator.isValidIdentifier(wifiSsidString)) {
				ToastUtil.showResToast(context, R.string.wifi_alert);
				return;
			}

				// Only the success path acts; a failure leaves the screen as it is.
				SmallHostRepository.getInstance()
						.configWifi(
								wifiSsidString,
								wifiPwString,
								new ResultCallback() {

									@Override
									public void onFailure(String id, Object error) {
									}

									@Override
									public void onSuccess(Object objects) {
										context.showProgressDialog(
												XHCApplication
														.getStringResources(R.string.warn_link_lan),
												5000, false);
										// The runnable fires at 5100 ms, just after the dialog's
										// 5000 ms timeout, then stops the dialog and closes the
										// activity.
										new Handler().postDelayed(
												new Runnable() {

													@Override
													public void run() {
														context.stopProgressDialog();
														context.finish();
													}
												}, 5100);
									}
								}, true, 3000, "");

		
		}
	}

	public void switchFragment(Fragment fragment, Bundle argument) {
		// hide plus add, with addToBackStack, keeps this fragment and the typed password alive, so
		// popping the list brings it back. setTargetFragment gives the list a fragment to send the
		// chosen SSID to.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setTargetFragment(this, 0);
		fragment.setArguments(argument);
		transaction.commitAllowingStateLoss();
	}

}
