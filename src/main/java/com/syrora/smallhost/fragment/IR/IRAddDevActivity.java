/*
 * Finds infrared plugs that are advertising their own access point, lists them, and sends the
 * phone's current Wi-Fi network and a typed password to the plug the user taps. Pull-to-refresh
 * and onCreate call onRefresh, which starts plugConfig.SearchAsAp; results replace irPlugsList and
 * reach the list through the RCVDATA message. A tap opens a password dialog whose answer becomes
 * message 8, and mHandler then runs setPlugToLan on a worker thread. After a successful config,
 * and once in onCreate, the bound devices from the plug service are merged by remote_id into
 * irDeviceEntities, sorted and written back to mCache under one key.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.plug.callback.PlugCallbacks;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.entity.IRPlugEntity;
import com.syrora.smallhost.entity.IRSearchEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenu;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuItem;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.impl.PlugConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 红外设备添加
 */
public class IRAddDevActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener {
    /**
     * Shows irPlugsList through irAdapter; pulling down calls onRefresh, and onLoad ends that
     * refresh state.
     */
    @ViewInject(id = R.id.ir_unadd_listview)
    SwipeMenuListView listView;

    @ViewInject(click = "onClick", id = R.id.layout_root)
    PercentLinearLayout layout_root;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    /**
     * Preferences file "refreshtime" that keeps the last finished refresh time under
     * "ir_search_refresh"; onCreate sets it before onRefresh and onLoad read or write it.
     */
    private SharedPreferences refreshTime;

    private SimpleListAdapter<IRPlugEntity> irAdapter;
    private IRSearchEntity irSearchEntity;
    /**
     * Backing list of irAdapter, so search results are swapped in place rather than by assigning a
     * new list; message 8 uses its indices to pick the plug to configure.
     */
    private List<IRPlugEntity> irPlugsList = new ArrayList<>();
    /**
     * Bound IR devices: read from mCache in onCreate, or an empty list when the cache has none,
     * then merged with the server's list by remote_id before being written back.
     */
    private List<IRDeviceEntity> irDeviceEntities;
    /**
     * Plug service client created in onCreate; it loads bound devices there and again after a plug
     * is configured successfully.
     */
    IIxtetroPlugNetService service;
    /**
     * Set from the init callback only when a token comes back; both device loads read the token
     * from PreferenceUtils instead.
     */
    private String user_token;
    private SimpleListAdapter<ScanResult> adapter;
    private List<ScanResult> listWifi = null;
    /**
     * mHandler's message 1 stops the progress dialog only while this is true, then clears it.
     */
    private boolean isConfig;
    private PopupWindow myPopupWindow;

    private WifiManager wifiManager;

    /**
     * Runs both the access-point search and the LAN config; it is built in onCreate before the
     * first onRefresh uses it.
     */
    private PlugConfig plugConfig;

    /**
     * Swaps the current progress dialog for one with the linking text; onRefresh and onDestroy
     * remove any pending posting of it.
     */
    private Runnable runnable_disconnect = new Runnable() {
        @Override
        public void run() {

            context.stopProgressDialog();
            context.showProgressDialog(XHCApplication.getStringResources(R.string.linking_p_w));
        }
    };

    /**
     * Same swap as runnable_disconnect, but with the looking-for-result text.
     */
    private Runnable runnable_connect = new Runnable() {
        @Override
        public void run() {

            context.stopProgressDialog();
            context.showProgressDialog(XHCApplication.getStringResources(R.string.look_for_result));
        }
    };


