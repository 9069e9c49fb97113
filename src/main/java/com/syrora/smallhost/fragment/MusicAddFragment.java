/*
 * Runs a form that registers a background music device with the host, or edits one passed in
 * through the arguments. onCreateView reads the modify flag and device entity, builds the views
 * from the cached room list, then asks SmallHostRepository for a fresh room list that replaces it
 * in the grid. The room grid, the model popup and the submit handler share three selections: the
 * chosen room id, the highlighted grid position and the model number. The submit path in onClick
 * validates the inputs in a fixed order, builds a JSON state object and calls the repository. On
 * success it finishes the hosting activity; the back tab pops the fragment back stack instead.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding a background music device. It collects a name, a model from a popup, a network
 * address, a zone id and a room, then submits them through SmallHostRepository.addDeviceWithKey,
 * or in modify mode sends the name and room through updateDevice.
 */
public class MusicAddFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.ly_tap_right, click = "onClick")
    PercentLinearLayout ly_tap_right;
    @ViewInject(id = R.id.etv_dev_name)
    EditText etvDevName;
    @ViewInject(id = R.id.etv_dev_zone_id)
    EditText etvZoneId;

    @ViewInject(id = R.id.etv_dev_netaddr)
    EditText etvNetaddr;
    @ViewInject(id = R.id.tv_dev_modle, click = "onClick")
    TextView tvModle;//模式
    @ViewInject(id = R.id.iv_tap_right, click = "onClick")
    ImageView ivSure;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.gv_room_type, click = "onClick")
    GridView gridView;

    @ViewInject(id = R.id.tv_add_room_tip)
    TextView tvRoomTip;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    private List<SHRoomInfoEntity> roomList;

    private SimpleListAdapter<SHRoomInfoEntity> adapter;
    /**
     * Device received under the "dev_info_entity" argument; it supplies the starting room id and
     * device id, and in modify mode the name shown in the name field.
     */
    private SHDeviceInfoEntity devInfoEntity;
    private boolean is_modify;
    /**
     * Stays -1 while no room is known; at submit both -1 and 0 count as unset and fall back to the
     * first room in the list.
     */
    private int select_roomid = -1;//选择的房间

    private boolean is_get_data;
    /**
     * Sent to updateDevice in modify mode; stays -1 when no device entity arrives in the
     * arguments.
     */
    private int deviceid = -1;//设备的id
    /**
     * Set to 1 or 2 by the popup buttons; submit rejects the form while it is still -1.
     */
    private int select_music_model = -1;//选中的模式
    /**
     * Grid position drawn as selected; it defaults to 0, so the first room is highlighted unless
     * the stored room id matches a later entry.
     */
    private int select_roomtype;//选中房间在列表中的位置
    /**
     * Model popup; each path that dismisses it also resets it to null, so non-null means a popup
     * may still be on screen.
     */
    private PopupWindow mPopupWindow = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_camera_add, container, false);
        BaseActivity.initInjectedView(this, view);
        Bundle args = getArguments();
        if (args != null) {
            // Arguments are optional; without them the form starts in add mode with no preselected
            // room.
            is_modify = args.getBoolean("is_modify");
            devInfoEntity = (SHDeviceInfoEntity) args.getSerializable("dev_info_entity");
            if (devInfoEntity != null) {
                select_roomid = devInfoEntity.getRoomid();
                deviceid = devInfoEntity.getDeviceid();
            }
            if (is_modify) {
                etvDevName.setText(devInfoEntity.getDevicename());
            }
        }

        initViews();
        if (!is_get_data) {
            // Refreshes rooms from the repository after initViews has shown the cached list; on
            // success the result replaces roomList for both the grid and the submit checks.
            SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
                @Override
                public void onSuccess(Object t) {
                    // The old list is cleared before the new result is swapped in, and a null
                    // result becomes an empty list so later size checks in onClick still work.
                    if (roomList != null) {
                        roomList.clear();
                    }
                    roomList = (List<SHRoomInfoEntity>) t;
                    if (roomList == null) {
                        roomList = new ArrayList<SHRoomInfoEntity>();
                    }
                    // The adapter is pointed at the new list object, because replacing the field
                    // alone would leave the grid drawing the old one.
                    if (adapter != null) {
                        adapter.setmDatas(roomList);
                        adapter.notifyDataSetChanged();
                    }
                }

                // On failure the grid keeps whatever initViews loaded from the cache.
                @Override
                public void onFailure(String message, Object t) {

                }
            }, true, 3000L, "");
        }
        return view;
    }

    /**
     * Sets the title and room tip for the current mode, loads the cached room list and finds the
     * grid position of the preselected room. Example: cached rooms with ids 5, 7 and 9 and
     * select_roomid 7 give select_roomtype 1. It then builds the grid adapter.
     */
    protected void initViews() {
        ivSure.setImageResource(R.drawable.s_modify_1);
        if (is_modify) {
            tvTitle.setText(R.string.dev_edit);
            tvRoomTip.setText(R.string.dev_move_to_room);
        } else {
            tvTitle.setText(XHCApplication.getStringResources(R.string.add_bg_music));
            tvRoomTip.setText(R.string.dev_add_to);
        }
        roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
        if (roomList == null) {
            is_get_data = false;
            roomList = new ArrayList<>();
        }
        for (int i = 0; i < roomList.size(); i++) {
            if (select_roomid == roomList.get(i).getRoomid()) {
                select_roomtype = i;
                break;
            }
        }
        // Each cell is sized to one seventh of the grid root's width (a 700 px root gives 100 px
        // rows); the cell at select_roomtype gets the green background with white text, all others
        // the outlined style.
        adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_modify) {
            @Override
            public void convert(CommonViewHolder holder, SHRoomInfoEntity t, final int position) {
                PercentFrameLayout roomLayout = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) roomLayout.getLayoutParams(); //取控件当前的布局参数
                linearParams.height = MusicAddFragment.this.rootlayout.getWidth() / 7;// 高度设为根布局宽度的1/7
                roomLayout.setLayoutParams(linearParams);

                final TextView tvRoom = (TextView) holder.findView(R.id.tv_dev_room_modify);
                if (t != null) {
                    tvRoom.setText(t.getRoomname());
                    if (select_roomtype == position) {
                        tvRoom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_green));
                        tvRoom.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        tvRoom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
                        tvRoom.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                    }
                }
            }
        };
        gridView.setAdapter(adapter);
        // A tap records both the position, for highlighting, and that room's id, for submitting,
        // then redraws the grid so the highlight moves.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select_roomtype = position;
                select_roomid = roomList.get(position).getRoomid();
                adapter.notifyDataSetChanged();
            }

        });
    }

    //选择类型的弹框
    private void showAddTypeDialog(View v) {
        // Each of the two buttons stores its model number (1 or 2) and copies its own label into
        // tvModle, which makes the model field non-empty for the submit check. It then closes and
        // clears the popup.
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_s_music_modle, null);
        Button btnMusic_1 = (Button) contentView.findViewById(R.id.btn_music_1);
        Button btnMusic_2 = (Button) contentView.findViewById(R.id.btn_music_2);
        btnMusic_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_music_model = 1;
                tvModle.setText(btnMusic_1.getText().toString());
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }
        });
        btnMusic_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_music_model = 2;
                tvModle.setText(btnMusic_2.getText().toString());
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }
        });

        // A focusable popup with a background drawable closes when touched outside. The window is
        // dimmed to half alpha before showing, and the dismiss listener restores full alpha on
        // every dismissal, including the one in onStop.
        mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(context, 0.5f);  //背景变暗 ,alpha 0~1
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1.0f);  //背景变亮
            }
        });
    }


    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置背景的透明度
     *
     * @param con
     * @param bgAlpha
     */
    private void backgroundAlpha(Activity con, float bgAlpha) {
        // Alpha is changed on the whole activity window, so 0.5f dims everything behind the popup
        // and 1.0f restores it; the edited attributes only take effect once they are set back on
        // the window.
        WindowManager.LayoutParams lp = con.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        con.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_tap_right:
            case R.id.iv_tap_right:

                // Submit validates in order: non-empty name, model, address and zone, then name
                // format, address format, at least one room, zone range and chosen model. It stops
                // at the first failure.
                String nameStr = etvDevName.getText().toString().trim();
                String netaddrStr = etvNetaddr.getText().toString().trim();
                String zoneidStr = etvZoneId.getText().toString().trim();
                String modleStr = tvModle.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(nameStr)) {
                    ToastUtil.showResToast(context, R.string.tip_input_add_name);
                    return;
                }
                if (StringValidator.isEmptyOrNull(modleStr)) {
                    ToastUtil.showResToast(context, R.string.tip_input_add_dev_modle);
                    return;
                }
                if (StringValidator.isEmptyOrNull(netaddrStr)) {
                    ToastUtil.showResToast(context, R.string.tip_input_add_netaddr);
                    return;
                }
                if (StringValidator.isEmptyOrNull(zoneidStr)) {
                    ToastUtil.showResToast(context, R.string.tip_input_add_zone_id);
                    return;
                }
                // An invalid name only clears the field; unlike the other checks, no toast is
                // shown.
                if (!StringValidator.isValidName(nameStr)) {
                    etvDevName.setText("");
                    return;
                }
                if (!XHCAppConfig.isIP(netaddrStr)) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.reinput_netid));
                    return;
                }
                // Needs at least one room, because the fallback below reads the first entry.
                if (roomList.size() == 0) {
                    ToastUtil.showResToast(context, R.string.tip_no_add_name);
                    return;
                }

                // Example: with rooms 5, 7 and 9 and nothing picked (-1), the device goes to room
                // 5, matching the first cell that the grid highlights by default.
                if (select_roomid == 0 || select_roomid == -1) {
                    select_roomid = roomList.get(0).getRoomid();
                }
                // The zone must parse to 1 through 8. Input such as "0", "9", "abc" or a number
                // too large for an int clears the field and shows the same out-of-range toast.
                int zoneid = 0;
                try {
                    zoneid = Integer.valueOf(zoneidStr);
                    if ((zoneid) < 1 || (zoneid) >= 9) {
                        etvZoneId.setText("");
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.out_lit_id));
                        return;
                    }
                } catch (Exception e) {
                    etvZoneId.setText("");
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.out_lit_id));
                    return;
                }
                // Fixed starting state values are combined with the entered zone and address; the
                // whole object travels as a string parameter when adding.
                JSONObject params = new JSONObject();
                try {
                    params.put("zoneid", zoneid);
                    params.put("playmode", 1);
                    params.put("playstate", 1);
                    params.put("source", 2);
                    params.put("voice", 10);
                    params.put("mute", 0);
                    params.put("power", "on");
                    params.put("ipaddr", netaddrStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = params.toString();
                int deviceType = 0;
                // This check runs after the JSON is built, so a form whose model text is filled
                // but which never used the popup stops here.
                if (select_music_model == -1) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_input));
                    return;
                } else {
                    if (select_music_model == 1) {
                        deviceType = SHDevType.MusicBSP.getTypeValue();
                    } else if (select_music_model == 2) {
                        deviceType = SHDevType.MusicBSP100.getTypeValue();
                    }
                }
                // Success finishes the activity. A "time_out" failure is dropped without a toast,
                // duplicate name or device messages get specific toasts, and anything else gets
                // the generic failure toast.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                        context.finish();
                    }

                    @Override
                    public void onFailure(String message, Object t) {
                        if ("name exit".equals(message)) {
                            ToastUtil.showResToast(context, R.string.tip_name_same);
                        } else if (message.equals("device exit")) {
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
                        } else if ("time_out".equals(message)) {
                            return;
                        } else {
                            ToastUtil.showResToast(context, R.string.tip_operate_failure);
                        }
                    }
                };
                // In modify mode the device keeps its id; its name and room are what change.
                if (is_modify) {
                    SmallHostRepository.getInstance().updateDevice(nameStr, deviceid, select_roomid, callback, true, 3000L, "");
                } else {
                    SmallHostRepository.getInstance().addDeviceWithKey(nameStr, netaddrStr + zoneid, deviceType, zoneid, select_roomid, param, callback, true, 3000L, "");
                }
                break;
            case R.id.lv_left_tab:
                // Back pops the fragment back stack rather than finishing the activity.
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_dev_modle:
                showAddTypeDialog(view);
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the popup when the fragment stops also fires its dismiss listener, which returns
        // the window to full brightness.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
    }
}
