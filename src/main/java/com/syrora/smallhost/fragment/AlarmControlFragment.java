/*
 * Shows the alarm security screen: a horizontal bar of four security modes (at home, going out,
 * sleeping, disarm) above a list of sensor devices, where each row shows a lock or unlock icon for
 * the chosen mode. On view creation it builds both adapters, registers a broadcast receiver and
 * then queries the host for the security modes; that reply fills the mode ids and the highlighted
 * tab, then triggers a device load. Tab index, mode value and device mask bit line up: index i
 * stands for mode value 2^i, so index 2 maps to value 4. Selection changes come from the query
 * reply or from the SH_ALARM_UPDATA broadcast, and both adapters read the shared fields
 * security_selected and select_bar when they redraw.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.dev.control.S_ControlActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSecurityModeEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.GestureLockDialog;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmControlFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {
    /**
     * Tab labels, indexed 0 to 3 in the same order as securityIcon and securityID; index 3 is the
     * disarm tab, which the click handler treats differently.
     */
    private String[] securityName = {
        XHCApplication.getStringResources(R.string.at_home),
        XHCApplication.getStringResources(R.string.go_out),
        XHCApplication.getStringResources(R.string.sleeping),
        XHCApplication.getStringResources(R.string.disarm)
    };
    /**
     * Drawable ids for the four tabs, parallel to securityName, so both arrays must keep the same
     * length and order.
     */
    private Integer[] securityIcon = {
        Integer.valueOf(R.drawable.btn_s_select_alarm_home),
        Integer.valueOf(R.drawable.btn_s_select_alarm_out),
        Integer.valueOf(R.drawable.btn_s_select_alarm_sleep),
        Integer.valueOf(R.drawable.btn_s_select_alarm_disalarm)
    };
    /**
     * Adapter for the mode bar; each item is a map holding the keys "security_name" and
     * "security_icon" that convert() reads back.
     */
    private SimpleListAdapter<HashMap<String, Object>> adapter;
    private DeviceAdapter deviceAdapter;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.hlv_alarm_control)
    HorizontalListView hllistview;
    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;
    /**
     * Rows for the mode bar, built once in initView from the two parallel arrays.
     */
    private List<HashMap<String, Object>> list_mdata;
    @ViewInject(click = "onClick", id = R.id.ly_alarm_lv_root)
    PercentLinearLayout ly_alarm_lv_root;
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;
    /**
     * Sensor devices shown in the list; DeviceAdapter.getView reads this field directly, so
     * replacing it changes what rows draw even before setList is called.
     */
    private List<SHDeviceInfoEntity> devList;
    /**
     * Rooms used to fill each device's room name by matching roomid; kept non-null so the join
     * loops can run.
     */
    private List<SHRoomInfoEntity> roomList;
    private SHDeviceInfoEntity selectEntity;
    private boolean inited;
    private boolean is_rcv_change;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Maps a tab index to the host's security mode id; every slot is 0 until querySecurityModes
     * returns exactly four modes.
     */
    private int[] securityID;
    /**
     * Tab index whose bit is tested against each device's security_mode mask when drawing lock
     * icons.
     */
    private int select_bar;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(click = "onClick", id = R.id.tv_tab_right)
    TextView tvTabRight;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    /**
     * Index of the highlighted tab; -1 means none is highlighted, which is the state before the
     * first mode query reply.
     */
    private int security_selected = -1;
    private List<SHSecurityModeEntity> securityList;
    /**
     * Listens for SH_ALARM_UPDATA and moves the highlight to the mode carried in the
     * "sh_alarm_modify" extra; a missing extra reads as -1 and is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GlobalConstant.SH_ALARM_UPDATA) && intent.getIntExtra("sh_alarm_modify", -1) != -1) {
                AlarmControlFragment.this.is_rcv_change = true;
                // The extra is 1-based, so a value of 2 becomes index 1 (going out); an extra of 0
                // gives -1, which clears the highlight.
                AlarmControlFragment.this.security_selected = intent.getIntExtra("sh_alarm_modify", 0) - 1;
                // Keeps the lock-icon bit in step with the highlighted tab so both lists redraw
                // for the same mode.
                AlarmControlFragment.this.select_bar = AlarmControlFragment.this.security_selected;
                AlarmControlFragment.this.adapter.notifyDataSetChanged();
                AlarmControlFragment.this.is_rcv_change = false;
                AlarmControlFragment.this.deviceAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * List adapter for sensor rows; it keeps one inflated view per position in temp and reuses
     * that instead of convertView, so each row's view lives as long as the adapter.
     */
    public class DeviceAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater layoutInflater;
        private List<SHDeviceInfoEntity> list = null;
        private SparseArray<View> temp = new SparseArray<>();

        /**
         * Keeps the given list for getCount and getItem, while getView reads the fragment's
         * devList; the two hold the same items only after setList is called with devList.
         */
        public DeviceAdapter(List<SHDeviceInfoEntity> list, Context context) {
            this.list = list;
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void setList(List<SHDeviceInfoEntity> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size() == 0 ? 0 : this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (AlarmControlFragment.this.devList == null) {
                return null;
            }
            // Position indexes the fragment's devList, so getCount must not run past it; setList
            // and devList need to refer to the same list.
            int dev_type = AlarmControlFragment.this.devList.get(position).getDev_type();
            // A view built for a position is reused on every later call for that position.
            View tempView = this.temp.get(position);
            if (tempView == null) {
                tempView = this.layoutInflater.inflate(R.layout.item_s_alarm_control, parent, false);
                this.temp.put(position, tempView);
            }
            PercentLinearLayout layout_item = (PercentLinearLayout) tempView.findViewById(R.id.layout_alarm_item_root);
            LinearLayout.LayoutParams root_params = (LinearLayout.LayoutParams) layout_item.getLayoutParams();
            // Row height is a fixed fraction of the list root, for example a 660 px root gives 120
            // px rows, so about five and a half rows fit; a root not yet laid out has height 0 and
            // gives 0-high rows.
            root_params.height = (int) (((double) AlarmControlFragment.this.ly_alarm_lv_root.getHeight()) / 5.5d);
            layout_item.setLayoutParams(root_params);
            SHDeviceInfoEntity devInfoEntity = AlarmControlFragment.this.devList.get(position);
            PercentLinearLayout certain_indi = (PercentLinearLayout) tempView.findViewById(R.id.ly_alarm_lock);
            TextView tv_alarm_dev_name = (TextView) tempView.findViewById(R.id.tv_alarm_dev_name);
            TextView tv_alarm_dev_room = (TextView) tempView.findViewById(R.id.tv_alarm_dev_room);
            ImageView img_alarm_lock = (ImageView) tempView.findViewById(R.id.iv_sucerity_type);
            if (devInfoEntity != null) {
                tv_alarm_dev_name.setText(devInfoEntity.getDevicename());
                tv_alarm_dev_room.setText(StringValidator.isEmptyOrNull(devInfoEntity.getRoomName()) ? "" : "(" + devInfoEntity.getRoomName() + ")");
                // bit of the selected security mode in the device's mode mask
                int power = (int) Math.pow(2.0d, (double) AlarmControlFragment.this.select_bar);
                img_alarm_lock.setImageResource((devInfoEntity.getSecurity_mode() & power) == 0 ? R.drawable.s_alarm_unlock
                        : R.drawable.s_alarm_lock);
            }
            return tempView;
        }
    }

    /**
     * Registers this fragment as the activity's back-press handler and turns on interception, so
     * back goes to onbackForward; onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }

    /**
     * The order matters: views must be injected before they are touched, and both adapters must
     * exist before initdata, because its async callbacks call notifyDataSetChanged and setList on
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_alarm_control, container, false);
        BaseActivity.initInjectedView(this, view);
        this.fragmentManager = this.context.getSupportFragmentManager();
        this.tvTitle.setText(XHCApplication.getStringResources(R.string.security_title));
        this.tvTabRight.setText(XHCApplication.getStringResources(R.string.alarm_note));
        initView();
        initDevView();
        registerListeners();
        initdata();
        return view;
    }

    /**
     * Builds the mode bar and its click handling; the highlight follows security_selected, not the
     * clicked item.
     */
    private void initView() {
        this.list_mdata = new ArrayList<>();
        for (int i = 0; i < this.securityName.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("security_name", this.securityName[i]);
            map.put("security_icon", this.securityIcon[i]);
            this.list_mdata.add(map);
        }
        this.adapter = new SimpleListAdapter<HashMap<String, Object>>(this.context, this.list_mdata, R.layout.item_s_security_control) {
            @Override
            public void convert(CommonViewHolder holder, HashMap<String, Object> bean, int position) {
                PercentFrameLayout room_item = (PercentFrameLayout) holder.findView(R.id.layout_dev_room_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) room_item.getLayoutParams();
                // Each tab takes a quarter of the screen width, so exactly four tabs fill the bar;
                // the height copies the bar's current measured height.
                params.width = (ScreenUtil.getScreenWidth(AlarmControlFragment.this.context) * 1) / 4;
                params.height = AlarmControlFragment.this.hllistview.getHeight();
                room_item.setLayoutParams(params);
                TextView tv_room_name = (TextView) holder.findView(R.id.tv_room_name);
                ImageView iv_room_type = (ImageView) holder.findView(R.id.iv_room_type);
                if (bean != null) {
                    tv_room_name.setText(bean.get("security_name").toString());
                    iv_room_type.setImageResource(((Integer) bean.get("security_icon")).intValue());
                    // Only the tab at security_selected gets the highlight background, white text
                    // and enabled icon; it returns early so the unselected styling below is
                    // skipped.
                    if (AlarmControlFragment.this.security_selected == position) {
                        room_item.setBackgroundDrawable(AlarmControlFragment.this.context.getResources().getDrawable(R.color.s_text_host));
                        tv_room_name.setTextColor(AlarmControlFragment.this.context.getResources().getColor(R.color.white));
                        iv_room_type.setEnabled(true);
                        return;
                    }
                    room_item.setBackgroundDrawable(AlarmControlFragment.this.context.getResources().getDrawable(R.color.bg_transparency));
                    tv_room_name.setTextColor(AlarmControlFragment.this.context.getResources().getColor(R.color.s_text_wifi_ip));
                    iv_room_type.setEnabled(false);
                }
            }
        };
        this.hllistview.setAdapter(this.adapter);
        // Clicking the tab that is already active does nothing, except disarm, which can always be
        // tapped again.
        this.hllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AlarmControlFragment.this.security_selected == position && position != 3) {
                    return;
                }
                // Disarm goes through the gesture lock dialog; the other modes are sent straight
                // to the host using the id from securityID.
                if (position == 3) {
                    AlarmControlFragment.this.setAlarmType(AlarmControlFragment.this.securityID[3]);
                } else {
                    SmallHostRepository.getInstance().modifySecurityMode(AlarmControlFragment.this.securityID[position], "", new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only redraws; the highlighted tab itself changes when
                            // security_selected is set, by the broadcast receiver or the mode
                            // query.
                            AlarmControlFragment.this.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorCode, Object obj) {
                        }
                    }, true, 3000L, "");
                }
            }
        });
    }

    /**
     * Starts devList empty and shows the empty-device view; the load callbacks later fill the list
     * and hide that view when sensors are found.
     */
    private void initDevView() {
        if (this.devList != null) {
            this.devList.clear();
        } else {
            this.devList = new ArrayList<>();
        }
        List<SHDeviceInfoEntity> tmpList = new ArrayList<>();
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).getDev_type() == SHDevType.Sensor.getTypeValue()) {
                this.devList.add(tmpList.get(i));
            }
        }
        this.lyDevNull.setVisibility(0);
        // roomList must be non-null before the join loop and before initData's loop, which reads
        // its size.
        if (this.roomList == null) {
            this.roomList = new ArrayList<>();
        }
        for (int k = 0; k < this.devList.size(); k++) {
            for (int i2 = 0; i2 < this.roomList.size(); i2++) {
                if (this.devList.get(k).getRoomid() == this.roomList.get(i2).getRoomid()) {
                    this.devList.get(k).setRoomName(this.roomList.get(i2).getRoomname());
                }
            }
        }
        // The adapter is built on the same list object as devList, so clearing and refilling
        // devList in place shows up in getView.
        this.deviceAdapter = new DeviceAdapter(this.devList, this.context);
        this.listView.setAdapter(this.deviceAdapter);
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Registers the alarm broadcast receiver on the host context (paired with unregisterReceiver
     * in onDestroyView) and sets device row clicks.
     */
    protected void registerListeners() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(GlobalConstant.SH_ALARM_UPDATA);
        this.context.registerReceiver(this.receiver, myIntentFilter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmControlFragment.this.selectEntity = AlarmControlFragment.this.devList.get(position);
                // Only device types 3, 6, 208 and 209 open the control screen; taps on other rows
                // are ignored.
                if (AlarmControlFragment.this.selectEntity.getDev_type() == 3 || AlarmControlFragment.this.selectEntity.getDev_type() == 6 || AlarmControlFragment.this.selectEntity.getDev_type() == 208 || AlarmControlFragment.this.selectEntity.getDev_type() == 209) {
                    Intent intent = new Intent(AlarmControlFragment.this.context, S_ControlActivity.class);
                    intent.putExtra("dev_info_entity", AlarmControlFragment.this.selectEntity);
                    // The device is passed under "dev_info_entity" and the screen is started with
                    // request code 1.
                    AlarmControlFragment.this.context.startNewActivity(intent, 1);
                }
            }
        });
    }

    /**
     * Asks the host for security modes; a success continues with initDevData, while a failure
     * other than "time_out" falls back to loading rooms and then all devices.
     */
    private void initdata() {
        // Allocated before the query so tab clicks made before a reply find a four-slot array of
        // zeros instead of null.
        this.securityID = new int[4];
        SmallHostRepository.getInstance().querySecurityModes("0", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                AlarmControlFragment.this.securityList = (List) obj;
                // Ids and the highlight are taken only when exactly four modes come back; any
                // other count leaves securityID all zero, but initDevData still runs.
                if (AlarmControlFragment.this.securityList.size() == 4) {
                    AlarmControlFragment.this.securityID = new int[4];
                    for (int i = 0; i < AlarmControlFragment.this.securityList.size(); i++) {
                        // Mode values 1, 2, 4 and 8 fill slots 0 to 3; the mode with isoff equal
                        // to 1 is taken as active, so a value-4 mode with isoff 1 highlights index
                        // 2 (sleeping). If several are flagged, the last one in the list wins.
                        if (AlarmControlFragment.this.securityList.get(i).getSecuritymodevalue() == 1) {
                            AlarmControlFragment.this.securityID[0] = AlarmControlFragment.this.securityList.get(i).getSecuritymodeid();
                            if (AlarmControlFragment.this.securityList.get(i).getIsoff() == 1) {
                                AlarmControlFragment.this.inited = true;
                                AlarmControlFragment.this.select_bar = 0;
                                AlarmControlFragment.this.security_selected = 0;
                                AlarmControlFragment.this.adapter.notifyDataSetChanged();
                            }
                        } else if (AlarmControlFragment.this.securityList.get(i).getSecuritymodevalue() == 2) {
                            AlarmControlFragment.this.securityID[1] = AlarmControlFragment.this.securityList.get(i).getSecuritymodeid();
                            if (AlarmControlFragment.this.securityList.get(i).getIsoff() == 1) {
                                AlarmControlFragment.this.inited = true;
                                AlarmControlFragment.this.select_bar = 1;
                                AlarmControlFragment.this.security_selected = 1;
                                AlarmControlFragment.this.adapter.notifyDataSetChanged();
                            }
                        } else if (AlarmControlFragment.this.securityList.get(i).getSecuritymodevalue() == 4) {
                            AlarmControlFragment.this.securityID[2] = AlarmControlFragment.this.securityList.get(i).getSecuritymodeid();
                            if (AlarmControlFragment.this.securityList.get(i).getIsoff() == 1) {
                                AlarmControlFragment.this.inited = true;
                                AlarmControlFragment.this.select_bar = 2;
                                AlarmControlFragment.this.security_selected = 2;
                                AlarmControlFragment.this.adapter.notifyDataSetChanged();
                            }
                        } else if (AlarmControlFragment.this.securityList.get(i).getSecuritymodevalue() == 8) {
                            AlarmControlFragment.this.securityID[3] = AlarmControlFragment.this.securityList.get(i).getSecuritymodeid();
                            if (AlarmControlFragment.this.securityList.get(i).getIsoff() == 1) {
                                AlarmControlFragment.this.inited = true;
                                AlarmControlFragment.this.select_bar = 3;
                                AlarmControlFragment.this.security_selected = 3;
                                AlarmControlFragment.this.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                AlarmControlFragment.this.initDevData();
            }

            @Override
            public void onFailure(String errorCode, Object msg) {
                if (!errorCode.equals("time_out")) {
                    AlarmControlFragment.this.initRoomData();
                }
            }
        }, true, 3000L, "");
    }

    /**
     * Replaces roomList with the host's rooms, swaps a null result for an empty list, then loads
     * devices so their room names can be joined.
     */
    private void initRoomData() {
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (AlarmControlFragment.this.roomList == null) {
                    AlarmControlFragment.this.roomList = new ArrayList<>();
                }
                AlarmControlFragment.this.roomList.clear();
                AlarmControlFragment.this.roomList = (List) obj;
                if (AlarmControlFragment.this.roomList == null) {
                    AlarmControlFragment.this.roomList = new ArrayList<>();
                }
                AlarmControlFragment.this.initData();
            }

            @Override
            public void onFailure(String errorCode, Object msg) {
            }
        }, false, 3000L, "");
    }

    /**
     * Loads all devices, caches the whole list under "com.syrora.minihostsh_dev_List", keeps only
     * sensors in devList, toggles the empty view and fills in room names.
     */
    private void initData() {
        SmallHostRepository.getInstance().loadDevices("0", true, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                boolean hasSensor = false;
                // devList is cleared in place rather than replaced, keeping it the same object the
                // adapter was built with.
                if (AlarmControlFragment.this.devList != null) {
                    AlarmControlFragment.this.devList.clear();
                } else {
                    AlarmControlFragment.this.devList = new ArrayList<>();
                }
                List<SHDeviceInfoEntity> tmpList = new ArrayList<>();
                List<SHDeviceInfoEntity> arrayList = (List) obj;
                if (arrayList != null) {
                    AlarmControlFragment.this.mCache.put("com.syrora.minihostsh_dev_List", arrayList);
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getDev_type() == SHDevType.Sensor.getTypeValue()) {
                            AlarmControlFragment.this.devList.add(arrayList.get(i));
                            hasSensor = true;
                        }
                    }
                }
                // 8 is View.GONE and 0 is View.VISIBLE: the empty-device view is hidden only when
                // at least one sensor was found.
                if (hasSensor) {
                    AlarmControlFragment.this.lyDevNull.setVisibility(8);
                } else {
                    AlarmControlFragment.this.lyDevNull.setVisibility(0);
                }
                // Every device is checked against every room, so cost grows with devices times
                // rooms; a device with no matching roomid keeps its current room name.
                for (int k = 0; k < AlarmControlFragment.this.devList.size(); k++) {
                    for (int i2 = 0; i2 < AlarmControlFragment.this.roomList.size(); i2++) {
                        if (AlarmControlFragment.this.devList.get(k).getRoomid() == AlarmControlFragment.this.roomList.get(i2).getRoomid()) {
                            AlarmControlFragment.this.devList.get(k).setRoomName(AlarmControlFragment.this.roomList.get(i2).getRoomname());
                        }
                    }
                }
                AlarmControlFragment.this.deviceAdapter.setList(AlarmControlFragment.this.devList);
                AlarmControlFragment.this.deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, Object msg) {
            }
        }, false, 5000L, XHCApplication.getStringResources(R.string.loading_data));
    }

    /**
     * Replaces devList with the host's per-room device list for "0", unfiltered by type; the
     * adapter is updated only when the list is non-empty, otherwise the empty view set in
     * initDevView stays.
     */
    private void initDevData() {
        SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                AlarmControlFragment.this.devList = (List) obj;
                if (AlarmControlFragment.this.devList.size() > 0) {
                    AlarmControlFragment.this.lyDevNull.setVisibility(8);
                    AlarmControlFragment.this.deviceAdapter.setList(AlarmControlFragment.this.devList);
                    AlarmControlFragment.this.deviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorCode, Object msg) {
            }
        }, false, 3000L, "正在加载数据...", -1, 1, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The left tab closes the whole activity; the right tab or its label opens the alarm record
     * screen on top of this one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                this.context.finish();
                return;
            case R.id.tv_tab_right:
            case R.id.ly_tap_right:
                AlarmRecordFragment alarmRecordFragment = new AlarmRecordFragment();
                switchFragment(alarmRecordFragment, null);
                return;
            default:
                return;
        }
    }

    /**
     * Hides this fragment rather than removing it and adds the new one into fl_s_base on the back
     * stack, so going back shows this fragment again with its state kept. Arguments are set before
     * the commit, and a null bundle leaves the fragment with no arguments.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {
        this.transaction = this.fragmentManager.beginTransaction();
        this.transaction.hide(this);
        this.transaction.add(R.id.fl_s_base, fragment);
        this.transaction.addToBackStack("fragment");
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the switch go through after the activity has saved its
        // state, at the cost that the change may not be restored if the activity is recreated.
        this.transaction.commitAllowingStateLoss();
    }

    private void playerAlarmSound(int i) {
    }

    /**
     * Opens the gesture lock dialog for the given mode id, anchored to the title view; on success
     * only the mode bar redraws.
     */
    private void setAlarmType(int securityMode) {
        new GestureLockDialog(this.context).showCancelAlarmLock(securityMode, this.tvTitle, Double.valueOf(1.0d), Double.valueOf(0.0d), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                AlarmControlFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, Object msg) {
            }
        });
    }

    /**
     * Called on back press while this fragment holds the activity's back listener; it closes the
     * activity instead of popping fragments.
     */
    @Override
    public void onbackForward() {
        this.context.finish();
    }

    /**
     * Pairs with registerReceiver in registerListeners, which runs for each new view, so each
     * register is matched by one unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Gives back-press handling back to the activity only if it is still the managing activity
     * type.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    /**
     * Drops all device state listeners held by the DeviceDataManager singleton when this fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceDataManager.getInstance().clearStateListener();
    }
}