    /**
     * Dispatches on msg.what: 1 clears a config dialog, 8 starts configuring a plug, RCVDATA
     * refreshes the list, and -1 ends the pull-to-refresh; every other code, 1 and 8 included,
     * returns before onLoad.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (isConfig) {
                    context.stopProgressDialog();
                    isConfig = false;
                }
            } else if (msg.what == 8) {
                // The dialog goes up on the main thread before the worker starts, and a successful
                // config or a caught exception takes it down.
                context.showProgressDialog(XHCApplication.getStringResources(R.string.linking_with_ir),30000,false);
                final Bundle bundle = msg.getData();

                // Reading Wi-Fi info and calling setPlugToLan happen off the main thread; any UI
                // work they trigger is posted back through IHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WifiInfo wifiInfo = new WifiHelper(context).getConnectionInfo();
                            // Android wraps a UTF-8 SSID in double quotes, so they are stripped
                            // before the name goes to the plug.
                            String ssid = wifiInfo.getSSID().replace("\"", "");
                            // The position was already shifted down by one in the item-click
                            // listener, so it indexes irPlugsList directly; an out-of-range value
                            // throws here and ends in the catch below.
                            int position = bundle.getInt("position");
                            String ssidpw = bundle.getString("password");

                            // Passes the plug's MAC and its own access-point SSID to name the
                            // target, then the router's SSID, BSSID and the typed password for the
                            // plug to join.
                            plugConfig.setPlugToLan(irPlugsList.get(position).getMac(),
                                    irPlugsList.get(position).getSsid(), ssid, wifiInfo.getBSSID(), ssidpw,
                                    new PlugCallbacks.ConfigCallback() {
                                        @Override
                                        public void configOver(int errorcode, final Plug plug) {

                                            Log.d("ir", "配置成功 :" + errorcode);
                                            Log.i("happyir", "-------net ---------errcode = " + errorcode + "\n-----------plug =" + plug.toString());

                                            // Only errorcode 0 does anything here; any other code
                                            // leaves the progress dialog as it is and shows no
                                            // message.
                                            if (errorcode == 0) {

                                                IHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        context.stopProgressDialog();
                                                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.link_ir_ok));

                                                        // Reloads the bound devices so the cached list picks
                                                        // up the plug just configured.
                                                        service.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()), new IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded() {
                                                            @Override
                                                            public void onAuthenedDeviceLoaded(int errorcode, List<AuthenDevice> devices) {

                                                                Log.i("happyir", "-----------------errcode = " + errorcode + "\n-------------AuthenDevice-----" + devices);


                                                                // Merge rule: a server device whose remote_id is
                                                                // already cached replaces that entry at the same
                                                                // index, and new ones are collected and appended.
                                                                // For example, cached [A, B] and server [B, C] give
                                                                // [A, B', C], with A kept.
                                                                if (devices != null) {
                                                                    boolean isExist = false;
                                                                    List<IRDeviceEntity> listIRDevice = new ArrayList<>();
                                                                    for (int i = 0; i < devices.size(); i++) {
                                                                        for (int j = 0; j < irDeviceEntities.size(); j++) {
                                                                            if (irDeviceEntities.get(j).getRemote_id().equals(devices.get(i).getRemote_id())) {

                                                                                IRDeviceEntity entityTemp = new IRDeviceEntity();
                                                                                entityTemp.setDevice_group(devices.get(i).getGroup());
                                                                                entityTemp.setDevice_name(devices.get(i).getDevice_name());
                                                                                entityTemp.setDevice_type(devices.get(i).getDevice_type());
                                                                                entityTemp.setDevice_token(devices.get(i).getDevice_token());
                                                                                entityTemp.setRemote_id(devices.get(i).getRemote_id());
                                                                                entityTemp.setWifi_name(devices.get(i).getWifi_name());

                                                                                irDeviceEntities.set(j, entityTemp);
                                                                                isExist = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        // isExist is true only when the inner loop found a
                                                                        // match and broke out early.
                                                                        if (isExist == false) {

                                                                            IRDeviceEntity entityTemp = new IRDeviceEntity();
                                                                            entityTemp.setDevice_group(devices.get(i).getGroup());
                                                                            entityTemp.setDevice_name(devices.get(i).getDevice_name());
                                                                            entityTemp.setDevice_type(devices.get(i).getDevice_type());
                                                                            entityTemp.setDevice_token(devices.get(i).getDevice_token());
                                                                            entityTemp.setRemote_id(devices.get(i).getRemote_id());
                                                                            entityTemp.setWifi_name(devices.get(i).getWifi_name());

                                                                            listIRDevice.add(entityTemp);
                                                                        }
                                                                        // Reset for the next server device; without it every
                                                                        // device after the first match would be treated as
                                                                        // already cached.
                                                                        isExist = false;

                                                                        Log.d("AuthenDevice", devices.get(i).getRemote_id() + ";" + devices.get(i).getDevice_name());
                                                                    }
                                                                    // New devices are appended only after the loop, so
                                                                    // the inner search never compares a server device
                                                                    // with another one from the same reply.
                                                                    if (listIRDevice.size() > 0) {

                                                                        irDeviceEntities.addAll(listIRDevice);
                                                                    }
                                                                    // The TreeSet orders by remote_id and also drops
                                                                    // entries whose remote_id equals one already added,
                                                                    // keeping the first. This collapses any duplicates
                                                                    // that the append step let through.
                                                                    Set sortSet = new TreeSet(new Comparator<IRDeviceEntity>() {
                                                                        @Override
                                                                        public int compare(IRDeviceEntity irDeviceEntity, IRDeviceEntity t1) {

                                                                            return irDeviceEntity.getRemote_id().compareTo(t1.getRemote_id());
                                                                        }
                                                                    });
                                                                    //排序
                                                                    sortSet.addAll(irDeviceEntities);
                                                                    // The cache entry is replaced by a fresh list copied
                                                                    // from the sorted set, so the cache holds the
                                                                    // ordered, de-duplicated list.
                                                                    mCache.remove("com.syrora.dorsavan_sh_ir_List");
                                                                    mCache.put("com.syrora.dorsavan_sh_ir_List", new ArrayList<IRDeviceEntity>(sortSet));
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            // Catches exceptions thrown on this thread, such as a bad position or
                            // missing Wi-Fi info, and reports them on the main thread; failures
                            // reported later through configOver do not come here.
                            Log.e("ir", e.toString());
                            IHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopProgressDialog();
                                    ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                }
                            });
                        }
                    }
                }).start();
            }


            // RCVDATA refreshes the rows and then falls through to onLoad, so a finished search
            // ends the refresh animation as well.
            if (msg.what == RCVDATA) {

                if (irAdapter != null) {

                    irAdapter.notifyDataSetChanged();
                }
            } else if (msg.what != -1) {

                // This also covers messages 1 and 8 after their own branches above, so only
                // RCVDATA and -1 reach onLoad.
                return;
            }

            //以下为更新刷新的具体逻辑操作,每次刷新完成后记得调用onLoad()来结束刷新
            onLoad();
        }

    };

    /**
     * Declared after mHandler but read only when a message arrives, by which time it already holds
     * this value.
     */
    private int RCVDATA = 4128;

