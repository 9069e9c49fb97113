/*
 * Shows the rooms of the host as a horizontal strip and, for the selected room, a list of its
 * controllable devices with on/off switches or curtain buttons. initData loads the rooms and
 * initDev fetches (or takes from the per-room cache drArray) the devices of the chosen room.
 * initDevData then filters those devices into devList, devRoomList and the cache. Tapping a device
 * row dispatches on its type: it opens a control screen, builds and shows the scene-panel key
 * popup, or looks up a camera through the video SDK in an AsyncTask. State pushes registered in
 * onResume flow into updataView, which patches the stored states and redraws the rows.
 */
package com.syrora.smallhost.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DuyaCurtainActivity;
import com.syrora.smallhost.activity.dev.control.IPCameraActivity;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.activity.dev.control.S_ControlActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.entity.SHScenePanelEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.DeviceStateListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;
import com.videogo.ui.util.ActivityUtils;
import com.videogo.ui.util.EZUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class S_DevControlActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Back tab; the annotation routes its clicks to onClick, which finishes the activity.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    /**
     * Shown by showDev when the selected room has no devices, while the device list is made
     * invisible.
     */
    @ViewInject(id = R.id.add_dev_ll)
    PercentLinearLayout add_dev_ll;// 无设备 提示nulayout

    /**
     * Empty-state container; initData and initDevView make exactly one of lyDevNull and lyDevShow
     * visible at a time.
     */
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;

    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    /**
     * Horizontal strip of rooms; its height is also reused to size the room tiles and the
     * scene-panel popup rows.
     */
    @ViewInject(id = R.id.lv_dev_room_list)
    HorizontalListView roomListView;// 房间list

    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;// 设备list

    private FragmentManager fragmentManager;

    private boolean isSupportPTZ;

    /**
     * Device the user last acted on, set by a switch toggle or a row tap; the scene-panel
     * callbacks read its name and id after the network round trip.
     */
    private SHDeviceInfoEntity selectEntity;

    private FragmentTransaction transaction;

    /**
     * Devices of the selected room that back deviceAdapter; updataView patches their states and
     * redraws.
     */
    private List<SHDeviceInfoEntity> devRoomList;

    private SimpleListAdapter<SHDeviceInfoEntity> deviceAdapter;

    private SimpleListAdapter<SHScenePanelEntity> panelAdapter;

    /**
     * Rooms returned by loadRooms; initRoomView creates it as an empty list first, so initDevView
     * can call size() on it before any data arrives.
     */
    private List<SHRoomInfoEntity> roomList;

    /**
     * Raw device list from the last loadDevicesOfRoom response, before the type filter in
     * initDevData.
     */
    private List<SHDeviceInfoEntity> devListGate;
    /**
     * Devices left after removing sensor, remote and IR controller types; reused and cleared
     * rather than replaced, so the adapter-independent updates in updataView see the same list.
     */
    private List<SHDeviceInfoEntity> devList;
    private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
    /**
     * Index of the highlighted room in roomList; the room adapter compares each row position to it
     * to pick the selected style.
     */
    private int room_selected = 0;// 选中房间的位置
    /**
     * Room id used to filter devices; -1 means no room chosen yet, and initDevView then falls back
     * to the first room.
     */
    private int roomid_selected = -1;// 选中房间的id

    /**
     * One slot per scene-panel key, in key order; slot i holds the binding for key i + 1 or an
     * empty entity when the key is unbound.
     */
    private List<SHScenePanelEntity> panelEntities;

    /**
     * Cache of filtered device lists keyed by room id, so switching back to a room skips the
     * network call; only rooms with at least one device are stored.
     */
    private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();
    private PopupWindow mPopupWindow = null;
    private List<SHSceneInfoEntity> sceneList;
    private List<SHLinkageEntity> linkageGroupList;
    /**
     * Id of the device whose curtain command just succeeded; updataView shows a one-time success
     * toast when a state push for that id arrives, then resets it to -1.
     */
    private int curtain_control_id;
    /**
     * Builds the room strip adapter over roomList; the adapter is later refilled by initData, so
     * roomList must exist before initDevView reads its size.
     */
    private void initRoomView() {
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        }
        roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context,
                roomList, R.layout.item_s_dev_control_room) {

            @Override
            public void convert(CommonViewHolder holder, SHRoomInfoEntity entity,
                                int position) {
                PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_dev_room_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each tile is the screen width divided by 3.4, e.g. 1080 px gives (int) 317.6 =
                // 317 px, so a little over three rooms fit before scrolling; the height copies the
                // strip's current measured height.
                params.width = (int) ((1 * ScreenUtil.getScreenWidth(context)) / 3.4);
                params.height = roomListView.getHeight();
                layout.setLayoutParams(params);

                TextView tv_room_name = (TextView) holder
                        .findView(R.id.tv_room_name);
                ImageView iv_room_type = (ImageView) holder
                        .findView(R.id.iv_room_type);

                if (entity != null) {
                    tv_room_name.setText(entity.getRoomname());
                    // The icon drawable is looked up by name from the room type, e.g. room type 2
                    // gives "s_room_selected_2" when selected and "s_room_select_2" otherwise,
                    // with white text on the host colour for the selected tile.
                    if (room_selected == position) {
                        iv_room_type.setImageResource(context.getResources()
                                .getIdentifier(
                                        "s_room_selected_"
                                                + entity.getRoomtype(),
                                        "drawable",
                                        context.getPackageName()));
                        tv_room_name.setTextColor(context.getResources()
                                .getColor(
                                        R.color.white));

                        layout.setBackgroundDrawable(context.getResources()
                                .getDrawable(
                                        R.color.s_text_host));
                    } else {
                        iv_room_type.setImageResource(context.getResources()
                                .getIdentifier(
                                        "s_room_select_"
                                                + entity.getRoomtype(),
                                        "drawable",
                                        context.getPackageName()));
                        tv_room_name.setTextColor(context.getResources()
                                .getColor(
                                        R.color.s_text_wifi_ip));
                        layout.setBackgroundDrawable(context.getResources()
                                .getDrawable(
                                        R.color.bg_transparency));
                    }
                }

            }
        };
        roomListView.setAdapter(roomadpter);

    }

    /**
     * Loads the room list; the result fills the room adapter, toggles the empty view and loads the
     * devices of the room at room_selected.
     */
    private void initData() {
        SmallHostRepository.getInstance().loadRooms("0",
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        roomList = (List<SHRoomInfoEntity>) result;
                        // The update runs only once the device adapter exists; onCreate calls
                        // initDevView before initData so this check passes.
                        if (deviceAdapter != null) {
                            roomadpter.setmDatas(roomList);
                            roomadpter.notifyDataSetChanged();
                            if (roomList.size() > 0) {
                                lyDevNull.setVisibility(View.GONE);
                                lyDevShow.setVisibility(View.VISIBLE);
                                // room_selected is an index into the freshly loaded list, so on
                                // the first load it picks the first room (index 0).
                                roomid_selected = roomList.get(room_selected).getRoomid();
                                if (roomList.size() != 0) {
                                    initDev(roomid_selected);
                                }
                            } else {
                                lyDevShow.setVisibility(View.GONE);
                                lyDevNull.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, Object result) {

                    }

                }, true, 3000L, "");

    }



    /**
     * Shows the cached list for the room when drArray has one; otherwise requests the devices of
     * that room and lets initDevData filter and cache them when the response arrives.
     */
    private void initDev(int id) {
        if (drArray.get(id) != null) {
            showDev(drArray.get(id));
            devRoomList = drArray.get(id);
        } else {
            Log.i("happy", "--------------id-  = ----" + id);
            // The room id and the trailing numeric arguments are passed through to the repository
            // as they stand; the failure callback does nothing, so the list keeps its previous
            // content on error.
            SmallHostRepository.getInstance().loadDevicesOfRoom("0", true,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {

                            devListGate = (List<SHDeviceInfoEntity>) result;
                            initDevData();
                        }

                        @Override
                        public void onFailure(String msg, Object result) {

                        }

                    }, false, 3000L,
                    XHCApplication.getStringResources(R.string.loading_data), id, 2, 1);
        }
    }

    /**
     * Rebuilds devList from the last response, keeps the devices of roomid_selected as they stand
     * when the response arrives, shows them and caches a copy by room id.
     */
    private void initDevData() {
        devRoomList = new ArrayList<SHDeviceInfoEntity>();
        boolean showDev = false;
        if (devList != null) {
            devList.clear();
        } else {
            devList = new ArrayList<SHDeviceInfoEntity>();
        }
        List<SHSceneInfoEntity> sceneList = new ArrayList<SHSceneInfoEntity>();

        // Drops sensors, the two remote types, the Midea and fresh-air types and every IR
        // telecontroller type; everything else stays in devList in response order.
        if (devListGate != null) {
            for (int i = 0; i < devListGate.size(); i++) {
                if (devListGate.get(i).getDev_type() != SHDevType.Sensor
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.RemoteTV
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.RemoteAIRC
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.MideaAir
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.MideaAir15
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.NewWind
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirAirTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirTvTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirJidingheTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirIptvTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirAudTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirDvdTelecontroller
                        .getTypeValue()
                        && devListGate.get(i).getDev_type() != SHDevType.IirDefindTelecontroller
                        .getTypeValue()) {
                    devList.add(devListGate.get(i));
                }
            }
        }

        // Matches on the field roomid_selected rather than the id passed to initDev; the two are
        // equal when the room tap and the response are not interleaved.
        if (devList != null) {
            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getRoomid() == roomid_selected) {
                    devRoomList.add(devList.get(i));
                }
            }
        }
        showDev = showDev(devRoomList);

        // The cached list is a new ArrayList holding the same entity objects, so later setStates
        // calls on an item change it in both lists; the key is taken from the first device, which
        // belongs to roomid_selected after the filter above.
        if (showDev) {
            List<SHDeviceInfoEntity> dArray = new ArrayList<SHDeviceInfoEntity>();
            dArray.addAll(devRoomList);
            drArray.put(devRoomList.get(0).getRoomid(), dArray);
        }
    }

    /**
     * Resets devRoomList and devList, sets the empty or list view and creates deviceAdapter on
     * first call; onCreate runs it once so the adapter exists before data arrives.
     */
    private void initDevView() {


        if (devRoomList != null) {
            devRoomList.clear();
        } else {
            devRoomList = new ArrayList<SHDeviceInfoEntity>();
        }
        if (devList != null) {
            devList.clear();
        } else {
            devList = new ArrayList<SHDeviceInfoEntity>();
        }
        List<SHDeviceInfoEntity> gateList = new ArrayList<SHDeviceInfoEntity>();

        if (devList != null) {

            for (int i = 0; i < gateList.size(); i++) {
                if (gateList.get(i).getDev_type() != SHDevType.Sensor
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.RemoteTV
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.RemoteAIRC
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.MideaAir
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.MideaAir15
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.NewWind
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirAirTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirTvTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirJidingheTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirIptvTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirAudTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirDvdTelecontroller
                        .getTypeValue()
                        && gateList.get(i).getDev_type() != SHDevType.IirDefindTelecontroller
                        .getTypeValue()) {
                    devList.add(gateList.get(i));
                }
            }
        }


        boolean showdev = false;//  执行完 如果有数据才显示
        // With at least one room, a missing selection defaults to the first room's id before the
        // devices are filtered into devRoomList.
        if (devList != null && roomList.size() > 0) {
            if (roomid_selected == -1) {
                roomid_selected = roomList.get(0).getRoomid();
            }

            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getRoomid() == roomid_selected) {

                    devRoomList.add(devList.get(i));
                }
                showdev = true;
            }
        }

        // The device panel is shown only when there are rooms and devList held at least one entry;
        // otherwise the empty view is shown.
        if (roomList.size() != 0  && showdev) {

            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        } else {
            lyDevNull.setVisibility(View.VISIBLE);
            lyDevShow.setVisibility(View.GONE);
        }
        if (deviceAdapter != null) {
            deviceAdapter.setmDatas(devRoomList);
            deviceAdapter.notifyDataSetChanged();
        } else {

            // Row binder for devices: wires the switch and curtain buttons, picks which control is
            // visible from the device type and fills name, icon and state from the stored JSON
            // states.
            deviceAdapter = new SimpleListAdapter<SHDeviceInfoEntity>(context,
                    devRoomList, R.layout.item_s_dev_control) {

                @Override
                public void convert(CommonViewHolder holder,
                                    final SHDeviceInfoEntity item, final int position) {

                    // Type is read from devRoomList at the row position, which is the same list
                    // the adapter displays after setmDatas.
                    int Type = 0;
                    if (devRoomList != null) {
                        Type = devRoomList.get(position).getDev_type();
                    }
                    ImageView ivDevType = (ImageView) holder
                            .findView(R.id.iv_dev_type);
                    TextView tvDevName = (TextView) holder
                            .findView(R.id.tv_dev_name);
                    TextView tvContent = (TextView) holder
                            .findView(R.id.tv_dev_content);


                    CheckSwitchButton cb = (CheckSwitchButton) holder
                            .findView(R.id.cb_dev_control);

                    // A new listener is attached on every bind, replacing the one from the
                    // recycled row, so each toggle acts on the device at the current position.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            selectEntity = devRoomList.get(position);
                            JSONObject dataJson = new JSONObject();
                            try {
                                dataJson.put("power", isChecked ? "on" : "off");
                                dataJson.put("value", isChecked ? 100 : 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Generic on/off command ids: 0xF0 when switched on, 0xF1 when off;
                            // they are used only in the last branch below.
                            int tag_id = isChecked ? 0xF0 : 0xF1;

                            // IR power switch: copies the device's stored states, overwrites only
                            // "power", and sends it with the IR power-on or power-off button id
                            // from SHDevControl; a states string that is not JSON is caught and
                            // nothing is sent.
                            if (selectEntity.getDev_type() == SHDevType.IirSocketPower
                                    .getTypeValue()) {// 空开电源独立使用红外称跳

                                try {
                                    JSONObject dataJsonTemp = new JSONObject();
                                    dataJsonTemp = new JSONObject(item.getStates());
                                    dataJsonTemp.put("power",
                                            isChecked ? "on" : "off");
                                    String json = dataJsonTemp.toString();
                                    int button_id = isChecked ? SHDevControl.IirPowerOn
                                            .getTypeValue()
                                            : SHDevControl.IirPowerOff
                                            .getTypeValue();


                                    SmallHostRepository.getInstance()
                                            .sendIrRequest(item.getDeviceid(),
                                                    item.getExtreadd(), button_id, json,
                                                    new ResultCallback() {
                                                        @Override
                                                        public void onSuccess(
                                                                Object result) {
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                String msg, Object result) {
                                                        }
                                                    }, true, 3000L,
                                                    XHCApplication.getStringResources(R.string.loading));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else if (selectEntity.getDev_type() == SHDevType.MusicBSP
                                    .getTypeValue()
                                    || selectEntity.getDev_type() == SHDevType.MusicBSP100
                                    .getTypeValue()) {

                                // Music box types take their own command ids, 65512 for on and
                                // 65513 for off, with the stored states updated to the new power
                                // value; any exception skips the send.
                                JSONObject boxJson = null;
                                try {
                                    boxJson = new JSONObject(selectEntity.getStates());

                                    int tagCmd = 0;
                                    if (isChecked) {
                                        boxJson.put("power",
                                                "on");
                                        tagCmd = 65512;
                                    } else {
                                        boxJson.put("power",
                                                "off");
                                        tagCmd = 65513;
                                    }

                                    SmallHostRepository.getInstance()
                                            .sendBspEntityControl(selectEntity,
                                                    tagCmd, boxJson.toString(),
                                                    true, "",
                                                    0L);
                                } catch (Exception exception) {
                                }
                            } else {
                                // All other switchable devices get {"power":"on","value":100} or
                                // {"power":"off","value":0} with the 0xF0/0xF1 command.
                                SmallHostRepository.getInstance()
                                        .controlDeviceEntity(selectEntity,
                                                tag_id, dataJson.toString(),
                                                new ResultCallback() {
                                                    @Override
                                                    public void onSuccess(
                                                            Object result) {
                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            String msg, Object result) {
                                                        // On a timeout the rows are redrawn, and since
                                                        // convert sets the switch from the stored states,
                                                        // the switch returns to the last confirmed state.
                                                        if ("time_out".equalsIgnoreCase(msg)) {
                                                            deviceAdapter
                                                                    .notifyDataSetChanged();
                                                        }
                                                    }
                                                }, true, "",
                                                3000L, true);
                            }
                        }
                    });

                    PercentLinearLayout ly_curtain = (PercentLinearLayout) holder
                            .findView(R.id.ly_curtain);

                    PercentFrameLayout fy_checkbutton = (PercentFrameLayout) holder
                            .findView(R.id.fy_checkbutton);

                    ImageView iv_curtain_off = (ImageView) holder
                            .findView(R.id.iv_curtain_off);
                    ImageView iv_curtain_stop = (ImageView) holder
                            .findView(R.id.iv_curtain_stop);
                    ImageView iv_curtain_on = (ImageView) holder
                            .findView(R.id.iv_curtain_on);

                    iv_curtain_off.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            onCurtain(v, devRoomList.get(position));
                        }
                    });
                    iv_curtain_stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            onCurtain(v, devRoomList.get(position));
                        }
                    });
                    iv_curtain_on.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            onCurtain(v, devRoomList.get(position));
                        }
                    });

                    // Type 4 rows swap the switch frame for the three curtain buttons; all other
                    // types show the switch frame.
                    if (Type == 4) {// 窗帘控制
                        fy_checkbutton.setVisibility(View.GONE);
                        ly_curtain.setVisibility(View.VISIBLE);
                    } else {
                        ly_curtain.setVisibility(View.GONE);
                        fy_checkbutton.setVisibility(View.VISIBLE);
                        // These types keep the switch's space in the layout but hide it
                        // (INVISIBLE), because their rows are opened by tapping rather than
                        // toggled.
                        if (Type == SHDevType.ScenePanel.getTypeValue()
                                || Type == SHDevType.Camera.getTypeValue()
                                || Type == SHDevType.DoorHaoLiShi.getTypeValue()
                                || Type == SHDevType.MusicBSP.getTypeValue()
                                || Type == SHDevType.MusicBSP100.getTypeValue()
                                || Type == SHDevType.MusicBS.getTypeValue()
                                || Type == SHDevType.CurtainDuya.getTypeValue()
                                || Type == SHDevType.AirNutS1.getTypeValue()
                                || Type == SHDevType.AirNutS2.getTypeValue()
                                || Type == SHDevType.Angelsheel.getTypeValue()
                                || Type == SHDevType.ZigbeeRouter.getTypeValue()
                                || Type == SHDevType.IirSocket.getTypeValue()
                                || Type == SHDevType.IP_Camera.getTypeValue()) {
                            cb.setVisibility(View.INVISIBLE);
                        } else {
                            cb.setVisibility(View.VISIBLE);
                        }
                    }

                    // Name and icon come from the entity; power and value are parsed from its
                    // states JSON, and a missing or unparsable states leaves them at false and 0.
                    SHDeviceInfoEntity model = devRoomList.get(position);
                    if (model != null) {
                        tvDevName.setText(model.getDevicename());
                        GlobalConstant.loadDevDraw(context, item, ivDevType);
                        boolean checkStatus = false;
                        int value = 0;
                        if (!StringValidator.isEmptyOrNull(model.getStates())) {
                            try {
                                JSONObject data = new JSONObject(model.getStates());
                                if (data.has("power")) {
                                    // Any power value other than "off" (case-insensitive) counts
                                    // as on, so "on" and "stop" both show the switch checked.
                                    checkStatus = !data.getString("power").equalsIgnoreCase("off");
                                }
                                if (data.has("value")) {
                                    value = data.getInt("value");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the listed types get their switch set from checkStatus; case 1
                        // falls through to the shared branch, and every other type hides the
                        // content text.
                        switch (Type) {
                            case 1:

                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 14:
                            case 36:
                            case 208:
                            case 209:
                            case 0xff1:
                                // Type 3 rows add a brightness line, e.g. value 60 shows the
                                // turn_light text followed by "60%"; the other listed types hide
                                // it.
                                if (Type == 3) {
                                    tvContent.setVisibility(View.VISIBLE);
                                    if (Type == 3) {
                                        tvContent.setText(XHCApplication.getStringResources(R.string.turn_light) + value + "%");
                                    }
                                } else {
                                    tvContent.setVisibility(View.GONE);
                                }

                                cb.setSwitchStatus(checkStatus);

                                break;
                            default:
                                tvContent.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            };
            listView.setAdapter(deviceAdapter);

        }

    }

    /**
     * Pushes the list into the adapter when it exists and toggles between the list and the
     * add-device hint; returns true only when the list has at least one device, which initDevData
     * uses to decide whether to cache it.
     */
    private boolean showDev(List<SHDeviceInfoEntity> recommendDevicesList) {
        boolean tag = false;
        if (deviceAdapter != null)  {
            deviceAdapter.setmDatas(recommendDevicesList);
            deviceAdapter.notifyDataSetChanged();
        }

        if (recommendDevicesList.size() > 0) {
            add_dev_ll.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            tag = true;
        } else {
            tag = false;
            add_dev_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }


        return tag;
    }

    /**
     * Holds references to the views of one device row: icon, name, content text, switch, the three
     * curtain buttons and the two containers that swap between curtain and switch controls.
     */
    private class MyViewHolder {
        ImageView ivDevType;
        TextView tvDevName;
        TextView tvContent;
        CheckSwitchButton cb;
        ImageView iv_curtain_off, iv_curtain_stop, iv_curtain_on;
        PercentLinearLayout lyCurtain;
        PercentFrameLayout fyCheckbutton;
    }

    //duya
    private PopupWindow duyaWindow = null;

    /**
     * Shows a centred popup with two actions for a curtain device and dims the activity window to
     * 0.5 alpha until the popup is dismissed.
     */
    private void showDuyaDialog(View rootView, final SHDeviceInfoEntity deviceInfoEntity) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_s_duya_curtain_more, null);
        Button btn_reset = (Button) view.findViewById(R.id.btn_duya_reset);
        Button btn_reverse = (Button) view.findViewById(R.id.btn_duya_reverse);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset sends command id 28 with an empty Gson JsonObject, which serialises to
                // "{}".
                SmallHostRepository.getInstance().controlDeviceEntity(deviceInfoEntity, 28,
                        new JsonObject().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFailure(String msg, Object result) {
                    }
                }, true, "", 3000L, true);
            }
        });

        btn_reverse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reverse sends command id 44 with the same empty "{}" body.
                SmallHostRepository.getInstance().controlDeviceEntity(deviceInfoEntity, 44,
                        new JsonObject().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFailure(String msg, Object result) {
                    }
                }, true, "", 3000L, true);
            }
        });

        // The popup is focusable and closes on outside touch; a background drawable is set so the
        // outside tap can dismiss it.
        duyaWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        duyaWindow.setOutsideTouchable(true);
        duyaWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        duyaWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        duyaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

    }

    /**
     * Changes the whole activity window's alpha; the popups set 0.5 when shown and 1.0 in their
     * dismiss listener.
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_dev_control);
        fragmentManager = context.getSupportFragmentManager();
        tvTitle.setText(R.string.room);

        // Order matters: initRoomView creates roomList and the room adapter, initDevView reads
        // roomList and creates deviceAdapter, and only then does initData start the load whose
        // callback needs both adapters.
        initRoomView();
        initDevView();

        registerListeners();

        initData();

    }

    @Override
    public void onClick(View v) {
        // Only the back tab is handled; other ids registered with this listener do nothing.
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {
        // Device row taps: the row's type decides which screen or popup opens; types not matched
        // below do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                selectEntity = devRoomList.get(position);
                // Types 3, 6, 208, 209 and the music and air-purifier types open the shared
                // control screen with the entity as an extra and request code 1.
                if (selectEntity.getDev_type() == 3
                        || selectEntity.getDev_type() == 6
                        || selectEntity.getDev_type() == 208
                        || selectEntity.getDev_type() == 209
                        || selectEntity.getDev_type() == SHDevType.MusicBS.getTypeValue()
                        || selectEntity.getDev_type() == SHDevType.MusicBSP.getTypeValue()
                        || selectEntity.getDev_type() == SHDevType.MusicBSP100.getTypeValue()
                        || selectEntity.getDev_type() == SHDevType.AirNutS1.getTypeValue()
                        || selectEntity.getDev_type() == SHDevType.AirNutS2.getTypeValue()
                        || selectEntity.getDev_type() == SHDevType.Angelsheel.getTypeValue()) {// 跳转到设备控制界面
                    Intent intent = new Intent(context, S_ControlActivity.class);
                    intent.putExtra("dev_info_entity", selectEntity);
                    context.startNewActivity(intent, 1);

                } else if (selectEntity.getDev_type() == 12) {// 情景面板
                    // Scene panel: the key count comes from "keynum" in states; without it nothing
                    // happens, and bad JSON is caught and logged.
                    if (panelEntities == null) {
                        panelEntities = new ArrayList<SHScenePanelEntity>();
                    }
                    try {
                        JSONObject data = new JSONObject(
                                selectEntity.getStates());
                        if (data.has("keynum")) {
                            final int key_counts = data.getInt("keynum");
                            SmallHostRepository.getInstance().queryScenePanels(
                                    "0", selectEntity.getDeviceid(),
                                    new ResultCallback() {

                                        @Override
                                        public void onSuccess(Object result) {
                                            boolean binded = false;
                                            panelEntities.clear();
                                            List<SHScenePanelEntity> data = (List<SHScenePanelEntity>) result;
                                            // Builds exactly key_counts slots, taking for key i +
                                            // 1 the first binding with that keyno or an empty
                                            // entity; e.g. keynum 3 with bindings for keys 1 and 3
                                            // gives [binding 1, empty, binding 3].
                                            for (int i = 0; i < key_counts; i++) {
                                                binded = false;
                                                for (int j = 0; j < data.size(); j++) {
                                                    if (data.get(j).getKeyno() == i + 1) {
                                                        panelEntities.add(data
                                                                .get(j));
                                                        binded = true;
                                                        break;
                                                    }
                                                }
                                                if (!binded) {
                                                    panelEntities
                                                            .add(new SHScenePanelEntity());
                                                }
                                            }


                                            // Scene and linkage lists are first taken from mCache
                                            // so the key labels can be filled without another
                                            // request.
                                            sceneList = (List<SHSceneInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_scene_List");
                                            linkageGroupList = (List<SHLinkageEntity>) mCache.getAsObject("com.syrora.minihostsh_linkage_group_List");

                                            // If either list is missing, scenes are reloaded and
                                            // linkages too when absent; the loaded linkages are
                                            // written back to mCache, while the scenes are kept
                                            // only in the field.
                                            if (sceneList == null
                                                    || linkageGroupList == null) {
                                                sceneList = new ArrayList<SHSceneInfoEntity>();
                                                SmallHostRepository
                                                        .getInstance()
                                                        .loadScenes(
                                                                "0",
                                                                new ResultCallback() {

                                                                    @Override
                                                                    public void onSuccess(Object result) {
                                                                        sceneList = (List<SHSceneInfoEntity>) result;
                                                                        if (linkageGroupList == null) {
                                                                            SmallHostRepository
                                                                                    .getInstance()
                                                                                    .loadLinkages(
                                                                                            "0",
                                                                                            3,
                                                                                            new ResultCallback() {
                                                                                                @Override
                                                                                                public void onSuccess(
                                                                                                        Object result) {
                                                                                                    // After caching, the linkage list is read back from
                                                                                                    // mCache, then labels are filled and the panel popup
                                                                                                    // is shown anchored to the device list.
                                                                                                    mCache.put(
                                                                                                            "com.syrora.minihostsh_linkage_group_List",
                                                                                                            (List<SHLinkageEntity>) result);
                                                                                                    linkageGroupList = (List<SHLinkageEntity>) mCache
                                                                                                            .getAsObject("com.syrora.minihostsh_linkage_group_List");
                                                                                                    setPanelDataShow();
                                                                                                    showAddTypeDialog(
                                                                                                            listView,
                                                                                                            selectEntity.getDevicename(), selectEntity.getDeviceid(),
                                                                                                            panelEntities);
                                                                                                }

                                                                                                @Override
                                                                                                public void onFailure(
                                                                                                        String msg,
                                                                                                        Object result) {

                                                                                                }
                                                                                            },
                                                                                            true,
                                                                                            3000L,
                                                                                            "");
                                                                        } else {//有
                                                                            setPanelDataShow();
                                                                            showAddTypeDialog(
                                                                                    listView,
                                                                                    selectEntity.getDevicename(), selectEntity.getDeviceid(),
                                                                                    panelEntities);
                                                                        }


                                                                    }

                                                                    @Override
                                                                    public void onFailure(
                                                                            String msg,
                                                                            Object result) {

                                                                    }
                                                                },
                                                                true,
                                                                3000L,
                                                                "");

                                            } else {//有场景有情景
                                                // Both lists came from the cache, so the labels are
                                                // filled and the popup shown immediately.
                                                if (sceneList != null && linkageGroupList != null) {
                                                    setPanelDataShow();
                                                    showAddTypeDialog(listView,
                                                            selectEntity.getDevicename(),
                                                            selectEntity.getDeviceid(),
                                                            panelEntities);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msg,
                                                              Object result) {

                                        }
                                    }, true,
                                    3000L, "");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (selectEntity.getDev_type() == SHDevType.Camera
                        .getTypeValue()) {
                    try {
                        // Build.VERSION.SDK is a string parsed to an int; below 14 the camera
                        // feature shows a not-supported toast and stops.
                        if (Integer.valueOf(Build.VERSION.SDK) < 14) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fun_not_do));
                            return;
                        } else {
                            XHCApplication.getInstance().initSDK();
                            if (XHCApplication.getOpenSDK() == null) {
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
                                return;
                            } else {
                                EZAccessToken accessToken = XHCApplication
                                        .getOpenSDK().getEZAccessToken();
                                // A null token returns with no message; an empty token string
                                // shows a login prompt and sends the user to the SDK login screen.
                                if (accessToken == null) {
                                    return;
                                }
                                if (StringValidator.isEmptyOrNull(accessToken
                                        .getAccessToken())) {
                                    ToastUtil.showTextToast(context,
                                            XHCApplication.getStringResources(R.string.p_login));
                                    ActivityUtils.goToLoginAgain(context);
                                    return;
                                }
                            }
                        }
                    } catch (Exception exception) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.get_data_fail));
                        return;
                    }
                    // Shows a progress dialog that GetCamersListTask closes in onPostExecute, then
                    // searches the account's cameras for the serial stored in extreadd.
                    context.showProgressDialog(XHCApplication.getStringResources(R.string.data_loading));
                    new GetCamersListTask(selectEntity.getExtreadd())
                            .execute();
                } else if (selectEntity.getDev_type() == SHDevType.DoorHaoLiShi
                        .getTypeValue()) {//可视门铃
                    Intent intent = new Intent(context, S_DoorSetActivity.class);
                    intent.putExtra("deviceinfo", selectEntity);
                    startNewActivity(intent, 1);
                } else if (selectEntity.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
                    Intent intent = new Intent(context, DuyaCurtainActivity.class);
                    intent.putExtra("deviceinfo", selectEntity);
                    startNewActivity(intent, 1);
                } else if (selectEntity.getDev_type() == SHDevType.IirSocket.getTypeValue() ||
                        selectEntity.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {//空开
                    // IR switch types: reloads the room's devices and counts how many share the
                    // selected device's extreadd, passing that count to the IR control screen as
                    // i_telecontroller.
                    SmallHostRepository.getInstance()
                            .loadDevicesOfRoom(
                                    "0", true, new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object result) {

                                            List<SHDeviceInfoEntity> irList = (ArrayList<SHDeviceInfoEntity>) result;
                                            int i_telecontroller = 0;
                                            // Counts every device in the response with an equal
                                            // extreadd, including the selected device itself when
                                            // it is in the list.
                                            for (SHDeviceInfoEntity entity : irList) {
                                                if (entity
                                                        .getExtreadd()
                                                        .equals(selectEntity
                                                                .getExtreadd())) {
                                                    i_telecontroller = i_telecontroller + 1;
                                                }
                                            }
                                            Intent intent = new Intent(
                                                    context,
                                                    IirControlActiviy.class);
                                            intent.putExtra("dev_info_entity",
                                                    selectEntity);
                                            intent.putExtra("i_telecontroller",
                                                    i_telecontroller);
                                            context.startNewActivity(intent, 1);
                                        }

                                        @Override
                                        public void onFailure(String msg,
                                                              Object result) {

                                        }
                                    }, true,
                                    3000L,
                                    XHCApplication.getStringResources(R.string.loading),
                                    selectEntity.getRoomid(), 4, 1);

                } else if (selectEntity.getDev_type() == SHDevType.IP_Camera
                        .getTypeValue()) {//IPCamera
                    Intent intent = new Intent(context, IPCameraActivity.class);
                    intent.putExtra("dev_info_entity", selectEntity);
                    // IP cameras are opened with startActivity, so no request code is attached,
                    // unlike the other branches.
                    context.startActivity(intent);
                }
            }
        });
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Saves the tapped index first, so the redraw highlights the new tile, then loads
                // or shows that room's devices.
                room_selected = position;
                roomadpter.notifyDataSetChanged();
                roomid_selected = roomList.get(position).getRoomid();
                initDev(roomid_selected);

            }
        });

    }

    /**
     * Sends one curtain command chosen by which of the three row buttons was tapped; a view with
     * another id sends command 0 with an empty power value.
     */
    public void onCurtain(View v, final SHDeviceInfoEntity entity) {
        JSONObject data = new JSONObject();
        int tag_id = 0;
        String cmd = "";
        int value = 0;
        // On uses command 192 with value 100, off uses 194 and stop uses 193, both with value 0.
        if (v.getId() == R.id.iv_curtain_on) {
            tag_id = 192;
            cmd = "on";
            value = 100;
        } else if (v.getId() == R.id.iv_curtain_off) {
            tag_id = 194;
            cmd = "off";
        } else if (v.getId() == R.id.iv_curtain_stop) {
            tag_id = 193;
            cmd = "stop";
        }

        try {
            data.put("power", cmd);
            data.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (entity != null) {
            SmallHostRepository.getInstance().controlDeviceEntity(entity,
                    tag_id, data.toString(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // Remembers the device so the next state push for it in updataView
                            // shows the success toast.
                            curtain_control_id = entity.getDeviceid();
                        }

                        @Override
                        public void onFailure(String msg, Object result) {
                        }
                    }, true, "", 3000L, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the state listener each time the activity resumes; each pushed state is handed
        // to updataView with its device id.
        DeviceDataManager.getInstance().setThirdStateListener(
                new DeviceStateListener() {

                    @Override
                    public void onStateClick(int device_id, Object object) {

                        updataView(device_id, object);

                    }

                    @Override
                    public void onBackFailure(String msg, Object result) {

                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Pages through the account's devices 20 at a time into resultAll; counts is the page index,
     * shared with the fields below, and must be reset before the first call.
     */
    private List<EZDeviceInfo> getcameralist() {
        try {
            result = XHCApplication.getOpenSDK().getDeviceList(counts, 20);
            if (result != null) {
                resultAll.addAll(result);
                // A full page means more may follow, so the next page is fetched; after five full
                // pages counts reaches 5 and the recursion stops, capping the result at 100
                // devices. A short or null page, or an SDK error, ends the walk with what has been
                // gathered.
                if (resultAll.size() == (counts + 1) * 20) {
                    counts = counts + 1;
                    if (counts < 5) {//确保取出所有一共取100个
                        getcameralist();
                    } else {
                        return resultAll;
                    }
                } else {
                    return resultAll;
                }
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return resultAll;

    }

    /**
     * Paging state for getcameralist: cameraList ends up as the same list object as resultAll, and
     * result holds the latest page.
     */
    private List<EZDeviceInfo> cameraList = new ArrayList<>();
    private int counts = 0;
    private List<EZDeviceInfo> resultAll = new ArrayList<EZDeviceInfo>();
    private List<EZDeviceInfo> result = new ArrayList<EZDeviceInfo>();

    /**
     * Fetches the camera list off the main thread and, on the main thread, opens live view for the
     * device whose serial matches the one given at construction.
     */
    private class GetCamersListTask extends
            AsyncTask<Void, Void, List<EZDeviceInfo>> {

        private String cameraSerial;

        public GetCamersListTask(String cameraserial) {
            this.cameraSerial = cameraserial;
        }

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... param) {
            // Resets the shared paging state so a second lookup starts from page 0 with an empty
            // accumulator.
            if (cameraList != null) {
                cameraList.clear();
            }
            if (result != null) {
                result.clear();
            }
            resultAll.clear();
            counts = 0;

            cameraList = getcameralist();
            if (cameraList != null) {
                return cameraList;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> result) {
            super.onPostExecute(result);
            context.stopProgressDialog();
            // An empty list shows the not-opened toast; a non-empty list with no matching serial
            // closes the dialog without a message.
            if (cameraList.size() != 0) {
                for (int i = 0; i < cameraList.size(); i++) {
                    if (cameraSerial.equalsIgnoreCase(cameraList.get(i)
                            .getDeviceSerial())) {
                        // Status 2 is treated as unusable and shows the device-not-exist toast
                        // instead of opening live view.
                        if (cameraList.get(i).getStatus() == 2) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.realplay_fail_device_not_exist));
                            return;
                        }
                        EZDeviceInfo info = cameraList.get(i);
                        // Uses the first camera (index 0) of the matching device; if the SDK
                        // returns none, nothing opens.
                        EZCameraInfo camera = EZUtils.getCameraInfoFromDevice(
                                info, 0);
                        if (null == camera) {
                            return;
                        }
                        Intent intent = new Intent(context,
                                EZRealPlayActivity.class);
                        intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", camera);
                        intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", info);
                        context.startNewActivity(intent,
                                1);
                        return;
                    }
                }
            } else {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unopen));
            }
        }

    }



    // 设置情景面板的显示文字
    private void setPanelDataShow() {
        // Fills key_name and key_type for each bound slot; unbound slots (controltype 0) are left
        // untouched and later shown with default text.
        for (int i = 0; i < panelEntities.size(); i++) {

            if (panelEntities.get(i).getControltype() != 0) {
                // Control type 0xffff marks a linkage binding looked up by linkageid; any other
                // non-zero type is looked up as a scene by sceneid, using the slot's deviceid in
                // both cases. With no match the slot keeps its earlier labels.
                if (panelEntities.get(i).getControltype() == 0xffff) {
                    for (int j = 0; j < linkageGroupList.size(); j++) {
                        if (panelEntities.get(i).getDeviceid() == linkageGroupList
                                .get(j).getLinkageid()) {
                            panelEntities.get(i).setKey_name(
                                    linkageGroupList.get(j).getLinkagename());
                            panelEntities.get(i).setKey_type(
                                    XHCApplication.getStringResources(R.string.group_link));
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < sceneList.size(); j++) {
                        if (panelEntities.get(i).getDeviceid() == sceneList
                                .get(j).getSceneid()) {
                            panelEntities.get(i).setKey_name(
                                    sceneList.get(j).getScenename());
                            panelEntities.get(i).setKey_type(
                                    XHCApplication.getStringResources(R.string.scene));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the scene-panel popup listing one row per key slot, with a quick-trigger area and a
     * link to the key binding screen; a null slot list shows nothing.
     */
    private void showAddTypeDialog(View rootView, String textView, final int scenepanelId, final List<SHScenePanelEntity> panelEntities) {
        if (panelEntities == null)
            return;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_s_scene_panel_set, null);
        ListView lv_panel = (ListView) view.findViewById(R.id.lv_scenepanel);
        TextView tv_panel_name = (TextView) view
                .findViewById(R.id.tv_panel_name);
        tv_panel_name.setText(textView);

        final String titelString = textView;
        panelAdapter = new SimpleListAdapter<SHScenePanelEntity>(
                context, panelEntities,
                R.layout.item_s_scene_panel_set) {
            @Override
            public void convert(CommonViewHolder holder,
                                final SHScenePanelEntity item, final int position) {
                PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_panel_item_root);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Row height is 90 % of the room strip's current height, e.g. 200 px gives 180 px.
                params.height = (int) (roomListView.getHeight() * 0.9);
                layout.setLayoutParams(params);

                PercentFrameLayout ly_item_setting = (PercentFrameLayout) holder
                        .findView(R.id.ly_panel_control);
                TextView tv_panel_key_name = (TextView) holder
                        .findView(R.id.tv_panel_key_name);
                TextView tv_key_type = (TextView) holder
                        .findView(R.id.tv_key_type);
                ImageView iv_bind_icon = (ImageView) holder
                        .findView(R.id.iv_bind_icon);
                ImageView iv_panel_next = (ImageView) holder
                        .findView(R.id.iv_panel_next);
                if (item != null) {
                    // Bound keys show their resolved name and type with the bound icon; unbound
                    // keys show the wall text plus the 1-based key number, e.g. position 0 gives
                    // the wall string followed by 1.
                    if (item.getControltype() != 0) {
                        tv_panel_key_name.setText("" + item.getKey_name());
                        tv_key_type.setText("" + item.getKey_type());
                        iv_bind_icon.setImageResource(R.drawable.s_panel_bind);
                    } else {
                        tv_panel_key_name.setText(XHCApplication.getStringResources(R.string.wall) + (position + 1));
                        tv_key_type
                                .setText(XHCApplication.getStringResources(R.string.device_not_set));
                        iv_bind_icon.setImageResource(R.drawable.s_panel_unbind);
                    }
                }
                ly_item_setting
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping an unbound key shows a not-linked toast; a bound key
                                // sends command 142 for its keyno to the panel device id.
                                if (item.getControltype() == 0) {
                                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.unlink_fun));
                                } else {
                                    SmallHostRepository
                                            .getInstance()
                                            .sendDeviceControl(
                                                    scenepanelId,
                                                    "",
                                                    0,
                                                    item.getKeyno(),
                                                    142,
                                                    "");
                                }
                            }
                        });
                // Opens the key binding screen with request code 1; is_modify and the bound device
                // id are sent only when the key already has a binding.
                iv_panel_next.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                S_ScenePanelActivity.class);
                        intent.putExtra("panel_name", titelString);
                        intent.putExtra("scenepanelId", scenepanelId);
                        intent.putExtra("keyno", position + 1);
                        if (item.getControltype() != 0) {
                            intent.putExtra("is_modify", true);
                            intent.putExtra("deviceid", item.getDeviceid());
                        } else {
                            intent.putExtra("is_modify", false);
                        }
                        intent.putExtra("keybindid",
                                item.getScenepanelid());
                        intent.putExtra("controltype",
                                item.getControltype());
                        startActivityForResult(intent, 1);

                    }
                });
            }
        };
        lv_panel.setAdapter(panelAdapter);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // 创建popupWindow对象
        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        mPopupWindow.showAtLocation(rootView, Gravity.CENTER,
                0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 results with RESULT_OK are treated as scene-panel key edits; keyno
        // defaults to 1 so a missing extra targets slot 0.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    boolean is_delete = data.getBooleanExtra("is_delete", false);
                    int keyno = data.getIntExtra("keyno", 1);
                    if (is_delete) {
                        // A deletion replaces the key's slot with an empty entity; otherwise the
                        // returned entity replaces it, then labels are refilled and the open
                        // popup's adapter redrawn.
                        panelEntities.set(keyno - 1, new SHScenePanelEntity());
                        setPanelDataShow();
                        if (panelAdapter != null) {
                            panelAdapter.notifyDataSetChanged();
                        }

                    } else {
                        SHScenePanelEntity entity = (SHScenePanelEntity) data
                                .getSerializableExtra("panelentity");
                        boolean is_modify = data.getBooleanExtra("is_modify",
                                false);
                        if (entity != null) {
                            panelEntities.set(keyno - 1, entity);
                            setPanelDataShow();
                            if (panelAdapter != null) {
                                panelAdapter.notifyDataSetChanged();
                            }

                        }


                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Applies a pushed state to every copy of the device: the cached room lists, devList and the
     * displayed devRoomList. It is synchronized so overlapping pushes apply one at a time.
     */
    private synchronized void updataView(int deviceid, Object object) {

        try {
            // The pushed object is parsed through its toString(); a push without "states" skips
            // the updates in the cache and devList, and the getString below throws and is caught,
            // so no redraw happens.
            JSONObject data = new JSONObject(object.toString());
            Iterator it = drArray.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                List<SHDeviceInfoEntity> tempList = drArray.get(key);

                for (int i = 0; i < tempList.size(); i++) {
                    // Only the first matching device in each cached room list is updated, then the
                    // loop moves to the next room.
                    if (deviceid == tempList.get(i).getDeviceid()) {
                        SHDeviceInfoEntity item = tempList.get(i);
                        if (data.has("states")) {
                            data.getString("states");
                            item.setStates(data.getString("states"));
                            tempList.set(i, item);
                            // The success toast fires once per curtain command because the id is
                            // reset to -1 right away.
                            if (curtain_control_id == item.getDeviceid()) {
                                curtain_control_id = -1;
                                ToastUtil.showTextToast(context, item.getDevicename() + getString(R.string.tip_operate_succeed));
                            }
                            drArray.put(key, tempList);

                        }
                        break;
                    }
                }

            }

            // devList is created in initDevView during onCreate, so it exists before any state
            // push arrives.
            for (int i = 0; i < devList.size(); i++) {
                if (deviceid == devList.get(i).getDeviceid()) {
                    SHDeviceInfoEntity item = devList.get(i);
                    if (data.has("states")) {
                        data.getString("states");
                        item.setStates(data.getString("states"));
                        devList.set(i, item);
                        if (curtain_control_id == item.getDeviceid()) {
                            curtain_control_id = -1;
                            ToastUtil.showTextToast(context, item.getDevicename() + getString(R.string.tip_operate_succeed));
                        }
                    }
                    break;
                }
            }

            // Only the displayed list triggers a redraw; the cached and devList updates are picked
            // up the next time those lists are shown.
            if (devRoomList != null && deviceAdapter != null) {
                for (int i = 0; i < devRoomList.size(); i++) {
                    if (deviceid == devRoomList.get(i).getDeviceid()) {
                        devRoomList.get(i).setStates(data.getString("states"));
                        deviceAdapter.setmDatas(devRoomList);
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps a device type code to its display name resource, e.g. 3 gives dev_light_dim and 36
     * gives duya_dev_curtian; any code not listed returns an empty string.
     */
    public String getTypeName(int type) {
        int resId = 0;
        if (type == 12) {
            resId = R.string.dev1;
        } else if (type == 1) {
            resId = R.string.dev_light_one;
        } else if (type == 2) {
            resId = R.string.dev_light_two;
        } else if (type == 8) {
            resId = R.string.dev_light_three;
        } else if (type == 3) {
            resId = R.string.dev_light_dim;
        } else if (type == 4) {
            resId = R.string.dev_curtian1;
        } else if (type == 14) {
            resId = R.string.dev_light_four;
        } else if (type == 5) {
            resId = R.string.smart_socket;
        } else if (type == 6) {
            resId = R.string.dev_temp_control;
        } else if (type == 13) {
            resId = R.string.dev_ir_controller;
        } else if (type == 208) {
            resId = R.string.fresh_wind1;
        } else if (type == 209) {
            resId = R.string.dev1_floorwarm;
        } else if (type == 36) {
            resId = R.string.duya_dev_curtian;
        } else if (type == 224) {
            resId = R.string.dev_sensor;
        }

        if (resId != 0) {
            return XHCApplication.getStringResources(resId);
        } else {
            return "";
        }

    }
}
