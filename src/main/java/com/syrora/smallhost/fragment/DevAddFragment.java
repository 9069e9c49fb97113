/*
 * Lets the user name a device and choose its room, either when adding it or when editing it, and
 * then sends the change through SmallHostRepository. onCreateView reads the arguments (edit flag,
 * add_or_unadd flag, camera flag and device entity) and sets the selected room to the device's
 * room. initViews then fills a grid of rooms from the cache, and onResume reloads the rooms from
 * the repository. The selection lives in two fields: select_roomtype holds the grid position and
 * select_roomid holds the room id, and grid taps and reloads keep them matched. Confirm checks the
 * name, then takes the camera path, the socket path (which may need a warning dialog) or plain
 * devModify, whose success also renames matching cached shortcuts.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHQuickEntity;
import com.syrora.smallhost.entity.SHQuickInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.tv_add_room_tip)
    TextView tvRoomTip;
    @ViewInject(id = R.id.etv_dev_name)
    EditText etvDevName;
    @ViewInject(click = "onClick", id = R.id.gv_room_type)
    GridView gridView;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView ivSure;

    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    /**
     * True when editing an existing device; in initViews it only chooses the title and room tip
     * texts.
     */
    private boolean is_modify;

    /**
     * Read from the add_or_unadd argument; for socket devices, 0 makes a room change ask for
     * confirmation first, and any other value goes straight to devModify.
     */
    private int addOrunadd;
    /**
     * For a camera entity, true selects addDeviceDefaultKey and false selects updateDevice.
     */
    private boolean is_add_camera;

    private SimpleListAdapter<SHRoomInfoEntity> adapter;
    /**
     * Only ever set to false in the code here, so onResume reloads the rooms on each resume.
     */
    private boolean is_get_data;
    private List<SHRoomInfoEntity> roomList;
    private SHDeviceInfoEntity devInfoEntity;

    /**
     * Grid position of the highlighted room, which convert compares with each cell's position. It
     * starts at 0, so the first cell is highlighted when the device's room is not in the list.
     */
    private int select_roomtype;

    /**
     * Stays -1 unless a device entity arrives in the arguments, and is passed as it is to
     * updateDevice.
     */
    private int deviceid = -1;

    /**
     * Room id that will be sent; on confirm, -1 (no device) and 0 are both replaced by the first
     * room's id.
     */
    private int select_roomid = -1;

    /**
     * Room the device was in when the screen opened; comparing it with select_roomid tells whether
     * a socket device is being moved.
     */
    private int rIdInit = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_dev_modify,
                container, false);
        // Binds the @ViewInject fields and their click handlers to this view, so it must run
        // before etvDevName or any other injected field is used below.
        context.initInjectedView(this, view);
        XHCApplication.getInstance().clearNotify(5558);
        // With no arguments, every flag keeps its default and both ids stay -1.
        Bundle bundle = getArguments();
        if (bundle != null) {
            is_modify = bundle.getBoolean("is_modify");
            addOrunadd = bundle.getInt("add_or_unadd");
            is_add_camera = bundle.getBoolean("is_add_camera");
            devInfoEntity = (SHDeviceInfoEntity) bundle
                    .getSerializable("dev_info_entity");
            if (devInfoEntity != null) {
                // The selection and the original room both start at the device's room, so they
                // stay equal until the user taps a different room.
                select_roomid = devInfoEntity.getRoomid();
                rIdInit = devInfoEntity.getRoomid();
                deviceid = devInfoEntity.getDeviceid();
                // 显示当前设备名称
                etvDevName.setText(devInfoEntity.getDevicename());
            }
        }
        // Runs after the ids are set so the grid can find and highlight the device's room.
        initViews();
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    protected void initViews() {
        ivSure.setImageResource(R.drawable.s_modify_1);
        if (is_modify) {
            tvTitle.setText(R.string.dev_edit);
            tvRoomTip.setText(R.string.dev_move_to_room);
        } else {
            tvTitle.setText(R.string.add_device);
            tvRoomTip.setText(R.string.dev_add_to);
        }
        // 房间列表
        roomList = (List<SHRoomInfoEntity>) mCache
                .getAsObject("com.syrora.minihostsh_room_List");
        if (roomList == null) {
            is_get_data = false;
            roomList = new ArrayList<>();
        }

        // Converts the device's room id into its grid position. Example: rooms with ids 3, 7 and 9
        // and select_roomid 7 give select_roomtype 1; if no id matches, the value stays 0.
        for (int i = 0; i < roomList.size(); i++) {
            if (select_roomid == roomList.get(i).getRoomid()) {
                select_roomtype = i;
                break;
            }
        }

        adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList,
                R.layout.item_s_dev_modify) {
            @Override
            public void convert(CommonViewHolder helper,
                                SHRoomInfoEntity item, final int position) {
                PercentFrameLayout layout = (PercentFrameLayout) helper
                        .findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
                        .getLayoutParams();
                // Each cell is one seventh of the grid root's height; if the root has not been
                // laid out yet, its height and so the cell's height are 0.
                layoutParams.height = rootlayout.getHeight() / 7;
                layout.setLayoutParams(layoutParams);
                TextView tv = (TextView) helper.findView(R.id.tv_dev_room_modify);
                if (item != null) {
                    tv.setText(item.getRoomname());
                    // The selected cell gets the green background with white text, and every other
                    // cell gets the outline background with the s_text_wifi_ip color.
                    if (select_roomtype == position) {
                        tv.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.bg_s_corner_green));
                        tv.setTextColor(context.getResources().getColor(
                                R.color.white));
                    } else {
                        tv.setBackgroundDrawable(context.getResources()
                                .getDrawable(
                                        R.drawable.bg_s_corner_white_no_solid));
                        tv.setTextColor(context.getResources().getColor(
                                R.color.s_text_wifi_ip));
                    }
                }
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Keeps position and id matched, then redraws so the green highlight moves to the
                // tapped cell.
                select_roomtype = position;
                select_roomid = roomList.get(position).getRoomid();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 隐藏输入法
     */
    public static void hideInput(Context context, Activity activityMain) {
        // Hides the soft keyboard using the window token of the given activity's decor view.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activityMain.getWindow().getDecorView()
                .getWindowToken(), 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                // Hides the keyboard before finishing the activity.
                hideInput(context, getActivity());
                context.finish();
                break;
            case R.id.iv_tap_right:
            case R.id.ly_tap_right:
                // The name is trimmed, so a name of only spaces counts as empty and the field is
                // cleared.
                final String dev_name = etvDevName.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(dev_name)) {
                    etvDevName.setText("");
                    ToastUtil.showResToast(context, R.string.tip_input_add_name);
                    return;
                }
                // An invalid name stops here without a toast from this method.
                if (!StringValidator.isValidName(dev_name)) {
                    return;
                }
                // With no rooms loaded there is nothing to put the device in, so confirm stops
                // with a toast.
                if (0 == roomList.size()) {
                    ToastUtil.showResToast(context, R.string.tip_no_add_name);
                    return;
                }
                // 默认选择0时,选择第一个
                if (select_roomid == 0 || select_roomid == -1) {
                    // Example: select_roomid -1 with rooms whose ids are 5 and 8 becomes 5.
                    select_roomid = roomList.get(0).getRoomid();
                }
                // Camera entities take one of two repository calls, and socket types may need
                // confirmation below; every other type, and a null entity, goes straight to
                // devModify.
                if (devInfoEntity != null && devInfoEntity.getDev_type() == SHDevType.Camera.getTypeValue()) {
                    if (is_add_camera) {
                        final String statecamera = devInfoEntity.getStates();
                        // Registers the camera with its extreadd and current states under the
                        // chosen room; success shows a toast and closes the screen.
                        SmallHostRepository.getInstance().addDeviceDefaultKey(dev_name, devInfoEntity.getExtreadd(), SHDevType.Camera.getTypeValue(), select_roomid, statecamera, new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object entity) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        context.finish();
                                    }

                                    @Override
                                    public void onFailure(String msg, Object entity) {
                                        // The failure message picks the toast: "name exit" gives
                                        // the same-name tip, "device exit" gives the already-added
                                        // text, "time_out" shows nothing, and anything else gives
                                        // the generic failure.
                                        if ("name exit".equals(msg)) {
                                            ToastUtil.showResToast(context, R.string.tip_name_same);
                                        } else if (msg.equals("device exit")) {
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                                        } else if ("time_out".equals(msg)) {
                                        } else {
                                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                        }
                                    }
                                }, true, 3000L, "");

                    } else {
                        // Editing an existing camera only renames and moves it; unlike devModify,
                        // it does not touch the cached quick list.
                        SmallHostRepository.getInstance().updateDevice(dev_name, deviceid, select_roomid, new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        context.finish();
                                    }

                                    @Override
                                    public void onFailure(String msg, Object entity) {
                                        if ("name exit".equals(msg)) {
                                            ToastUtil.showResToast(context, R.string.tip_name_same);
                                        } else if (msg.equals("device exit")) {
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                                        } else if ("time_out".equals(msg)) {
                                        } else {
                                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                                        }
                                    }

                                },
                                true, 3000L, "");
                    }
                } else if (devInfoEntity != null && (devInfoEntity.getDev_type() == SHDevType.IirSocket.getTypeValue()
                        || devInfoEntity.getDev_type() == SHDevType.IirSocketPower.getTypeValue())) {
                    // If the room is unchanged, the device is saved directly with no warning.
                    if (rIdInit == select_roomid) {
                        devModify(dev_name);
                    } else {
                        // Moving a socket while addOrunadd is 0 first shows a warning dialog, and
                        // the update only runs if OK is tapped.
                        if (addOrunadd == 0) {
                            new BaseDialogHelper() {

                                @Override
                                public void initDialog(Context context,
                                                       final Dialog dialog) {
                                    TextView tv_ok = (TextView) dialog
                                            .findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
                                    tv_ok.setTextColor(DevAddFragment.this.getResources().getColor(R.color.s_main_color));
                                    TextView tv_no = (TextView) dialog
                                            .findViewById(R.id.dev_iir_lookfor_dialog_load_no);
                                    TextView tv_tip = (TextView) dialog.findViewById(R.id.textView);
                                    tv_tip.setText(XHCApplication.getStringResources(R.string.dev_iir_warn));
                                    tv_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the dialog before starting the update;
                                            // dev_name is the final value captured when confirm
                                            // was tapped.
                                            stopDialog();
                                            devModify(dev_name);
                                        }
                                    });
                                    tv_no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel only closes the dialog: nothing is sent, and
                                            // the chosen room stays selected.
                                            stopDialog();
                                        }
                                    });
                                }

                            }.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
                        } else {
                            devModify(dev_name);
                        }
                    }
                } else {
                    devModify(dev_name);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the name and selected room for deviceid. On success, the result is read as JSON text
     * holding deviceid and devicename, which are used to rename cached shortcuts before the screen
     * closes.
     */
    private void devModify(String dev_name) {
        SmallHostRepository.getInstance().updateDevice(dev_name, deviceid, select_roomid, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // If the JSON lacks either key, the exception is only printed; the
                            // shortcut rename is skipped, but success is still shown and the
                            // screen still finishes.
                            JSONObject object = new JSONObject((String) result);
                            updateQ(object.getInt("deviceid"), object.getString("devicename"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                        context.finish();
                        // For socket types, the entity's states JSON supplies ipaddr, and after
                        // the update succeeds the mode-config message from JsonMessages is sent to
                        // that address over UDP; if ipaddr is missing, the exception is only
                        // printed.
                        if (devInfoEntity != null && (devInfoEntity.getDev_type() == SHDevType.IirSocket.getTypeValue() || devInfoEntity.getDev_type() == SHDevType.IirSocketPower.getTypeValue())) {
                            try {
                                String ip = new JSONObject(devInfoEntity.getStates()).getString("ipaddr");
                                Log.i("happy", "---------------------------------ip1 = " + ip);
                                SHSocketService.sendUdp(JsonMessages.buildModeConfigJson().toString(), ip);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, Object entity) {
                        if ("name exit".equals(msg)) {
                            ToastUtil.showResToast(context, R.string.tip_name_same);
                        } else if (msg.equals("device exit")) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                        } else if ("time_out".equals(msg)) {
                        } else {
                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                        }
                    }
                },
                true, 3000L, "");
    }

    /**
     * Renames shortcuts in the cached quick list, but only entries for the current user and the
     * current host MAC, and within them only shortcuts with control_type 1 whose device id
     * matches. It changes both the shortcut name and the device name inside it, and the list is
     * written back to the cache even when nothing matched.
     */
    private void updateQ(int deviceid, String dev_name) {
        List<SHQuickInfoEntity> quickList = (List<SHQuickInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_quick_List");
        // With no cached list there are no shortcuts to rename.
        if (null == quickList) {
            return;
        }
        for (SHQuickInfoEntity quickEntity : quickList) {
            if (quickEntity.getUsername().equals(XHCAppConfig.getUserName())) {
                if (quickEntity.getSh_mac().equals(XHCAppConfig.SH_Cur_Mac)) {
                    List<SHQuickEntity> temp = quickEntity.getQuickEntities();
                    for (SHQuickEntity s : temp) {
                        if (s.getControl_type() == 1) {
                            if (s.getDevEntity().getDeviceid() == deviceid) {
                                s.setName(dev_name);
                                s.getDevEntity().setDevicename(dev_name);
                            }
                        }
                    }
                }
            }
        }
        mCache.put("com.syrora.minihostsh_quick_List", quickList);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because is_get_data is never set to true here, this reload runs on each resume and
        // replaces the list read from the cache.
        if (!is_get_data) {
            //加载房间
            SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
                        @Override
                        public void onSuccess(Object entity) {
                            // Empties the old list before the field is pointed at the loaded one.
                            if (roomList != null) {
                                roomList.clear();
                            }
                            roomList = (List<SHRoomInfoEntity>) entity;

                            // A null result becomes an empty list, so the loops and the adapter
                            // below never see null.
                            if (roomList == null) {
                                roomList = new ArrayList<>();
                            }
                            if (devInfoEntity != null) {
                                // For the listed IR telecontroller types, only the room the device
                                // is already in is kept, so the grid offers no other room.
                                // Example: rooms 3, 7 and 9 with select_roomid 7 leave only room
                                // 7, at position 0.
                                if (devInfoEntity.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()
                                        || devInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
                                    Iterator<SHRoomInfoEntity> it = roomList.iterator();
                                    while (it.hasNext()) {
                                        SHRoomInfoEntity s = it.next();
                                        if (s.getRoomid() != select_roomid) {
                                            it.remove();
                                        }
                                        select_roomtype = 0;
                                    }
                                }
                            }
                            // Finds the current room's position in the new list; if no room
                            // matches, select_roomtype keeps its earlier value.
                            for (int i = 0; i < roomList.size(); i++) {
                                if (select_roomid == roomList.get(i).getRoomid()) {
                                    select_roomtype = i;
                                    break;
                                }
                            }
                            // Hands the new list to the grid and redraws it so the highlight
                            // follows select_roomtype.
                            if (null != adapter) {
                                adapter.setmDatas(roomList);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // On failure the rooms and the selection stay as they were.
                        @Override
                        public void onFailure(String msg, Object entity) {

                        }
                    }, true, 3000L, "");
        }

    }

    /**
     * Maps a numeric type to a display name from resources. Types 1, 2, 8 and 0xe use the
     * dev_light_one, two, three and four labels with typeVoice appended, other known types return
     * the label alone, and an unknown type returns an empty string. Example: type 2 with typeVoice
     * 3 gives the dev_light_two text followed by 3.
     */
    private String devTypeName(int type, int typeVoice) {
        if (type == 1) {
            return context.getResources().getString(R.string.dev_light_one)
                    + typeVoice;
        } else if (type == 2) {
            return context.getResources().getString(R.string.dev_light_two)
                    + typeVoice;
        } else if (type == 8) {
            return context.getResources().getString(R.string.dev_light_three)
                    + typeVoice;
        } else if (type == 3) {
            return context.getResources().getString(R.string.dev_light_dim);
        } else if (type == 4) {
            return context.getResources().getString(R.string.dev_curtian);
        } else if (type == 5) {
            return context.getResources().getString(R.string.smart_socket);
        } else if (type == 6) {
            return context.getResources().getString(R.string.dev_temp_control);
        } else if (type == 0xc) {
            return context.getResources().getString(
                    R.string.dev_scence_controller);
        } else if (type == 0xd) {
            return context.getResources().getString(R.string.dev_ir_controller);
        } else if (type == 0xe) {
            return context.getResources().getString(R.string.dev_light_four)
                    + typeVoice;
        } else if (type == 0x24) {
            return context.getResources().getString(R.string.duya_curtain);
        } else if (type == 0xd0) {
            return context.getResources().getString(R.string.fresh_air_controller);
        } else if (type == 0xd1) {
            return context.getResources().getString(R.string.floor_warm_controller);
        } else if (type == 0xe0) {
            return context.getResources().getString(R.string.sensor);
        } else if (type == 0xfff) {
            // The last three types read their text through XHCApplication instead of the context's
            // resources.
            return XHCApplication.getStringResources(R.string.holish);
        } else if (type == 0xffe) {
            return XHCApplication.getStringResources(R.string.look_dev);
        } else if (type == 0xffd) {
            return XHCApplication.getStringResources(R.string.ir_t);
        } else {
            return "";
        }
    }


}
