/*
 * Main screen for controlling a home host over a local socket or a remote connection. On each
 * resume it reads the saved account and the last-connected host MAC, then picks a channel: it
 * opens the local socket when the current Wi-Fi SSID matches that host's login-history entry, and
 * otherwise asks for a remote reconnect. It then loads the cached quick-control record for that
 * host and shows its entries, plus a trailing add entry, in a horizontal list. A tap opens a
 * device-specific control screen or sends an on/off command through SmallHostRepository, and a
 * long press offers deletion. A broadcast receiver keeps the host-name label in step with connect
 * and disconnect events, and device state reports rewrite the cached states and redraw the icons.
 * Shared state ties it together: quickInfoList holds every cached record, quickInfoEntity and
 * quickinfo_position pick the current one, and quickList and showQuicklist feed the adapter.
 */
package com.syrora.smallhost.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.listener.ConnectServerListener;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.dialog.HostNameDialog;
import com.syrora.smallhost.activity.dev.control.DevIirAirDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirDVDDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirIptvDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirTvJidingheDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIirVolDoActivity;
import com.syrora.smallhost.activity.dev.control.DevIrTvDoActivity;
import com.syrora.smallhost.activity.dev.control.S_ControlActivity;
import com.syrora.smallhost.activity.dev.control.linkage.MideaAirControl15Activity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.FriendEntity;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHQuickEntity;
import com.syrora.smallhost.entity.SHQuickInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.RequestParams;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.AppStateUtil;
import com.syrora.smallhost.utils.AudioUtils;
import com.syrora.smallhost.utils.CacheHelper;
import com.syrora.smallhost.utils.Logger;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.zxing.CaptureActivity;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.plug.bean.AuthenDevice;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;
import com.videogo.ui.util.ActivityUtils;
import com.videogo.ui.util.EZUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class S_MainActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_account_name)
	TextView tvAccountName;
	@ViewInject(id = R.id.tv_news_counts)
	TextView tvNewsCounts;
	@ViewInject(id = R.id.tv_host_name)
	TextView tvHostName;

	/**
	 * Shows showQuicklist; convert sizes each cell to one fifth of this view's width and its full
	 * height, so five entries fit across.
	 */
	@ViewInject(id = R.id.hlv_main_quick)
	HorizontalListView listview;

	/**
	 * Cached quick-control record for the current host, found by matching its sh_mac to
	 * hostconnect. It stays null until a match is found, and while it is null updataQuick only
	 * logs and devStateListener returns early.
	 */
	private SHQuickInfoEntity quickInfoEntity;

	/**
	 * Routed to the same branch as fy_news in onClick, so it also opens the message screen and
	 * hides the unread badge.
	 */
	@ViewInject(click = "onClick", id = R.id.ibt_test)
	ImageButton ibt_test;

	@ViewInject(click = "onClick", id = R.id.iv_main_logo)
	ImageView iv_main_logo;

	@ViewInject(click = "onClick", id = R.id.ly_linkage_control)
	PercentLinearLayout ly_linkage_control;

	@ViewInject(click = "onClick", id = R.id.ly_main_scene_control)
	PercentLinearLayout ly_main_scene_control;

	@ViewInject(click = "onClick", id = R.id.ly_main_dev_control)
	PercentLinearLayout ly_main_dev_control;

	@ViewInject(click = "onClick", id = R.id.ly_main_alarm_control)
	PercentLinearLayout ly_main_alarm_control;

	@ViewInject(click = "onClick", id = R.id.ly_main_setting)
	PercentLinearLayout iv_main_setting;

	@ViewInject(click = "onClick", id = R.id.ly_ir_control)
	PercentLinearLayout ly_ir_control;

	@ViewInject(click = "onClick", id = R.id.fy_news)
	PercentFrameLayout fy_news;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	/**
	 * Index of quickInfoEntity inside quickInfoList, used by updataQuick to write the record back.
	 * At -1 no match has been made yet; the list set then throws and updataQuick's catch drops the
	 * update.
	 */
	private int quickinfo_position = -1;
	/**
	 * Quick entries of the current host; initViews copies them into showQuicklist before appending
	 * the add entry.
	 */
	private List<SHQuickEntity> quickList = new ArrayList<SHQuickEntity>();

	private SimpleListAdapter<SHQuickEntity> adapter;
	// 网关的mac
	private String cur_sh_mac;
	// 登录的账号
	private String username;
	// 上次连接的方式
	private int last_login_type;
	/**
	 * Holds the last login-history entry that the onResume loop examined.
	 */
	private HostManageEntity hostManageEntity;
	/**
	 * Gateway name from the matched history entry; the local login callback shows it as the host
	 * label.
	 */
	private String gatename;
	private List<SHDeviceInfoEntity> curDevList;
	private List<SHSceneInfoEntity> curSceneList;
	private boolean get_grop;
	private boolean is_get_room;
	private boolean is_get_friends;
	/**
	 * Total friend count reported by the server in the latest friends page; getFriends compares
	 * rcv_counts against it.
	 */
	private int counts;
	/**
	 * Running total of friends received so far across pages.
	 */
	private int rcv_counts;
	/**
	 * Set once rcv_counts reaches counts; while it is true, getFriends returns without sending a
	 * request.
	 */
	private boolean isAll;
	/**
	 * Host MAC read from the last-login cache for the current username; it selects the quick
	 * record and the history entry.
	 */
	private String hostconnect;
	/**
	 * Set true in onResume when the history entry for hostconnect matches the current Wi-Fi SSID.
	 * While it is true, onResume skips the remote reconnect step.
	 */
	private boolean is_has_native;
	private CacheHelper macache;
	private List<HostManageEntity> myFriendList;
	
	/**
	 * Records microphone audio as AMR-NB in a 3GPP container, writing to the cache directory path
	 * joined directly to "1.mp3". If prepare throws, the stack trace is printed and start is still
	 * called.
	 */
	private void record(){
		MediaRecorder recorder = new MediaRecorder();  
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
        recorder.setOutputFile(this.getCacheDir().getPath() + "1.mp3");  
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
        try
        {
            recorder.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        recorder.start();   // 开始录制
	}

	/**
	 * Starts a new plain thread for each call; it is separate from the AsyncTask method of the
	 * same name in GetCamersListTask.
	 */
	private void doInBackground(Runnable runnable) {
		new Thread(runnable).start();
	}
	
	/**
	 * Called once from onCreate. When the remote link is not ready, it clears the service's
	 * remoteConnected flag and then asks the service to connect.
	 */
	private void initData() {
		if (!SHSocketService.isRemoteReady()) {
			SHSocketService.remoteConnected = false;
			SHSocketService.connectRemote();
		}
	}

	/**
	 * Chooses the label source by the active channel. On the local channel (native connected,
	 * remote chat off) it uses SH_Host_Name, or falls back to the "cur_sh_hostname" preference and
	 * returns if that is absent. On the remote channel it uses "cur_sh_remote_hostname" and
	 * appends the offline string when loginSuccess is false, so "Home" becomes "Home(<offline>)".
	 */
	private void initHostNa() {
		if (SHSocketService.isNativeConnected() && !SHSocketService.isRemoteChatEnabled()) {
			if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
						"cur_sh_hostname") == null) {
					return;
				}
				// Copying the preference into the static field lets later calls skip the
				// preference lookup.
				XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences(
						"com.syrora.dorsavan_userinfo",
						"cur_sh_hostname");
			}
			tvHostName.setText(XHCAppConfig.SH_Host_Name);
		} else if (SHSocketService.isRemoteReady() && SHSocketService.isRemoteChatEnabled()){
			if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
						"cur_sh_remote_hostname") != null) {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences(
							"com.syrora.dorsavan_userinfo",
							"cur_sh_remote_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			} else {
				tvHostName.setText(XHCAppConfig.SH_Host_Name);
			}
			if (!SHSocketService.loginSuccess) {
				tvHostName.setText(XHCAppConfig.SH_Host_Name + "(" + XHCApplication.getStringResources(R.string.offline) + ")");
			}
		}

	}

	/**
	 * Registered in onResume as the secondary state listener, so device reports reach this screen.
	 */
	private DeviceStateListener devStateListener = new DeviceStateListener() {

		@Override
		public void onStateClick(int transentid, Object statesObj) {
			Log.i("happy", "------------------------------dev --- report------curDevList = " + statesObj );
			try {
				// Expects a report such as {"deviceid":12,"states":"{\"power\":\"on\"}"}. Reports
				// without both keys are ignored, and a parse failure only prints a trace.
				JSONObject obj = new JSONObject(statesObj.toString());
				if (obj.has("deviceid") && obj.has("states")) {
					int deviceid = obj.getInt("deviceid");
					if (quickList == null || quickInfoEntity == null) {
						return;
					}
					// Only quick entries of control_type 1 (devices) are matched, by control_id.
					// The first match gets the new states string, the lists are re-saved to the
					// cache, and initViews redraws so the icon follows the new power state.
					for (int i = 0; i < quickList.size(); i++) {
						if (quickList.get(i).getControl_type() == 1) {
							if (deviceid == quickList.get(i).getControl_id()) {
								quickList.get(i).getDevEntity().setStates(obj.getString("states"));
								mCache.put("com.syrora.minihostsh_quick_List",
										quickInfoList);
								mCache.put("com.syrora.minihostsh_scene_List", curSceneList);
								mCache.put("com.syrora.minihostsh_dev_added_List", curDevList);
								initViews();
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBackFailure(String errorMsg, Object statesObj) {
		}
	};

	/**
	 * Pages through the friends list with command 1032, and is synchronized because each success
	 * callback calls it again. It returns at once when no username is known, when is_get_friends
	 * is set, or when every page has arrived.
	 */
	private synchronized void getFriends() {
		if (StringValidator.isEmptyOrNull(username)) {
			return;
		}
		if (is_get_friends) {
			return;
		}
		if (isAll) {
			return;
		}
		// Offset is page index times page size; with total 2 and count 10 the request starts at
		// 20.
		int b = total * count;
		// 获取好友列表
		RemoteManager2.getInstance().sendRequestWithProgress(context, 1032,
				RequestParams.buildPagedQueryParams(username, b, count), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				com.alibaba.fastjson.JSONObject objectGetFriends = JSON.parseObject((String) result);
				int cmdGetFriends = objectGetFriends.getIntValue("cmd");
				if (cmdGetFriends != 1032) {
					return;
				}

				// Server's total friend count; paging stops once the received count reaches it.
				counts = objectGetFriends.getIntValue("total");

				JSONArray f_list = objectGetFriends.getJSONArray("friendlist");
				// A reply without a friendlist array ends paging without setting isAll, so a later
				// call resumes at the same page.
				if (f_list == null) {
					return;
				}
				// With a server total of 25, pages of 10, 10 and 5 bring rcv_counts to 25 and set
				// isAll. The following recursive call then returns at the isAll check.
				List<FriendEntity> friendlist = JSON.parseArray(f_list.toJSONString(), FriendEntity.class);
				rcv_counts += friendlist.size();
				total++;

				if (rcv_counts >= counts) {
					isAll = true;
				}
				
				// Requests the next page with the incremented total; the guards at the top end the
				// chain.
				getFriends();
			}

			@Override
			public void onFailure(String errorType, Object result) {
				// Clearing isAll lets the next call retry from the current page index.
				isAll = false;
			}
		}, false, 3000, "");
	}

	/**
	 * Sends login command 1026 with the stored account, the given password and fixed logintype,
	 * type and phonetype values. On success it sets the push alias to the configured username with
	 * sequence 1.
	 */
	private void lookLogin(String password) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", 1026);
		map.put("account", username);
		map.put("passwd", password);
		map.put("logintype", 0);
		map.put("type", 3);
		map.put("phonetype", 0);
		RemoteManager2.getInstance().sendRequestWithProgress(context, 1026, map, new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				JPushInterface.setAlias(context, 1, XHCAppConfig.getUserName());
				Log.i("happy", "-------------------------------login = " + XHCAppConfig.getUserName());
			}

			@Override
			public void onFailure(String errorType, Object result) {
			}
		}, true, 0, "");
	}

	/**
	 * Loads rooms for id "0" and only records success in is_get_room; the room data itself is not
	 * kept here.
	 */
	private void getRoomList() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				is_get_room = true;
			}

			@Override
			public void onFailure(String errorType, Object obj) {

			}
		}, false, 3 * 1000, "");
	}

	/**
	 * Stores the host's device list, using an empty list when the result is null, then rebuilds
	 * the quick list from the cached record through updataQuick.
	 */
	private void getDevliceList() {
		SmallHostRepository.getInstance().loadDevicesSplit("0", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				curDevList = (List<SHDeviceInfoEntity>) obj;
				if (curDevList == null) {
					curDevList = new ArrayList<SHDeviceInfoEntity>();
				}
				updataQuick();
			}

			@Override
			public void onFailure(String errorType, Object obj) {
			}
		}, false, 3 * 1000, "");
	}

	/**
	 * Same flow as getDevliceList, for scenes.
	 */
	private void getSceneList() {
		SmallHostRepository.getInstance().loadScenes("0", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				curSceneList = (List<SHSceneInfoEntity>) obj;
				if (curSceneList == null) {
					curSceneList = new ArrayList<SHSceneInfoEntity>();
				}

				updataQuick();
			}

			@Override
			public void onFailure(String errorType, Object obj) {
			}
		}, false, 3 * 1000, "");
	}

	/**
	 * Loads linkage groups with type 3, caches them under the linkage group key and flags
	 * completion.
	 */
	private void initGropData() {
		SmallHostRepository.getInstance().loadLinkages("0", 3, new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				mCache.put("com.syrora.minihostsh_linkage_group_List", (List) obj);
				get_grop = true;
			}

			@Override
			public void onFailure(String errorType, Object obj) {
			}
		}, true, 3 * 1000, "");
	}

	// 合并两个快捷列表，并按 control_id 去重
	private List<SHQuickEntity> removeRepeat(List<SHQuickEntity> oldList, List<SHQuickEntity> newList) {
		// When oldList is empty and newList is not, newList itself is returned. Otherwise newList
		// is appended into oldList, which mutates it, and the first entry for each control_id is
		// kept. With old ids [3,5] and new [5,7] the result is [3,5,7] and the old 5 stays.
		// control_type is ignored, so a device and a scene sharing an id collapse into one entry.
		if (oldList.size() == 0 && newList.size() != 0) {
			return newList;
		}
		for (SHQuickEntity element : newList) {
			oldList.add(element);
		}
		Set<Integer> ids = new HashSet<Integer>();
		List<SHQuickEntity> distinctList = new ArrayList<SHQuickEntity>();
		for (SHQuickEntity element : oldList) {
			if (ids.add(element.getControl_id())) {
				distinctList.add(element);
			}
		}
		return distinctList;
	}

	/**
	 * Removes every quick entry matching the id from three places. It removes them from this
	 * user's record for cur_sh_mac in the cache, then from showQuicklist followed by an adapter
	 * refresh, and last from quickInfoEntity's own list. Device entries match on deviceid and
	 * scene entries on sceneid, so a device and a scene sharing the id are both removed. The
	 * method expects the cached list and quickInfoEntity to be present.
	 */
	private void delQu(int deviceId) {
		List<SHQuickInfoEntity> quicklist = (List<SHQuickInfoEntity>) mCache
				.get("com.syrora.minihostsh_quick_List");
		for (SHQuickInfoEntity sh_quick_info_entity : quicklist) {
			// Only the record owned by the logged-in user for the current host is edited; records
			// of other hosts and users are left as they are.
			if (sh_quick_info_entity.getUsername().equals(username) && sh_quick_info_entity.getSh_mac().equals(cur_sh_mac)) {
				Iterator<SHQuickEntity> iter = sh_quick_info_entity.getQuickEntities().iterator();
				while (iter.hasNext()) {
					SHQuickEntity element = iter.next();
					if (element.getControl_type() == 1) {
						if (element.getDevEntity().getDeviceid() == deviceId) {
							iter.remove();
						}
					} else if (element.getControl_type() == 2) {
						if (element.getSceneEntity().getSceneid() == deviceId) {
							iter.remove();
						}
					}
				}

			}
		}
		mCache.put("com.syrora.minihostsh_quick_List", quicklist);
		Iterator<SHQuickEntity> iter1 = showQuicklist.iterator();
		while (iter1.hasNext()) {
			SHQuickEntity element = iter1.next();
			if (element.getControl_type() == 1) {
				if (element.getDevEntity().getDeviceid() == deviceId) {
					iter1.remove();
				}
			} else if (element.getControl_type() == 2) {
				if (element.getSceneEntity().getSceneid() == deviceId) {
					iter1.remove();
				}
			}
		}
		adapter.notifyDataSetChanged();
		Iterator<SHQuickEntity> iter2 = quickInfoEntity.getQuickEntities().iterator();
		while (iter2.hasNext()) {
			SHQuickEntity element = iter2.next();
			if (element.getControl_type() == 1) {
				if (element.getDevEntity().getDeviceid() == deviceId) {
					iter2.remove();
				}
			} else if (element.getControl_type() == 2) {
				if (element.getSceneEntity().getSceneid() == deviceId) {
					iter2.remove();
				}
			}
		}
	}

	/**
	 * Confirmation dialog for deleting a quick entry. OK closes the dialog and then deletes by id,
	 * and cancel only closes it.
	 */
	private void showDialogQ(final int id) {
		new BaseDialogHelper() {
			@Override
			public void initDialog(Context context, Dialog dialog) {
				TextView tv_ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
				TextView tv_no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
				((TextView) dialog.findViewById(R.id.textView))
						.setText(XHCApplication.getStringResources(R.string.qui_del_warn));
				tv_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopDialog();
						S_MainActivity.this.delQu(id);
					}
				});
				tv_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopDialog();
					}
				});
			}
		}.showDialog(this, R.layout.dev_iir_lookfor_dialog_loading);
	}

	private void tp() {
	}

	/**
	 * Exactly what the adapter shows: quickList's entries followed by one add placeholder. The
	 * click listeners treat the last position as that placeholder.
	 */
	private List<SHQuickEntity> showQuicklist = new ArrayList<SHQuickEntity>();

	@Override
	protected void initViews() {
		if (quickList == null) {
			quickList = new ArrayList<SHQuickEntity>();
		}
		Log.i("happy", "----------init--------");
		showQuicklist.clear();
		showQuicklist.addAll(quickList);
		SHQuickEntity entity = new SHQuickEntity();
		entity.setControl_id(0);
		entity.setControl_type(0);
		entity.setName(XHCApplication.getStringResources(R.string.quick_add));
		showQuicklist.add(entity);
		if (adapter == null) {
			adapter = new SimpleListAdapter<SHQuickEntity>(context, showQuicklist, R.layout.item_s_quick_control) {

				@Override
				public void convert(CommonViewHolder holder, SHQuickEntity item, int position) {

					PercentLinearLayout ly_room = (PercentLinearLayout) holder.findView(R.id.layout_dev_room_item);
					LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams) ly_room.getLayoutParams();
					// If this runs before the list has been laid out, the width and height are 0
					// and the cells get zero size.
					linParams.width = listview.getWidth() / 5;
					linParams.height = listview.getHeight();
					ly_room.setLayoutParams(linParams);

					final PercentLinearLayout ly_quick_add = (PercentLinearLayout) holder.findView(R.id.ly_quick_add);
					final PercentLinearLayout ly_quick_control = (PercentLinearLayout) holder
							.findView(R.id.ly_quick_control);
					TextView tv_quick_name = (TextView) holder.findView(R.id.tv_quick_name);
					ImageView iv_quick_type = (ImageView) holder.findView(R.id.iv_quick_type);
					if (item != null) {
						// In an English locale the two fixed all-off and all-on names are swapped
						// for "All off" and "All on"; every other name is shown as stored.
						String lang = getResources().getConfiguration().locale.getLanguage();
						String name = item.getName();
						if (lang.equals("en")) {
							if (item.getName().equals("全关")) {
								name = "All off";
							} else if (item.getName().equals("全开")) {
								name = "All on";
							}
						}
						tv_quick_name.setText(name);
						// Drawable id chosen for the icon; getIdentifier returns 0 when no
						// drawable of that name exists, which triggers the fallback below.
						int res = 0;
						if (item.getControl_type() == 0) {
							ly_quick_control.setVisibility(View.GONE);
							ly_quick_add.setVisibility(View.VISIBLE);
						} else {
							ly_quick_add.setVisibility(View.GONE);
							ly_quick_control.setVisibility(View.VISIBLE);
						}
						if (item.getControl_type() == 1) {
							// Icon rules apply only when the device has a states string. Without
							// one, the fallback name s_dev_type_<type> is used.
							if (!StringValidator.isEmptyOrNull(item.getDevEntity().getStates())) {
								try {
									String devStr = item.getDevEntity().getStates();
									JSONObject jo = new JSONObject(devStr);
									// The name uses the decimal device type, so type 5 with power
									// "on" gives s_dev_type_select_5 and otherwise s_dev_type_5.
									if (jo.has("power")) {
										res = "on".equals(jo.getString("power")) ? context.getResources()
												.getIdentifier("s_dev_type_select_" + item.getDevEntity().getDev_type(), "drawable", context.getPackageName())
												: context.getResources().getIdentifier(
														"s_dev_type_" + item.getDevEntity().getDev_type(), "drawable",
														context.getPackageName());
									}
									// Socket types override the icon with hex-named drawables, so
									// type 26 becomes iir_devqon_1a when on and iir_devq_1a when
									// off.
									if (item.getDevEntity().getDev_type() == SHDevType.IirSocket.getTypeValue() || item.getDevEntity().getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
										if (jo.has("power")) {
											res = "on".equals(jo.getString("power")) ? context.getResources()
													.getIdentifier("iir_devqon_" + Integer.toHexString(item.getDevEntity().getDev_type()), "drawable",
															context.getPackageName()) : context.getResources().getIdentifier(
																	"iir_devq_" + Integer.toHexString(item.getDevEntity().getDev_type()), "drawable",
																	context.getPackageName());
										}
									} else if (item.getDevEntity().getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
											|| item.getDevEntity().getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue() 
											|| item.getDevEntity().getDev_type() == SHDevType.Angelsheel.getTypeValue()) {
										// For a defined remote, netaddr picks whose icon to
										// borrow: 1 air, 2 TV, 3 Jidinghe, 7 IPTV, 4 DVD, 9 audio.
										// Any other value leaves hexString empty, so the name is
										// just "iir_dev_".
										if (item.getDevEntity().getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
											String hexString = "";
											if (item.getDevEntity().getNetaddr() == 1) {
												hexString = Integer.toHexString(SHDevType.IirAirTelecontroller.getTypeValue());
											} else if (item.getDevEntity().getNetaddr() == 2) {
												hexString = Integer.toHexString(SHDevType.IirTvTelecontroller.getTypeValue());
											} else if (item.getDevEntity().getNetaddr() == 3) {
												hexString = Integer.toHexString(SHDevType.IirJidingheTelecontroller.getTypeValue());
											} else if (item.getDevEntity().getNetaddr() == 7) {
												hexString = Integer.toHexString(SHDevType.IirIptvTelecontroller.getTypeValue());
											} else if (item.getDevEntity().getNetaddr() == 4) {
												hexString = Integer.toHexString(SHDevType.IirDvdTelecontroller.getTypeValue());
											} else if (item.getDevEntity().getNetaddr() == 9) {
												hexString = Integer.toHexString(SHDevType.IirAudTelecontroller.getTypeValue());
											}
											res = context.getResources().getIdentifier("iir_dev_" + hexString, "drawable", context.getPackageName());
										} else {
											String hexString = Integer.toHexString(item.getDevEntity().getDev_type());
											res = context.getResources().getIdentifier("iir_dev_" + hexString, "drawable",
												context.getPackageName());
										}
									} else if (item.getDevEntity().getDev_type() == SHDevType.MideaAir15.getTypeValue() 
												|| item.getDevEntity().getDev_type() == SHDevType.MideaAir.getTypeValue()) {
										res = context.getResources().getIdentifier("dev_add_midea_air", "drawable",
												context.getPackageName());
									}
								} catch (Exception e) {
								}
							}
							if (res == 0) {
								res = context.getResources().getIdentifier("s_dev_type_" + item.getDevEntity().getDev_type(), "drawable",
										context.getPackageName());
							}
						} else if (item.getControl_type() == 2) {
							// Scenes use an icon named by scene type, such as s_quick_scene_2.
							res = context.getResources().getIdentifier(
									"s_quick_scene_" + item.getSceneEntity().getScenetype(), "drawable",
									context.getPackageName());
						}
						iv_quick_type.setImageResource(res);
					}

				}

			};
			listview.setAdapter(adapter);
		} else {
			adapter.setmDatas(showQuicklist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The last position is always the add placeholder. It needs a connected host MAC,
				// then opens the manage screen in mode 5 with the MAC and the current record in a
				// bundle.
				if (position == showQuicklist.size() - 1) {
					if (StringValidator.isEmptyOrNull(cur_sh_mac)) {
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_link_h));
						return;
					}
					Intent intent = new Intent(context, S_BaseManageActivity.class);
					intent.putExtra("manage_mode", 5);
					Bundle bundle = new Bundle();
					bundle.putString("cur_sh_mac", cur_sh_mac);
					bundle.putSerializable("quick_list", quickInfoEntity);
					intent.putExtra("quick_info", bundle);
					context.startNewActivity(intent, 1);
				} else if (showQuicklist.get(position).getControl_type() == 2) {
					SmallHostRepository.getInstance().powerOnDevice(showQuicklist.get(position).getControl_id(),
							new ResultCallback() {
								@Override
								public void onSuccess(Object obj) {
									try {
										JSONObject jo = new JSONObject(obj.toString());
										int deviceid = jo.getInt("deviceid");
										if (deviceid == showQuicklist.get(position).getControl_id())
											ToastUtil.showTextToastDuration(context, showQuicklist.get(position).getName()+XHCApplication.getStringResources(R.string.start_to),1000);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String errorType, Object obj) {

								}
							}, true, 3 * 1000, "");
				} else if (showQuicklist.get(position).getControl_type() == 1) {
					// A device entry with no device entity does nothing. The IR remote branches
					// below only set intent and bundle for the shared launch at the end; every
					// other branch acts and returns on its own.
					final SHDeviceInfoEntity dev = showQuicklist.get(position).getDevEntity();
					if (dev == null) {
						return;
					}
					Intent intent = null;
					Bundle bundle = null;
					// A defined remote is routed by netaddr with the same mapping as the icons. An
					// unknown netaddr returns without opening anything.
					if (dev.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
						if (dev.getNetaddr() == 2) {
							intent = new Intent(context, DevIrTvDoActivity.class);
							bundle = new Bundle();
						} else if (dev.getNetaddr() == 1) {
							intent = new Intent(context, DevIirAirDoActivity.class);
							bundle = new Bundle();
						} else if (dev.getNetaddr() == 3) {
							intent = new Intent(context, DevIirTvJidingheDoActivity.class);
							bundle = new Bundle();
						}  else if (dev.getNetaddr() == 7) {
							intent = new Intent(context, DevIirIptvDoActivity.class);
							bundle = new Bundle();
						}  else if (dev.getNetaddr() == 9) {
							intent = new Intent(context, DevIirVolDoActivity.class);
							bundle = new Bundle();
						}  else if (dev.getNetaddr() == 4) {
							intent = new Intent(context, DevIirDVDDoActivity.class);
							bundle = new Bundle();
						} else {
							return;
						}
					} else if (dev.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIrTvDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIirAirDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIirTvJidingheDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIirIptvDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIirVolDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
						intent = new Intent(context, DevIirDVDDoActivity.class);
						bundle = new Bundle();
					} else if (dev.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
						try {
							String devStr = dev.getStates();
							JSONObject jo = new JSONObject(devStr);
							if (jo.has("power")) {
								boolean power = "on".equals(jo.getString("power"));
								SmallHostRepository.getInstance().sendIrRequest(dev.getDeviceid(), dev.getExtreadd(),
										power ? SHDevControl.IirPowerOff.getTypeValue() : SHDevControl.IirPowerOn.getTypeValue(),
										jo.put("power", "on".equals(jo.getString("power")) ? "off" : "on").toString(),
										new ResultCallback() {
											@Override
											public void onSuccess(Object obj) {

											}

											@Override
											public void onFailure(String errorType, Object obj) {
												try {
													JSONObject jo = new JSONObject(obj.toString());
													String re = jo.getString("result");
													if (re.equals("device no exit")) {
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					} else if (dev.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
						Bundle b = new Bundle();
						b.putSerializable("dev_info_entity", dev);
						Intent intent1 = new Intent(context, MideaAirControl15Activity.class).putExtra(
								"devInfo", b);
						context.startNewActivity(intent1, 1);
						return;
					} else if (dev.getDev_type() == SHDevType.Dimmer.getTypeValue()
							|| dev.getDev_type() == SHDevType.Thermostat.getTypeValue()
							|| dev.getDev_type() == SHDevType.FloorWarm.getTypeValue()
							|| dev.getDev_type() == SHDevType.FreshWind.getTypeValue()
							|| dev.getDev_type() == SHDevType.MusicBSP100.getTypeValue()
							|| dev.getDev_type() == SHDevType.MusicBSP.getTypeValue()
							|| dev.getDev_type() == SHDevType.MusicBS.getTypeValue()
							|| dev.getDev_type() == SHDevType.AirNutS1.getTypeValue()
							|| dev.getDev_type() == SHDevType.AirNutS2.getTypeValue()
							|| dev.getDev_type() == SHDevType.Angelsheel.getTypeValue()) {
						intent = new Intent(context, S_ControlActivity.class);
						intent.putExtra("dev_info_entity", dev);
						context.startNewActivity(intent, 1);
						return;
					} else if (dev.getDev_type() == SHDevType.RemoteTV.getTypeValue()
							|| dev.getDev_type() == SHDevType.RemoteAIRC.getTypeValue()) {
						// Plug remotes open the control screen only if an authorised device has a
						// device_token equal to the plug_token in the states and belongs to group
						// 1 or 2. A states parse error skips to the next device.
						IxtetroPlugClient ipc = new IxtetroPlugClient(XHCApplication.getContext());
						ipc.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()),
								new IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded() {

									@Override
									public void onAuthenedDeviceLoaded(int resultCode, List<AuthenDevice> devices) {
										if (devices != null) {
											for (int i = 0; i < devices.size(); i++) {
												try {
													JSONObject jo = new JSONObject(dev.getStates());
													String tokenStr = jo.getString("plug_token");
													if (devices.get(i).getDevice_token().equals(tokenStr)) {
														if (devices.get(i).getGroup() == 1
																|| devices.get(i).getGroup() == 2) {
															Intent intent = new Intent(context,
																	S_ControlActivity.class);
															intent.putExtra("dev_info_entity", dev);
															context.startNewActivity(intent, 1);
															return;
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										}
										// Reached when the list is null or nothing matched.
										// Confirming the popup opens the scanner with
										// scanner_decode 1 and request code 1, then dismisses the
										// popup.
										PopupDialogs.showCustomDeleteDialog(
												context,
												 XHCApplication.getStringResources(R.string.warn),
												 XHCApplication.getStringResources(R.string.need_lit),
												view, new PopupClickListener() {
													@Override
													public void onClick(PopupWindow window, Object extras) {
														Intent intent = new Intent(context,
																CaptureActivity.class);
														intent.putExtra("scanner_decode", 1);
														startActivityForResult(intent, 1);
														if (window != null && window.isShowing()) {
															window.dismiss();
														}
													}
													
												});
									}

								});
						return;
					} else if (dev.getDev_type() == SHDevType.Curtain.getTypeValue()
							|| dev.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
						// Curtains flip between fully open and closed: "on" sends Curtain_off with
						// value 0, and any other power sends Curtain_on with value 100. A missing
						// power key throws, which is caught, and nothing is sent.
						try {
							JSONObject jo = new JSONObject(dev.getStates());
							int nextIntData = 0;
							int ctrlValue;
							String power = null;
							if ("on".equals(jo.getString("power"))) {
								ctrlValue = SHDevControl.Curtain_off.getTypeValue();
								power = "off";
								nextIntData = 0;
							} else {
								ctrlValue = SHDevControl.Curtain_on.getTypeValue();
								power = "on";
								nextIntData = 100;
							}
							jo.put("power", power);
							jo.put("value", nextIntData);
							SmallHostRepository.getInstance().sendDeviceEntityControl(dev, ctrlValue,
									jo.toString(), true, "", 3 * 1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					} else if (dev.getDev_type() == SHDevType.Camera.getTypeValue()) {
						try {
							// Camera playback needs API level 14 or later. Every branch that
							// fails returns early, most after a toast; only a usable access token
							// goes on to fetch the camera list below.
							if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 14) {
								XHCApplication.getInstance().initSDK();
								if (XHCApplication.getOpenSDK() != null) {
									EZAccessToken accessToken = XHCApplication.getOpenSDK().getEZAccessToken();
									if (accessToken == null)
										return;
									String token = accessToken.getAccessToken();
									if (StringValidator.isEmptyOrNull(token)) {
										ToastUtil.showTextToast(context,
												XHCApplication.getStringResources(R.string.p_login));
										ActivityUtils.goToLoginAgain(context);
										return;
									}
								} else {
									ToastUtil.showTextToast(context,
											XHCApplication.getStringResources(R.string.fail));
									return;
								}
							} else {
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fun_not_do));
								return;
							}
						} catch (Exception e) {
							ToastUtil.showTextToast(context,
									XHCApplication.getStringResources(R.string.get_data_fail));
							return;
						}
						// The progress dialog shown here is dismissed in
						// GetCamersListTask.onPostExecute once the camera list has been fetched.
						context.showProgressDialog(XHCApplication.getStringResources(R.string.getting_data));
						new GetCamersListTask(dev.getExtreadd()).execute();
						return;
					} else {
						// Generic toggle. It writes the Off or On control value (a number, not
						// "on"/"off") into both power and value, and sends that same number as the
						// control code. Stored power "on" leads to Off; anything else leads to On.
						try {
							JSONObject jo = new JSONObject(dev.getStates());
							SHDevControl ctrlType = "on".equals(jo.getString("power")) ? SHDevControl.Off
									: SHDevControl.On;
							int nextIntData = ctrlType.getTypeValue();

							jo.put("power", nextIntData);
							jo.put("value", nextIntData);

							SmallHostRepository.getInstance().sendDeviceEntityControl(dev, nextIntData,
									jo.toString(), true, "", 3 * 1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}

					// Only the IR remote branches reach this point, so intent and bundle are
					// always set here.
					bundle.putSerializable("dev_info_entity", dev);
					intent.putExtra("devInfo", bundle);
					context.startNewActivity(intent, 1);
				}
			}
		});

		// A long press on the add placeholder is consumed without action. Any other entry asks to
		// delete by its control_id, and the event is always consumed.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == showQuicklist.size() - 1) {
					return true;
				} else {
					showDialogQ(showQuicklist.get(position).getControl_id());
				}
				return true;
			}

		});

	}

	@Override
	public void onClick(View view) {
		// Maps each tapped view to a screen, adding the manage mode where the target screen needs
		// one. The message entry also hides the unread badge, and the logo is ignored.
		int id = view.getId();
		Intent intent;
		if (id == R.id.fy_news || id == R.id.ibt_test) {
			tvNewsCounts.setVisibility(View.GONE);
			intent = new Intent(context, S_MsgAirnutRcvActivity.class);
		} else if (id == R.id.iv_main_logo) {
			return;
		} else if (id == R.id.ly_ir_control) {
			intent = new Intent(this, S_IRSettingActivity.class);
			intent.putExtra("manage_mode", 3);
		} else if (id == R.id.ly_linkage_control) {
			intent = new Intent(this, S_BaseManageActivity.class);
			intent.putExtra("manage_mode", 7);
		} else if (id == R.id.ly_main_alarm_control) {
			intent = new Intent(this, S_BaseManageActivity.class);
			intent.putExtra("manage_mode", 4);
		} else if (id == R.id.ly_main_dev_control) {
			intent = new Intent(context, S_DevControlActivity.class);
		} else if (id == R.id.ly_main_scene_control) {
			intent = new Intent(this, S_SceneControlActivity.class);
		} else if (id == R.id.ly_main_setting) {
			intent = new Intent(this, S_SettingActivity.class);
		} else {
			return;
		}
		// Every destination is started with request code 1; onActivityResult here only passes it
		// on to the superclass.
		startNewActivity(intent, 1);
	}

	/**
	 * Every cached quick record across users and hosts, loaded from the cache in onResume.
	 * updataQuick writes the current record back into it at quickinfo_position.
	 */
	private List<SHQuickInfoEntity> quickInfoList;

	/**
	 * Synchronized because the device, scene and login callbacks all call it. It copies the
	 * current record's entries into quickList, moves them into updataQuickList, stores that list
	 * and cur_sh_mac on the record, and puts the record back at quickinfo_position. It then saves
	 * the whole list to the cache and redraws. Any exception, such as position -1, drops the
	 * update without notice.
	 */
	private synchronized void updataQuick() {
		Log.i("happy", "----------up q--------");
		if (quickInfoEntity == null) {
			Log.e("quickInfoEntity:", "快捷为空");
		} else {
			if (quickInfoEntity.getQuickEntities() != null) {
				// Copying into a fresh list before updataQuickList is cleared keeps the source
				// intact, in case the record already holds updataQuickList from an earlier call.
				quickList = new ArrayList<SHQuickEntity>();
				quickList.addAll(quickInfoEntity.getQuickEntities());
			}

			try {
				updataQuickList.clear();
				updataQuickList.addAll(quickList);

				quickInfoEntity.setQuickEntities(updataQuickList);
				quickInfoEntity.setSh_mac(cur_sh_mac);
				quickInfoList.set(quickinfo_position, quickInfoEntity);
				mCache.put("com.syrora.minihostsh_quick_List",
						quickInfoList);
				quickList = updataQuickList;
				initViews();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Reusable buffer that becomes both the record's entry list and quickList after each
	 * updataQuick call.
	 */
	private List<SHQuickEntity> updataQuickList = new ArrayList<SHQuickEntity>();
	private List<HostManageEntity> listData = new ArrayList<HostManageEntity>();
	/**
	 * Page index for getFriends; it advances by one after each page received.
	 */
	int total = 0;
	/**
	 * Friends page size, which is also the step used to compute the offset.
	 */
	int count = 10;
	boolean is_newmsg = false;
	private List<FriendEntity> friendslist = new ArrayList<FriendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_main);
		context.clearSHCache();
		XHCAppConfig.setSmallAccount(XHCApplication.FROM_ACCOUNT);
		this.startService(new Intent(context, SHSocketService.class));
		SHSocketService.stopReconnect = false;

		initData();
		registerListeners();
		rigisterfilter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made by rigisterfilter in onCreate.
		if (sdkConnectBroadcast != null) {
			unregisterReceiver(sdkConnectBroadcast);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private SdkConnectBroadcast sdkConnectBroadcast;

	/**
	 * Listens for seven actions: remote login, local connect, both disconnects, host offline,
	 * friend unbundle and new message.
	 */
	private void rigisterfilter() {

		sdkConnectBroadcast = new SdkConnectBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConstant.SH_NET_REMOTE_LOGIN);
		intentFilter.addAction(GlobalConstant.SH_NET_NATIVE_CONNECT);
		intentFilter.addAction(GlobalConstant.SH_NET_REMOTE_DISCONNECT);
		intentFilter.addAction(GlobalConstant.SH_NET_NATIVE_DISCONNECT);
		intentFilter.addAction("xhc.dorsavan.remote.host.offline");
		intentFilter.addAction("com.syrora.dorsavan_remote_friend_unbundle");
		intentFilter.addAction("com.syrora.dorsavan_sh_arinut_update_msg");
		registerReceiver(sdkConnectBroadcast, intentFilter);

	}

	/**
	 * Keeps the host label and the current record in step with connection events sent by the
	 * socket service and other parts of the app.
	 */
	private class SdkConnectBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On remote login it switches to the hostconnect host, shows its MAC as the label when
			// remote chat is on, selects that host's record, and pages friends. Errors such as a
			// null quickInfoList are ignored.
			if (GlobalConstant.SH_NET_REMOTE_LOGIN.equals(action)) {
				try {
					if (!StringValidator.isEmptyOrNull(hostconnect)) {
						cur_sh_mac = hostconnect;
						if (SHSocketService.isRemoteChatEnabled()) {
							tvHostName.setText(cur_sh_mac);
						}
						for (int i = 0; i < quickInfoList.size(); i++) {
							if (quickInfoList.get(i).getSh_mac().equals(hostconnect)) {
								quickinfo_position = i;
								quickInfoEntity = quickInfoList.get(i);
								quickList = quickInfoList.get(i).getQuickEntities();
								break;
							}
						}
					}

					getFriends();
				} catch (Exception e) {
				}
			} else if (action.equals(GlobalConstant.SH_NET_NATIVE_CONNECT)) {
				if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
					return;
				}
				tvHostName.setText(XHCAppConfig.SH_Host_Name);
			} else if (action.equals(GlobalConstant.SH_NET_REMOTE_DISCONNECT)) {
				if (!SHSocketService.isRemoteChatEnabled()) {
					return;
				}
				tvHostName.setText("--");
			} else if (action.equals(GlobalConstant.SH_NET_NATIVE_DISCONNECT)) {
				if (SHSocketService.isRemoteChatEnabled()) {
					return;
				}
				tvHostName.setText("--");
			} else if (action.equals("xhc.dorsavan.remote.host.offline")) {
				if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
					return;
				}
				if (SHSocketService.loginSuccess) {
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				} else {
					tvHostName.setText(XHCAppConfig.SH_Host_Name + "(离线)");
				}
			} else if (action.equals("com.syrora.dorsavan_remote_friend_unbundle")) {
				// Built on the application context with a system-alert window type so that it can
				// show outside this activity's window; the label is then cleared.
				HostNameDialog hostNameDialog = new HostNameDialog(
						getApplicationContext());
				hostNameDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				hostNameDialog.show();
				hostNameDialog.setHostName(intent.getStringExtra("hostNa"));
				tvHostName.setText("");
			} else if (action.equals("com.syrora.dorsavan_sh_arinut_update_msg")) {
				// The new-message badge is shown only while this activity is on top.
				if(AppStateUtil.getTopActivityClassName(context).equals(context.getClass().getName())) {
					tvNewsCounts.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private List<EZDeviceInfo> cameraList = new ArrayList<EZDeviceInfo>();

	DatagramSocket msSocket = null;

	InetAddress broadcastAddr = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()
				&& event.getRepeatCount() == 0) {
			return onKeyDown(event.getKeyCode(), event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(context, XHCApplication.getStringResources(R.string.key_return), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				context.clearSHCache();
				SHSocketService.closeNative();

				context.finish();
				System.exit(0);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
    protected void onResume() {
        // Reloads the account, the host and the quick list on every resume.
        super.onResume();
		//判断是否开启录音
		Log.d("is_audio","is_audio:" + AudioUtils.isAudioEnabled(context));
		//判断手机品牌
		Log.d("permission","手机品牌：" + Build.BRAND);
		// Reads the username and password from preferences, the last-login MAC and type from the
		// cache key built from "last_login_info" plus the username, and the current MAC. An
		// exception skips the rest of this block.
		try {
			if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
					"curUserName") == null) {

			} else {
				if (StringValidator.isEmptyOrNull(username)) {
					username = (String) XHCAppConfig.getFromSharedPreferences(
							"com.syrora.dorsavan_userinfo",
							"curUserName");
				}
				if (!StringValidator.isEmptyOrNull(username)) {
					XHCAppConfig.setUserName(username);
				}
				tvAccountName.setText(username);
			}

			initHostNa();

			String password = (String) XHCAppConfig.getFromSharedPreferences(
					"com.syrora.dorsavan_userinfo",
					"curUserPassword");

			if (!StringValidator.isEmptyOrNull(password)) {
				XHCAppConfig.setUserPassWord(password);
			}

			last_login_type = 0;
			HashMap<String, Object> cacheHash = (HashMap<String, Object>) XHCApplication.mCache
					.get("com.syrora.dorsavan_sh_last_login_info" + username);
			if (cacheHash != null) {
				hostconnect = (String) cacheHash.get("mac");
				last_login_type = (Integer) cacheHash.get("login_type");
			}
			if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Cur_Mac)) {
				cur_sh_mac = XHCAppConfig.SH_Cur_Mac;
			}
		} catch (Exception e) {
		}

		// Finds the history entry whose MAC equals hostconnect. If its SSID matches the current
		// Wi-Fi, the host counts as local: the local socket opens with the login listener, or
		// remote chat is turned off if already connected. An SSID mismatch ends the search.
		ArrayList<HostManageEntity> m_History = (ArrayList<HostManageEntity>) mCache
				.get("com.syrora.minihostsh_login_history");
		if (m_History != null) {
			// The SSID is reported in double quotes, so they are removed before comparing with the
			// stored name.
			String wifiName = new WifiHelper(context).getConnectionInfo().getSSID().replace("\"", "");
			if (!StringValidator.isEmptyOrNull(wifiName)) {

				for (int i = 0; i < m_History.size(); i++) {
					HostManageEntity uNode = hostManageEntity = m_History.get(i);

					if (!uNode.getMac().equals(hostconnect)) {
						continue;
					}

					if (!wifiName.equals(uNode.getWifissid())) {
						break;
					}
					is_has_native = true;
					gatename = uNode.getGatename();
					cur_sh_mac = uNode.getMac();
					Log.e("native cur_sh_mac:", cur_sh_mac);
					if (!SHSocketService.isNativeConnected()) {
						SHSocketService.setConnectListener(iConnectServerListener);
						SHSocketService.connectServer(uNode.getServer_ip(), uNode.getServer_port(),
								uNode.getPassword());

					} else {
						SHSocketService.setRemoteChatEnabled(false);
					}
					break;
				}

				// Without a local match, a remote reconnect is started unless the remote link is
				// already ready.
				if (!is_has_native) {
					Logger.logWithTag("happy", "-----------------------------re--------");
					if (!SHSocketService.isRemoteReady()) {
						Logger.logWithTag("happy", "-----------------------------re1--------");
						SHSocketService.intiialiseReconnectRemote();
					}
				}

			}
		}

		// The label is reset and then recomputed with the same channel rules as initHostNa, except
		// that a missing preference leaves "--" instead of returning.
		tvHostName.setText("--");
		
		if (SHSocketService.isNativeConnected() && !SHSocketService.isRemoteChatEnabled()) {
			if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
						"cur_sh_hostname") == null) {
					
				} else {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences(
							"com.syrora.dorsavan_userinfo",
							"cur_sh_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			} else {
				tvHostName.setText(XHCAppConfig.SH_Host_Name);
			}
		} else if (SHSocketService.isRemoteReady() && SHSocketService.isRemoteChatEnabled()){
			if (StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
						"cur_sh_remote_hostname") == null) {
					
				} else {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences(
							"com.syrora.dorsavan_userinfo",
							"cur_sh_remote_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			} else {
				tvHostName.setText(XHCAppConfig.SH_Host_Name);
			}
			if (!SHSocketService.loginSuccess) {
				tvHostName.setText(XHCAppConfig.SH_Host_Name + "(" + XHCApplication.getStringResources(R.string.offline) + ")");
			}
		}
		
		SHSocketService.setConnectListener(null);
		// State reports from this point reach devStateListener, which updates quick icons.
		DeviceDataManager.getInstance().setSecondaryStateListener(devStateListener);

		// The current record and lists are cleared so that stale entries from an earlier host
		// cannot remain after the reload below.
		quickInfoEntity = null;
		if (quickInfoList != null) {
			quickInfoList.clear();
		}
		
		if (quickList != null) {
			quickList.clear();
		}
		
		// If the host version saved at local login differs from WelcomeActivity.versionHost, every
		// cached quick record is replaced by an empty list. For example, a saved 3 against a
		// static 2 empties the cache and sets the static value to 3.
		int network_versionHost = mCache.get("com.syrora.minihostsh_version") == null ? 0 :
				(Integer) mCache.get("com.syrora.minihostsh_version");
		if (WelcomeActivity.versionHost != network_versionHost) {
			List<SHQuickInfoEntity> nullList = new ArrayList<>();
			mCache.put("com.syrora.minihostsh_quick_List", nullList);
			WelcomeActivity.versionHost = network_versionHost;
		}
		quickInfoList = (List<SHQuickInfoEntity>) mCache
				.get("com.syrora.minihostsh_quick_List");
		if (quickInfoList == null) {
			quickInfoList = new ArrayList<SHQuickInfoEntity>();
		}

		try {
			// Selects the record whose sh_mac equals hostconnect and redraws it. Without a match
			// quickinfo_position stays at its old value.
			if (!StringValidator.isEmptyOrNull(hostconnect)) {
				cur_sh_mac = hostconnect;
				Log.e("remote cur_sh_mac:", cur_sh_mac);
				for (int i = 0; i < quickInfoList.size(); i++) {
					if (quickInfoList.get(i).getSh_mac().equals(hostconnect)) {
						quickinfo_position = i;
						quickInfoEntity = quickInfoList.get(i);
						quickList = quickInfoList.get(i).getQuickEntities();
						if (quickList.size() == 0) {
							Log.e("quickList:", "快捷没有添加过");
						}
						initViews();
						break;
					}
				}
				// The quick list is refreshed, and the host's devices loaded (the request also
				// lets this screen hear the host's state reports), only when the active channel is
				// up: remote with remote chat enabled, or local with it disabled.
				if ((SHSocketService.isRemoteChatEnabled() && SHSocketService.isRemoteReady())
						|| (!SHSocketService.isRemoteChatEnabled() && SHSocketService.isNativeConnected())) {
					updataQuick();
					getDevliceList();
				}
			}
		} catch (Exception e) {

		}
		// Redraws even when no record matched, so the add placeholder is always shown.
		initViews();
		if (SHSocketService.isRemoteReady()) {
			getFriends();
		}

	}

	/**
	 * Opens this app's details page in the system settings.
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	@Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * Set as the connect listener before a local login. Its result is handled in a Runnable posted
	 * to IHandler.
	 */
	ConnectServerListener iConnectServerListener = new ConnectServerListener() {
		@Override
		public void IDataBackConnectServerResult(final JSONObject msgBody) {
			IHandler.post(new Runnable() {
				@Override
				public void run() {
					if (msgBody != null) {
						try {
							String msg_type = msgBody.getString("msg_type");
							String result = msgBody.getString("result");
							// On a successful server login it caches the host version for
							// onResume's check, shows the gateway name, detaches itself and
							// refreshes the quick list.
							if (msg_type.equalsIgnoreCase("login_server") && result.equalsIgnoreCase("success")) {
								mCache.put("com.syrora.minihostsh_version", msgBody.getInt("version"));

								if (!StringValidator.isEmptyOrNull(gatename)) {
									XHCAppConfig.SH_Host_Name = gatename;
									tvHostName.setText(gatename);
								}
								SHSocketService.setConnectListener(null);
								updataQuick();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	};

	public interface onConnectListener {

	}

	/**
	 * 拉取摄像头列表，找到对应序列号后打开实时预览
	 */
	private class GetCamersListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

		/**
		 * Serial matched case-insensitively against the fetched devices to find the one to
		 * preview.
		 */
		private String cameraSerial;

		public GetCamersListTask(String cameraSerial) {
			this.cameraSerial = cameraSerial;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EZDeviceInfo> doInBackground(Void... params) {
			if (cameraList != null) {
				cameraList.clear();
			}

			if (result != null) {
				result.clear();
			}

			resultAll.clear();
			camera_counts = 0;
			cameraList = getcameralist();

			if (cameraList != null) {
				return cameraList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EZDeviceInfo> cameras) {
			super.onPostExecute(cameras);
			context.stopProgressDialog();
			if (cameraList.size() != 0) {
				int g = 0;
				for (g = 0; g < cameraList.size(); g++) {
					if (cameraSerial.equalsIgnoreCase(cameraList.get(g).getDeviceSerial())) {

						if (cameraList.get(g).getStatus() == 2) {
							ToastUtil.showTextToast(context,
									XHCApplication.getStringResources(R.string.realplay_fail_device_not_exist));
							return;
						}
						EZDeviceInfo deviceInfo = cameraList.get(g);
						EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(deviceInfo, 0);

						if (cameraInfo == null) {
							return;
						}
						Intent intent = new Intent(context, EZRealPlayActivity.class);

						intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);

						intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", deviceInfo);
						context.startNewActivity(intent, 1);
						break;
					}
				}

			} else {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unopen));
			}
		}
	}

	/**
	 * Accumulates camera pages across the recursive getcameralist calls.
	 */
	private List<EZDeviceInfo> resultAll = new ArrayList<EZDeviceInfo>();
	private List<EZDeviceInfo> result = new ArrayList<EZDeviceInfo>();
	/**
	 * Page index passed to getDeviceList; reset to 0 before each fetch.
	 */
	int camera_counts = 0;

	/**
	 * Fetches pages of 20 and recurses while every page so far was full, stopping after 5 pages
	 * (100 devices). With 45 devices: 20 (full, next page), 40 (full, next page), 45 (not 60,
	 * return). The recursive result is ignored because all calls fill the same resultAll. A
	 * BaseException returns what was gathered.
	 */
	private List<EZDeviceInfo> getcameralist() {
		try {
			result = XHCApplication.getOpenSDK().getDeviceList((camera_counts), 20);
			if (result != null) {
				resultAll.addAll(result);

				if (resultAll.size() == (camera_counts + 1) * 20) {
					camera_counts++;

					if (camera_counts >= 5) {
						return resultAll;
					}
					getcameralist();

				} else {
					return resultAll;
				}
			}
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return resultAll;
	}
}
