/*
 * Shows a list of device messages and fills in each one's device name, room and type from cached
 * device and room lists. On creation, the views are built and the adapter is bound to listData.
 * Cached rooms, devices and messages for the current user and host address are then loaded, and
 * the broadcast receiver is registered. If no device list is cached, a paged device query refills
 * devList in the background. A broadcast replaces the message list. updateShow joins messages to
 * devices and rooms, and it must run after roomList and devList are non-null.
 */
package com.syrora.smallhost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHAirnutMsgEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHMsgInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class S_MsgManageActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_msg_list)
    ListView listView;
    @ViewInject(id = R.id.ly_msg_show)
    PercentLinearLayout ly_msg_show;
    @ViewInject(id = R.id.ly_msg_null)
    PercentLinearLayout ly_msg_null;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;
    // 头部
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    /**
     * Holds the list passed in at construction; later lists are handed over with setmDatas before
     * notifyDataSetChanged.
     */
    private SimpleListAdapter<SHAirnutMsgEntity> adapter;
    private SimpleDateFormat sdformat;
    // 存储列表
    private List<SHAirnutMsgEntity> listData = new ArrayList<SHAirnutMsgEntity>();

    private List<SHRoomInfoEntity> roomList = null;
    /**
     * Holds only devices whose room id is non-zero when filled by the device query; initData sets
     * it from the cache or to an empty list, so it is non-null before updateShow runs.
     */
    private List<SHDeviceInfoEntity> devList = null;

    private SHMsgInfoEntity<SHAirnutMsgEntity> msgInfoEntity;

    private String userName;
    private String cur_mac;

    /**
     * 接收消息更新广播，刷新消息列表界面
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the message-update action is handled, even though the filter registers only
            // that action.
            if ("com.syrora.dorsavan_sh_arinut_update_msg".equals(intent.getAction())) {
                // This empties the list object the adapter currently shows, before the reference
                // is swapped for the broadcast's list.
                if (listData != null)
                    listData.clear();
                Bundle msgBundle = intent.getBundleExtra("airnut_update_bundle");
                msgInfoEntity = (SHMsgInfoEntity<SHAirnutMsgEntity>) msgBundle
                        .getSerializable("airnut_update_info");
                listData = msgInfoEntity.getListdata();
                if (listData == null)
                    listData = new ArrayList<SHAirnutMsgEntity>();
                // An empty broadcast list leaves both panels in whatever state they had; only a
                // non-empty one switches to the list view and runs the device and room join.
                if (listData.size() > 0) {
                    ly_msg_show.setVisibility(View.VISIBLE);
                    ly_msg_null.setVisibility(View.GONE);
                    updateShow();
                }
                // Runs for empty lists too, so the adapter never keeps the list that was just
                // cleared.
                adapter.setmDatas(listData);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads timeStamp as seconds: 90 becomes 90000 ms before formatting with sdformat, which
     * initData must have created first. A value of 0 gives an empty string.
     */
    private String formatData(long timeStamp) {
        if (timeStamp == 0)
            return "";
        String date = sdformat.format(new Date(timeStamp * 1000L)); // 时间戳转换成时间
        return date;
    }

    /**
     * Collects the page numbers already handled for the current query, so a repeated page is
     * skipped and completion can be counted.
     */
    private List<Integer> totalList = new ArrayList<Integer>();
    /**
     * Accumulates devices across all pages of one query; it is filtered into devList only once
     * every page has arrived.
     */
    private List<SHDeviceInfoEntity> devicelist = new ArrayList<SHDeviceInfoEntity>();

    private DevRecvierCallBack recvierCallBack;

    /**
     * Replaces the callback and clears the page and device accumulators, so a new query never
     * mixes with pages from an earlier one.
     */
    private void getDevList() {
        recvierCallBack = null;
        recvierCallBack = new DevRecvierCallBack();
        totalList.clear();
        devicelist.clear();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", "device_manager");
        map.put("command", "query");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("tablename", "device");
        map.put("updatetime", "0");

        DeviceDataManager.getInstance().sendRequestWithCallback(map,
                recvierCallBack);

    }

    private class DevRecvierCallBack extends ResultCallback {

        @Override
        public void onSuccess(Object result) {

            JSONObject object = JSON.parseObject(result.toString());

            int curpage = object.getIntValue("curpage");
            int totalpage = object.getIntValue("totalpage");

            // A page seen twice returns here before its devices are added, so duplicates never
            // enter devicelist and never count twice toward completion.
            if (totalpage != 0) {
                if (totalList.contains(curpage))
                    return;
                totalList.add(curpage);
            }
            Log.e("devinfo", "curpage = " + curpage + " totalpage = "
                    + totalpage);
            if (object.containsKey("devicelist")) {

                List<SHDeviceInfoEntity> dev_list = new ArrayList<SHDeviceInfoEntity>();

                JSONArray array = object.getJSONArray("devicelist");

                Log.e("devinfo", "dev_list size = " + array.size());

                String tempStr = array.toJSONString();

                dev_list = JSON
                        .parseArray(tempStr, SHDeviceInfoEntity.class);

                devicelist.addAll(dev_list);
            }

            // The list is final only when every page number has been seen, in any order. For
            // example, with totalpage 3, pages 1, 2 and 3 must all have arrived. An
            // unpaged reply (totalpage 0, curpage 0) completes at once.
            if (totalList.size() == totalpage && (totalpage > 0 || curpage == totalpage)) {
                // Only reached once the last missing page arrives, so the dialog stays up across a
                // partial reply.
                context.stopProgressDialog();

                // The existing devList object is cleared and refilled rather than replaced, so
                // every other holder of that list reference sees the new contents.
                if (devList != null) {
                    devList.clear();
                } else {
                    devList = new ArrayList<SHDeviceInfoEntity>();
                }

                for (int i = 0; i < devicelist.size(); i++) {
                    // Devices with room id 0 are dropped and never take part in the
                    // message-to-device join.
                    if (devicelist.get(i).getRoomid() != 0) {
                        devList.add(devicelist.get(i));
                    }
                }
                updateShow();
            }

        }

        @Override
        public void onFailure(String errorno, Object strmsg) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before initData, since initData may call updateShow, which needs the
        // adapter and the list view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_msg_rcv);
        initViews();
        initData();
        registerListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);

        recvierCallBack = null;
    }

    @Override
    protected void initViews() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.message_title));
        iv_tap_right.setImageResource(R.drawable.s_top_right_more);
        // Built with the initial empty listData; initData and the receiver swap in later lists.
        adapter = new SimpleListAdapter<SHAirnutMsgEntity>(context, listData,
                R.layout.item_s_msg_airnut) {

            @Override
            public void convert(CommonViewHolder helper, SHAirnutMsgEntity item,
                                int position) {
                PercentLinearLayout layout_dev_item = (PercentLinearLayout) helper
                        .findView(R.id.layout_dev_item);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_dev_item
                        .getLayoutParams();
                // Each row is one ninth of the screen height with integer division: on a
                // 1920-pixel screen, 1920 * 1 / 9 gives 213.
                params.height = (ScreenUtil.getScreenHeight(S_MsgManageActivity.this.context)) * 1 / 9;
                layout_dev_item.setLayoutParams(params);

                TextView tv_update_time = (TextView) helper.findView(R.id.tv_update_time);
                TextView tv_dev_state = (TextView) helper.findView(R.id.tv_dev_state);
                TextView tv_dev_name = (TextView) helper.findView(R.id.tv_dev_name);


                if (null != item) {

                    // Both names come from updateShow's join; a message that matched no device or
                    // room shows whatever those fields held before.
                    tv_dev_name.setText("  " + item.getRoom_name() + "-"
                            + item.getDev_name()  );

                    tv_dev_state.setText("  "
                            + XHCApplication
                            .getStringResources(R.string.air_good));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tap_right:
                // 进行消息推送限制
                Intent intent = new Intent();
                intent.setClass(context, S_MsgLimitManageActivity.class);
                // Request code 1 is passed along when opening the push-limit screen.
                startNewActivity(intent, 1);
                break;
            case R.id.lv_left_tab:
                this.finish();
                break;

            default:
                break;
        }
    }

    private void initData() {
        sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Rooms come only from the cache; a miss gives an empty list, so no message gets a room
        // name.
        roomList = (List<SHRoomInfoEntity>) mCache.getObject("com.syrora.minihostsh_room_List");
        if (roomList == null)
            roomList = new ArrayList<SHRoomInfoEntity>();
        devList = (List<SHDeviceInfoEntity>) mCache.getObject("com.syrora.minihostsh_dev_added_List");
        // devList is set to an empty list before the query, so updateShow can run safely before
        // the reply arrives.
        if (devList == null) {
            devList = new ArrayList<SHDeviceInfoEntity>();
            getDevList();
        }

        // userName is set only when the preference exists; otherwise it stays null and the message
        // cache is never read.
        if (context.getFromSharedPreferences("com.syrora.dorsavan_userinfo",
                "curUserName") != null) {
            userName = (String) context.getFromSharedPreferences(
                    "com.syrora.dorsavan_userinfo", "curUserName");
        }
        cur_mac = XHCAppConfig.SH_Cur_Mac;

        // The cached messages are keyed by the fixed prefix plus the user name plus the host
        // address: user "u1" and address "m1" give the prefix followed by "u1m1".
        if (!StringValidator.isEmptyOrNull(cur_mac)
                && !StringValidator.isEmptyOrNull(userName)) {
            msgInfoEntity = (SHMsgInfoEntity<SHAirnutMsgEntity>) mCache
                    .getObject("com.syrora.dorsavan_sh_arinut_update_msg"
                            + userName + cur_mac);

            // 缓存中没有消息时按空列表处理
            listData = msgInfoEntity != null ? msgInfoEntity.getListdata() : null;
            // A cache miss or a null inner list shows the empty panel; a non-empty list switches
            // to the list panel below.
            if (listData == null) {
                listData = new ArrayList<SHAirnutMsgEntity>();
                ly_msg_null.setVisibility(View.VISIBLE);
                ly_msg_show.setVisibility(View.GONE);
            }
            if (listData.size() > 0) {
                ly_msg_show.setVisibility(View.VISIBLE);
                ly_msg_null.setVisibility(View.GONE);
                updateShow();
            }
        }
    }

    @Override
    protected void registerListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syrora.dorsavan_sh_arinut_update_msg");
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }



    /**
     * Runs two nested-loop joins in place on listData. The first matches deviceid against devList
     * and copies the device's name, room id, extra field and type. The second uses that room id to
     * copy the room name from roomList. In both joins the first match wins because of the break.
     */
    void updateShow() {
        for (int i = 0; i < listData.size(); i++) {
            for (int j = 0; j < devList.size(); j++) {
                if (listData.get(i).getDeviceid() == devList.get(j)
                        .getDeviceid()) {
                    listData.get(i).setDev_name(devList.get(j).getDevicename());
                    listData.get(i).setDev_room_id(devList.get(j).getRoomid());
                    listData.get(i).setExtreadd(devList.get(j).getExtreadd());
                    listData.get(i).setDev_type(devList.get(j).getDev_type());
                    break;
                }
            }
        }
        // Must follow the device pass, because it reads the dev_room_id that pass just wrote.
        for (int i = 0; i < listData.size(); i++) {
            for (int j = 0; j < roomList.size(); j++) {
                if (listData.get(i).getDev_room_id() == roomList.get(j)
                        .getRoomid()) {
                    listData.get(i).setRoom_name(roomList.get(j).getRoomname());
                    break;
                }
            }

        }
        // The same list object is re-set and the adapter notified, so the rows redraw with the
        // joined names.
        adapter.setmDatas(listData);
        adapter.notifyDataSetChanged();
    }

}
