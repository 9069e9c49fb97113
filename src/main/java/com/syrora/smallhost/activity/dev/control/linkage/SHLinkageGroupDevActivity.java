/*
 * Lets the user pick a device in a room and define one linkage action for it (a target state, a
 * control type and a delay), then either sends it to the host through
 * SmallHostRepository.modifyLinkage or returns it to the calling screen as a result. onCreate
 * reads the launch bundle into the is_modify and is_add flags and into either the edited action
 * (linkageOptEntity) or the parent linkage (shLinkageEntity), then builds both list adapters.
 * onResume loads the rooms, which selects a room and loads that room's devices. Device lists are
 * filtered to supported types and cached per room id in drArray, so returning to a room reuses its
 * filtered list. Each device row builds its own JSON action when its confirm area is tapped;
 * detailed settings come from DevOptSelectPopup or from the infrared and Midea sub-screens, whose
 * results come back through onActivityResult with request code 1.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.DevOptSelectPopup;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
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
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared by the lifecycle methods, the network callbacks and the
 * anonymous row listeners. Those listeners read fields such as select_dev_id, linkageOptEntity and
 * dev_controltype when they are clicked, not when the row is bound.
 */
public class SHLinkageGroupDevActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Title text, set to add or modify in initView; it is also the anchor view passed to
	 * DevOptSelectPopup.
	 */
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	/**
	 * Horizontal strip of rooms; its cells are sized in roomadpter from the screen width and from
	 * this view's own height.
	 */
	@ViewInject(id = R.id.lv_dev_room_list)
	HorizontalListView roomListView;
	@ViewInject(id = R.id.lv_dev_list)
	ListView listView;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.ly_tap_right, click = "onClick")
	PercentLinearLayout ly_tap_right;
	/**
	 * lyDevShow and lyDevNull are toggled as a pair, so exactly one of them is visible at a time.
	 */
	@ViewInject(id = R.id.ly_dev_show, click = "onClick")
	PercentLinearLayout lyDevShow;
	@ViewInject(id = R.id.ly_dev_null, click = "onClick")
	PercentLinearLayout lyDevNull;
	/**
	 * Placeholder that showDev displays in place of listView when the selected room has no
	 * matching device.
	 */
	@ViewInject(id = R.id.add_dev_ll1)
	PercentLinearLayout add_dev_ll;
	/**
	 * Device row adapter; it stays null until initView creates it, which is why showDev checks it.
	 */
	private SimpleListAdapter<SHDeviceInfoEntity> adapter;

	private boolean is_opt_show;// 是否显示操作窗口

	/**
	 * Together with is_add this picks the save path: modify without add edits the passed action,
	 * modify with a nonzero linkageId sends to the host, and any other case returns the action to
	 * the caller.
	 */
	private boolean is_modify;// 是否有修改

	private boolean is_add;// 是否是添加操作

	/**
	 * Read from the launch bundle and only echoed back in the result bundle of the local save
	 * path.
	 */
	private boolean is_new_add_modify;// 是否修改的新添加的组

	/**
	 * Parent linkage, taken from the bundle whenever an existing action is not being edited; only
	 * its linkage id is read here.
	 */
	private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();
	/**
	 * Action being edited. Its device id, states and control type seed the matching device row. In
	 * the host add path a fresh instance replaces it for each confirmation.
	 */
	private SHLinkageOptEntity linkageOptEntity = new SHLinkageOptEntity();
	/**
	 * Every action confirmed while this screen is open accumulates here, and the whole list is
	 * returned with each result; its size plus action is checked against the limit of 20.
	 */
	private ArrayList<SHLinkageOptEntity> linkageOptEntityAddArray = new ArrayList<>();

	/**
	 * After initDataRoom runs, roomList refers to the same list as roomListGate, so the room
	 * adapter and the room clicks see the latest loaded rooms.
	 */
	private List<SHRoomInfoEntity> roomList;
	/**
	 * Devices of supported types, filtered from devListGate by initData; the same list object is
	 * cleared and refilled on each call.
	 */
	private List<SHDeviceInfoEntity> devList;
	/**
	 * Devices of the selected room that the row adapter shows; the popup callback writes back into
	 * it by row position.
	 */
	private List<SHDeviceInfoEntity> devRoomList;
	private List<SHRoomInfoEntity> roomListGate;
	/**
	 * Raw device list from the last successful loadDevicesOfRoom.
	 */
	private List<SHDeviceInfoEntity> devListGate;
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;

	// 进行设备控制的对话框
	private DevOptSelectPopup shDevoptDialog;
	// Fragment布局显示
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	private int modify_roomid;

	private int select_dev_id;

	/**
	 * Control type given to the popup for the edited device. The value 241 is the default used
	 * wherever no type is known, and the popup callback changes this field only for the edited
	 * device.
	 */
	private int dev_controltype = 241;

	/**
	 * Index into the room list of the highlighted room; after each reload initDataRoom and
	 * getDataGateway use it directly as an index.
	 */
	private int room_selected;

	/**
	 * Room id that initData uses to filter devices.
	 */
	private int roomid_selected;

	/**
	 * Stored as each saved action's room name; it is concatenated with an empty string, so a null
	 * name becomes the text null.
	 */
	private String select_roomname;

	/**
	 * Id of the linkage being edited; when it is nonzero in modify mode, confirmations go to the
	 * host instead of back to the caller.
	 */
	private int linkageId;

	/**
	 * Cache of filtered device lists keyed by room id, letting initDev show a room without a
	 * network load. Entries are copies of devRoomList taken only when that list is non-empty, but
	 * they hold the same entity objects.
	 */
	private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<>();

	@Override
	protected void initViews() {

	}

	@Override
	protected void registerListeners() {

	}

	/**
	 * Receives the edited device from the infrared and Midea sub-screens (request 1, result 2) and
	 * copies its states and control type onto every row with the same device id, then redraws.
	 * Because drArray lists share these entity objects, the cached copy of the room sees the
	 * change as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {
				if (data != null) {
					SHDeviceInfoEntity info = (SHDeviceInfoEntity) data.getSerializableExtra("dev_info_return");
					for (int i = 0; i < devRoomList.size(); i++) {
						SHDeviceInfoEntity dev = devRoomList.get(i);
						if (dev.getDeviceid() == info.getDeviceid()) {
							dev.setStates(info.getStates());
							dev.setControltype(info.getControltype());
						}
					}
					adapter.setmDatas(devRoomList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Value under the bundle's action key, 0 if the key is absent; the sum of it and the number of
	 * actions added here must stay below 20 for a new action to be accepted.
	 */
	private int action = 0;

	/**
	 * The bundle is read before any view is built, because initView picks the title from is_add
	 * and the row adapter reads the edited action. initDataRoom and initData then run on empty
	 * lists, which leaves the empty layouts visible until the room load started in onResume fills
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_scene_set);
		Bundle groupbundle = getIntent().getBundleExtra("group_opt_entity");
		if (groupbundle != null) {
			is_modify = groupbundle.getBoolean("modify_group");
			is_add = groupbundle.getBoolean("is_add_dev");
			is_new_add_modify = groupbundle.getBoolean("is_new_add_modify");
			// Editing an existing action: the control type, linkage id and selected device all
			// come from that action.
			if (is_modify && !is_add) {
				linkageOptEntity = (SHLinkageOptEntity) groupbundle.getSerializable("grouplinkage_opt_entity");
				if (linkageOptEntity != null) {
					dev_controltype = linkageOptEntity.getControltype();
					linkageId = linkageOptEntity.getLinkageid();
					select_dev_id = linkageOptEntity.getDeviceid();
				}
			} else {
				// Adding, or modifying with is_add set: start from the default control type and
				// take the linkage id from the parent linkage, falling back to an empty entity
				// when the bundle has none.
				dev_controltype = 241;
				shLinkageEntity = (SHLinkageEntity) groupbundle.getSerializable("grouplinkage_entity");
				if (shLinkageEntity != null) {
					linkageId = shLinkageEntity.getLinkageid();
				} else {
					shLinkageEntity = new SHLinkageEntity();
				}
			}
			// Without this key action stays 0, so only the actions added on this screen count
			// toward the limit.
			if (groupbundle.containsKey("action")) {
				action = groupbundle.getInt("action");
			}
		}
		initView();
		initDataRoom();
		initData();

	}

	/**
	 * Reloads the rooms each time the screen returns to the foreground, including after a
	 * sub-screen finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDataGateway();

	}

	/**
	 * Chooses the selected room from the latest room list. When editing, it takes the first room
	 * whose name equals the action's room name, and keeps the previous selection if none matches;
	 * otherwise it reuses room_selected as an index, which is 0 on the first load.
	 */
	private void initDataRoom() {
		if (roomListGate == null) {
			roomListGate = new ArrayList<>();
		}

		roomList = roomListGate;
		// 是否是修改操作
		if (roomList.size() > 0) {
			if (is_modify && !is_add) {
				for (int i = 0; i < roomList.size(); i++) {
					if (linkageOptEntity.getRoomName().equals(roomList.get(i).getRoomname())) {
						roomid_selected = roomList.get(i).getRoomid();
						select_roomname = roomList.get(i).getRoomname();
						room_selected = i;
						break;
					}

				}
			} else {
				roomid_selected = roomList.get(room_selected).getRoomid();
				select_roomname = roomList.get(room_selected).getRoomname();
			}
		}

		// Here the visibility depends only on whether rooms exist; initView also required a device
		// with a room.
		if (roomListGate.size() > 0) {
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		} else {
			lyDevShow.setVisibility(View.GONE);
			lyDevNull.setVisibility(View.VISIBLE);
		}

		// roomadpter is null only if this runs before initView, which the order in onCreate
		// prevents.
		if (roomadpter != null) {
			roomadpter.setmDatas(roomList);
			roomadpter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows the devices of a room. If drArray has the room, the cached list is shown and becomes
	 * devRoomList, so later row edits and onActivityResult work on it. Otherwise the room's
	 * devices are loaded from the host and handed to initData, which filters by roomid_selected
	 * rather than by id.
	 */
	private void initDev(int id) {
		if (drArray.get(id) != null) {
			showDev(drArray.get(id));
			devRoomList = drArray.get(id);
			return;
		}
		Log.i("happy", "--------------id-  = ----" + id);
		SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				// The loaded list replaces devListGate; initData then rebuilds, shows and caches
				// the room's list.
				devListGate = (List<SHDeviceInfoEntity>) obj;
				List<SHDeviceInfoEntity> loads = new ArrayList<>();
				loads.addAll(devListGate);
				initData();
			}

			@Override
			public void onFailure(String error_code, Object attach) {
			}
		}, false, 3000L, XHCApplication.getStringResources(R.string.loading_data), id, 2, 1);
	}

	/**
	 * Rebuilds devRoomList from devListGate in three passes: keep the supported device types, keep
	 * the devices of the selected room (room id 0 is never listed), then overlay the edited
	 * action's states and control type on its device. In modify mode the edited device comes
	 * first, e.g. a room with A, B and C where B is edited lists B, A, C.
	 */
	private void initData() {

		if (devList != null) {
			devList.clear();
		} else {
			devList = new ArrayList<>();
		}
		if (devListGate == null) {
			devListGate = new ArrayList<>();
		}

		if (devListGate != null) {
			for (int i = 0; i < devListGate.size(); i++) {
				// Accepted types are Light1 to Light4, Curtain, CurtainDuya, Socket, Thermostat,
				// FreshWind, FloorWarm, Dimmer, MusicBSP, MusicBSP100, MusicBS, IirSocketPower,
				// the six named Iir remotes and MideaAir15, plus IirDefindTelecontroller only when
				// its netaddr is 1, 2, 3, 4, 7 or 9.
				if (devListGate.get(i).getDev_type() == SHDevType.Light1.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Light2.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Light3.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Light4.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Curtain.getTypeValue()
						|| devListGate.get(i).getDev_type() ==  SHDevType.Socket.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Thermostat.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.CurtainDuya.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.FreshWind.getTypeValue()
						|| devListGate.get(i).getDev_type() ==  SHDevType.FloorWarm.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.Dimmer.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.MusicBSP.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.MusicBSP100.getTypeValue()||devListGate.get(i).getDev_type() ==  SHDevType.MusicBS.getTypeValue()||devListGate.get(i).getDev_type() ==  SHDevType.IirSocketPower.getTypeValue()
						|| devListGate.get(i).getDev_type() ==  SHDevType.IirAirTelecontroller.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.IirTvTelecontroller.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.IirJidingheTelecontroller.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.IirIptvTelecontroller.getTypeValue() || devListGate.get(i)
						.getDev_type() ==  SHDevType.IirDvdTelecontroller.getTypeValue() || devListGate.get(i).getDev_type() ==  SHDevType.IirAudTelecontroller.getTypeValue()
						|| (devListGate.get(i).getDev_type() ==  SHDevType.IirDefindTelecontroller.getTypeValue() && (devListGate.get(i).getNetaddr() == 1 || devListGate.get(i).getNetaddr() == 2
								|| devListGate.get(i).getNetaddr() == 3 || devListGate.get(i).getNetaddr() == 7 || devListGate.get(i).getNetaddr() == 4 || devListGate.get(i).getNetaddr() == 9))
						// 美的美居空调
						|| devListGate.get(i).getDev_type() == SHDevType.MideaAir15.getTypeValue()
						|| devListGate.get(i).getDev_type() == SHDevType.MusicBSP100.getTypeValue() || devListGate.get(i).getDev_type() == SHDevType.MusicBSP.getTypeValue() || devListGate.get(i).getDev_type() == SHDevType.MusicBS.getTypeValue()) {
					devList.add(devListGate.get(i));
				}
			}
		}
		devRoomList = new ArrayList<>();
		if (devList != null) {
			List<SHDeviceInfoEntity> arr = new ArrayList<>();
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).getRoomid() != 0) {
					// In modify mode the edited device is added at once while the other devices of
					// the room wait in arr and are appended after the loop; in add mode only the
					// room test applies.
					if (is_modify) {
						if (roomid_selected == devList.get(i).getRoomid()) {
							if (linkageOptEntity.getDeviceid() != devList.get(i).getDeviceid()) {
								arr.add(devList.get(i));
								continue;
							}
						} else {
							continue;
						}
					} else if (devList.get(i).getRoomid() != roomid_selected) {
						continue;
					}
					devRoomList.add(devList.get(i));
				}
			}

			if (is_modify) {
				devRoomList.addAll(arr);
			}
		}

		// The edited action's saved states replace the freshly loaded ones, so its row shows what
		// the action will do.
		for (SHDeviceInfoEntity dev : devRoomList) {
			if (linkageOptEntity.getDeviceid() == (dev.getDeviceid())) {
				dev.setStates(linkageOptEntity.getStates());
				dev.setControltype(linkageOptEntity.getControltype());
			}
		}
		// Only non-empty lists are cached, keyed by the room of their first entry, so a room
		// without devices is loaded again each time it is picked.
		if (showDev(devRoomList)) {
			ArrayList<SHDeviceInfoEntity> al = new ArrayList<>();
			al.addAll(devRoomList);
			drArray.put(devRoomList.get(0).getRoomid(), al);
		}

	}

	/**
	 * Pushes the list into the row adapter when it exists and swaps between listView and the
	 * add_dev_ll placeholder; the return value tells initData whether the list had any device and
	 * so whether to cache it.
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
		} else {
			add_dev_ll.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			return false;
		}
	}

	/**
	 * Sets the title, chooses between lyDevShow and lyDevNull, and builds the row and room
	 * adapters with their listeners. It runs before any room or device is loaded; data arrives
	 * later through setmDatas on the adapters built here.
	 */
	private void initView() {
		if (is_add) {
			tvTitle.setText(XHCApplication.getStringResources(R.string.add_operation));
		} else {
			tvTitle.setText(XHCApplication.getStringResources(R.string.modify_operation));
		}

		if (roomList == null) {
			roomList = new ArrayList<>();
		} else {
			if (roomList.size() > 0) {
				roomid_selected = roomList.get(0).getRoomid();
			}
		}
		devRoomList = new ArrayList<SHDeviceInfoEntity>();
		devList = new ArrayList<SHDeviceInfoEntity>();
		List<SHDeviceInfoEntity> list = new ArrayList<SHDeviceInfoEntity>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDev_type() == SHDevType.Light1.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Light2.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Light3.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Light4.getTypeValue()
					|| list.get(i).getDev_type() ==  SHDevType.Curtain.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Socket.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Thermostat.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.CurtainDuya.getTypeValue()
					|| list.get(i).getDev_type() ==  SHDevType.FreshWind.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.FloorWarm.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.Dimmer.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.MusicBSP.getTypeValue() || list.get(i).getDev_type() ==  SHDevType.MusicBSP100.getTypeValue()||list.get(i).getDev_type() ==  SHDevType.MusicBS.getTypeValue())
				devList.add(list.get(i));
		}

		// The show layout is chosen when any listed device has a nonzero room id, not only a
		// device in the first room.
		boolean is_have_dev = false;
		if (devList != null && roomList.size() > 0) {
			roomid_selected = roomList.get(0).getRoomid();
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).getRoomid() != 0) {
					if (devList.get(i).getRoomid() == roomid_selected) {
						devRoomList.add(devList.get(i));
					}
					is_have_dev = true;
				}
			}
		}
		if (roomList.size() == 0 || !is_have_dev) {
			lyDevNull.setVisibility(View.VISIBLE);
			lyDevShow.setVisibility(View.GONE);
		} else {
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		}

		// Each row binds one device: its name, a selection icon, a delay field, and either an
		// on/off switch or a state label with a more-options area.
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList, R.layout.item_s_linkage_group_dev) {

			@Override
			public void convert(CommonViewHolder holder, final SHDeviceInfoEntity item, final int position) {
				PercentLinearLayout ly_linkage_group_setting = (PercentLinearLayout) holder.findView(R.id.ly_linkage_group_setting);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ly_linkage_group_setting.getLayoutParams();
				// Row height is 18% of the screen height, e.g. 1920 px gives 345.6, truncated to
				// 345 px.
				params.height = (int) (ScreenUtil.getScreenHeight(SHLinkageGroupDevActivity.this.context) * 0.18);
				ly_linkage_group_setting.setLayoutParams(params);
				final TextView tv_dev_name = (TextView) holder.findView(R.id.tv_dev_name);

				final ImageView iv_linkage_add = (ImageView) holder.findView(R.id.iv_linkage_add);
				final TextView tv_dev_state_name = (TextView) holder.findView(R.id.tv_dev_state_name);
				final EditText etv_interval_time = (EditText) holder.findView(R.id.etv_interval_time);
				PercentLinearLayout ly_linkage_select = (PercentLinearLayout) holder.findView(R.id.ly_linkage_select);
				PercentLinearLayout ly_linkage_more = (PercentLinearLayout) holder.findView(R.id.ly_linkage_more);
				final CheckSwitchButton cb_dev_state = (CheckSwitchButton) holder.findView(R.id.cb_dev_state);

				if (item != null) {

					if (is_add) { // 如果是添加联动操作，那么设置联动信息
						iv_linkage_add.setImageResource(R.drawable.s_linkage_add);
					} else {
						// The edited device's row shows the saved delay and power state; every
						// other row gets an empty delay and the switch off.
						if (select_dev_id == item.getDeviceid()) {
							iv_linkage_add.setImageResource(R.drawable.s_scene_select);
							if (linkageOptEntity != null) {
								etv_interval_time.setText(linkageOptEntity.getDelay() + "");
								JSONObject jsonst;
								try {
									// A states string that is not JSON, or has no power field,
									// leaves the switch as it was.
									jsonst = new JSONObject(linkageOptEntity.getStates());
									if (jsonst.has("power")) {
										if ("on".equals(jsonst.getString("power")))
											cb_dev_state.setSwitchStatus(true);
										else
											cb_dev_state.setSwitchStatus(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							iv_linkage_add.setImageResource(R.drawable.s_scene_unselect);

							etv_interval_time.setText("");
							cb_dev_state.setSwitchStatus(false);
						}
					}
					// Control type 0 clears the delay and switch, even on the edited device's row.
					if (item.getControltype() == 0) {
						etv_interval_time.setText("");
						cb_dev_state.setSwitchStatus(false);
					}
					tv_dev_name.setText(item.getDevicename());
					// Light1 to Light4, Curtain, Socket and IirSocketPower get the on/off switch;
					// every other type gets the state label and the more-options area.
					if (item.getDev_type() == SHDevType.Light1.getTypeValue() || item.getDev_type() ==  SHDevType.Light2.getTypeValue() || item.getDev_type() ==  SHDevType.Light3.getTypeValue() || item.getDev_type() ==  SHDevType.Light4.getTypeValue()
							|| item.getDev_type() ==  SHDevType.Curtain.getTypeValue() || item.getDev_type() ==  SHDevType.Socket.getTypeValue() || item.getDev_type() ==  SHDevType.IirSocketPower.getTypeValue()) {
						ly_linkage_more.setVisibility(View.GONE);
						cb_dev_state.setVisibility(View.VISIBLE);
					} else {
						cb_dev_state.setVisibility(View.GONE);
						ly_linkage_more.setVisibility(View.VISIBLE);
						AcStateHelper acStateHelper = new AcStateHelper();
						// The label first shows the function name for the state: the edited device
						// uses the screen's dev_controltype with the saved action states, while
						// other rows use their own control type, or 241 when it is 0. The branches
						// below may overwrite this text.
						tv_dev_state_name.setText(GlobalConstant.takeDo((select_dev_id == item.getDeviceid()
								? acStateHelper.queryDevFuncByState(dev_controltype, item.getDev_type(), linkageOptEntity.getStates())
								: acStateHelper.queryDevFuncByDevice(item.getControltype() == 0 ? 241 : item.getControltype(), item))
								.getDev_func_name()));
						// Power on and power off types show fixed texts. For IirControl, air
						// remotes and the custom remote with netaddr 1 decode states with
						// showIirStatus, and the other remotes use showWindDirection. A
						// JSONException keeps whatever text was set before.
						try {
							if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
								tv_dev_state_name.setText(GlobalConstant.takeDo("开"));
							} else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
								tv_dev_state_name.setText(GlobalConstant.takeDo("关"));

							} else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) {
								if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {

									AcStateHelper.showIirStatus(item.getStates(), tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
									String states = item.getStates();
									AcStateHelper.showWindDirection(states, tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()) {
									String states = item.getStates();
									AcStateHelper.showWindDirection(states, tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
									String states = item.getStates();
									AcStateHelper.showWindDirection(states, tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
									String states = item.getStates();
									AcStateHelper.showWindDirection(states, tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
									String states = item.getStates();
									AcStateHelper.showWindDirection(states, tv_dev_state_name);
								} else if (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
									if (item.getNetaddr() == 1) {
										try {
											AcStateHelper.showIirStatus(item.getStates(), tv_dev_state_name);
										} catch (JSONException e) {
											e.printStackTrace();
										}

									} else if (item.getNetaddr() == 2) {
										String states = item.getStates();
										AcStateHelper.showWindDirection(states, tv_dev_state_name);
									} else if (item.getNetaddr() == 3) {
										String states = item.getStates();
										AcStateHelper.showWindDirection(states, tv_dev_state_name);
									} else if (item.getNetaddr() == 7) {
										String states = item.getStates();
										AcStateHelper.showWindDirection(states, tv_dev_state_name);
									} else if (item.getNetaddr() == 4) {
										String states = item.getStates();
										AcStateHelper.showWindDirection(states, tv_dev_state_name);
									} else if (item.getNetaddr() == 9) {
										String states = item.getStates();
										AcStateHelper.showWindDirection(states, tv_dev_state_name);
									}

								}
							} else if (item.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {
								AcStateHelper.showAcState(item.getStates(), tv_dev_state_name);
							} else if (item.getControltype() == 0) {
								tv_dev_state_name.setText("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				// Opens the editor for this device. Midea and the infrared remotes open their own
				// screens with request code 1, passing tag 0 for the named remote types and tag 1
				// for the custom remote; every other type, including a custom remote with any
				// other netaddr, uses DevOptSelectPopup.
				ly_linkage_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This local shadows the field: only the edited device's row passes the
						// screen's dev_controltype, and its item states are first reset to the
						// saved action states.
						int dev_controltype = 241;
						if (select_dev_id == item.getDeviceid()) {
							dev_controltype = SHLinkageGroupDevActivity.this.dev_controltype;
							item.setStates(linkageOptEntity.getStates());
						}
						is_opt_show = true;
						shDevoptDialog = new DevOptSelectPopup();
						// 美的空调设备
						if (item.getDev_type() == SHDevType.MideaAir15.getTypeValue()) {
							// Midea receives the device inside a bundle under devInfo, while the
							// infrared screens take it directly as the dev_info extra.
							Intent intent = new Intent(SHLinkageGroupDevActivity.this, DevMideaAir15OptActivity.class);
							Bundle deviceBundle = new Bundle();
							deviceBundle.putSerializable("dev_info_entity", item);
							intent.putExtra("devInfo", deviceBundle);
							startActivityForResult(intent, 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptTvActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptJingdingheActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptIptvActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptDvdActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue()) {
							startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptAudActivity.class).putExtra("dev_info", item).putExtra("tag", 0), 1);
							return;
						} else if (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue()) {
							// The custom remote's netaddr picks the same screen as a named type: 1
							// air, 2 TV, 3 Jidinghe, 7 IPTV, 4 DVD and 9 audio.
							if (item.getNetaddr() == 1) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							} else if (item.getNetaddr() == 2) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptTvActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							} else if (item.getNetaddr() == 3) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptJingdingheActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							} else if (item.getNetaddr() == 7) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptIptvActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							} else if (item.getNetaddr() == 4) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptDvdActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							} else if (item.getNetaddr() == 9) {
								startActivityForResult(new Intent(SHLinkageGroupDevActivity.this, IirDevLinkageOptAudActivity.class).putExtra("dev_info", item).putExtra("tag", 1), 1);
								return;
							}

						}
						// The popup's chosen device updates this item and redraws the list, just
						// as onActivityResult does for the sub-screens.
						shDevoptDialog.showDevOptSelectPopup(SHLinkageGroupDevActivity.this.context, dev_controltype, is_modify, item, tvTitle, new PopupClickListener() {

							@Override
							public void onClick(PopupWindow pop, Object objEntity) {
								if (objEntity != null) {

									SHDeviceInfoEntity deviceInfoEntity = (SHDeviceInfoEntity) objEntity;
									item.setStates(deviceInfoEntity.getStates());
									item.setControltype(deviceInfoEntity.getControltype());

									// The screen's control type and the edited action's states
									// follow the popup only for the device being edited.
									if (select_dev_id == deviceInfoEntity.getDeviceid()) {
										SHLinkageGroupDevActivity.this.dev_controltype = deviceInfoEntity.getControltype();
										linkageOptEntity.setStates(deviceInfoEntity.getStates());
									}

									// Writes the item back at the row position captured when the
									// row was bound.
									devRoomList.set(position, item);
									adapter.setmDatas(devRoomList);
									adapter.notifyDataSetChanged();
								}

							}
						});

					}
				});
				// Confirms this device as an action. The checks run in order (delay present, room
				// under the limit of 20, a state label for infrared remotes, delay an integer from
				// 2 to 60), and a failure shows a toast and returns; after that the JSON action is
				// built and saved.
				ly_linkage_select.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (StringValidator.isEmptyOrNull(etv_interval_time.getText().toString())) {
							ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.input_t));
							return;
						}

						// Example: action 18 with two actions already confirmed here gives 20, so
						// a third is refused.
						if ((linkageOptEntityAddArray.size() + action) >= 20) {
							ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.action_link_lit));
							return;
						}

						if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()
								|| item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()
								|| (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() && (item.getNetaddr() == 1 || item.getNetaddr() == 2 || item.getNetaddr() == 3 || item.getNetaddr() == 7 || item.getNetaddr() == 4 || item.getNetaddr() == 9))) {
							// An empty label, which control type 0 produces, blocks saving for
							// infrared remotes.
							if ("".equals(tv_dev_state_name.getText())) {
								ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.dev_iir_qingjing_to_ykq));
								return;
							}
						}

						try {
							// Example: 1 or 61 is refused and the field cleared, 30 passes, and
							// text such as 5s throws and is handled the same way.
							int time = Integer.valueOf(etv_interval_time.getText().toString());
							if (time < 2 || time > 60) {
								ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.p_input_again));
								etv_interval_time.setText("");
								return;
							}
						} catch (Exception e1) {
							ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.p_input_again));
							etv_interval_time.setText("");
							return;
						}

						// The JSON action carries deviceid, extreadd, netaddr, dev_key, states,
						// controltype and delay, plus linkexeclid when an existing action is
						// edited.
						final JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("deviceid", item.getDeviceid());
							jsonObject.put("extreadd", item.getExtreadd());
							jsonObject.put("netaddr", item.getNetaddr());
							jsonObject.put("dev_key", item.getDev_key());
							// On switch rows the switch overrides the power field of the device
							// states, and the item keeps the new states for later saves; states
							// that are not JSON abort the whole save through the catch at the end.
							if (cb_dev_state.getVisibility() == View.VISIBLE) {

								String states = item.getStates();
								JSONObject state_r = new JSONObject(states);
								if (cb_dev_state.isChecked()) {
									state_r.put("power", "on");
								} else {
									state_r.put("power", "off");
								}
								item.setStates(state_r.toString());

								jsonObject.put("states", state_r.toString());
							} else {
								jsonObject.put("states", item.getStates());
							}
							// IirSocketPower takes the infrared power on or off type from the
							// switch, infrared remotes take IirControl, Curtain takes 0xC0 when
							// checked and 0xC2 otherwise, other switch rows take 0xF0 or 0xF1, and
							// the remaining types keep the item's own control type.
							int controltype = item.getControltype();
							if (item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()) {
								if (cb_dev_state.isChecked()) {
									controltype = SHDevControl.IirPowerOn.getTypeValue();
								} else {
									controltype = SHDevControl.IirPowerOff.getTypeValue();
								}
							} else if (item.getDev_type() == SHDevType.IirAirTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirTvTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirJidingheTelecontroller.getTypeValue()
									|| item.getDev_type() == SHDevType.IirAudTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirDvdTelecontroller.getTypeValue() || item.getDev_type() == SHDevType.IirIptvTelecontroller.getTypeValue()
									|| (item.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() && (item.getNetaddr() == 1 || item.getNetaddr() == 2 || item.getNetaddr() == 3 || item.getNetaddr() == 7 || item.getNetaddr() == 4 || item.getNetaddr() == 9))) {
								controltype = SHDevControl.IirControl.getTypeValue();
							} else {
								if (item.getDev_type() == SHDevType.Curtain.getTypeValue()) {
									if (cb_dev_state.isChecked()) {
										controltype = 0xC0;
									} else {
										controltype = 0xC2;
									}
								} else {
									if (cb_dev_state.getVisibility() == View.VISIBLE) {
										if (cb_dev_state.isChecked()) {
											controltype = 0xF0;
										} else {
											controltype = 0xF1;
										}
									}
								}
							}
							jsonObject.put("controltype", controltype);
							int delay = Integer.valueOf(etv_interval_time.getText().toString());
							jsonObject.put("delay", delay);
							// Only the edit of an existing action sends the old action's
							// linkexeclid.
							if (is_modify && !is_add) {
								jsonObject.put("linkexeclid", linkageOptEntity.getLinkexeclid());
							}
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(jsonObject);
							// Host path: the single-action array goes to modifyLinkage in one of
							// two argument positions depending on is_add, and the result bundle is
							// set only after the host reports success.
							if (is_modify && linkageId != 0) {
								// 进行设备联动修改操作
								if (is_add) {
									// An add gets a fresh entity so that each added action is a
									// separate object in linkageOptEntityAddArray, while an edit
									// updates the existing one.
									linkageOptEntity = new SHLinkageOptEntity();
								}
								linkageOptEntity.setControltype(controltype);
								linkageOptEntity.setDeviceName(item.getDevicename());
								linkageOptEntity.setRoomName(select_roomname + "");
								linkageOptEntity.setDelay(delay);
								linkageOptEntity.setStates(item.getStates());
								linkageOptEntity.setExtreadd(item.getExtreadd());
								linkageOptEntity.setNetaddr(item.getNetaddr());
								// Captured so the callback adds this exact entity, even if a later
								// confirmation replaces linkageOptEntity before the host answers.
								final SHLinkageOptEntity optEntity = linkageOptEntity;
								SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null, null, null, is_add ? jsonArray : null, is_add ? null : jsonArray, null, new ResultCallback() {

									@Override
									public void onSuccess(Object obj) {
										// The whole accumulated list is returned each time; an
										// edit finishes the screen, while an add stays open for
										// more actions and shows a toast.
										linkageOptEntityAddArray.add(optEntity);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("dev_opt_entity", linkageOptEntityAddArray);
										bundle.putBoolean("is_modify", true);
										if (is_add)
											bundle.putString("dev_opt_json", jsonObject.toString());
										bundle.putBoolean("is_add", is_add);
										intent.putExtra("dev_opt_bundle", bundle);
										setResult(RESULT_OK, intent);
										if (!is_add) {
											finish();
										} else {
											ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.tip_add_success));
										}
									}

									@Override
									public void onFailure(String error_code, Object attach) {
									}
								}, true, 3000L, "");

							} else {
								// Local path: builds a full action with room, type, key and device
								// id and returns it to the caller without contacting the host.
								// This local shadows the field, which is read explicitly for
								// linkexeclid.
								SHLinkageOptEntity linkageOptEntity = new SHLinkageOptEntity();
								linkageOptEntity.setControltype(controltype);
								linkageOptEntity.setDeviceName(item.getDevicename());
								linkageOptEntity.setRoomName(select_roomname + "");
								linkageOptEntity.setRoomId(item.getRoomid());
								linkageOptEntity.setDelay(delay);
								linkageOptEntity.setDev_type(item.getDev_type());
								linkageOptEntity.setDev_key(item.getDev_key());
								linkageOptEntity.setStates(item.getStates());
								linkageOptEntity.setDeviceid(item.getDeviceid());
								linkageOptEntity.setExtreadd(item.getExtreadd());
								linkageOptEntity.setNetaddr(item.getNetaddr());
								if (is_modify) {
									linkageOptEntity.setLinkexeclid(SHLinkageGroupDevActivity.this.linkageOptEntity.getLinkexeclid());
								}
								linkageOptEntityAddArray.add(linkageOptEntity);

								ArrayList<JSONArray> jsonArrays = new ArrayList<JSONArray>();
								jsonArrays.add(jsonArray);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("dev_opt_entity", linkageOptEntityAddArray);
								bundle.putString("dev_opt_json", jsonObject.toString());
								intent.putExtra("dev_opt_bundle", bundle);
								bundle.putBoolean("is_modify", is_modify);
								// Here is_add is reported as true in every case, unlike in the
								// host path.
								bundle.putBoolean("is_add", true);
								bundle.putBoolean("is_new_add_modify", is_new_add_modify);
								setResult(RESULT_OK, intent);
								// The same finish-or-stay rule as in the host path.
								if (!is_add) {
									finish();
								} else {
									ToastUtil.showTextToast(SHLinkageGroupDevActivity.this.context, XHCApplication.getStringResources(R.string.tip_add_success));
								}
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

		// Room cells are the screen width divided by 4.5, e.g. 1080 px gives 240 px, so about four
		// and a half rooms fit; the cell at room_selected shows the selection marker.
		roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_room_list2) {

			@Override
			public void convert(CommonViewHolder helper, SHRoomInfoEntity item, int position) {
				PercentLinearLayout item_layout = (PercentLinearLayout) helper.findView(R.id.layout_dev_room_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
				params.width = (int) (ScreenUtil.getScreenWidth(SHLinkageGroupDevActivity.this.context) * 1 / 4.5);
				params.height = roomListView.getHeight();
				item_layout.setLayoutParams(params);

				TextView tv_room_name = (TextView) helper.findView(R.id.tv_room_name);
				View view_room_status = helper.findView(R.id.v_room_select);
				if (item != null) {
					tv_room_name.setText(item.getRoomname());
					view_room_status.setVisibility(room_selected == position ? View.VISIBLE : View.GONE);
				}

			}
		};
		roomListView.setAdapter(roomadpter);

		// Selecting a room moves the highlight, records the room's id and name, then reuses or
		// loads that room's devices.
		roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				room_selected = position;
				roomadpter.notifyDataSetChanged();
				roomid_selected = roomList.get(position).getRoomid();
				select_roomname = roomList.get(position).getRoomname();
				initDev(roomid_selected);

			}
		});
	}

	/**
	 * Loads the rooms from the host; on success it re-selects a room and, when at least one room
	 * exists, loads the devices of the room at room_selected.
	 */
	private void getDataGateway() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				roomListGate = (List<SHRoomInfoEntity>) obj;
				initDataRoom();
				if (roomListGate.size() != 0)
					initDev(roomListGate.get(room_selected).getRoomid());
			}

			@Override
			public void onFailure(String error_code, Object attach) {
			}
		}, true, 3000L, "");

	}

	/**
	 * Only the left tab acts: it closes the screen and delivers whatever result the last confirmed
	 * action set, if any.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lv_left_tab: {
			finish();
			break;
		}
		case R.id.ly_tap_right: {

			break;
		}
		default:
			break;
		}
	}

}
