/*
 * Edits one timed linkage: the trigger time, a one-off or weekly repeat with chosen days, and the
 * list of actions it runs. onCreate calls initView to build the adapters, reads the linkage from
 * the caller's bundle, then initData. initData reads cached rooms, devices and scenes, then calls
 * initSetInfo, whose success callback loads the actions through initOptInfo. Shared fields tie the
 * steps together: weeks is the day bitmask, time_h and time_min hold the time, and optEntities
 * holds the action rows, with dev_opt_json kept index-aligned while the linkage is unsaved. Saving
 * calls addLinkage or modifyLinkage, and deleting calls deleteLinkage; each success returns the
 * entity and a change_mode to the caller.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.TimePickerDialog;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHLinkageSetEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHLinkageTimerSetActivity extends BaseActivity implements OnClickListener {

    /**
     *
     * 联动定时设置的编辑
     */

    @ViewInject(id = R.id.etv_linkage_name)
    EditText etvLinkageName;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    /**
     * Views whose annotation names onClick are the ids handled by the switch in this activity's
     * onClick method.
     */
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(click = "onClick", id = R.id.tv_linkage_time)
    TextView tvLinkageTime;
    @ViewInject(click = "onClick", id = R.id.cb_timer_once)
    CheckBox cbOnce;
    @ViewInject(click = "onClick", id = R.id.cb_timer_cycle)
    CheckBox cbCycle;
    @ViewInject(id = R.id.ly_weeks_root)
    PercentLinearLayout lyweeksroot;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    @ViewInject(click = "onClick", id = R.id.lv_timer_opt_set)
    ListView listView;
    @ViewInject(click = "onClick", id = R.id.tv_linkage_delete)
    TextView tvDelete;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.ly_linkage_add)
    PercentLinearLayout ly_linkage_add;

    /**
     * The linkage being edited, or an empty entity for a new one. Its id keys the set and action
     * loads, and it is the entity returned to the caller after a modify or delete.
     */
    private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();

    private List<SHLinkageSetEntity> setEntities = new ArrayList<SHLinkageSetEntity>();
    /**
     * The action rows the list adapter shows. initOptInfo replaces the list; row delete and
     * onActivityResult change it in place and then tell the adapter to redraw.
     */
    private List<SHLinkageOptEntity> optEntities = new ArrayList<SHLinkageOptEntity>();

    /**
     * The first condition set loaded by initSetInfo. It stays null when none loads, and a save in
     * edit mode then sends the condition without a linkconditionid, in modifyLinkage's third
     * argument.
     */
    private SHLinkageSetEntity linkageSetEntity;
    /**
     * The action row tapped last. onActivityResult compares against it by reference to find the
     * row to replace while the linkage is unsaved.
     */
    private SHLinkageOptEntity linkageOptEntity;

    /**
     * Other linkages supplied by the caller. showdataHandler names actions of control type 65535
     * from this list, and it is forwarded to the group and scene pickers.
     */
    private List<SHLinkageEntity> groupLinkages = new ArrayList<SHLinkageEntity>();

    // 维护的列表数据
    private List<SHRoomInfoEntity> roomList;
    /**
     * Devices read from the cache. showdataHandler takes each action's name, device type and room
     * id from the entry with the same device id.
     */
    private List<SHDeviceInfoEntity> devList;
    private List<SHSceneInfoEntity> sceneList = new ArrayList<SHSceneInfoEntity>();

    /**
     * A value of -1 also makes row deletes and returned edits act only on the local lists, and it
     * makes the linkage delete button do nothing.
     */
    private int linkageId = -1;// 若是添加联动，则为-1

    /**
     * The trigger time. From the picker, the hour is 0-23 and the minute 0-59. Both are 0 until a
     * set loads or a time is picked, and a save sends them as time_h * 60 + time_min.
     */
    private int time_h;
    private int time_min;

    /**
     * Bit i (value 2^i) marks the day at grid position i, bit 7 (128) marks cycle mode, and 0
     * means once. For example, cycle mode with positions 0 and 2 gives 128 + 1 + 4 = 133.
     */
    private int weeks;// 如果是循环，则根据选择勾选的是否为1计算

    /**
     * True only when onCreate received an existing linkage entity. It chooses between addLinkage
     * and modifyLinkage on save and is forwarded as modify_linkage when adding an action.
     */
    private boolean is_modify;

    @ViewInject(id = R.id.gv_week_select)
    GridView gv_week_select;

    /**
     * initSetInfo fills this with bits 0..7 of the loaded week value, one 0 or 1 per element.
     */
    private int[] weeksArray = new int[8];
    /**
     * weekadapter draws the day grid from the bits of weeks; adapter draws optEntities as action
     * rows.
     */
    private SimpleListAdapter<String> weekadapter;
    private SimpleListAdapter<SHLinkageOptEntity> adapter;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private String[] arryweeks;

    /**
     * The action-type popup, if shown. Each button starts its picker and then dismisses this
     * popup.
     */
    private PopupWindow mPopupWindow = null;

    /**
     * The JSON of each action returned for a new linkage, in the order of its rows.
     */
    private List<String> dev_opt_json = new ArrayList<String>();// 添加的联动的json

    /**
     * initView runs before the bundle is read, so both adapters exist before any load callback
     * writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_linkage_timer_set);
        Bundle linkage_bundle = this.getIntent().getBundleExtra("linkage_info");
        initView();
        // Without a bundle the screen stays in add mode: linkageId is -1, is_modify is false and
        // the delete button is hidden.
        if (null != linkage_bundle) {
            this.shLinkageEntity = (SHLinkageEntity) linkage_bundle.getSerializable("linkage_info_entity");
            if (null != shLinkageEntity) {//编辑联动
                // Edit mode: this id is the target of later modifyLinkage and deleteLinkage calls.
                this.linkageId = shLinkageEntity.getLinkageid();
                is_modify = true;
                etvLinkageName.setText(shLinkageEntity.getLinkagename());
            } else {
                shLinkageEntity = new SHLinkageEntity();
                tvDelete.setVisibility(View.INVISIBLE);
            }
            // An absent group list becomes empty, so showdataHandler and the popup buttons never
            // work on null.
            this.groupLinkages = (List<SHLinkageEntity>) linkage_bundle
                    .getSerializable("group_linkage_list");
            if (null == groupLinkages) {
                groupLinkages = new ArrayList<SHLinkageEntity>();
            }
        } else {
            this.tvDelete.setVisibility(View.INVISIBLE);
        }
        // Runs after the views and the entity are set, because the load callbacks write into both.
        initData();
    }

    @Override
    protected void initViews() {

    }

    /**
     * Takes the cached rooms, devices and scenes for the name lookups in showdataHandler; lists
     * that are still null become empty, so those lookups never iterate a null list.
     */
    private void initData() {
        roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
        devList = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
        sceneList = (List<SHSceneInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_scene_List");
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        }
        if (devList == null) {
            devList = new ArrayList<SHDeviceInfoEntity>();
        }
        if (sceneList == null) {
            sceneList = new ArrayList<SHSceneInfoEntity>();
        }
        // Starts the chained load: sets first, then actions from the set callback.
        initSetInfo();
    }

    /**
     * Loads the action rows for the linkage id and passes them through showdataHandler before
     * handing them to the adapter. This order lets rows draw with names, and a null result becomes
     * an empty list first. It is called only from initSetInfo's success callback, so if the set
     * load fails the action list stays empty.
     */
    private void initOptInfo() {
        if (shLinkageEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().loadLinkageOpts("0", shLinkageEntity.getLinkageid(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        optEntities = (List<SHLinkageOptEntity>) obj;
                        showdataHandler();
                        adapter.setmDatas(optEntities);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorEvent, Object obj) {
                    }
                }, false,
                3000, "");
    }

    /**
     * Loads the linkage's condition sets and applies the first to the time label, the weeks mask
     * and the once/cycle checkboxes. When there is no set, all of these keep their defaults. On
     * failure nothing changes and no actions are loaded.
     */
    private void initSetInfo() {
        if (shLinkageEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().loadLinkageSets("0", shLinkageEntity.getLinkageid(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        setEntities = (List<SHLinkageSetEntity>) obj;
                        if (setEntities.size() > 0) {
                            linkageSetEntity = setEntities.get(0);
                            // starttime is minutes since midnight, as save writes it. For example,
                            // 485 gives h = 8 and min = 5, shown as 08:05 after the zero padding
                            // below.
                            int h = linkageSetEntity.getStarttime() / (60);
                            int min = linkageSetEntity.getStarttime() % (60);

                            String tempH = null, tempMin = null;
                            if (h < 10 && h >= 0) {
                                tempH = "0" + h;
                            } else {
                                tempH = h + "";
                            }

                            if (min < 10 && min >= 0) {
                                tempMin = "0" + min;
                            } else {
                                tempMin = min + "";
                            }

                            String tempLinkageTime = tempH + ":" + tempMin;

                            // Stored so the picker opens at the loaded time and an unchanged save
                            // sends the same starttime.
                            time_h = h;
                            time_min = min;
                            tvLinkageTime.setText(tempLinkageTime);

                            // The raw mask is copied so the grid can highlight its days, since
                            // weekadapter reads weeks while binding.
                            weeks = linkageSetEntity.getWeek();
                            weekadapter.notifyDataSetChanged();

                            // Week 0 is a one-off trigger, and any other value is a cycle. For
                            // example, 133 checks cycle and shows the day grid with positions 0
                            // and 2 highlighted.
                            if (linkageSetEntity.getWeek() == 0) {
                                cbOnce.setChecked(true);
                                cbCycle.setChecked(false);
                                lyweeksroot.setVisibility(View.GONE);

                            } else {
                                int dd = linkageSetEntity.getWeek();
                                cbOnce.setChecked(false);
                                cbCycle.setChecked(true);
                                // Splits the mask into eight 0/1 flags. For 133 this gives
                                // 1,0,1,0,0,0,0,1 in weeksArray[0..7].
                                for (int i = 0; i < 8; i++) {
                                    weeksArray[i] = (dd >> i) & 1;
                                    Log.d("weeks:", weeksArray[i] + "\n");
                                }
                                lyweeksroot.setVisibility(View.VISIBLE);
                            }
                        }
                        // The action load waits for this callback and runs even when no set
                        // exists.
                        initOptInfo();
                    }

                    @Override
                    public void onFailure(String errorEvent, Object obj) {
                    }
                }, true, 3000,
                "");
    }

    /**
     * Builds the day grid and the action list, with their adapters and click handlers. It has to
     * run before any data callback, because those callbacks notify these adapters.
     */
    @SuppressWarnings("unchecked")
    private void initView() {

        tvTitle.setText(XHCApplication.getStringResources(R.string.tr_link));

        iv_tap_right.setImageResource(R.drawable.s_modify_1);

        // Day labels come from a string array; grid position i corresponds to bit i of weeks.
        arryweeks = context.getResources().getStringArray(R.array.weeksArray);
        List<String> mData = new ArrayList<String>();

        for (int i = 0; i < arryweeks.length; i++) {
            mData.add(arryweeks[i]);
        }

        weekadapter = new SimpleListAdapter<String>(context, mData, R.layout.item_s_name) {
            @Override
            public void convert(CommonViewHolder helper, String item, int position) {
                PercentLinearLayout rl_cell = (PercentLinearLayout) helper
                        .findView(R.id.layout_common_item);
                LinearLayout.LayoutParams paramsrlc = (LinearLayout.LayoutParams) rl_cell.getLayoutParams();
                // Each day cell gets a third of the day panel's height, read when the cell is
                // bound.
                paramsrlc.height = lyweeksroot.getHeight() / 3;
                rl_cell.setLayoutParams(paramsrlc);
                TextView tv_cell = (TextView) helper.findView(R.id.tv_common_name);
                if (!StringValidator.isEmptyOrNull(item)) {
                    tv_cell.setText(item);
                }
                // Highlights day i when bit 2^i of weeks is set. For example, weeks = 133
                // highlights positions 0 and 2 and leaves the rest plain.
                if ((weeks & ((int) Math.pow(2, position))) > 0) {
                    rl_cell.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.bg_s_corner_green));
                    tv_cell.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    rl_cell.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
                    tv_cell.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                }
            }

        };
        gv_week_select.setAdapter(weekadapter);
        // Day taps are ignored unless the cycle flag 128 is set, so in once mode, where weeks is
        // 0, the grid cannot change the mask.
        gv_week_select.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // days can only be toggled while the cycle flag (bit 7) is set
                if ((weeks & ((int) Math.pow(2, 7))) == 0) {
                    return;
                }
                // Toggles only bit 2^position: the check above tells which way to go, so the add
                // never carries into another bit. From 128, tapping position 3 gives 136, and
                // tapping it again gives 128.
                if ((weeks & ((int) Math.pow(2, position))) > 0) {
                    weeks = (int) (weeks - Math.pow(2, position));
                } else {
                    weeks = (int) (weeks + Math.pow(2, position));
                }
                weekadapter.notifyDataSetChanged();
            }
        });

        // The adapter captures this fresh list. Later code that reassigns optEntities passes the
        // new list in with setmDatas.
        optEntities = new ArrayList<SHLinkageOptEntity>();
        adapter = new SimpleListAdapter<SHLinkageOptEntity>(context, optEntities,
                R.layout.item_s_linkage_timer_info) {
            @Override
            public void convert(CommonViewHolder helper, final SHLinkageOptEntity item, final int position) {

                // Shows the add entry when the action list is empty and hides it otherwise.
                if (optEntities.size() == 0) {
                    ly_linkage_add.setVisibility(View.VISIBLE);
                } else {
                    ly_linkage_add.setVisibility(View.GONE);
                }

                PercentLinearLayout rl_cell = (PercentLinearLayout) helper
                        .findView(R.id.layout_linkage_item);
                LinearLayout.LayoutParams paramsrlc = (LinearLayout.LayoutParams) rl_cell.getLayoutParams();
                // Row height is a quarter of the list panel's width.
                paramsrlc.height = rootlayout.getWidth() / 4;
                rl_cell.setLayoutParams(paramsrlc);

                PercentLinearLayout lyDelete = (PercentLinearLayout) helper.findView(R.id.ly_linkage_delete);
                PercentLinearLayout ly_dev_room = (PercentLinearLayout) helper.findView(R.id.ly_dev_room);
                TextView tvDevName = (TextView) helper.findView(R.id.tv_linkage_name);
                TextView tvLinyageArea = (TextView) helper.findView(R.id.tv_linkage_room);
                TextView tv_linkage_state = (TextView) helper.findView(R.id.tv_linkage_state);
                // 显示联动执行的具体设备名称
                if (item != null) {
                    tvDevName.setText("" + item.getDeviceName());

                    // Control types 65535, 225, 232 and 233 are the ones showdataHandler names
                    // from groupLinkages and sceneList. They carry no room, so the room block is
                    // hidden and a fixed action label is shown.
                    if (item.getControltype() == 65535 || item.getControltype() == 225
                            || item.getControltype() == 232 || item.getControltype() == 233) {
                        ly_dev_room.setVisibility(View.GONE);
                        tvLinyageArea.setText("");
                        tv_linkage_state.setText(
                                XHCApplication.getStringResources(R.string.action_link));
                    } else {
                        ly_dev_room.setVisibility(View.VISIBLE);
                        tvLinyageArea.setText("" + item.getRoomName());
                        // Default state text: AcStateHelper maps control type, device type and
                        // states to a function name, which goes through GlobalConstant.takeDo. The
                        // branches below overwrite it for IR power, other IR control and the AC
                        // control type.
                        tv_linkage_state
                                .setText("" + GlobalConstant.takeDo(new AcStateHelper().queryDevFuncByState(
                                        item.getControltype(), item.getDev_type(), item.getStates())
                                        .getDev_func_name()));
                        // IR power on and off each show a fixed label through
                        // GlobalConstant.takeDo instead of the looked-up function name.
                        if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {//电源控制
                            tv_linkage_state.setText(GlobalConstant.takeDo("\u5f00"));
                        } else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {//电源控制
                            tv_linkage_state.setText(GlobalConstant.takeDo("\u5173"));
                        } else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) { //其它的红外控制
                            try {
                                // IR control states are JSON. Device_id 1 is shown with
                                // showIirStatus and any other id with showWindDirection. A parse
                                // failure is printed and leaves the default text.
                                if (new JSONObject(item.getStates()).getInt("device_id") == 1) {
                                    AcStateHelper.showIirStatus(item.getStates(), tv_linkage_state);
                                } else {
                                    AcStateHelper.showWindDirection(item.getStates(), tv_linkage_state);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (item.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {//AC
                            try {
                                // The AC control type renders its JSON states with showAcState; a
                                // JSONException is printed and the default text stays.
                                AcStateHelper.showAcState(item.getStates(), tv_linkage_state);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // A new listener is attached on each bind and captures that row's item and
                // position.
                lyDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request carries only the action's linkexeclid, wrapped in a
                        // one-element array.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("linkexeclid", item.getLinkexeclid());
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(object);
                            // An unsaved linkage has nothing on the host, so the action is removed
                            // locally from optEntities and dev_opt_json at the same index. This
                            // keeps the two lists aligned for the add-mode save.
                            if (linkageId == -1) {
                                optEntities.remove(position);
                                dev_opt_json.remove(position);
                                if (optEntities.size() == 0) {
                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A saved linkage sends the array as modifyLinkage's last list
                                // argument, with an empty name and null elsewhere. The row is
                                // removed only in the success callback, so a failure leaves it on
                                // screen.
                                SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null, null,
                                        null, null, null, jsonArray, new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                ToastUtil.showResToast(context,
                                                        R.string.tip_operate_succeed);
                                                optEntities.remove(position);
                                                if (optEntities.size() == 0) {
                                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                                }
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, Object obj) {
                                            }
                                        }, true, 3000, "");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        };
        // The list adapter is attached once; later data changes go through notifyDataSetChanged or
        // setmDatas.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the type dialog in edit mode with the tapped action, kept to find its row
                // when the edit comes back.
                linkageOptEntity = optEntities.get(position);
                showAddTypeDialog(context, view, linkageOptEntity);
            }
        });

    }

    /**
     * Handles the annotated views by id: back, time picker, save, once/cycle mode, add action, and
     * delete linkage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.tv_linkage_time:
                // The picker offers hours 0-23 and minutes 0-59 and opens at time_h and time_min.
                ArrayList<Integer> hours = new ArrayList<Integer>();
                ArrayList<Integer> minutes = new ArrayList<Integer>();
                for (int i = 0; i <= 23; i++) {
                    hours.add(i);
                }
                for (int i = 0; i < 60; i++) {
                    minutes.add(i);
                }
                TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                        XHCApplication.getStringResources(R.string.p_set_time), hours, minutes,
                        time_h, time_min);
                timePickerDialog.show();
                timePickerDialog.setSelectListener(new TimePickerDialog.TimeSelectListener() {

                    @Override
                    public void onClick(int h, int min) {
                        // Zero-pads to HH:MM, so 7 and 5 give 07:05. The picked values also update
                        // time_h and time_min, which the save reads.
                        String tempH = null, tempMin = null;
                        if (h < 10 && h >= 0) {
                            tempH = "0" + h;
                        } else {
                            tempH = h + "";
                        }

                        if (min < 10 && min >= 0) {
                            tempMin = "0" + min;
                        } else {
                            tempMin = min + "";
                        }

                        String tempLinkageTime = tempH + ":" + tempMin;
                        time_h = h;
                        time_min = min;
                        tvLinkageTime.setText(tempLinkageTime);
                    }
                });
                break;
            case R.id.ly_tap_right:
            case R.id.iv_tap_right:
                // Save: the name is trimmed, so a blank name is cleared from the field and
                // rejected with a prompt.
                String tempLinkageName = etvLinkageName.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(tempLinkageName)) {
                    etvLinkageName.setText("");
                    ToastUtil.showTextToast(context,
                            XHCApplication.getStringResources(R.string.input_n));
                } else if (!StringValidator.isValidName(tempLinkageName)) {
                    // An invalid name ends the click here; this code shows no message for it.
                    return;
                } else {
                    // An empty time label stops the save with a prompt.
                    if (StringValidator.isEmptyOrNull(tvLinkageTime.getText().toString())) {
                        ToastUtil.showTextToast(context,
                                XHCApplication.getStringResources(R.string.input_ti));
                        return;
                    } else {
                        // A mask of exactly 128 means cycle mode with no day chosen, which is
                        // rejected. Once mode (0) and a cycle with at least one day both pass.
                        if ((Math.pow(2, 7) == weeks)) {
                            ToastUtil.showTextToast(context,
                                    XHCApplication.getStringResources(R.string.write_do_ti));
                            return;
                        }
                        // Add mode sends one condition plus every stored action JSON in a single
                        // addLinkage call.
                        if (!is_modify) {
                            JSONObject object = new JSONObject();
                            JSONObject dev_json_object = null;
                            try {

                                object.put("deviceid", 0);
                                object.put("states", "");
                                // starttime is minutes since midnight, so 08:05 gives 8 * 60 + 5 =
                                // 485. deviceid, states and endtime are fixed at 0, empty and 0 in
                                // every condition this activity builds.
                                object.put("starttime", time_h * 60 + time_min);
                                object.put("endtime", 0);
                                object.put("week", weeks);

                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(object);

                                // Null or empty JSON strings are skipped. If none remain,
                                // devJsonArray stays null and null is passed to addLinkage.
                                JSONArray devJsonArray = null;
                                for (String json : dev_opt_json) {
                                    if (!StringValidator.isEmptyOrNull(json)) {
                                        dev_json_object = new JSONObject(json);
                                        devJsonArray = devJsonArray == null ? new JSONArray() : devJsonArray;
                                        devJsonArray.put(dev_json_object);
                                    }
                                }
                                final String temp_req_linkage_name = tempLinkageName;
                                SmallHostRepository.getInstance().addLinkage(temp_req_linkage_name,
                                        0,
                                        jsonArray, devJsonArray,
                                        new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                ToastUtil.showResToast(context,
                                                        R.string.tip_operate_succeed);
                                                // The entity returned to the caller is built from
                                                // the host's reply. If a field is missing, the
                                                // JSONException is printed and the partly filled
                                                // entity is still returned.
                                                SHLinkageEntity entity = new SHLinkageEntity();
                                                try {
                                                    JSONObject object2 = new JSONObject(obj.toString());
                                                    entity.setDelflag(object2.getInt("delflag"));
                                                    entity.setIsoff(object2.getInt("isoff"));
                                                    entity.setLinkageid(object2.getInt("linkageid"));
                                                    entity.setLinkagename(object2.getString("linkagename"));
                                                    entity.setLinkconditiontype(0);
                                                    entity.setUpdatetime(object2.getInt("updatetime"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent intent = new Intent();
                                                intent.putExtra("linkage_change_set", entity);
                                                // change_mode 1 marks a new linkage; modify uses 2
                                                // and delete uses 3, each with the entity under
                                                // linkage_change_set.
                                                intent.putExtra("change_mode", 1);
                                                SHLinkageTimerSetActivity.this.setResult(RESULT_OK,
                                                        intent);
                                                SHLinkageTimerSetActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, Object obj) {
                                                // Only the "linkage full" event gets a message;
                                                // other failures leave the screen open.
                                                if ("linkage full".equals(errorEvent)) {
                                                    ToastUtil.showTextToast(context,
                                                            XHCApplication.getStringResources(
                                                                    R.string.to_lit_add));
                                                }
                                            }
                                        }, true, 3000, "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 请求json を作成
                            JSONObject object = new JSONObject();
                            // Edit mode. If no set was loaded, the condition is built without a
                            // linkconditionid and passed in modifyLinkage's third argument.
                            try {
                                if (linkageSetEntity == null) {
                                    object.put("deviceid", 0);
                                    object.put("states", "");
                                    object.put("starttime", time_h * 60 + time_min);
                                    object.put("endtime", 0);
                                    object.put("week", weeks);

                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray.put(object);

                                    final String temp_req_linkage_name = tempLinkageName;
                                    // The name is sent only if it changed; an unchanged name is
                                    // passed as null.
                                    SmallHostRepository.getInstance().modifyLinkage(linkageId,
                                            tempLinkageName.equals(shLinkageEntity.getLinkagename())
                                                    ? null
                                                    : temp_req_linkage_name,
                                            jsonArray, null, null, null, null, null,
                                            new ResultCallback() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                    ToastUtil.showResToast(context,
                                                            R.string.tip_operate_succeed);
                                                    shLinkageEntity.setLinkagename(temp_req_linkage_name);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("linkage_change_set", shLinkageEntity);
                                                    intent.putExtra("change_mode", 2);
                                                    SHLinkageTimerSetActivity.this.setResult(RESULT_OK,
                                                            intent);
                                                    SHLinkageTimerSetActivity.this.finish();
                                                }

                                                @Override
                                                public void onFailure(String errorEvent, Object obj) {
                                                }
                                            }, true, 3000, "");
                                    // Returns so the request for an existing set below is not also
                                    // sent.
                                    return;
                                }
                                // With an existing set, the same fields plus its linkconditionid
                                // go in the fourth argument instead.
                                object.put("linkconditionid", linkageSetEntity.getLinkconditionid());
                                object.put("deviceid", 0);
                                object.put("states", "");
                                object.put("starttime", time_h * 60 + time_min);
                                object.put("endtime", 0);
                                object.put("week", weeks);

                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(object);

                                final String temp_req_linkage_name = tempLinkageName;
                                SmallHostRepository.getInstance().modifyLinkage(linkageId,
                                        tempLinkageName.equals(shLinkageEntity.getLinkagename()) ? null
                                                : temp_req_linkage_name,
                                        null, jsonArray, null, null, null, null, new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                ToastUtil.showResToast(context,
                                                        R.string.tip_operate_succeed);
                                                // The trimmed name is stored even when unchanged, so
                                                // the returned entity matches what the screen
                                                // showed.
                                                shLinkageEntity.setLinkagename(temp_req_linkage_name);
                                                Intent intent = new Intent();
                                                intent.putExtra("linkage_change_set", shLinkageEntity);
                                                intent.putExtra("change_mode", 2);
                                                SHLinkageTimerSetActivity.this.setResult(RESULT_OK, intent);
                                                SHLinkageTimerSetActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, Object obj) {
                                            }
                                        }, true, 3000, "");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                }
                break;
            case R.id.cb_timer_once:
                // Once mode clears the whole mask, including any days already picked.
                weeks = 0;
                cbOnce.setChecked(true);
                cbCycle.setChecked(false);
                lyweeksroot.setVisibility(View.GONE);
                break;
            case R.id.cb_timer_cycle:
                // Cycle mode resets the mask to just the flag 128. Days must then be picked again,
                // and the grid redraws with none highlighted.
                weeks = (int) Math.pow(2, 7);
                cbOnce.setChecked(false);
                cbCycle.setChecked(true);
                lyweeksroot.setVisibility(View.VISIBLE);
                weekadapter.notifyDataSetChanged();
                break;
            // A null action opens the type popup in add mode.
            case R.id.ly_linkage_add:
                showAddTypeDialog(context, v, null);
                break;
            case R.id.tv_linkage_delete:
                // A linkage that was never saved has nothing to delete on the host.
                if (linkageId == -1) {
                    return;
                }
                PopupDialogs.showCustomDeleteDialog(context,
                        XHCApplication.getStringResources(R.string.warn),
                        XHCApplication.getStringResources(R.string.delete_confirm), v,
                        new PopupClickListener() {
                            @Override
                            public void onClick(PopupWindow popupWindow, Object object) {
                                // Runs only from the confirm dialog's click; the linkage is
                                // deleted on the host, and the screen closes only on success.
                                SmallHostRepository.getInstance().deleteLinkage(linkageId,
                                        new ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                ToastUtil.showResToast(context,
                                                        R.string.tip_operate_succeed);
                                                Intent intent = new Intent();
                                                intent.putExtra("linkage_change_set", shLinkageEntity);
                                                intent.putExtra("change_mode", 3);
                                                context.setResult(RESULT_OK, intent);
                                                SHLinkageTimerSetActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, Object obj) {
                                            }
                                        }, true, 3000, "");
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Receives the action from either picker, started with request code 2 in showAddTypeDialog,
     * and adds it to or replaces it in the action list before redrawing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) { // 环境联动或普通联动返回
            if (resultCode == RESULT_OK) {
                int change_type = data.getIntExtra("change_type", 0);
                Bundle opt_bundle = data.getBundleExtra("dev_opt_bundle");
                SHLinkageOptEntity linkageOptset = (SHLinkageOptEntity) opt_bundle
                        .getSerializable("dev_opt_entity");
                // These locals shadow the is_modify field: they describe the returned action, not
                // whether the linkage is being edited.
                Boolean is_add = opt_bundle.getBoolean("is_add");
                Boolean is_modify = opt_bundle.getBoolean("is_modify");

                // Anything not marked as a modification, including a bundle with neither flag set,
                // is appended, and its JSON added to dev_opt_json.
                if (is_add || !is_modify) {
                    // The JSON is appended alongside the entity so row i keeps JSON i. Only the
                    // add-mode save reads dev_opt_json.
                    dev_opt_json.add(opt_bundle.getString("dev_opt_json"));
                    optEntities.add(linkageOptset);
                } else if (is_modify) {
                    // A modified action replaces the entry with the same linkexeclid. The actions
                    // of an unsaved linkage have none yet, so there the tapped entry and its JSON
                    // are replaced. If none matches, the list is left unchanged.
                    for (int i = 0; i < optEntities.size(); i++) {
                        if (linkageId == -1 ? optEntities.get(i) == linkageOptEntity
                                : linkageOptset.getLinkexeclid() == optEntities.get(i).getLinkexeclid()) {
                            // The match is replaced in place, so row order is kept, and the loop
                            // stops at the first match.
                            optEntities.set(i, linkageOptset);
                            if (linkageId == -1) {
                                dev_opt_json.set(i, opt_bundle.getString("dev_opt_json"));
                            }
                            break;
                        }
                    }
                }
                /**
                 * 设置一个标志符处理是新增还是编辑
                 */
                adapter.setmDatas(optEntities);
                // setmDatas points the adapter at the current optEntities before it redraws.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills display fields on each action by id lookup. Control type 65535 is looked up in
     * groupLinkages, 225, 232 and 233 in sceneList, and any other type in devList and then
     * roomList. Actions with no match keep whatever fields they already had.
     */
    private void showdataHandler() {
        if (optEntities != null) {
            for (int i = 0; i < optEntities.size(); i++) {
                if (optEntities.get(i).getControltype() == 65535) {
                    for (int j = 0; j < groupLinkages.size(); j++) {
                        // The loop has no break, so when several linkages share the id, the last
                        // one's name wins. The scene and device loops behave the same way.
                        if (optEntities.get(i).getDeviceid() == groupLinkages.get(j).getLinkageid()) {
                            optEntities.get(i).setDeviceName(groupLinkages.get(j).getLinkagename());
                        }
                    }
                } else if (optEntities.get(i).getControltype() == 225
                        || optEntities.get(i).getControltype() == 232
                        || optEntities.get(i).getControltype() == 233) {
                    for (int k = 0; k < sceneList.size(); k++) {
                        if (optEntities.get(i).getDeviceid() == sceneList.get(k).getSceneid()) {
                            optEntities.get(i).setDeviceName(sceneList.get(k).getScenename());
                        }
                    }
                } else {
                    for (int j = 0; j < devList.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
                            optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                            // The device type is copied so AcStateHelper can resolve the row's
                            // state text.
                            optEntities.get(i).setDev_type(devList.get(j).getDev_type());
                            // The room is found through the device's room id, and both the id and
                            // the name are copied onto the action.
                            for (int m = 0; m < roomList.size(); m++) {
                                if (devList.get(j).getRoomid() == roomList.get(m).getRoomid()) {
                                    optEntities.get(i).setRoomId(roomList.get(m).getRoomid());
                                    optEntities.get(i).setRoomName(roomList.get(m).getRoomname());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A null list, such as a null load result, becomes empty so the adapter is never given
            // null.
            optEntities = new ArrayList<SHLinkageOptEntity>();
        }
    }

    /**
     * Shows a centered popup with device, group and scene buttons, each of which opens a picker
     * for result with request code 2. A non-null linkageOptEntity means that action is being
     * edited; null means a new action is being added.
     */
    private void showAddTypeDialog(final Activity activity, View view,
                                   final SHLinkageOptEntity linkageOptEntity) {
        /**
         * 设置一个标志符处理是新增联动还是编辑联动
         */
        final View viewPopup = LayoutInflater.from(this).inflate(R.layout.dialog_s_linkage_add_tip,
                null);
        Button btn_linkage_add_dev = (Button) viewPopup.findViewById(R.id.btn_linkage_add_dev);
        Button btn_linkage_add_group = (Button) viewPopup.findViewById(R.id.btn_linkage_add_group);
        Button btn_linkage_add_scene = (Button) viewPopup.findViewById(R.id.btn_linkage_add_scene);
        btn_linkage_add_dev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
                Bundle bundle = new Bundle();
                // Editing passes modify_linkage true with the action. Adding passes is_add_dev and
                // the linkage's own is_modify.
                if (linkageOptEntity != null) {
                    bundle.putBoolean("modify_linkage", true);
                    bundle.putInt("timerlinkage_add_type", 0);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putSerializable("linkage_opt_entity", linkageOptEntity);
                } else {
                    bundle.putInt("envlinkage_add_type", 0);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putBoolean("modify_linkage", is_modify);
                    bundle.putBoolean("is_add_dev", true);
                }
                intent.putExtra("timer_linkage_bundle", bundle);
                // Request code 2 sends the picker's result to onActivityResult.
                startActivityForResult(intent, 2);
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The group button opens the same activity as the device button, with envlinkage_add_type
        // 1, and also sends groupLinkages.
        btn_linkage_add_group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
                Bundle bundle = new Bundle();
                if (linkageOptEntity != null) {
                    bundle.putBoolean("modify_linkage", true);
                    bundle.putInt("envlinkage_add_type", 1);
                    bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putSerializable("linkage_opt_entity", linkageOptEntity);
                } else {
                    bundle.putInt("envlinkage_add_type", 1);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putBoolean("is_add_dev", true);
                    bundle.putBoolean("modify_linkage", is_modify);
                    bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                }
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The scene button opens SHLinkageTimerDevActivity with timerlinkage_add_type 1, and it
        // sends groupLinkages in both modes.
        btn_linkage_add_scene.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("timerlinkage_add_type", 1);
                bundle.putSerializable("timerlinage_info", shLinkageEntity);
                if (linkageOptEntity != null) {
                    bundle.putBoolean("modify_linkage", true);
                    bundle.putSerializable("linkage_opt_entity", linkageOptEntity);
                } else {
                    bundle.putBoolean("is_add_dev", true);
                    bundle.putBoolean("modify_linkage", is_modify);
                }
                bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                Intent intent = new Intent(context, SHLinkageTimerDevActivity.class);
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // A focusable popup sized to its content; the last argument makes it focusable.
        mPopupWindow = new PopupWindow(viewPopup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // The background drawable and the outside-touchable flag let a tap outside the popup close
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the screen to half opacity while the popup shows. The dismiss listener restores
        // full opacity however the popup closes.
        backgroundAlpha(activity, 0.5f);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.f);
            }
        });
    }

    /**
     * Sets the alpha in this activity's window attributes and writes them back; 0.5f dims and 1.f
     * restores.
     */
    private void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void registerListeners() {

    }
}
