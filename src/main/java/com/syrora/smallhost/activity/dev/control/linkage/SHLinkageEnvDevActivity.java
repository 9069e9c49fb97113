/*
 * Lets the user choose one execution step for a linkage: a device in a room together with its
 * target state, or a whole group linkage. onCreate reads the mode and any step being edited from
 * the intent bundle, initView builds the lists for that mode, and initData loads rooms and then
 * the devices of the highlighted room. Selection lives in shared fields (select_dev_id,
 * selectDevInfoEntity, select_cb_state, linkageOptEntity) that row listeners write and the confirm
 * button reads. On confirm, onClick builds the step's JSON and then either sends it through
 * modifyLinkage or hands it back to the caller with setResult.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.DevOptSelectPopup;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click target for the injected views through onClick, and as the back-forward hook
 * through onbackForward. Its layout holds four panels: room and device lists, an empty notice, a
 * group grid and a trigger device list. Which of these panels is visible depends on linkage_type.
 */
public class SHLinkageEnvDevActivity extends BaseActivity implements
        OnClickListener, OnBackForwardListener {

    /**
     * Holds the index into roomList of the highlighted room. The room adapter shows its marker
     * only at this position, and the loadRooms callback in initData uses it to choose which room's
     * devices to request. initDataRoom sets it when editing, and a tap on a room sets it too.
     */
    private int room_selected = 0;

    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    /**
     * Holds the room id whose devices initDataDev copies into devRoomList. It must be set before
     * initDev runs, because the device filter reads this field and not the id passed to initDev.
     */
    private int roomid_selected;
    /**
     * Holds the name of the highlighted room. Confirm copies it into the step's room name, and
     * initDataRoom later matches on that name to pick the room again when the step is edited.
     */
    private String select_roomname;

    /**
     * Holds the full device list from the last loadDevicesOfRoom callback. initDataDev keeps only
     * the supported types from it.
     */
    private List<SHDeviceInfoEntity> devListGate;
    /**
     * Holds the supported devices of every room, rebuilt by each initDataDev. In mode 3 it holds
     * the whole loaded list and is the trigger adapter's data.
     */
    private List<SHDeviceInfoEntity> devList;
    /**
     * Holds the rooms from loadRooms. roomList points at this same list object once initDataRoom
     * has run.
     */
    private List<SHRoomInfoEntity> roomListGate;

    /**
     * Holds the rows shown in the device list. Row callbacks use their position to index this
     * list, so it must stay the same list the adapter was last given.
     */
    private List<SHDeviceInfoEntity> devRoomList;
    private List<SHRoomInfoEntity> roomList;
    /**
     * Caches filtered device lists by room id. initDataDev fills it and initDev reads it, so the
     * server is asked only once per room. The cached lists hold the same entity objects as the
     * rows, so state changes made on a row are still there when the room is shown again. Entries
     * are never removed.
     */
    private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();

    @ViewInject(id = R.id.lv_dev_room_list)
    HorizontalListView roomListView;

    /**
     * Device adapter. In mode 3 it lists trigger devices, otherwise the devices of one room.
     */
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    /**
     * Room strip adapter. It is created only in initView's last branch, so it is null in modes 1
     * and 3.
     */
    private SimpleListAdapter<SHRoomInfoEntity> roomadpter;

    @ViewInject(id = R.id.add_dev_ll)
    PercentLinearLayout add_dev_ll;

    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    /**
     * Holds the mode from the "envlinkage_add_type" extra. Mode 1 shows the group grid and mode 3
     * the trigger device list. Any other value shows the room and device picker, but initData only
     * loads data for 0.
     */
    private int linkage_type;

    /**
     * Holds the power switch state of the selected row, captured when the row is chosen and
     * updated by that row's switch. Confirm writes it into "power" and uses it to pick the on or
     * off control type.
     */
    private boolean select_cb_state;
    /**
     * Records whether the selected row showed its power switch. Only then does confirm overwrite
     * "power" before the control type is checked.
     */
    private boolean select_cb_visible;

    @ViewInject(id = R.id.gv_group_select)
    GridView gridView;
    @ViewInject(click = "onClick", id = R.id.ly_grouplinkage_show)
    PercentLinearLayout lyGroupShow;

    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;

    @ViewInject(id = R.id.ly_trigger_dev_show)
    PercentLinearLayout lyTriDevView;
    @ViewInject(id = R.id.lv_tri_dev_list)
    ListView triDevlistView;
    private SimpleListAdapter<SHLinkageEntity> groupadpter;
    private List<SHLinkageEntity> groupLinkages;

    /**
     * From the bundle. is_modify with !is_add edits an existing step: the step comes from the
     * bundle and its linkexeclid is sent. is_modify with is_add adds a step to an existing
     * linkage. !is_modify returns the step for a linkage not yet saved, without any request.
     */
    private boolean is_modify, is_add;

    /**
     * Holds the popup from the most recent "more" tap. Each tap replaces it with a new popup.
     */
    private DevOptSelectPopup shDevoptDialog;

    /**
     * Holds the id of the chosen device, or in mode 1 of the chosen group linkage. Both adapters
     * compare rows with it to draw the highlight. When editing it starts as the stored step's
     * device id, so the old choice is preselected.
     */
    private int select_dev_id;

    /**
     * Linkage passed as "timerlinage_info" when the activity is not editing a step. Only its
     * linkage id is read from it.
     */
    private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();

    /**
     * Holds the step being edited. Its device id, states, control type and room name prefill the
     * lists. The popup and confirm write back into it, and in edit mode confirm returns it.
     */
    private SHLinkageOptEntity linkageOptEntity = new SHLinkageOptEntity();
    /**
     * Holds the control type given to the option popup for the selected device. onCreate
     * overwrites the starting 241 with the stored step's type, or with 0 when not editing. A popup
     * result for the selected device updates it.
     */
    private int dev_controltype = 241;
    private int modify_roomid;
    /**
     * Holds the device row the step will use. It is set by tapping a row, by initDataDev for the
     * stored device in edit mode, or by confirm's fallback search on select_dev_id.
     */
    private SHDeviceInfoEntity selectDevInfoEntity;

    /**
     * Holds the linkage given to modifyLinkage. In device mode, a value of 0 makes confirm return
     * the edited step without a request.
     */
    private int linkageId;
    /**
     * Holds the group linkage tapped in mode 1. Confirm does nothing while it is null.
     */
    private SHLinkageEntity select_group_entity;

    /**
     * This hook is left empty. View setup happens in initView, which onCreate calls after
     * setContentView.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Only mode 0 loads data here. The first initDataRoom and initDataDev calls run on empty
     * lists, which sets the empty panels and a blank device list at once. The loadRooms callback
     * then redoes the room pick and asks initDev for the devices of room_selected. On failure the
     * empty state stays as it is.
     */
    private void initData() {

        if (linkage_type == 0) {
            initDataRoom();
            initDataDev();
            // 请求房间列表
            SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The callback's object is cast to a room list. Assigning it before
                    // initDataRoom is required, because that method reads roomListGate.
                    roomListGate = (List<SHRoomInfoEntity>) o;
                    initDataRoom();
                    // The size check avoids get on an empty list. room_selected is 0 or an index
                    // found inside the list by initDataRoom, so it is in range.
                    if (roomListGate.size() != 0) {
                        initDev(roomListGate.get(room_selected).getRoomid());
                    }
                }
                @Override
                public void onFailure(String s, Object o) {
                }
            }, true, 3000, "");
        }
    }

    // 初始化设备
    private void initDataDev() {
        devRoomList = new ArrayList<SHDeviceInfoEntity>();
        if (devList != null) {
            // The old list object is emptied in place before a new one replaces it, so anything
            // still holding the old list sees it empty.
            devList.clear();
        }
        devList = new ArrayList<SHDeviceInfoEntity>();

        List<SHDeviceInfoEntity> crList = new ArrayList<SHDeviceInfoEntity>();
        // Before the first device load this method runs with no list, so an empty one is used and
        // the filter yields no rows.
        if (devListGate == null) {
            devListGate = new ArrayList<SHDeviceInfoEntity>();
        }
        List<SHDeviceInfoEntity> temp = devListGate;
        if (temp != null) {
            for (int i = 0; i < temp.size(); i++) {
                // Only these types can be steps. The defined-remote type passes only with netaddr
                // 1, 2, 3, 7, 4 or 9, which are the same values the row binding and the "more"
                // handler branch on.
                if (temp.get(i).getDev_type() == SHDevType.Light1.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Light3.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Socket.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue()

                        || temp.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.MideaAir.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirSocketPower.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirJidingheTelecontroller
                                .getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirIptvTelecontroller
                                .getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirDvdTelecontroller
                                .getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.IirAudTelecontroller
                                .getTypeValue()
                        || (temp.get(i).getDev_type() == SHDevType.IirDefindTelecontroller
                                .getTypeValue() && (temp.get(i).getNetaddr() == 1 || temp.get(i)
                                .getNetaddr() == 2
                        || temp.get(i).getNetaddr() == 3 || temp.get(i).getNetaddr() == 7
                        || temp.get(i).getNetaddr() == 4 || temp.get(i).getNetaddr() == 9))
                        || temp.get(i).getDev_type() == SHDevType.MideaAir15.getTypeValue()
                        || temp.get(i).getDev_type() == SHDevType.MusicBSP100.getTypeValue()
                        || temp.get(i).getDev_type()
                        == SHDevType.MusicBSP.getTypeValue()
                        || temp.get(i).getDev_type()
                        == SHDevType.MusicBS.getTypeValue()) {

                    devList.add(temp.get(i));
                }
            }
        }

        if (devList != null) {
            for (int i = 0; i < devList.size(); i++) {
                if (is_modify) {
                    if (roomid_selected == devList.get(i).getRoomid()) {
                        if (linkageOptEntity.getDeviceid() != devList.get(i).getDeviceid()) {
                            crList.add(devList.get(i));
                        } else {
                            devRoomList.add(devList.get(i));
                            selectDevInfoEntity = devList.get(i);
                        }
                    }
                } else {
                    // When adding, rows keep devListGate's order, with no device preselected.
                    if (devList.get(i).getRoomid() == roomid_selected) {
                        devRoomList.add(devList.get(i));
                    }
                }
            }
            if (is_modify) {
                devRoomList.addAll(crList);
            }
        }
        for (SHDeviceInfoEntity dre : devRoomList) {
            // Copies the stored step's states and control type onto its device row. The switch and
            // status text then show the saved setting and not the live one.
            if (linkageOptEntity.getDeviceid() == dre.getDeviceid()) {
                dre.setStates(linkageOptEntity.getStates());
                dre.setControltype(linkageOptEntity.getControltype());
            }
        }
        // The cache key is the first row's room id. Every row passed the roomid_selected filter,
        // so this equals that id. Empty results are not cached, so an empty room is requested
        // again on each visit.
        if (showDev(devRoomList)) {
            ArrayList<SHDeviceInfoEntity> arrayList = new ArrayList<SHDeviceInfoEntity>();
            arrayList.addAll(devRoomList);
            drArray.put(devRoomList.get(0).getRoomid(), arrayList);
        }
    }

    // 初始化房间本地显示
    private void initDataRoom() {
        // Picks the room to show. With no room name on the step, or when adding, the first room is
        // picked. When editing an existing step, the room with the step's room name is picked and
        // its index goes to room_selected. If no name matches, the first room is picked.
        if (roomListGate == null) {
            // Before loadRooms returns, an empty list keeps the size checks below from failing.
            roomListGate = new ArrayList<SHRoomInfoEntity>();
        }
        // roomList and roomListGate become the same list object, and the room adapter gets it too
        // through setmDatas.
        roomList = roomListGate;
        // 修改定时条件条件时
        if (linkageOptEntity.getRoomName() == null || linkageOptEntity.getRoomName().equals("")) {
            if (roomList.size() > 0) {
                roomid_selected = roomList.get(0).getRoomid();
                select_roomname = roomList.get(0).getRoomname();
            }
        } else {
            if (roomList.size() > 0) {
                if (is_modify && !is_add) {
                    roomid_selected = roomList.get(0).getRoomid();
                    select_roomname = roomList.get(0).getRoomname();
                    room_selected = 0;
                    for (int i = 0; i < roomList.size(); i++) {
                        // Rooms are matched by name, not id. With two rooms of the same name, the
                        // first one wins.
                        if (roomList.get(i).getRoomname().equals(linkageOptEntity.getRoomName())) {
                            roomid_selected = roomList.get(i).getRoomid();
                            select_roomname = roomList.get(i).getRoomname();
                            room_selected = i;
                            break;
                        }
                    }
                } else {
                    roomid_selected = roomList.get(0).getRoomid();
                    select_roomname = roomList.get(0).getRoomname();
                }
            }
        }
        // 刷新界面房间
        if (roomListGate.size() > 0) {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        } else {
            lyDevShow.setVisibility(View.GONE);
            lyDevNull.setVisibility(View.VISIBLE);
        }
        // roomadpter exists only after initView's last branch. The null check keeps this method
        // usable before that branch has run, or in other modes.
        if (roomadpter != null) {
            roomadpter.setmDatas(roomList);
            roomadpter.notifyDataSetChanged();
        }
    }

    // 初始化房间下的设备
    private void initDev(int id) {
        if (drArray.get(id) != null) {
            // 显示
            showDev(drArray.get(id));
            // 刷新显示
            List<SHDeviceInfoEntity> deviceEntities = drArray.get(id);
            // From here devRoomList is the cached list itself, so devRoomList.set in the popup
            // callback also changes the cache.
            devRoomList = deviceEntities;
        } else {
            Log.i("happy", "--------------id-  = ----" + id);
            // 本地未存放当前已知的房间设备列表，请求设备列表
            SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The fresh list replaces devListGate before initDataDev runs, because that
                    // method reads it.
                    devListGate = (List<SHDeviceInfoEntity>) o;
                    List<SHDeviceInfoEntity> tempEntities = new ArrayList<SHDeviceInfoEntity>();
                    tempEntities.addAll(devListGate);
                    initDataDev();
                }

                @Override
                public void onFailure(String s, Object o) {
                }
            }, false, 3000, XHCApplication.getStringResources(R.string.loading_data), id, 2, 1);
        }
    }

    /**
     * Builds the visible panel and adapters for linkage_type. It must run before initData, because
     * the data callbacks refresh the adapters and panels made here. The title reads add or modify
     * from is_add alone.
     */
    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(is_add ? R.string.add_operation
                : R.string.modify_operation));

        iv_tap_right.setImageResource(R.drawable.s_modify_1);
        // Group mode lists the group linkages passed in the bundle. A tap selects one, and confirm
        // in onClick turns it into the step.
        if (linkage_type == 1) {
            // 场景
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.GONE);
            lyGroupShow.setVisibility(View.VISIBLE);
            groupadpter = new SimpleListAdapter<SHLinkageEntity>(context, groupLinkages,
                    R.layout.item_s_name) {
                @Override
                public void convert(CommonViewHolder viewHolder, SHLinkageEntity item, int position) {
                    PercentLinearLayout layout_common_item = (PercentLinearLayout) viewHolder
                            .findView(R.id.layout_common_item);
                    LayoutParams layout = (LayoutParams) layout_common_item.getLayoutParams();
                    // Each cell takes one ninth of the panel's height, as read at bind time.
                    layout.height = lyGroupShow.getHeight() / 9;
                    layout_common_item.setLayoutParams(layout);
                    TextView textView = (TextView) viewHolder.findView(R.id.tv_common_name);
                    if (item != null) {
                        textView.setText(item.getLinkagename());
                        // A group step keeps its linkage id in the step's device id, as confirm
                        // writes it at 977. So in edit mode select_dev_id, taken from that device
                        // id, highlights the stored group.
                        if (select_dev_id == item.getLinkageid()) {
                            layout_common_item.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.bg_s_corner_green));
                            textView.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            layout_common_item.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.bg_s_corner_white_no_solid));
                            textView.setTextColor(getResources().getColor(R.color.s_text_content));
                        }
                    }
                }
            };
            gridView.setAdapter(groupadpter);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Stores both the id, for the highlight, and the entity, for confirm. The grid
                    // is then redrawn to move the highlight.
                    select_dev_id = groupLinkages.get(position).getLinkageid();
                    select_group_entity = groupLinkages.get(position);
                    groupadpter.notifyDataSetChanged();
                }

            });

        } else if (linkage_type == 3) {
            // 情景控制环境联动显示
            if (roomList == null) {
                roomList = new ArrayList<SHRoomInfoEntity>();
            }

            devRoomList = new ArrayList<SHDeviceInfoEntity>();
            devList = new ArrayList<SHDeviceInfoEntity>();

            List<SHDeviceInfoEntity> li = new ArrayList<SHDeviceInfoEntity>();
            for (int i = 0; i < li.size(); i++) {
                if (li.get(i).getDev_type() == SHDevType.AirNutS1.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.AirNutS2.getTypeValue()) {
                    devList.add(li.get(i));
                }
            }
            // Each device in devList gets the name of the room whose id matches its room id.
            for (int i = 0; i < devList.size(); i++) {
                for (int j = 0; j < roomList.size(); j++) {
                    if (devList.get(i).getRoomid() == roomList.get(j).getRoomid()) {
                        devList.get(i).setRoomName(roomList.get(j).getRoomname());
                    }
                }
            }

            // Requests devices with the arguments -1, 3 and 1. The callback replaces devList,
            // stamps the stored step's states onto its device, and refreshes adapter, which is
            // assigned further down in this method.
            SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    devList = (List<SHDeviceInfoEntity>) o;
                    for (SHDeviceInfoEntity de : devList) {
                        // Devices are matched by device id. Only states are copied here; the
                        // control type is not.
                        if (de.getDeviceid() == linkageOptEntity.getDeviceid()) {
                            de.setStates(linkageOptEntity.getStates());
                        }
                    }
                    adapter.setmDatas(devList);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String s, Object o) {
                }
            }, false, 3000, "正在加载数据...", -1, 3, 1);


            // Only the trigger panel stays visible, hiding the room, empty and group panels.
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.GONE);
            lyGroupShow.setVisibility(View.GONE);
            lyTriDevView.setVisibility(View.VISIBLE);

            adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devList,
                    R.layout.item_s_alarm_control) {

                @Override
                public void convert(CommonViewHolder viewHolder, SHDeviceInfoEntity item,
                        int position) {
                    PercentLinearLayout layout_alarm_item_root = (PercentLinearLayout) viewHolder
                            .findView(R.id.layout_alarm_item_root);
                    LayoutParams layout = (LayoutParams) layout_alarm_item_root.getLayoutParams();
                    // Each row is the panel height divided by 6.5, so about six and a half rows
                    // fill the panel.
                    layout.height = (int) (lyTriDevView.getHeight() / 6.5);
                    layout_alarm_item_root.setLayoutParams(layout);

                    TextView tv_alarm_dev_name = (TextView) viewHolder.findView(R.id.tv_alarm_dev_name);
                    TextView tv_alarm_dev_room = (TextView) viewHolder.findView(R.id.tv_alarm_dev_room);

                    ImageView iv_sucerity_type = (ImageView) viewHolder.findView(R.id.iv_sucerity_type);
                    iv_sucerity_type.setVisibility(View.GONE);

                    if (item != null) {
                        tv_alarm_dev_name.setText(item.getDevicename());
                        tv_alarm_dev_room
                                .setText(StringValidator.isEmptyOrNull(item.getRoomName()) ? ""
                                        : "(" + item.getRoomName() + ")");
                    }
                }
            };
            triDevlistView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Indexes devList, which the load callback also gave the adapter. Positions in
                    // the list therefore match this list, and the tapped device goes back under
                    // "dev_trigger_bundle" as "dev_trigger_entity".
                    bundle.putSerializable("dev_trigger_entity", devList.get(position));
                    intent.putExtra("is_trigger_dev", true);
                    intent.putExtra("dev_trigger_bundle", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            triDevlistView.setAdapter(adapter);

        } else {
            // 联动
            if (roomList == null) {
                roomList = new ArrayList<SHRoomInfoEntity>();
            } else {
                if (roomList.size() > 0) {
                    roomid_selected = roomList.get(0).getRoomid();
                }
            }

            // 重写加载设备
            devRoomList = new ArrayList<SHDeviceInfoEntity>();
            devList = new ArrayList<SHDeviceInfoEntity>();

            List<SHDeviceInfoEntity> li = new ArrayList<SHDeviceInfoEntity>();
            for (int i = 0; i < li.size(); i++) {
                if (li.get(i).getDev_type() == SHDevType.Light1.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Light3.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Socket.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue()

                        || li.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue()
                        || li.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()) {
                    devList.add(li.get(i));
                }
            }
            boolean show_add_ll = false;
            if (devList != null && roomList.size() > 0) {
                roomid_selected = roomList.get(0).getRoomid();
                for (int i = 0; i < devList.size(); i++) {
                    if (devList.get(i).getRoomid() != 0) {
                        show_add_ll = true;
                        if (devList.get(i).getRoomid() == roomid_selected) {
                            devRoomList.add(devList.get(i));
                        }
                    }
                }
            }

            // Shows the empty notice when there are no rooms, or when no listed device has a
            // nonzero room id. In mode 0 initDataRoom later resets these two panels from the room
            // count alone.
            if (roomList.size() == 0 || !show_add_ll) {
                lyDevNull.setVisibility(View.VISIBLE);
                lyDevShow.setVisibility(View.GONE);
            } else {
                lyDevNull.setVisibility(View.GONE);
                lyDevShow.setVisibility(View.VISIBLE);
            }

            // Binds each device row. Each bind attaches fresh listeners that close over this item
            // and position, so one row's handlers only act on its own entity and its own index in
            // devRoomList.
            adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList,
                    R.layout.item_s_linkage_timer_dev) {

                @Override
                public void convert(CommonViewHolder viewHolder, SHDeviceInfoEntity item,
                        int position) {
                    PercentLinearLayout ly = (PercentLinearLayout) viewHolder
                            .findView(R.id.ly_linkage_group_setting);
                    LayoutParams layout = (LayoutParams) ly.getLayoutParams();
                    // The row height is 12% of the screen height, not of the list's height.
                    layout.height = (int) (ScreenUtil.getScreenHeight(SHLinkageEnvDevActivity.this.context) * 0.12);
                    ly.setLayoutParams(layout);

                    TextView dev_name = (TextView) viewHolder.findView(R.id.tv_dev_name);
                    final ImageView iv_linkage_add = (ImageView) viewHolder
                            .findView(R.id.iv_linkage_add);
                    final TextView tvStateName = (TextView) viewHolder
                            .findView(R.id.tv_dev_state_name);
                    final PercentLinearLayout ly_linkage_select = (PercentLinearLayout) viewHolder
                            .findView(R.id.ly_linkage_select);
                    PercentLinearLayout ly_linkage_more = (PercentLinearLayout) viewHolder
                            .findView(R.id.ly_linkage_more);
                    final CheckSwitchButton cbState = (CheckSwitchButton) viewHolder
                            .findView(R.id.cb_dev_state);
                    cbState.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The switch changes stored state only on the selected row, compared
                            // with the entity chosen at selection time. It rewrites "power" in
                            // that row's states JSON and keeps select_cb_state in step with it.
                            // States that are not valid JSON are left unchanged.
                            if (item != null && item.equals(selectDevInfoEntity)) {
                                try {
                                    String st = item.getStates();
                                    JSONObject o = new JSONObject(st);
                                    o.put("power", isChecked ? "on" : "off");

                                    selectDevInfoEntity.setStates(o.toString());
                                    select_cb_state = isChecked;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    if (item != null) {

                        // On the selected row the switch is restored from the stored step's
                        // "power". "on" sets it on and any other value sets it off. When the key
                        // is missing the switch is not touched.
                        if (select_dev_id == item.getDeviceid()) {
                            iv_linkage_add.setImageResource(R.drawable.s_scene_select);
                            if (linkageOptEntity != null
                                    && !StringValidator.isEmptyOrNull(linkageOptEntity.getStates())) {
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(linkageOptEntity.getStates());
                                    if (obj.has("power")) {
                                        String str_state = obj.getString("power");
                                        if ("on".equals(str_state)) {
                                            cbState.setSwitchStatus(true);
                                        } else {
                                            cbState.setSwitchStatus(false);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            iv_linkage_add.setImageResource(R.drawable.s_scene_unselect);
                        }
                        // This runs after the restore above, so a row whose control type is 0
                        // shows the switch off even when the stored power is "on".
                        if (item.getControltype() == 0) {
                            cbState.setSwitchStatus(false);
                        }

                        dev_name.setText(item.getDevicename());
                        // These types get the on/off switch. Every other type hides the switch and
                        // shows the "more" panel with a status text instead.
                        if (item.getDev_type() == SHDevType.Light1.getTypeValue()
                                || item.getDev_type() == SHDevType.Light2.getTypeValue()
                                || item.getDev_type() == SHDevType.Light3.getTypeValue()
                                || item.getDev_type() == SHDevType.Light4.getTypeValue()
                                || item.getDev_type() == SHDevType.Curtain.getTypeValue()
                                || item.getDev_type() == SHDevType.Socket.getTypeValue()
                                || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()
                        ) {
                            cbState.setVisibility(View.VISIBLE);
                            ly_linkage_more.setVisibility(View.GONE);
                        } else {
                            cbState.setVisibility(View.GONE);
                            ly_linkage_more.setVisibility(View.VISIBLE);

                            // On the selected row with stored states, the text comes from the
                            // device function that AcStateHelper finds for those states. The same
                            // states and the text view then go to showIirStatus.
                            if (select_dev_id == item.getDeviceid() && !StringValidator.isEmptyOrNull(linkageOptEntity.getStates())) {
                                String takeDo = GlobalConstant
                                        .takeDo((new AcStateHelper()).queryDevFuncByState(
                                                item.getControltype(),
                                                item.getDev_type(),
                                                linkageOptEntity.getStates())
                                                .getDev_func_name());
                                tvStateName.setText(takeDo);

                                try {
                                    AcStateHelper.showIirStatus(linkageOptEntity.getStates(), tvStateName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other rows look up their function by device, using the row's
                                // control type or 241 when that is 0.
                                tvStateName.setText(GlobalConstant.takeDo(new AcStateHelper()
                                        .queryDevFuncByDevice(item.getControltype() != 0 ? item
                                                .getControltype()
                                                : 241, item)
                                        .getDev_func_name()));
                            }

                            // These checks run after the lookups above and can replace their text.
                            // The power-on and power-off types get fixed words, the remote-control
                            // type is shown by device type, another type uses showAcState, and 0
                            // clears the text. ly_linkage_select reads that empty text to refuse
                            // selection.
                            if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
                                tvStateName.setText(GlobalConstant.takeDo("开"));
                            } else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
                                tvStateName.setText(GlobalConstant.takeDo("关"));
                            } else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) {
                                try {
                                    if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
                                        AcStateHelper.showIirStatus(item.getStates(), tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
                                        AcStateHelper.showWindDirection(item.getStates(),
                                                tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirJidingheTelecontroller
                                            .getTypeValue()) {
                                        AcStateHelper.showWindDirection(item.getStates(),
                                                tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirDvdTelecontroller
                                            .getTypeValue()) {
                                        AcStateHelper.showWindDirection(item.getStates(),
                                                tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirIptvTelecontroller
                                            .getTypeValue()) {
                                        AcStateHelper.showWindDirection(item.getStates(),
                                                tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirAudTelecontroller
                                            .getTypeValue()) {
                                        AcStateHelper.showWindDirection(item.getStates(),
                                                tvStateName);
                                    } else if (item.getDev_type() == SHDevType.IirDefindTelecontroller
                                            .getTypeValue()) {
                                        // For the defined-remote type, netaddr picks the helper: 1
                                        // uses showIirStatus like the air remote, and the other
                                        // listed values use showWindDirection like the other
                                        // remote types.
                                        if (item.getNetaddr() == 1) {
                                            try {
                                                AcStateHelper.showIirStatus(item.getStates(),
                                                        tvStateName);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (item.getNetaddr() == 2) {
                                            AcStateHelper.showWindDirection(item.getStates(),
                                                    tvStateName);
                                        } else if (item.getNetaddr() == 3) {
                                            AcStateHelper.showWindDirection(item.getStates(),
                                                    tvStateName);
                                        } else if (item.getNetaddr() == 7) {
                                            AcStateHelper.showWindDirection(item.getStates(),
                                                    tvStateName);
                                        } else if (item.getNetaddr() == 4) {
                                            AcStateHelper.showWindDirection(item.getStates(),
                                                    tvStateName);
                                        } else if (item.getNetaddr() == 9) {
                                            AcStateHelper.showWindDirection(item.getStates(),
                                                    tvStateName);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (item.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {
                                try {
                                    AcStateHelper.showAcState(item.getStates(), tvStateName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (item.getControltype() == 0) {
                                tvStateName.setText("");
                            }

                            Log.i("aaa",
                                    "-------------------------getControltype = "
                                            + item.getControltype());
                        }
                    }

                    // Opens an edit screen for remote-type rows with request code
                    // RESULT_FIRST_USER. onActivityResult copies the returned states back. Remote
                    // types go with tag 0. The defined-remote type goes with tag 1 to the same
                    // screen its netaddr maps to: 1 air, 2 TV, 3 Jidinghe, 7 IPTV, 4 DVD, 9 audio.
                    // All other types open the option popup.
                    ly_linkage_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                                Intent intent = new Intent(SHLinkageEnvDevActivity.this,
                                        DevMideaAir15OptActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("dev_info_entity", item);
                                intent.putExtra("devInfo", bundle);
                                startActivityForResult(intent, RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.MideaAir.getTypeValue()) {
                                // 美的空调不在此处理
                            } else if (item.getDev_type() == SHDevType.IirAirTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this, IirDevLinkageOptActivity.class)
                                        .putExtra("dev_info", item).putExtra("tag", 0),
                                        RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirTvTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                        IirDevLinkageOptTvActivity.class).putExtra("dev_info",
                                        item).putExtra("tag", 0), RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirJidingheTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                        IirDevLinkageOptJingdingheActivity.class).putExtra(
                                                "dev_info", item).putExtra("tag", 0),
                                        RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirIptvTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                        IirDevLinkageOptIptvActivity.class).putExtra("dev_info",
                                        item).putExtra("tag", 0), RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirDvdTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                        IirDevLinkageOptDvdActivity.class).putExtra("dev_info",
                                        item).putExtra("tag", 0), RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirAudTelecontroller
                                    .getTypeValue()) {
                                startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                        IirDevLinkageOptAudActivity.class).putExtra(
                                                "dev_info", item).putExtra("tag", 0),
                                        RESULT_FIRST_USER);
                            } else if (item.getDev_type() == SHDevType.IirDefindTelecontroller
                                    .getTypeValue() && (item.getNetaddr() == 1 || item.getNetaddr() == 2
                                    || item.getNetaddr() == 3 || item.getNetaddr() == 7
                                    || item.getNetaddr() == 4 || item.getNetaddr() == 9)) {
                                if (item.getNetaddr() == 1) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptActivity.class).putExtra(
                                                    "dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                } else if (item.getNetaddr() == 2) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptTvActivity.class).putExtra(
                                                    "dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                } else if (item.getNetaddr() == 3) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptJingdingheActivity.class)
                                            .putExtra("dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                } else if (item.getNetaddr() == 7) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptIptvActivity.class).putExtra(
                                                    "dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                } else if (item.getNetaddr() == 4) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptDvdActivity.class).putExtra(
                                                    "dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                } else if (item.getNetaddr() == 9) {
                                    startActivityForResult(new Intent(SHLinkageEnvDevActivity.this,
                                            IirDevLinkageOptAudActivity.class).putExtra(
                                                    "dev_info", item).putExtra("tag", 1),
                                            RESULT_FIRST_USER);
                                }

                            } else {
                                // Picks the popup's type: 241 by default, or 192 for the two
                                // curtain types. For the selected device a nonzero dev_controltype
                                // takes over and the stored states are put on the row. Example:
                                // editing a curtain step with dev_controltype 194 opens with 194,
                                // while an unselected curtain opens with 192.
                                int type = 241;
                                if (item.getDev_type() == SHDevType.Curtain.getTypeValue()||item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
                                    type = 192;
                                }
                                if (select_dev_id == item.getDeviceid()) {
                                    if (dev_controltype != 0) {
                                        type = dev_controltype;
                                    }

                                    if (linkageOptEntity.getStates() != null) {
                                        item.setStates(linkageOptEntity.getStates());
                                    }

                                }

                                // A new popup is made for each tap. It receives the type,
                                // is_modify, the row entity and tvTitle.
                                shDevoptDialog = new DevOptSelectPopup();
                                shDevoptDialog.showDevOptSelectPopup(SHLinkageEnvDevActivity.this.context, type, is_modify,
                                        item, tvTitle, new PopupClickListener() {

                                            @Override
                                            public void onClick(PopupWindow popupWindow,
                                                    Object obj) {
                                                // Nothing changes when the popup passes null. The
                                                // chosen states go to the row, while the edited
                                                // step's states and dev_controltype follow only when
                                                // the result is the selected device.
                                                if (obj != null) {
                                                    SHDeviceInfoEntity ob = (SHDeviceInfoEntity) obj;

                                                    item.setStates(ob.getStates());

                                                    item.setControltype(ob
                                                            .getControltype());
                                                    if (select_dev_id == ob.getDeviceid()) {
                                                        dev_controltype = ob.getControltype();
                                                        linkageOptEntity.setStates(ob.getStates());
                                                    }

                                                    // Writes the changed row back at its position in
                                                    // devRoomList. The adapter then gets the list again
                                                    // so the new status text is drawn.
                                                    devRoomList.set(position, item);
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                            }
                        }
                    });

                    ly_linkage_select.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            /**
                             * 判断是否用类型定控制,若无控制状态则返回
                             * */
                            boolean isPre = true;
                            // These remote types, and one more listed type, can only be chosen
                            // after a state is set. The status text is empty exactly when the
                            // binding above found no state, such as a control type of 0, and then
                            // a toast asks the user to set it first.
                            if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
                                || item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()
                                || item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()
                                || item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()
                                || item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()
                                || item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()
                                ||(item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()
                                && (item.getNetaddr()==1|| item.getNetaddr()==2|| item.getNetaddr()==3
                                || item.getNetaddr() == 7 || item.getNetaddr() == 4|| item.getNetaddr() == 9))
                                || item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                                if("".equals(tvStateName.getText())){
                                    isPre = false;
                                }
                            }
                            if(isPre){
                                // The id drives the highlight and the entity is what confirm
                                // sends. A selection kept from another room stays in place after
                                // switching rooms.
                                select_dev_id = item.getDeviceid();
                                selectDevInfoEntity = item;

                                // Switch state and visibility are captured now, at selection.
                                // Toggling this row's switch later keeps select_cb_state current
                                // through the listener at 544.
                                select_cb_state = cbState.isChecked();

                                select_cb_visible = cbState.getVisibility() == View.VISIBLE;

                                Log.i("happy","-----------------tt = " + item.getStates());

                                // Redraws every row so the old highlight is cleared and the new
                                // one is drawn.
                                adapter.setmDatas(devRoomList);
                                adapter.notifyDataSetChanged();
                            }else{
                                ToastUtil.showTextToast(SHLinkageEnvDevActivity.this.context, XHCApplication.getStringResources(R.string.dev_iir_qingjing_to_ykq));
                            }
                        }
                    });
                }
            };

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                }
            });

            // 房间列表
            roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_room_list2) {

                @Override
                public void convert(CommonViewHolder viewHolder, SHRoomInfoEntity item, int position) {

                    PercentLinearLayout layout = (PercentLinearLayout) viewHolder.findView(R.id.layout_dev_room_item);
                    LayoutParams layout_pa = (LayoutParams) layout.getLayoutParams();
                    layout_pa.width = (int) (ScreenUtil.getScreenWidth(SHLinkageEnvDevActivity.this.context) * 1 / 4.5);
                    layout_pa.height = roomListView.getHeight();
                    layout.setLayoutParams(layout_pa);

                    TextView textView = (TextView) viewHolder.findView(R.id.tv_room_name);
                    View view_room_select = viewHolder.findView(R.id.v_room_select);

                    if (item != null) {
                        textView.setText(item.getRoomname());
                        if (room_selected != position) {
                            view_room_select.setVisibility(View.GONE);
                        } else {
                            view_room_select.setVisibility(View.VISIBLE);
                        }

                    }
                }
            };

            roomListView.setAdapter(roomadpter);
            roomListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Index, id and name are all set before initDev. initDev's device filter reads
                    // roomid_selected, so changing this order would list the old room's devices.
                    room_selected = position;
                    roomadpter.notifyDataSetChanged();
                    roomid_selected = roomList.get(position).getRoomid();
                    select_roomname = roomList.get(position).getRoomname();
                    initDev(roomid_selected);
                }
            });
        }
    }

    /**
     * Gives the list to the device adapter when one exists, then shows the list or the add notice.
     * INVISIBLE keeps the hidden view's space in the layout. Returns whether the list has any row,
     * which initDataDev uses to decide whether to cache it.
     */
    private boolean showDev(List<SHDeviceInfoEntity> list) {
        if (adapter != null) {
            adapter.setmDatas(list);
            adapter.notifyDataSetChanged();
        }
        // 显示和隐藏
        if (list.size() > 0) {
            add_dev_ll.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            return true;
        } else {
            add_dev_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * Only results from the edit screens (request RESULT_FIRST_USER) that come back with code 2
     * and data are used. Their states and control type are copied onto every row with the same
     * device id. If that row is the selected one, confirm then reads the new values from it,
     * because selectDevInfoEntity is the same object.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_FIRST_USER) {
            if (resultCode == 2) {
                if (data != null) {
                    SHDeviceInfoEntity entity = (SHDeviceInfoEntity) data
                            .getSerializableExtra("dev_info_return");
                    for (int i = 0; i < devRoomList.size(); i++) {
                        SHDeviceInfoEntity dre = devRoomList.get(i);
                        if (dre.getDeviceid() == entity.getDeviceid()) {
                            dre.setStates(entity.getStates());

                            dre.setControltype(entity.getControltype());
                        }
                    }

                    adapter.setmDatas(devRoomList);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left tab closes the screen. Either right control confirms the step, in group mode or
        // device mode depending on linkage_type.
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.ly_tap_right:
            case R.id.iv_tap_right:
                // Group mode builds one execution entry. Its deviceid is the chosen linkage's id,
                // with empty or zero address fields, controltype 65535, empty states and no delay.
                if (linkage_type == 1) {
                    // 场景

                    if (select_group_entity == null) {
                        // 没有选中下一步
                        return;
                    }

                    JSONObject jsOb_exe = new JSONObject();

                    try {
                        // 添加生成的联动设备数据
                        jsOb_exe.put("deviceid", select_group_entity.getLinkageid());
                        jsOb_exe.put("extreadd", "");
                        jsOb_exe.put("netaddr", 0);
                        jsOb_exe.put("dev_key", 0);
                        jsOb_exe.put("controltype", 65535);
                        jsOb_exe.put("states", "");
                        jsOb_exe.put("delay", 0);

                        // Only an edited existing step carries linkexeclid, so the server updates
                        // that entry and does not add a new one.
                        if (is_modify && !is_add) {
                            jsOb_exe.put("linkexeclid", linkageOptEntity.getLinkexeclid());
                        }

                        JSONArray array = new JSONArray();

                        array.put(jsOb_exe);

                        // For a saved linkage the one-entry array goes to modifyLinkage. It is
                        // placed in the first of the two array slots when adding, and in the
                        // second when editing an existing step.
                        if (is_modify) {
                            SmallHostRepository.getInstance()
                                    .modifyLinkage(linkageId, "", null, null, null,
                                            is_add ? array : null, is_add ? null : array, null,
                                            new ResultCallback() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    ToastUtil.showTextToast(
                                                            context,
                                                            XHCApplication
                                                                    .getStringResources(is_add
                                                                                    ? R.string.tip_add_success
                                                                                    : R.string.detail_modify_success));
                                                    // Takes linkexeclid from the first entry of
                                                    // "exeaddlist" or "exeupdatelist", matching the slot
                                                    // the array was sent in. A parse error is printed,
                                                    // and the result is still returned.
                                                    try {
                                                        JSONObject result = new JSONObject(o.toString());
                                                        JSONArray exetjosn;
                                                        if (is_add) {
                                                            exetjosn = result.getJSONArray("exeaddlist");
                                                            if (exetjosn.length() > 0) {
                                                                JSONObject temp = new JSONObject();
                                                                temp = exetjosn.getJSONObject(0);
                                                                linkageOptEntity.setLinkexeclid(temp
                                                                        .getInt("linkexeclid"));
                                                            }
                                                        } else {
                                                            exetjosn = result
                                                                    .getJSONArray("exeupdatelist");
                                                            if (exetjosn.length() > 0) {
                                                                JSONObject temp = new JSONObject();
                                                                temp = exetjosn.getJSONObject(0);
                                                                linkageOptEntity.setLinkexeclid(temp
                                                                        .getInt("linkexeclid"));
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The returned entity is built fresh and does not
                                                    // reuse linkageOptEntity. It carries the group's
                                                    // name, its id as device id, controltype 65535 and
                                                    // the new linkexeclid.
                                                    SHLinkageOptEntity linkEntity = new SHLinkageOptEntity();
                                                    linkEntity.setControltype(65535);
                                                    linkEntity.setDeviceName(select_group_entity
                                                            .getLinkagename());
                                                    linkEntity.setDeviceid(select_group_entity
                                                            .getLinkageid());

                                                    linkEntity.setLinkexeclid(linkageOptEntity
                                                            .getLinkexeclid());

                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("dev_opt_entity",
                                                            linkEntity);
                                                    bundle.putString("dev_opt_json",
                                                            jsOb_exe.toString());
                                                    bundle.putBoolean("is_modify", true);
                                                    bundle.putBoolean("is_add", is_add);
                                                    intent.putExtra("dev_opt_bundle", bundle);
                                                    intent.putExtra("change_type", linkage_type);

                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(String s, Object o) {
                                                }
                                            }, true, 3000, "");

                        } else {
                            // For a linkage not yet saved no request is sent. The entity and JSON
                            // go back marked as a new addition.
                            SHLinkageOptEntity linkEntity = new SHLinkageOptEntity();
                            linkEntity.setControltype(65535);
                            linkEntity.setDeviceName(select_group_entity.getLinkagename());
                            linkEntity.setDeviceid(select_group_entity.getLinkageid());

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dev_opt_entity", linkEntity);
                            bundle.putString("dev_opt_json", jsOb_exe.toString());
                            bundle.putBoolean("is_modify", false);
                            bundle.putBoolean("is_add", true);
                            intent.putExtra("dev_opt_bundle", bundle);
                            intent.putExtra("change_type", linkage_type);

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    // 联动情景进入
                    if (selectDevInfoEntity == null) {
                        if (devRoomList == null) {
                            // 没有联动条件，请选择
                            return;
                        }
                        boolean is_find_dev = false;
                        for (int i = 0; i < devRoomList.size(); i++) {
                            if (select_dev_id == devRoomList.get(i).getDeviceid()) {
                                selectDevInfoEntity = devRoomList.get(i);
                                is_find_dev = true;
                                break;
                            }
                        }
                        if (!is_find_dev) {
                            // 没有选中下一步
                            return;
                        }
                    }

                    JSONObject jsOb_exe = new JSONObject();

                    try {
                        // 添加生成的联动设备数据
                        jsOb_exe.put("deviceid", selectDevInfoEntity.getDeviceid());
                        jsOb_exe.put("extreadd", selectDevInfoEntity.getExtreadd());
                        jsOb_exe.put("netaddr", selectDevInfoEntity.getNetaddr());
                        jsOb_exe.put("dev_key", selectDevInfoEntity.getDev_key());
                        // When the switch was shown, "power" in the states is overwritten from
                        // select_cb_state and also saved on the entity.
                        if (select_cb_visible) {
                            String st = selectDevInfoEntity.getStates();
                            JSONObject o = new JSONObject(st);
                            o.put("power", select_cb_state ? "on" : "off");
                            selectDevInfoEntity.setStates(o.toString());
                            jsOb_exe.put("states", o.toString());
                        } else {
                            jsOb_exe.put("states", selectDevInfoEntity.getStates());
                        }
                        int controtype = selectDevInfoEntity.getControltype();
                        // A control type of 0 means none was chosen, so one is derived from the
                        // device type. Example: a light with the switch on gets 240 and with it
                        // off gets 241. A curtain gets 192 or 194. Remote types get IirControl.
                        // "power" is then written into the states for every type in this branch.
                        if (controtype == 0) {

                            if (selectDevInfoEntity.getDev_type() == SHDevType.IirSocketPower.getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirSocket.getTypeValue()) {
                                controtype = select_cb_state ? SHDevControl.IirPowerOn
                                        .getTypeValue() : SHDevControl.IirPowerOff.getTypeValue();
                            } else if (selectDevInfoEntity.getDev_type() == SHDevType.IirAirTelecontroller
                                    .getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirTvTelecontroller
                                            .getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirJidingheTelecontroller
                                            .getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirAudTelecontroller
                                            .getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirDvdTelecontroller
                                            .getTypeValue()
                                    || selectDevInfoEntity.getDev_type() == SHDevType.IirIptvTelecontroller
                                            .getTypeValue()
                                    || (selectDevInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
                                            .getTypeValue() && (selectDevInfoEntity.getNetaddr() == 1
                                            || selectDevInfoEntity.getNetaddr() == 2
                                            || selectDevInfoEntity.getNetaddr() == 3
                                            || selectDevInfoEntity.getNetaddr() == 7
                                            || selectDevInfoEntity.getNetaddr() == 4 || selectDevInfoEntity
                                                .getNetaddr() == 9))) {
                                controtype = SHDevControl.IirControl
                                        .getTypeValue();
                            } else if (selectDevInfoEntity.getDev_type() == SHDevType.MideaAir15
                                    .getTypeValue()) {
                                controtype = SHDevControl.MideaTpye.getTypeValue();
                            } else {
                                if (selectDevInfoEntity.getDev_type() == SHDevType.Curtain.getTypeValue()) {
                                    controtype = select_cb_state ? 192 : 194;
                                } else {
                                    controtype = select_cb_state ? 240 : 241;
                                }
                            }

                            String st = selectDevInfoEntity.getStates();
                            JSONObject o = new JSONObject(st);
                            o.put("power", select_cb_state ? "on" : "off");
                            selectDevInfoEntity.setStates(o.toString());
                            jsOb_exe.put("states", o.toString());
                        } else {

                            // With a control type already set, the switch types still take theirs
                            // from select_cb_state. Other types keep the one set by the popup or
                            // an edit screen.
                            SHDeviceInfoEntity entity = selectDevInfoEntity;
                            if (entity.getDev_type() == SHDevType.Light1.getTypeValue()
                                    || entity.getDev_type() == SHDevType.Light2.getTypeValue()
                                    || entity.getDev_type() == SHDevType.Light3.getTypeValue()
                                    || entity.getDev_type() == SHDevType.Light4.getTypeValue()
                                    || entity.getDev_type() == SHDevType.Curtain.getTypeValue()
                                    || entity.getDev_type() == SHDevType.Socket.getTypeValue()
                                    || entity.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
                                if (selectDevInfoEntity.getDev_type() == SHDevType.Curtain
                                        .getTypeValue()) {
                                    controtype = select_cb_state ? 192 : 194;
                                    // 情景界面显示的状态开关
                                } else {
                                    controtype = select_cb_state ? 240 : 241;
                                }

                            }
                        }

                        jsOb_exe.put("controltype", controtype);
                        // 场景联动条件
                        jsOb_exe.put("delay", 0);

                        // Only an edited existing step carries its linkexeclid, as in group mode.
                        if (is_modify && !is_add) {
                            jsOb_exe.put("linkexeclid",linkageOptEntity.getLinkexeclid());
                        }

                        JSONArray array = new JSONArray();

                        array.put(jsOb_exe);

                        if (is_modify) {
                            Log.i("aaa","-----------------------controltype = "+ controtype);
                            // Before any request, the edited step's fields are updated from the
                            // chosen row, so both return paths below send the new device, room,
                            // type and states.
                            linkageOptEntity.setControltype(controtype);
                            linkageOptEntity.setDeviceName(selectDevInfoEntity.getDevicename());
                            linkageOptEntity.setRoomName(select_roomname + "");
                            linkageOptEntity.setRoomId(selectDevInfoEntity.getRoomid());
                            linkageOptEntity.setDelay(0);

                            linkageOptEntity.setDeviceid(selectDevInfoEntity.getDeviceid());
                            linkageOptEntity.setDev_type(selectDevInfoEntity.getDev_type());
                            linkageOptEntity.setStates(selectDevInfoEntity.getStates());

                            // With a linkageId of 0 the edited step is only handed back to the
                            // caller and no request is sent. The break leaves the switch before
                            // the request below. The step's JSON goes back too, without a
                            // linkexeclid, as the caller sends it when it creates the linkage.
                            if (linkageId == 0) {
                                Intent hinet = new Intent();
                                Bundle hinetbundle = new Bundle();
                                hinetbundle.putSerializable("dev_opt_entity", linkageOptEntity);
                                hinetbundle.putBoolean("is_modify", true);
                                jsOb_exe.remove("linkexeclid");
                                hinetbundle.putString("dev_opt_json", jsOb_exe.toString());
                                hinetbundle.putBoolean("is_add", is_add);
                                hinet.putExtra("dev_opt_bundle", hinetbundle);
                                setResult(RESULT_OK, hinet);
                                finish();
                                break;
                            }
                            // Same request as in group mode, but the toast is shown before the
                            // response is parsed. The returned linkexeclid is stored on
                            // linkageOptEntity, which goes back to the caller.
                            SmallHostRepository.getInstance()
                                    .modifyLinkage(linkageId, "", null, null, null,
                                            is_add ? array : null, is_add ? null : array, null,
                                            new ResultCallback() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    try {
                                                        JSONObject result = new JSONObject(o.toString());
                                                        JSONArray exetjosn;
                                                        if (is_add) {
                                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_add_success));
                                                            exetjosn = result.getJSONArray("exeaddlist");
                                                            if (exetjosn.length() > 0) {
                                                                JSONObject temp = new JSONObject();
                                                                temp = exetjosn.getJSONObject(0);
                                                                linkageOptEntity.setLinkexeclid(temp
                                                                        .getInt("linkexeclid"));
                                                            }
                                                        } else {
                                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.detail_modify_success));
                                                            exetjosn = result.getJSONArray("exeupdatelist");
                                                            if (exetjosn.length() > 0) {
                                                                JSONObject temp = new JSONObject();
                                                                temp = exetjosn.getJSONObject(0);
                                                                linkageOptEntity.setLinkexeclid(temp
                                                                        .getInt("linkexeclid"));
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("dev_opt_entity", linkageOptEntity);
                                                    bundle.putBoolean("is_modify", true);
                                                    // The step's JSON is returned only when adding. An
                                                    // edit returns just the updated entity.
                                                    if (is_add) {
                                                        bundle.putString("dev_opt_json",
                                                                jsOb_exe.toString());
                                                    }
                                                    bundle.putBoolean("is_add", is_add);

                                                    intent.putExtra("dev_opt_bundle", bundle);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(String s, Object o) {
                                                }
                                            }, true, 3000, "");
                        } else {
                            // For a linkage not yet saved, the step is returned as a new entity
                            // with its JSON, marked as an addition and not an edit, without any
                            // request.
                            SHLinkageOptEntity linkEntity = new SHLinkageOptEntity();
                            linkEntity.setControltype(controtype);
                            linkEntity.setDeviceName(selectDevInfoEntity.getDevicename());
                            linkEntity.setRoomName(select_roomname + "");
                            linkEntity.setRoomId(selectDevInfoEntity.getRoomid());
                            linkEntity.setDelay(0);
                            linkEntity.setDeviceid(selectDevInfoEntity.getDeviceid());
                            linkEntity.setDev_type(selectDevInfoEntity.getDev_type());
                            linkEntity.setStates(selectDevInfoEntity.getStates());

                            List<JSONArray> jsonExeArrays = new ArrayList<JSONArray>();
                            jsonExeArrays.add(array);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dev_opt_entity", linkEntity);
                            bundle.putString("dev_opt_json", jsOb_exe.toString());
                            intent.putExtra("dev_opt_bundle", bundle);
                            bundle.putBoolean("is_modify", false);
                            bundle.putBoolean("is_add", true);

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_s_timerlinkage_set);

        Bundle bundle = getIntent().getBundleExtra("timer_linkage_bundle");
        if (bundle != null) {
            is_modify = bundle.getBoolean("modify_linkage");
            is_add = bundle.getBoolean("is_add_dev"); // 添加设备

            linkage_type = bundle.getInt("envlinkage_add_type");
            // Group mode takes its choices from the bundle, or from an empty list when none were
            // passed.
            if (linkage_type == 1) {// 如果是场景添加不用显示房间选择列表
                groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkages");
                if (groupLinkages == null) {
                    groupLinkages = new ArrayList<SHLinkageEntity>();
                }
            } else if (linkage_type == 3) {
                ly_tap_right.setVisibility(View.GONE);
            }
            // Editing takes the step from the bundle and seeds the popup type, the linkage id and
            // the preselected device from it. Without a step an empty entity is used.
            if (is_modify && !is_add) {
                linkageOptEntity = (SHLinkageOptEntity) bundle.getSerializable("linkage_opt_entity");
                if (linkageOptEntity != null) {
                    dev_controltype = linkageOptEntity.getControltype();
                    linkageId = linkageOptEntity.getLinkageid();
                    select_dev_id = linkageOptEntity.getDeviceid();
                } else {
                    linkageOptEntity = new SHLinkageOptEntity();
                }

            } else {

                // When adding, dev_controltype 0 makes the popup fall back to its default type.
                // The linkage id comes from the passed linkage, when one is present.
                dev_controltype = 0;
                shLinkageEntity = (SHLinkageEntity) bundle.getSerializable("timerlinage_info");
                if (shLinkageEntity != null) {
                    linkageId = shLinkageEntity.getLinkageid();
                } else {
                    shLinkageEntity = new SHLinkageEntity();
                }
            }
        }
        Log.i("happy",
                "-------------------------is_modify = " + is_modify + "---------------------is_add = " + is_add);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }
}