    /**
     * 转换长度
     */
    private int dp2px(int dp)  // dp转换成像素px
    {
        // Scales by the display density: 90 dp on a screen with density 3.0 gives 270 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 刷新完之后的逻辑操作结束
     */
    private void onLoad() {
        // Clears the header and footer loading states once a search has answered or the 5-second
        // -1 message has fired.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();


        // Stores the finish time as "yyyy-MM-dd HH:mm:ss"; onRefresh shows it as the last refresh
        // time next time.
        Date refresh_date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(refresh_date);//刷新时间更新到当前
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("ir_search_refresh", str);
        // commit writes synchronously, so the time is saved before this method returns.
        editor.commit();  //提交数据

        listView.setRefreshTime(str);
    }

    @Override
    protected void initViews() {
        // Runs from onCreate after setContentView, so the injected views must already exist.
        textViewTitle.setText(getString(R.string.add_infrared_dev));

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // One grey swipe action, 90 dp wide, titled with the add-device text;
                // onMenuItemClick below does nothing with it.
                SwipeMenuItem addItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                addItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                addItem.setWidth(dp2px(90));
                addItem.setTitle(XHCApplication.getStringResources(R.string.add_dev));
                addItem.setTitleSize(18);
                addItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(addItem);
            }
        };

        // Load-more is off, which is why onLoadMore can stay empty.
        listView.setPullLoadEnable(false);// 关闭上拉加载更多功能
        listView.setPullRefreshEnable(true);// 开启下拉刷新功能
        listView.setXListViewListener(this);

