/*
 * Shows the host's hardware, software and ZigBee versions, its PAN ID and the app version, and
 * offers an app update, a host system upgrade and a PAN ID reset. onCreateView injects the views,
 * then initView reads the user name, initData queries the host and appUpdataCheck starts the app
 * check. The success path of initData calls getHardInfo, whose reply reaches recvierCallBack. Both
 * paths compare the offered software version with the reported one and share softversion and
 * is_soft_updata. The upgrade click sends softwareName and routes its replies to the same
 * callback, whose system_manager branch reconnects the socket and closes the activity.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.dialog.UpdateDialog;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.entity.SHHostInfoHistroyEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.VersionNumber;
import com.syrora.smallhost.utils.AppVersionUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;
import com.xiaomi.market.sdk.b;
import com.xiaomi.market.sdk.c;
import com.xiaomi.market.sdk.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.tv_hd_version)
	TextView tv_hd_version;
	@ViewInject(id = R.id.tv_sf_version)
	TextView tv_sf_version;	
	@ViewInject(id = R.id.tv_zigbee_version)
	TextView tv_zigbee_version;
	@ViewInject(id = R.id.tv_system_updata)
	TextView tv_system_updata;//判断是否可以升级
	@ViewInject(id = R.id.tv_zigbee_panid)
	TextView tvPanid;
	@ViewInject(id = R.id.tv_app_updata)
	TextView tvUpdataTip;
	@ViewInject(id = R.id.tv_app_version)
	TextView tvappVersion;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.ly_software_system_info)
	PercentLinearLayout ly_software_system_info;// 升级系统
	@ViewInject(click = "onClick", id = R.id.ly_hardware_system_info)
	PercentLinearLayout ly_hardware_system_info;// 硬件
	@ViewInject(click = "onClick", id = R.id.ly_app_updata)
	PercentRelativeLayout ly_app_updata;//更新
	@ViewInject(click = "onClick", id = R.id.ly_panid_clear)
	PercentLinearLayout ly_panid_clear;

	private List<SHHostInfoHistroyEntity> hostHistoryList;
	List<SHHostInfoEntity> hostInfoList;
	private boolean is_app_updata;
	//监听系统更新的时候
	private boolean is_soft_updata;
	/**
	 * Versions cut from the offered file names in recvierCallBack; they stay null until such a
	 * reply arrives, which is why each comparison first checks them for empty.
	 */
	private String softversion, hardversion;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	/**
	 * softwareName keeps the full offered file name, and the upgrade confirm sends it unchanged to
	 * updateSystem; hardwareName is only stored.
	 */
	private String softwareName, hardwareName;
	/**
	 * When this is empty or null, getHardInfo sends nothing, so softversion is never set and no
	 * system upgrade can be offered.
	 */
	private String username;
	

	// 进入对应的fragment
	public void switchFragment(Fragment fragment, Bundle bundle) {

		// Hides this fragment instead of replacing it, so its views and fields survive; popping
		// the back stack entry shows it again.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(SystemInfoFragment.this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		// Arguments are set before the commit runs, so the new fragment sees them when attached;
		// commitAllowingStateLoss lets this run even after the activity state is saved, at the
		// risk of the transaction being lost on restore.
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

	// 应用更新检查
		private void appUpdataCheck() {
			c.b(true);
			c.a(false);
			Log.i("happy", "-----------------updata 1");
			c.a(new e() {
				@Override
				public void onUpdateReturned(final int updateStatus, final b updateInfo) {
					// Status 0 with non-null info marks an update and opens UpdateDialog, whose
					// click only shows a downloading toast. Status 1 shows the up-to-date text,
					// and 3 and 4 show network and failure toasts; any other value is ignored.
					switch (updateStatus) {
					case 0:
						
						// With no info the tip text is left unchanged.
						if (updateInfo == null)
							return;
						int size = updateInfo.c;
						is_app_updata = true;
						tvUpdataTip.setText(XHCApplication
									.getStringResources(R.string.to_updata));
						UpdateDialog updataDia = new UpdateDialog();
						updataDia.show(updateInfo,
								context, tvTitle, new PopupClickListener() {
									@Override
									public void onClick(PopupWindow popupWindow, Object object) {
										ToastUtil.showResToast(context, R.string.tip_downloading);
									}
								});
						break;
					case 1:

						tvUpdataTip.setText(XHCApplication
								.getStringResources(R.string.version_newest));
						break;
					case 3:

						ToastUtil.showResToast(context,
								R.string.tip_net_wrong);
						break;
					case 4:

						ToastUtil.showResToast(context,
								R.string.tip_updata_fail);
						break;
					default:
						break;
					}
				}
			});

			c.a(context, false);
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_system_info,
				container, false);
		// Views must be injected before initView and initData touch the fields, or those calls
		// would hit null views.
		context.initInjectedView(this, view);
		fragmentManager = context.getSupportFragmentManager();

		initView();
		initData();
		appUpdataCheck();
		return view;
	}

	private void initData() {
		
		// The cached history may be null; it is replaced by an empty list below only when the
		// query returns rows.
		hostHistoryList = (List<SHHostInfoHistroyEntity>) mCache.getAsObject("com.syrora.dorsavan_host_info_list");
		hostInfoList = new ArrayList<SHHostInfoEntity>();
		SmallHostRepository.getInstance().queryHostPages("0", new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				// getHardInfo is sent before the labels are filled, so its reply may arrive before
				// or after tv_sf_version holds the reported version.
				getHardInfo();
				hostInfoList = (List<SHHostInfoEntity>) object;
				if (hostInfoList.size() > 0) {
					if (hostHistoryList == null)
						hostHistoryList = new ArrayList<SHHostInfoHistroyEntity>();
					// Only the first history entry with the current MAC gets the new rows; with no
					// match nothing changes.
					for (int i = 0; i < hostHistoryList.size(); i++) {//用于查找是哪一个数据段
						if (hostHistoryList.get(i).getMac().equals(XHCAppConfig.SH_Cur_Mac)) {
							hostHistoryList.get(i).setHostInfoList(hostInfoList);
							break;
						}
					}
					// Only the first returned row feeds the labels; an empty result leaves every
					// label and the PAN ID untouched.
					SHHostInfoEntity entity = hostInfoList.get(0);
					tv_hd_version.setText(entity.getHardwraeversion());
					tv_zigbee_version.setText(entity.getZigbeeversion());
					tv_sf_version.setText(entity.getSoftwareversion());

					Log.i("happy","------------------------------------------------init v");

					// Uses a softversion kept from an earlier reply; this is the same numeric
					// comparison as the one in recvierCallBack.
					if (!StringValidator.isEmptyOrNull(softversion) && !StringValidator.isEmptyOrNull(entity.getSoftwareversion())
							&& new VersionNumber(softversion.replace("v","").replace("V","")).compareTo(new VersionNumber(entity.getSoftwareversion().replace("v","").replace("V",""))) > 0) {
						tv_system_updata.setText(
								XHCApplication.getStringResources(R.string.to_updata) + softversion);
						is_soft_updata = true;
					}
					
					// Every v and V is dropped, not only a prefix. For example, hardversion v2.1
					// against a reported V2.0 compares 2.1 with 2.0. If compareTo is positive, the
					// hardware label shows the update text followed by v2.1 in place of the
					// version.
					if (!StringValidator.isEmptyOrNull(hardversion) && new VersionNumber(hardversion.replace("v","").replace("V","")).compareTo(new VersionNumber(entity.getHardwraeversion().replace("v","").replace("V",""))) > 0) {
						tv_hd_version.setText(
								XHCApplication.getStringResources(R.string.to_updata) + hardversion);
					}
					
					SmallHostRepository.getInstance().checkPanIdZigbee(new ResultCallback() {
						@Override
						public void onSuccess(Object object) {
							try {
								// Parse or field errors are swallowed, leaving the PAN ID label as
								// it was.
								JSONObject detlsJsonObject = new JSONObject(object.toString());
								if (detlsJsonObject.has("panid")) {
									// For example, panid 291 gives hex 123, which the loop pads to
									// 0123, while 4660 gives 1234 and stays as it is.
									String panIdStr = Integer.toHexString(detlsJsonObject.getInt("panid")).toUpperCase();
									// 补足4位
									while (panIdStr.length() <= 3) {
										panIdStr = "0" + panIdStr;
									}
									tvPanid.setText(""+panIdStr);
								}
							} catch (Exception e) {
							}
						}
						@Override
						public void onFailure(String errCode, Object object) {
						}
					}, false, 3000, "");
				}
			}
			
			@Override
			public void onFailure(String errCode, Object object) {
			}
		}, false, 3000, "");
	}

	private ResultCallback recvierCallBack = new ResultCallback() {
		@Override
		public void onSuccess(Object object) {
			try {
				Log.i("happy", "----------------------------up data = "+object.toString());
				JSONObject detlsJsonObject = new JSONObject(object.toString());
				if (detlsJsonObject.has("cmd")) {
					// result is read before filetype is checked, so a cmd reply without result
					// throws JSONException and is only logged.
					int result = detlsJsonObject.getInt("result");
					if (detlsJsonObject.has("filetype")) {
						// filetype 0 is the software file. result 1 returns before any field
						// changes, so values from earlier replies stay.
						if (detlsJsonObject.getInt("filetype") == 0) {
							if (result == 1) {
								return;
							}
							softwareName = detlsJsonObject.getString("filename");
							// Strips the name to a version, so "dorsavan_v1.2.3.ipk" gives
							// "v1.2.3".
							softversion = softwareName.replace("dorsavan_","");
							softversion = softversion.replace(".ipk","");
							Log.i("happy", "-------------net-------softversion = "+softversion+"--------------");
							Log.i("happy", "---------------------softversion = "+tv_sf_version.getText().toString()+"------------------");
							//版本升级判断
							if (!StringValidator.isEmptyOrNull(softversion) && !StringValidator.isEmptyOrNull(tv_sf_version.getText().toString()))
							{
								// v1.2.3 against V1.2.0 compares 1.2.3 with 1.2.0; only a positive
								// result marks the upgrade, and the flag is never cleared in this
								// class.
								if (new VersionNumber(softversion.replace("v","").replace("V", "")).compareTo(new VersionNumber(tv_sf_version.getText().toString().replace("v","").replace("V","")))>0)
								{
									tv_system_updata.setText(XHCApplication.getStringResources(R.string.to_updata) + softversion);
									is_soft_updata = true;
								}
							}
							
							
							
						} else if (detlsJsonObject.getInt("filetype") == 1) {
							if (result == 1) {
								return;
							}
							hardwareName = detlsJsonObject
									.getString("filename");
							hardversion = hardwareName.replace("dorsavan_", "");
							// Kept only for initData, which marks the hardware label when this
							// version is newer than the reported one.
							hardversion = hardversion.replace(".ipk", "");
						}
					}
				} else if (detlsJsonObject.has("msg_type")) {
					if (detlsJsonObject.getString("msg_type").equals("system_manager")) {
						// The progress dialog gets a 10000 ms limit matching the first delay.
						// After it a toast shows and the local socket is closed and reconnected.
						// 1500 ms later the activity finishes, about 11.5 s after the message.
						context.showProgressDialog(XHCApplication.getStringResources(R.string.updateing), 10000, false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.update_ok));
								SHSocketService.closeNative();
								SHSocketService.autoConnect();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										context.finish();
									}
								}, 1500);
							}
						}, 10000);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String errCode, Object object) {
		}
	};

	private void getHardInfo()
	{
		// Requests only filetype 0 with command 1050 for the current MAC, and the reply goes to
		// recvierCallBack.
		if (!StringValidator.isEmptyOrNull(username)) {
				
			HashMap<String,Object>payload = new HashMap<String, Object>();
			payload.put("cmd", 1050);
			payload.put("username", username);
			payload.put("minihostaddr",XHCAppConfig.SH_Cur_Mac);
			payload.put("filetype", 0);
			Log.i("happy", "-----------------------------h v get= ");
			RemoteManager2.getInstance().sendRequestWithProgress(context, 1050, payload, recvierCallBack, true, 3000, "");
		}
	}
	
	private void initView() {

		tvTitle.setText(XHCApplication.getStringResources(R.string.about));
		String appversion = AppVersionUtil.getVersionName(context);
		tvappVersion.setText(appversion);
		// The stored value is read twice, and username stays null when none is stored.
		if (context.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
				"curUserName") != null) {
			username = (String) context.getFromSharedPreferences(
					"com.syrora.dorsavan_userinfo",
					"curUserName");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.lv_left_tab:// 返回
				context.getSupportFragmentManager().popBackStack();
				break;
			case R.id.ly_software_system_info:// 升级系统
				// Unless a newer software version was found earlier, the click does nothing.
				if (is_soft_updata) {
					PopupDialogs.showCustomDeleteDialog(context,  XHCApplication
							.getStringResources(R.string.update_or1),
							XHCApplication
							.getStringResources(R.string.update_or2),
							tvTitle, new PopupClickListener() {
						@Override
						public void onClick(PopupWindow popupWindow, Object object) {
							// Replies from this call go to recvierCallBack as well, where a
							// system_manager message starts the reconnect sequence.
							SmallHostRepository.getInstance().updateSystem(0, softwareName,
									recvierCallBack,true, 5000, "");
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					});
				}
				break;
			case R.id.ly_app_updata:
				appUpdataCheck();
				break;
			case R.id.ly_panid_clear:
				// The reset is refused while remote chat is enabled.
				if (SHSocketService.isRemoteChatEnabled()) {
					ToastUtil.showResToast(context, R.string.tip_native_control_error);
					return;
				} 
				// When the native link is down, only a toast is shown and the dialog still opens.
				if (!SHSocketService.isNativeConnected()) {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.link_native));
				}
				
				PopupDialogs.showPanIdResetDialog(context, tvTitle, new PopupClickListener() {
					@Override
					public void onClick(final PopupWindow pWindow, Object object) {
						// Asks the host to delete its ZigBee network config. The dialog closes
						// only on success, and a failure leaves it open.
						HashMap<String, Object> payload = new HashMap<>();
						payload.put("msg_type", "zigbee_network_config");
						payload.put("command", "delete");
						payload.put("from_role", "phone");
						payload.put("from_account", XHCApplication.FROM_ACCOUNT);

						DeviceDataManager.getInstance().sendRequestWithProgress(payload,
								new ResultCallback() {
									@Override
									public void onSuccess(Object object) {
										ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ok_info));
										if (pWindow != null) 
											pWindow.dismiss();
									}
									@Override
									public void onFailure(String errCode, Object object) {
									}
								}, true, "", 3000);
					}
				});
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void lazyLoad() {
		
	}
}
