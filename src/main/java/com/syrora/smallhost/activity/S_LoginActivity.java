/*
 * Runs the login screen: it restores the most recent saved account from the local user database,
 * optionally logs in automatically, validates the typed account and password, and sends login
 * command 1026 over the remote socket service. The login button and auto-login both set is_login,
 * then either call Login directly or post message 4 to reconnect. The connect broadcast then posts
 * message 5, which resumes Login while is_login is still set. The handler, the broadcast receiver
 * and the dropdown adapter share is_login, is_auto_login, popView and userList. initViews builds
 * the receiver and filter, so it must run before onStart registers them; onStop unregisters them.
 */
package com.syrora.smallhost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.NetworkChecker;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_LoginActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Views below are bound through the ViewInject annotation; entries with click="onClick" send
	 * taps to onClick, which dispatches on the view id.
	 */
	@ViewInject(id=R.id.rl_login_username)
	PercentLinearLayout rlLoginUsername;
	@ViewInject(id=R.id.iv_select_user)
	ImageView ivSelectUser;
	@ViewInject(id=R.id.etv_login_username,click="onClick")
	EditText etvUserName;
	@ViewInject(id=R.id.etv_login_password,click="onClick")
	EditText etvPassWord;
	@ViewInject(click="onClick",id=R.id.tv_login_find_pw)
	TextView tvFindPw;
	@ViewInject(click="onClick",id=R.id.tv_login_register)
	TextView tvRegister;
	@ViewInject(click="onClick",id=R.id.ly_login_user_select)
	PercentLinearLayout ly_login_user_select;
	@ViewInject(id = R.id.btn_login_load, click = "onClick")
	Button btnLogin;
	
	/** 用户数据库辅助类 */
	private UserDao dbHelper;

	/**
	 * Set from the stored flag of the chosen account (isSaved equal to 1 means true); it gates the
	 * auto-login attempt and is refreshed when a history entry is picked.
	 */
	private boolean is_auto_login;
	
	/**
	 * True while a login is pending; message 5 calls Login only when it is set, and a failed
	 * response clears it so later connect broadcasts do not retry.
	 */
	private boolean is_login;
	
	/**
	 * Rows for the history dropdown, one map per account with keys name and drawable; it is shared
	 * with the adapter, so removing an entry shrinks the visible list in place.
	 */
	private List<HashMap<String, Object>> userList;
	private HashMap<String, Object> map;
	private Login_Adapter mylogAdapter;
	/**
	 * Dropdown of saved accounts, rebuilt by initPopView when the selector is tapped or an entry
	 * is deleted.
	 */
	private PopupWindow popView;
	
	// 4: reconnect to the server; 5: connection ready, continue the pending login
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Drops and reopens the remote socket, then shows a progress dialog for up to 10000 ms
			// while the connect broadcast is awaited.
			case 4:
			    SHSocketService.closeRemote();
				SHSocketService.connectRemote();
				context.showProgressDialog(XHCApplication.getStringResources(R.string.link_to_ser), 10000L, true);
				break;
			// Posted when the remote link comes up; the dialog from case 4 is closed and a pending
			// login resumes.
			case 5:
				context.stopProgressDialog();
				if(is_login){
					Login();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initViews() {

		// 用户名历史管理
		dbHelper = new UserDao(context,
				UserInfoDbHelper.databaseName, null,
				UserInfoDbHelper.databaseVersion);
		
		// 获取本地配置用户信息
		initLoginUserName();
		
		
		//绑定网络状态监听
		sdkConnectBroadcast = new SdkConnectBroadcast();
		// The filter lists four connection actions, but the receiver reacts only to the two remote
		// ones.
		filter = new IntentFilter();
		filter.addAction(GlobalConstant.SH_NET_NATIVE_CONNECT);
		filter.addAction(GlobalConstant.SH_NET_NATIVE_DISCONNECT);
		filter.addAction(GlobalConstant.SH_NET_REMOTE_CONNECT);
		filter.addAction(GlobalConstant.SH_NET_REMOTE_DISCONNECT);
		
	}
	
	private SdkConnectBroadcast sdkConnectBroadcast;
	private IntentFilter filter;
	
	private class SdkConnectBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A remote connect posts message 5 to continue the login; a remote disconnect posts 6,
			// which the handler's default case ignores.
			if (action.equals(GlobalConstant.SH_NET_REMOTE_CONNECT)) {//远程连接网络
            	handler.sendEmptyMessage(5);
            } else if (action.equals(GlobalConstant.SH_NET_REMOTE_DISCONNECT)) {//远程断开网络
            	handler.sendEmptyMessage(6);
            }
		}
 
	}

	/**
	 * 获取上次成功登录用户配置
	 */
	private void initLoginUserName() {
		
		// Without the database helper, no account is restored and no text watcher is attached.
		if(dbHelper==null)return;
		String[] usernames = dbHelper.getUsernames();
		if (usernames.length > 0) {

			String lastUserName = usernames[0];//默认最近登陆帐号
			etvUserName.setText(lastUserName);
			String password = dbHelper.getPassword(lastUserName);
			
			// An account saved with flag 1, as a successful login stores it, enables auto-login;
			// any other value disables it.
			if(dbHelper.isSaved(lastUserName)==1){
				is_auto_login=true;
			}else{
				is_auto_login=false;
			}
			etvPassWord.setText(password);
		}
		
		// Any edit to the user name clears the password, so a changed name does not keep another
		// account's password; the watcher is attached after the restore above, so the restored
		// password survives.
		etvUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etvPassWord.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		if(is_auto_login){//自动登陆
			
        	// Without network the auto-login stops after a toast, leaving the restored fields
        	// filled.
        	if(!NetworkChecker.getInstance().isNetworkAvailable()){
        		
        		ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.net_unconnect));
        		return;
        	}
            //上次保存登录时选择自动登录则尝试登录
			boolean isAutoLogin = false;
			// The systemSet/isAutoLogin preference is written true on each successful login; if it
			// was never written, no auto-login happens.
			if(context.getFromSharedPreferences(
					"systemSet", 
					"isAutoLogin") != null){
				isAutoLogin = (Boolean) context.getFromSharedPreferences(
						"systemSet",
						"isAutoLogin");
				if (isAutoLogin) {
					is_login=true;
					// If the remote link is already up, message 4 closes and reopens it; otherwise
					// message 5 calls Login, which posts 4 itself when the link is down.
					if(SHSocketService.isRemoteConnected()){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			}

		}

	}
	
	
	/**
	 * 初始化Popup菜单
	 * @param user
	 */
	private void initPopView(String[] user) {

		userList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < user.length; i++) {
			// Only the first 20 accounts are listed; for example, 25 saved names give 20 rows.
			if(i>=20)break;
			map = new HashMap<String, Object>();
			map.put("name", user[i]); 
			map.put("drawable", R.drawable.login_text_delete);
			userList.add(map);
		}
		
	    if(userList==null)return;
		mylogAdapter = new Login_Adapter(this, userList, R.layout.dropdown_item,
				new String[] { "name" ,"drawable" }, new int[] {
					 R.id.textview,R.id.delete });

		//先创建一个listView
		ListView view = new ListView(this);
		view.setAdapter(mylogAdapter);
		mylogAdapter.notifyDataSetChanged();
		
		
		// The popup is as wide as the username row and wraps its height; it is focusable and
		// touchable outside, with a background, so a tap elsewhere dismisses it.
		popView = new PopupWindow(view, 
				rlLoginUsername.getWidth(), 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		//点击界面其他部分隐藏popup窗口
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(this.getResources().getDrawable(R.color.white)); 

	}
	
	/**
	 * Adapter that builds dropdown rows itself and attaches per-row select and delete listeners;
	 * its count comes from the shared userList.
	 */
	public class Login_Adapter extends SimpleAdapter{
		
		private Context context;
		private List<HashMap<String, Object>> data;
		
		
		public Login_Adapter(Context context,
				List<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context=context;
			this.data=data;
			
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 ViewHolder holderCon;
			 View view2 = null; 
			 System.out.println(position);

			// Rows are inflated once and then recycled through the ViewHolder tag; each new row is
			// set to the screen height divided by 12.5, e.g. 1920 px gives 153 px.
			if(convertView==null){
				
				holderCon=new ViewHolder();
				view2 = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
				PercentLinearLayout rl_user_item= (PercentLinearLayout) view2.findViewById(R.id.ly_login_user_item);
				LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) rl_user_item.getLayoutParams();
				params.height =(int) (1 * ScreenUtil.getScreenHeight(S_LoginActivity.this.context)/ 12.5);
				rl_user_item.setLayoutParams(params);
				
				holderCon.btn= (ImageButton) view2.findViewById(R.id.delete);
				holderCon.tv=(TextView) view2.findViewById(R.id.textview);
				
				view2.setTag(holderCon);

			}else{
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holderCon = holder;
				view2 = convertView;
			}

			holderCon.tv.setText(data.get(position).get("name").toString());
			// The row position indexes a fresh getUsernames result, matching userList as long as
			// both keep the database order; the name is set before the password because the text
			// watcher clears the password on a name change.
			holderCon.tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String[] username = dbHelper.getUsernames();
					etvUserName.setText(username[position]);
		        	etvPassWord.setText(dbHelper.getPassword(username[position]));
		        	if (dbHelper.isSaved(username[position]) == 0) {
		        		is_auto_login = false;
		        	} else {
		        		is_auto_login = true;
					}
					
					popView.dismiss();
				}
			});
			
			// Deletes this row's account from the database and from the list, then rebuilds the
			// popup from the remaining names and shows it below the username field; the old popup
			// is dismissed first.
			holderCon.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if (popView != null) {
						popView.dismiss();
					}
					String[] username = dbHelper.getUsernames();
					if (username.length > 0) {
						dbHelper.deleteUser(username[position]);
						userList.remove(position);
						mylogAdapter.notifyDataSetChanged();
				
					}
					String[] hUserName = dbHelper.getUsernames();
					if (hUserName.length > 0) {
					   popView=null;
					   initPopView(hUserName);
					   popView.showAsDropDown(etvUserName);
						
					} else {

						popView.dismiss();

					}
				}
			});
			
			return view2;
			

		}
		
		
		
		}
	
	/**
	 * 登陆验证
	 */
	private void Login() {
		// When the link is down, message 4 reconnects; the connect broadcast then posts 5, and
		// that calls Login again while is_login holds.
		if (!SHSocketService.isRemoteConnected())
        {
            handler.sendEmptyMessage(4);
            return;
        }
		final String loginName=etvUserName.getText().toString().trim();
		final String loginPassWord=etvPassWord.getText().toString().trim();
		
		
		// Checks run in order: empty fields, then phone-or-email format, then a password length of
		// 6 to 16 inclusive. For example, a 5- or 17-character password is rejected before any
		// request is sent.
		if (StringValidator.isEmptyOrNull(loginName)
				|| StringValidator.isEmptyOrNull(loginPassWord)) {
			
			ToastUtil.showResToast(context, R.string.tip_same_empty);
			
			return;
		} else {

			// 检查用户名是否为手机号码或邮箱
			if (!XHCAppConfig.checkPhone(loginName)&&
					!XHCAppConfig.isEmail(loginName)) {
				ToastUtil.showTextToast(context, getString(R.string.input_phone_or_email));
				return;
			}

			if (loginPassWord.length() < 6 || loginPassWord.length() > 16) {
				
				ToastUtil.showTextToast(context, getString(R.string.password_too_short));
				return;
			}

			// Command 1026 carries the trimmed account and password; the remaining numeric fields
			// are sent as fixed values.
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("cmd", 1026);
			params.put("account", loginName);
			params.put("passwd", loginPassWord);
			params.put("logintype", 0);
			params.put("type", 3);
			params.put("phonetype", 0);
			
			
			// The token joins the device id, a fixed infix and the account name; if getPackageInfo
			// throws, the request is sent without a token.
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(context.getPackageName(), 1);
				
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String token = tm.getDeviceId() + "_xhc_android_" + loginName;
				params.put("token", token);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			

			RemoteManager2.getInstance().sendRequestWithProgress(context,
					1026,
					params,
					new ResultCallback() {
						
						@Override
						public void onSuccess(Object response) {
							
							// On success, the account is stored with flag 1, the credentials go to
							// the userinfo preferences, and isAutoLogin is set, so the next start
							// attempts an automatic login.
							dbHelper.saveUser(loginName,loginPassWord, 1);
							
							//调用父类放法存本地
		                    putInSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName", loginName);
		                    putInSharedPreferences("com.syrora.dorsavan_userinfo", "curUserPassword", loginPassWord);

							putInSharedPreferences("com.syrora.dorsavan_userinfo","isAuotLogin", 1);
							
							context.putInSharedPreferences("systemSet", "isAutoLogin", true);
							XHCAppConfig.setUserName(loginName);
							XHCAppConfig.setUserPassWord(loginPassWord);
							
							//设置用户名
		                    SHSocketService.setUsername(loginName);
							String mac=null;
							int loginType=0;
							
		                    // Cached last-login info, keyed by the account, supplies the target
		                    // mac and login type; with no info, mac stays null and the type stays
		                    // 0, so neither the target name nor remote chat is set.
		                    HashMap<String,Object> info=(HashMap<String, Object>) mCache.getAsObject("com.syrora.dorsavan_sh_last_login_info"+loginName);
		                    if (null != info)
		                    {
		                        mac = (String) info.get("mac");
		                        loginType= (Integer) info.get("login_type");
		                    }
		                    if (!StringValidator.isEmptyOrNull(mac))
		                    {
		                    	SHSocketService.setToUsername(mac);
		                        Log.d("setToUsername", "" + mac);
		                        XHCAppConfig.setRemoteCotrolName(mac);
		                    }

		                    SHSocketService.setUsername(loginName);
		                    // Marks the remote session usable; chat is enabled only for login type
		                    // 2.
		                    SHSocketService.setRemoteReady(true);
		                    //远程
		                    if (loginType == 2)
		                    {
		                    	SHSocketService.setRemoteChatEnabled(true);
		                    }

		                    // onStart sets logging true, and it is cleared here before leaving the
		                    // login page.
		                    XHCAppConfig.logging = false;
		                    
		                    JPushInterface.setAlias(context, 1, loginName);
		                    
		    				// The main screen is opened with request code 1, and this activity is
		    				// finished.
		    				context.startNewActivity(new Intent(context,S_MainActivity.class), 1);
		    					finish();
							
						}

						@Override
						public void onFailure(String errCode, Object errObj) {
							
							
							// A null error payload returns before is_login is cleared or the
							// dialog is stopped.
							if (errObj == null) {
								return;
							}
							
							JSONObject jResult =null;
		                    try {
		                    	jResult=new JSONObject((String) errObj);
		                    } catch (JSONException e) {
		                        e.printStackTrace();
		                    }
							
							// Codes 58, 54 and 53 only show a message and keep the connection. Any
							// other code resets the socket service's user, target and flags,
							// disconnects, and reports a timeout.
							if(errCode.equals("58")){
								
								ToastUtil.showTextToast(context, getString(R.string.tip_account_logged));
							
							}else if(errCode.equals("54")){
								
								ToastUtil.showTextToast(context, getString(R.string.password_error));
								
							}else if(errCode.equals("53")){
								
								ToastUtil.showTextToast(context, getString(R.string.tip_account_no_exist));
							
							}else{
								
								SHSocketService.setUsername(null);
								SHSocketService.setToUsername(null);
								SHSocketService.setRemoteReady(false);
								SHSocketService.setRemoteChatEnabled(false);
								SHSocketService.disconnectRemote();
								
								ToastUtil.showTextToast(context, getString(R.string.login_overtime));
								
							}
							
							// Clearing the flag stops the next connect broadcast from resending
							// the login.
							is_login=false;
							context.stopProgressDialog();
							
						}

					},
					true,
					10000L,
					XHCApplication.getStringResources(R.string.logining));
		}

		
		
	}
	
	
	
	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {

		 switch (v.getId()) {
		    //选择历史登录用户
			case R.id.ly_login_user_select:
			case R.id.iv_select_user:

				// popView is cleared first, so the else branch runs and the dropdown is rebuilt
				// from the database on every tap.
				popView=null;
				if(popView!=null){
					if(!popView.isShowing()){
						popView.showAsDropDown(rlLoginUsername,0,-3);
					}else{
						popView.dismiss();
					}
				}else{
					String[] username = dbHelper.getUsernames();
					if (username.length > 0) {
						
						initPopView(username);
							
						if(!popView.isShowing()){
							popView.showAsDropDown(rlLoginUsername,0,-3);
						}else{
							popView.dismiss();
						}
						
					} else {
						// With no saved accounts, only a toast is shown and no popup is created.
						ToastUtil.showTextToast(context, getString(R.string.tip_no_data));
					}
				}

				break;
			case R.id.btn_login_load:

				// 检查当前网络状态
				if(!NetworkChecker.getInstance().isNetworkAvailable()){
            		ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.net_unconnect));
            		return;
            	}
				
				// The flag is set before connecting, so the message 5 path knows to continue the
				// login.
				is_login=true;
				LogUtils.debug("-----------------------------server link ?---------------------------------- = "+SHSocketService.isRemoteConnected());
			   
				if(SHSocketService.isRemoteConnected()){
		            	Login();
		            }else{
		            	handler.sendEmptyMessage(4);
		            }
				break;

			case R.id.tv_login_find_pw:

				// Password recovery reuses the register screen, marked by the findpassword extra.
				Intent intent=new Intent(context, S_RegisterActivity.class);
				intent.putExtra("findpassword", true);
				startActivity(intent);
				
				break;
			case R.id.tv_login_register:
				
				// Registration returns with request code 1; onActivityResult reads the registName
				// extra from it.
				startActivityForResult(new Intent(context, S_RegisterActivity.class), 1);
				break;

		}
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// The Enter key is consumed in both its down and up events: the keyboard is hidden and the
		// event is not passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive()) {
				//开始隐藏软盘
			    imm.hideSoftInputFromWindow(S_LoginActivity.this.getCurrentFocus().getWindowToken(), 0);

			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A RESULT_OK return puts the registered name in the user field and clears the password.
		if (resultCode == RESULT_OK) {
			
			
			etvUserName.setText(""+data.getStringExtra("registName"));
			etvPassWord.setText("");
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_login);
		
		// Any existing remote link is dropped and the socket service is started before initViews,
		// so an auto-login starts from a new connection.
		if(SHSocketService.isRemoteConnected()){
        	SHSocketService.disconnectRemote();
        }
		startService(new Intent(context,SHSocketService.class));
		initViews();
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Tells the socket service that the login screen is in front.
		SHSocketService.isLoginPage = true;
		XHCAppConfig.logging = true;
		
		//加广播
		registerReceiver(sdkConnectBroadcast, filter);
		
	}
	
	@Override
	protected void onStop() {
		
	    super.onStop();
	    
	    // Closes the database helper and releases the receiver registered in onStart.
	    if(dbHelper!=null)
	    dbHelper.close();
	    
	    if(sdkConnectBroadcast!=null)
		unregisterReceiver(sdkConnectBroadcast);
	    
  }
	
	/**
	 * Holds the name text and delete button of one dropdown row, stored as the row's tag for
	 * reuse.
	 */
	class ViewHolder{
		private TextView tv;
		private ImageButton btn;
	}
	
}
