/*
 * Shows the devices already added to the small host, grouped by room: a horizontal room strip
 * picks a room and a list below shows that room's devices, each row with modify and delete buttons
 * and, for IR sockets, an upgrade label. On every resume, initData loads the rooms through
 * SmallHostRepository. initDev then loads the selected room's devices and caches them per room id
 * in drArray, so later switches to that room are served from memory. Delete actions send a request
 * that depends on the device type, and the replies are applied through delInitView or direct cache
 * edits before the selected room is redrawn. The two paged callbacks collect DeviceDataManager
 * pages in the shared totalList, and the room callback starts the device query by sending mHandler
 * message 1. The IR firmware version is fetched once, on a background thread over plain HTTP, and
 * the result is posted back to refresh the rows.
 */
package com.syrora.smallhost.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.S_DevModifyActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.support.PercentLinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked with ViewInject are bound by context.initInjectedView in onCreateView. They must
 * be bound before initView runs, because initView reads them straight away.
 */
public class DevAddedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Empty-state layout. Every branch that changes visibility makes it VISIBLE while lyDevShow is
     * GONE, or the other way round.
     */
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;
    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;

    /**
     * Shows the device rows of the selected room through adapter.
     */
    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;

    /**
     * Shown by showDev, with listView made INVISIBLE, when the selected room has no devices.
     */
    @ViewInject(id = R.id.add_dev_ll)
    PercentLinearLayout add_dev_ll;
    /**
     * Horizontal room strip. Each item is a quarter of the screen wide and as tall as the strip.
     */
    @ViewInject(id = R.id.lv_dev_room_list)
    HorizontalListView roomListView;

    private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
    /**
     * Rooms returned by loadRooms. initView creates an empty list when this is null, and
     * onDestroyView sets it back to null.
     */
    private List<SHRoomInfoEntity> roomList;
    /**
     * Devices from the paged query whose room id is not 0. It is rebuilt in place each time a full
     * query completes.
     */
    private List<SHDeviceInfoEntity> devList;
    /**
     * Devices currently bound to the list. After a cache hit in initDev this is the same list
     * object that drArray holds, so removals made on it also change the cache.
     */
    private List<SHDeviceInfoEntity> devRoomList;
    /**
     * Room id of the selected room. A value of 0 is treated as "none chosen yet" and is replaced
     * by the first room's id.
     */
    private int roomid_selected;
    /**
     * Position of the selected room in the strip. It decides which item shows the selection bar,
     * and initData uses it to index roomList.
     */
    private int room_selected;
    /**
     * Replaced with a new instance every time message 1 is handled, and set to null in
     * onDestroyView.
     */
    private DevRecvierCallBack recvierCallBack;

    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    /**
     * True while a network load for a room not yet in drArray is pending. A cache hit sets it to
     * false, so the reply that arrives late is dropped.
     */
    private boolean updataDataTag;
    /**
     * Device id that a delete reply is expected to carry. delInitView acts only when the reply's
     * deviceid equals it.
     */
    private int iirDevId;
    private PopupWindow iirPWindow;
    /**
     * Cleared as soon as the first version query thread starts. Each fragment instance therefore
     * asks the server only once.
     */
    private boolean reqIirVerTag = true;
    /**
     * Latest IR socket version reported by the server. While it is empty, every row keeps l and p
     * at 0 and is shown as not needing an upgrade.
     */
    private String ver = "";

    /**
     * Cache from room id to that room's device list. initData clears it, so every resume loads the
     * rooms from the network again.
     */
    private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();

    /**
     * Registered in init for the "iir_learn_del" action and unregistered in onDestroy. The
     * receiver itself does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * version check uses this to post its list refresh back to that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Restarts the full device query. It cancels any pending DeviceDataManager request
                // and uses a fresh callback, so the new query does not share a callback with
                // earlier ones.
                case 1:
                    DeviceDataManager.getInstance().cancelRequests();
                    recvierCallBack = null;
                    recvierCallBack = new DevRecvierCallBack();

                    // totalList is shared with the room callback. It is cleared here so the device
                    // pages are counted from zero once the room pages are done.
                    totalList.clear();
                    devlist.clear();

                    // Request map for a query command on the device table, sent by the phone role
                    // with updatetime "0".
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("msg_type", "device_manager");
                    params.put("command", "query");
                    params.put("from_account", XHCApplication.FROM_ACCOUNT);
                    params.put("from_role", "phone");
                    params.put("tablename", "device");
                    params.put("updatetime", "0");

                    DeviceDataManager.getInstance().sendRequestWithCallback(params, recvierCallBack);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Page numbers already received for the paged query in progress. The callbacks use it to skip
     * duplicate pages and to detect that every page has arrived.
     */
    private List<Integer> totalList = new ArrayList<Integer>();
    /**
     * Collects the devices from every page of the current query. It differs from devList only in
     * letter case.
     */
    private List<SHDeviceInfoEntity> devlist = new ArrayList<SHDeviceInfoEntity>();
    /**
     * Collects the rooms from every page of the current room query before they are sorted.
     */
    private List<SHRoomInfoEntity> roomlist = new ArrayList<SHRoomInfoEntity>();

    /**
     * The host comes from the system property smallhost.irserver.ip, with a fixed default. The
     * upgrade click appends path to this URL to build file_url.
     */
    private String iirLoadUrl = "http://" + System.getProperty("smallhost.irserver.ip", "203.0.113.5") + ":8084/update/ir/plug?path=";
    /**
     * Ends with "versionCode=". reqIirVer opens it exactly as it is, with nothing appended.
     */
    private String iirVerUrl = "http://" + System.getProperty("smallhost.irserver.ip", "203.0.113.5")
            + ":8084/update/ir/version?productName=irplug&versionCode=";
    /**
     * Firmware path taken from the version reply. It stays null until that reply has been parsed.
     */
    private String path;

    /**
     * Left empty; all loading starts from onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: inflate, then inject the views, then register the receiver, then
        // build the adapters. initView uses injected fields and would fail on unbound ones.
        View view = inflater.inflate(R.layout.fragment_s_dev_added, container, false);
        context.initInjectedView(this, view);
        init();
        initView();
        return view;
    }

    /**
     * Collects the pages of the device query. Once every page is in, it sorts the devices, filters
     * them to the selected room and switches between the empty and content layouts.
     */
    private class DevRecvierCallBack extends ResultCallback {
        @Override
        public void onSuccess(Object result) {

            // These paged replies are parsed with fastjson; the rest of the class uses org.json.
            com.alibaba.fastjson.JSONObject job = JSON.parseObject(result.toString());
            int curpage = job.getIntValue("curpage");
            int totalpage = job.getIntValue("totalpage");
            // When totalpage is 0, nothing is recorded, and a reply with curpage 0 finishes at
            // once because 0 == 0. Otherwise a repeated page returns early. For example, with
            // totalpage 3, pages 2, 1 and 3 complete on the third reply, and a second copy of page
            // 2 is ignored.
            if (totalpage != 0) {
                if (totalList.contains(curpage)) {
                    return;
                }
                totalList.add(curpage);
            }

            Log.e("devinfo", "curpage = " + curpage + " totalpage = " + totalpage);

            // A page without "devicelist" still counts toward completion but adds no devices.
            if (job.containsKey("devicelist")) {
                ArrayList<SHDeviceInfoEntity> dev_list = new ArrayList<SHDeviceInfoEntity>();
                JSONArray dev_array = job.getJSONArray("devicelist");
                Log.e("devinfo", "dev_list size = " + dev_array.size());
                dev_list = (ArrayList<SHDeviceInfoEntity>) JSON.parseArray(dev_array.toJSONString(), SHDeviceInfoEntity.class);
                devlist.addAll(dev_list);
            }
            // Completion requires as many distinct pages as totalpage. The second condition only
            // admits the totalpage 0 case when curpage is also 0.
            if (totalList.size() == totalpage && (totalpage > 0 || curpage == totalpage)) {

                context.stopProgressDialog();

                // Sorts the collected devices in place by their deviceid field before they are
                // split by room.
                rankList(devlist, "deviceid");

                if (devList != null) {
                    devList.clear();
                } else {
                    devList = new ArrayList<SHDeviceInfoEntity>();
                }

                // Devices with room id 0 are left out, so they never appear in any room's list.
                for (int i = 0; i < devlist.size(); i++) {
                    if (devlist.get(i).getRoomid() != 0) {
                        devList.add(devlist.get(i));
                    }
                }

                if (devRoomList != null) {
                    devRoomList.clear();
                } else {
                    devRoomList = new ArrayList<SHDeviceInfoEntity>();
                }
                // set as soon as there is any device at all, not only one in the selected room
                boolean dei = false;
                if (devList != null) {
                    for (int i = 0; i < devList.size(); i++) {
                        // Only devices of roomid_selected are bound. The layout flag below,
                        // however, follows devList as a whole.
                        if (devList.get(i).getRoomid() == roomid_selected) {
                            devRoomList.add(devList.get(i));
                        }
                        dei = true;
                    }
                }

                if (dei) {
                    lyDevNull.setVisibility(View.GONE);
                    lyDevShow.setVisibility(View.VISIBLE);
                } else {
                    lyDevShow.setVisibility(View.GONE);
                    lyDevNull.setVisibility(View.VISIBLE);
                }

                // Skipped when onDestroyView has cleared the adapter and the view has not been
                // rebuilt yet.
                if (adapter != null) {
                    adapter.setmDatas(devRoomList);
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onFailure(String errorType, Object errorResult) {

        }
    }

    /**
     * Builds both adapters from the data already held in memory and picks the first visible
     * layout. The network loads started in onResume fill the adapters in later.
     */
    private void initView() {
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        } else {
            // When rooms are already present, the first room becomes the selected one.
            if (roomList.size() > 0) {
                roomid_selected = roomList.get(0).getRoomid();
            }
        }
        // set as soon as there is any device at all, not only one in the selected room
        boolean idi = false;
        devRoomList = new ArrayList<SHDeviceInfoEntity>();
        // Rebuilds the selected room's rows from any devList left over from an earlier query.
        // onDestroyView sets devList to null, so after a view rebuild this loop is usually
        // skipped.
        if (devList != null && roomList.size() > 0) {
            roomid_selected = roomList.get(0).getRoomid();
            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getRoomid() == roomid_selected) {
                    devRoomList.add(devList.get(i));
                }
                idi = true;
            }
        }

        // The empty layout is shown when there are no rooms, or when no device was seen.
        if (roomList.size() == 0 || !idi) {
            lyDevNull.setVisibility(View.VISIBLE);
            lyDevShow.setVisibility(View.GONE);
        } else {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        }

        // Binds each room name and shows the selection bar only on the item at room_selected.
        roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_room_list) {
            @Override
            public void convert(CommonViewHolder helper, SHRoomInfoEntity item, int position) {
                PercentLinearLayout layout_dev_room_item = (PercentLinearLayout) helper.findView(R.id.layout_dev_room_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_dev_room_item.getLayoutParams();
                // For example, on a 1080 px wide screen each room item is 270 px, so four rooms
                // fit across.
                layoutParams.width = ScreenUtil.getScreenWidth(context) * 1 / 4;
                // Reads the strip's current height. Before the strip has been laid out this is 0.
                layoutParams.height = roomListView.getHeight();
                layout_dev_room_item.setLayoutParams(layoutParams);

                TextView tv_room_name = (TextView) helper.findView(R.id.tv_room_name);
                View v_room_select = helper.findView(R.id.v_room_select);
                if (item != null) {
                    tv_room_name.setText(item.getRoomname());

                    v_room_select.setVisibility(room_selected == position ? View.VISIBLE : View.GONE);
                }

            }
        };
        roomListView.setAdapter(roomadpter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the new position and redraws the strip, then shows that room's devices
                // from the cache or the network.
                room_selected = position;
                roomadpter.notifyDataSetChanged();

                roomid_selected = roomList.get(position).getRoomid();
                updataView(roomid_selected);
            }
        });

        // Built on devRoomList as it is now. Later loads swap in other lists through setmDatas.
        adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList, R.layout.item_s_dev_added) {
            @Override
            public void convert(CommonViewHolder helper, SHDeviceInfoEntity item, int position) {

                PercentLinearLayout layout_dev_item = (PercentLinearLayout) helper.findView(R.id.layout_dev_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_dev_item.getLayoutParams();
                // Each row is 18% of the screen height, so a 1920 px screen gives 345.6, cut to
                // 345 px.
                layoutParams.height = (int) (ScreenUtil.getScreenHeight(context) * 0.18);
                layout_dev_item.setLayoutParams(layoutParams);

                TextView name = (TextView) helper.findView(R.id.tv_dev_name);
                TextView tv_dev_type_name = (TextView) helper.findView(R.id.tv_dev_type_name);
                TextView tv_dev_type_version = (TextView) helper.findView(R.id.tv_dev_type_version);
                final TextView tvIirUpgrade = (TextView) helper.findView(R.id.iir_upgrade_word);
                // l holds the server's latest version and p the device's version, both as
                // integers. They stay 0 unless the row is an IR socket and ver is known.
                int l = 0;
                int p = 0;
                if (item.getDev_type() == SHDevType.IirSocket.getTypeValue()
                        || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
                    // Dots are removed before parsing. For example, a server "1.3" becomes 13 and
                    // a device "1.2" becomes 12, so l > p and the row asks for an upgrade.
                    if (!StringValidator.isEmptyOrNull(ver)) {
                        l = Integer.parseInt(ver.replace(".", ""));
                        p = Integer.parseInt(item.getVersion().replace(".", ""));
                        Log.i("happy", "-------------ver = " + l + "------------get ver = " + p);
                    }

                }
                // Picks iir_need_upgrade only when l > p. The click handler below reads this text
                // to decide whether to act.
                tvIirUpgrade.setText(XHCApplication.getStringResources(l > p ? R.string.iir_need_upgrade : R.string.iir_upgrade));

                tvIirUpgrade.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Rows still showing the iir_upgrade text return at once. Only rows
                            // flagged for an upgrade send a request.
                            if (XHCApplication.getStringResources(R.string.iir_upgrade).equals(tvIirUpgrade.getText())) return;
                            com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
                            // The device's states field is a JSON string holding its ipaddr. The
                            // payload carries that address and the download URL built from path.
                            JSONObject j = new JSONObject(item.getStates());
                            jo.put("ipaddr", j.getString("ipaddr"));
                            jo.put("file_url", iirLoadUrl + path);
                            // Sent with the IirUpgrade type value and empty callbacks. Progress is
                            // only shown by the fixed 30-second dialog below.
                            SmallHostRepository.getInstance().sendIrRequest(item.getDeviceid(), item.getExtreadd(), SHDevType.IirUpgrade.getTypeValue(),
                                    jo.toString(), new ResultCallback() {

                                        @Override
                                        public void onSuccess(Object result) {

                                        }

                                        @Override
                                        public void onFailure(String errorType, Object errorResult) {

                                        }
                                    }, false, 0, XHCApplication.getStringResources(R.string.loading));

                            // Opens a progress dialog with a fixed text and a 30 000 ms limit.
                            context.showProgressDialog("升级中", 30 * 1000, false);

                            // close the page once the upgrade wait is over
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        // Waits on a worker thread for the same 30 s, then
                                        // finishes the host activity whatever the upgrade's
                                        // outcome.
                                        Thread.sleep(30 * 1000);
                                        context.finish();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The upgrade label is shown only for the two IR socket types. Other rows use
                // INVISIBLE, so the label still takes up its space.
                if (item.getDev_type() == SHDevType.IirSocket.getTypeValue()
                        || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
                    tvIirUpgrade.setVisibility(View.VISIBLE);
                    // The first IR socket row that is bound starts the query. The flag is cleared
                    // right after the thread starts, so rows bound while the query runs do not
                    // start another one.
                    if (reqIirVerTag) {

                        // the latest version is queried only once
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // A null reply, returned on a network exception, ends the thread
                                // with no change.
                                String req = reqIirVer(item.getVersion());
                                if (req == null) return;
                                JSONObject jo;
                                try {
                                    jo = new JSONObject(req);

                                    // The reply is expected to hold "product" as a nested JSON
                                    // text that carries version and path.
                                    JSONObject json = new JSONObject(jo.getString("product"));

                                    ver = json.getString("version");
                                    path = json.getString("path");
                                    // Rebinding must run on the handler's thread. Rebinding every
                                    // row recomputes l and p with the new ver.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Calls the notifyDataSetChanged of this adapter, the
                                            // enclosing anonymous adapter instance.
                                            notifyDataSetChanged();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        reqIirVerTag = false;
                    }

                } else {
                    tvIirUpgrade.setVisibility(View.INVISIBLE);
                }

                final ImageView figure = (ImageView) helper.findView(R.id.iv_dev_icon);
                Button modify = (Button) helper.findView(R.id.btn_dev_modify);
                Button delete = (Button) helper.findView(R.id.btn_dev_delete);

                // Opens S_DevModifyActivity with the entity in a bundle. is_modify is set both in
                // the bundle and on the intent, add_or_unadd is 0, and the request code is 1.
                modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, S_DevModifyActivity.class);
                        Bundle dev_bl = new Bundle();
                        dev_bl.putSerializable("dev_info_entity", item);
                        dev_bl.putBoolean("is_modify", true);
                        dev_bl.putInt("add_or_unadd", 0);
                        intent.putExtra("dev_bundle", dev_bl);
                        intent.putExtra("is_modify", true);
                        context.startNewActivity(intent, 1);
                    }
                });

                // IR sockets get their own warning text; every other type shares the re_roo text.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        String hint = XHCApplication
                                .getStringResources(item.getDev_type() == SHDevType.IirSocket.getTypeValue()
                                || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue() ? R.string.dev_iir_del_to_warn
                                : R.string.re_roo);
                        PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), hint, v,
                                new PopupClickListener() {

                                    @Override
                                    public void onClick(PopupWindow pWindow, Object obj) {
                                        // The dialog is dismissed first. The deletion then
                                        // branches into four paths by device type.
                                        if (pWindow != null) {
                                            pWindow.dismiss();
                                        }

                                        // A custom IR remote first loads its stored key ids. It
                                        // then sends them with request type 2 to the device's
                                        // ipaddr, and the reply is handed to delInitView.
                                        if (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {

                                            SmallHostRepository.getInstance().loadIrKeysByDevice(item.getDeviceid(), new ResultCallback() {

                                                @Override
                                                public void onSuccess(Object result) {
                                                    // Unboxes the list of key ids into an int array for
                                                    // buildKeysJson. An empty list gives an empty array.
                                                    ArrayList<Integer> key = (ArrayList<Integer>) result;
                                                    int[] keys = new int[key.size()];
                                                    for (int l = 0; l < keys.length; l++) {
                                                        keys[l] = key.get(l);
                                                    }
                                                    try {
                                                        String pararms = JsonMessages.buildKeysJson(
                                                                new JSONObject(item.getStates()).getString("ipaddr"), item.getDeviceid(), keys);
                                                        SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(), pararms,
                                                                2, new ResultCallback() {

                                                                    @Override
                                                                    public void onSuccess(Object result) {
                                                                        try {
                                                                            // iirDevId is read from the same reply that
                                                                            // delInitView parses, so the id check there matches
                                                                            // this reply.
                                                                            iirDevId = new JSONObject(result.toString()).getInt("deviceid");
                                                                            delInitView(result.toString());
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(String errorType, Object errorResult) {
                                                                        try {
                                                                            // A failure whose result is "device no exit" is
                                                                            // handled like a success, so the local record is
                                                                            // still cleaned up.
                                                                            if ("device no exit"
                                                                                    .equals(new JSONObject(errorResult.toString()).getString("result"))) {
                                                                                iirDevId = new JSONObject(errorResult.toString()).getInt("deviceid");
                                                                                delInitView(errorResult.toString());
                                                                            }

                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }, true, 3000, XHCApplication.getStringResources(R.string.loading));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onFailure(String errorType, Object errorResult) {

                                                }
                                            }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                                        } else if (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()
                                                || item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
                                                || item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()
                                                || item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()
                                                || item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()
                                                || item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
                                            // Remotes built from an IR library reload their key
                                            // file first. An empty result means there is nothing
                                            // to send to the device.
                                            try {
                                                SmallHostRepository.getInstance().reloadIrLibrary(item.getDeviceid(), new ResultCallback() {

                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        try {
                                                            // no key file left: only the local record has to go
                                                            if ("".equals(result)) {
                                                                SmallHostRepository.getInstance().deleteDevice(item.getDeviceid(), new ResultCallback() {

                                                                    @Override
                                                                    public void onSuccess(Object result) {

                                                                        // Removes the device from its room's cached list.
                                                                        // initDev then redraws that room from the cache.
                                                                        Iterator<SHDeviceInfoEntity> iterator = drArray.get(item.getRoomid()).iterator();
                                                                        while (iterator.hasNext()) {
                                                                            if (iterator.next().getDeviceid() == item.getDeviceid()) {
                                                                                iterator.remove();
                                                                            }
                                                                        }
                                                                        initDev(item.getRoomid());
                                                                    }

                                                                    @Override
                                                                    public void onFailure(String errorType, Object errorResult) {

                                                                    }
                                                                }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                                                            } else {
                                                                // The reply supplies the key file name and device
                                                                // id. These are combined with the device's ipaddr
                                                                // and sent with request type 2.
                                                                JSONObject jo = new JSONObject(result.toString());

                                                                JSONObject job = new JSONObject(item.getStates());
                                                                String param = JsonMessages.buildKeyFileJson(job.getString("ipaddr"),
                                                                        jo.getString("m_keyfile"), jo.getInt("device_id"));
                                                                SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(), param,
                                                                        2, new ResultCallback() {

                                                                            @Override
                                                                            public void onSuccess(Object result) {
                                                                                try {
                                                                                    iirDevId = new JSONObject(result.toString()).getInt("deviceid");
                                                                                    delInitView(result.toString());
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(String errorType, Object errorResult) {

                                                                            }
                                                                        }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String errorType, Object errorResult) {

                                                    }
                                                }, true, 3000, XHCApplication.getStringResources(R.string.loading));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else if (item.getDev_type() == SHDevType.IirSocket.getTypeValue() || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {

                                            // IR sockets send only their ipaddr, with request type
                                            // 1. The reply goes to delInitView.
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("ipaddr", new JSONObject(item.getStates()).getString("ipaddr"));
                                                SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(), json.toString(),
                                                        1, new ResultCallback() {

                                                            @Override
                                                            public void onSuccess(Object result) {
                                                                try {
                                                                    iirDevId = new JSONObject(result.toString()).getInt("deviceid");
                                                                    delInitView(result.toString());
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(String errorType, Object errorResult) {

                                                            }
                                                        }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {

                                            // Every other type is updated with its name, its id
                                            // and 0. The deviceid in the reply then decides which
                                            // cached entry is removed.
                                            SmallHostRepository.getInstance().updateDevice(item.getDevicename(), item.getDeviceid(), 0, new ResultCallback() {

                                                @Override
                                                public void onSuccess(Object result) {

                                                    ToastUtil.showResToast(context, R.string.delete_successful);
                                                    try {

                                                        int id = new JSONObject((String) result).getInt("deviceid");

                                                        // Scans every cached room and stops at the first
                                                        // match. The selected room is redrawn only when a
                                                        // match is found.
                                                        for (int key : drArray.keySet()) {
                                                            List<SHDeviceInfoEntity> dev = drArray.get(key);
                                                            for (int i = 0; i < dev.size(); i++) {
                                                                if (dev.get(i).getDeviceid() == id) {
                                                                    dev.remove(i);
                                                                    drArray.put(key, dev);
                                                                    updataView(roomid_selected);
                                                                    return;
                                                                }
                                                            }

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } finally {

                                                        // The dialog is dismissed again here, whether or not
                                                        // parsing succeeded.
                                                        if (pWindow != null) {
                                                            pWindow.dismiss();
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onFailure(String errorType, Object errorResult) {

                                                }
                                            }, true, 3000, context.getResources().getString(R.string.deleting));

                                        }

                                    }
                                });

                    }
                });
                if (item != null) {

                    name.setText(item.getDevicename());

                    GlobalConstant.loadDevDraw(context, item, figure);
                    tv_dev_type_name.setText(GlobalConstant.getDevTpye(item));
                    tv_dev_type_version.setText(item.getVersion());
                }

            }
        };
        listView.setAdapter(adapter);
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("iir_learn_del");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Data is reloaded on every resume, including the return from S_DevModifyActivity, so edits
     * show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // Cancels pending requests and resets page tracking, the room accumulator and the whole
        // device cache before asking for the rooms.
        DeviceDataManager.getInstance().cancelRequests();
        roomRecvierCallBack = new RoomRecvierCallBack();

        totalList.clear();
        roomlist.clear();
        drArray.clear();

        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // The returned list replaces roomList. The UI is updated only when initView has
                // already built the room adapter.
                roomList = (List<SHRoomInfoEntity>) result;
                if (roomadpter != null) {
                    roomadpter.setmDatas(roomList);
                    roomadpter.notifyDataSetChanged();

                    if (roomList.size() == 0) {
                        lyDevNull.setVisibility(View.VISIBLE);
                        lyDevShow.setVisibility(View.GONE);
                    } else {
                        lyDevNull.setVisibility(View.GONE);
                        lyDevShow.setVisibility(View.VISIBLE);
                        // Keeps an earlier selection across resumes and falls back to the first
                        // room only when none was chosen.
                        if (roomid_selected == 0) {
                            roomid_selected = roomList.get(0).getRoomid();
                        }
                        // Loads the devices of the room at the remembered strip position. Because
                        // drArray was just cleared, this goes to the network.
                        initDev(roomList.get(room_selected).getRoomid());

                    }

                }

            }

            @Override
            public void onFailure(String errorType, Object errorResult) {

            }
        }, true, 3000, "");

    }

    /**
     * Shows the devices of room id, from drArray when it is cached, otherwise from a network load
     * whose result is cached for the next visit.
     */
    private void initDev(final int id) {

        // rooms already loaded are served from the cache
        if (drArray.get(id) != null) {
            // A cache hit clears the pending tag, so any network reply still on its way is ignored
            // instead of overwriting this room.
            updataDataTag = false;
            showDev(drArray.get(id));
            devRoomList = drArray.get(id);

        } else {
            Log.i("happy", "--------------id-  = ----" + id);
            updataDataTag = true;
            // Loads the devices of room id with the extra arguments 2 and 1, without the
            // repository's progress flag.
            SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    // Dropped when the user switched to a cached room while this load was running.
                    if (!updataDataTag) {
                        return;
                    }
                    devRoomList = (List<SHDeviceInfoEntity>) result;
                    // The cache keeps a copy, so the list bound now and the cached list are
                    // separate objects on this path.
                    List<SHDeviceInfoEntity> dData = new ArrayList<SHDeviceInfoEntity>();
                    dData.addAll(devRoomList);
                    if (showDev(devRoomList)) {
                        // The cache key comes from the first device's roomid rather than from id.
                        // An empty result is not cached, because showDev returns false, so empty
                        // rooms are fetched again on each visit.
                        drArray.put(devRoomList.get(0).getRoomid(), dData);
                    }
                }

                @Override
                public void onFailure(String errorType, Object errorResult) {

                }
            }, false, 3000, XHCApplication.getStringResources(R.string.loading_data), id, 2, 1);
        }
    }

    /**
     * Thin wrapper used after a deletion and on a room click.
     */
    private void updataView(int id) {
        initDev(id);
    }

    /**
     * Binds data to the list and toggles between the list and the add-device prompt. Returns true
     * only when data is non-empty.
     */
    private boolean showDev(List<SHDeviceInfoEntity> data) {
        if (adapter != null) {
            adapter.setmDatas(data);
            adapter.notifyDataSetChanged();
        }
        if (data.size() > 0) {
            add_dev_ll.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            return true;
        } else {
            add_dev_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * Sorts the list in place through ObjectSorter by the named field, with the flag set to true.
     */
    private <T> void rankList(List<T> Data, String rule) {
        ObjectSorter sorter = new ObjectSorter();
        sorter.sort(Data, true, rule);
    }

    /**
     * Created anew in initData.
     */
    private RoomRecvierCallBack roomRecvierCallBack;

    /**
     * Collects the pages of the room query. When it finishes, it stores the sorted rooms, starts
     * the device query and refreshes the strip.
     */
    private class RoomRecvierCallBack extends ResultCallback {
        @Override
        public void onSuccess(Object result) {

            com.alibaba.fastjson.JSONObject job = JSON.parseObject(result.toString());
            int curpage = job.getIntValue("curpage");
            int totalpage = job.getIntValue("totalpage");
            // Uses the same duplicate-page and counting rules as the device callback, on the
            // shared totalList.
            if (totalpage != 0) {
                if (totalList.contains(curpage)) {
                    return;
                }
                totalList.add(curpage);
            }

            Log.e("devinfo", "curpage = " + curpage + " totalpage = " + totalpage);

            if (job.containsKey("roomlist")) {
                ArrayList<SHRoomInfoEntity> room_list = new ArrayList<SHRoomInfoEntity>();
                JSONArray dev_array = job.getJSONArray("roomlist");
                room_list = (ArrayList<SHRoomInfoEntity>) JSON.parseArray(dev_array.toJSONString(), SHRoomInfoEntity.class);
                roomlist.addAll(room_list);
            }
            // Completion also needs the last page to arrive last. With totalpage 2, receiving page
            // 2 and then page 1 never completes, because curpage 1 is not 2 when the count reaches
            // 2.
            if (curpage == totalpage && totalList.size() == totalpage) {
                rankList(roomlist, "roomid");

                // Stores the sorted rooms in mCache under a fixed key.
                mCache.put("com.syrora.minihostsh_room_List", roomlist);

                // The message is handled only after this method returns. roomList is therefore
                // refilled before the device query starts.
                mHandler.sendEmptyMessage(1);
                roomList.clear();
                roomList.addAll(roomlist);

                if (roomList != null) {
                    if (roomList.size() > 0) {
                        if (roomid_selected == 0) {
                            roomid_selected = roomList.get(0).getRoomid();
                        }
                    }
                    if (roomadpter != null) {
                        roomadpter.setmDatas(roomList);
                        roomadpter.notifyDataSetChanged();
                    }
                }

            }

        }

        @Override
        public void onFailure(String errorType, Object errorResult) {

        }
    }

    /**
     * Performs a blocking GET, so it must run off the main thread. It returns the body when the
     * status is 200, an empty string for any other status, and null on an exception. The ver
     * argument is not used in the request.
     */
    private String reqIirVer(String ver) {
        URL url;
        try {
            url = new URL(iirVerUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int responseCode = conn.getResponseCode();
            StringBuffer sBuffer = new StringBuffer();
            // For a status other than 200 the caller gets "", and parsing that as a JSONObject
            // throws a JSONException, which the caller catches.
            if (200 == responseCode) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line);
                }

                reader.close();
            }
            Log.i("happy", "--------------------------------ir updata = " + sBuffer.toString());
            conn.disconnect();
            return sBuffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies a delete reply that carries deviceid and delcontrol. Value 2 also deletes the device
     * record, 1 removes every device with the same address from the shown room, and 3 only drops
     * the entry from the cache. Any other value changes nothing.
     */
    private void delInitView(String result) {
        JSONObject joo;
        try {
            joo = new JSONObject(result);
            int irId = joo.getInt("deviceid");

            Log.i("happy", "-----------------------------------------iir id = " + irId + "----------------------------id zj=" + iirDevId);
            // Replies for any device other than the one whose delete was requested are ignored.
            if (iirDevId == irId) {
                int means = joo.getInt("delcontrol");
                if (means == 2) {

                    // Deletes the device record, then removes the entry from whichever cached room
                    // holds it and redraws the selected room.
                    SmallHostRepository.getInstance().deleteDevice(irId, new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {

                            for (int key : drArray.keySet()) {
                                List<SHDeviceInfoEntity> dd = drArray.get(key);
                                for (int i = 0; i < dd.size(); i++) {
                                    if (dd.get(i).getDeviceid() == iirDevId) {
                                        dd.remove(i);
                                        drArray.put(key, dd);
                                        updataView(roomid_selected);
                                        return;
                                    }
                                }

                            }

                        }

                        @Override
                        public void onFailure(String errorType, Object errorResult) {

                        }
                    }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                } else if (means == 1) {

                    // drop every device that shares the removed device's address
                    String ipAddr = "";
                    // When the removed device is not in devRoomList, ipAddr stays empty, and only
                    // devices whose extreadd equals "" are removed.
                    for (SHDeviceInfoEntity item : devRoomList) {
                        if (item.getDeviceid() == irId) {
                            ipAddr = item.getExtreadd();
                            break;
                        }
                    }

                    // The room id comes from the first shown device, so devRoomList must not be
                    // empty here. The filtered list is stored back under that id and bound
                    // directly, without going through initDev.
                    int roomId = devRoomList.get(0).getRoomid();
                    Iterator<SHDeviceInfoEntity> it = devRoomList.iterator();
                    while (it.hasNext()) {
                        SHDeviceInfoEntity entity = it.next();
                        if (entity.getExtreadd().equals(ipAddr)) {
                            it.remove();
                        }
                    }
                    drArray.put(roomId, devRoomList);

                    adapter.setmDatas(devRoomList);
                    adapter.notifyDataSetChanged();
                    return;
                } else if (means == 3) {

                    // Removes only the matching entry from the cache, without any deleteDevice
                    // call, then redraws the selected room.
                    for (int l : drArray.keySet()) {
                        List<SHDeviceInfoEntity> list = drArray.get(l);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getDeviceid() == iirDevId) {
                                list.remove(i);
                                drArray.put(l, list);
                                updataView(roomid_selected);
                                return;
                            }
                        }

                    }

                }

            } else {
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Balances the registerReceiver call in init, which runs from onCreateView.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any progress dialog left open, such as the 30-second upgrade dialog.
        context.stopProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the lists and adapters. initView builds them again when the view is recreated, and
        // the null checks on the adapters skip UI updates from callbacks that arrive meanwhile.
        recvierCallBack = null;
        if (roomList != null) {
            roomList = null;
        }
        if (devList != null) {
            devList = null;
        }
        if (devRoomList != null) {
            devRoomList = null;
        }
        if (roomadpter != null) {
            roomadpter = null;
        }
        if (adapter != null) {
            adapter = null;
        }

    }

    /**
     * lyDevNull and lyDevShow name this method through click = "onClick", and it does nothing.
     */
    @Override
    public void onClick(View v) {

    }

}
