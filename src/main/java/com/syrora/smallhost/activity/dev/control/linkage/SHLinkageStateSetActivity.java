/*
 * Edits a linkage made of one trigger device, a daily start and end time, and a list of actions
 * that run other devices or linkages. On creation it reads the linkage passed by the previous
 * screen and the cached room and device lists. It then loads the linkage's condition and, only
 * once that succeeds, its actions, which showdataHandler names before the adapter shows them.
 * Choosing a trigger device, or adding or editing an action, opens another screen with request
 * code 2, and onActivityResult merges what comes back into the shared fields. Saving builds JSON
 * for addLinkage or modifyLinkage; saving and deleting both return the linkage with change_mode 1,
 * 2 or 3.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.TimePickerDialog;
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
 * 文件描述：联动编辑页面
 */
public class SHLinkageStateSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * adapter
     **/
    private SimpleListAdapter<SHLinkageOptEntity> adapter;
    /**
     * Fields injected with click = "onClick" name onClick as their click handler, and only the ids
     * listed in its switch act there. This field holds the linkage name, which save checks and
     * sends.
     */
    @ViewInject(id = R.id.etv_linkage_name)
    EditText etvLinkageName;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(click = "onClick", id = R.id.iv_tap_right)
    ImageView iv_tap_right;
    /**
     * The two time labels show the chosen times as HH:mm. Save refuses to go on while either text
     * is empty, which is how a rejected time range blocks saving until a new time is picked.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_end_time)
    TextView tvEndTime;
    @ViewInject(click = "onClick", id = R.id.tv_linkage_start_time)
    TextView tvStartTime;
    /**
     * Save checks this label's text, not linkageSetEntity's device id, to decide whether a trigger
     * device has been chosen.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_trigger_dev)
    TextView tvTriDev;
    @ViewInject(click = "onClick", id = R.id.tv_security_type)
    TextView tvSecurityType;
    /**
     * Hidden when no linkage entity is passed in, because the delete request needs the linkageId
     * of a saved linkage.
     */
    @ViewInject(click = "onClick", id = R.id.tv_linkage_delete)
    TextView tvDelete;
    @ViewInject(click = "onClick", id = R.id.cb_timer_cycle)
    CheckBox cbCycle;//按周重复时的复选框
    @ViewInject(click = "onClick", id = R.id.cb_timer_once)
    CheckBox cbOnce;
    /**
     * Visibility is switched both by the adapter on each bind and by the delete and result paths,
     * because an empty list binds no rows.
     */
    @ViewInject(click = "onClick", id = R.id.ly_linkage_add)
    PercentLinearLayout ly_linkage_add;//添加键的点击整个布局
    /**
     * Each row is one action; tapping a row opens the add dialog in edit mode for that action.
     */
    @ViewInject(click = "onClick", id = R.id.lv_timer_opt_set)
    ListView listView;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    // 获取设备集合的ID和状态: the JSON of each action added to a new linkage, in the order of its rows
    private List<String> dev_opt_json = new ArrayList<>();
    /**
     * 定时信息实体类
     **/
    private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();
    /**
     * 定时设置信息
     **/
    private List<SHLinkageSetEntity> setEntities = new ArrayList<>();
    /**
     * 定时控制信息集合
     **/
    private List<SHLinkageOptEntity> optEntities = new ArrayList<>();
    /**
     * 联动列表集合
     **/
    private List<SHLinkageEntity> groupLinkages = new ArrayList<>();
    /**
     * 定时设置信息Entity
     **/
    private SHLinkageSetEntity linkageSetEntity = new SHLinkageSetEntity();
    /**
     * 修改状态，上个页面传递
     **/
    private boolean is_modify;
    /**
     * 编辑联动id
     **/
    private int linkageId = -1, weeks;
    /** The action whose row was tapped for editing. */
    private SHLinkageOptEntity editedOptEntity;
    /**
     * 设备列表
     **/
    private List<SHDeviceInfoEntity> devList;
    /**
     * 房间列表
     **/
    private List<SHRoomInfoEntity> roomList;
    /**
     * 是否原本没有设置条件
     **/
    private boolean is_no_condition;
    // FragmentManager实例
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    // 开始时间时，分
    private int start_time_h, start_time_min;
    // 结束时间时，分
    private int end_time_h, end_time_min;
    /**
     * The adapter reads this layout's current width to set each row's height.
     */
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void initViews() {
    }

    /**
     * The views are set up before the bundle is read, so the name field and the delete label exist
     * when they are filled or hidden. With a linkage entity in the bundle the page edits it, with
     * is_modify true and linkageId taken from the entity. Without one, linkageId stays -1, and the
     * delete and edit paths treat that as an unsaved linkage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_linkage_state_set);
        //上个页面跳转传递过来的数据
        Bundle bundle = getIntent().getBundleExtra("linkage_info");

        initView();
        if (bundle != null) {
            shLinkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
            if (shLinkageEntity != null) {
                linkageId = shLinkageEntity.getLinkageid();
                is_modify = true;
                etvLinkageName.setText(shLinkageEntity.getLinkagename());
            } else {
                shLinkageEntity = new SHLinkageEntity();
                tvDelete.setVisibility(View.INVISIBLE);
            }
            // 联动列表集合
            groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkage_list");
            // A missing list becomes empty so that the name lookups in showdataHandler and the
            // linkage button of the add dialog can use it without null checks.
            if (groupLinkages == null) groupLinkages = new ArrayList<>();
        } else {
            tvDelete.setVisibility(View.INVISIBLE);
        }
        // Starts the load chain: the cache read, then the condition load, then the action load
        // from inside its success callback.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both lists are read from the cache and made non-null here so the device and room matching
     * loops can run without null checks.
     */
    private void initData() {
        // A cache miss gives null, which the next two lines replace with empty lists. The matching
        // loops then find nothing, and the names stay unset.
        roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
        devList = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
        if (roomList == null) roomList = new ArrayList<>();
        if (devList == null) devList = new ArrayList<>();
        // 初始化定时设置信息
        initSetInfo();
    }

    /**
     * 初始化希望操作信息
     */
    private void initOptInfo() {
        // Called only from initSetInfo's success callback, so actions are never loaded if the
        // condition load fails. On success the returned list replaces optEntities, showdataHandler
        // names its entries, and the list is handed to the adapter. A failure leaves the list as
        // it was.
        if (shLinkageEntity == null) return;
        SmallHostRepository.getInstance().loadLinkageOpts("0", shLinkageEntity.getLinkageid(), new ResultCallback() {
            @Override
            public void onFailure(String error, Object objdata) {
            }

            @Override
            public void onSuccess(Object objdata) {

                // A null result is turned into an empty list by showdataHandler before setmDatas,
                // so the adapter always receives a non-null list.
                optEntities = (List<SHLinkageOptEntity>) objdata;
                showdataHandler();
                adapter.setmDatas(optEntities);
                adapter.notifyDataSetChanged();

            }
        }, false, 3000L, "");
    }

    /**
     * 初始化设置信息
     */
    private void initSetInfo() {
        // Loads the linkage's conditions. The first one sets the trigger name, the security-mode
        // label, both time labels and the stored hour and minute fields that the pickers and save
        // use. Then initOptInfo runs.
        if (shLinkageEntity == null) return;
        SmallHostRepository.getInstance().loadLinkageSets("0", shLinkageEntity.getLinkageid(), new ResultCallback() {
            @Override
            public void onFailure(String error, Object objdata) {
            }

            @Override
            public void onSuccess(Object objdata) {

                setEntities = (List<SHLinkageSetEntity>) objdata;

                // Only the first condition is used, and any further entries are ignored here. An
                // empty result for a linkage being edited sets is_no_condition, so save sends the
                // condition as a new one rather than as a change.
                if (setEntities.size() > 0) {
                    // 获取联动设置集合中的实体类
                    linkageSetEntity = setEntities.get(0);

                    // 联动设备类型
                    for (int i = 0; i < devList.size(); i++) {
                        // The trigger must be a device of the sensor type whose id equals the
                        // condition's deviceid. The break stops the loop at the first such device.
                        if (devList.get(i).getDev_type() == SHDevType.Sensor.getTypeValue() &&
                                devList.get(i).getDeviceid() == linkageSetEntity.getDeviceid()) {
                            tvTriDev.setText("" + devList.get(i).getDevicename()); // 联动设备名称
                            List<String> secTypes = new ArrayList<>();

                            /***   再此添加安防模式   ***/
                            if ((devList.get(i).getSecurity_mode() & (int) Math.pow(2, 0)) > 0) {
                                secTypes.add(XHCApplication.getStringResources(R.string.go_home));
                            }
                            if ((devList.get(i).getSecurity_mode() & (int) Math.pow(2, 1)) > 0) {
                                secTypes.add(XHCApplication.getStringResources(R.string.out_home));
                            }
                            if ((devList.get(i).getSecurity_mode() & (int) Math.pow(2, 2)) > 0) {
                                secTypes.add(XHCApplication.getStringResources(R.string.go_bed));
                            }
                            if ((devList.get(i).getSecurity_mode() & (int) Math.pow(2, 3)) > 0) {
                                secTypes.add(XHCApplication.getStringResources(R.string.e_link));
                            }

                            // When all four bits are set, as in 15, only the e_link string is
                            // shown instead of the four names.
                            if (devList.get(i).getSecurity_mode() == 15) {
                                tvSecurityType.setText(XHCApplication.getStringResources(R.string.e_link));
                            } else {
                                // Every name but the last gets "、" appended. Two names A and B
                                // give "A、B", and an empty name before the last adds nothing, not
                                // even the separator.
                                StringBuffer secString = new StringBuffer();
                                for (int j = 0; j < secTypes.size(); j++) {
                                    String secType = "";
                                    if (j < secTypes.size() - 1) {
                                        if (!StringValidator.isEmptyOrNull(secTypes.get(j))) {
                                            secType = secTypes.get(j) + "、";
                                        }
                                    } else {
                                        secType = secTypes.get(j);
                                    }
                                    secString.append(secType);
                                }
                                tvSecurityType.setText("" + secString.toString());
                            }
                            break;
                        }
                    }

                    // Runs after the loop, so the name it set is replaced by the condition's own
                    // device name, or by empty text when that is null.
                    tvTriDev.setText(linkageSetEntity.getDevicename() != null ?
                            linkageSetEntity.getDevicename() : "");
                    // 24小时制
                    int start_time, end_time;
                    // starttime and endtime are minutes since midnight. For example, 545 gives
                    // hour 545 / 60 = 9 and minute 545 % 60 = 5, shown below as "09:05".
                    start_time = linkageSetEntity.getStarttime() / 60;
                    int start_time_min = linkageSetEntity.getStarttime() % 60;
                    end_time = linkageSetEntity.getEndtime() / 60;
                    int end_time_min = linkageSetEntity.getEndtime() % 60;

                    // Values from 0 to 9 get a leading zero; any other value, negative or
                    // two-digit, is printed as it is.
                    String start_TimeS = ((start_time < 10 && start_time >= 0) ? "0" + start_time : start_time + "") + ":" +
                            ((start_time_min < 10 && start_time_min >= 0) ? "0" + start_time_min : start_time_min + "");
                    String end_TimeS = ((end_time < 10 && end_time >= 0) ? "0" + end_time : end_time + "") + ":" +
                            ((end_time_min < 10 && end_time_min >= 0) ? "0" + end_time_min : end_time_min + "");

                    // 显示的开始时间和选择的开始时间时，分保存下来
                    SHLinkageStateSetActivity.this.start_time_h = start_time;
                    // The local start_time_min and end_time_min shadow the fields, which is why
                    // the qualified this is needed. The time pickers open on these values and save
                    // sends them.
                    SHLinkageStateSetActivity.this.start_time_min = start_time_min;
                    SHLinkageStateSetActivity.this.end_time_h = end_time;
                    SHLinkageStateSetActivity.this.end_time_min = end_time_min;

                    tvStartTime.setText(start_TimeS);
                    tvEndTime.setText(end_TimeS);

                    weeks = linkageSetEntity.getWeek();

                } else {
                    if (is_modify) {
                        is_no_condition = true;
                    }
                }
                // 加载控制信息
                initOptInfo();
            }

        }, true, 3000L, "");
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // Sets the title and the right-hand icon, then builds the adapter and the row tap handler
        // over optEntities.
        tvTitle.setText(XHCApplication.getStringResources(R.string.fell_link));
        iv_tap_right.setImageResource(R.drawable.s_modify_1);


        //数据
        optEntities = new ArrayList<>();
        // The adapter starts on the list just assigned. Later code that reassigns optEntities must
        // call setmDatas, as initOptInfo and onActivityResult do, or the adapter keeps showing the
        // old list.
        adapter = new SimpleListAdapter<SHLinkageOptEntity>(context, optEntities, R.layout.item_s_linkage_timer_info) {
            @Override
            public void convert(CommonViewHolder holder, SHLinkageOptEntity item, int position) {
                // Each bind shows the add row only when the list is empty; once entries exist,
                // binding hides it.
                if (optEntities.size() == 0) {
                    ly_linkage_add.setVisibility(View.VISIBLE);
                } else {
                    ly_linkage_add.setVisibility(View.GONE);
                }
                PercentLinearLayout layout_linkage_item = (PercentLinearLayout) holder.findView(R.id.layout_linkage_item);
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) layout_linkage_item.getLayoutParams();
                // Row height is a quarter of the root layout's width; a root 1080 px wide gives
                // rows 270 px tall.
                ll.height = rootlayout.getWidth() / 4;
                layout_linkage_item.setLayoutParams(ll);

                PercentLinearLayout ly_linkage_delete = (PercentLinearLayout) holder.findView(R.id.ly_linkage_delete);
                PercentLinearLayout ly_linkage_room = (PercentLinearLayout) holder.findView(R.id.ly_dev_room);

                TextView tv_linkage_name = (TextView) holder.findView(R.id.tv_linkage_name);
                TextView tv_linkage_room = (TextView) holder.findView(R.id.tv_linkage_room);
                TextView tv_linkage_state = (TextView) holder.findView(R.id.tv_linkage_state);

                if (item != null) {
                    // An action whose name lookup found nothing shows a deleted label: dev_del for
                    // a device action and link_del for one with control type 0xFFFF. Room and
                    // state are then blank.
                    if (StringValidator.isEmptyOrNull(item.getDeviceName())) {
                        tv_linkage_name.setText(XHCApplication.getStringResources(item.getControltype() != 0xFFFF ?
                                R.string.dev_del : R.string.link_del));
                        tv_linkage_room.setText("");
                        tv_linkage_state.setText("");
                    } else {
                        tv_linkage_name.setText("" + item.getDeviceName());
                        // Control type 0xFFFF marks an action that runs another linkage, matched
                        // in showdataHandler against groupLinkages. Such rows hide the room and
                        // show the action_link text.
                        if (item.getControltype() != 0xFFFF) {
                            ly_linkage_room.setVisibility(View.VISIBLE);
                            tv_linkage_room.setText("" + item.getRoomName());
                            // 查询设备动作名称
                            tv_linkage_state.setText("" + GlobalConstant.takeDo(new AcStateHelper().queryDevFuncByState(item.getControltype(), item.getDev_type(), item.getStates()).getDev_func_name()));

                            // Overrides the generic action name set just above for IirPowerOn and
                            // IirPowerOff, which get fixed on and off labels, and for IirControl
                            // and one further control type, whose states JSON is formatted by
                            // AcStateHelper.
                            if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
                                tv_linkage_state.setText(GlobalConstant.takeDo("开"));
                            } else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
                                tv_linkage_state.setText(GlobalConstant.takeDo("关"));
                            } else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(item.getStates());
                                    // A device_id of 1 selects showIirStatus and any other value
                                    // selects showWindDirection. A missing key or bad JSON throws;
                                    // the exception is logged and the generic text stays.
                                    if (jsonObject.getInt("device_id") == 1) {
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
                        } else {
                            ly_linkage_room.setVisibility(View.GONE);
                            tv_linkage_room.setText("");
                            tv_linkage_state.setText(XHCApplication.getStringResources(R.string.action_link));
                        }
                    }
                }

                // The listener captures item and position from this bind. ListView rebinds visible
                // rows after notifyDataSetChanged, so the captured values follow the current list.
                ly_linkage_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request carries an array with one object, the action's linkexeclid,
                        // in the last JSON argument of modifyLinkage.
                        JSONObject jsonOptObj = new JSONObject();
                        try {
                            jsonOptObj.put("linkexeclid", item.getLinkexeclid());
                            JSONArray jsonOptArray = new JSONArray();
                            jsonOptArray.put(jsonOptObj);
                            // 新增联动，仅从列表移除
                            if (linkageId == -1) {
                                // For a linkage not yet saved, the entry and the JSON at the same
                                // index are both removed. This keeps the two lists aligned for the
                                // addLinkage request.
                                optEntities.remove(position);
                                dev_opt_json.remove(position);
                                if (optEntities.size() == 0) {
                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // 编辑联动
                                SmallHostRepository.getInstance().modifyLinkage(linkageId, "",
                                        null, null, null, null, null, jsonOptArray, new ResultCallback() {
                                            @Override
                                            public void onFailure(String error, Object objdata) {

                                            }

                                            @Override
                                            public void onSuccess(Object objdata) {
                                                // For a saved linkage the row is removed only after
                                                // the server accepts the change; on failure the list
                                                // stays as it was.
                                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                                optEntities.remove(position);
                                                if (optEntities.size() == 0) {
                                                    ly_linkage_add.setVisibility(View.VISIBLE);
                                                }
                                                adapter.notifyDataSetChanged();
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

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row opens the add dialog in edit mode for that action, kept to find
                // its row when the edit comes back.
                editedOptEntity = optEntities.get(position);
                showAddTypeDialog(context, view, editedOptEntity);
            }
        });
    }

    /**
     * 成功显示数据处理
     */
    private void showdataHandler() {
        // Fills the display fields in place. A linkage action takes the name of the group linkage
        // with the same id. A device action takes the device's name and type, and the id and name
        // of the room it belongs to. No loop breaks, so with duplicate ids the last match wins. A
        // null list becomes empty, and callers then hand it to the adapter.
        if (optEntities != null) {
            for (int i = 0; i < optEntities.size(); i++) {
                if (optEntities.get(i).getControltype() == 0xFFFF) {
                    for (int j = 0; j < groupLinkages.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == groupLinkages.get(j).getLinkageid()) {
                            optEntities.get(i).setDeviceName(groupLinkages.get(j).getLinkagename());
                        }
                    }
                } else {
                    for (int j = 0; j < devList.size(); j++) {
                        if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
                            optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
                            optEntities.get(i).setDev_type(devList.get(j).getDev_type());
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
            optEntities = new ArrayList<>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is shared by the trigger device screen and the action screen;
        // is_trigger_dev tells the two results apart.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                boolean is_trigger_dev = data.getBooleanExtra("is_trigger_dev", false);
                if (is_trigger_dev) {
                    // 设备联动设置
                    Bundle bundle = data.getBundleExtra("dev_trigger_bundle");
                    SHDeviceInfoEntity shDeviceInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_trigger_entity");

                    // Only the trigger's id is stored in linkageSetEntity. The name goes to
                    // tvTriDev, whose text save checks.
                    linkageSetEntity.setDeviceid(shDeviceInfoEntity.getDeviceid());
                    tvTriDev.setText("" + shDeviceInfoEntity.getDevicename()); // 联动设备名称
                } else {
                    // 增加|希望设备，状态
                    Bundle bundle = data.getBundleExtra("dev_opt_bundle");

                    SHLinkageOptEntity optEntity = (SHLinkageOptEntity) bundle.getSerializable("dev_opt_entity");
                    // getBoolean gives false for a missing key, so a result with neither flag set
                    // is treated as an add.
                    Boolean is_add = bundle.getBoolean("is_add");
                    Boolean is_modify = bundle.getBoolean("is_modify");
                    // A new action is appended, and its JSON to dev_opt_json, which a new linkage
                    // sends on save.
                    if (is_add || !is_modify) {
                        // 设备集合，发送给服务
                        dev_opt_json.add(bundle.getString("dev_opt_json"));
                        optEntities.add(optEntity);
                    } else {
                        if (is_modify) {
                            // 编辑遍历列表
                            for (int i = 0; i < optEntities.size(); i++) {
                                // An edited action replaces the entry with the same linkexeclid;
                                // those of an unsaved linkage have none yet, so there the tapped
                                // entry is replaced. With no match, the list is unchanged.
                                if (linkageId == -1 ? optEntities.get(i) == editedOptEntity
                                        : optEntity.getLinkexeclid() == optEntities.get(i).getLinkexeclid()) {
                                    optEntities.set(i, optEntity);
                                    if (linkageId == -1) {
                                        dev_opt_json.set(i, bundle.getString("dev_opt_json"));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The merged list is named again, so a new or replaced entry gets its device,
                    // room or linkage name before it is displayed.
                    showdataHandler();
                    // 修改完成，刷新列表
                    adapter.setmDatas(optEntities);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tap_right:
            case R.id.ly_tap_right:
                // Save validates in this order: a non-empty name, a valid name, both time labels,
                // then a trigger device. Each failure stops before any request, and a name of only
                // whitespace is cleared from the field.
                String ltGroupName = etvLinkageName.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(ltGroupName)) {
                    etvLinkageName.setText("");
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_n));
                    return;
                }
                if (!StringValidator.isValidName(ltGroupName)) {
                    return;
                }

                if (StringValidator.isEmptyOrNull(tvStartTime.getText().toString()) ||
                        StringValidator.isEmptyOrNull(tvEndTime.getText().toString())) {
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_set_time));
                } else {
                    if (StringValidator.isEmptyOrNull(tvTriDev.getText().toString())) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_dev));
                    } else {

                        // 添加联动周循环
                        if (!is_modify) {
                            // A new linkage gets one condition holding the trigger id, a states
                            // string of {"warmvalue":1}, start and end in minutes since midnight
                            // (08:30 gives 8 * 60 + 30 = 510), and a week value fixed at 255.
                            JSONObject jsonWeeksObj = new JSONObject();
                            try {
                                jsonWeeksObj.put("deviceid", linkageSetEntity.getDeviceid());

                                JSONObject st_statesObj = new JSONObject();
                                st_statesObj.put("warmvalue", 1);
                                jsonWeeksObj.put("states", st_statesObj.toString());
                                jsonWeeksObj.put("starttime", start_time_h * 60 + start_time_min);
                                jsonWeeksObj.put("endtime", end_time_h * 60 + end_time_min);
                                jsonWeeksObj.put("week", 255);
                                JSONArray jsonWeeksArray = new JSONArray();
                                jsonWeeksArray.put(jsonWeeksObj);
                                if (optEntities == null) return;
                                JSONArray jsonOptArray = null;
                                // Blank entries are skipped. With no actions the array stays null,
                                // and addLinkage receives null rather than an empty array.
                                for (String json : dev_opt_json) {
                                    if (!StringValidator.isEmptyOrNull(json)) {
                                        JSONObject jsonOptObj = new JSONObject(json);
                                        jsonOptArray = jsonOptArray == null ? new JSONArray() : jsonOptArray;
                                        jsonOptArray.put(jsonOptObj);
                                    }
                                }
                                // The 2 passed here matches the linkconditiontype given to the
                                // returned entity in onSuccess.
                                SmallHostRepository.getInstance().addLinkage(ltGroupName, 2, jsonWeeksArray, jsonOptArray == null ? null : jsonOptArray, new ResultCallback() {
                                    @Override
                                    public void onFailure(String error, Object objdata) {
                                        // Only the "linkage full" error shows a message here;
                                        // other failures leave the page open.
                                        if ("linkage full".equals(error))
                                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.to_lit_add));
                                    }

                                    @Override
                                    public void onSuccess(Object objdata) {
                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        SHLinkageEntity linkageTimerEntity = new SHLinkageEntity();

                                        try {
                                            // Response fields fill a new entity, which is returned
                                            // with change_mode 1. If a field is missing, parsing
                                            // stops, the exception is logged and the partly filled
                                            // entity is still returned.
                                            JSONObject object = new JSONObject(objdata.toString());
                                            linkageTimerEntity.setDelflag(object.getInt("delflag"));
                                            linkageTimerEntity.setIsoff(object.getInt("isoff"));
                                            linkageTimerEntity.setLinkageid(object.getInt("linkageid"));
                                            linkageTimerEntity.setLinkagename(object.getString("linkagename"));
                                            linkageTimerEntity.setLinkconditiontype(2);
                                            linkageTimerEntity.setUpdatetime(object.getInt("updatetime"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Intent intent = new Intent();
                                        intent.putExtra("linkage_change_set", linkageTimerEntity);
                                        intent.putExtra("change_mode", 1);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }, true, 3000L, "");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            JSONObject jsonWeeksObj = new JSONObject();
                            try {
                                // The same condition as for a new linkage, plus the loaded
                                // condition's linkconditionid.
                                jsonWeeksObj.put("linkconditionid", linkageSetEntity.getLinkconditionid());
                                jsonWeeksObj.put("deviceid", linkageSetEntity.getDeviceid());

                                JSONObject st_statesObj = new JSONObject();
                                st_statesObj.put("warmvalue", 1);
                                jsonWeeksObj.put("states", st_statesObj.toString());
                                jsonWeeksObj.put("starttime", start_time_h * 60 + start_time_min);
                                jsonWeeksObj.put("endtime", end_time_h * 60 + end_time_min);
                                jsonWeeksObj.put("week", 255);
                                JSONArray jsonWeeksArray = new JSONArray();
                                jsonWeeksArray.put(jsonWeeksObj);

                                // An unchanged name is sent as empty text. The condition array
                                // goes in the third argument when the linkage had no condition
                                // (is_no_condition) and in the fourth otherwise; the other one is
                                // null.
                                SmallHostRepository.getInstance().modifyLinkage(linkageId, ltGroupName.equals(shLinkageEntity.getLinkagename()) ? "" : ltGroupName,
                                        is_no_condition ? jsonWeeksArray : null,
                                        is_no_condition ? null : jsonWeeksArray,
                                        null, null, null, null, new ResultCallback() {
                                    @Override
                                    public void onFailure(String error, Object objdata) {

                                    }

                                    @Override
                                    public void onSuccess(Object objdata) {

                                        ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                        // The entity passed in gets the new name and is returned
                                        // with change_mode 2.
                                        shLinkageEntity.setLinkagename(ltGroupName);
                                        Intent intent = new Intent();
                                        intent.putExtra("linkage_change_set", shLinkageEntity);
                                        intent.putExtra("change_mode", 2);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }, true, 3000L, "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                break;

            case R.id.lv_left_tab:
                this.context.finish();
                break;
            // 增加希望操作
            case R.id.ly_linkage_add:
                // No action is passed, so both buttons of the dialog start an add. The title view
                // only anchors the popup's window.
                showAddTypeDialog(context, tvTitle, null);
                break;
            // 联动触发的设备
            case R.id.tv_linkage_trigger_dev:
                // The trigger screen gets type 3, the linkage, the edit flag and is_add_dev.
                // onActivityResult expects its result to carry is_trigger_dev true and a
                // dev_trigger_bundle.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("timerlinkage_add_type", 3);
                bundle1.putSerializable("timerlinage_info", shLinkageEntity);
                bundle1.putBoolean("modify_linkage", is_modify);
                bundle1.putBoolean("is_add_dev", true);
                Intent linage_tri_dev = new Intent(this.context, SHLinkageStateDevActivity.class);
                linage_tri_dev.putExtra("timer_linkage_bundle", bundle1);
                startActivityForResult(linage_tri_dev, 2);
                break;
            // 开始时间
            case R.id.tv_linkage_start_time:
                // 结束时间
            case R.id.tv_linkage_end_time:
                // The picker offers hours 0 to 23 and minutes 0 to 59. It opens on the stored hour
                // and minute of whichever label was tapped.
                ArrayList<Integer> hours = new ArrayList<Integer>();
                ArrayList<Integer> minutes = new ArrayList<Integer>();
                for (int i = 0; i <= 23; i++) {
                    hours.add(i);
                }
                for (int i = 0; i < 60; i++) {
                    minutes.add(i);
                }

                // 选择时间Dialog
                TimePickerDialog dialog = null;
                if (view.getId() == R.id.tv_linkage_start_time) {
                    dialog = new TimePickerDialog(this.context, XHCApplication.getStringResources(R.string.time_fell), hours, minutes, start_time_h, start_time_min);
                } else {
                    dialog = new TimePickerDialog(this.context, XHCApplication.getStringResources(R.string.time_fell), hours, minutes, end_time_h, end_time_min);
                }
                dialog.show();
                dialog.setSelectListener(new TimePickerDialog.TimeSelectListener() {
                    @Override
                    public void onClick(int time_h_s, int time_min_s) {
                        // 24小时制（时:分）
                        int start_time = time_h_s;
                        int start_min = time_min_s;
                        // Zero-padded like the loaded times: 7 and 5 become "07:05".
                        String start_TimeS = ((start_time < 10 && start_time >= 0) ? "0" + start_time : start_time + "") + ":" +
                                ((start_min < 10 && start_min >= 0) ? "0" + start_min : start_min + "");

                        if (view.getId() == R.id.tv_linkage_start_time) {
                            SHLinkageStateSetActivity.this.start_time_h = time_h_s;
                            SHLinkageStateSetActivity.this.start_time_min = time_min_s;
                            tvStartTime.setText(start_TimeS);
                        } else if (view.getId() == R.id.tv_linkage_end_time) {
                            SHLinkageStateSetActivity.this.end_time_h = time_h_s;
                            SHLinkageStateSetActivity.this.end_time_min = time_min_s;
                            tvEndTime.setText(start_TimeS);
                        }

                        // The range check runs only when the start is not 00:00 and the end label
                        // is non-empty. An end at or before the start, such as start 22:00 (1320)
                        // and end 06:00 (360), clears the tapped label and shows input_t_error.
                        // The fields keep the rejected values, but the empty label blocks saving.
                        if (((SHLinkageStateSetActivity.this.start_time_h != 0) ||
                                (SHLinkageStateSetActivity.this.start_time_min != 0)) && (!tvEndTime.getText().equals(""))) {
                            if ((SHLinkageStateSetActivity.this.end_time_h * 60 + SHLinkageStateSetActivity.this.end_time_min)
                                    <= (SHLinkageStateSetActivity.this.start_time_h * 60 + SHLinkageStateSetActivity.this.start_time_min)) {
                                ((TextView) view).setText("");
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_t_error));
                            }
                        }
                    }
                });
                break;
            // 删除联动
            case R.id.tv_linkage_delete:
                // 弹出删除确认界面
                PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.delete_confirm), view, new PopupClickListener() {
                    @Override
                    public void onClick(PopupWindow popupWindow, Object obj) {
                        // Runs only after the confirmation popup. A success returns the linkage
                        // with change_mode 3; a failure leaves the page open.
                        SmallHostRepository.getInstance().deleteLinkage(linkageId, new ResultCallback() {
                            @Override
                            public void onFailure(String error, Object objData) {
                            }

                            @Override
                            public void onSuccess(Object objdata) {
                                ToastUtil.showResToast(context, R.string.tip_operate_succeed);
                                Intent intent = new Intent();
                                intent.putExtra("linkage_change_set", shLinkageEntity);
                                intent.putExtra("change_mode", 3);
                                context.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }, true, 3000L, "");
                    }
                });
                break;
        }
    }

    /**
     * The popup last created by showAddTypeDialog; each call replaces it, and its buttons dismiss
     * it after starting the next screen.
     */
    private PopupWindow mPopupWindow = null;

    /**
     * 设置屏幕透明度
     */
    private void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole window's attributes: 0.5 dims it while the popup shows,
        // and 1 restores it on dismiss.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 选择设备或联动
     */
    private void showAddTypeDialog(final Activity activity, View view, final SHLinkageOptEntity linkageOptEntity) {
        //弹出popuwindow窗口
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A non-null linkageOptEntity means edit mode: modify_linkage is true and the action
        // travels as linkage_opt_entity. A null one means add mode: is_add_dev is true and
        // modify_linkage follows is_modify. Both wired buttons use request code 2, so their
        // results reach onActivityResult's action branch.
        View linkageAddView = inflater.inflate(R.layout.dialog_s_linkage_add_tip, null);
        Button btn_linkage_add_dev = (Button) linkageAddView.findViewById(R.id.btn_linkage_add_dev);
        Button btn_linkage_add_group = (Button) linkageAddView.findViewById(R.id.btn_linkage_add_group);
        Button btn_linkage_add_scene = (Button) linkageAddView.findViewById(R.id.btn_linkage_add_scene);

        //增加设备回调
        btn_linkage_add_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle;
                Intent intent = new Intent(SHLinkageStateSetActivity.this.context, SHLinkageEnvDevActivity.class);
                if (linkageOptEntity != null) {
                    bundle = new Bundle();
                    bundle.putBoolean("modify_linkage", true);
                    // Type 0 asks for a device action; the other button passes 1 together with
                    // groupLinkages so a linkage can be chosen.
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
                intent.putExtra("timer_linkage_bundle", bundle);
                startActivityForResult(intent, 2);
                // Dismissing after the launch fires the dismiss listener, which restores full
                // window opacity.
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
            }
        });

        //增加联动，带入当前设备的属性信息
        btn_linkage_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle;

                Intent intent = new Intent(SHLinkageStateSetActivity.this.context, SHLinkageEnvDevActivity.class);
                if (linkageOptEntity != null) {
                    bundle = new Bundle();
                    bundle.putBoolean("modify_linkage", true);
                    // The group list goes along in edit mode too, so an edited action can be
                    // switched to another linkage.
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
        // 屏幕宽度
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 屏幕高度
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 创建PopupWindow
        mPopupWindow = new PopupWindow(linkageAddView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // The popup spans the full width, is as tall as its content, and is focusable, so it takes
        // key and touch input while shown.
        mPopupWindow.setOutsideTouchable(true);
        // 设置popupWindow
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The window is dimmed before the popup appears. The dismiss listener undoes this however
        // the popup closes.
        backgroundAlpha(activity, 0.5f);

        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // 设置当窗口消失时，恢复透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f); // 设置窗口完全不透明
            }
        });
    }
}
