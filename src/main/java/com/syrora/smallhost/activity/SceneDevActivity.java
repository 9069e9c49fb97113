/*
 * Lets the user choose which devices of each room belong to a scene, and with what on/off or
 * remote action. onCreate reads the scene's existing entries from the launching bundle, builds the
 * room strip and device list, then loads the rooms; picking a room runs initDev, which fetches and
 * filters that room's devices, marks those already in the scene and caches the result per room.
 * Row taps add or delete scene entries, the switch updates an entry, and remote-type rows open a
 * detail screen whose result is pushed back in onActivityResult. Each successful change edits the
 * shared sceneDevSetEntities list and republishes it as this activity's result through
 * takeDataReturn.
 */
package com.syrora.smallhost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.linkage.DevMideaAir15OptLinkActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptAudActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptDvdActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptIptvActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptJidingheActivity;
import com.syrora.smallhost.activity.dev.control.linkage.IirDevLinkOptTvActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联动开关
 */
public class SceneDevActivity extends BaseActivity implements View.OnClickListener {
    private ImageView return_tv;
    private TextView scene_link_dev_n;
    /**
     * lyDevNull and lyDevShow are toggled as a pair, so one is visible and the other gone,
     * depending on whether any rooms were loaded.
     */
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;
    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;
    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;
    @ViewInject(id = R.id.lv_dev_room_list)
    HorizontalListView roomListView;
    /**
     * Shown in place of listView when the selected room has no listable devices; showDev flips the
     * two.
     */
    @ViewInject(id = R.id.add_dev_ll)
    PercentLinearLayout add_dev_ll;
    private PercentLinearLayout link_with_dev;
    /**
     * Scene that new entries are added to in addSceneDevice; stays 0 when the launching intent has
     * no link_dev bundle.
     */
    private int scene_id;
    private String scene_n;
    private Intent intentReturn;

    /**
     * Scene entries received from the caller. Every successful add, delete or update edits this
     * same list, and takeDataReturn hands it back as the result. It is null when no bundle
     * arrived, and then linkDevToDo skips all bookkeeping.
     */
    private List<SHSceneDevSetEntity> sceneDevSetEntities;
    /**
     * Room id to filtered device list, filled by initDev. Only non-empty lists are stored, so an
     * empty room is fetched again on every visit.
     */
    private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
    /**
     * room_selected is the strip position used for the highlight; roomid_selected is the room id
     * used to filter devices and to drop late replies. A room tap sets both together.
     */
    private int room_selected;
    private int roomid_selected;

    private List<SHDeviceInfoEntity> devList; // 所有可联动设备
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    private List<SHDeviceInfoEntity> devRoomList;// 房间下面的联动设备
    private List<Integer> devStataList;// 联动设备状态
    private List<SHRoomInfoEntity> roomList; // 所有房间;

    /**
     * Loads all rooms and, if there is at least one, selects the first and loads its devices. A
     * null result or a failure leaves the panels as initView set them.
     */
    private void initData() {
        // 所有的房间id
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                roomList = (List<SHRoomInfoEntity>) t;
                if (roomList != null) {
                    if (roomList.size() > 0) {
                        lyDevNull.setVisibility(View.GONE);
                        lyDevShow.setVisibility(View.VISIBLE);
                        // Must be set before initDev, because its reply is accepted only when its
                        // room id still equals roomid_selected.
                        roomid_selected = roomList.get(0).getRoomid();
                        initDev(roomList.get(0).getRoomid());
                    } else {
                        lyDevNull.setVisibility(View.VISIBLE);
                        lyDevShow.setVisibility(View.GONE);
                    }
                    // Refreshes the room strip with the loaded rooms. roomadpter already exists
                    // here in the normal flow, because onCreate calls initView before initData.
                    if (roomadpter != null) {
                        roomadpter.setmDatas(roomList);
                        roomadpter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(String msg, Object t) {

            }
        }, true, 3000, "");
    }

