/*
 * Changes one of two passwords, chosen by the "is_account_modify" argument. In host mode the
 * values are gesture patterns written into TextViews by lock dialogs. They are checked, need a
 * local Wi-Fi link, and are sent as MD5 hashes through the repository. On success the matching
 * cached login entry is updated and the local socket is closed, then reopened 1.5 s later before
 * the activity finishes. In account mode the typed text is checked against the stored password and
 * sent as a request through RemoteManager2; a result of "0" clears the saved password and logs out
 * after 2 s.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.utils.UserDao;
import com.syrora.smallhost.utils.UserInfoDbHelper;
import com.syrora.smallhost.utils.Md5Util;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostModifyPWFragment extends BaseFragment implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	@ViewInject(id=R.id.etv_old_pw)
	EditText etvOldPw;
	@ViewInject(id=R.id.etv_new_pw)
	EditText etvNewPw;
	@ViewInject(id=R.id.etv_new_pw_again)
	EditText etvNewPwAgain;

	@ViewInject(click="onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	
	@ViewInject(click="onClick", id = R.id.tv_old_pw)
	TextView tvOldPw;
	@ViewInject(click="onClick", id = R.id.tv_new_pw)
	TextView tvNewPw;
	@ViewInject(click="onClick", id = R.id.tv_new_pw_again)
	TextView tvNewPwAgain;
	@ViewInject(click="onClick", id = R.id.btn_sure)
	Button btnSure;
	
	@ViewInject(click="onClick", id = R.id.ly_modify_account_pw)
	PercentLinearLayout ly_modify_account_pw;
	@ViewInject(click="onClick", id = R.id.ly_modify_host_pw)
	PercentLinearLayout ly_modify_host_pw;
	
	/**
	 * Read once in onCreateView. Bundle.getBoolean gives false when the key is absent, which
	 * selects host mode.
	 */
	private boolean is_account_modify;
	
	/**
	 * Only host mode sets this, from the first queried host. Until that query succeeds it stays 0,
	 * and 0 is then what the modify request sends.
	 */
	private int gatwayid;
	
	/**
	 * Replaced on every tap of a pattern field, so it holds only the latest dialog.
	 */
	private GestureLockDialog passwordUtils;
	
	@Override
	protected void lazyLoad() {
	}

	private void initView() {
		
		if (is_account_modify) {
			tvTitle.setText(XHCApplication.getStringResources(R.string.modify_account_pw));
			ly_modify_host_pw.setVisibility(View.GONE);
			ly_modify_account_pw.setVisibility(View.VISIBLE);
		} else {
			ly_modify_account_pw.setVisibility(View.GONE);
			ly_modify_host_pw.setVisibility(View.VISIBLE);
			tvTitle.setText(XHCApplication.getStringResources(R.string.edite_host_pw1));
			
			// The gateway id is needed only for the host request, so account mode skips the query.
			// An empty list or a failure leaves gatwayid unchanged.
			SmallHostRepository.getInstance().queryHostPages("0", new ResultCallback() {

				@Override
				public void onSuccess(Object object) {
					List<SHHostInfoEntity> hostlist = (List<SHHostInfoEntity>)object;
					
					if (hostlist.size() > 0) {
						gatwayid = hostlist.get(0).getGatewayid();
					} 
					
				}

				@Override
				public void onFailure(String resultCode, final Object message) { 
				}
			}, true, 3000L, "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_sure:
			
			if (!is_account_modify) {
				// Host mode reads the TextViews filled by the gesture dialogs, not the EditTexts
				// that account mode uses.
				final String oldpw = tvOldPw.getText().toString();
				final String newpw = tvNewPw.getText().toString();
				String newpwagain = tvNewPwAgain.getText().toString();
				
				if (StringValidator.isEmptyOrNull(oldpw) || StringValidator.isEmptyOrNull(newpw) || StringValidator.isEmptyOrNull(newpwagain)) {
					ToastUtil.showResToast(context, R.string.tip_same_empty);
					return;
				}
				
				if (!newpw.equals(newpwagain)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_pw_not_matching));
					return;
				}
				
				// Because the previous check proved newpw equals newpwagain, this is the same as
				// comparing the old value with the new one.
				if (oldpw.equals(newpwagain)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_psd2)); 
					return;
				}
				
				// Refused while remote chat is enabled; the rest of this branch needs a direct
				// Wi-Fi connection.
				if (SHSocketService.isRemoteChatEnabled()) {
					ToastUtil.showResToast(context, R.string.tip_native_control_error);
					return;
				}
				
				// Android reports the SSID wrapped in quotes, so "\"Home\"" becomes Home here. The
				// result must match the wifissid stored in the login history.
				final String curssid = new WifiHelper(context).getConnectionInfo().getSSID().replace("\"", "");
				if (StringValidator.isEmptyOrNull(curssid)) {
					ToastUtil.showResToast(context, R.string.tip_native_control_error);
					return;
				}
				
				// Only the hashes go to the gateway. The plain newpw is kept for the cache update.
				final String md5oldpw = Md5Util.md5(oldpw);
				final String md5newpw = Md5Util.md5(newpw);
				
				SmallHostRepository.getInstance().modifyGatewayPassword(gatwayid, md5oldpw, md5newpw, new ResultCallback() {
					
					@Override
					public void onSuccess(Object object) {
						ToastUtil.showTextToast(HostModifyPWFragment.this.context, XHCApplication.getStringResources(R.string.linkho));
                        // Scans the cached login history for the first entry with the current
                        // SSID, sets its password to the new value and writes the whole list back.
                        // A missing cache entry is skipped.
                        ArrayList<HostManageEntity> local_saved_hostlist = (ArrayList<HostManageEntity>) mCache.getAsObject("com.syrora.minihostsh_login_history");
                        if (local_saved_hostlist != null) {
                            for (int i = 0; i < local_saved_hostlist.size(); i++) {
                                HostManageEntity hostinfo = local_saved_hostlist.get(i);
                                if (curssid.equals(hostinfo.getWifissid())) {
                                    hostinfo.setPassword(newpw);
                                    local_saved_hostlist.set(i, hostinfo);
                                    mCache.put("com.syrora.minihostsh_login_history", local_saved_hostlist);
                                    break;
                                }
                            }
                            
                        }
                        
						// Closes the local socket, then after 1500 ms reconnects and finishes the
						// hosting activity rather than just popping this fragment.
						SHSocketService.closeNative();
						
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								SHSocketService.autoConnect();
								
								HostModifyPWFragment.this.context.finish();
							}
						}, 1500L);
						
						
					}
					
					@Override
					public void onFailure(String resultCode, final Object message) { 
						// Only the "password error" code produces a toast; every other failure is
						// silent.
						if ("password error".equals(resultCode)) {
							ToastUtil.showTextToast(HostModifyPWFragment.this.context, XHCApplication.getStringResources(R.string.psd_error));
						}
					}
				}, true, 3000L, "");
			} else {
				String orig_pw = etvOldPw.getText().toString();
				String newPW = etvNewPw.getText().toString();
				String newPW_again = etvNewPwAgain.getText().toString();
				// 输入不能为空
				if (StringValidator.isEmptyOrNull(orig_pw) || StringValidator.isEmptyOrNull(newPW) || StringValidator.isEmptyOrNull(newPW_again)) {
					ToastUtil.showResToast(context, R.string.tip_same_empty);
					return;
				}
				
				Log.i("happy", "----getUserName()----XHCAppConfig.getUserName()---------" + XHCAppConfig.getUserName());
				// The typed old password must equal the stored one exactly, with no hashing in
				// this branch.
				if (!XHCAppConfig.getUserPassWord().equals(orig_pw)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.psd_error));
					return;
				}
				
				// The bounds are inclusive: 6 and 16 characters pass, while 5 and 17 are rejected.
				if (!(newPW.length() >= 6 && newPW.length() <= 16)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.lit_psd));
					return;
				}
				
				if (!newPW.equals(newPW_again)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_pw_not_matching));
					return;
				}
				
				if (orig_pw.equals(newPW_again)) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_psd2)); 
					return;
				}
				
				// Account changes go through the remote session, so an unready session asks the
				// user to log in again.
				if (!SHSocketService.isRemoteReady()) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.login_again));	
					return;
				}
				
				// The request carries the command number, the user name and both passwords as
				// plain text.
				HashMap<String, Object> requestJson = new HashMap<>();
				requestJson.put("cmd",
						1027);
				requestJson.put("username",
						XHCAppConfig.getUserName());
				requestJson.put("oldpwd", orig_pw);
				requestJson.put("newpwd", newPW);
				
				RemoteManager2.getInstance().sendRequestWithProgress(context, 1027, requestJson, 
						 new ResultCallback() {

							@Override
							public void onSuccess(Object object) {
								JSONObject respJson;
								try {
									respJson = new JSONObject(object.toString());
									// A missing "cmd" leaves -1 and a missing "result" leaves "",
									// and either one fails the success test below.
									int respCmd = -1;
									if (respJson.has("cmd")) {
										respCmd = Integer.valueOf(respJson.getInt("cmd"));
									} 
									String respCode = "";
									if (respJson.has("result")) {
										respCode = respJson.getString("result");
									} 
									
									if (respCode.equals("0") && (respCmd == 1027)) {
										//清除帐号密码
										UserDao userDao = new UserDao(XHCApplication.getContext(), UserInfoDbHelper.databaseName, null, UserInfoDbHelper.databaseVersion);
										// Saves the user name with an empty password and 0, so
										// stored credentials no longer hold the old password. The
										// shared config is then cleared by Logout after 2000 ms.
										userDao.saveUser(XHCAppConfig.getUserName(), "", 0);
										
										ToastUtil.showResToast(HostModifyPWFragment.this.context, R.string.pw_relogin);
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												XHCAppConfig.Logout(context, null);
												context.finish();
											}
										}, 2000L);
									} else {
										// Codes "55" and "54" get their own toast first. The
										// generic failure toast follows in every non-success case.
										if (respCode.equals("55")) {
											ToastUtil.showResToast(HostModifyPWFragment.this.context, R.string.old_new_pw_same);
										}  else if (respCode.equals("54")) {
											ToastUtil.showResToast(HostModifyPWFragment.this.context, R.string.pwd_error);
										}
										
										ToastUtil.showResToast(HostModifyPWFragment.this.context, R.string.tip_operate_failure);
									}
								} catch (JSONException e) {
									// A malformed response only prints a stack trace; the user
									// sees no message.
									e.printStackTrace();
								}
							
							}
							
							@Override
							public void onFailure(String resultCode, final Object message) { 
							}
							
						}, true, 3000L, "");
			}
			
			
			break;
		case R.id.tv_old_pw:
			// The old-pattern dialog is anchored on the title view and gets an empty string. Its
			// result string becomes the text of tvOldPw.
			passwordUtils = new GestureLockDialog(context);
			passwordUtils.showCheckPwdLock(tvTitle, "", 0.8, 0.0, new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					tvOldPw.setText(((String)object));
				}
				@Override
				public void onFailure(String resultCode, Object message) {
				}
			});
			break;
		case R.id.tv_new_pw:
			// Enforces entry order: the old pattern must exist before the new one can be drawn.
			if (StringValidator.isEmptyOrNull(tvOldPw.getText().toString())) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.hint_input_old_pw));
				return;
			}
			
			passwordUtils = new GestureLockDialog(context);
			passwordUtils.showCheckPwdLock(v, "", 0.8, 0.0, new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					tvNewPw.setText(((String)object));
				}
				@Override
				public void onFailure(String resultCode, Object message) {
				}
			});
			
			break;
		case R.id.tv_new_pw_again:
			if (StringValidator.isEmptyOrNull(tvOldPw.getText().toString())) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.hint_input_old_pw));
				return;
			}
			
			if (StringValidator.isEmptyOrNull(tvNewPw.getText().toString())) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.hint_input_new_pw));
				return;
			}
			
			passwordUtils = new GestureLockDialog(context);
			// Unlike the other two dialogs, this one receives the first new pattern instead of an
			// empty string.
			passwordUtils.showCheckPwdLock(v, tvNewPw.getText().toString(), 0.8, 0.0, new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					tvNewPwAgain.setText(((String)object));
				}
				@Override
				public void onFailure(String resultCode, Object message) {
				}
			});
			
			break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_modify_pw, container, false);
		BaseActivity.initInjectedView(this, view);
		Bundle arguments = getArguments();
		if (arguments != null) {
			is_account_modify = arguments.getBoolean("is_account_modify");
		}
		initView();
		return view;
	}
}
