/*
 * Runs a screen that either registers a new account or resets a password, depending on the
 * "findpassword" intent flag, by sending command maps over the remote socket link. The code
 * request (1024) and the submit (1025 to register, 1028 to reset) go through RemoteManager2. If
 * the remote link is down, handler message 3 reconnects and is_auth_code or is_register records
 * the pending action. When the connect broadcast arrives, message 4 replays that action. A
 * 180-second countdown on the send-code button is driven by a Runnable that re-posts itself every
 * second. The send time is persisted in shared preferences under "authcode"/"rcv_time" so the
 * countdown can be restored from it.
 */
package com.syrora.smallhost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S_RegisterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.etv_user_name)
	EditText etvUsername;
	@ViewInject(click = "onClick", id = R.id.etv_password)
	EditText etvPassword;
	@ViewInject(click = "onClick", id = R.id.etv_password_sure)
	EditText etvPwsure;
	@ViewInject(click = "onClick", id = R.id.tv_register_or_sure)
	TextView tvSure;// 确定按钮和注册按钮
	@ViewInject(id = R.id.etv_auth_code)
	EditText etvAuthcode;
	@ViewInject(click = "onClick", id = R.id.tv_send_authcode)
	TextView tvSendAuthcode;
	@ViewInject(click = "onClick", id = R.id.ly_register_return)
	PercentLinearLayout ly_register_return;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	/**
	 * Set from the intent in initViews; true makes sendRegister take the password-reset branch
	 * (cmd 1028) and makes sendAutoCode send type 1 instead of 0.
	 */
	private boolean is_findPw;
	private boolean is_visible = false;
	private boolean is_send_authcode = false;
	/**
	 * Millisecond time the last code was sent, mirrored into shared preferences so handler message
	 * 1 can rebuild the countdown from the stored value.
	 */
	private long remindTime;
	private SdkConnectBroadcast sdkConnectBroadcast;
	private IntentFilter filter;
	/**
	 * Together with is_register, this records which action was interrupted by a missing
	 * connection; message 4 replays it only when exactly one of the two is true, then clears both.
	 */
	private boolean is_auth_code;
	private boolean is_register;
	/**
	 * Message codes: 1 starts the countdown from the stored send time, 2 ends it and re-enables
	 * the button, 3 reconnects the remote link, 4 handles a completed connection.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				remindTime = System.currentTimeMillis();
				putInSharedPreferences(
						"authcode",
						"rcv_time",
						remindTime);
				tvSendAuthcode.setEnabled(false);
				mHandler.postDelayed(runnable, 0);
				break;
			case 1:
				// With no stored time, 0 is written, so the elapsed time below is far above 180000
				// ms and the countdown is not started.
				if (getFromSharedPreferences("authcode", "rcv_time") == null) {
					remindTime = 0;
					putInSharedPreferences(
							"authcode",
							"rcv_time",
							remindTime);
				} else {
					remindTime = (Long) getFromSharedPreferences("authcode",
							"rcv_time");
				}
				// 3 * 60 * 1000 = 180000 ms, the same three minutes as the 180 that the Runnable
				// counts from; an older send time leaves the button as it is.
				if ((System.currentTimeMillis() - remindTime) > (3 * 60 * 1000)) {
					return;
				}
				tvSendAuthcode.setEnabled(false);
				mHandler.postDelayed(runnable, 0);
				break;
			case 2:
				// Storing 0 means a later message 1 finds the window expired and will not restart
				// the countdown.
				remindTime = 0;
				putInSharedPreferences(
						"authcode",
						"rcv_time",
						remindTime);
				tvSendAuthcode.setEnabled(true);
				tvSendAuthcode.setText(getString(R.string.get_auto_code));
				tvSendAuthcode.setTextColor(getResources().getColor(
						R.color.s_text_content));
				mHandler.removeCallbacks(runnable);
				break;
			case 3:
				//连接远端
				SHSocketService.closeRemote();
				SHSocketService.connectRemote();
				context.showProgressDialog(XHCApplication.getStringResources(R.string.linking),10000,true);
				break;
			case 4:
				context.stopProgressDialog();
				//点击找回密码或者注册
				if(is_auth_code && !is_register){
					//点击获取验证码
					sendAutoCode();
				}else if(is_register && !is_auth_code){
					sendRegister();
				}
				is_auth_code = false;
				is_register = false;
				break;
			}
		}
	};

	private void sendAutoCode() {
		String username = etvUsername.getText().toString();
		// The username must be non-empty and match either a phone or an email check before any
		// request is built.
		if (StringValidator.isEmptyOrNull(username)) {
			ToastUtil.showTextToast(context,
					getString(R.string.input_username));
			return;
		}
		boolean is_phone = XHCAppConfig.checkPhone(username);
		boolean is_email = XHCAppConfig.isEmail(username);
		if (!is_email && !is_phone) {
			ToastUtil.showTextToast(context, getString(R.string.tip_register_username_error));
			return;
		}
		HashMap<String, Object> commandMsg = new HashMap<String, Object>();
		commandMsg.put("cmd", 1024);
		if(is_phone){
			commandMsg.put("phone", username);
		}else if(is_email){
			commandMsg.put("email", username);
		}
		// Registration requests a code with type 0, password reset with type 1.
		commandMsg.put("type", !is_findPw ? 0 : 1);
		commandMsg.put("regtype", 3);
		//点击获取验证码
		if(!SHSocketService.remoteConnected){
			mHandler.sendEmptyMessage(3);
			is_auth_code = true;
			is_register = false;
			ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ser_link_out));
			return;
		}
		RemoteManager2.getInstance().sendRequestWithProgress(context,
				1024, commandMsg, new ResultCallback() {
					@Override
					public void onFailure(String msgRet, Object Ret) {
						// A null Ret skips all handling, so the error codes below are only shown
						// when a result object came back.
						if (Ret == null)
							return;

						// "-1" is treated as a timeout and clears the shared remote session state
						// and disconnects.
						if (msgRet.equals("-1"))
						{
							Log.d("AuthCode", "返回超时");
							SHSocketService.setUsername((String) null);
							SHSocketService.setToUsername(null);
							SHSocketService.remoteConnected = false;
							SHSocketService.setRemoteChatEnabled(false);
							SHSocketService.disconnectRemote();
						}
						else if (msgRet.equals("50")) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_register_username_exist));
						} else if (msgRet.equals("51")) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_error));
						} else if (msgRet.equals("52")) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_time_out));
						}else if (msgRet.equals("53")) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_account_no_exist));
						}
					}

					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(Object Ret) {
						// The time is written before message 1 is sent, so message 1 reads back
						// this fresh value and starts a full 180-second countdown.
						is_send_authcode = true;
						//发送成功记录时间
						remindTime = System.currentTimeMillis();
						putInSharedPreferences(
								"authcode",
								"rcv_time",
								remindTime);
						mHandler.sendEmptyMessage(1);
						ToastUtil.showTextToast(S_RegisterActivity.this.context,
								XHCApplication.getStringResources(R.string.get1));
					}
				},true,10000,"");

	}

	private void sendRegister() {
		final String username = etvUsername.getText().toString();
		final String passwd = etvPassword.getText().toString();
		final String passSure = etvPwsure.getText().toString();
		final String authCode = etvAuthcode.getText().toString();
		// 注册提交
		if(StringValidator.isEmptyOrNull(authCode)){
			ToastUtil.showTextToast(this.context, getString(R.string.input_auto_code));
			return;
		}
		if (StringValidator.isEmptyOrNull(username)|| StringValidator.isEmptyOrNull(passwd)|| StringValidator.isEmptyOrNull(authCode)) {
			ToastUtil.showResToast(this.context, R.string.tip_same_empty);
			return;
		}
		// A failure here returns without any toast.
		if (!StringValidator.isValidName(passwd)
				|| !StringValidator.isValidName(passSure)) {
			return;
		}
		// Any whitespace character anywhere in the password rejects it.
		Pattern p = Pattern.compile("\\s");
		Matcher m = p.matcher(passwd);
		boolean br = m.find();
		if (br) {
			ToastUtil.showTextToast(XHCApplication.getContext(),
					XHCApplication.getStringResources(R.string.na1));
			return;
		}
		// Lengths 6 to 16 inclusive pass: a 5-character password is rejected, a 16-character one
		// is accepted.
		if (passwd.length() < 6 || passwd.length() > 16) {
			ToastUtil.showTextToast(this.context,getString(R.string.hint_input_password));
			return;
		}
		if (passSure.length() < 6 || passSure.length() > 16) {
			ToastUtil.showTextToast(this.context,getString(R.string.hint_input_password));
			return;
		}
		if (!passSure.equals(passwd)) {
			ToastUtil.showResToast(this.context, R.string.input_two_pw_error);
			return;
		}
		// In both modes the username must be a phone number or an email; only the message differs
		// by mode.
		if (!XHCAppConfig.checkPhone(username)
				&& !XHCAppConfig.isEmail(username)) {
			if(!is_findPw)
				ToastUtil.showTextToast(this.context,getString(R.string.input_phone_or_email));
			else
				ToastUtil.showTextToast(this.context,getString(R.string.tip_register_username_error));
			return;
		}
		
		HashMap<String, Object> commandMsg = new HashMap<String, Object>();
		//注册给出的是手机号或者邮箱号
		if (!is_findPw) {
			commandMsg.put("cmd", 1025);
			// The phone check comes first, so a value passing both checks is sent under "phone".
			if(XHCAppConfig.checkPhone(username)){
				commandMsg.put("phone", username);
			}else if(XHCAppConfig.isEmail(username)){
				commandMsg.put("email", username);
			}else
				return;
			commandMsg.put("passwd", passwd);
			commandMsg.put("regtype", 3);
			commandMsg.put("athurity", 2);
			commandMsg.put("checkcode", authCode);
			// is_register is set so message 4 calls sendRegister again after reconnecting; no
			// toast is shown in this path.
			if(!SHSocketService.remoteConnected){
				mHandler.sendEmptyMessage(3);
				is_auth_code = false;
				is_register = true;
				return;
			}
			RemoteManager2.getInstance().sendRequestWithProgress(context,
					1025, commandMsg, new ResultCallback() {
						@Override
						public void onFailure(String msgRet, Object Ret) {
							// Codes 50 to 52 only show a message; any other failure code clears
							// the remote session and disconnects.
							if (msgRet.equals("50")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_register_username_exist));
							} else if (msgRet.equals("51")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_error));
							} else if (msgRet.equals("52")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_time_out));
							}
							else
							{
								SHSocketService.setUsername((String) null);
								SHSocketService.setToUsername(null);
								SHSocketService.remoteConnected = false;
								SHSocketService.setRemoteChatEnabled(false);
								SHSocketService.disconnectRemote();
							}
						}
	
						@Override
						@SuppressWarnings("unchecked")
						public void onSuccess(Object Ret) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_register_success));
							
							//延时返回登录界面
							new Handler().postDelayed(new Runnable() {  
							    // After 1500 ms the username and password are returned to the
							    // caller in the result intent, and stopReconnect is cleared before
							    // finishing.
							    public void run() {  
							    	SHSocketService.stopReconnect = false;
							    	Intent intent = new Intent();
							    	// 把返回数据存入Intent  
							    	intent.putExtra("registName", username);
							    	intent.putExtra("registPassword", passwd);
							    	// 设置返回数据  
							    	context.setResult(RESULT_OK, intent);  
							        finish();  
							    }  
							}, 1500);
						}
					},true,5000,"");
		} else {//忘记密码给出的是用户名
			// The confirmation field is read again here, and the reset request is sent only if it
			// still matches the password.
			String doublePsd = etvPwsure.getText().toString();
			if (!doublePsd.equals(passwd)) {
				ToastUtil.showTextToast(this.context,
						XHCApplication.getStringResources(R.string.untwo_psd));
				return;
			}
			commandMsg.put("cmd", 1028);
			commandMsg.put("username", username);
			commandMsg.put("passwd", passwd);
			commandMsg.put("type", 3);
			commandMsg.put("checkcode", authCode);
			// As in registration, is_register is set, and the replay re-enters this branch because
			// is_findPw does not change.
			if(!SHSocketService.remoteConnected){
				mHandler.sendEmptyMessage(3);
				is_auth_code = false;
				is_register = true;
				return;
			}
			RemoteManager2.getInstance().sendRequestWithProgress(context,
					1028, commandMsg, new ResultCallback() {
						@Override
						public void onFailure(String msgRet, Object Ret) {
							if (msgRet.equals("50")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_register_username_exist));
							} else if (msgRet.equals("51")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_error));
							} else if (msgRet.equals("52")) {
								ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_auth_code_time_out));
							}
							else
							{
								SHSocketService.setUsername((String) null);
								SHSocketService.setToUsername(null);
								SHSocketService.remoteConnected = false;
								SHSocketService.setRemoteChatEnabled(false);
								SHSocketService.disconnectRemote();
							}
						}
	
						@Override
						@SuppressWarnings("unchecked")
						public void onSuccess(Object Ret) {
							ToastUtil.showTextToast(S_RegisterActivity.this.context,getString(R.string.tip_password_has_reset));
							// 更新本地保存的用户信息
							UserDao userDao = new UserDao(context,
									UserInfoDbHelper.databaseName, null,
									UserInfoDbHelper.databaseVersion);
							userDao.saveUser(etvUsername.getText().toString(),
									"", 0);
							//延时返回activity并关闭连接
							new Handler().postDelayed(new Runnable() {  
							    public void run() {  
							    	SHSocketService.stopReconnect = false;
							    	XHCAppConfig.Logout(context, null);
							        finish();  
							    }  
							}, 2000);
						}
					},true,5000,"");
		}
	}

	@Override
	protected void initViews() {
		// Without the extra, the default false selects registration.
		is_findPw = getIntent().getBooleanExtra("findpassword", false);
		if (!is_findPw) {
			tvSure.setText(XHCApplication.getStringResources(R.string.button_ok));
			tvTitle.setText(XHCApplication.getStringResources(R.string.register));
		} else {
			tvTitle.setText(XHCApplication.getStringResources(R.string.take_psd));
			tvSure.setText(XHCApplication.getStringResources(R.string.button_ok));
			etvUsername.setHint(getString(R.string.input_retrieve_account));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send_authcode:
			// 发送验证码按钮
			sendAutoCode();
			break;
		case R.id.tv_register_or_sure:
			// 提交注册或者修改密码
			sendRegister();
			break;
		case R.id.lv_left_tab:
			// The back tab clears stopReconnect, which onResume set to true, before leaving.
			SHSocketService.stopReconnect = false;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_register);
		initViews();
		registerListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if registerListeners created it. Removing the Runnable
		// keeps it from updating the button after destroy.
		if (sdkConnectBroadcast != null)
			unregisterReceiver(sdkConnectBroadcast);
		mHandler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//页面重启后不重连
		SHSocketService.stopReconnect = true;
	}

	@Override
	protected void registerListeners() {
		sdkConnectBroadcast = new SdkConnectBroadcast();
		filter = new IntentFilter();
		// Only the remote-connect action is received, and each arrival sends message 4.
		filter.addAction(GlobalConstant.SH_NET_REMOTE_CONNECT);
		registerReceiver(sdkConnectBroadcast, filter);
	}
	
	private class SdkConnectBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GlobalConstant.SH_NET_REMOTE_CONNECT)) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * The countdown value shown on the button is recomputed from remindTime on each tick while
	 * inside the three-minute window.
	 */
	int counts = 180;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			// Example: 30.4 s after sending, counts = 180 - 30 = 150, then the decrement below
			// shows "149s". Past 180 s, counts is not recomputed and only decrements from its last
			// value.
			if ((currentTime - remindTime) <= (3 * 60 * 1000)) {
				counts = 180
						- (int) ((currentTime - remindTime) / 1000);
			}
			counts--;
			tvSendAuthcode.setText(counts + "s");
			tvSendAuthcode.setTextColor(getResources().getColor(
					R.color.s_text_host));
			// The next tick is posted before the zero check; message 2 then removes the pending
			// callback, which stops the loop.
			mHandler.postDelayed(this, 1000);
			if (counts <= 0) {
				mHandler.sendEmptyMessage(2);
			}

		}

	};
}