    /**
     * Shows the devices of room rid. A cached list is shown at once; otherwise the room is
     * fetched, filtered, matched against the scene entries and cached if non-empty.
     */
    private void initDev(final int rid) {

        // The cached path shows the list first, then points devRoomList at that cached list, so
        // later row changes act on the cached objects.
        if (drArray.get(rid) != null) {
            showDev(drArray.get(rid));
            devRoomList = drArray.get(rid);
        } else {
            SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {

                @Override
                public void onSuccess(Object t) {
                    // A reply for a room that is no longer selected is dropped.
                    if (rid != roomid_selected) {
                        return;
                    }
                    // Each accepted reply rebuilds both lists from scratch rather than appending
                    // to the previous room's data.
                    devRoomList = new ArrayList<SHDeviceInfoEntity>();
                    if (devList != null) {
                        devList.clear();
                    }
                    devList = new ArrayList<SHDeviceInfoEntity>();
                    List<SHDeviceInfoEntity> tempdevList = (List<SHDeviceInfoEntity>) t;
                    if (tempdevList != null) {
                        for (int i = 0; i < tempdevList.size(); i++) {
                            // Keeps only lights, curtains, dimmer, sockets, the IR socket, the IR
                            // remotes and MideaAir15; devices of any other type never appear on
                            // this screen.
                            if (tempdevList.get(i).getDev_type() == SHDevType.Light1
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Light2
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Light3
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Light4
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Curtain
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.CurtainDuya
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Dimmer
                                    .getTypeValue()

                                    || tempdevList.get(i).getDev_type() == SHDevType.Socket
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirSocketPower
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirAirTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirTvTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirJidingheTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirIptvTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirDvdTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirAudTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.IirDefindTelecontroller
                                    .getTypeValue()
                                    || tempdevList.get(i).getDev_type() == SHDevType.MideaAir15
                                    .getTypeValue()) {
                                devList.add(tempdevList.get(i));
                            }
                        }
                    }

                    if (devList != null) {

                        for (int i = 0; i < devList.size(); i++) {
                            // A device must have a non-zero room id equal to the selected one. A
                            // device with room id 0 is never listed, even when room 0 is selected.
                            if (devList.get(i).getRoomid() != 0
                                    && devList.get(i).getRoomid() == roomid_selected) {
                                devRoomList.add(devList.get(i));
                            }
                        }

                    }

                    if (sceneDevSetEntities != null) {
                        for (int i = 0; i < sceneDevSetEntities.size(); i++) {
                            SHSceneDevSetEntity sceneDevSetEntity = sceneDevSetEntities.get(i);
                            for (int j = 0; j < devRoomList.size(); j++) {
                                // Entries whose control type is 0xFFFF or 0xFFE7 do not mark a
                                // device. When several entries share a device id, the last one in
                                // the list wins.
                                if (sceneDevSetEntity.getControltype() != 0xFFFF
                                        && sceneDevSetEntity.getControltype() != 0xFFE7) {
                                    if (sceneDevSetEntity
                                            .getDeviceid() == devRoomList.get(j).getDeviceid()) {
                                        devRoomList.get(j).setScene_state(true);
                                        devRoomList.get(j).setSceneDevSetEntity(sceneDevSetEntity);
                                    }
                                }
                            }
                        }
                    }

                    // The copy is a separate list holding the same device objects, so flags set on
                    // those objects later still show when the room is revisited.
                    List<SHDeviceInfoEntity> temlist = new ArrayList<SHDeviceInfoEntity>();
                    temlist.addAll(devRoomList);
                    // Cached only when showDev reports a non-empty list. The key is the first
                    // device's room id, which equals rid because of the filter and the stale-reply
                    // check above.
                    if (showDev(devRoomList)) {

                        drArray.put(devRoomList.get(0).getRoomid(), temlist);
                    }
                }

                @Override
                public void onFailure(String msg, Object t) {
                }
            }, true, 5000, "", rid, 0, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the bundle is read before initFindView, which shows scene_n, and before
        // initView, which marks devices from sceneDevSetEntities. initView runs before initData,
        // so the adapters exist when the rooms arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_link_dev);

        // Without this bundle, scene_id stays 0, scene_n stays null and sceneDevSetEntities stays
        // null.
        Bundle bs = getIntent().getBundleExtra("link_dev");
        if (bs != null) {
            scene_id = bs.getInt("scene_id");
            scene_n = bs.getString("scene_n");
            sceneDevSetEntities = (List<SHSceneDevSetEntity>) bs.getSerializable("scene_dev_info");

        }
        initFindView();
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty; listeners are attached in initFindView and initView instead.
     */
    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
    }

    private void initFindView(View view) {

    }

    /**
     * Shows the scene name as the title and wires the back arrow to onClick.
     */
    private void initFindView() {

        scene_link_dev_n = (TextView) findViewById(R.id.scene_link_dev_n);

        scene_link_dev_n.setText(scene_n);

        return_tv = (ImageView) findViewById(R.id.return_tv);
        return_tv.setOnClickListener(this);
    }

    /**
     * Builds both adapters and their click handlers over the current lists, and sets the initial
     * panel visibility. initData later replaces the lists through setmDatas.
     */
    private void initView() {
        // The first call finds roomList null, so an empty list is created. That list backs
        // roomadpter until initData supplies the loaded rooms.
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        } else {
            if (roomList.size() > 0) {
                roomid_selected = roomList.get(0).getRoomid();
            }
        }

        devRoomList = new ArrayList<SHDeviceInfoEntity>();
        devList = new ArrayList<SHDeviceInfoEntity>();
        // 所有联动设备
        List<SHDeviceInfoEntity> tempdevList = new ArrayList<SHDeviceInfoEntity>();

        for (int i = 0; i < tempdevList.size(); i++) {
            if (tempdevList.get(i).getDev_type() == SHDevType.Light1.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Light3.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()
                    || tempdevList.get(i).getDev_type() == SHDevType.Socket.getTypeValue()) {
                devList.add(tempdevList.get(i));
            }

        }

        // Set when any listed device has a non-zero room id; together with the room count, it
        // picks which of the two panels is shown below.
        boolean show_f = false;
        if (devList != null && roomList.size() > 0) {
            roomid_selected = roomList.get(0).getRoomid();

            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getRoomid() != 0) {
                    if (devList.get(i).getRoomid() == roomid_selected) {
                        devRoomList.add(devList.get(i));
                    }
                    show_f = true;
                }
            }

        }

        // Unlike the marking in initDev, every entry here marks its device, whatever its control
        // type.
        if (sceneDevSetEntities != null) {
            for (int i = 0; i < sceneDevSetEntities.size(); i++) {
                SHSceneDevSetEntity sceneDevSetEntity = sceneDevSetEntities.get(i);
                for (int j = 0; j < devRoomList.size(); j++) {
                    if (sceneDevSetEntity.getDeviceid() == devRoomList.get(j).getDeviceid()) {
                        devRoomList.get(j).setScene_state(true);
                        devRoomList.get(j).setSceneDevSetEntity(sceneDevSetEntity);
                    }
                }
            }
        }
        if (roomList.size() == 0 || show_f == false) {
            lyDevNull.setVisibility(View.VISIBLE);
            lyDevShow.setVisibility(View.GONE);
        } else {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        }

        // Binds one device row: the name, a select icon showing whether the device is in the
        // scene, and either an on/off switch or a "more" link for remote-type devices.
        adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList,
                R.layout.item_s_scene_set_dev) {
            @Override
            public void convert(final CommonViewHolder holder, final SHDeviceInfoEntity item,
                                final int position) {
                PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.ly_scene_setting);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each row is one tenth of the screen height; a 1920 px tall screen gives 192 px
                // rows.
                params.height = (int) (ScreenUtil.getScreenHeight(SceneDevActivity.this.context) * 0.1);
                layout.setLayoutParams(params);
                final TextView view = (TextView) holder.findView(R.id.tv_dev_name);
                final TextView tvDevState = (TextView) holder.findView(R.id.tv_dev_state_name);
                final PercentLinearLayout linkageMore = (PercentLinearLayout) holder.findView(R.id.ly_linkage_more);
                final CheckSwitchButton cb = (CheckSwitchButton) holder.findView(R.id.cb_dev_state);
                // netaddr of a user-defined remote: 1, 2, 3, 7, 4, 9 are the supported kinds
                if ((item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue())
                        || (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()
                                && (item.getNetaddr() == 1
                                || item.getNetaddr() == 2
                                || item.getNetaddr() == 3
                                || item.getNetaddr() == 7
                                || item.getNetaddr() == 4
                                || item.getNetaddr() == 9))
                        || ((item.getDev_type() == SHDevType.MideaAir15.getTypeValue()))) {
                    // Remote types are configured on a detail screen, so their row shows the
                    // "more" link and hides the switch.
                    linkageMore.setVisibility(View.VISIBLE);
                    cb.setVisibility(View.GONE);
                    // The state text comes from the scene entry's states JSON. MideaAir15 uses
                    // showAcState. Other remotes use showIirStatus when device_id is 1 and
                    // showWindDirection otherwise.
                    if (item.getSceneDevSetEntity() != null) {
                        try {
                            if (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                                AcStateHelper.showAcState(item.getSceneDevSetEntity().getStates(),
                                        tvDevState);
                            } else {
                                if (new JSONObject(item.getSceneDevSetEntity().getStates())
                                        .getInt("device_id") == 1) {
                                    AcStateHelper.showIirStatus(item.getSceneDevSetEntity().getStates(),
                                            tvDevState);
                                } else {
                                    AcStateHelper.showWindDirection(
                                            item.getSceneDevSetEntity().getStates(), tvDevState);
                                }
                            }
                        } catch (JSONException e) {
                            tvDevState.setText("");
                            e.printStackTrace();
                        }
                    } else {
                        tvDevState.setText("");
                    }
                } else {
                    linkageMore.setVisibility(View.GONE);
                    cb.setVisibility(View.VISIBLE);
                }

                final ImageView view2 = (ImageView) holder.findView(R.id.iv_scene_select);
                if (item != null) {

                    view.setText(item.getDevicename());
                    // Switch position follows the scene entry: On, Curtain_on and IirPowerOn show
                    // on, while Off, Curtain_off and IirPowerOff show off. Any other control type
                    // leaves the switch untouched.
                    if (item.isScene_state() == true) {
                        view2.setImageResource(R.drawable.s_scene_select);
                        SHSceneDevSetEntity setEntity = item.getSceneDevSetEntity();
                        if (setEntity!=null){
                            if (setEntity.getControltype() == SHDevControl.On.getTypeValue()
                                    || setEntity.getControltype() ==SHDevControl.Curtain_on.getTypeValue()||setEntity.getControltype() ==SHDevControl.IirPowerOn.getTypeValue())
                            {
                                cb.setSwitchStatus(true);
                            } else {
                                if (setEntity.getControltype() == SHDevControl.Off.getTypeValue()
                                        ||setEntity.getControltype() ==SHDevControl.Curtain_off.getTypeValue()||setEntity.getControltype() ==SHDevControl.IirPowerOff.getTypeValue())
                                {
                                    cb.setSwitchStatus(false);
                                }
                            }
                        }

                    } else {
                        view2.setImageResource(R.drawable.s_scene_unselect);
                        // A device that is not in the scene always shows the switch off.
                        cb.setSwitchStatus(false);
                    }
                }
                // The select icon toggles scene membership. A device in the scene is deleted from
                // it; otherwise it is added with the action currently chosen on the row.
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-remote devices always pass. A remote or MideaAir15 passes only when
                        // its state text is non-empty, that is, once a scene entry with readable
                        // states is attached from its detail screen. Otherwise a hint toast is
                        // shown.
                        if (!((item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue())
                                || (item.getDev_type() == SHDevType.IirTvTelecontroller
                                .getTypeValue())
                                || (item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue())
                                || (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue())
                                || (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue())
                                || (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue())
                                || (item.getDev_type() == SHDevType.IirDefindTelecontroller
                                .getTypeValue())
                                || (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()))
                                || !"".equals(tvDevState.getText())) {
                            // Deletion needs the stored entry, since the host call takes its
                            // control id, scene id and device id. With no entry attached, the tap
                            // does nothing.
                            if (item.isScene_state() == true) {// 如果当前状态为选中
                                SHSceneDevSetEntity setEntity = item.getSceneDevSetEntity();
                                if (setEntity != null) {
                                    SmallHostRepository.getInstance().deleteSceneDevice(
                                            setEntity.getScenecontrolid(), setEntity.getSceneid(),
                                            setEntity.getDeviceid(), new ResultCallback() {

                                                @Override
                                                public void onSuccess(Object t) {

                                                    item.setScene_state(false);
                                                    ToastUtil.showResToast(SceneDevActivity.this.context,
                                                            R.string.tip_operate_succeed);
                                                    // Must run before the entry is cleared on the next
                                                    // line, because linkDevToDo removes list items by
                                                    // this entry's device id.
                                                    linkDevToDo(item.getSceneDevSetEntity(), 2);

                                                    item.setSceneDevSetEntity(null);
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(String msg, Object t) {
                                                    ToastUtil.showResToast(SceneDevActivity.this,
                                                            R.string.tip_operate_failure);
                                                }
                                            }, true, 7000, "");
                                }
                            } else {// 如果是添加
                                // add_dev
                                int controlType = SHDevControl.IirControl.getTypeValue();
                                if (item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
                                    if (cb.isChecked()) {
                                        controlType = SHDevControl.IirPowerOn.getTypeValue();
                                    } else {
                                        controlType = SHDevControl.IirPowerOff.getTypeValue();
                                    }
                                } else if ((item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue())
                                        || (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue())) {
                                    controlType = SHDevControl.IirControl.getTypeValue();
                                } else if (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
                                    controlType = SHDevControl.MideaTpye.getTypeValue();
                                } else if (item.getDev_type() == SHDevType.Curtain.getTypeValue()
                                        || item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
                                    if (cb.isChecked()) {
                                        controlType = SHDevControl.Curtain_on.getTypeValue();
                                    } else {
                                        controlType = SHDevControl.Curtain_off.getTypeValue();
                                    }
                                } else {
                                    if (cb.isChecked()) {
                                        controlType = SHDevControl.On.getTypeValue();
                                    } else {
                                        controlType = SHDevControl.Off.getTypeValue();
                                    }
                                }

                                // The device's current states string is sent with the new entry.
                                SmallHostRepository.getInstance().addSceneDevice(scene_id,
                                        item.getDeviceid(), controlType, item.getStates(),
                                        new ResultCallback() {

                                            @Override
                                            public void onSuccess(Object t) {
                                                // The host's returned entry gets the device name and
                                                // room id copied in before it is attached to the
                                                // row. It is then appended to the scene list through
                                                // linkDevToDo with tag 1.
                                                SHSceneDevSetEntity temsc = (SHSceneDevSetEntity) t;
                                                item.setScene_state(true);

                                                temsc.setDevicename(
                                                        item.getDevicename());
                                                temsc.setRoomid(
                                                        item.getRoomid());
                                                item.setSceneDevSetEntity(temsc);

                                                adapter.setmDatas(devRoomList);
                                                adapter.notifyDataSetChanged();
                                                ToastUtil.showResToast(SceneDevActivity.this.context,
                                                        R.string.tip_operate_succeed);
                                                linkDevToDo(item.getSceneDevSetEntity(), 1);
                                            }

                                            @Override
                                            public void onFailure(String msg, Object t) {
                                                ToastUtil.showResToast(SceneDevActivity.this,
                                                        R.string.tip_operate_failure);
                                            }
                                        }, true, 7000, "");
                            }
                        } else {
                            ToastUtil.showTextToast(SceneDevActivity.this.context,
                                    XHCApplication.getStringResources(R.string.dev_iir_qingjing_to_ykq));
                        }
                    }

                });
                // Opens the detail screen that matches the remote's kind, with REGIS as the
                // request code. The chosen settings come back through onActivityResult.
                linkageMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // aircondition
                        if (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {// 美的空调
                            intent = new Intent(SceneDevActivity.this,
                                    DevMideaAir15OptLinkActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dev_info_entity", item);
                            intent.putExtra("devInfo", bundle);
                            startActivityForResult(intent, REGIS);
                            return;
                        } else if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptActivity.class);
                            // Built-in remote types pass tag 0; user-defined remotes below pass
                            // tag 1 to the same screens.
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptTvActivity.class);
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirJidingheTelecontroller
                                .getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptJidingheActivity.class);
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptAudActivity.class);
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptDvdActivity.class);
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
                            intent = new Intent(SceneDevActivity.this,
                                    IirDevLinkOptIptvActivity.class);
                            intent.putExtra("dev_info", item).putExtra("tag", 0);
                        } else if (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
                            // For a user-defined remote, netaddr picks the screen: 1 air, 2 TV, 3
                            // Jidinghe, 7 IPTV, 4 DVD, 9 audio. For example, netaddr 2 opens
                            // IirDevLinkOptTvActivity with tag 1. Any other value opens nothing.
                            if (item.getNetaddr() == 1) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else if (item.getNetaddr() == 2) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptTvActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else if (item.getNetaddr() == 3) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptJidingheActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else if (item.getNetaddr() == 7) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptIptvActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else if (item.getNetaddr() == 4) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptDvdActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else if (item.getNetaddr() == 9) {
                                intent = new Intent(SceneDevActivity.this,
                                        IirDevLinkOptAudActivity.class);
                                intent.putExtra("dev_info", item).putExtra("tag", 1);
                            } else {
                                return;
                            }

                        } else {
                            return;
                        }
                        startActivityForResult(intent, REGIS);

                    }
                });
                // Switch changes are saved only for a device already in the scene. Otherwise the
                // switch is forced back off and a hint is shown.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if (item.isScene_state() == true) {// 是否在场景中

                                // The power key in the device's states JSON is rewritten to "on"
                                // or "off" before the update is sent, and the new states are kept
                                // on the item.
                                JSONObject jsonObject = new JSONObject(item.getStates());
                                jsonObject.put("power", isChecked ? "on" : "off");
                                item.setStates(jsonObject.toString());
                                int controlType;
                                // The control code follows the same type rules as adding: curtain
                                // codes, IR power codes, or plain On/Off.
                                if (item.getDev_type() == SHDevType.Curtain.getTypeValue()
                                        || item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
                                    controlType = isChecked ? SHDevControl.Curtain_on.getTypeValue()
                                            : SHDevControl.Curtain_off.getTypeValue();
                                } else if (item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
                                    controlType = isChecked ? SHDevControl.IirPowerOn.getTypeValue()
                                            : SHDevControl.IirPowerOff.getTypeValue();
                                } else {
                                    controlType = isChecked ? SHDevControl.On.getTypeValue()
                                            : SHDevControl.Off.getTypeValue();
                                }

                                SHSceneDevSetEntity sceneDevSet = item.getSceneDevSetEntity();

                                if (sceneDevSet != null) {
                                    // Copied to a final local so the callback can store the code
                                    // that was actually sent.
                                    final int finalControlType = controlType;
                                    SmallHostRepository.getInstance().updateSceneDevice(
                                            sceneDevSet.getScenecontrolid(),
                                            sceneDevSet.getSceneid(), sceneDevSet.getDeviceid(),
                                            controlType, item.getStates(), new ResultCallback() {

                                                @Override
                                                public void onSuccess(Object t) {

                                                    // On success, the entry's stored control type is
                                                    // updated and the matching item in the scene list is
                                                    // replaced through linkDevToDo with tag 3.
                                                    item.getSceneDevSetEntity()
                                                            .setControltype(finalControlType);
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                    ToastUtil.showResToast(SceneDevActivity.this.context,
                                                            R.string.tip_operate_succeed);
                                                    linkDevToDo(item.getSceneDevSetEntity(), 3);
                                                }

                                                @Override
                                                public void onFailure(String msg, Object t) {

                                                    ToastUtil.showTextToast(SceneDevActivity.this.context,
                                                            XHCApplication
                                                                    .getStringResources(R.string.tip_operate_failure));
                                                    // Re-binding the rows redraws each switch from its
                                                    // stored control type, which is unchanged after a
                                                    // failure, so the switch returns to its saved
                                                    // position.
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }, true, 7000, "");
                                }
                            } else {
                                cb.setSwitchStatus(false);
                                ToastUtil.showTextToast(SceneDevActivity.this.context,
                                        XHCApplication.getStringResources(R.string.dev_pl));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Binds the horizontal room strip. Each cell shows the room name and an underline visible
        // only at room_selected.
        roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList,
                R.layout.item_s_dev_room_list2) {
            @Override
            public void convert(CommonViewHolder holder, SHRoomInfoEntity item, int position) {
                PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_dev_room_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each cell is the screen width divided by 4.5, so about 4.5 rooms fit across; a
                // 1080 px wide screen gives 240 px cells. The height matches the strip's own
                // height.
                params.width = (int) (ScreenUtil.getScreenWidth(SceneDevActivity.this.context) * (1 + 0) / 4.5);
                params.height = roomListView.getHeight();
                layout.setLayoutParams(params);
                TextView view = (TextView) holder.findView(R.id.tv_room_name);
                View view2 = holder.findView(R.id.v_room_select);
                if (item != null) {
                    view.setText(item.getRoomname());
                    view2.setVisibility(room_selected == position ? View.VISIBLE : View.GONE);
                }
            }
        };
        roomListView.setAdapter(roomadpter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped room, then loads or reuses its device list by room id.
                room_selected = position;
                roomadpter.notifyDataSetChanged();
                roomid_selected = roomList.get(position).getRoomid();
                initDev(roomid_selected);

            }
        });
    }

    // 联动设备状态和已设置联动设备数组改变
    private void linkDevToDo(SHSceneDevSetEntity sceneDevSetEntity, int tag) {

        // Applies one change to the scene list: tag 1 appends the entry, tag 2 removes every entry
        // with the same device id, and tag 3 replaces each entry with that device id. The list is
        // then republished as the result. When there is no list, nothing is recorded or returned.
        if (sceneDevSetEntities == null) {
            return;
        }

        if (tag == 1) {
            sceneDevSetEntities.add(sceneDevSetEntity);
        } else if (tag == 2) {
            Iterator<SHSceneDevSetEntity> it = sceneDevSetEntities.iterator();
            while (it.hasNext()) {
                SHSceneDevSetEntity sh = it.next();
                if (sh.getDeviceid() == sceneDevSetEntity.getDeviceid()) {
                    it.remove();
                }
            }
        } else if (tag == 3) {
            for (int i = 0; i < sceneDevSetEntities.size(); i++) {
                if (sceneDevSetEntities.get(i).getDeviceid() == sceneDevSetEntity.getDeviceid()
                        && tag == 3) {
                    sceneDevSetEntities.set(i, sceneDevSetEntity);
                }
            }
        }
        takeDataReturn();

    }

    /**
     * Hands the given list to the device adapter and returns whether it is non-empty. The empty
     * state uses INVISIBLE rather than GONE, so the list keeps its layout space.
     */
    private boolean showDev(final List<SHDeviceInfoEntity> devList) {
        if (adapter != null) {
            adapter.setmDatas(devList);
            adapter.notifyDataSetChanged();
        }
        if (devList.size() > 0) {
            add_dev_ll.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            return true;
        } else {
            add_dev_ll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return false;
        }

    }

    // 联动设备数据返回
    private void takeDataReturn() {
        // Packs the current scene list under ret_dev_array inside a link_dev_array bundle. Result
        // code 0 is used on every call, and each call overwrites the previous result.
        intentReturn = new Intent();
        Bundle bs = new Bundle();

        bs.putSerializable("ret_dev_array", (Serializable) sceneDevSetEntities);
        intentReturn.putExtra("link_dev_array", bs);

        SceneDevActivity.this.setResult(0, intentReturn);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a REGIS request answered with result code 2 is handled; other returns change
        // nothing.
        if (requestCode == REGIS && resultCode == 2) {
            if (data != null) {
                SHDeviceInfoEntity deviceInfoEntity = (SHDeviceInfoEntity) data
                        .getSerializableExtra("dev_info_return");
                // The detail screen sends back the whole device, and its attached scene entry
                // carries the chosen control type and states.
                SHSceneDevSetEntity shSceneDevSetEntity = deviceInfoEntity.getSceneDevSetEntity();
                // Matching entries are pushed to the host and replaced locally once it accepts
                // them. A device not yet in the scene list gets no update here, but its row below
                // still takes the new entry and states.
                for (int i = 0; i < sceneDevSetEntities.size(); i++) {
                    if (sceneDevSetEntities.get(i).getDeviceid() == shSceneDevSetEntity
                            .getDeviceid()) {
                        // The index and entry are captured for the callback, which replaces the
                        // list item only after the host accepts the update.
                        final int index = i;
                        final SHSceneDevSetEntity updated = shSceneDevSetEntity;
                        SmallHostRepository.getInstance().updateSceneDevice(
                                shSceneDevSetEntity.getScenecontrolid(),
                                shSceneDevSetEntity.getSceneid(), shSceneDevSetEntity.getDeviceid(),
                                shSceneDevSetEntity.getControltype(),
                                shSceneDevSetEntity.getStates(), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object t) {
                                        sceneDevSetEntities.set(index, updated);
                                        takeDataReturn();
                                    }

                                    @Override
                                    public void onFailure(String msg, Object t) {
                                        ToastUtil.showResToast(SceneDevActivity.this,
                                                R.string.tip_operate_failure);
                                    }
                                }, true, 7000, XHCApplication.getStringResources(R.string.loading));
                    }
                }
                // Publishes the list at once, before any host reply. Each successful update calls
                // takeDataReturn again with the replaced entry.
                takeDataReturn();
                // Every listed row with the same device id takes the new entry and its states. The
                // refresh then shows the new state text, which lets the select icon add that
                // remote.
                for (int i = 0; i < devRoomList.size(); i++) {
                    SHDeviceInfoEntity dev = devRoomList.get(i);
                    if (dev.getDeviceid() == shSceneDevSetEntity.getDeviceid()) {
                        dev.setSceneDevSetEntity(shSceneDevSetEntity);
                        dev.setStates(shSceneDevSetEntity.getStates());
                    }
                }
                adapter.setmDatas(devRoomList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One request code for every detail screen; onActivityResult tells the returned device apart
     * by its device id.
     */
    private static final int REGIS = 1;

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled. Clicks on the two injected panels reach this method but
        // match no case, so they do nothing.
        switch (v.getId()) {
            case R.id.return_tv:
                finish();
                break;
        }
    }
}
