/*
 * Account screen that shows the stored user name, opens the host password change page, goes back,
 * and logs out. Views are bound by ViewInject in onCreateView, and clicks reach onClick. The
 * password page is shown through switchFragment, which layers it over this fragment on the back
 * stack. Logout closes both socket links, then after a delay finishes the activity and clears the
 * login.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

public class AccountManageFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title) TextView tvTitle;
	@ViewInject(id = R.id.tv_host_account) TextView tvAccount;
	@ViewInject(click = "onClick", id = R.id.fl_host_pw) PercentFrameLayout fl_host_pw;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab) PercentLinearLayout lv_left_tab;
	/**
	 * click = "onClick" routes taps on these three views to onClick below; tvTitle and tvAccount
	 * are bound without a handler.
	 */
	@ViewInject(click = "onClick", id = R.id.btn_logout) Button btn_logout;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_s_account, container, false);
		BaseActivity.initInjectedView(this, inflate);
		// Kept for switchFragment; it is set here, once context is available and before any click
		// can arrive.
		fragmentManager=context.getSupportFragmentManager();
		initView();
		return inflate;
	}

	private void initView() {
		tvTitle.setText(R.string.account_manage);
		// A stored name gets a trailing space, e.g. "abc" shows as "abc "; a null or empty name
		// shows nothing.
		tvAccount.setText(StringValidator.isEmptyOrNull(XHCAppConfig.getUserName())?"":(XHCAppConfig.getUserName()+" "));
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lv_left_tab:
				context.getSupportFragmentManager().popBackStack();
				break;
			case R.id.fl_host_pw:
				// The password page needs the remote link; without it only a login error toast
				// appears and no page opens.
				if(SHSocketService.isRemoteReady()){
					Bundle bundle=new Bundle();
					bundle.putBoolean("is_account_modify",true);
					switchFragment(new HostModifyPWFragment(),bundle);
				}else{
					ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.login_error));
				}

				break;
			case R.id.btn_logout:
				// The progress dialog, given 1800L, covers the pause before the finish, which is
				// posted 2000 ms later; both sockets are asked to close first, so the logout runs
				// after the links are shut.
				context.showProgressDialog(XHCApplication.getStringResources(R.string.loginouting), 1800L,false);
				SHSocketService.closeRemote();
				SHSocketService.closeNative();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						context.finish();
						XHCAppConfig.Logout(context, null);
					}
				}, 2000);
				break;
		}
	}

	/**
	 * Hides this fragment instead of replacing it and adds the new one into fl_s_base on the back
	 * stack, so popping restores this view as it was. Arguments are set before the commit, and
	 * commitAllowingStateLoss lets the switch go through even after state was saved.
	 */
	public void switchFragment(Fragment brotherFragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, brotherFragment);
		transaction.addToBackStack("fragment");
		brotherFragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

}
