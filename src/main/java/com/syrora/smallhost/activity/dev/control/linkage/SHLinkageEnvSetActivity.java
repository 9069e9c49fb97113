/*
 * Lets a user create, edit or delete an environment linkage: one trigger condition on a device
 * reading (a temperature or humidity range, or a graded air quality, density or formaldehyde
 * level) plus a list of operations to run. onCreate reads an optional linkage from the intent. If
 * one is present, the screen is in modify mode and loads that linkage's condition, then its
 * operations, from SmallHostRepository in that order. Picking a trigger device and adding or
 * editing an operation both go through SHLinkageEnvDevActivity with request code 2, and
 * onActivityResult folds each result into linkageSetEntity or optEntities. Saving turns the
 * condition into JSON, calls addLinkage or modifyLinkage, and finishes with change_mode 1, 2 or 3.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.DoublePickerDialog;
import com.syrora.smallhost.adapter.DoublePickerDialog.DoubleSelectListener;
import com.syrora.smallhost.adapter.StringPickerDialog;
import com.syrora.smallhost.adapter.StringPickerDialog.StringSelectListener;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHLinkageSetEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联动设置界面
 */
public class SHLinkageEnvSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Linkage name. On save it is trimmed, must be non-empty and pass StringValidator.isValidName.
     * In modify mode it is compared with the stored name, so an unchanged name is sent as an empty
     * string.
     */
    @ViewInject(id = R.id.etv_linkage_name)
    EditText etvLinkageName;
    /**
     * Delete button. onCreate hides it whenever no existing linkage was passed in, and onClick
     * ignores it while linkageId is -1.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_delete)
    TextView tvDelete;

    /**
     * Placeholder row for adding the first operation. The adapter shows it only while optEntities
     * is empty, and the delete handlers show it again once the last row is removed.
     */
    @ViewInject(click = "onClick", id = R.id.ly_linkage_add)
    PercentLinearLayout ly_linkage_add;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    /**
     * Save action; shares its handler with ly_tap_right, so tapping either the icon or its
     * container saves.
     */
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;

    /**
     * Back control; it finishes the screen without setting a result.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    /**
     * Larger tap area around the save icon. It runs the same save branch as iv_tap_right.
     */
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;

    /**
     * Trigger conditions loaded for the linkage. Only the first element is read; it becomes
     * linkageSetEntity.
     */
    private List<SHLinkageSetEntity> setEntities = new ArrayList<SHLinkageSetEntity>();
    /**
     * Backing list of the operations adapter. initOptInfo replaces it with the loaded list, so the
     * adapter must be handed the new reference through setmDatas each time.
     */
    private List<SHLinkageOptEntity> optEntities = new ArrayList<SHLinkageOptEntity>();

    /**
     * Shows the chosen trigger device's name; save refuses to proceed while it is empty.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_trigger_dev)
    TextView tvTriggerDev;
    @ViewInject(click = "onClick", id = R.id.tv_linkage_trigger_type)
    TextView tvTriggerType;
    /**
     * Shows the chosen condition as text. Save checks only that it is non-empty, and the trigger
     * type dialog blanks it whenever its rows are bound.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_trigger_condition)
    TextView tvTriggerCondition;
    /**
     * Its width sets each operation row's height in the adapter.
     */
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    @ViewInject(click = "onClick", id = R.id.lv_timer_opt_set)
    ListView listView;

    @SuppressWarnings("rawtypes")
    private SimpleListAdapter adapter;
    /**
     * Condition being edited. For a new linkage only its device id is filled (from the trigger
     * device result). In modify mode its linkconditionid is also sent back so the server updates
     * that condition.
     */
    private SHLinkageSetEntity linkageSetEntity = new SHLinkageSetEntity();
    /**
     * Id of the linkage being edited, or -1 while the linkage has not been saved. The delete
     * handlers and the result matching both branch on this.
     */
    private int linkageId = -1;
    /**
     * Condition values, one pair or one value per trigger type. tempmin and tempmax are picked
     * from -10 to 40 ℃; humimin and humimax are picked from 0 to 100 % in steps of 5. pm25, co2
     * and ch2o are indexes 0 to 3 into contionArray2 or contionArray, not measurements.
     */
    private int tempmax, tempmin, humimax, humimin, weeks, pm25, co2, ch2o, time_h, time_min;
    /**
     * Device type of the trigger device. It comes from the loaded condition or from the device
     * picked in SHLinkageEnvDevActivity, and decides which trigger types showTirggerTypeDialog
     * offers.
     */
    private int triggerDevTpye;

    /**
     * Index of the trigger type in the full order of typeList: 0 temperature, 1 humidity, 2 air
     * quality (pm25), 3 density (co2), 4 formaldehyde (ch2o). Save uses it to choose which keys go
     * into the states JSON.
     */
    private int type_selected;
    /**
     * Grade labels for density and formaldehyde. A stored co2 or ch2o index is shown through this
     * array, so its order must match the picker list built in onClick. These initializers call
     * takeString while the object is being built.
     */
    private String[] airnutCheck, contionArray = { takeString(R.string.env_low), takeString(R.string.env_middle),
            takeString(R.string.env_high), takeString(R.string.env_vhight) };

    /**
     * Grade labels for air quality, indexed by pm25; the order matches the air quality picker list
     * in onClick.
     */
    private String[] contionArray2 = { takeString(R.string.env_excellent), takeString(R.string.env_good),
            takeString(R.string.env_medium), takeString(R.string.env_bad) };

    /**
     * Trigger type labels. initData fills all five, and showTirggerTypeDialog may cut it to the
     * first two or three, always keeping the same leading order so an index still means the same
     * type.
     */
    private List<String> typeList;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    protected void initViews() {
    }

    /**
     * is_modify is true when an existing linkage was passed in. is_no_condition is set only in
     * modify mode, when the linkage had no stored condition, so save adds a condition instead of
     * modifying one.
     */
    private boolean is_modify, is_no_condition;
    /**
     * Linkage being edited, or an empty entity for a new one. It is passed to
     * SHLinkageEnvDevActivity and returned in the result intent.
     */
    private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();
    /**
     * Used by showdataHandler to fill each device operation's room name; initData makes it an
     * empty list if it is null.
     */
    private List<SHRoomInfoEntity> roomList;
    private List<SHDeviceInfoEntity> devList;
    /**
     * Scenes used by showdataHandler to name scene operations.
     */
    private List<SHSceneInfoEntity> sceneList = new ArrayList<SHSceneInfoEntity>();
    /**
     * Group linkages from the intent, used to name group operations and passed on when adding a
     * group or scene operation.
     */
    private List<SHLinkageEntity> groupLinkages = new ArrayList<SHLinkageEntity>(); // 联动组列表
    /**
     * Row tapped for editing. In the result of an unsaved linkage it is matched by reference
     * against optEntities to find the row to replace.
     */
    private SHLinkageOptEntity linkageOptEntity;
    /** The JSON of each operation added to a new linkage, in the order of its rows. */
    private List<String> dev_opt_json = new ArrayList<String>();

    /**
     * Dims or restores this activity's window through its alpha: 0.5 while a popup is open, 1
     * again on dismiss.
     */
    private void backgroundAlpha(Activity act, float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Fills the full trigger type list and makes sure the lookup lists used by showdataHandler are
     * non-null. It then starts the chained load: condition first, operations after.
     */
    private void initData() {
        typeList = new ArrayList<String>();
        typeList.add(XHCApplication.getStringResources(R.string.temperature_env));
        typeList.add(XHCApplication.getStringResources(R.string.humidity_env));
        typeList.add(XHCApplication.getStringResources(R.string.air_quality_env));
        typeList.add(XHCApplication.getStringResources(R.string.density_env));
        typeList.add(XHCApplication.getStringResources(R.string.formaldehyde_env));
        if (roomList == null) {
            roomList = new ArrayList<SHRoomInfoEntity>();
        }
        if (devList == null) {
            devList = new ArrayList<SHDeviceInfoEntity>();
        }
        if (sceneList == null) {
            sceneList = new ArrayList<SHSceneInfoEntity>();
        }

        // Must run after onCreate has set shLinkageEntity and is_modify, because the callback
        // reads both.
        initSetInfo();
    }

    /**
     * Loads the operations of shLinkageEntity's linkage. On success it resolves their display
     * names and hands the new list to the adapter. Failures are ignored, so the list stays as it
     * was.
     */
    private void initOptInfo() {
        if (shLinkageEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().loadLinkageOpts("0", shLinkageEntity.getLinkageid(),
                new ResultCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object data) {
                        optEntities = (List<SHLinkageOptEntity>) data;
                        // Names are resolved before the adapter sees the list, so rows bind with
                        // group, scene or device names already set.
                        showdataHandler();
                        adapter.setmDatas(optEntities);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String err, Object o) {

                    }
                }, false, 3000L, "");
    }

    /**
     * Loads the linkage's trigger conditions and restores the first one into the fields and the
     * three trigger texts. It then calls initOptInfo, so operations are loaded only after this
     * callback runs.
     */
    private void initSetInfo() {

        if (shLinkageEntity == null) {
            return;
        }
        SmallHostRepository.getInstance().loadLinkageSets("0", shLinkageEntity.getLinkageid(),
                new ResultCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object data) {
                        // The list replaces the field. It is read only here, to take its first
                        // element.
                        setEntities = (List<SHLinkageSetEntity>) data;
                        if (setEntities.size() > 0) {
                            linkageSetEntity = setEntities.get(0);
                            tvTriggerDev.setText(
                                    linkageSetEntity.getDevicename() != null ? linkageSetEntity.getDevicename() : "");
                            // The restored device type decides the trigger types offered later in
                            // showTirggerTypeDialog.
                            triggerDevTpye = linkageSetEntity.getDevicetype();
                            try {
                                // The states string holds only the keys of one trigger type, for
                                // example {"tempmin":18,"tempmax":26} or {"co2":2}. The type is
                                // inferred from which keys are present.
                                JSONObject jsonObject = new JSONObject(linkageSetEntity.getStates());

                                // The max keys are read before the min keys because the range text
                                // is written when the min key is seen. For
                                // {"tempmin":18,"tempmax":26} this yields type_selected 0 and the
                                // text "18℃ ~ 26℃".
                                if (jsonObject.has("tempmax")) {
                                    tempmax = jsonObject.getInt("tempmax");
                                    type_selected = 0;
                                }
                                if (jsonObject.has("tempmin")) {
                                    tempmin = jsonObject.getInt("tempmin");
                                    type_selected = 0;
                                    tvTriggerCondition.setText(tempmin + "℃ ~ " + tempmax + "℃");
                                }
                                if (jsonObject.has("humimax")) {
                                    humimax = jsonObject.getInt("humimax");
                                    type_selected = 1;
                                }
                                if (jsonObject.has("humimin")) {
                                    humimin = jsonObject.getInt("humimin");
                                    type_selected = 1;
                                    tvTriggerCondition.setText(humimin + "% ~ " + humimax + "%");
                                }
                                // Graded types store an index. For example, pm25 1 shows
                                // contionArray2[1], the second air quality label.
                                if (jsonObject.has("pm25")) {
                                    pm25 = jsonObject.getInt("pm25");
                                    type_selected = 2;
                                    tvTriggerCondition.setText(contionArray2[pm25]);
                                }
                                if (jsonObject.has("co2")) {
                                    co2 = jsonObject.getInt("co2");
                                    type_selected = 3;
                                    tvTriggerCondition.setText(contionArray[co2]);
                                }
                                if (jsonObject.has("ch2o")) {
                                    ch2o = jsonObject.getInt("ch2o");
                                    type_selected = 4;
                                    tvTriggerCondition.setText(contionArray[ch2o]);
                                }
                                // Runs while typeList still holds all five types, so any
                                // type_selected from 0 to 4 resolves here.
                                tvTriggerType.setText(typeList.get(type_selected));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An existing linkage with no condition is flagged, so save sends the
                            // condition as new. For a new linkage the flag stays false.
                            if (is_modify) {
                                is_no_condition = true;
                            }
                        }
                        // Operations are loaded even when no condition was found.
                        initOptInfo();
                    }

                    @Override
                    public void onFailure(String err, Object o) {

                    }
                }, true, 3000L, "");
    }

    /**
     * Sets the title and save icon and builds the operation list adapter. It must run before
     * initData, because the load callbacks and onActivityResult use adapter.
     */
    private void initView() {

        tvTitle.setText(XHCApplication.getStringResources(R.string.env_link));
        iv_tap_right.setImageResource(R.drawable.s_modify_1);
        // Starts with an empty list so the adapter has data before anything is loaded.
        optEntities = new ArrayList<SHLinkageOptEntity>();

        // Binds one operation per row. A row shows the target name and, for device operations, the
        // room and a state text.
        adapter = new SimpleListAdapter<SHLinkageOptEntity>(context, optEntities, R.layout.item_s_linkage_timer_info) {

            @Override
            public void convert(CommonViewHolder holder, final SHLinkageOptEntity item, final int position) {
                // Runs on every row bind, so the add placeholder follows the list size each time
                // the list is redrawn.
                if (optEntities.size() == 0) {
                    ly_linkage_add.setVisibility(View.VISIBLE);
                } else {
                    ly_linkage_add.setVisibility(View.GONE);
                }

                PercentLinearLayout itemLayout = (PercentLinearLayout) holder.findView(R.id.layout_linkage_item);
                android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) itemLayout
                        .getLayoutParams();
                // Row height is a quarter of the root layout's width; for example, a width of 1080
                // px gives rows 270 px high.
                linearParams.height = rootlayout.getWidth() / 4;
                itemLayout.setLayoutParams(linearParams);
                PercentLinearLayout ly_linkage_delete = (PercentLinearLayout) holder.findView(R.id.ly_linkage_delete);
                PercentLinearLayout ly_dev_room = (PercentLinearLayout) holder.findView(R.id.ly_dev_room);
                TextView tv_linkage_name = (TextView) holder.findView(R.id.tv_linkage_name);
                TextView tv_linkage_room = (TextView) holder.findView(R.id.tv_linkage_room);
                TextView tv_linkage_state = (TextView) holder.findView(R.id.tv_linkage_state);
                if (item != null) {

                    tv_linkage_name.setText(item.getDeviceName() + "");
                    // 联动组及场景类操作不显示房间
                    if (item.getControltype() == 0xffff || item.getControltype() == 0xe1 || item.getControltype() == 0xe8
                            || item.getControltype() == 0xe9) {
                        ly_dev_room.setVisibility(View.GONE);
                        tv_linkage_room.setText("");
                        tv_linkage_state.setText(XHCApplication.getStringResources(R.string.action_link));

                    } else {
                        ly_dev_room.setVisibility(View.VISIBLE);
                        tv_linkage_room.setText(item.getRoomName() + "");
                        // The default state text comes from AcStateHelper's function lookup for
                        // the control type, device type and states. The branches below replace it
                        // for the IR power, IR control and MideaTpye control types.
                        tv_linkage_state.setText(GlobalConstant.takeDo(new AcStateHelper().queryDevFuncByState(item.getControltype(),
                                item.getDev_type(), item.getStates()).getDev_func_name()));
                        if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
                            tv_linkage_state.setText(GlobalConstant.takeDo("开"));
                        } else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
                            tv_linkage_state.setText(GlobalConstant.takeDo("关"));
                        } else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) {
                            // For IR control, the states JSON's device_id picks the renderer: 1
                            // shows the IR status, any other value shows the wind direction. A
                            // states string without device_id throws, and the text keeps the
                            // default.
                            try {
                                JSONObject jsonObject = new JSONObject(item.getStates());
                                int device_id = jsonObject.getInt("device_id");
                                if (device_id == 1) {
                                    AcStateHelper.showIirStatus(item.getStates(), tv_linkage_state);
                                } else {
                                    AcStateHelper.showWindDirection(item.getStates(), tv_linkage_state);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (item.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {
                            try {
                                AcStateHelper.showAcState(item.getStates(), tv_linkage_state);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

                // Deletes this row's operation. An unsaved linkage only drops the row locally; a
                // saved one first asks the server to remove the operation by its linkexeclid.
                ly_linkage_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("linkexeclid", item.getLinkexeclid());
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(json);

                            // Unsaved linkage: the row and its pending JSON are removed at the
                            // same position, keeping dev_opt_json aligned with optEntities for the
                            // later addLinkage call.
                            if (linkageId == -1) {
                                optEntities.remove(position);
                                dev_opt_json.remove(position);
                                if (optEntities.size() == 0) {
                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // Saved linkage: the one-element array with linkexeclid is passed
                                // as the eighth argument of modifyLinkage, and the row is removed
                                // only in the success callback.
                                SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null,
                                        null, null, null, null, jsonArray,
                                        new ResultCallback() {

                                            @Override
                                            public void onSuccess(Object data) {
                                                ToastUtil.showResToast(context,
                                                        R.string.tip_operate_succeed);
                                                // position is the one captured when the row was
                                                // bound. notifyDataSetChanged rebinds every row, so
                                                // later taps use fresh positions.
                                                optEntities.remove(position);
                                                if (optEntities.size() == 0) {
                                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                                }
                                                adapter.notifyDataSetChanged();

                                            }

                                            @Override
                                            public void onFailure(String err, Object o) {

                                            }
                                        }, true, 3000L, "");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

        };
        // Item taps and the per-row delete area are separate listeners; the delete area's own
        // click handler consumes its taps.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap reuses the add dialog with the existing operation, which puts the next
                // screen in modify mode. The operation is kept to find its row when the edit comes
                // back.
                linkageOptEntity = optEntities.get(position);
                showAddTypeDialog(context, view, linkageOptEntity);
            }
        });
    }

    /**
     * Popup offering device, group and scene operations; kept so each button can dismiss it after
     * launching the next screen.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Trigger type chooser, kept so a grid pick or the back area can dismiss it.
     */
    private PopupWindow triggerTypeWindow = null;

    /**
     * Shows the three-way add popup. When linkageOptEntity is non-null, the device and group
     * buttons open the next screen to edit that operation instead of adding one. Each button
     * starts SHLinkageEnvDevActivity for request code 2 and then closes the popup.
     */
    private void showAddTypeDialog(final Activity context, View parent, final SHLinkageOptEntity linkageOptEntity) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View popupWindowView = mLayoutInflater.inflate(R.layout.dialog_s_linkage_add_tip, null);
        Button btn_linkage_add_dev = (Button) popupWindowView.findViewById(R.id.btn_linkage_add_dev);
        Button btn_linkage_add_group = (Button) popupWindowView.findViewById(R.id.btn_linkage_add_group);
        Button btn_linkage_add_scene = (Button) popupWindowView.findViewById(R.id.btn_linkage_add_scene);

        btn_linkage_add_dev.setOnClickListener(new View.OnClickListener() {
            Bundle bundle;

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
                // Edit mode forces modify_linkage to true and passes the operation. Add mode
                // passes is_modify and is_add_dev instead. envlinkage_add_type 0 selects a device
                // operation.
                if (linkageOptEntity != null) {
                    bundle = new Bundle();
                    bundle.putBoolean("modify_linkage", true);
                    bundle.putInt("envlinkage_add_type", 0);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putSerializable("linkage_opt_entity", linkageOptEntity);
                } else {
                    bundle = new Bundle();
                    bundle.putInt("envlinkage_add_type", 0);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putBoolean("modify_linkage", is_modify);
                    bundle.putBoolean("is_add_dev", true);
                }
                // The next screen reads all its options from this one nested bundle.
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Same as the device button, but with envlinkage_add_type 1 and the group linkages list.
        btn_linkage_add_group.setOnClickListener(new View.OnClickListener() {
            Bundle bundle;

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
                if (linkageOptEntity != null) {
                    bundle = new Bundle();
                    bundle.putBoolean("modify_linkage", true);
                    bundle.putInt("envlinkage_add_type", 1);
                    bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putSerializable("linkage_opt_entity", linkageOptEntity);
                } else {
                    bundle = new Bundle();
                    bundle.putInt("envlinkage_add_type", 1);
                    bundle.putSerializable("timerlinage_info", shLinkageEntity);
                    bundle.putBoolean("is_add_dev", true);
                    bundle.putBoolean("modify_linkage", is_modify);
                    bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                }
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // The scene button always opens in add mode. It sends envlinkage_add_type 1 with the group
        // list and passes no operation or modify flag, whichever row was tapped.
        btn_linkage_add_scene.setOnClickListener(new View.OnClickListener() {
            Bundle bundle;

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
                bundle = new Bundle();
                bundle.putInt("envlinkage_add_type", 1);
                bundle.putSerializable("timerlinage_info", shLinkageEntity);
                bundle.putBoolean("is_add_dev", true);
                bundle.putSerializable("group_linkages", (Serializable) groupLinkages);
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Created focusable, and given a background so that taps outside close it; closing
        // restores the window alpha through the dismiss listener.
        mPopupWindow = new PopupWindow(popupWindowView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(context, 0.5f);// 0.0-1.0
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });

    }

    /**
     * Shows the trigger type grid for the current trigger device. The list is cut to the types
     * that device supports, and a previous choice that no longer fits is reset.
     */
    private void showTirggerTypeDialog(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupWindowView = inflater.inflate(R.layout.dialog_s_env_trigger_type_select, null);
        PercentLinearLayout right_tab = (PercentLinearLayout) popupWindowView.findViewById(R.id.lv_left_tab);
        TextView tv_title = (TextView) popupWindowView.findViewById(R.id.tv_title);
        GridView gv_trigger_type_select = (GridView) popupWindowView.findViewById(R.id.gv_trigger_type_select);
        PercentLinearLayout ly_env_trigger_type = (PercentLinearLayout) popupWindowView
                .findViewById(R.id.ly_env_trigger_type);
        tv_title.setText(XHCApplication.getStringResources(R.string.link_type));
        // 可选的触发类型取决于触发设备的类型
        if (triggerDevTpye == SHDevType.IirSocketPower.getTypeValue()
                || triggerDevTpye == SHDevType.IirSocket.getTypeValue()) {
            typeList.clear();
            typeList.add(XHCApplication.getStringResources(R.string.temperature_env));
            typeList.add(XHCApplication.getStringResources(R.string.humidity_env));
        } else if (triggerDevTpye == SHDevType.Angelsheel.getTypeValue()) {
            typeList.clear();
            typeList.add(XHCApplication.getStringResources(R.string.temperature_env));
            typeList.add(XHCApplication.getStringResources(R.string.humidity_env));
            typeList.add(XHCApplication.getStringResources(R.string.air_quality_env));
        } else {
            typeList.clear();
            typeList.add(XHCApplication.getStringResources(R.string.temperature_env));
            typeList.add(XHCApplication.getStringResources(R.string.humidity_env));
            typeList.add(XHCApplication.getStringResources(R.string.air_quality_env));
            typeList.add(XHCApplication.getStringResources(R.string.density_env));
            typeList.add(XHCApplication.getStringResources(R.string.formaldehyde_env));
        }
        // A choice beyond the shorter list falls back to temperature and blanks the type text so
        // save asks for it again. For example, density (3) with an IR socket trigger (2 types)
        // becomes 0.
        if (type_selected >= typeList.size()) {
            type_selected = 0;
            tvTriggerType.setText("");
        }
        // The grid shares typeList. A tap at position i therefore sets type_selected to i, which
        // keeps the full-order meaning because each shorter list is a prefix of the full one.
        SimpleListAdapter<String> typeAdapter = new SimpleListAdapter<String>(context, typeList,
                R.layout.item_s_name) {

            @Override
            public void convert(CommonViewHolder holder, String device_id, int position) {
                PercentLinearLayout ly = (PercentLinearLayout) holder.findView(R.id.layout_common_item);
                android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) ly
                        .getLayoutParams();
                // Each cell is a ninth of the container's height.
                linearParams.height = ly_env_trigger_type.getHeight() / 9;
                ly.setLayoutParams(linearParams);
                TextView tv_common_name = (TextView) holder.findView(R.id.tv_common_name);
                if (device_id != null) {
                    tv_common_name.setText(device_id);
                    // Clears the condition on every bind, so opening this dialog drops any chosen
                    // condition. The user must then pick one again before save passes validation.
                    tvTriggerCondition.setText("");
                }
            }

        };
        gv_trigger_type_select.setAdapter(typeAdapter);
        gv_trigger_type_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a type does not reset the condition values; the next condition picker
                // starts from the values stored for that type.
                tvTriggerType.setText(typeList.get(position));
                type_selected = position;
                if (triggerTypeWindow != null) {
                    triggerTypeWindow.dismiss();
                }
            }
        });
        // The popup's own back area only closes it, without changing the selection.
        right_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (triggerTypeWindow != null) {
                    triggerTypeWindow.dismiss();
                }
            }
        });
        // Full-screen, focusable, and closed by outside taps because it has a background; the
        // window is dimmed while it is shown.
        triggerTypeWindow = new PopupWindow(popupWindowView, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT, true);
        triggerTypeWindow.setOutsideTouchable(true);
        triggerTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(context, 0.5f);// 0.0-1.0
        triggerTypeWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        triggerTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });

    }

    /**
     * Handles results from SHLinkageEnvDevActivity. A trigger device result updates the
     * condition's device. Any other result is an operation that is appended or replaces an
     * existing row; the list is then renamed and redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only request code 2 with RESULT_OK is handled; a cancelled screen leaves every field
        // unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // is_trigger_dev marks a result started from the trigger device field
            // (envlinkage_add_type 3).
            if (resultData.getBooleanExtra("is_trigger_dev", false)) {
                Bundle bundle = resultData.getBundleExtra("dev_trigger_bundle");
                SHDeviceInfoEntity devinfo = (SHDeviceInfoEntity) bundle.getSerializable("dev_trigger_entity");
                linkageSetEntity.setDeviceid(devinfo.getDeviceid());
                tvTriggerDev.setText(devinfo.getDevicename() + "");
                // A new trigger device type changes the trigger types offered the next time the
                // type dialog opens.
                triggerDevTpye = devinfo.getDev_type();
            } else {
                Bundle bundle = resultData.getBundleExtra("dev_opt_bundle");
                SHLinkageOptEntity linkageOptEntity = (SHLinkageOptEntity) bundle.getSerializable("dev_opt_entity");
                // Missing flags read as false, so a result with neither flag counts as an add.
                Boolean isModify = bundle.getBoolean("is_modify");
                Boolean isAdd = bundle.getBoolean("is_add");

                // Each added operation's JSON is kept in dev_opt_json, and they are all sent when a
                // new linkage is created.
                if (isAdd || !isModify) {
                    String string = bundle.getString("dev_opt_json");
                    dev_opt_json.add(string);
                    optEntities.add(linkageOptEntity);
                } else if (isModify) {
                    for (int i = 0; i < optEntities.size(); i++) {
                        // Modified operations are matched by linkexeclid; those of an unsaved
                        // linkage have none yet, so there the tapped row is the one. If no entry
                        // matches, the result is dropped without a message.
                        if (linkageId == -1 ? optEntities.get(i) == this.linkageOptEntity
                                : linkageOptEntity.getLinkexeclid() == optEntities.get(i).getLinkexeclid()) {
                            optEntities.set(i, linkageOptEntity);
                            if (linkageId == -1) {
                                dev_opt_json.set(i, bundle.getString("dev_opt_json"));
                            }
                            break;
                        }
                    }
                }

                // Names are resolved before rebinding, so a newly added or edited row shows its
                // group, scene or device name.
                showdataHandler();
                adapter.setmDatas(optEntities);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills display fields of each operation from the lookup lists. Group operations (control type
     * 65535, 0xffff) take a group linkage name, scene types 0xe1, 0xe8 and 0xe9 take a scene name,
     * and all other operations take the device name, device type and room. Ids are compared by
     * value; if several entries match, the last one wins, and with no match the operation keeps
     * its fields.
     */
    private void showdataHandler() {
        if (optEntities != null) {
            for (int i = 0; i < optEntities.size(); i++) {
                if (optEntities.get(i).getControltype() == 65535) {
                    for (int j = 0; j < groupLinkages.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == groupLinkages.get(j).getLinkageid()) {
                            optEntities.get(i).setDeviceName(groupLinkages.get(j).getLinkagename());
                        }
                    }
                } else if (optEntities.get(i).getControltype() == 0xe1 || optEntities.get(i).getControltype() == 0xe8
                        || optEntities.get(i).getControltype() == 0xe9) {
                    for (int j = 0; j < sceneList.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == sceneList.get(j).getSceneid()) {
                            optEntities.get(i).setDeviceName(sceneList.get(j).getScenename());
                        }
                    }
                } else {
                    for (int j = 0; j < devList.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
                            optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                            optEntities.get(i).setDev_type(devList.get(j).getDev_type());
                            // The room is found through the matched device's room id, not through
                            // the operation.
                            for (int k = 0; k < roomList.size(); k++) {
                                if (devList.get(j).getRoomid() == roomList.get(k).getRoomid()) {
                                    optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
                                    optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // A null list is replaced with an empty one; callers that then pass optEntities to the
            // adapter hand it this new list.
            optEntities = new ArrayList<SHLinkageOptEntity>();
        }
    }

    /**
     * Handles every injected click: add, delete, back, save, trigger device, trigger type and
     * trigger condition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A null operation opens the add popup in add mode.
        case R.id.ly_linkage_add:
            showAddTypeDialog(context, v, null);
            break;
        case R.id.tv_linkage_delete:
            // An unsaved linkage has nothing on the server to delete, so the tap is ignored.
            if (linkageId == -1) {
                return;
            } else {
                // Deletion happens only after confirmation. On success the screen returns result
                // code -1 (RESULT_OK) with change_mode 3 and the original entity so the caller can
                // remove it.
                PopupDialogs.showCustomDeleteDialog(context, takeString(R.string.warn),
                        takeString(R.string.delete_confirm), v, new PopupClickListener() {

                            @Override
                            public void onClick(PopupWindow popupWindow, Object obj) {
                                SmallHostRepository.getInstance().deleteLinkage(linkageId, new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        Intent dataIntent = new Intent();
                                        dataIntent.putExtra("linkage_change_set", shLinkageEntity);
                                        dataIntent.putExtra("change_mode", 3);
                                        context.setResult(-1, dataIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String err, Object o) {

                                    }
                                }, true, 3000L, "");
                            }
                        });

            }
            break;
        // Leaves without setResult, so the caller gets no change.
        case R.id.lv_left_tab:
            context.finish();
            break;
        // Save. All four texts must be non-empty and the name must pass isValidName. A new linkage
        // is then created with its condition and pending operations; an existing one is updated
        // with its name and condition.
        case R.id.ly_tap_right:
        case R.id.iv_tap_right:
            String linkageName = etvLinkageName.getText().toString().trim();
            String devStr = tvTriggerDev.getText().toString();
            String triggerString = tvTriggerType.getText().toString();
            String elsestr = tvTriggerCondition.getText().toString();
            // Only the displayed texts are checked. The numeric fields are sent as they stand,
            // which for an untouched range is 0 to 0.
            if (StringValidator.isEmptyOrNull(linkageName) || StringValidator.isEmptyOrNull(devStr)
                    || StringValidator.isEmptyOrNull(triggerString) || StringValidator.isEmptyOrNull(elsestr)) {
                ToastUtil.showTextToast(this, XHCApplication.getStringResources(R.string.p_input_info));
                return;
            }
            // An invalid name returns with no message from this code.
            if (!StringValidator.isValidName(linkageName)) {
                return;
            }

            // New linkage: the condition is built from type_selected and sent together with the
            // JSON of every operation added on this screen.
            if (!is_modify) {
                JSONObject response = new JSONObject();
                try {
                    JSONObject jstate = new JSONObject();
                    // Only the keys of the selected type go into states. For example,
                    // type_selected 3 with co2 2 gives {"co2":2}, and type 0 with 26 and 18 gives
                    // tempmax 26 and tempmin 18.
                    if (type_selected == 0) {
                        jstate.put("tempmax", tempmax);
                        jstate.put("tempmin", tempmin);
                    } else if (type_selected == 1) {
                        jstate.put("humimax", humimax);
                        jstate.put("humimin", humimin);
                    }
                    if (type_selected == 2) {
                        jstate.put("pm25", pm25);
                    } else if (type_selected == 3) {
                        jstate.put("co2", co2);
                    } else if (type_selected == 4) {
                        jstate.put("ch2o", ch2o);
                    }

                    // The condition's time window and week fields are sent as 0.
                    response.put("deviceid", linkageSetEntity.getDeviceid());
                    response.put("states", jstate.toString());
                    response.put("starttime", 0);
                    response.put("endtime", 0);
                    response.put("week", 0);

                    JSONArray linkconditions = new JSONArray();
                    linkconditions.put(response);

                    // optEntities is never left null by this class, so in practice the call below
                    // is always made.
                    if (optEntities == null) {
                        return;
                    } else {
                        // lin stays null when no non-empty operation JSON was kept, and addLinkage
                        // is then called with null operations.
                        JSONArray lin = null;
                        for (String opt : dev_opt_json) {
                            if (!StringValidator.isEmptyOrNull(opt)) {
                                JSONObject json = new JSONObject(opt);
                                lin = lin == null ? new JSONArray() : lin;
                                lin.put(json);
                            }
                        }
                        // The second argument is passed as 1. The new linkage appears only in the
                        // success callback.
                        SmallHostRepository.getInstance().addLinkage(linkageName, 1, linkconditions, lin,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        SHLinkageEntity entity = new SHLinkageEntity();
                                        try {
                                            // The returned data is parsed into a new entity. If
                                            // parsing fails midway, the fields read so far are
                                            // kept and the entity is still returned.
                                            JSONObject json = new JSONObject(data.toString());
                                            entity.setDelflag(json.getInt("delflag"));
                                            entity.setIsoff(json.getInt("isoff"));
                                            entity.setLinkageid(json.getInt("linkageid"));
                                            entity.setLinkagename(json.getString("linkagename"));
                                            entity.setLinkconditiontype(json.getInt("linkconditiontype"));
                                            entity.setUpdatetime(json.getInt("updatetime"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Intent dataIntent = new Intent();
                                        dataIntent.putExtra("linkage_change_set", entity);
                                        // change_mode 1 tells the caller that a linkage was added.
                                        dataIntent.putExtra("change_mode", 1);
                                        setResult(-1, dataIntent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String err, Object o) {

                                        // Only the "linkage full" error gets a message; every
                                        // other failure leaves the screen silently as it was.
                                        if ("linkage full".equals(err)) {
                                            String string = XHCApplication.getStringResources(R.string.to_lit_add);
                                            ToastUtil.showTextToast(context, string);
                                        }
                                    }
                                }, true, 3000L, "");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Existing linkage: the condition carries its linkconditionid so the server knows
                // which condition to update.
                JSONObject response = new JSONObject();

                try {
                    response.put("linkconditionid", linkageSetEntity.getLinkconditionid());
                    response.put("deviceid", linkageSetEntity.getDeviceid());
                    JSONObject jstate = new JSONObject();
                    if (type_selected == 0) {
                        jstate.put("tempmax", tempmax);
                        jstate.put("tempmin", tempmin);
                    } else if (type_selected == 1) {
                        jstate.put("humimax", humimax);
                        jstate.put("humimin", humimin);
                    } else if (type_selected == 2) {
                        jstate.put("pm25", pm25);
                    } else if (type_selected == 3) {
                        jstate.put("co2", co2);
                    } else if (type_selected == 4) {
                        jstate.put("ch2o", ch2o);
                    }

                    response.put("deviceid", linkageSetEntity.getDeviceid());
                    response.put("states", jstate.toString());
                    response.put("starttime", 0);
                    response.put("endtime", 0);
                    response.put("week", 0);

                    // The one-condition array goes to the third argument when is_no_condition is
                    // set, otherwise to the fourth; the other is null.
                    JSONArray linkconditions = new JSONArray();
                    linkconditions.put(response);

                    // 无触发条件时新增条件，否则修改已有条件
                    SmallHostRepository.getInstance().modifyLinkage(linkageId,
                            linkageName.equals(shLinkageEntity.getLinkagename()) ? "" : linkageName,
                            is_no_condition ? (linkconditions) : null, is_no_condition ? null : (linkconditions), null,
                            null, null, null, new ResultCallback() {

                                @Override
                                public void onSuccess(Object data) {
                                    ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                    Intent dataIntent = new Intent();
                                    // The local entity takes the new name only after success, so
                                    // the caller receives the updated name with change_mode 2.
                                    shLinkageEntity.setLinkagename(linkageName);
                                    dataIntent.putExtra("linkage_change_set", shLinkageEntity);
                                    dataIntent.putExtra("change_mode", 2);
                                    setResult(-1, dataIntent);
                                    finish();
                                }

                                @Override
                                public void onFailure(String err, Object o) {

                                }
                            }, true, 3000L, "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
            break;

        case R.id.tv_linkage_trigger_dev:

            Bundle bundle = new Bundle();
            // envlinkage_add_type 3 selects a trigger device. The result comes back marked
            // is_trigger_dev.
            bundle.putInt("envlinkage_add_type", 3);
            bundle.putSerializable("timerlinage_info", shLinkageEntity);
            bundle.putBoolean("modify_linkage", is_modify);
            bundle.putBoolean("is_add_dev", true);
            Intent intent = new Intent(context, SHLinkageEnvDevActivity.class);
            intent.putExtra("timer_linkage_bundle", bundle);
            startActivityForResult(intent, 2);

            break;
        // Offers only the trigger types the current trigger device supports.
        case R.id.tv_linkage_trigger_type:
            showTirggerTypeDialog(v);
            break;
        case R.id.tv_linkage_trigger_condition:

            // Picks a value for the chosen type. Ranges use a two-value picker that starts from
            // the stored max and min. Graded types use a string picker whose chosen label is
            // turned back into an index.
            if (type_selected == 0) {
                ArrayList<Integer> temps = new ArrayList<Integer>();
                // 51 temperature values, from -10 to 40 ℃. The same list serves both the max and
                // min pickers.
                for (int i = -10; i <= 40; i++) {
                    temps.add(i);
                }
                DoublePickerDialog doublePickerDialog = new DoublePickerDialog(context, typeList.get(type_selected),
                        temps, temps, tempmax, tempmin, "℃");
                doublePickerDialog.show();

                doublePickerDialog.setSelectListener(new DoubleSelectListener() {

                    @Override
                    public void onClick(int hour, int min) {
                        // The listener's hour and min are the max and min values. Picking 28 and
                        // 20 gives the text "20℃ ~ 28℃".
                        tempmax = hour;
                        tempmin = min;
                        tvTriggerCondition.setText(min + "℃ ~ " + hour + "℃");
                    }
                });

            } else if (type_selected == 1) {
                ArrayList<Integer> temps = new ArrayList<Integer>();
                // 21 humidity values: 0, 5, … 100.
                for (int i = 0; i <= 100; i += 5) {
                    temps.add(i);
                }
                DoublePickerDialog doublePickerDialog = new DoublePickerDialog(context, typeList.get(type_selected),
                        temps, temps, humimax, humimin, "%");
                doublePickerDialog.show();

                doublePickerDialog.setSelectListener(new DoubleSelectListener() {

                    @Override
                    public void onClick(int hour, int min) {
                        humimax = hour;
                        humimin = min;
                        tvTriggerCondition.setText(min + "% ~ " + hour + "%");
                    }
                });

            } else {

                // These label orders match contionArray2 and contionArray, so an index stored here
                // shows the same label when the linkage is loaded again.
                ArrayList<String> condition = new ArrayList<String>();
                int cindex = 0;
                if (type_selected == 2) {
                    condition.add(takeString(R.string.env_excellent));
                    condition.add(takeString(R.string.env_good));
                    condition.add(takeString(R.string.env_medium));
                    condition.add(takeString(R.string.env_bad));
                    cindex = pm25;
                } else {
                    condition.add(takeString(R.string.env_low));
                    condition.add(takeString(R.string.env_middle));
                    condition.add(takeString(R.string.env_high));
                    condition.add(takeString(R.string.env_vhight));
                    if (type_selected == 3) {
                        cindex = co2;
                    } else if (type_selected == 4) {
                        cindex = ch2o;
                    }
                }
                // cindex opens the picker on the stored grade. It stays 0 if type_selected matches
                // none of the graded types.
                StringPickerDialog stringPickerDialog = new StringPickerDialog(context, condition, cindex);
                stringPickerDialog.show();
                stringPickerDialog.setTitle(typeList.get(type_selected));
                stringPickerDialog.setSelectListener(new StringSelectListener() {

                    @Override
                    public void onClick(String name) {

                        tvTriggerCondition.setText(name);
                        // The picked label is mapped back to its index by string comparison. For
                        // example, the third density label stores co2 as 2.
                        for (int i = 0; i < condition.size(); i++) {
                            if (name.equals(condition.get(i))) {
                                if (type_selected == 2) {
                                    pm25 = i;
                                } else if (type_selected == 3) {
                                    co2 = i;
                                } else if (type_selected == 4) {
                                    ch2o = i;
                                }
                                break;
                            }
                        }

                    }
                });
            }

            break;
        }
    }

    /**
     * Reads a string resource through the application-level helper; it is also called from field
     * initializers while the object is being built.
     */
    private String takeString(int resId) {
        return XHCApplication.getStringResources(resId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the injected views are used there.
        this.setContentView(R.layout.fragment_s_linkage_env_set);
        initView();

        // Callers pass the linkage, if any, and the group list inside the linkage_info bundle.
        // Without that bundle, the screen starts as a new linkage with the default empty entity.
        Bundle bundle = this.getIntent().getBundleExtra("linkage_info");
        if (bundle != null) {
            shLinkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
            if (shLinkageEntity != null) {
                linkageId = shLinkageEntity.getLinkageid();
                // Modify mode takes the name from the passed entity. From here on linkageId is no
                // longer -1, which switches the delete and result handlers to server calls.
                is_modify = true;
                etvLinkageName.setText(shLinkageEntity.getLinkagename());
            } else {
                // A bundle without an entity is also a new linkage; an empty entity is made so
                // later code can read from it.
                shLinkageEntity = new SHLinkageEntity();
                tvDelete.setVisibility(View.INVISIBLE);
            }
            // A missing group list becomes empty, so showdataHandler and the add popup can iterate
            // it.
            groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkage_list");
            if (groupLinkages == null) {
                groupLinkages = new ArrayList<SHLinkageEntity>();
            }
        } else {
            tvDelete.setVisibility(View.INVISIBLE);
        }

        // Runs last so the loads see the final shLinkageEntity and is_modify.
        initData();

    }

    @Override
    protected void registerListeners() {
    }
}
