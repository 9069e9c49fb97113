/*
 * Shows the device settings that belong to one scene, grouped by room, as a strip of room tabs
 * above a list of device rows. onCreateView reads the scene id and its device settings from the
 * fragment arguments and builds both adapters in initView. initData then loads the rooms through
 * SmallHostRepository; on success it selects the first room and initDev fills the rows from that
 * room's settings. Tapping a tab reruns initDev for that room. The link button passes the current
 * settings to SceneDevActivity, whose result replaces them and rebuilds the rows of the selected
 * room. While attached, the fragment takes the host activity's back presses.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.SceneDevActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks (only the link button) and back presses; the back listener is registered
 * with the host in onAttach.
 */
public class SceneDevFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {

    /**
     * Strip of room tabs; the room adapter makes each tab as tall as this view currently is.
     */
    @ViewInject(id = R.id.lv_dev_room_list)
    HorizontalListView roomListView;
    /**
     * Index in roomList of the highlighted tab; the room adapter compares it with each row
     * position.
     */
    private int room_selected;
    private PercentLinearLayout link_with_dev;
    /**
     * Row adapter for the selected room; showDev swaps its data, and the row listeners write back
     * into devRoomList by position.
     */
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    private SimpleListAdapter<SHRoomInfoEntity> roomadpter;

    @ViewInject(id = R.id.lv_dev_list)
    ListView listView;
    private List<SHDeviceInfoEntity> devList;
    /**
     * Rows currently shown; initDev replaces it with a new list on each call instead of clearing
     * it.
     */
    private List<SHDeviceInfoEntity> devRoomList;
    private List<SHRoomInfoEntity> roomList;

    @ViewInject(id = R.id.add_dev_ll)
    PercentLinearLayout add_dev_ll;
    @ViewInject(click = "onClick", id = R.id.ly_dev_null)
    PercentLinearLayout lyDevNull;
    @ViewInject(click = "onClick", id = R.id.ly_dev_show)
    PercentLinearLayout lyDevShow;

    /**
     * Emptied whenever SceneDevActivity returns a new device list.
     */
    private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();

    private ConcurrentHashMap<Integer, SHDeviceInfoEntity> reDevArray;

    private Bundle bundle;

    private List<Integer> devStataList;

    private int scene_id;

    /**
     * Room id matching room_selected; onActivityResult rebuilds the rows for this id.
     */
    private int roomid_selected;

    /**
     * The scene's device settings, from the "scene_dev_info" argument or from SceneDevActivity's
     * result; initDev walks it, so it must be non-null before initDev runs.
     */
    private List<SHSceneDevSetEntity> sceneDevSetEntities;


    /**
     * Host's support fragment manager, captured in onCreateView; switchFragment depends on it.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Loads the rooms asynchronously and either shows the first room's devices or the empty-room
     * placeholder.
     */
    private void initData() {
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // The repository result is cast unchecked to the room list; a null result changes
                // nothing on screen.
                roomList = (List<SHRoomInfoEntity>) resultData;

                if (roomList != null) {
                    if (roomList.size() > 0) {
                        lyDevNull.setVisibility(View.GONE);
                        lyDevShow.setVisibility(View.VISIBLE);

                        // The first room becomes the selected one, and room_selected follows it.
                        room_selected = 0;
                        roomid_selected = roomList.get(0).getRoomid();

                        // Rows are rebuilt before the tab adapter is refreshed, so the device list
                        // matches tab 0 by the time the highlight moves there.
                        initDev(roomList.get(0).getRoomid());
                    } else {
                        lyDevNull.setVisibility(View.VISIBLE);
                        lyDevShow.setVisibility(View.GONE);
                    }

                    // roomadpter exists here because onCreateView runs initView before initData;
                    // the new list replaces the empty one the adapter was built with.
                    if (roomadpter != null) {
                        roomadpter.setmDatas(roomList);
                        roomadpter.notifyDataSetChanged();
                    }
                }
            }

