/*
 * Lets the user pick the target of one linkage action and hands it back to the calling screen as
 * an activity result. onCreate reads the launch bundle (edit flags and linkage_type) and calls
 * initView, which builds one of three screens: a grid of linkage groups (type 1), a list of sensor
 * trigger devices loaded from the repository (type 3), or a room strip with a per-room list of
 * controllable devices (any other type). onResume then calls initData, which rebuilds the room and
 * device lists from the cache when linkage_type is 0. The header confirm button in onClick packs
 * the selection into a JSON execution record; in edit mode it first sends it through
 * SmallHostRepository.modifyLinkage and finishes only on success, otherwise it finishes at once.
 * The selection lives in fields shared by the adapters' click handlers and onClick.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.DevOptSelectPopup;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the header views bound through ViewInject, and
 * OnBackForwardListener so the back-forward callback pops the fragment back stack.
 */
public class SHLinkageStateDevActivity extends BaseActivity implements
		OnClickListener,OnBackForwardListener {

	/**
	 * Confirm area; it and iv_tap_right share one branch in onClick. onCreate hides it for trigger
	 * selection (type 3), where a tap on a list item returns the result instead.
	 */
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;

	/**
	 * Finishes the activity without setting a result.
	 */
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	// 没有设备
	@ViewInject(click = "onClick", id = R.id.ly_dev_null)
	PercentLinearLayout lyDevNull;

	/**
	 * Group grid panel, made visible only for linkage_type 1; its height sets the grid row height.
	 */
	@ViewInject(click = "onClick", id = R.id.ly_grouplinkage_show)
	PercentLinearLayout lyGroupShow;

	/**
	 * Device list panel, shown when at least one filtered device has a nonzero room id.
	 */
	@ViewInject(click = "onClick", id = R.id.ly_dev_show)
	PercentLinearLayout lyDevShow;

	/**
	 * Trigger device panel, visible only for linkage_type 3; its height sets the trigger row
	 * height.
	 */
	@ViewInject(id = R.id.ly_trigger_dev_show)
	PercentLinearLayout lyTriDevView;

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView iv_tap_right;

	/**
	 * Horizontal room strip; each item is a fixed fraction of the screen width and as tall as the
	 * strip.
	 */
	@ViewInject(id = R.id.lv_dev_room_list)
	HorizontalListView roomListView;

	@ViewInject(id = R.id.lv_dev_list)
	ListView listView;
	
	/**
	 * List of trigger devices; tapping an item finishes the screen at once.
	 */
	@ViewInject(id = R.id.lv_tri_dev_list)
	ListView triDevlistView;

	/**
	 * Grid of linkage groups for linkage_type 1.
	 */
	@ViewInject(id = R.id.gv_group_select)
	GridView gridView;

	/**
	 * Groups passed in under "group_linkages" for linkage_type 1, or an empty list when the bundle
	 * has none.
	 */
	private List<SHLinkageEntity> groupLinkages;
	private SimpleListAdapter<SHLinkageEntity> groupadpter;
	/**
	 * Group chosen in the grid; onClick does nothing for groups while this is null.
	 */
	private SHLinkageEntity select_group_entity;

	/**
	 * Id of the highlighted row: a linkage id in group mode, a device id in device mode. In edit
	 * mode it starts as the edited record's device id, so that row is drawn as selected.
	 */
	private int select_dev_id;

	/**
	 * Rooms read from the cache, or an empty list when the cache has none.
	 */
	private List<SHRoomInfoEntity> roomList;
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;

	/**
	 * Devices that can be chosen: the cached devices filtered to the controllable types, or the
	 * repository result in trigger mode.
	 */
	private List<SHDeviceInfoEntity> devList;
	/**
	 * Devices of the selected room, taken from devList; this is the device list adapter's data.
	 */
	private List<SHDeviceInfoEntity> devRoomList;

	/**
	 * Shared by trigger mode and device mode. initData uses it only when linkage_type is 0, and
	 * onCreate runs initView, which creates it, before onResume runs initData.
	 */
	private SimpleListAdapter<SHDeviceInfoEntity> adapter;

	/**
	 * Id of the selected room, used to filter devList.
	 */
	private int roomid_selected;
	/**
	 * Position in roomList of the room marked in the strip.
	 */
	private int room_selected;
	// 0 表示选择设备 1 表示选择设备组 3.表示触发设备
	private int linkage_type;

	/**
	 * Option popup, created again on each tap of a row's "more" area.
	 */
	private DevOptSelectPopup shDevoptDialog;

	/**
	 * On/off switch state of the selected device: captured when the row is selected and then
	 * updated by that row's switch listener.
	 */
	private boolean select_cb_state;
	/**
	 * Whether the selected device shows the switch; onClick uses it to decide whether the "power"
	 * value comes from select_cb_state.
	 */
	private boolean select_cb_visible;

	/**
	 * Device chosen by tapping a row's select area; nothing sets it before that, and onClick does
	 * nothing for devices while it is null.
	 */
	private SHDeviceInfoEntity selectDevInfoEntity;

	private int modify_roomid;

	/**
	 * 页面标识
	 */
	private boolean is_modify;
	/**
	 * Together with is_modify this picks the path. When is_modify is set, is_add chooses between
	 * sending a new execution record (true) and updating the edited one (false). When is_modify is
	 * not set, the result is returned without a server call.
	 */
	private boolean is_add;

	/**
	 * Name of the selected room, copied into the returned entity's room name.
	 */
	private String select_roomname;
	/**
	 * Linkage from "timerlinage_info", read when not editing an existing record; only its linkage
	 * id is used.
	 */
	private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();
	/**
	 * Execution record being edited, or a fresh one. Its states string is read by the device
	 * adapter to set the switch and function name, and written by the option popup.
	 */
	private SHLinkageOptEntity linkageOptEntity = new SHLinkageOptEntity();

	/**
	 * Linkage passed to modifyLinkage in edit mode.
	 */
	private int linkageId;

	/**
	 * Control type of the selected device's current option. It starts as the edited record's
	 * control type, otherwise 0xf1, and is passed to AcStateHelper and to the popup for the
	 * selected row.
	 */
	private int dev_controltype = 0xf1;

	private FragmentTransaction transaction;

	private FragmentManager fragmentManager;

	/**
	 * Rebuilds the room strip and the room's device list from the cache, only when linkage_type is
	 * 0. It runs on every resume, so changes made on other screens show up.
	 */
	private void initData() {
		// 1. 判定是否真的有房间
		if (linkage_type == 0) {
			// The room list is read again on each call, so room_selected must be checked against
			// its current size below.
			roomList = (List<SHRoomInfoEntity>) mCache
					.getAsObject("com.syrora.minihostsh_room_List");
			if (roomList != null) {
				if (roomList.size() > 0) {
					// When editing an existing record, selects the room whose id equals the
					// record's room id. For example, record room 5 and room ids [2, 5, 7] give
					// room_selected 1. With no match, the earlier selection is kept.
					if (is_modify && !is_add) {
						for (int i = 0; i < roomList.size(); i++) {
							if (linkageOptEntity.getRoomId() == roomList.get(i)
									.getRoomid()) {
								roomid_selected = roomList.get(i).getRoomid();
								select_roomname = roomList.get(i).getRoomname();
								room_selected = i;
								break;
							}
						}
					} else {
						// Clamps a stale position, e.g. position 3 after the list shrank to 2
						// rooms becomes 0, before reading the room id and name.
						if (room_selected >= roomList.size()) {
							room_selected = 0;
						}
						roomid_selected = roomList.get(room_selected).getRoomid();
						select_roomname = roomList.get(room_selected).getRoomname();
					}
				}
			} else {
				roomList = new ArrayList<SHRoomInfoEntity>();
			}
			
			// Gives the strip the reloaded list so its items and marker match roomList.
			if (roomadpter != null) {
				roomadpter.setmDatas(roomList);
				roomadpter.notifyDataSetChanged();
			}

			// Clears the room list in place; it is handed to the adapter again at the end.
			if(devRoomList != null){
				devRoomList.clear();
			}else{
				devRoomList = new ArrayList<SHDeviceInfoEntity>();
			}
			
			if(devList != null){
				devList.clear();
			}
			// devList is rebuilt from scratch so devices removed from the cache disappear.
			devList = new ArrayList<SHDeviceInfoEntity>();
			List<SHDeviceInfoEntity> devNoInRoomList = new ArrayList<SHDeviceInfoEntity>();
			List<SHDeviceInfoEntity> devtemplist = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
			if(devtemplist != null){
				for(int i = 0; i < devtemplist.size(); i++){
					// Keeps only the fourteen controllable device types; sensors and any other
					// type are left out.
					if(devtemplist.get(i).getDev_type() == SHDevType.Light1.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light2.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light3.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light4.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Curtain.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Socket.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue() 
							|| devtemplist.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue() 
							||devtemplist.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.MusicBSP.getTypeValue()
							|| devtemplist.get(i).getDev_type() == SHDevType.MusicBSP100.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.MusicBS.getTypeValue()){
						devList.add(devtemplist.get(i));
					}
				}
			}
			// Set when any filtered device has a nonzero room id, whichever room is selected. So
			// the list panel can show while the selected room itself has no devices.
			boolean hasDevInRoomList = false;
			if (null != devList) {
				for (int i = 0; i < devList.size(); i++) {
					if(devList.get(i).getRoomid() != 0){
						hasDevInRoomList = true;
						// In edit mode the edited device of the selected room is added first and
						// the room's other devices are appended after it at the end. For example,
						// room devices A(3), B(9), C(4) with edited device 9 give [B, A, C].
						if(is_modify){
							if (roomid_selected == devList.get(i).getRoomid()) {
								if (linkageOptEntity.getDeviceid() != devList.get(i)
										.getDeviceid()) {
									devNoInRoomList.add(devList.get(i));
								}else{
									devRoomList.add(devList.get(i));
								}
							}
						}else{
							// Otherwise the selected room's devices keep their cache order.
							if(devList.get(i).getRoomid() == roomid_selected){
								devRoomList.add(devList.get(i));
							}
						}
					}
				}
				if (is_modify) {
					devRoomList.addAll(devNoInRoomList);
				}
			}
			// Swaps between the device panel and the "no device" panel.
			if (hasDevInRoomList) {
				lyDevNull.setVisibility(View.GONE);
				lyDevShow.setVisibility(View.VISIBLE);
			} else {
				lyDevShow.setVisibility(View.GONE);
				lyDevNull.setVisibility(View.VISIBLE);
			}
			// Gives the adapter the rebuilt list so the rows and selection icons are redrawn.
			adapter.setmDatas(devRoomList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the title by is_add and builds the widgets and adapters for the mode in linkage_type.
	 * It must run after onCreate has read the launch bundle, because every branch depends on those
	 * fields.
	 */
	private void initView() {
		if (is_add) {
			tvTitle.setText(XHCApplication
					.getStringResources(R.string.add_operation));
		} else {
			tvTitle.setText(XHCApplication
					.getStringResources(R.string.modify_operation));
		}
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		/**
		 * 0 表示选择设备 1 表示选择设备组 3.表示触发设备
		 */
		if (linkage_type == 1) {
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.GONE);
			lyGroupShow.setVisibility(View.VISIBLE);
			
			groupadpter = new SimpleListAdapter<SHLinkageEntity>(context,
					groupLinkages, R.layout.item_s_name) {
				@Override
				public void convert(CommonViewHolder holder,
						final SHLinkageEntity item, final int position) {
					PercentLinearLayout layout_group = holder
							.findView(R.id.layout_common_item);
					LayoutParams ly = (LayoutParams) layout_group
							.getLayoutParams();
					// Each grid row is one ninth of the group panel's height.
					int rowHeight = lyGroupShow.getHeight() / 9;
					ly.height = rowHeight;
					layout_group.setLayoutParams(ly);
					TextView tv_group_name = holder.findView(R.id.tv_common_name);
					if (null != item) {
						tv_group_name.setText(item.getLinkagename());
						// 获取的是ID相同
						if (select_dev_id == item.getLinkageid()) {
							layout_group
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_s_corner_green));
							tv_group_name.setTextColor(getResources().getColor(
									R.color.white));
						} else {
							layout_group
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.bg_s_corner_white_no_solid));
							tv_group_name.setTextColor(getResources().getColor(
									R.color.s_text_content));
						}
					}
				}
			};
			gridView.setAdapter(groupadpter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Stores both the id (for the highlight) and the entity (for onClick), then
					// redraws so the highlight moves.
					select_dev_id = groupLinkages.get(position).getLinkageid();
					select_group_entity = groupLinkages.get(position);
					groupadpter.notifyDataSetChanged();
				}
			});
		} else if (linkage_type == 3) {
			// Trigger mode reads the rooms only to label devices with their room names.
			roomList = (List<SHRoomInfoEntity>) mCache
					.getAsObject("com.syrora.minihostsh_room_List");
			if (roomList == null) {
				roomList = new ArrayList<SHRoomInfoEntity>();
			} 
			devRoomList = new ArrayList<SHDeviceInfoEntity>();
			devList = new ArrayList<SHDeviceInfoEntity>();
			List<SHDeviceInfoEntity> devAddedlist = new ArrayList<SHDeviceInfoEntity>();
			for(int i = 0 ; i < devAddedlist.size(); i++){
				if(devAddedlist.get(i).getDev_type() == SHDevType.Sensor.getTypeValue()){
					devList.add(devAddedlist.get(i));
				}
			}
			// Copies onto each device the name of the room whose id matches its room id.
			for(int i = 0 ; i < devList.size(); i++){
				for(int j = 0 ; j < roomList.size(); j++){
					if(devList.get(i).getRoomid() == roomList.get(j).getRoomid()){
						devList.get(i).setRoomName(roomList.get(j).getRoomname());
					}
				}
			}
			// Loads the trigger devices from the repository; the callback replaces the list shown
			// below.
			requestTimerDevice();
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.GONE);
			lyGroupShow.setVisibility(View.GONE);
			lyTriDevView.setVisibility(View.VISIBLE);
			adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context,
					devList, R.layout.item_s_alarm_control) {
				@Override
				public void convert(CommonViewHolder holder,
						SHDeviceInfoEntity item, int position) {
					PercentLinearLayout layoutAlarmRoot = holder
							.findView(R.id.layout_alarm_item_root);
					LayoutParams ly = (LayoutParams) layoutAlarmRoot
							.getLayoutParams();
					// Each trigger row is the panel height divided by 6.5, e.g. a 650 px panel
					// gives 100 px rows.
					double trRowHeight = lyTriDevView.getHeight();
					int rowHeight = (int) (trRowHeight / 6.5);
					ly.height = rowHeight;
					layoutAlarmRoot.setLayoutParams(ly);

					TextView tvDevName = holder.findView(R.id.tv_alarm_dev_name);
					TextView tvDevDetail = holder.findView(R.id.tv_alarm_dev_room);
					ImageView ivDevState = holder.findView(R.id.iv_sucerity_type);
					ivDevState.setVisibility(View.GONE);
					if (null != item) {
						tvDevName.setText(item.getDevicename());
						// Shows the room name in parentheses, or nothing when the device has no
						// room name.
						tvDevDetail.setText(StringValidator.isEmptyOrNull(item
								.getRoomName()) ? "" : "(" + item.getRoomName()
								+ ")");
					}
				}
			};
			
			// Picking a trigger returns it at once: the device goes into "dev_trigger_bundle" with
			// is_trigger_dev set to true, with no confirm step.
			triDevlistView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putSerializable("dev_trigger_entity", devList.get(position));
					intent.putExtra("is_trigger_dev", true);
					intent.putExtra("dev_trigger_bundle", bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			
			triDevlistView.setAdapter(adapter);
		} else {
			// Device mode, used for linkage_type 0 and any type other than 1 and 3.
			roomList = (List<SHRoomInfoEntity>) mCache
					.getAsObject("com.syrora.minihostsh_room_List");
			if (roomList == null) {
				roomList = new ArrayList<SHRoomInfoEntity>();
			}else{
				if(roomList.size() > 0){
					// Starts on the first room; for type 0, initData may move this to the edited
					// record's room on resume.
					roomid_selected = roomList.get(0).getRoomid();
				}
			}
			devRoomList = new ArrayList<SHDeviceInfoEntity>();
			devList = new ArrayList<SHDeviceInfoEntity>();
			List<SHDeviceInfoEntity> devNoInRoomList = new ArrayList<SHDeviceInfoEntity>();
			List<SHDeviceInfoEntity> devtemplist = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
			// A missing device cache is treated as an empty list.
			if(devtemplist == null){
				devtemplist = new ArrayList<SHDeviceInfoEntity>();
			}
			for(int i = 0; i < devtemplist.size(); i++){
				if(devtemplist.get(i).getDev_type() == SHDevType.Light1.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light2.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light3.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Light4.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Curtain.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Socket.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue() 
						|| devtemplist.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue() 
						|| devtemplist.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.MusicBSP.getTypeValue()
						|| devtemplist.get(i).getDev_type() == SHDevType.MusicBSP100.getTypeValue() || devtemplist.get(i).getDev_type() == SHDevType.MusicBS.getTypeValue()){
					devList.add(devtemplist.get(i));
				}
			}
			boolean hasDevInRoomList = false;
			// Fills the first room's device list only when rooms exist; with no rooms the list
			// stays empty.
			if ((null != devList) && roomList.size() > 0) {
				roomid_selected = roomList.get(0).getRoomid();
				for (int i = 0; i < devList.size(); i++) {
					if(devList.get(i).getRoomid() != 0){//所有房间设备都显示的，已被删除的房间下的设备不显示
						hasDevInRoomList = true;
						if(roomid_selected == devList.get(i).getRoomid()){
							devRoomList.add(devList.get(i));
						}	
					}
				}
			}

			// The device panel needs both rooms and at least one device with a room.
			if ((roomList.size() != 0) && hasDevInRoomList) {
				lyDevNull.setVisibility(View.GONE);
				lyDevShow.setVisibility(View.VISIBLE);
			} else {
				lyDevShow.setVisibility(View.GONE);
				lyDevNull.setVisibility(View.VISIBLE);
			}
			// Each row has a select area, a name, and either an on/off switch or a "more" area
			// showing the current function.
			adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context,
					devRoomList, R.layout.item_s_linkage_timer_dev) {
				@Override
				public void convert(CommonViewHolder holder,
						final SHDeviceInfoEntity item, final int position) {
					PercentLinearLayout layout_group = holder
							.findView(R.id.ly_linkage_group_setting);
					LayoutParams ly = (LayoutParams) layout_group
							.getLayoutParams();
					double trRowHeight = ScreenUtil
							.getScreenHeight(context);
					// Each device row is 12% of the screen height, e.g. 1920 px gives 230 px
					// (230.4 cut down).
					int rowHeight = (int) (trRowHeight * 0.12);
					ly.height = rowHeight;
					layout_group.setLayoutParams(ly);

					TextView tv_dev_name = holder.findView(R.id.tv_dev_name);
					ImageView iv_group_addinlinkage = holder
							.findView(R.id.iv_linkage_add);
					TextView tv_group_title = holder
							.findView(R.id.tv_dev_state_name);
					final PercentLinearLayout ly_dev_select = holder
							.findView(R.id.ly_linkage_select);
					final PercentLinearLayout ly_dev_more = holder
							.findView(R.id.ly_linkage_more);
					final CheckSwitchButton checkSwitchButton = holder
							.findView(R.id.cb_dev_state);

					if (null != item) {
						// The selected row gets the select icon. Its switch follows the "power"
						// key of linkageOptEntity's states: "on" sets it, any other value clears
						// it, and a missing key leaves it unchanged.
						if (select_dev_id == item.getDeviceid()) {
							iv_group_addinlinkage
									.setImageResource(R.drawable.s_scene_select);
							if (null != linkageOptEntity
									&& !StringValidator
											.isEmptyOrNull(linkageOptEntity
													.getStates())) {
								try {
									JSONObject jsonObject = new JSONObject(
											linkageOptEntity.getStates());
									if (jsonObject.has("power")) {
										if ("on".equals(jsonObject
												.getString("power"))) {
											checkSwitchButton
													.setSwitchStatus(true);
										} else {
											checkSwitchButton
													.setSwitchStatus(false);
										}
									}
								} catch (JSONException e) {
									// Unparsable states are printed and skipped, so the switch
									// keeps its current look.
									e.printStackTrace();
								}
							}
						} else {
							iv_group_addinlinkage
									.setImageResource(R.drawable.s_scene_unselect);
						}
						tv_dev_name.setText(item.getDevicename());

						// These six types are set by the switch alone; every other type shows the
						// "more" area with a function name.
						if (item.getDev_type() == SHDevType.Light1.getTypeValue()
								|| item.getDev_type() == SHDevType.Light2
										.getTypeValue()
								|| item.getDev_type() == SHDevType.Light3
										.getTypeValue()
								|| item.getDev_type() == SHDevType.Light4
										.getTypeValue()
								|| item.getDev_type() == SHDevType.Curtain
										.getTypeValue()
								|| item.getDev_type() == SHDevType.Socket
										.getTypeValue()) {
							ly_dev_more.setVisibility(View.GONE);
							checkSwitchButton.setVisibility(View.VISIBLE);
						} else {
							checkSwitchButton.setVisibility(View.GONE);
							ly_dev_more.setVisibility(View.VISIBLE);
							SHDevOptEntity entity;
							// For the selected row with stored states, the name comes from those
							// states and dev_controltype. Otherwise it comes from the device's own
							// control type, or 0xF1 when that is 0.
							if (select_dev_id == item.getDeviceid()
									&& !StringValidator
											.isEmptyOrNull(linkageOptEntity
													.getStates())) {
								entity = new AcStateHelper()
										.queryDevFuncByState(dev_controltype,
												item.getDev_type(),
												linkageOptEntity.getStates());
							} else {
								if (item.getControltype() != 0) {
									entity = new AcStateHelper()
											.queryDevFuncByDevice(
													item.getControltype(), item);
								} else {
									entity = new AcStateHelper()
											.queryDevFuncByDevice(0xF1, item);
								}
							}
							tv_group_title.setText(entity.getDev_func_name());
						}
					}

					// Opens the option popup. For the selected row, dev_controltype and the
					// linkage states are used so the popup starts from the current option; other
					// rows start from 0xF1.
					ly_dev_more.setOnClickListener(new OnClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {
							int controltype = 0xF1;
							if (select_dev_id == item.getDeviceid()) {
								controltype = dev_controltype;
								item.setStates(linkageOptEntity.getStates());
							}
							shDevoptDialog = new DevOptSelectPopup();
							shDevoptDialog.showDevOptSelectPopup(
									context,
									controltype,
									is_modify,
									item,
									tvTitle,
									new PopupClickListener() {
										@Override
										public void onClick(
												PopupWindow popupWindow,
												Object objsData) {
											// A null choice leaves everything as it was.
											if (null != objsData) {
												SHDeviceInfoEntity opt_entity = (SHDeviceInfoEntity) objsData;
												item.setStates(opt_entity
														.getStates());
												// linkageOptEntity takes the states of whichever row
												// was changed, while dev_controltype below changes
												// only when the option belongs to the selected
												// device.
												linkageOptEntity
														.setStates(opt_entity
																.getStates());
												item.setControltype(opt_entity
														.getControltype());
												if (select_dev_id == opt_entity
														.getDeviceid()) {
													dev_controltype = opt_entity
															.getControltype();

												}
												// Writes the updated item back at its row position
												// and redraws, so the function name reflects the new
												// option.
												devRoomList.set(position, item);
												adapter.setmDatas(devRoomList);
												adapter.notifyDataSetChanged();
											}
										}
									});

						}
					});

					// Selecting a row records its id and entity, plus its switch state and whether
					// the switch is shown. It then redraws so the select icon moves to this row.
					ly_dev_select.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							select_dev_id = item.getDeviceid();
							selectDevInfoEntity = item;
							select_cb_state = checkSwitchButton.isChecked();
							select_cb_visible = checkSwitchButton.getVisibility() == View.VISIBLE;

							adapter.setmDatas(devRoomList);
							adapter.notifyDataSetChanged();
						}
					});

					// Only the selected row's toggles update select_cb_state; toggles on other
					// rows change just the widget.
					checkSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (select_dev_id == item.getDeviceid()) {
								select_cb_state = isChecked;
							}
						}
					});
				}
			};

			listView.setAdapter(adapter);
			// Row clicks do nothing; selection goes through each row's select area.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});

			// Room strip adapter; the marker shows on the item at room_selected.
			roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context,
					roomList, R.layout.item_s_dev_room_list2) {
				@SuppressLint("InlinedApi")
				@Override
				public void convert(CommonViewHolder holder,
						final SHRoomInfoEntity item, final int position) {
					PercentLinearLayout layout_dev_room = holder
							.findView(R.id.layout_dev_room_item);
					LayoutParams ly = (LayoutParams) layout_dev_room
							.getLayoutParams();
					double trRowHeight = ScreenUtil
							.getScreenWidth(context) * 1;
					// Item width is the screen width divided by 4.5, e.g. 1080 px gives 240 px, so
					// about four and a half rooms fit across.
					int rowHeight = (int) (trRowHeight / 4.5);
					ly.width = rowHeight;
					ly.height = roomListView.getHeight();
					layout_dev_room.setLayoutParams(ly);
					TextView tvRoom = holder.findView(R.id.tv_room_name);
					View view_room_selected = holder.findView(R.id.v_room_select);

					if (null != item) {
						tvRoom.setText(item.getRoomname());
						if (room_selected == position) {
							view_room_selected.setVisibility(View.VISIBLE);
						} else {
							view_room_selected.setVisibility(View.GONE);
						}
					}
				}
			};

			roomListView.setAdapter(roomadpter);
			roomListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Changing room updates the position, id and name, then rebuilds devRoomList
					// from devList. It uses the same order as initData: in edit mode the edited
					// device comes first.
					room_selected = position;// 保存位置
					roomadpter.notifyDataSetChanged();
					roomid_selected = roomList.get(position).getRoomid();
					select_roomname = roomList.get(position).getRoomname();
					if (devRoomList != null) {
						devRoomList.clear();
					} else {
						devRoomList = new ArrayList<SHDeviceInfoEntity>();
					}
					List<SHDeviceInfoEntity> devNoInRoomList = new ArrayList<SHDeviceInfoEntity>();
					for (int i = 0; i < devList.size(); i++) {
						if(is_modify){
							if (roomid_selected == devList.get(i).getRoomid()) {
								if (linkageOptEntity.getDeviceid() != devList.get(i)
										.getDeviceid()) {
									devNoInRoomList.add(devList.get(i));
								}else{
									devRoomList.add(devList.get(i));
								}
							}
						}else{
							if(roomid_selected == devList.get(i).getRoomid()){
								devRoomList.add(devList.get(i));
							}
						}
					}
					if (is_modify) {
						devRoomList.addAll(devNoInRoomList);
					}
					adapter.setmDatas(devRoomList);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 加载全部房间的设备作为触发设备列表
	private void requestTimerDevice(){
		// On success the result replaces devList and the adapter's data, so the item-click handler
		// reads the list that is shown. On failure nothing changes.
		SmallHostRepository.getInstance().loadDevicesOfRoom("0", true,new ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				devList = (List<SHDeviceInfoEntity>) obj;
				adapter.setmDatas(devList);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String errorCode, Object obj) {
				
			}
		}, false, 3000L, XHCApplication.getStringResources(R.string.loading_data), -1, 1, 1);
	}
	

	/**
	 * Empty; the views are set up in initView, called from onCreate.
	 */
	@Override
	protected void initViews() {

	}

    /**
     * Handles the header buttons. Confirm builds one execution record as JSON for either the
     * chosen group or the chosen device, then returns it through the activity result.
     */
    @SuppressWarnings("unchecked")
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_left_tab:
			// Leaves without a result, so the caller gets the cancelled result code.
			context.finish();
			break;
		case R.id.ly_tap_right:
		case R.id.iv_tap_right:
			if (linkage_type == 1) {
				if (null == select_group_entity) {
					return;
				}

				// A group target is sent as a device record: the group's linkage id is the device
				// id, the control type is 0XFFFF, and the states, addresses and delay are empty or
				// zero.
				JSONObject group_class_deviceinfo = new JSONObject();
				try {
					group_class_deviceinfo.put("deviceid",
							select_group_entity.getLinkageid());
					group_class_deviceinfo.put("extreadd", "");
					group_class_deviceinfo.put("netaddr", 0);
					group_class_deviceinfo.put("dev_key", 0);
					group_class_deviceinfo.put("controltype", 0XFFFF);
					group_class_deviceinfo.put("states", "");
					group_class_deviceinfo.put("delay", 0);
					// linkexeclid is included only when editing an existing record, so the server
					// knows which record to update.
					if (is_modify && !is_add) {
						group_class_deviceinfo.put("linkexeclid", linkageOptEntity.getLinkexeclid());
					}
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(group_class_deviceinfo);
					if (is_modify) {
						// The single-record array goes in the add position when is_add is set and
						// in the update position otherwise; the other arguments stay empty or
						// null.
						SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null, null, null, is_add ? jsonArray : null, is_add ? null : jsonArray, null, new ResultCallback() {
							
							@Override
							public void onSuccess(Object obj) {
								ToastUtil.showTextToast(context,is_add ? XHCApplication
												.getStringResources(R.string.tip_add_success) : XHCApplication
												.getStringResources(R.string.detail_modify_success));
								// Takes the server's linkexeclid from the first element of
								// "exeaddlist" or "exeupdatelist". A parse error is printed and
								// the result is still returned.
								try {
									JSONObject jsonObject = new JSONObject(obj.toString());
									if (is_add) {
										JSONArray jsonArray = jsonObject.getJSONArray("exeaddlist");
										if (jsonArray.length() > 0) {
											JSONObject exeObject = new JSONObject();
											exeObject = jsonArray.getJSONObject(0);
											linkageOptEntity.setLinkexeclid(exeObject.getInt("linkexeclid"));
										}
									}else {
										JSONArray jsonArray = jsonObject.getJSONArray("exeupdatelist");
										if (jsonArray.length() > 0) {
											JSONObject exeObject = new JSONObject();
											exeObject = jsonArray.getJSONObject(0);
											linkageOptEntity.setLinkexeclid(exeObject.getInt("linkexeclid"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Builds the returned entity with the group's name and id and the
								// linkexeclid known at this point.
								SHLinkageOptEntity linkOptEntity = new SHLinkageOptEntity();
								linkOptEntity.setControltype(0XFFFF);
								linkOptEntity.setDeviceName(select_group_entity
										.getLinkagename());
								linkOptEntity.setDeviceid(select_group_entity
										.getLinkageid());
								linkOptEntity.setLinkexeclid(linkageOptEntity.getLinkexeclid());
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("dev_opt_entity",
										linkOptEntity);// 传入属性
								bundle.putString("dev_opt_json", group_class_deviceinfo.toString());
								bundle.putBoolean("is_modify", true);
								bundle.putBoolean("is_add", is_add);
								intent.putExtra("dev_opt_bundle", bundle);
								intent.putExtra("change_type", linkage_type);
								setResult(RESULT_OK, intent);
								finish();
							}
							
							// On failure nothing happens and the screen stays open.
							@Override
							public void onFailure(String errorCode, Object obj) {
								
							}
						}, true, 3000, "");
					} else {
						// Without edit mode no request is sent; the caller receives the entity and
						// the JSON with is_modify false and is_add true.
						SHLinkageOptEntity linkOptEntity = new SHLinkageOptEntity();
						linkOptEntity.setControltype(0XFFFF);
						linkOptEntity.setDeviceName(select_group_entity
								.getLinkagename());
						linkOptEntity.setDeviceid(select_group_entity
								.getLinkageid());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("dev_opt_entity", linkOptEntity);// 传入属性
						bundle.putString("dev_opt_json", group_class_deviceinfo.toString());
						bundle.putBoolean("is_modify", false);
						bundle.putBoolean("is_add", true);
						intent.putExtra("dev_opt_bundle", bundle);
						intent.putExtra("change_type", linkage_type);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (null == selectDevInfoEntity) {
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("deviceid",
							selectDevInfoEntity.getDeviceid());
					jsonObject.put("extreadd",
							selectDevInfoEntity.getExtreadd());
					jsonObject.put("netaddr", selectDevInfoEntity.getNetaddr());
					jsonObject.put("dev_key", selectDevInfoEntity.getDev_key());
					String device_State = "";
					// When the device uses the switch, "power" in its states JSON is set from
					// select_cb_state. For example, {"power":"off"} with the switch on becomes
					// {"power":"on"}. States that are not valid JSON raise JSONException, which
					// ends the action at the catch below without a result.
					if (select_cb_visible) {
						JSONObject stateJsonObject = new JSONObject(
								selectDevInfoEntity.getStates());
						stateJsonObject
								.put("power",
										select_cb_state ? "on"
												: "off");
						selectDevInfoEntity.setStates(stateJsonObject
								.toString());
						device_State = stateJsonObject.toString();
					} else {
						device_State = selectDevInfoEntity.getStates();
					}
					jsonObject.put("states", device_State);
					// A device with control type 0 gets one from the switch state: curtains get
					// 0xc0 or 0xc2, all others 0xf0 or 0xf1. Its "power" is rewritten the same
					// way. For example, a socket with the switch on gets 0xf0 and power "on".
					int controltype = selectDevInfoEntity.getControltype();
					if (controltype == 0) {
						if (selectDevInfoEntity.getDev_type() == SHDevType.Curtain
								.getTypeValue()) {
							controltype = select_cb_state ? 0xc0 : 0xc2;
						} else {
							controltype = select_cb_state ? 0xf0 : 0xf1;
						}
						JSONObject stateJsonObject = new JSONObject(
								selectDevInfoEntity.getStates());
						stateJsonObject.put("power", select_cb_state ? "on" : "off");
						selectDevInfoEntity.setStates(stateJsonObject.toString());
						jsonObject.put("states", stateJsonObject.toString());
					}
					jsonObject.put("controltype", controltype);
					jsonObject.put("delay", 0);
					// linkexeclid is added only when updating an existing record.
					if(is_modify && !is_add){
						jsonObject.put("linkexeclid", linkageOptEntity.getLinkexeclid());
					}
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(jsonObject);
					// linkageOptEntity is filled from the selection before the request, so the
					// success callback can return it as is.
					if (is_modify) {
						linkageOptEntity.setControltype(controltype);
						linkageOptEntity.setDeviceName(selectDevInfoEntity
								.getDevicename());
						linkageOptEntity.setRoomName("" + select_roomname);
						linkageOptEntity.setRoomId(selectDevInfoEntity
								.getRoomid());
						linkageOptEntity.setDelay(0);
						linkageOptEntity.setDeviceid(selectDevInfoEntity
								.getDeviceid());
						linkageOptEntity.setDev_type(selectDevInfoEntity
								.getDev_type());
						linkageOptEntity.setStates(selectDevInfoEntity
								.getStates());
						
						SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null, null, null, is_add ? jsonArray : null, is_add ? null : jsonArray, null, new ResultCallback() {
							
							@Override
							public void onSuccess(Object obj) {
								// Shows the add or update toast and stores the returned
								// linkexeclid, taken from the first element of the matching list.
								try {
									JSONObject jsonObject = new JSONObject(obj.toString());
									if (is_add) {
										ToastUtil.showTextToast(context,XHCApplication
														.getStringResources(R.string.tip_add_success));
										JSONArray jsonArray = jsonObject.getJSONArray("exeaddlist");
										if (jsonArray.length() > 0) {
											JSONObject exeObject = new JSONObject();
											exeObject = jsonArray.getJSONObject(0);
											linkageOptEntity.setLinkexeclid(exeObject.getInt("linkexeclid"));
										}
									}else {
										ToastUtil.showTextToast(context,XHCApplication
												.getStringResources(R.string.detail_modify_success));
										JSONArray jsonArray = jsonObject.getJSONArray("exeupdatelist");
										if (jsonArray.length() > 0) {
											JSONObject exeObject = new JSONObject();
											exeObject = jsonArray.getJSONObject(0);
											linkageOptEntity.setLinkexeclid(exeObject.getInt("linkexeclid"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("dev_opt_entity",
										linkageOptEntity);// 传入属性
								bundle.putBoolean("is_modify", true);
								// The record JSON is returned only for an add; an update returns
								// the entity alone.
								if (is_add) {
									bundle.putString("dev_opt_json", jsonObject.toString());
								}
								bundle.putBoolean("is_add", is_add);
								intent.putExtra("dev_opt_bundle", bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
							
							@Override
							public void onFailure(String errorCode, Object obj) {
								
							}
						}, true, 3000, "");
					} else {
						// Without edit mode the selection is returned without a server call,
						// marked as a new record.
						SHLinkageOptEntity linkOptEntity = new SHLinkageOptEntity();
						linkOptEntity.setControltype(controltype);
						linkOptEntity.setDeviceName(selectDevInfoEntity
								.getDevicename());
						linkOptEntity.setRoomName("" + select_roomname);
						linkOptEntity.setRoomId(selectDevInfoEntity.getRoomid());
						linkOptEntity.setDelay(0);
						linkOptEntity.setDeviceid(selectDevInfoEntity
								.getDeviceid());
						linkOptEntity.setDev_type(selectDevInfoEntity
								.getDev_type());
						linkOptEntity.setStates(selectDevInfoEntity.getStates());
						
						List<JSONArray> arrlist = new ArrayList<JSONArray>();
						arrlist.add(jsonArray);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("dev_opt_entity", linkOptEntity);// 传入属性
						bundle.putString("dev_opt_json", jsonObject.toString());
						intent.putExtra("dev_opt_bundle", bundle);
						bundle.putBoolean("is_modify", false);
						bundle.putBoolean("is_add", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void registerListeners() {

	}

	/**
	 * Reads the launch bundle before initView runs. Without a bundle, linkage_type stays 0 and
	 * neither edit flag is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_timerlinkage_set);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("timer_linkage_bundle");
		if (null != bundle) {
			is_modify = bundle.getBoolean("modify_linkage");
			is_add = bundle.getBoolean("is_add_dev");
			linkage_type = bundle.getInt("timerlinkage_add_type");
			if (linkage_type == 1) {
				groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkages");
				if (groupLinkages == null) {
					groupLinkages = new ArrayList<SHLinkageEntity>();
				}
			}else if(linkage_type == 3){
				// Trigger mode has no confirm step, so the confirm area is hidden.
				ly_tap_right.setVisibility(View.GONE);
			}
			// Editing an existing record seeds the control type, linkage id and highlighted device
			// from the record. A missing record becomes an empty entity, leaving those fields at
			// their defaults.
			if (is_modify && !is_add) {
				linkageOptEntity = (SHLinkageOptEntity) bundle
						.getSerializable("linkage_opt_entity");
				if (linkageOptEntity != null) {
					dev_controltype = linkageOptEntity.getControltype();
					linkageId = linkageOptEntity.getLinkageid();
					select_dev_id = linkageOptEntity.getDeviceid();
				} else {
					linkageOptEntity = new SHLinkageOptEntity();
				}
			} else {
				// Every other path starts from control type 0xf1 and takes the linkage id from
				// "timerlinage_info".
				dev_controltype = 0xf1;
				shLinkageEntity = (SHLinkageEntity) bundle
						.getSerializable("timerlinage_info");
				if (shLinkageEntity != null) {
					linkageId = shLinkageEntity.getLinkageid();
				} else {
					shLinkageEntity = new SHLinkageEntity();
				}
			}
		}
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate's initView, so the adapters that initData refreshes already exist.
		initData();
	}

	@Override
	public void onbackForward() {
		// Pops the top entry of the support fragment manager's back stack.
		context.getSupportFragmentManager().popBackStack();
	}
}
