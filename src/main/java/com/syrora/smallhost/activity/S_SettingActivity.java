/*
 * Settings hub screen. Each tile opens its own management screen and the back tab closes this one.
 * onClick builds one Intent per tile and passes it to startNewActivity. Three tiles open the same
 * S_BaseManageActivity and differ only in the manage_mode extra. onCreate also sets the
 * small-account flag from the account source.
 */
package com.syrora.smallhost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.SHLinkageManageActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

public class S_SettingActivity extends BaseActivity implements
View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick" ,id =  R.id.fl_setting_base)
	PercentFrameLayout flBase;
	@ViewInject(click = "onClick" , id =  R.id.fl_setting_room)
	PercentFrameLayout flRoom;
	@ViewInject(click = "onClick" ,id =  R.id.fl_setting_dev)
	PercentFrameLayout flDev;
	@ViewInject(click = "onClick" ,id =  R.id.fl_setting_alarm)
	PercentFrameLayout flAlarm;
	@ViewInject(click = "onClick" , id =  R.id.fl_setting_scene)
	PercentFrameLayout flScene;
	@ViewInject(click = "onClick" ,  id =  R.id.fl_setting_linkage)
	PercentFrameLayout flLinkage;
	@ViewInject(click = "onClick" , id =  R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	@Override
	protected void initViews() {
		tvTitle.setText(R.string.s_setting);
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_setting);
		initViews();
		// Runs on every creation, after the layout and title are set, so the flag is FROM_ACCOUNT
		// whenever this screen is entered.
		XHCAppConfig.setSmallAccount(XHCApplication.FROM_ACCOUNT);
	}

	@Override
	public void onClick(View v) {
		// Declared without a value: every case that reaches startNewActivity assigns it, and the
		// rest return first, so the compiler accepts its use after the switch.
		Intent intent;
		switch (v.getId()) {
		case R.id.fl_setting_base:
			intent = new Intent(context, S_BaseSettingActivity.class);
			break;
		case R.id.fl_setting_room:
			intent = new Intent(context, S_BaseManageActivity.class);
			// The manage_mode value depends on the tile: room sends 1, scene sends 2 and alarm
			// sends 3, so renumbering must match what S_BaseManageActivity reads.
			intent.putExtra("manage_mode", 1);
			break;
		case R.id.fl_setting_dev:
			intent = new Intent(context, S_DevManageActivity.class);
			break;
		case R.id.fl_setting_alarm:
				intent = new Intent(context, S_BaseManageActivity.class);
				intent.putExtra("manage_mode", 3);
				break;
		case R.id.fl_setting_scene:
				intent = new Intent(context, S_BaseManageActivity.class);
				intent.putExtra("manage_mode", 2);
				break;
		case R.id.fl_setting_linkage:
			intent = new Intent(context, SHLinkageManageActivity.class);
			break;
		// The back tab and unknown ids return before startNewActivity, so they need no Intent.
		case R.id.lv_left_tab:
			finish();
			return;
		default:
			return;
		}
		// Every tile uses request code 1, so a returned result cannot tell the tiles apart by its
		// code.
		startNewActivity(intent, 1);

	}
}