            // A failed load leaves the layout as initView set it.
            @Override
            public void onFailure(String errorNo, Object strMsg) {
            }
        }, true, 3 * 1000L, "");
    }

    /**
     * Wraps each setting whose room id equals roomId in a new SHDeviceInfoEntity holding only its
     * name and setting. Control types 0xffff and 0xffe7 are left out for every room. Example:
     * settings in rooms 2, 3, 2 with roomId 2 give two rows, in their original order.
     */
    private void initDev(int roomId) {
        devRoomList = new ArrayList<>();
        for (int i = 0; i < sceneDevSetEntities.size(); i++) {
            if (sceneDevSetEntities.get(i).getControltype() != 0xffff && sceneDevSetEntities.get(i).getControltype() != 0xffe7) {
                if (sceneDevSetEntities.get(i).getRoomid() == roomId) {
                    SHDeviceInfoEntity shDeviceInfoEntity = new SHDeviceInfoEntity();
                    shDeviceInfoEntity.setDevicename(sceneDevSetEntities.get(i).getDevicename());
                    shDeviceInfoEntity.setSceneDevSetEntity(sceneDevSetEntities.get(i));
                    devRoomList.add(shDeviceInfoEntity);
                }
            }
        }
        showDev(devRoomList);
    }

    /**
     * The link button is looked up by hand rather than injected; its click lands in this
     * fragment's onClick.
     */
    private void initFindView(View view) {
        link_with_dev = (PercentLinearLayout) view.findViewById(R.id.link_with_dev);
        link_with_dev.setOnClickListener(this);
    }


    /**
     * Builds the row and tab adapters with their listeners. If rooms have not loaded yet, an empty
     * room list is used so the tab adapter still has data.
     */
    private void initView() {

        if (roomList == null) {
            roomList = new ArrayList<>();
        } else if (roomList.size() > 0) {
            roomid_selected = roomList.get(0).getRoomid();
        }

        devRoomList = new ArrayList<SHDeviceInfoEntity>();
        devList = new ArrayList<SHDeviceInfoEntity>();
        List<SHDeviceInfoEntity> getSHDeviceInfoList = new ArrayList<>();

        for (int i = 0; i < getSHDeviceInfoList.size(); i++) {
            if (getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Light1.getTypeValue() || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
                    || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Light3.getTypeValue() || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
                    || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Curtain.getTypeValue() || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
                    || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue() || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.Socket.getTypeValue()
                    || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.IirSocketPower.getTypeValue() || getSHDeviceInfoList.get(i).getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
                    || (getSHDeviceInfoList.get(i).getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() && getSHDeviceInfoList.get(i).getNetaddr() == 1)) {
                devList.add(getSHDeviceInfoList.get(i));
            }

        }
        // flag becomes true when any device has a nonzero room id, even one in another room; it
        // decides below whether the placeholder is shown.
        boolean flag = false;
        if (this.devList != null && this.roomList.size() > 0) {
            roomid_selected = roomList.get(0).getRoomid();
            for (int i = 0; i < this.devList.size(); i++) {
                if (this.devList.get(i).getRoomid() != 0) {
                    if (this.devList.get(i).getRoomid() == roomid_selected) {
                        this.devRoomList.add(this.devList.get(i));
                    }

                    flag = true;
                }
            }
        }

        // Marks each row whose device id matches a setting as part of the scene and attaches that
        // setting; when two settings share a device id, the later one wins.
        if (sceneDevSetEntities != null){
            for (int i = 0; i < sceneDevSetEntities.size(); i++) {
                SHSceneDevSetEntity setEntity = sceneDevSetEntities.get(i);
                for (int j = 0; j < devRoomList.size(); j++) {
                    if (setEntity.getDeviceid()==devRoomList.get(j).getDeviceid()){
                        devRoomList.get(j).setScene_state(true);
                        devRoomList.get(j).setSceneDevSetEntity(setEntity);
                    }
                }
            }
        }

        // The placeholder is shown when there are no rooms or no device was assigned to any room.
        if (roomList.size() == 0 || flag == false) {
            lyDevNull.setVisibility(View.VISIBLE);
            lyDevShow.setVisibility(View.GONE);
        } else {
            lyDevNull.setVisibility(View.GONE);
            lyDevShow.setVisibility(View.VISIBLE);
        }

        adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList, R.layout.item_s_scene_set_dev) {
            @Override
            public void convert(CommonViewHolder holder, final SHDeviceInfoEntity item, final int position) {
                PercentLinearLayout ly_scene_setting = (PercentLinearLayout) holder.findView(R.id.ly_scene_setting);
                LinearLayout.LayoutParams ly_scene_settingParams = (LinearLayout.LayoutParams) ly_scene_setting.getLayoutParams();
                // Row height is a tenth of the screen height, truncated to int: a 1920 px screen
                // gives 192 px rows.
                ly_scene_settingParams.height = (int) (ScreenUtil.getScreenHeight(context)*0.1);
                ly_scene_setting.setLayoutParams(ly_scene_settingParams);
                TextView tv_dev_name = (TextView) holder.findView(R.id.tv_dev_name);
                PercentLinearLayout ly_linkage_more = (PercentLinearLayout) holder.findView(R.id.ly_linkage_more);
                TextView tv_dev_state_name = (TextView) holder.findView(R.id.tv_dev_state_name);
                ImageView right = (ImageView) holder.findView(R.id.right);
                right.setVisibility(View.INVISIBLE);


                final CheckSwitchButton cb_dev_state = (CheckSwitchButton) holder.findView(R.id.cb_dev_state);
                ImageView iv_scene_select = (ImageView) holder.findView(R.id.iv_scene_select);

                SHSceneDevSetEntity entity = item.getSceneDevSetEntity();
                // IIR rows show a text summary instead of the switch; "device_id" in the states
                // JSON picks the renderer (1 uses showIirStatus, any other value uses
                // showWindDirection). If the JSON does not parse, the stack trace is printed and
                // no text is set by this call.
                if (entity.getControltype() == SHDevControl.IirControl.getTypeValue()) {
                    ly_linkage_more.setVisibility(View.VISIBLE);
                    cb_dev_state.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(entity.getStates());
                        int device_id = jsonObject.getInt("device_id");
                        if (device_id == 1) {
                            AcStateHelper.showIirStatus(entity.getStates(), tv_dev_state_name);
                        } else {
                            AcStateHelper.showWindDirection(entity.getStates(), tv_dev_state_name);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (entity.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {
                    ly_linkage_more.setVisibility(View.VISIBLE);
                    cb_dev_state.setVisibility(View.GONE);
                    try {
                        AcStateHelper.showAcState(entity.getStates(), tv_dev_state_name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ly_linkage_more.setVisibility(View.GONE);
                    cb_dev_state.setVisibility(View.VISIBLE);
                }
                if (item != null) {
                    tv_dev_name.setText(item.getDevicename());
                    iv_scene_select.setImageResource(R.drawable.s_scene_select);
                    SHSceneDevSetEntity sceneDevSetEntity = item.getSceneDevSetEntity();
                    if (sceneDevSetEntity != null){
                        // On-type controls (plain, curtain, IIR power) check the switch and the
                        // matching off types uncheck it; any other control type leaves the switch
                        // status as it is.
                        if (sceneDevSetEntity.getControltype() == SHDevControl.On.getTypeValue()||sceneDevSetEntity.getControltype() == SHDevControl.Curtain_on.getTypeValue()||sceneDevSetEntity.getControltype() == SHDevControl.IirPowerOn.getTypeValue()){
                            cb_dev_state.setSwitchStatus(true);
                        }else if (sceneDevSetEntity.getControltype() == SHDevControl.Off.getTypeValue()||sceneDevSetEntity.getControltype() == SHDevControl.Curtain_off.getTypeValue()||sceneDevSetEntity.getControltype() == SHDevControl.IirPowerOff.getTypeValue()){
                            cb_dev_state.setSwitchStatus(false);
                        }
                    }
                }

                iv_scene_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                cb_dev_state.setEnabled(false);

                // A toggle is saved only for rows marked as in the scene; other rows are switched
                // back off with a hint toast.
                cb_dev_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        try {
                            if (item.isScene_state()) {
                                JSONObject jsonObject = new JSONObject(item.getStates());
                                // The power value is written into the row's states JSON before the
                                // request, so the request sends the new state.
                                jsonObject.put("power", isChecked ? "on" : "off");
                                item.setStates(jsonObject.toString());
                                // Curtain devices use the curtain codes and all other devices use
                                // plain On/Off; for example, checking a curtain row sends
                                // Curtain_on.
                                final int control = (item.getDev_type() == SHDevType.Curtain.getTypeValue() || item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) ? (isChecked ? SHDevControl.Curtain_on.getTypeValue() : SHDevControl.Curtain_off.getTypeValue())
                                        : (isChecked ? SHDevControl.On.getTypeValue() : SHDevControl.Off.getTypeValue());
                                SHSceneDevSetEntity sceneDevSetEntity = item.getSceneDevSetEntity();
                                if (sceneDevSetEntity != null) {
                                    SmallHostRepository.getInstance().updateSceneDevice(sceneDevSetEntity.getScenecontrolid(), sceneDevSetEntity.getSceneid(),
                                            sceneDevSetEntity.getDeviceid(), control, item.getStates(), new ResultCallback() {
                                                @Override
                                                public void onSuccess(Object resultData) {
                                                    // The stored control type is updated only after
                                                    // success, because convert redraws the switch from
                                                    // it.
                                                    item.getSceneDevSetEntity().setControltype(control);
                                                    devRoomList.set(position, item);
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                    ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                                }

                                                @Override
                                                public void onFailure(String errorNo, Object strMsg) {
                                                    // On failure the list is redrawn from the unchanged
                                                    // control type, so the switch returns to its saved
                                                    // position.
                                                    adapter.setmDatas(devRoomList);
                                                    adapter.notifyDataSetChanged();
                                                }

                                            }, true, 7 * 1000L, "");
                                }
                            } else {
                                // The switch is forced back off because this device is not part of
                                // the scene.
                                cb_dev_state.setSwitchStatus(false);
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_pl));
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

        roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_room_list2) {
            @Override
            public void convert(CommonViewHolder holder, SHRoomInfoEntity item, final int position) {

                PercentLinearLayout layout_dev_room_item = (PercentLinearLayout) holder.findView(R.id.layout_dev_room_item);
                LinearLayout.LayoutParams layout_dev_room_itemParams = (LinearLayout.LayoutParams) layout_dev_room_item.getLayoutParams();
                // Each tab is a 4.5th of the screen width, so about four and a half tabs fit
                // across: 1080 px gives 240 px. The height copies the strip's current height,
                // which is 0 before the strip has been laid out.
                layout_dev_room_itemParams.width = (int) (ScreenUtil.getScreenWidth(context) * 1/4.5);
                layout_dev_room_itemParams.height = roomListView.getHeight();
                layout_dev_room_item.setLayoutParams(layout_dev_room_itemParams);
                TextView tv_room_name = (TextView) holder.findView(R.id.tv_room_name);
                View layout_room_item = holder.findView(R.id.v_room_select);


                if (item != null) {
                    tv_room_name.setText(item.getRoomname());
                    // The highlight follows the tapped position (room_selected), not the room id.
                    // After a reload it returns to the first tab.
                    int room_sel = (room_selected == position) ? View.VISIBLE : View.GONE;
                    layout_room_item.setVisibility(room_sel);
                }
            }

        };
        roomListView.setAdapter(roomadpter);

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index and the room id are updated together so later rebuilds use the same
                // room.
                room_selected = position;
                roomadpter.notifyDataSetChanged();
                roomid_selected = roomList.get(position).getRoomid();

                initDev(roomid_selected);
            }
        });
    }

    /**
     * Pushes the rows into the adapter and returns whether any exist. add_dev_ll is made INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    private boolean showDev(List<SHDeviceInfoEntity> list) {
        if (adapter != null) {
            adapter.setmDatas(list);
            adapter.notifyDataSetChanged();
        }
        if (list.size() > 0) {
            add_dev_ll.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            return true;
        }
        add_dev_ll.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Request code 1 matches startActivityForResult in onClick. The returned "ret_dev_array" list
     * inside the "link_dev_array" bundle replaces the settings completely, and only the selected
     * room's rows are rebuilt; the tab highlight stays as it is.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && data != null) {
            Bundle bData = data.getBundleExtra("link_dev_array");
            sceneDevSetEntities = (List<SHSceneDevSetEntity>) bData.getSerializable("ret_dev_array");
            drArray.clear();
            initDev(roomid_selected);
        }
    }

    /**
     * Registers as the host's back listener and turns on interception so back presses reach
     * onbackForward; onDetach undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_with_dev: {
                Intent intent = new Intent(getActivity(), SceneDevActivity.class);
                // bundle is the same object getArguments returned, so this also stores the latest
                // list in the fragment's own arguments; it is null if the fragment was created
                // without arguments.
                bundle.putSerializable("scene_dev_info", (Serializable) sceneDevSetEntities);
                intent.putExtra("link_dev", bundle);
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    /**
     * Order matters here: views must be injected before initFindView and initView use them, the
     * arguments must be read before initDev can walk the settings, and initView must create the
     * tab adapter before initData's callback fills it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_scene_set_dev, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        bundle = SceneDevFragment.this.getArguments();
        if (bundle != null) {
            scene_id = bundle.getInt("scene_id");
            sceneDevSetEntities = (List<SHSceneDevSetEntity>) bundle.getSerializable("scene_dev_info");
        }
        initFindView(view);
        initView();
        initData();
        return view;
    }

    /**
     * Clears the back listener and interception so the host no longer routes back presses here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pops every back-stack entry down to and including the one named "SceneManageFragment"; if no
     * entry has that name, nothing is popped.
     */
    @Override
    public void onbackForward() {
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentManager fragmentManager1 = fragmentManager;
        fm.popBackStack("SceneManageFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Hides this fragment instead of replacing it, so its view and state stay alive under the new
     * one in fl_s_base. The back-stack entry "fragment" makes a back press return here.
     */
    public void switchFragment(Fragment to, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, to);
        transaction.addToBackStack("fragment");
        // Arguments are set before the commit, while the new fragment has not been added yet.
        to.setArguments(bundle);
        // commitAllowingStateLoss lets this run after the host's state was saved, at the cost of
        // the change being lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