        irAdapter = new SimpleListAdapter<IRPlugEntity>(context, irPlugsList,
                R.layout.item_s_name) {

            @Override
            public void convert(CommonViewHolder holder,
                                final IRPlugEntity entity, int position) {
                TextView tvcName = (TextView) holder.findView(R.id.tv_common_name);
                if (entity != null) {
                    // Appending "" turns a null SSID into the text "null" rather than throwing.
                    tvcName.setText(entity.getSsid() + "");
                }
            }
        };
        listView.setAdapter(irAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The currently connected SSID, as Android reports it (possibly in quotes), is
                // shown as the dialog's content.
                WifiHelper wifiHelper = new WifiHelper(context);
                WifiInfo currentWifi = wifiHelper.getConnectionInfo();

                PopupDialogs.showWifiPasswordDialog(context,
                        XHCApplication.getStringResources(R.string.wifi_input_pw), currentWifi.getSSID(),
                        XHCApplication.getStringResources(R.string.wifi_input_pw), textViewTitle,
                        new PopupClickListener() {
                            @Override
                            public void onClick(PopupWindow window, Object obj) {
                                // Answers go through mHandler as message 8, so the progress dialog
                                // and the worker thread start from the handler rather than from
                                // inside the popup callback.
                                Message msg = new Message();

                                String pw = obj.toString();
                                Bundle bundle = new Bundle();
                                // The handler uses this value as an index into irPlugsList, so
                                // tapping list position 1 selects irPlugsList.get(0).
                                bundle.putInt("position", position - 1);
                                bundle.putString("password", pw);
                                msg.setData(bundle);

                                msg.what = 8;
                                mHandler.sendMessage(msg);
                                // The dialog is dismissed only after the message has been queued.
                                window.dismiss();
                            }
                        });
            }
        });


        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @SuppressWarnings("incomplete-switch")
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                return false;
            }

        });


        listWifi = new ArrayList<>();
        // Row binder for ScanResult items held in listWifi, which starts empty.
        adapter = new SimpleListAdapter<ScanResult>(context, listWifi, R.layout.item_s_wifi_list) {
            @Override
            public void convert(CommonViewHolder holder, ScanResult entity, int position) {

                PercentLinearLayout ly_wifi_setting = (PercentLinearLayout) holder.findView(R.id.ly_wifi_setting);

                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ly_wifi_setting.getLayoutParams();
                // Each row is one tenth of the screen height, for example 192 px on a 1920 px
                // screen.
                p.height = ScreenUtil.getScreenHeight(context) * 1 / 10;

                ly_wifi_setting.setLayoutParams(p);

                TextView tv_wifi_name = (TextView) holder.findView(R.id.tv_wifi_name);
                TextView tv_wifi_ip = (TextView) holder.findView(R.id.tv_wifi_ip);
                tv_wifi_ip.setVisibility(View.GONE);
                ImageView iv_wifi_level = (ImageView) holder.findView(R.id.iv_wifi_level);
                // The IP line is hidden before this check, so a null entry still gets a row with
                // no IP shown.
                if (entity == null) {

                    return;
                }

                tv_wifi_name.setText(entity.SSID);
                String wifissid = entity.BSSID.replace(":", "");
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception in this block is caught and ignored, for example a null data intent or
        // tvWifiName not yet set because showInputWifi never ran.
        try {

            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

                if (isConfig) {

                }

            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && !StringValidator.isEmptyOrNull(data.getStringExtra("wifissid"))) {

                // Request 3 is the WifiListActivity started from showInputWifi; its "wifissid"
                // extra becomes the network name in that dialog.
                tvWifiName.setText(data.getStringExtra("wifissid"));
            }

        } catch (Exception ex) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.layout_root:
                // Tapping the root layout hides the soft keyboard, closing it when the user taps
                // outside a text field.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_add_ir_dev);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        //获取刷新的时间
        refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);

        initViews();

        //获取已经添加的红外设备列表
        irDeviceEntities = (List<IRDeviceEntity>) mCache.getAsObject("com.syrora.dorsavan_sh_ir_List");

        if (irDeviceEntities == null) {

            irDeviceEntities = new ArrayList<>();
        }

        // Built before onRefresh, whose search depends on it.
        plugConfig = new PlugConfig(XHCApplication.getContext());

        //从SDK中获取已经添加的设备列表
        service = new IxtetroPlugClient(XHCApplication.getContext());
        // init and loadAuthenedDevices are called one after the other, without waiting for the
        // init callback first.
        service.init(new IIxtetroPlugNetService.CallBackOnInitDone() {
            @Override
            public void onInitDone(int errorcode, String usertoken) {

                Log.i("happyir", "-----init -------errcode = " + errorcode);
                if (usertoken != null) {

                    user_token = usertoken;

                }
            }
        });

        // Same merge, sort and cache write as after a successful config, applied to the list
        // loaded from mCache just above.
        service.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()), new IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded() {
            @Override
            public void onAuthenedDeviceLoaded(int errorcode, List<AuthenDevice> devices) {

                if (devices != null) {
                    boolean isExist = false;

                    List<IRDeviceEntity> listIRDevice = new ArrayList<>();
                    for (int i = 0; i < devices.size(); i++) {
                        for (int j = 0; j < irDeviceEntities.size(); j++) {
                            if (irDeviceEntities.get(j).getRemote_id().equals(devices.get(i).getRemote_id())) {

                                IRDeviceEntity entityTemp = new IRDeviceEntity();
                                entityTemp.setDevice_group(devices.get(i).getGroup());
                                entityTemp.setDevice_name(devices.get(i).getDevice_name());
                                entityTemp.setDevice_type(devices.get(i).getDevice_type());
                                entityTemp.setDevice_token(devices.get(i).getDevice_token());
                                entityTemp.setRemote_id(devices.get(i).getRemote_id());
                                entityTemp.setWifi_name(devices.get(i).getWifi_name());

                                irDeviceEntities.set(j, entityTemp);
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist == false) {

                            IRDeviceEntity entityTemp = new IRDeviceEntity();
                            entityTemp.setDevice_group(devices.get(i).getGroup());
                            entityTemp.setDevice_name(devices.get(i).getDevice_name());
                            entityTemp.setDevice_type(devices.get(i).getDevice_type());
                            entityTemp.setDevice_token(devices.get(i).getDevice_token());
                            entityTemp.setRemote_id(devices.get(i).getRemote_id());
                            entityTemp.setWifi_name(devices.get(i).getWifi_name());

                            listIRDevice.add(entityTemp);
                        }
                        isExist = false;

                        Log.d("AuthenDevice", devices.get(i).getRemote_id() + ";" + devices.get(i).getDevice_name());


                    }

                    if (listIRDevice.size() > 0) {

                        irDeviceEntities.addAll(listIRDevice);
                    }
                    Set sortSet = new TreeSet(new Comparator<IRDeviceEntity>() {
                        @Override
                        public int compare(IRDeviceEntity irDeviceEntity, IRDeviceEntity t1) {

                            return irDeviceEntity.getRemote_id().compareTo(t1.getRemote_id());
                        }
                    });
                    //排序
                    sortSet.addAll(irDeviceEntities);
                    mCache.remove("com.syrora.dorsavan_sh_ir_List");
                    mCache.put("com.syrora.dorsavan_sh_ir_List", new ArrayList<IRDeviceEntity>(sortSet));
                }
            }
        });


        // Starts the first search as soon as the screen opens, without waiting for a pull.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes down any progress dialog still showing and removes pending dialog swaps, so none
        // of them touch the activity after it is destroyed.
        context.stopProgressDialog();

        mHandler.removeCallbacks(runnable_connect);
        mHandler.removeCallbacks(runnable_disconnect);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

        // Removes pending dialog swaps so neither one changes the dialog after a new search
        // begins.
        mHandler.removeCallbacks(runnable_connect);
        mHandler.removeCallbacks(runnable_disconnect);

        try {
            // With Wi-Fi off, a dialog offers the system Wi-Fi settings, but the search below
            // still starts.
            if (!wifiManager.isWifiEnabled()) {

                PopupDialogs.showCustomDeleteDialog(context,
                        XHCApplication.getStringResources(R.string.warn),
                        XHCApplication.getStringResources(R.string.unopen_wan),
                        textViewTitle,
                        new PopupClickListener() {
                            @Override
                            public void onClick(PopupWindow window, Object obj) {

                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));  //定位到wifi设置界面
                                window.dismiss();

                            }
                        });
            }


            plugConfig.SearchAsAp(new PlugCallbacks.SearchCallback() {
                @Override
                public void searchOver(int errcode, List<Plug> plugs) {

                    // Any error other than 100 or 0 shows nothing; the delayed -1 message still
                    // ends the refresh.
                    if (errcode == 100) // 100 说明没有搜索到设备
                    {

                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.look_ir_fail));
                    }

                    if (errcode == 0)//0 说明搜索成功
                    {


                        // Clearing in place keeps irAdapter bound to the same list; if plugs is
                        // null on success the old rows stay and RCVDATA still fires.
                        if (plugs != null) {
                            irPlugsList.clear();
                            for (int i = 0; i < plugs.size(); i++) {
                                IRPlugEntity irplug = new IRPlugEntity();
                                irplug.setIp(plugs.get(i).getIp());
                                irplug.setMac(plugs.get(i).getMac());
                                irplug.setName(plugs.get(i).getName());
                                irplug.setSn(plugs.get(i).getSn());
                                irplug.setSsid(plugs.get(i).getSsid());
                                irplug.setToken(plugs.get(i).getToken());
                                irplug.setVersion(plugs.get(i).getVersion());
                                irPlugsList.add(irplug);

                                Log.e("ir_mac", plugs.get(i).getMac());
                                Log.e("it_name", plugs.get(i).getName());
                                Log.e("ssid", plugs.get(i).getSsid() + "");
                                Log.e("version", plugs.get(i).getVersion() + "");
                            }

                        }

                        // The list update goes through the handler, so the adapter is notified on
                        // the thread that owns mHandler.
                        mHandler.sendEmptyMessage(RCVDATA);

                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ir", ex.toString());
        }


        // The header shows the last saved refresh time, or the current time when none has been
        // saved yet.
        String str = "";

        if (TextUtils.isEmpty(refreshTime.getString("ir_search_refresh", ""))) {

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            str = sdf.format(date);//刷新时间更新到当前

        } else {

            str = refreshTime.getString("ir_search_refresh", "");
        }
        listView.setRefreshTime(str);

        // Ends the refresh after 5 seconds even if the search never answers; when it does answer,
        // onLoad runs once for RCVDATA and again for this message.
        mHandler.sendEmptyMessageDelayed(-1, 5 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    protected void registerListeners() {

    }


    /**
     * Set by showInputWifi and written by onActivityResult when WifiListActivity returns a network
     * name.
     */
    private TextView tvWifiName;
    public PopupWindow mPopupWindow = null;

    /**
     * Builds a full-screen popup for choosing a network and typing its password. Save checks that
     * both fields are filled and hands the popup and a map of both values to dialogCallBack.
     * Cancel only dismisses.
     */
    public void showInputWifi(final Activity context, String title,
                              String content, View view, final PopupClickListener dialogCallBack) {

        View popupDialog = LayoutInflater.from(context).inflate(
                R.layout.dialog_s_select_wifi, null);
        TextView tv_dialog_title = (TextView) popupDialog
                .findViewById(R.id.tv_dialog_title);
        tvWifiName = (TextView) popupDialog.findViewById(R.id.tv_dialog_content);
        final EditText etvWifiPw = (EditText) popupDialog.findViewById(R.id.etv_dialog_wifipw);
        PercentLinearLayout ly_select_wifi = (PercentLinearLayout) popupDialog.findViewById(R.id.ly_select_wifi);

        Button btn_save = (Button) popupDialog.findViewById(R.id.btn_save);
        Button btn_cancel = (Button) popupDialog.findViewById(R.id.btn_cancel);
        // Title and hint are set only when non-empty, otherwise the layout's own text stays.
        if (!StringValidator.isEmptyOrNull(title)) {

            tv_dialog_title.setText(title);
        }

        if (!StringValidator.isEmptyOrNull(content)) {
            tvWifiName.setHint(content);
        }

        // Opens the network list with request code 3; onActivityResult writes the chosen name into
        // tvWifiName.
        ly_select_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(IRAddDevActivity.this.context, WifiListActivity.class);
                startActivityForResult(intent, 3);

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupWindow is assigned at the end of this method, so the check only fails if
                // the popup was never created.
                if (dialogCallBack != null && mPopupWindow != null) {


                    String wifi = tvWifiName.getText().toString().trim();
                    String wifiPw = etvWifiPw.getText().toString().trim();


                    // Both name and password must be non-empty after trimming; otherwise a toast
                    // appears and the popup stays open.
                    if (StringValidator.isEmptyOrNull(wifi) || StringValidator.isEmptyOrNull(wifiPw)) {

                        ToastUtil.showResToast(context, R.string.tip_same_empty);
                        return;
                    }


                    // The callback reads keys "wifissid" and "wifipw"; save does not dismiss, so
                    // the callback must close the window it receives.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("wifissid", wifi);
                    map.put("wifipw", wifiPw);

                    dialogCallBack.onClick(mPopupWindow, map);
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {

                    mPopupWindow.dismiss();

                }

            }
        });
        @SuppressWarnings("deprecation")
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        // The popup spans the full screen width and parent height and is focusable, so the
        // password field can take keyboard input.
        mPopupWindow = new PopupWindow(popupDialog, width * 1, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


}
