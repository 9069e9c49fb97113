/*
 * Settings screen with one switch that decides whether Airnut messages are listed, stored as
 * show_type in the cached SHMsgInfoEntity that S_MsgAirnutRcvActivity reads under the same key.
 * initData loads that entity and sets the switch from it; if no entity is cached, it writes a
 * default with show_type 0, msg_type 1 and an empty list. The switch listener writes each later
 * change straight back to the cache.
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHMsgInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

/**
 * Note(说明):新风消息提醒设置界面
 */

public class S_MsgLimitManageActivity extends BaseActivity implements View.OnClickListener{
		
	@ViewInject(id=R.id.tv_title)
	TextView tvTitle;
	
	@ViewInject(id=R.id.cb_airnut_msg_state)
	CheckSwitchButton cbAirnutState;
	
	@ViewInject(click="onClick",id=R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	
	private SHMsgInfoEntity msgInfoEntity;
	
	private String userName;
	private String cur_mac;
	
	private void initData() {
		if(context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName")!=null){
			userName = (String)context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");
		}
		
		cur_mac = XHCAppConfig.SH_Cur_Mac;
		if(!StringValidator.isEmptyOrNull(cur_mac)&&!StringValidator.isEmptyOrNull(userName)) {
			msgInfoEntity  = (SHMsgInfoEntity) mCache.get("com.syrora.dorsavan_sh_arinut_update_msg"+userName+cur_mac+"1");
			
		}
		
		if(msgInfoEntity != null) {
			// A show_type of 1 means hidden, so the switch shows off; any other value shows on.
			if(msgInfoEntity.getShow_type()==1) {
				cbAirnutState.setSwitchStatus(false);
			}else {
				cbAirnutState.setSwitchStatus(true);
			}
		}else {
			//如果没找到缓存，则将初始状态设置为一个默认状态
			cbAirnutState.setSwitchStatus(true);
			msgInfoEntity = new SHMsgInfoEntity();
			msgInfoEntity.setShow_type(0);
			msgInfoEntity.setListdata(new ArrayList<>());
			msgInfoEntity.setMsg_type(1);
			mCache.put("com.syrora.dorsavan_sh_arinut_update_msg"+userName+cur_mac+"1", msgInfoEntity);
		}
	}

	@Override
	protected void initViews() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.remind));
		
	}
	@Override
	protected void registerListeners() {
		cbAirnutState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  Log.i("happy", "--------------------123121");
				// On stores show_type 0 and off stores 1; with msg_type 1, off makes the list
				// screen empty its rows on its next resume.
				if(isChecked) {
					msgInfoEntity.setShow_type(0);
				}else {
					msgInfoEntity.setShow_type(1);
				}
				
				// The change is saved only when both user and host are known; otherwise it stays
				// in this instance's memory and is lost when the screen closes.
				if(!StringValidator.isEmptyOrNull(cur_mac)&&!StringValidator.isEmptyOrNull(userName)) {
				  mCache.put("com.syrora.dorsavan_sh_arinut_update_msg"+userName+cur_mac+"1",msgInfoEntity);
			     }
				
			}
		});

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_msg_limit);
		initViews();
		registerListeners();
		// initData runs after the listener is attached, so the switch shows the cached state
		// before the user can toggle it.
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		default:
			break;
		}
	}

	
}
