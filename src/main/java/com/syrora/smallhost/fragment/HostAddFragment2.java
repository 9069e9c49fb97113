/*
 * Lists the small-host gateways found by a LAN search and logs into the one the user picks.
 * onCreateView builds the list and starts a search. Each search reply arrives through
 * searchDeviceListener, is merged into hostList by mac and shown through the adapter. A RCVDATA
 * message to the handler ends the pull-refresh and records its time. Tapping a row asks for a
 * password with a gesture lock dialog, then connects to that host. A successful login_server reply
 * updates global config, the cache and the login history, then shows HostAddFragment4;
 * hostManageEntity carries the chosen host from the tap to that reply.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.braletor.smallhost.service.server.socket.listener.ConnectServerListener;
import com.braletor.smallhost.service.server.socket.listener.SearchDeviceListener;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.HostManageEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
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
 * 局域网主机搜索列表
 */

public class HostAddFragment2 extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

    /**
     * Pull-to-refresh list of found hosts; initView enables refresh only, so onRefresh is the one
     * way a new search starts.
     */
    @ViewInject(id = R.id.lv_s_wifi)
    SwipeMenuListView listView;
    private SimpleListAdapter<HashMap<String, Object>> adapter;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;

    /**
     * Backing list shared with the adapter; null until initView runs, which is why initData checks
     * it. Each map holds server_ip, port, mac and gatename, and no two entries share a mac.
     */
    private List<HashMap<String, Object>> hostList = null;

    /**
     * Message code that makes the handler refresh the adapter and then close the refresh header
     * through onLoad.
     */
    private int RCVDATA = 0x1020;
    /**
     * Preferences file "refreshtime", opened in onCreateView; onLoad writes the last refresh time
     * into it.
     */
    private SharedPreferences refreshTime;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Host being logged into, built in the password callback and read by iConnectServerListener;
     * null until a row has been tapped and a password entered.
     */
    private HostManageEntity hostManageEntity;  //主机信息

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 加载数据
     */
    private void initData() {
        // Runs after each merged search reply; the RCVDATA message also calls onLoad, so every
        // reply restamps the refresh time.
        if (hostList != null) {
            adapter.setmDatas(hostList);
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessage(RCVDATA);
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        tvTitle.setText(R.string.search_host);
        // Only pull-refresh is turned on, so onLoadMore is not driven by the list.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        hostList = new ArrayList<HashMap<String, Object>>();
        // Row binder over hostList; convert fills one row from one map.
        adapter = new SimpleListAdapter<HashMap<String, Object>>(context, hostList, R.layout.item_s_wifi_list) {

            @Override
            public void convert(CommonViewHolder viewHolder, HashMap<String, Object> item, int position) {

                PercentLinearLayout ly_wifi_setting = (PercentLinearLayout) viewHolder
                        .findView(R.id.ly_wifi_setting);
                LinearLayout.LayoutParams ly_params = (LinearLayout.LayoutParams) ly_wifi_setting
                        .getLayoutParams();
                // Each row is a tenth of the screen height, e.g. 1920 px screen gives 192 px rows.
                ly_params.height = ScreenUtil.getScreenHeight(HostAddFragment2.this.context) * 1 / 10;
                ly_wifi_setting.setLayoutParams(ly_params);

                TextView tvWifiName = (TextView) viewHolder.findView(R.id.tv_wifi_name);
                TextView tvWifiIp = (TextView) viewHolder.findView(R.id.tv_wifi_ip);
                ImageView ivWifiLevel = (ImageView) viewHolder.findView(R.id.iv_wifi_level);
                // The icon is set before the null check, so an empty item still shows the host
                // icon with blank text.
                ivWifiLevel.setImageResource(R.drawable.s_setting_base_host);

                if (item == null)
                    return;

                // Both keys are always put by searchDeviceListener, so toString does not meet a
                // missing value for entries it added.
                tvWifiName.setText(item.get("gatename").toString());
                tvWifiIp.setText(item.get("server_ip").toString());

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // The password comes from the gesture lock dialog; onSuccess receives it as obj,
                // and a failure leaves the host untouched.
                GestureLockDialog gestureLockDialog = new GestureLockDialog(context);
                gestureLockDialog.showCheckPwdLock(view, "", 1.0, 0.0, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Indices are shifted by one: list position 1 maps to hostList entry 0, as
                        // row 0 of the list view is not a host entry.
                        String ip = (String) hostList.get(position - 1).get("server_ip");
                        int port = (Integer) hostList.get(position - 1).get("port");
                        String mac = (String) hostList.get(position - 1).get("mac");
                        String gatename = (String) hostList.get(position - 1).get("gatename");
                        String pwd = (String) obj;

                        hostManageEntity = new HostManageEntity();
                        hostManageEntity.setServer_ip(ip);
                        hostManageEntity.setServer_port(port);
                        hostManageEntity.setMac(mac);
                        //获取连接的wifi ssid
                        WifiHelper wifiHelper = new WifiHelper(context);
                        // WifiInfo returns the SSID wrapped in double quotes, which are stripped
                        // so it compares equal to ssids stored in the login history.
                        String ssid = wifiHelper.getConnectionInfo().getSSID().replace("\"", "");
                        hostManageEntity.setWifissid(ssid);
                        hostManageEntity.setPassword(pwd);
                        hostManageEntity.setGatename(gatename);


                        // The listener must be registered before connectServer so the login reply
                        // is not missed; it is removed again once a login_server reply is handled.
                        SHSocketService.setConnectListener(iConnectServerListener);

                        SHSocketService.connectServer(ip, port, pwd);

                    }

                    @Override
                    public void onFailure(String ebj, Object obj) {
                    }
                });
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_s_host_add_1, container, false);
        BaseActivity.initInjectedView(this, view);

        // Preferences store for the refresh time shown in the list header.
        refreshTime = context.getSharedPreferences("refreshtime",
                Context.MODE_PRIVATE);

        // Also refetched in switchFragment before each transaction.
        fragmentManager = context.getSupportFragmentManager();
        // 初始化界面
        initView();
        //刷新主机列表
        onRefresh();

        return view;
    }

    /**
     * 界面刷新handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == RCVDATA) {
                // 刷新列表控件
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what != -1) {
                return;
            }
            onLoad();
        }
    };

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The left tab goes back one step on the activity's back stack.
        if (i == R.id.lv_left_tab) {
            context.getSupportFragmentManager().popBackStack();

        }
    }

    @Override
    public void onRefresh() {

        // Progress dialog with a 3000 ms limit; the first non-null search reply stops it early,
        // and onPause stops it too.
        context.showProgressDialog(R.string.tip_refresh, 3000, true);
        // Listener set before searching so no reply is lost; replies arrive through
        // searchDeviceListener, possibly several per search.
        SHSocketService.setSearchListener(searchDeviceListener);
        SHSocketService.searchDevices();   // 搜索网关列表

        // Sent right after starting the search, so the refresh header closes at once rather than
        // waiting for replies.
        handler.sendEmptyMessage(RCVDATA);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onLoadMore() {

    }

    /**
     * Closes the pull-refresh and pull-load states, then stores the current time as text, e.g.
     * 2000-01-01 12:00:00, under s_hostlist_refresh_time and shows it in the header.
     */
    private void onLoad() {

        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);

        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("s_hostlist_refresh_time", time);
        // commit writes to disk synchronously on this thread before the header is updated.
        editor.commit();
        listView.setRefreshTime(time);
    }


    /**
     * Hides this fragment rather than removing it, adds target into fl_s_base and puts the step on
     * the back stack, so popBackStack brings this list back with its hosts.
     */
    public void switchFragment(Fragment target, Bundle bundle) {

        fragmentManager = context.getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();

        transaction.hide(HostAddFragment2.this);

        transaction.add(R.id.fl_s_base, target);
        transaction.addToBackStack("fragment");
        // Arguments are attached before commit, so target can read them in onCreateView.
        target.setArguments(bundle);
        // commitAllowingStateLoss lets the switch proceed even if the activity state has already
        // been saved, when a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Receives one JSON object per found gateway; its work is posted to IHandlerFra so hostList
     * and the views are changed on that handler's thread.
     */
    SearchDeviceListener searchDeviceListener = new SearchDeviceListener() {
        @Override
        public void ISearchDeviceBack(final JSONObject data) {
            IHandlerFra.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (data != null) {
                            // Any non-null reply ends the progress dialog, even one that lacks
                            // server_ip or mac and is skipped below.
                            context.stopProgressDialog();
                            if (data.has("server_ip") && data.has("mac")) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("server_ip", data.getString("server_ip"));
                                // port, mac and gatename are read with getInt and getString, so a
                                // reply missing one throws JSONException, is caught below and adds
                                // nothing.
                                map.put("port", data.getInt("port"));
                                map.put("mac", data.getString("mac"));
                                map.put("gatename", data.getString("gatename"));
                                if (hostList.size() > 0) {
                                    boolean has_mac = false;
                                    // Merge by mac: a known mac overwrites its entry in place,
                                    // keeping list order; a new mac is appended. E.g. list [A,B]
                                    // and a reply for B gives [A,B'], a reply for C gives [A,B,C].
                                    for (int i = 0; i < hostList.size(); i++) {
                                        if (data.getString("mac").equals(hostList.get(i).get("mac"))) {
                                            hostList.set(i, map);
                                            has_mac = true;
                                            break;
                                        }
                                    }
                                    if (!has_mac) {
                                        hostList.add(map);
                                    }
                                } else {
                                    hostList.add(map);
                                }
                                initData();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };
    /**
     * 接受远程服务连接回调
     */
    ConnectServerListener iConnectServerListener = new ConnectServerListener() {
        // Handles the login reply from SHSocketService; like the search listener, the work is
        // posted to IHandlerFra.
        @Override
        public void IDataBackConnectServerResult(final JSONObject jsonObject) {

            IHandlerFra.post(new Runnable() {
                @Override
                public void run() {
                    if (jsonObject != null) {
                        try {
                            // getString throws when msg_type or result is absent, which skips all
                            // handling, including removal of the listener.
                            String msg_type = jsonObject.getString("msg_type");
                            String result = jsonObject.getString("result");

                            // Replies with any other msg_type are ignored and leave this listener
                            // registered.
                            if (msg_type.equalsIgnoreCase("login_server")) {
                                if (result.equalsIgnoreCase("success")) {
                                    //连接成功 计入出厂版本号 ,方便查看版本
                                    mCache.put("com.syrora.minihostsh_version", jsonObject.getInt("version"));
                                    // A successful LAN login turns remote control off in global
                                    // config.
                                    XHCAppConfig.is_remote_control = false;
                                    //连接成功 保存登陆信息
                                    if (hostManageEntity != null) {
                                        hostManageEntity.setConnecttime(System.currentTimeMillis());
                                        XHCAppConfig.SH_Cur_Mac = hostManageEntity.getMac();    //设置当前连接的设备
                                        context.putInSharedPreferences("com.syrora.dorsavan_userinfo",
                                                "cur_sh_hostname", hostManageEntity.getGatename());
                                        XHCAppConfig.SH_Host_Name = hostManageEntity.getGatename();

                                        // The bind command and last-login record are only produced
                                        // when a current user name is stored.
                                        String curuser = (String) context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");

                                        if (curuser != null) {
                                            curuser = (String) context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");
                                            //同步命令
                                            HashMap<String, Object> cmdMap = new HashMap<String, Object>();
                                            // Command 1030 sent through RemoteManager2 with
                                            // usertype 3 and friendtype 5, pairing the user name
                                            // with the host mac as friendname.
                                            cmdMap.put("cmd", 1030);
                                            cmdMap.put("username", curuser);
                                            cmdMap.put("friendname", hostManageEntity.getMac());
                                            cmdMap.put("description", "android");
                                            cmdMap.put("usertype", 3);
                                            cmdMap.put("friendtype", 5); //主机
                                            RemoteManager2.getInstance().sendRequest(cmdMap);   //推送绑定消息

                                            HashMap<String, Object> last_login_info = new HashMap<String, Object>();
                                            last_login_info.put("mac", hostManageEntity.getMac());
                                            last_login_info.put("login_type", 1);
                                            // Last-login info is cached per user by appending the
                                            // user name to the key; login_type 1 marks this path.
                                            mCache.put("com.syrora.dorsavan_sh_last_login_info" + curuser, last_login_info);
                                        }

                                        boolean has_same_flag = false;
                                        @SuppressWarnings("unchecked")
                                        ArrayList<HostManageEntity> hostlist = (ArrayList<HostManageEntity>) mCache.getAsObject("com.syrora.minihostsh_login_history");
                                        if (hostlist == null) {
                                            hostlist = new ArrayList<HostManageEntity>();
                                        }
                                        // An entry counts as the same host only when both Wi-Fi
                                        // ssid and mac match. It is then replaced, refreshing its
                                        // connect time; otherwise the host is appended, so one mac
                                        // can appear once per ssid.
                                        for (int i = 0; i < hostlist.size(); i++) {
                                            //wifi ssid 和 mac 匹配
                                            if (hostManageEntity.getWifissid().equals(hostlist.get(i).getWifissid())
                                                    && hostManageEntity.getMac().equals(hostlist.get(i).getMac())) {
                                                hostlist.set(i, hostManageEntity);
                                                has_same_flag = true;
                                                break;
                                            }
                                        }
                                        if (!has_same_flag) {
                                            hostlist.add(hostManageEntity);
                                        }

                                        //清除智能主机 小公模式的相关缓存
                                        context.clearSHCache();
                                        //排序
                                        new ObjectSorter().sort(hostlist, false, "connecttime");

                                        mCache.put("com.syrora.minihostsh_login_history", hostlist);
                                    }
                                    ToastUtil.showResToast(context, R.string.tip_connect_success);
                                    Bundle bd = new Bundle();
                                    bd.putSerializable("host_info_enity", hostManageEntity);
                                    // Opens the host management page with the entity in the
                                    // arguments under host_info_enity, the key HostAddFragment4
                                    // reads.
                                    switchFragment(new HostAddFragment4(), bd);
                                } else {
                                    // The password error text is matched case-sensitively here,
                                    // while success is matched ignoring case.
                                    if ("password error".equals(result)) {
                                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.pwd_error));
                                    } else {
                                        ToastUtil.showResToast(context, R.string.tip_connect_failed);

                                    }

                                }
                                // Runs for every login_server reply, success or failure, so a new
                                // tap must register the listener again.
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

    @Override
    public void onPause() {
        super.onPause();
        // Stops the search dialog when the fragment leaves the screen, e.g. when switchFragment
        // hides it.
        context.stopProgressDialog();
    }
}
