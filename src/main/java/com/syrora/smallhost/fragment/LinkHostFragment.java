/*
 * Shows a pull-to-refresh list of gateway hosts that combines hosts found by a local network
 * search with remote hosts from the user's server friend list, and lets the user connect to one,
 * rename it or delete it. A refresh starts the device search and the remote connection, and pages
 * through the friend list with getFriends. Search results arrive in searchDeviceListener and
 * friend pages arrive in the request callback; both feed the shared hostList, which initData
 * merges and setadapter binds. Each row is a HashMap with server_ip, port, mac, gatename and
 * state; state "-1" marks a locally found host, and any other value is a friend's online flag.
 * Flags such as is_add_show, is_get_friends, isAll and total carry state between these
 * asynchronous paths.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.listener.ConnectServerListener;
import com.braletor.smallhost.service.server.socket.listener.SearchDeviceListener;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.FriendEntity;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenu;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuItem;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the host management screen, as the list's pull-to-refresh listener and as the click
 * target that the injected views name.
 */
public class LinkHostFragment extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.ly_tap_right, click = "onClick")
	PercentLinearLayout ly_tap_right;
	@ViewInject(id = R.id.ly_host_show, click = "onClick")
	PercentLinearLayout ly_host_show;
	@ViewInject(id=R.id.tv_host_cur_name)
	TextView tvHostName;
	@ViewInject(id=R.id.tv_host_cur_online)
	TextView tvHostOnline;
	@ViewInject(id = R.id.lv_host_list)
	SwipeMenuListView listView;
	@ViewInject(id = R.id.ly_host_null, click = "onClick")
	PercentLinearLayout ly_host_null;
	/**
	 * Opens limit management, which onClick allows only while a native connection exists outside
	 * remote mode.
	 */
	@ViewInject(id = R.id.ly_host_limit_manage, click = "onClick")
	PercentLinearLayout lyLimitManage;

	/**
	 * Preference file that holds the last refresh time shown in the list header.
	 */
	private SharedPreferences refreshTime;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Rows behind the adapter, created in initView. initData and the search listener change it,
	 * and the click handlers read it by position.
	 */
	private List<HashMap<String, Object>> hostList = null;
	/**
	 * Row types kept parallel to hostList and rebuilt in setadapter: 0 for local "-1" rows and 1
	 * for every other row.
	 */
	private List<Integer> showtypeList = new ArrayList<Integer>();
	private SimpleListAdapter<HashMap<String, Object>> adapter;
	/**
	 * Local row picked when a tapped remote row has a local twin with the same mac; the password
	 * callback reads it later.
	 */
	private HashMap<String, Object> netMap;
	/**
	 * Connection details built before connectServer; iConnectServerListener reads them to save the
	 * current host and the login history.
	 */
	private HostManageEntity hostManageEntity;
	/**
	 * Message code meaning the rows changed, so the adapter is notified and the refresh header is
	 * closed.
	 */
	private int RCVDATA = 0x1020;
	/**
	 * Friend total reported by the server in the latest 1032 reply; it is compared with
	 * rcv_counts.
	 */
	private int counts;
	private String username;
	private boolean is_get_friends;
	/**
	 * RCVDATA refreshes the adapter. Message -1, sent two seconds after a refresh and again when
	 * getFriends finishes, dismisses the progress dialog and merges the rows through initData.
	 * Both paths then call onLoad to close the refresh header; any other code returns before
	 * onLoad.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				context.stopProgressDialog();
				initData();
			} else {
				return;
			}
			onLoad();
		}
	};

	private List<HostManageEntity> myFriendList;

	/**
	 * Running count of friend entries received across pages, including entries dropped by the type
	 * filter, so it can be compared with the server total.
	 */
	private int rcv_counts;

	/**
	 * Set once rcv_counts reaches counts; the next getFriends call then finishes the fetch instead
	 * of requesting another page.
	 */
	private boolean isAll;

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog so it is not left showing while the fragment is paused.
		context.stopProgressDialog();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the search listener so later search results no longer touch this fragment's
		// views.
		SHSocketService.setSearchListener(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_manage, container, false);
		context.initInjectedView(this, view);
		refreshTime = context.getSharedPreferences("refreshtime", context.MODE_PRIVATE);
		fragmentManager = context.getSupportFragmentManager();
		// Must run before onRefresh, because it creates hostList, the adapter and the list
		// listeners that the refresh messages act on.
		initView();
		// Reads the user name before onRefresh, because getFriends returns at once when the name
		// is empty.
		if (context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName")!=null) {
			username = (String) context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");
		}
		onRefresh();
		return view;
	}

	/**
	 * Loading starts in onCreateView through onRefresh, so nothing is deferred here.
	 */
	@Override
	protected void lazyLoad() {
	}

	// 把好友列表中的远程主机合并到主机列表
	private void initData() {
		try {
			if (hostList != null) {
				// is_add_show stops the friends from being merged twice. It becomes true once a
				// non-empty friend list is merged, and searchDeviceListener clears it whenever a
				// local host arrives, so the friends are merged again into the updated list.
				if (friendslist != null && !is_add_show) {
					if (friendslist.size() > 0) {
						is_add_show = true;
					}
					for (int i = 0; i < friendslist.size(); i++) {
						is_friend_exist = false;
						for (int j = 0; j < hostList.size(); j++) {
							// A friend replaces only a non-local row with the same mac, because
							// local "-1" rows are skipped. A host seen both on the network and in
							// the friend list therefore shows as two rows: for example [A(-1)]
							// plus friend A becomes [A(-1), A(remote)].
							if ("-1".equals(hostList.get(j).get("state").toString())
									|| !friendslist.get(i).getFriendname().equals(hostList.get(j).get("mac"))) {
								continue;
							}
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("server_ip", friendslist.get(i).getFriendname());
							map.put("port", 0);
							map.put("mac", friendslist.get(i).getFriendname());
							map.put("gatename", friendslist.get(i).getDisname());
							map.put("state", friendslist.get(i).getOnline());
							hostList.set(j, map);
							is_friend_exist = true;
							break;
						}
						// No remote row matched this friend, so the friend is appended as a new
						// row.
						if (!is_friend_exist) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("server_ip", friendslist.get(i).getFriendname());
							map.put("port", 0);
							map.put("mac", friendslist.get(i).getFriendname());
							map.put("gatename", friendslist.get(i).getDisname());
							map.put("state", friendslist.get(i).getOnline());
							hostList.add(map);
						}
						// The header status follows this friend only in remote mode, only when the
						// friend is the current host and only while a host name is shown; an
						// online flag of "0" means online.
						if (SHSocketService.isRemoteChatEnabled()
								&& friendslist.get(i).getFriendname().equals(XHCAppConfig.SH_Cur_Mac)
								&& !StringValidator.isEmptyOrNull(tvHostName.getText().toString())) {
							if (friendslist.get(i).getOnline().equals("0")) {
								tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.online) + ")");
								tvHostOnline.setTextColor(context.getResources().getColor(R.color.s_text_host));
							} else {
								tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.offline) + ")");
								tvHostOnline.setTextColor(context.getResources().getColor(R.color.s_text_select));
							}
						}
					}
				}
				// The adapter is rebuilt even when no friends were merged, so rows added by the
				// search appear.
				setadapter();
				handler.sendEmptyMessage(RCVDATA);
			}
		} catch (Exception e) {
		}
	}

	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.host_mangagement));
		ly_tap_right.setVisibility(View.INVISIBLE);
		// Fills the header only when a host name is known. A native connection outside remote mode
		// shows the saved local name, and a ready remote session in remote mode shows the saved
		// remote name.
		if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
			tvHostName.setText("");
			if (SHSocketService.isNativeConnected() && !SHSocketService.isRemoteChatEnabled()) {
				if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}else if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_hostname")!=null) {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			}else if (SHSocketService.isRemoteReady()&&SHSocketService.isRemoteChatEnabled()) {
				if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}else if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_remote_hostname")!=null) {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_remote_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			}
			// Marks the header online when a native connection exists. In remote mode without a
			// native connection the status is cleared, and initData fills it later from the
			// friend's online flag.
			if ((SHSocketService.isNativeConnected())
					&& !StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.online) + ")");
			}else if (!(SHSocketService.isNativeConnected())
					&& SHSocketService.isRemoteChatEnabled()
					&& !StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
				tvHostOnline.setText("");
			}
		}

		// Builds two swipe items in order; onMenuItemClick treats index 0 as rename and index 1 as
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create menu of rename
				SwipeMenuItem openItem = new SwipeMenuItem(XHCApplication.getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0x2e, 0x97, 0x99)));
				// Converts 90 dp to pixels through dp2px; for example, at density 2.0 each item is
				// 180 px wide.
				openItem.setWidth(dp2px(90));
				openItem.setTitle(getString(R.string.rename));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		// Pulling down calls onRefresh. Load-more is switched off, so onLoadMore stays empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(LinkHostFragment.this);
		// Creates the list before setadapter so the adapter and the click handlers work on the
		// same instance.
		hostList = new ArrayList<HashMap<String, Object>>();
		setadapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				try {
					// Subtracts one because row 0 of this list view is the pull-to-refresh header.
					// Swipe menu positions below are used without this offset.
					final HashMap<String, Object> map = hostList.get(position - 1);
					// A local row asks for the host password through the gesture lock dialog and
					// then connects natively.
					if (map.get("state").toString().equals("-1")) {
						new GestureLockDialog(context).showCheckPwdLock(view, "", 1d, 0d, new ResultCallback() {
							
							@Override
							public void onSuccess(Object content) {
								String server_ip = (String) hostList.get(position - 1).get("server_ip");
								int port = (Integer) hostList.get(position - 1).get("port");
								String mac = (String) hostList.get(position - 1).get("mac");
								String pwd = (String) content;
								String gateName = (String) hostList.get(position - 1).get("gatename");
								hostManageEntity = new HostManageEntity();
								hostManageEntity.setServer_ip(server_ip);
								hostManageEntity.setServer_port(port);
								hostManageEntity.setMac(mac);
								WifiHelper wifiHelper = new WifiHelper(context);
								// Strips the quotes around the SSID. The SSID and the mac together
								// identify the entry in the login history that
								// iConnectServerListener keeps.
								String ssid = wifiHelper.getConnectionInfo().getSSID().replace("\"", "");
								hostManageEntity.setWifissid(ssid);
								hostManageEntity.setPassword(pwd);
								hostManageEntity.setGatename(gateName);
								
								// Leaves remote mode first, and registers the listener before
								// connectServer so the login reply reaches iConnectServerListener.
								SHSocketService.setRemoteChatEnabled(false);
								XHCAppConfig.is_remote_control = false;
								SHSocketService.setConnectListener(iConnectServerListener);
								SHSocketService.connectServer(server_ip, port, pwd);
							}
							
							@Override
							public void onFailure(String rspid, Object content) {
								
							}
						});
					}else {
						// A remote row first looks for a local row with the same mac, so the local
						// network connection is preferred.
						final String mac = map.get("mac").toString();
						netMap = null;
						for (int i = 0; i < hostList.size(); i++) {
							if (hostList.get(i).get("state").toString().equals("-1")&&mac.equals(hostList.get(i).get("mac"))) {
								// Already natively connected to this host, so only a toast is
								// shown.
								if (SHSocketService.isNativeConnected()&&mac.equals(XHCAppConfig.SH_Cur_Mac)) {
									ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.host_link_ok));
									return;
								}
								netMap = hostList.get(i);
								new GestureLockDialog(context).showCheckPwdLock(view, "", 1d, 0d, new ResultCallback() {
									
									@Override
									public void onSuccess(Object content) {
										// Closes the current native connection before logging in
										// again with the new password.
										SHSocketService.closeNative();
										String server_ip = (String) netMap.get("server_ip");
										int port = (Integer) netMap.get("port");
										String mac = (String) netMap.get("mac");
										String pwd = (String) content;
										String gateName = (String) netMap.get("gatename");
										hostManageEntity = new HostManageEntity();
										hostManageEntity.setServer_ip(server_ip);
										hostManageEntity.setServer_port(port);
										hostManageEntity.setMac(mac);
										WifiHelper wifiHelper = new WifiHelper(context);
										String ssid = wifiHelper.getConnectionInfo().getSSID().replace("\"", "");
										hostManageEntity.setWifissid(ssid);
										hostManageEntity.setPassword(pwd);
										hostManageEntity.setGatename(gateName);
										
										SHSocketService.setRemoteChatEnabled(false);
										XHCAppConfig.is_remote_control = false;
										SHSocketService.setConnectListener(iConnectServerListener);
										SHSocketService.connectServer(server_ip, port, pwd);
									}
									
									@Override
									public void onFailure(String rspid, Object content) {
										
									}
								});
								// Returns so the remote-mode confirmation below is not shown.
								return;
							}
						}
							
						// State "1" is an offline friend, so switching to it is refused.
						if (map.get("state").toString().equals("1")) {
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_offline));
							return;
						}
						PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.control_host),
								view, new PopupClickListener() {

							@Override
							public void onClick(PopupWindow pWindow, Object content) {
								// Saves the last login info per user with login_type 2 for remote
								// mode; a native login stores login_type 1 instead.
								HashMap<String,Object> lastdata=new HashMap<String,Object>();
								lastdata.put("mac", map.get("server_ip"));
								lastdata.put("login_type", 2);
								mCache.put("com.syrora.dorsavan_sh_last_login_info" + username, lastdata);
								//保存当前远程设备名称和mac
								context.putInSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_remote_hostname", (String)map.get("gatename"));
								XHCAppConfig.SH_Host_Name =(String)map.get("gatename");
								// For remote rows server_ip holds the friend name, which becomes
								// the remote chat target and the current mac.
								SHSocketService.setToUsername((String) map.get("server_ip"));
								SHSocketService.setUsername(username);
								SHSocketService.setRemoteChatEnabled(true);
								XHCAppConfig.is_remote_control = true;
								SHSocketService.closeNative();
								// Keeps an existing remote session that is connected and ready;
								// otherwise it marks the session disconnected and reconnects.
								if (SHSocketService.remoteConnected && SHSocketService.isRemoteReady()) {
									SHSocketService.setRemoteChatEnabled(true);
								} else {
									SHSocketService.remoteConnected = false;
									SHSocketService.connectRemote();
								}
								XHCAppConfig.SH_Cur_Mac = (String) map.get("server_ip");
								// Sets loginSuccess only when the row's state equals "0", which
								// means online.
								SHSocketService.loginSuccess = map.get("state").equals("0") ? true : false;
								pWindow.dismiss();
								// Clears the cached host data and closes the screen so the caller
								// works with the new host.
								context.clearSHCache();
								context.finish();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Swipe menu positions have no header offset, unlike item clicks.
				final HashMap<String, Object> map = hostList.get(position);
				switch (index) {
				case 0:
					// rename
					PopupDialogs.showModifyNameDialog(context, "", (String) map.get("gatename"), "", listView,
							new PopupClickListener() {

								@Override
								public void onClick(final PopupWindow pWindow, Object content) {
									// Sends rename request 1036 with the new display name; the
									// local row changes only after the server reports success.
									final String disname = (String) content;
									HashMap<String, Object> data = new HashMap<String, Object>();
									data.put("cmd", 1036);
									data.put("username", username);
									data.put("friendname", map.get("server_ip"));
									data.put("disname", disname);
									RemoteManager2.getInstance().sendRequestWithProgress(context, 1036, data, new ResultCallback() {
												
												@Override
												public void onSuccess(Object content) {
													try {
														ToastUtil.showResToast(context, R.string.tip_operate_succeed);
														// Skips the update if the list has shrunk below the
														// position while the request was running.
														if (hostList.size() < position) {
															return;
														}
														map.put("gatename", disname);
														// The row map was already changed in place, so
														// setting the same element again only marks the
														// change before the adapter is notified.
														hostList.set(position, hostList.get(position));
														adapter.notifyDataSetChanged();
														// The header and the saved remote name follow the
														// rename only when the renamed host is the current
														// remote host.
														if (SHSocketService.isRemoteChatEnabled()&&hostList.get(position).get("mac").equals(XHCAppConfig.SH_Cur_Mac)) {
															tvHostName.setText(disname);
															XHCAppConfig.SH_Host_Name = disname;
															context.putInSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_remote_hostname", disname);
														}
													} catch (Exception e) {
													}
													if (pWindow != null && pWindow.isShowing()) {
														pWindow.dismiss();
													}
												}
												
												@Override
												public void onFailure(String rspid, Object content) {
												}
											}, true, 3000, "");
								}
							});
					break;
				case 1:
					// delete
					HashMap<String, Object> parm = new HashMap<>();
					// Sends delete request 1031; the row is removed only in the success callback.
					parm.put("cmd", 1031);
					parm.put("username", username);
					parm.put("friendname", map.get("server_ip"));
					parm.put("usertype", 3);
					RemoteManager2.getInstance().sendRequestWithProgress(context, 1031,  parm, new ResultCallback() {
						
						@Override
						public void onSuccess(Object result) {
							if (hostList.size() <= position) {
								return;
							}
							// If the deleted host was the last login target, that record and the
							// saved remote host name are removed, and in remote mode the header
							// resets to "--".
							if (mCache.getAsObject("com.syrora.dorsavan_sh_last_login_info" + username)!=null) {
								String mac = (String) ((HashMap<String, Object>) mCache
										.getAsObject("com.syrora.dorsavan_sh_last_login_info" + username)).get("mac");
								if (map.get("server_ip").equals(mac)) {
									mCache.remove("com.syrora.dorsavan_sh_last_login_info" + username);
									context.deleteFromSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_remote_hostname");
									if (SHSocketService.isRemoteChatEnabled()) {
										XHCAppConfig.SH_Host_Name = "--";
										tvHostName.setText("--");
										tvHostOnline.setText("");
									}
								}
							}
							
							hostList.remove(position);
							adapter.notifyDataSetChanged();
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
						}
						
						@Override
						public void onFailure(String rspid, Object content) {
						}
					}, true, 3000, "");

					break;
				}
				return false;
			}
		});
	}

	/**
	 * Stops the header animations and saves the current time as year-month-day hour:minute:second,
	 * so the next onRefresh can show it.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.resetState();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("s_hostmanage_refresh_time", time);
		editor.commit();
		listView.setRefreshTime(time);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a new adapter over the same hostList on each call and drops the old reference; the
	 * list view receives it together with the row types.
	 */
	private void setadapter() {
		if (adapter != null) {// 当不为空的时候就置空
			adapter = null;
		}
		adapter = new SimpleListAdapter<HashMap<String, Object>>(context, hostList, R.layout.item_s_host_list) {

			@Override
			public void convert(CommonViewHolder helper,
					HashMap<String, Object> item, int position) {
				PercentLinearLayout ly_wifi_setting = helper.findView(R.id.ly_wifi_setting);// 布局
				LinearLayout.LayoutParams p_ly_content = (LinearLayout.LayoutParams) ly_wifi_setting.getLayoutParams();
				// Sets each row to one tenth of the screen height; for example, a 1920 px screen
				// gives 192 px rows.
				p_ly_content.height = ScreenUtil.getScreenHeight(LinkHostFragment.this.context) * 1 / 10;
				ly_wifi_setting.setLayoutParams(p_ly_content);
				TextView tv_wifi_name = helper.findView(R.id.tv_wifi_name);// 网关名称
				TextView tv_wifi_ip = helper.findView(R.id.tv_wifi_ip);// 网关地址
				TextView tv_host_online = helper.findView(R.id.tv_host_online);// 网关状态
				ImageView wifi_level_image = helper.findView(R.id.iv_wifi_level);// 网关图片显示
				wifi_level_image.setImageResource(R.drawable.s_setting_base_host);
				// A null item keeps the default icon and returns before any text is set.
				if (item == null) {
					return;
				}
				// State "0" is an online remote host. A state other than "0" and "1", which is the
				// "-1" of a local row, shows the IP and hides the status. State "1" is an offline
				// remote host.
				if (item.get("state").toString().equals("0")) {
					tv_wifi_name.setText(item.get("gatename").toString() + "("
							+ XHCApplication.getStringResources(R.string.remote) + ")");
					tv_wifi_ip.setVisibility(View.GONE);
					tv_host_online.setVisibility(View.VISIBLE);
					tv_host_online.setText(XHCApplication.getStringResources(R.string.online));
					tv_host_online.setTextColor(LinkHostFragment.this.context.getResources().getColor(R.color.s_text_host));
				} else if (!item.get("state").toString().equals("1")) {
					tv_wifi_name.setText(item.get("gatename").toString() + "("
							+ XHCApplication.getStringResources(R.string.local) + ")");
					tv_wifi_ip.setVisibility(View.VISIBLE);
					tv_host_online.setVisibility(View.INVISIBLE);
				} else {
					tv_wifi_name.setText(item.get("gatename").toString() + "("
							+ XHCApplication.getStringResources(R.string.remote) + ")");
					tv_wifi_ip.setVisibility(View.GONE);
					tv_host_online.setVisibility(View.VISIBLE);
					tv_host_online.setText(XHCApplication.getStringResources(R.string.offline));
					tv_host_online.setTextColor(LinkHostFragment.this.context.getResources().getColor(R.color.s_text_select));
				}
				// The IP text is always set but stays visible only on local rows.
				tv_wifi_ip.setText(item.get("server_ip").toString());
			}
		};
		// Rebuilds the types in row order so index i describes hostList row i.
		showtypeList.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (hostList.get(i).get("state").toString().equals("-1")) {
				showtypeList.add(0);
			}else {
				showtypeList.add(1);
			}
		}
		listView.setAdapterWithTypes(adapter, showtypeList);
	}

	@Override
	public void onRefresh() {
		String time;
		// Shows the previous refresh time when one is stored, and the current time otherwise.
		if (TextUtils.isEmpty(refreshTime.getString("s_hostmanage_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = format.format(date);
		} else {
			time = refreshTime.getString("s_hostmanage_refresh_time", "");
		}
		listView.setRefreshTime(time);
		// Sends message -1 after two seconds so initData runs and the dialog closes even if no
		// search result arrives.
		handler.sendEmptyMessageDelayed(-1, 2000);
		context.showProgressDialog(R.string.tip_refresh, 3000, true);
		// Registers the search listener before searchDevices so results reach this fragment, and
		// clears the connect listener so an old login reply is not acted on.
		SHSocketService.setSearchListener(searchDeviceListener);
		SHSocketService.setConnectListener(null);
		SHSocketService.searchDevices();
		handler.sendEmptyMessage(RCVDATA);
		
		// Starts the remote connection if it is not connected. If it is not ready and login
		// parameters exist, it forces a reconnect; friends are fetched only when the session is
		// already ready.
		if (!SHSocketService.remoteConnected) {
			SHSocketService.connectRemote();
		} 
		if (!SHSocketService.isRemoteReady()) {
			if (RemoteManager2.getInstance().buildLoginParams() != null) {
				SHSocketService.remoteConnected = false;
				SHSocketService.connectRemote();
			}
		}else {
			getFriends();
		}
	}
	/**
	 * Fetches the friend list one page per request: each successful reply calls this method again,
	 * until isAll finishes the chain or a failure stops it.
	 */
	private void getFriends() {
		if (StringValidator.isEmptyOrNull(username)) {
			return;
		}
		// is_get_friends is set only when all pages have arrived, and nothing in this class resets
		// it, so the fetch runs at most once per fragment and later refreshes reuse friendslist.
		if (is_get_friends) {
			return;
		}
		// With every page received and no native connection, it clears hostList and is_add_show so
		// initData rebuilds the rows from the friends; message -1 triggers that merge.
		if (isAll) {
			is_get_friends = true;
			if (!SHSocketService.isNativeConnected()) {
				hostList.clear();
				is_add_show = false;
			}
			handler.sendEmptyMessage(-1);
			return;
		}
		// The offset is the page index times the page size; for example, total 2 and count 10 give
		// offset 20.
		int offset = total * count;
		RemoteManager2.getInstance().sendRequestWithProgress(context, 1032,
				queryFriends(username, offset, count), new ResultCallback() {

					@Override
					public void onSuccess(Object content) {
						com.alibaba.fastjson.JSONObject json= JSON.parseObject((String)content);
				    	int cmd = json.getIntValue("cmd");
				    	// Replies for other commands are ignored, which also ends the page chain.
				    	if (cmd != 1032) {
				    		return;
				    	}
				    	counts = json.getIntValue("total");
				    	JSONArray jsonArray = json.getJSONArray("friendlist");
				    	if (jsonArray == null) { //服务器没数据返回
				    		return;
				    	}
				    	List<FriendEntity> friendslist1= JSON.parseArray(jsonArray.toJSONString(),
								FriendEntity.class);
				    	// Counts every received entry, including types outside 5 to 7, so the sum
				    	// can reach the server total.
				    	rcv_counts = rcv_counts + friendslist1.size();
				    	List<FriendEntity> newslist = new ArrayList<>();
				    	if (friendslist1.size() > 0) {
				    		for (int i = 0; i < friendslist1.size(); i++) {
				    			// Keeps only friend types 5 to 7 and tags each kept entry with cmd
				    			// 1032 and showmenu 1.
				    			if (friendslist1.get(i).getType() >= 5 && friendslist1.get(i).getType() <= 7 ) {
				    				friendslist1.get(i).setCmd(1032);
				    				friendslist1.get(i).setShowmenu(1); //菜单，是一种显示，与消息无关，这里是显示菜单的一种标记
				    				newslist.add(friendslist1.get(i));
								}
							}
						}
				    	
				    	// A full page with is_newmsg false moves to the next page and is appended.
				    	// A short page is merged by friend name instead, updating existing entries
				    	// or appending new ones, so a repeated page does not create duplicates.
				    	if(friendslist1.size() >= count && !is_newmsg)
						{
							total = total + 1;
							friendslist.addAll(newslist);
							is_newmsg = false;
						}else{

							if (friendslist.size() > 0) {
								for (int j = 0; j < newslist.size(); j++) {
									FriendEntity friendEntity = newslist.get(j);
									boolean is_exist = false;
									for (int k = 0; k < friendslist.size(); k++) {
										if (friendEntity.getFriendname().equals(friendslist.get(k).getFriendname())) {
											friendslist.set(k, friendEntity);//更新列表数据
											is_exist = true;
											break;
										}
									}
									if (!is_exist) { // 列表里没有这个圈子，直接添加到末尾
										friendslist.add(friendEntity);
									}
								}
							} else {
								friendslist.addAll(newslist);
							}
						}
				    	// For example, a total of 23 arrives as pages of 10, 10 and 3; after the
				    	// third page rcv_counts is 23, isAll becomes true and the next call
				    	// finishes. A short page leaves total unchanged, so while rcv_counts is
				    	// still below counts the next request repeats the same offset.
				    	if (rcv_counts >= counts) {
				    		isAll = true;
						}
				    	getFriends();
					}

					@Override
					public void onFailure(String rspid, Object content) {
						// A failure clears isAll and ends the chain without setting
						// is_get_friends, so a later refresh tries again.
						isAll = false;
					}
				}, false, 3000,"");
	}
	/**
	 * Builds the 1032 friend-list request body with the user name, the page size and the offset.
	 */
	private HashMap<String, Object> queryFriends(String username,int offset, int count) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", 1032);
		map.put("username", username);
		map.put("count", count);
		map.put("offset", offset);
		return map;
	}
	/**
	 * Converts dp to pixels with the display density of this fragment's resources.
	 */
	private int dp2px(int i) {//屏幕分辩率适应
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
	}

	/**
	 * Left empty because initView turns load-more off.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Posts each search result to IHandlerFra so the list changes run in that handler's thread.
	 * The progress dialog closes on the first non-null reply.
	 */
	SearchDeviceListener searchDeviceListener = new SearchDeviceListener() {

		@Override
		public void ISearchDeviceBack(final JSONObject json) {
			IHandlerFra.post(new Runnable() {
				
				@Override
				public void run() {
					if (json != null) {
						context.stopProgressDialog();
						json.toString();
						if (json.has("server_ip")) {
							// A new local host clears is_add_show so initData merges the friends
							// again after this row is added.
							is_add_show = false;
							try {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("server_ip", json.getString("server_ip"));
								map.put("port", json.getInt("port"));
								map.put("mac", json.getString("mac"));
								map.put("gatename", json.getString("gatename"));
								// Search rows always carry state "-1", which marks them as local
								// in the adapter and in the click handlers.
								map.put("state", "-1");
								if (hostList.size() > 0) {
									boolean isAdd = false;
									for (int i = 0; i < hostList.size(); i++) {
										// Matches by mac against any row, including a remote row
										// whose mac holds the same friend name, and replaces it;
										// otherwise the row is appended.
										if (json.getString("mac").equals(hostList.get(i).get("mac"))) {
											hostList.set(i, map);
											isAdd = true;
											break;
										}
									}
									if (!isAdd) {
										hostList.add(map);
									}
								} else {
									hostList.add(map);
								}
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	};
	/**
	 * Handles only login_server replies from a native connection attempt; other message types are
	 * ignored.
	 */
	ConnectServerListener iConnectServerListener = new ConnectServerListener() {

		@Override
		public void IDataBackConnectServerResult(final JSONObject json) {
			IHandlerFra.post(new Runnable() {
				
				@Override
				public void run() {
					if (json != null) {
						try {
							String msg_type = json.getString("msg_type");
							String result = json.getString("result");
							if (msg_type.equalsIgnoreCase("login_server")) {
								if (result.equalsIgnoreCase("success")) {
									// Caches the version reported by the host on a successful
									// login.
									mCache.put("com.syrora.minihostsh_version",
											json.getInt("version"));

									if (hostManageEntity != null) {
										hostManageEntity.setConnecttime(System.currentTimeMillis());
										//保存当前网关mac
										XHCAppConfig.SH_Cur_Mac = hostManageEntity.getMac();
										context.putInSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_hostname", hostManageEntity.getGatename());
									
										HashMap<String,Object> data=new HashMap<String,Object>();
										data.put("mac", hostManageEntity.getMac());
										// login_type 1 records a native login, as opposed to the
										// remote login_type 2 stored by the item click.
										data.put("login_type", 1);
										mCache.put("com.syrora.dorsavan_sh_last_login_info" + username, data);
										
										XHCAppConfig.SH_Host_Name = hostManageEntity.getGatename();
										HashMap<String, Object> map = new HashMap<>();
										// Sends request 1030 to register this host under the
										// user's account with friendtype 5, a type that getFriends
										// keeps, so the host later appears as a remote row.
										map.put("cmd", 1030);
										map.put("username", username);
										map.put("friendname", hostManageEntity.getMac());
										map.put("description", "android");
										map.put("usertype", 3);
										map.put("friendtype", 5);
										RemoteManager2.getInstance().sendRequest(map);
										// The login history is keyed by SSID and mac: a matching
										// entry is replaced, otherwise one is added, and then the
										// list is sorted by connecttime before it is cached.
										ArrayList<HostManageEntity> listData = (ArrayList<HostManageEntity>) mCache.getAsObject("com.syrora.minihostsh_login_history");
										if (listData == null) {
											listData = new ArrayList<HostManageEntity>();
										}
										boolean isHistory = false;
										for (int i = 0; i < listData.size(); i++) {
											if (hostManageEntity.getWifissid()
													.equals(listData.get(i).getWifissid())
													&& hostManageEntity.getMac()
															.equals(listData.get(i).getMac())) {
												listData.set(i, hostManageEntity);// 更新
												isHistory = true;
												break;
											}
										}
										if (!isHistory) {// 不包含就添加
											listData.add(hostManageEntity);
										}
										ObjectSorter orderBy = new ObjectSorter();
										orderBy.sort(listData, false, "connecttime");
										mCache.put("com.syrora.minihostsh_login_history", listData);
									}

									ToastUtil.showResToast(context, R.string.tip_connect_success);
									context.clearSHCache();
									// Sets result code 1 before finish so the calling screen
									// receives it.
									ConnectNative();
									context.finish();
								} else if ("password error".equals(result)) {// 密码错误
									ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.pwd_error));
								} else {
									ToastUtil.showResToast(context, R.string.tip_connect_failed);
								}
								// Clears the listener after every login_server reply, whether it
								// succeeded or not; the next tap registers it again.
								SHSocketService.setConnectListener(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	};

	/**
	 * Reports result code 1 with an empty intent to the host activity's caller.
	 */
	protected void ConnectNative() {
		Intent intent = new Intent();
		context.setResult(1,intent);
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment;
		switch (v.getId()) {
		case R.id.ly_tap_right:
			fragment = new HostAddFragment0();
			switchFragment(fragment, null);
			break;
		case R.id.lv_left_tab:
			context.finish();
			break;
		case R.id.ly_host_limit_manage:
			// Limit management needs a native connection outside remote mode; otherwise only a
			// toast is shown.
			if (SHSocketService.isRemoteChatEnabled()||!SHSocketService.isNativeConnected()) {
				ToastUtil.showResToast(context, R.string.tip_native_control_error);
				return;
			}
			fragment = new HostLimitManageFragment();
			switchFragment(fragment, null);
			break;
		}
	}

	/**
	 * Hides this fragment and adds the new one into fl_s_base on the back stack, so Back shows
	 * this list again. The arguments are set before commit, and commitAllowingStateLoss lets the
	 * commit go ahead even after the activity state was saved.
	 */
	public void switchFragment(Fragment fragment, Bundle data) {
		// 获取事务
		transaction = fragmentManager.beginTransaction();
		// 隐藏上一个
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(data);
		transaction.commitAllowingStateLoss();
	}

	private List<HostManageEntity> listData = new ArrayList<>();
	/**
	 * Page index of the next friend request; it advances only after a full page.
	 */
	int total = 0;
	/**
	 * Page size of each friend request.
	 */
	int count = 10;
	/**
	 * When true, even a full page is merged by friend name instead of appended.
	 */
	boolean is_newmsg = false;
	/**
	 * Friends collected across all pages and kept between refreshes; initData merges them into
	 * hostList.
	 */
	private List<FriendEntity> friendslist = new ArrayList<>();

	/**
	 * Scratch flag for initData's inner loop; it is reset for each friend.
	 */
	boolean is_friend_exist;
	boolean is_add_show;
}
