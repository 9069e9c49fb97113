/*
 * First step of adding a host. The confirm button asks WifiHelper whether location services are
 * on. If they are, HostAddFragment1 is laid over this fragment through switchFragment; if not, a
 * dialog offers to open the system location settings. The left tab pops the back stack to return
 * to the previous screen.
 */
package com.syrora.smallhost.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.support.PercentLinearLayout;

/**
 * desc   :添加主机
 */
public class HostAddFragment0 extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;// tab1的左布局

	@ViewInject(click = "onClick", id = R.id.btn_host_add_sure)
	Button btnSure;// 确定按钮
	private BaseDialogHelper dialogTool;
	/**
	 * Created in onCreateView; the confirm handler needs it to be set first.
	 */
	private WifiHelper wTool;// wifi



	private void initView() {
		tvTitle.setText(R.string.add_host);
	}
	private void showDialog() {
		// initDialog wires up the dialog: the view held in no opens the location settings, and the
		// view held in button only closes the dialog.
		dialogTool = new BaseDialogHelper() {
			public void initDialog(Context context, final Dialog dialog) {
				// 取消
				TextView button = (TextView) dialog
						.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
				// 确定
				TextView no = (TextView) dialog
						.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
				TextView text =  (TextView) dialog
						.findViewById(R.id.textView);
				text.setText(XHCApplication
						.getStringResources(R.string.p_open_location));
				no.setText(XHCApplication
						.getStringResources(R.string.open_location));
				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// FLAG_ACTIVITY_NEW_TASK starts the settings screen in a task of its own.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						HostAddFragment0.this.context.startActivity(i);
						// The dialog closes once settings is launched; nothing re-checks location
						// on return, so the user has to press confirm again.
						dialogTool.stopDialog();
					}
				});
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						dialogTool.stopDialog();
					}
				});

			}
		};
		dialogTool.showDialog(context,
				R.layout.dev_iir_lookfor_dialog_loading);
	}

	@Override
	protected void lazyLoad() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			// Popping the top entry removes this fragment and shows the one it was laid over, if
			// that one was added by a hiding transaction.
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_host_add_sure:
			//跳转到wifi设置界面添加设备
			if(wTool.isLocationEnabled()){
				switchFragment(new HostAddFragment1(), null);
			}else{
				showDialog();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_add_0, container, false);
		BaseActivity.initInjectedView(this, view);
		fragmentManager = context.getSupportFragmentManager();
		wTool = new WifiHelper(context);
		initView();
		return view;
	}


	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	// 切换fragment;
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// Hides this fragment and adds the next one into fl_s_base, on the back stack, so Back
		// returns here with its state kept.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}



}
