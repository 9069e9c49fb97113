/*
 * Shows a pull-to-refresh list of hosts drawn from two sources: hosts found by a local network
 * search, stored with state "-1", and hosts from the paged command 1032 friend list, stored with
 * the friend's online value as their state. onRefresh starts the search and the friend download,
 * and both end in initData, which merges friends into hostList and rebuilds the adapter; the
 * Handler turns messages into list refreshes. Tapping a local host asks for a gesture password and
 * logs in over the native socket, with the reply handled by iConnectServerListener. Tapping a
 * remote host switches the socket service to remote control, and both successful paths clear the
 * cache and finish the activity. Swipe items rename or delete an entry through RemoteManager2
 * requests.
 */
package com.syrora.smallhost.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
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
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.FriendEntity;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.RemoteManager2;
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
 * Fragment listing local and remote hosts; it is also the pull-to-refresh listener of its
 * SwipeMenuListView, and its onClick handles the header views injected with click = "onClick".
 */
public class HostAddFragment3 extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {
    @ViewInject(id = R.id.tv_host_cur_name)
    TextView tvHostName;
    @ViewInject(id = R.id.tv_host_cur_online)
    TextView tvHostOnline;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_host_list)
    SwipeMenuListView listView;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.ly_host_limit_manage)
    PercentLinearLayout lyLimitManage;

    @ViewInject(click = "onClick", id = R.id.ly_host_show)
    PercentLinearLayout ly_host_show;

    @ViewInject(click = "onClick", id = R.id.ly_host_null)
    PercentLinearLayout ly_host_null;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    /**
     * Used only by switchFragment, which layers child fragments over this one.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Preferences file "refreshtime", holding the formatted time of the last finished refresh
     * under "s_hostmanage_refresh_time".
     */
    private SharedPreferences refreshTime;
    private List<HostManageEntity> myFriendList;

    /**
     * Rows shown by the list, one map per host with the keys server_ip, port, mac, gatename and
     * state. initView creates it, and the adapter wraps this same list, so changes show after
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> hostList=null;
    /**
     * One entry per row, rebuilt in setadapter: 0 for a local row (state "-1") and 1 for any other
     * row.
     */
    private List<Integer> showtypeList = new ArrayList<>();
    private SimpleListAdapter<HashMap<String, Object>> adapter;
    /**
     * The host being logged in to locally; it is set just before connectServer and read when the
     * login reply arrives.
     */
    private HostManageEntity hostManageEntity;
    /**
     * The local entry matched when a remote row is tapped, kept in a field so the password
     * callback can read it later.
     */
    private HashMap<String, Object> netMap;

    private String username;
    /**
     * Becomes true once the friend list has been fully downloaded. Nothing in this class resets
     * it, so later getFriends calls return at once and reuse friendslist.
     */
    private boolean is_get_friends;
    /**
     * Message code that only refreshes the adapter; -1 is the other code this handler acts on.
     */
    private int RCVDATA = 0x1020;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message paramMessage) {
            // RCVDATA refreshes the rows, and -1 (sent 2 s after onRefresh or when friends finish
            // loading) closes the progress dialog and merges data. Both codes then end the
            // pull-to-refresh through onLoad, and any other code returns before it.
            super.handleMessage(paramMessage);
            if (paramMessage.what == HostAddFragment3.this.RCVDATA) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (paramMessage.what == -1) {
                HostAddFragment3.this.context.stopProgressDialog();
                initData();
            } else {
                return;
            }
            HostAddFragment3.this.onLoad();
        }
    };
    /**
     * Receives one device found by the local search. The work is posted to IHandlerFra because it
     * touches hostList and the views.
     */
    SearchDeviceListener searchDeviceListener = new SearchDeviceListener() {
        public void ISearchDeviceBack(JSONObject params) {
            HostAddFragment3.this.IHandlerFra.post(new Runnable() {

                public void run() {
                    if (params != null) {
                        context.stopProgressDialog();
                        params.toString();
                        if (params.has("server_ip")) {
                            // Clearing is_add_show lets the next initData merge the friend list
                            // again, so remote rows stay current after local results arrive.
                            is_add_show = false;
                            try {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("server_ip", params.getString("server_ip"));
                                map.put("port", params.getInt("port"));
                                map.put("mac", params.getString("mac"));
                                map.put("gatename", params.getString("gatename"));
                                // State "-1" marks the row as local; the adapter shows it with its
                                // IP, and a tap on it starts a native login.
                                map.put("state", "-1");
                                // Deduplicates by mac: a host already in the list is replaced in
                                // place (k = 1), and only a new mac is appended. The first entry
                                // whose mac matches is the one replaced.
                                int k=0;
                                if (hostList.size() > 0) {
                                    for (int i = 0; i < hostList.size(); i++) {
                                        if (params.getString("mac").equals(hostList.get(i).get("mac"))) {
                                            hostList.set(i,map);
                                            k=1;
                                            break;
                                        }
                                    }
                                    if (k==0)
                                        hostList.add(map);
                                } else {
                                    hostList.add(map);
                                }
                                // Rebuilds the adapter so the new row and its row type appear.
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
     * Handles the reply to connectServer. Only a msg_type of "login_server" is acted on, and after
     * such a reply, whether it succeeded or not, the listener unregisters itself.
     */
    ConnectServerListener iConnectServerListener = new ConnectServerListener() {

        public void IDataBackConnectServerResult(JSONObject params) {
            HostAddFragment3.this.IHandlerFra.post(new Runnable() {
                public void run() {
                    if (params != null) {
                        try {
                            String msg_type = params.getString("msg_type");
                            String result = params.getString("result");
                            if (msg_type.equalsIgnoreCase("login_server")) {
                                if (result.equalsIgnoreCase("success")) {
                                    // The host's reported version is cached for other screens. The
                                    // steps below need hostManageEntity, which the tap handler
                                    // fills in before connecting.
                                    mCache.put("com.syrora.minihostsh_version", params.getInt("version"));
                                    if (hostManageEntity != null) {
                                        hostManageEntity.setConnecttime(System.currentTimeMillis());
                                        XHCAppConfig.SH_Cur_Mac = hostManageEntity.getMac();
                                        context.putInSharedPreferences("com.syrora.dorsavan_userinfo", "cur_sh_hostname", hostManageEntity.getGatename());

                                        // The last login is recorded per user with login_type 1
                                        // for a local login; the remote path stores login_type 2
                                        // under the same key.
                                        HashMap<String, Object> map= new HashMap<>();
                                        map.put("mac", hostManageEntity.getMac());
                                        map.put("login_type", 1);
                                        mCache.put("com.syrora.dorsavan_sh_last_login_info" + username, map);
                                        XHCAppConfig.SH_Host_Name = hostManageEntity.getGatename();
                                        // Sends command 1030 naming this host's mac with usertype
                                        // 3 and friendtype 5, without waiting for its result.
                                        HashMap<String, Object> modifyParams = new HashMap<>();
                                        modifyParams.put("cmd", 1030);
                                        modifyParams.put("username", username);
                                        modifyParams.put("friendname", hostManageEntity.getMac());
                                        modifyParams.put("description", "android");
                                        modifyParams.put("usertype", 3);
                                        modifyParams.put("friendtype", 5);
                                        RemoteManager2.getInstance().sendRequest(modifyParams);
                                        // Login history is keyed on the pair of Wi-Fi SSID and
                                        // mac. A host seen again on the same network replaces its
                                        // old entry, which also carries the new connecttime, and a
                                        // new pair is appended. The list is then sorted on
                                        // connecttime and written back.
                                        ArrayList<HostManageEntity> list = (ArrayList<HostManageEntity>) mCache.getAsObject("com.syrora.minihostsh_login_history");
                                        if (list == null) {
                                            list = new ArrayList<>();
                                        }
                                        boolean is_exist = false;
                                        for (int i = 0; i < list.size(); i++) {
                                            if (hostManageEntity.getWifissid().equals(list.get(i).getWifissid()) &&
                                                    hostManageEntity.getMac().equals(list.get(i).getMac())
                                             ) {
                                                list.set(i, hostManageEntity);
                                                is_exist = true;
                                                break;
                                            }
                                        }
                                        if (!is_exist) {
                                            list.add(hostManageEntity);
                                        }
                                        ObjectSorter objSorter = new ObjectSorter();
                                        objSorter.sort(list, false, "connecttime");
                                        mCache.put("com.syrora.minihostsh_login_history", list);
                                    }
                                    ToastUtil.showResToast(HostAddFragment3.this.context, R.string.tip_connect_success);
                                    // On success the screen clears the cached host data and
                                    // closes, so nothing below runs for this fragment afterwards.
                                    HostAddFragment3.this.context.clearSHCache();
                                    HostAddFragment3.this.context.finish();
                                } else {
                                    // The exact result text "password error" gets its own message;
                                    // every other failure gets the generic connect-failed toast.
                                    if ("password error".equals(result)) {
                                        ToastUtil.showTextToast(HostAddFragment3.this.context, XHCApplication.getStringResources(R.string.pwd_error));
                                    } else {
                                        ToastUtil.showResToast(HostAddFragment3.this.context, R.string.tip_connect_failed);
                                    }
                                }
                                SHSocketService.setConnectListener((ConnectServerListener) null);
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
	 * Builds the view, then initView sets up the list and the headers. username is read before
	 * onRefresh because getFriends returns without it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_manage, container, false);
		BaseActivity.initInjectedView(this, view);
		// Mode 0 is Context.MODE_PRIVATE.
		refreshTime = context.getSharedPreferences("refreshtime", 0);
		fragmentManager = context.getSupportFragmentManager();
        initView();
		if (context.getFromSharedPreferences("com.syrora.dorsavan_userinfo","curUserName") != null) {
        	username = (String) context.getFromSharedPreferences("com.syrora.dorsavan_userinfo","curUserName");
        }
        onRefresh();
		return view;
	}


	/**
	 * Fills the header with the current host name and online state, configures the swipe menu and
	 * pull-to-refresh list, and installs the tap and swipe-item handlers.
	 */
	private void initView() {
	    tvTitle.setText(XHCApplication.getStringResources(R.string.host_mangagement));
		if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name)) {
			tvHostName.setText("");
            // For a native connection without remote chat the native host name is shown; for a
            // remote connection with remote chat enabled the remote one is shown. The prefs keys
            // differ for the two cases: "cur_sh_hostname" and "cur_sh_remote_hostname".
            if (SHSocketService.isNativeConnected() && !SHSocketService.isRemoteChatEnabled()) {
				if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name))
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				else if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_hostname") != null) {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			} else if (SHSocketService.isRemoteConnected() && SHSocketService.isRemoteChatEnabled()) {
				if (!StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name))
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				else if (XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_remote_hostname") != null) {
					XHCAppConfig.SH_Host_Name = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_remote_hostname");
					tvHostName.setText(XHCAppConfig.SH_Host_Name);
				}
			}

			// The online marker is set here only for a native connection. For remote control it is
			// cleared and later filled in by initData once the friend list gives the host's online
			// value.
			if (SHSocketService.isNativeConnected() && !StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name))
				tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.online) + ")");
			else if (!SHSocketService.isNativeConnected() && SHSocketService.isRemoteChatEnabled() && !StringValidator.isEmptyOrNull(XHCAppConfig.SH_Host_Name))
				tvHostOnline.setText("");
		}

		// Every row gets the same two swipe items, in an order that matters: index 0 is rename and
		// index 1 is delete, as read by onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "rename" item
				SwipeMenuItem renameItem = new SwipeMenuItem(XHCApplication.getContext());
				// set item background
				renameItem.setBackground(new ColorDrawable(Color.rgb(0x2e, 0x97,
						0x99)));
				// set item width
				renameItem.setWidth(dp2px(90));
                // Both titles come from this fragment's resources, so the creator must only run
                // while the fragment is attached.
                renameItem.setTitle(getString(R.string.rename));
                renameItem.setTitleSize(18);
                renameItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(renameItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		// Only pull-to-refresh is enabled; onLoadMore is empty because every page is fetched
		// inside one refresh by getFriends.
		listView.setMenuCreator(creator);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// A fresh empty list is created here, before the adapter, so the search callback and
		// initData always find a non-null hostList.
		hostList = new ArrayList<>();
		setadapter();

		// listen for item click events
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// The click position is one more than the hostList index, so position 1 is the
				// first host. Any exception in this handler is caught below and ignored, so a bad
				// row simply does nothing.
				try {
					final HashMap<String, Object> map = hostList.get(position - 1);
					// A local row ("-1") goes straight to the gesture password and a native login.
					// The connect listener must be set before connectServer so the login reply
					// reaches iConnectServerListener.
					if (map.get("state").toString().equals("-1")) {
                        final GestureLockDialog gestureLockDialog = new GestureLockDialog(context);
                        gestureLockDialog.showCheckPwdLock(view, "",  1d, 0d, new ResultCallback() {
                            @Override
                            public void onFailure(String response, Object obj) {

                            }

                            @Override
                            public void onSuccess(Object obj) {
                                String ip = (String) hostList.get(position - 1).get("server_ip");
                                int port = (int) hostList.get(position - 1).get("port");
                                String mac = (String) hostList.get(position - 1).get("mac");
                                String password = (String) obj;
                                String gatename = (String) hostList.get(position - 1).get("gatename");
                                hostManageEntity = new HostManageEntity();
                                hostManageEntity.setServer_ip(ip);
                                hostManageEntity.setServer_port(port);
                                hostManageEntity.setMac(mac);
                                WifiHelper wifiHelper = new WifiHelper(context);
                                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                                // getSSID returns the name in double quotes, for example
                                // "\"HomeNet\"", so they are stripped to give HomeNet. This is the
                                // SSID used as a key in the login history.
                                String ssid = wifiInfo.getSSID().replace("\"", "");
                                hostManageEntity.setWifissid(ssid);
                                hostManageEntity.setPassword(password);
                                hostManageEntity.setGatename(gatename);
                                // Remote chat and remote control are switched off before
                                // connecting so the session becomes native.
                                SHSocketService.setRemoteChatEnabled(false);
                                XHCAppConfig.is_remote_control = false;

                                SHSocketService.setConnectListener(iConnectServerListener);
                                SHSocketService.connectServer(ip, port, password);

                            }
                        });
					} else {
						// A remote row whose mac also appears on a local row is served locally. If
						// that host is already the native connection, a toast says so and nothing
						// else happens; otherwise the user is asked for the gesture password.
						String mac = map.get("mac").toString();
						netMap = null;
						for (int i = 0; i < hostList.size(); i++) {
							if (hostList.get(i).get("state").toString().equals("-1") && mac.equals(hostList.get(i).get("mac"))) {
								if (SHSocketService.isNativeConnected() && mac.equals(XHCAppConfig.SH_Cur_Mac)) {
									ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.host_link_ok));
									return;
								}
								netMap = hostList.get(i);
								final GestureLockDialog gestureLockDialog = new GestureLockDialog(context);
								gestureLockDialog.showCheckPwdLock(view, "",1d, 0d, new ResultCallback() {
									@Override
									public void onFailure(String response, Object obj) {

									}

									@Override
									public void onSuccess(Object obj) {
                                        // The current native connection is closed before
                                        // connecting to the chosen host.
                                        SHSocketService.closeNative();
										String ip = (String) netMap.get("server_ip");
										int port = (int) netMap.get("port");
										String mac = (String) netMap.get("mac");
										String password = (String) obj;
										String gatename = (String) netMap.get("gatename");
										hostManageEntity = new HostManageEntity();
										hostManageEntity.setServer_ip(ip);
										hostManageEntity.setServer_port(port);
										hostManageEntity.setMac(mac);
										WifiHelper wifiHelper = new WifiHelper(context);
										WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
										String ssid = wifiInfo.getSSID().replace("\"", "");
										hostManageEntity.setWifissid(ssid);
										hostManageEntity.setPassword(password);
										hostManageEntity.setGatename(gatename);
										SHSocketService.setRemoteChatEnabled(false);
										XHCAppConfig.is_remote_control = false;
										SHSocketService.setConnectListener(iConnectServerListener);
										SHSocketService.connectServer(ip, port, password);
									}
								});
								return;
							}
						}
						// With no local copy, state "1" means the host is offline and cannot be
						// controlled. Any other state brings up a confirmation and then remote
						// control.
						if (map.get("state").toString().equals("1")) {
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_offline));
						} else {
							PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn),
									XHCApplication.getStringResources(R.string.control_host), view,new PopupClickListener() {
										@Override
										public void onClick(PopupWindow popupWindow, Object obj) {
											// For a remote host, server_ip holds the friend name,
											// so it is stored as the "mac" of the last login, with
											// login_type 2.
											final HashMap<String, Object> mapuser = new HashMap<>();
											mapuser.put("mac", map.get("server_ip"));
											mapuser.put("login_type", 2);
											mCache.put("com.syrora.dorsavan_sh_last_login_info" + username, mapuser);
											context.putInSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_remote_hostname",(String) map.get("gatename"));
											XHCAppConfig.SH_Host_Name = (String) map.get("gatename");
											// The socket service is aimed at this host and user,
											// with remote chat enabled, before the native link is
											// closed, so the session is remote.
											SHSocketService.setToUsername((String)map.get("server_ip"));
											SHSocketService.setUsername(username);
											SHSocketService.setRemoteChatEnabled(true);
											XHCAppConfig.is_remote_control = true;
                                            SHSocketService.closeNative();
                                            // A remote reconnect happens when either the
                                            // remoteConnected flag or isRemoteConnected() is
                                            // false. The flag is reset first so connectRemote
                                            // starts from a cleared state.
                                            if (!SHSocketService.remoteConnected
                                                    || !SHSocketService.isRemoteConnected()) {
                                                SHSocketService.remoteConnected = false;
                                                SHSocketService.connectRemote();
                                            } else {
                                                SHSocketService.setRemoteChatEnabled(true);
                                            }
                                            XHCAppConfig.SH_Cur_Mac = (String) map.get("server_ip");
                                            // loginSuccess is true only when the row was online
                                            // (state "0").
                                            SHSocketService.loginSuccess = map.get("state").equals("0");
                                            popupWindow.dismiss();
                                            HostAddFragment3.this.context.clearSHCache();
                                            HostAddFragment3.this.context.finish();
										}
									});
						}
					}
				}catch(Exception e){

				}			}
		});
		// listen for swipe menu item clicks
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
										   int index) {
                // Unlike the item click, position here indexes hostList directly.
                final HashMap<String, Object> map = hostList.get(position);

                switch (index) {
                    case 0:
                        String oldName = (String) map.get("gatename");
                        // Rename: the new display name comes back as obj and is sent with command
                        // 1036 for this entry's server_ip. The list and header change only after
                        // the request succeeds.
                        PopupDialogs.showModifyNameDialog(context,"",oldName,"",listView,new PopupClickListener(){
                            @Override
                            public void onClick(final PopupWindow popupWindow, Object obj) {
                                final String disname= (String) obj;
                                HashMap<String, Object> modifyParams = new HashMap<>();
                                modifyParams.put("cmd", 1036);
                                modifyParams.put("username", username);
                                modifyParams.put("friendname", map.get("server_ip"));
                                modifyParams.put("disname", disname);
                                RemoteManager2.getInstance().sendRequestWithProgress(context, 1036, modifyParams, new ResultCallback() {
                                    @Override
                                    public void onFailure(String response, Object obj) {
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {

                                            try {
                                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                                // Returns early if the list has shrunk below
                                                // position while the request was in flight.
                                                if (hostList.size() < position) {
                                                    return;
                                                }
                                                // map is the same object as the row in hostList, so
                                                // writing gatename updates the list before
                                                // notifyDataSetChanged.
                                                map.put("gatename", disname);
                                                hostList.set(position, hostList.get(position));
                                                adapter.notifyDataSetChanged();
                                                // When the renamed host is the current remote host,
                                                // the header and the saved remote host name are
                                                // updated to match.
                                                if (SHSocketService.isRemoteChatEnabled() && hostList.get(position).get("mac").equals(XHCAppConfig.SH_Cur_Mac)) {
                                                    tvHostName.setText(disname);
                                                    XHCAppConfig.SH_Host_Name = disname;
                                                    context.putInSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_remote_hostname", disname);
                                                }
                                            } catch (Exception e) {
                                            }

                                        if (null != popupWindow && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    }

                                }, true,3000,"");
                            }
                        });
                        break;
                    case 1:
                        // Delete: command 1031 is sent for this entry's server_ip with usertype 3,
                        // and the row is removed only on success.
                        final HashMap<String, Object> modifyParams = new HashMap<>();
                        modifyParams.put("cmd", 1031);
                        modifyParams.put("username", username);
                        modifyParams.put("friendname", map.get("server_ip"));
                        modifyParams.put("usertype", 3);
                        RemoteManager2.getInstance().sendRequestWithProgress(context, 1031, modifyParams, new ResultCallback() {
                            @Override
                            public void onFailure(String response, Object obj) {

                            }

                            @Override
                            public void onSuccess(Object flag) {
                                    // Returns without changes if the list no longer has an entry
                                    // at position.
                                    if (hostList.size() <= position)
                                        return;
                                    // If the deleted host was the user's last login, that record
                                    // and the saved remote name are dropped. When remote control
                                    // is active the header is also reset to "--".
                                    if (mCache.getAsObject("com.syrora.dorsavan_sh_last_login_info" + username) != null) {
                                        String mac = (String) ((HashMap<String, Object>) mCache.getAsObject("com.syrora.dorsavan_sh_last_login_info" + username)).get("mac");
                                        if (map.get("server_ip").equals(mac)) {
                                            mCache.remove("com.syrora.dorsavan_sh_last_login_info" + username);
                                            context.deleteFromSharedPreferences("com.syrora.dorsavan_userinfo","cur_sh_remote_hostname");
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

                        }, true,3000,"");
                        break;

                }
				return false;
			}
		});
	}

	/**
	 * Converts dp to pixels with the display density, truncated to an int; for example, 90 dp at
	 * density 2.0 becomes 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

    /**
     * Ends the pull-to-refresh state and stamps the current time, saving it to prefs and the list
     * header, so the next onRefresh shows when data last arrived.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        SharedPreferences.Editor txteditor = refreshTime.edit();
        txteditor.putString("s_hostmanage_refresh_time", time);
        // commit writes synchronously, so the stored time is in place before the header is
        // updated.
        txteditor.commit();
        listView.setRefreshTime(time);
    }

	private List<HostManageEntity> listData = new ArrayList<>();
	
    @Override
    public void onRefresh() {
		// The header shows the last saved refresh time, or the current time if none has been saved
		// yet.
		String refreshStr = "";
		if(TextUtils.isEmpty(refreshTime.getString("s_hostmanage_refresh_time", "")))
		{
	        Date date = new Date();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        refreshStr = sdf.format(date);
		}else{
			refreshStr = refreshTime.getString("s_hostmanage_refresh_time", "");
		}
		listView.setRefreshTime(refreshStr);
        // The delayed -1 message makes sure initData and the end of the refresh run after 2 s,
        // even if no search result or friend data arrives.
        handler.sendEmptyMessageDelayed(-1, 2000);
        context.showProgressDialog(R.string.tip_refresh, 3000, true);
        // The search listener is installed and the connect listener cleared before searching, so
        // results come here and no login reply is handled until a host is tapped.
        SHSocketService.setSearchListener(searchDeviceListener);
        SHSocketService.setConnectListener((ConnectServerListener)null);
        SHSocketService.searchDevices();
        handler.sendEmptyMessage(RCVDATA);
        // Two checks are needed: connectRemote runs when the flag says not connected, and again
        // when the service reports no connection but login parameters exist. Friends are fetched
        // only when the service already reports a remote connection.
        if (!SHSocketService.remoteConnected){
            SHSocketService.connectRemote();
        }
        if (!SHSocketService.isRemoteConnected()) {
            if (RemoteManager2.getInstance().buildLoginParams()!= null) {
                SHSocketService.remoteConnected = false;
                SHSocketService.connectRemote();
            }
        } else {
            getFriends();
        }
    }

    @Override
    public void onLoadMore() {
    }
	/**
	 * Merges the friend list into hostList, then rebuilds the adapter and posts RCVDATA. The merge
	 * happens once per non-empty friend list, because is_add_show then blocks it until a search
	 * result clears it again.
	 */
	private void initData() {

		try {
			if (hostList == null) {
				return;
			}
			if (friendslist != null&&!is_add_show) {
				if(friendslist.size()>0)
                    is_add_show=true;
				for (int i = 0; i < friendslist.size(); i++) {
                    is_friend_exist=false;
					// Local rows are skipped, so a host can appear both as a local row and as a
					// remote row with the same mac. A remote row whose mac equals a friend name is
					// replaced with fresh data; otherwise the friend is appended.
					for (int j = 0; j < hostList.size(); j++) {
						if (("-1").equals(hostList.get(j).get("state").toString())) {
							continue;
						}
						if (friendslist.get(i).getFriendname().equals(hostList.get(j).get("mac"))) {
							HashMap<String, Object> map = new HashMap<>();
							map.put("server_ip", friendslist.get(i).getFriendname());
							map.put("port", 0);
							map.put("mac", friendslist.get(i).getFriendname());
							map.put("gatename", friendslist.get(i).getDisname());
							map.put("state", friendslist.get(i).getOnline());
							hostList.set(j, map);
                            is_friend_exist = true;
							break;
						}
					}
					if(!is_friend_exist){
						HashMap<String, Object> map = new HashMap<>();
						map.put("server_ip", friendslist.get(i).getFriendname());
						map.put("port", 0);
						map.put("mac", friendslist.get(i).getFriendname());
						map.put("gatename", friendslist.get(i).getDisname());
						map.put("state", friendslist.get(i).getOnline());
						hostList.add(map);
					}
					// When a friend is the current remote host and the header shows a name, its
					// online value sets the marker: "0" shows online in s_text_host colour, and
					// any other value shows offline in s_text_select colour.
					if (SHSocketService.isRemoteChatEnabled() && friendslist.get(i).getFriendname().equals(XHCAppConfig.SH_Cur_Mac) && !StringValidator.isEmptyOrNull(tvHostName.getText().toString())) {
						if (friendslist.get(i).getOnline().equals("0")) {
							tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.online) + ")");
							tvHostOnline.setTextColor(context.getResources().getColor(R.color.s_text_host));
						}
						else {
							tvHostOnline.setText(" (" + XHCApplication.getStringResources(R.string.offline) + ")");
							tvHostOnline.setTextColor(context.getResources().getColor(R.color.s_text_select));
						}
					}
				}
			}
			// The adapter is rebuilt instead of just notified so that showtypeList matches the new
			// rows.
			setadapter();
			handler.sendEmptyMessage(RCVDATA);
		}catch (Exception e){

		}

	}
    
    /**
     * Fields for paged friend loading: counts is the server's total, rcv_counts is how many items
     * have arrived (before filtering), and isAll is set once rcv_counts reaches counts.
     */
    private int counts = 0;
    private boolean isAll = false;
    private int rcv_counts = 0;
    boolean is_newmsg = false;
    private List<FriendEntity> friendslist = new ArrayList<>();
    
    /**
     * Downloads the friend list page by page with command 1032, calling itself after each page
     * until everything is received. It then sends -1, which runs initData. It does nothing without
     * a username or after a completed download.
     */
    private void getFriends() {
    	if(StringValidator.isEmptyOrNull(username)){
    		return;
    	}

		if (is_get_friends) return;
    	if (isAll){
    		is_get_friends = true;
            // Without a native connection the list is emptied before the merge, so the -1 message
            // rebuilds it from the friend list alone, and is_add_show is cleared to allow that
            // merge.
            if (!SHSocketService.isNativeConnected()) {
				hostList.clear();
				is_add_show = false;
			}
            handler.sendEmptyMessage(-1);
    		return;
    	}
    	
		// total is the number of full pages received and count the page size (10); for example,
		// after two full pages the offset is 2 * 10 = 20.
		int offset = total * count;
		RemoteManager2.getInstance().sendRequestWithProgress(context, 1032, queryFriends(username,offset, count), new ResultCallback() {
			
			@Override
			public void onFailure(String response, Object obj) {
				// A failed request stops the chain here: getFriends is not called again until the
				// next refresh.
				isAll = false;
				
			}
			
			@Override
			public void onSuccess(Object obj) {
				String result = (String) obj;
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
				// A reply for another command, or one without "friendlist", ends the chain without
				// setting isAll.
				if (jsonObject.getIntValue("cmd") != 1032) return;
				counts = jsonObject.getIntValue("total");
				final JSONArray jsonArray = jsonObject.getJSONArray("friendlist");
				if (null == jsonArray) return;
				List<FriendEntity> friendslisttemp = (ArrayList<FriendEntity>) JSON.parseArray(jsonArray.toJSONString(), FriendEntity.class);
				rcv_counts+=friendslisttemp.size();
				List<FriendEntity> tempList = new ArrayList<>();
				if (friendslisttemp.size() > 0) {
					for (int i = 0; i < friendslisttemp.size(); i++) {
						// Only entries of type 5 to 7 are kept as hosts and marked with cmd 1032
						// and showmenu 1. rcv_counts counts every received entry, so filtered ones
						// still count toward completion.
						if (friendslisttemp.get(i).getType() >= 5 && friendslisttemp.get(i).getType() <= 7) {
							friendslisttemp.get(i).setCmd(1032);
							friendslisttemp.get(i).setShowmenu(1);
							tempList.add(friendslisttemp.get(i));
						}
					}
				}
				// A full page is appended and advances the page counter. A short page is merged by
				// friend name, updating matches in place and appending new ones. With a reported
				// total of 23, pages of 10 and 10 make rcv_counts 20; the third page of 3 is
				// merged and brings rcv_counts to 23, which sets isAll.
				if (friendslisttemp.size() >= count&&!is_newmsg) {
					total++;
					friendslist.addAll(tempList);
					is_newmsg = false;
				} else {
					if (friendslist.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							FriendEntity friendentity = tempList.get(i);
							boolean isCache = false;
							for (int j = 0; j < friendslist.size(); j++) {
								if (friendentity.getFriendname().equals(friendslist.get(j).getFriendname())) {
									friendslist.set(j, friendentity);
									isCache = true;
									break;
								}
							}
							if (!isCache) {
								friendslist.add(friendentity);
							}
						}
					} else {
						friendslist.addAll(tempList);
					}
				}
				if (rcv_counts >= counts){
					isAll = true;
				}
		    	getFriends();
			}
		}, false,3000,"");
	}
    
    /**
     * Builds the command 1032 request for count entries starting at offset.
     */
    private HashMap<String, Object> queryFriends(String username, int offset, int count) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("cmd", 1032);
		params.put("username", username);
		params.put("count", count);
		params.put("offset", offset);
		return params;
	}

	/**
	 * Creates a new adapter over the shared hostList and rebuilds showtypeList so there is one
	 * type per row.
	 */
	private void setadapter() {
		if(adapter!=null) adapter=null;
		adapter = new SimpleListAdapter<HashMap<String, Object>>(context, hostList, R.layout.item_s_host_list) {
			@Override
			public void convert(CommonViewHolder viewHolder, final HashMap<String, Object> itemObj, int position) {
				PercentLinearLayout ly = (PercentLinearLayout) viewHolder.findView(R.id.ly_wifi_setting);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ly.getLayoutParams();
				// Each row is one tenth of the screen height; on a 1920 px tall screen that is 192
				// px.
				layoutParams.height = ScreenUtil.getScreenHeight(HostAddFragment3.this.context) * 1 / 10;
				ly.setLayoutParams(layoutParams);
				TextView tv_wifi_name = (TextView) viewHolder.findView(R.id.tv_wifi_name);
				TextView tv_wifi_ip = (TextView) viewHolder.findView(R.id.tv_wifi_ip);
				TextView tv_host_online = (TextView) viewHolder.findView(R.id.tv_host_online);
				ImageView iv_wifi_level = (ImageView) viewHolder.findView(R.id.iv_wifi_level);
				iv_wifi_level.setImageResource(R.drawable.s_setting_base_host);

				if (itemObj == null) {
					return;
				}

                // State "0" shows the name with a remote tag and online in s_text_host colour.
                // State "1" shows it with a remote tag and offline in s_text_select colour. Any
                // other state (local rows use "-1") shows a local tag and the visible IP in place
                // of the online text.
                if (itemObj.get("state").toString().equals("0")) {
                    tv_wifi_name.setText(itemObj.get("gatename").toString() + "(" + XHCApplication.getStringResources(R.string.remote) + ")");
                    tv_wifi_ip.setVisibility(View.GONE);
                    tv_host_online.setVisibility(View.VISIBLE);
                    tv_host_online.setText(XHCApplication.getStringResources(R.string.online));
                    tv_host_online.setTextColor(HostAddFragment3.this.context.getResources().getColor(R.color.s_text_host));
                } else if (itemObj.get("state").toString().equals("1")) {
                    tv_wifi_name.setText(itemObj.get("gatename").toString() + "(" + XHCApplication.getStringResources(R.string.remote) + ")");
                    tv_wifi_ip.setVisibility(View.GONE);
                    tv_host_online.setVisibility(View.VISIBLE);
                    tv_host_online.setText(XHCApplication.getStringResources(R.string.offline));
                    tv_host_online.setTextColor(HostAddFragment3.this.context.getResources().getColor(R.color.s_text_select));
                } else {
                    tv_wifi_name.setText(itemObj.get("gatename").toString() + "(" + XHCApplication.getStringResources(R.string.local) + ")");
                    tv_wifi_ip.setVisibility(View.VISIBLE);
                    tv_host_online.setVisibility(View.INVISIBLE);
                }
				tv_wifi_ip.setText(itemObj.get("server_ip").toString());
			}
		};
		// Each row's type comes from its state: "-1" gives 0 and everything else 1. The list view
		// receives the types along with the adapter.
		showtypeList.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (hostList.get(i).get("state").toString().equals("-1")) {
				showtypeList.add(0);
			} else {
				showtypeList.add(1);
			}
		}
		listView.setAdapterWithTypes(adapter, showtypeList);
	}
    /**
     * is_add_show gates the friend merge in initData. total and count are the page number and page
     * size used by getFriends.
     */
    boolean is_add_show=false;
	boolean is_friend_exist=false;
	int total = 0;
	int count = 10;


	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Removes the search listener installed by onRefresh when the view goes away.
		SHSocketService.setSearchListener((SearchDeviceListener) null);
		super.onDestroyView();
	}

	/**
	 * Shows fragment in fl_s_base on top of this one, which is hidden, not removed, and adds it to
	 * the back stack so Back returns here. Arguments are set before the commit, and
	 * commitAllowingStateLoss lets the commit run even after the activity state has been saved.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View view) {
		BaseFragment fragment;
		switch (view.getId()) {
			case R.id.lv_left_tab:
				context.finish();
				break;
			case R.id.ly_host_limit_manage:
                // Limit management opens only with a native connection and remote chat off;
                // otherwise a toast explains that native control is needed.
                if (!SHSocketService.isRemoteChatEnabled() && SHSocketService.isNativeConnected()) {
					fragment = new HostLimitManageFragment();
					switchFragment(fragment, null);
				} else ToastUtil.showResToast(context, R.string.tip_native_control_error);

				break;
			case R.id.ly_tap_right:
				fragment = new HostAddFragment0();
				switchFragment(fragment, null);
				break;

			// The other injected click views, ly_host_show and ly_host_null, reach this default
			// and do nothing.
			default:
				break;

		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		 // Closes any progress dialog still open from a refresh or request when the fragment
		 // leaves the foreground.
		 context.stopProgressDialog();
	}




}
