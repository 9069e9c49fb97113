/*
 * A screen for choosing up to four quick-control shortcuts, either scenes or devices, for the host
 * whose MAC arrives in the fragment arguments. The bottom bar switches between a scene grid and a
 * device grid; the device grid sits under a horizontal room list and shows only the devices of the
 * chosen room. Each grid tap toggles an entry in quickSlectList and at once writes the whole
 * per-host list back to mCache. It then rebuilds the boolean flag list (sceneIdList or devIdList)
 * that runs parallel to the grid data and decides which cells are drawn green. Scene and device
 * lists are loaded through SmallHostRepository callbacks. Device lists are kept per room in
 * drArray, so a room is fetched only once.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHQuickEntity;
import com.syrora.smallhost.entity.SHQuickInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.MainBottomBar;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class QuickSettingFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.top_s_quick_bar)
	MainBottomBar mMainBottomBar;

	@ViewInject(id = R.id.ly_quick_room)
	PercentFrameLayout lyRoom;

	@ViewInject(id = R.id.lv_dev_room_list)
	HorizontalListView roomListView;

	@ViewInject(id = R.id.v_bottom_line)
	View vBottomLine;

	@ViewInject(click = "onClick", id = R.id.gv_quick_item)
	GridView gridView;

	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView ivSure;

	@ViewInject(id = R.id.tv_add_quick_tip)
	TextView tvQuickTip;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;

	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;

	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	
	/**
	 * Quick settings for every host as read from mCache; saveQuick replaces or appends the entry
	 * whose sh_mac equals cur_sh_mac and writes the whole list back.
	 */
	private List<SHQuickInfoEntity> quickList;
	private List<SHQuickEntity> quickSlectList; //已选择的快捷列表
	/**
	 * Host MAC from the fragment arguments; the key that saveQuick uses to pick the entry in
	 * quickList.
	 */
	private String cur_sh_mac;
	
	private boolean is_modify;
	
	private boolean is_get_scene;//场景当前是否已获取
	/**
	 * Set by the bottom bar callback; decides whether a grid tap position indexes sceneList or
	 * devRoomList.
	 */
	private boolean is_scene_type;

	private List<SHRoomInfoEntity> roomList = new ArrayList<SHRoomInfoEntity>();
	private List<SHDeviceInfoEntity> devList = new ArrayList<SHDeviceInfoEntity>();
	private List<SHSceneInfoEntity> sceneList = new ArrayList<SHSceneInfoEntity>();

	/**
	 * Index into roomList of the highlighted room, compared against positions in the room adapter.
	 */
	private int room_selected;
	/**
	 * Room id that initDev filters devList by; must be kept in step with room_selected.
	 */
	private int roomid_selected;
	private int deviceid = -1;
	private int select_roomid = -1;
	private int select_roomtype;

	private SimpleListAdapter<SHDeviceInfoEntity> devadapter;
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
	private SimpleListAdapter<SHSceneInfoEntity> sceneadapter;

	/**
	 * Parallel to devRoomList: element i is true when device i is already a quick entry. It must
	 * be rebuilt whenever devRoomList changes, or convert reads a wrong or missing index.
	 */
	private List<Boolean> devIdList = new ArrayList<Boolean>();
	/**
	 * Parallel to sceneList after sorting, with the same rule as devIdList.
	 */
	private List<Boolean> sceneIdList = new ArrayList<Boolean>();

	private List<SHDeviceInfoEntity> devRoomList = new ArrayList<SHDeviceInfoEntity>();
	
	/**
	 * Filtered device lists keyed by the room id that was queried; initDevData serves a room from
	 * here instead of reloading it.
	 */
	private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray = new ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>>();

	public QuickSettingFragment() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_s_quick_manage, container,
				false);
		// Binds the @ViewInject fields and their click handlers to the inflated view; every later
		// use of those fields depends on this running first.
		BaseActivity.initInjectedView(this, v);
		
		// The cache may not hold the list yet, so null falls back to an empty list that saveQuick
		// will fill.
		quickList = (List<SHQuickInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_quick_List");
		if(quickList == null)
			quickList = new ArrayList<SHQuickInfoEntity>();
		
		// Without arguments, cur_sh_mac stays null and quickSlectList stays null until the check
		// below.
		Bundle bundle = getArguments();
		if (null != bundle) {
			SHQuickInfoEntity quickEntity = (SHQuickInfoEntity) bundle
					.getSerializable("quick_list");
			cur_sh_mac = bundle.getString("cur_sh_mac");
			if (quickEntity != null)
				quickSlectList = quickEntity.getQuickEntities();
			else
				quickSlectList = new ArrayList<SHQuickEntity>();
		}
		
		if(quickSlectList == null)
			quickSlectList = new ArrayList<SHQuickEntity>(); //获取到的快捷列表

		vBottomLine.setVisibility(View.GONE);
		ivSure.setImageResource(R.drawable.s_modify_1);
		tvTitle.setText(XHCApplication.getStringResources(R.string.quick_add));
		// Position 0 shows scenes and hides the room strip; any other position shows devices.
		// sceneadapter is reset in both cases so the next initViews builds a new adapter and sets
		// it on the grid, replacing the device adapter.
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
			
			@Override
			public void call(int clickId, int selectedPosition) {
				if(selectedPosition == 0){ //场景
					is_scene_type = true;
					lyRoom.setVisibility(View.GONE);
					sceneadapter = null;
					initViews();
				}else{ //设备
					is_scene_type = false;
					lyRoom.setVisibility(View.VISIBLE);
					sceneadapter = null;
					initRoomView();
				}
			}
		});
		mMainBottomBar.setSelected(0);

		// Installs the single grid item listener; its branch is chosen at tap time from
		// is_scene_type, so it serves both modes.
		righsterView();
		
		return v;
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * 获取场景列表
	 */
	private void initData() {
		// On success is_get_scene is set so initViews will not reload, and initViews is called
		// again to rebuild flags and the adapter with the new list. On failure nothing changes, so
		// the next initViews call retries.
		SmallHostRepository.getInstance().loadScenes("0",
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						is_get_scene = true;
						if(sceneList != null)
							sceneList.clear();
						sceneList = (List<SHSceneInfoEntity>) result;
						if(sceneList== null)
							sceneList = new ArrayList<SHSceneInfoEntity>();
						initViews();
					}
					
					@Override
					public void onFailure(String errorCode, Object errorMsg) {
					}
				}, true, 3000, "");
	}
	private void initDevData(final int roomid) {
		// A cached room skips the network call and goes straight to initDev with the stored list.
		if (drArray.get(roomid) != null) {
			devList = drArray.get(roomid);
			initDev();
		} else {
			SmallHostRepository.getInstance().loadDevicesOfRoom("0",
					true, new ResultCallback() {

						@Override
						public void onSuccess(Object result) {
							devList = new ArrayList<SHDeviceInfoEntity>();
							List<SHDeviceInfoEntity> dlist = new ArrayList<SHDeviceInfoEntity>();
							dlist = (List<SHDeviceInfoEntity>) result;
							// Keeps every device except those whose type matches one of the five
							// excluded SHDevType values; for example, a device of Sensor type is
							// dropped.
							for (int i = 0; i < dlist.size(); i++) {
								if (dlist.get(i).getDev_type() != SHDevType.ScenePanel.getTypeValue()
										&& dlist.get(i).getDev_type() != SHDevType.Sensor.getTypeValue() 
											&& dlist.get(i).getDev_type() != SHDevType.ZigbeeRouter.getTypeValue()
												&& dlist.get(i).getDev_type() != SHDevType.DoorHaoLiShi.getTypeValue()
													&& dlist.get(i).getDev_type() != SHDevType.IirSocket.getTypeValue()){
									devList.add(dlist.get(i));
								}
							}
							// Stored under the room id that was queried.
							drArray.put(roomid, devList);
							initDev();
						}

						@Override
						public void onFailure(String errorCode,
								Object errorMsg) {
							
						}
					}, true, 3000, "", roomid, 0, 1);

		}
	}

	/**
	 * devRoomList is a new list on each call, so the adapter receives a fresh reference through
	 * setmDatas.
	 */
	private void initDev() {
		devRoomList = new ArrayList<SHDeviceInfoEntity>();
		if (devList != null) {
			for (int i = 0; i < devList.size(); i++) {
				// Only devices whose roomid equals roomid_selected are shown, so callers must set
				// roomid_selected before calling initDevData.
				if (devList.get(i).getRoomid() == roomid_selected) {
					devRoomList.add(devList.get(i));
				}
			}
		}
		devIdList.clear();
		for (int i = 0; i < devRoomList.size(); i++) {
			boolean is_selected = false;
			// A device counts as selected when a quick entry has control_type 1 and a control_id
			// equal to its deviceid. For example, entries {1, 7} and devices with ids [5, 7] give
			// flags [false, true].
			for(int j = 0; j < quickSlectList.size(); j++){
				if(quickSlectList.get(j).getControl_type() == 1 && 
						devRoomList.get(i).getDeviceid() == quickSlectList.get(j).getControl_id()){
					is_selected = true;
					break;
				}
			}
			
			if(is_selected){
				devIdList.add(true);
			}else{
				devIdList.add(false);
			}
		}
		
		// devadapter must already exist; initRoomView calls initDevView before initRoomData so the
		// adapter is in place when this runs.
		devadapter.setmDatas(devRoomList);
		devadapter.notifyDataSetChanged();
	}

	private void initDevView() {
		devadapter = new SimpleListAdapter<SHDeviceInfoEntity>(context,
				devRoomList, R.layout.item_s_dev_modify) {

			@Override
			public void convert(CommonViewHolder holder, SHDeviceInfoEntity t, int position) {
				PercentFrameLayout tv_layout = (PercentFrameLayout) holder
						.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_layout
						.getLayoutParams();
				// Cell height is a ninth of the grid container width, for example 900 px wide
				// gives 100 px tall cells.
				params.height = rootlayout.getWidth() / 9;
				tv_layout.setLayoutParams(params);

				TextView tv = (TextView) holder.findView(R.id.tv_dev_room_modify);
				if (t != null) {
					tv.setText(t.getDevicename());

					// Green background with white text marks a device already in the quick list;
					// otherwise the outlined style is used.
					if (devIdList.get(position)) {
						tv.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.bg_s_corner_green));
						tv.setTextColor(context.getResources().getColor(
								R.color.white));
					} else {
						tv.setBackgroundDrawable(context
								.getResources()
								.getDrawable(
										R.drawable.bg_s_corner_white_no_solid));
						tv.setTextColor(context.getResources().getColor(
								R.color.s_text_wifi_ip));
					}
				}
			}
		};

		gridView.setAdapter(devadapter);
		// The new adapter is set on the grid and the item listener is attached again.
		righsterView();
	}

	private void initRoomData() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				roomList = (List<SHRoomInfoEntity>) result;
				if(roomList == null)
					roomList = new ArrayList<SHRoomInfoEntity>();
				if (roomList.size() > 0) {
					// room_selected is kept across reloads, so it must still be a valid index in
					// the new list; an empty list leaves roomid_selected unchanged and skips the
					// device load.
					roomid_selected = roomList.get(room_selected).getRoomid();
				}
				for (int j = 0; j < roomList.size(); j++) {
					if (select_roomid == roomList.get(j).getRoomid()) {
						select_roomtype = roomList.get(j).getRoomtype();
						break;
					}
				}

				// The adapter is built in initRoomView, but this callback checks it for null
				// before refreshing.
				if (roomadpter != null) {
					roomadpter.setmDatas(roomList);
					roomadpter.notifyDataSetChanged();
				}
				if (roomList.size() != 0) {
					initDevData(roomList.get(room_selected).getRoomid());
				}
			}
			
			@Override
			public void onFailure(String errorCode, Object errorMsg) {
				
			}
		}, true, 3000, "");
	}

	private void initRoomView() {
		tvQuickTip.setText(XHCApplication.getStringResources(R.string.dev_todo));
		
		roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context,
				roomList, R.layout.item_s_dev_room_list) {
			@Override
			public void convert(CommonViewHolder holder, SHRoomInfoEntity t, int position) {

				PercentLinearLayout layout = (PercentLinearLayout) holder
						.findView(R.id.layout_dev_room_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
						.getLayoutParams();
				// Each room cell is a quarter of the screen width, for example 1080 px gives 270
				// px, and it takes the full height of the strip.
				params.width = ScreenUtil.getScreenWidth(context) * 1 / 4;
				params.height = roomListView.getHeight();
				layout.setLayoutParams(params);

				TextView tv = (TextView) holder.findView(R.id.tv_room_name);

				View view = holder.findView(R.id.v_room_select);
				if (t != null) {
					tv.setText(t.getRoomname());
					// Only the highlighted room shows its selection marker view.
					if (room_selected == position) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			}
		};

		roomListView.setAdapter(roomadpter);
		roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Index and id are updated before initDevData because initDev filters by
				// roomid_selected.
				room_selected = position;
				roomid_selected = roomList.get(position).getRoomid();
				roomadpter.notifyDataSetChanged();
				initDevData(roomList.get(position).getRoomid());

			}

		});

		// The device adapter is created before the room load starts, because the room callback
		// goes on to initDev, which writes into devadapter.
		initDevView();
		initRoomData();

		
	}

	@Override
	public void onClick(View v) {

		// Both confirm targets save; the left tab saves nothing. All three then finish the host
		// activity, while any other id returns without finishing.
		switch (v.getId()) {
		case R.id.iv_tap_right: //完成
			saveQuick();
			break;
		case R.id.lv_left_tab: //退出
			break;
		case R.id.ly_tap_right:
			saveQuick();
			break;
		default:
			return;
		}
		
		context.finish();
	}

	protected void initViews() {
		tvQuickTip.setText(XHCApplication.getStringResources(R.string.select_sence));
		// The first call starts an asynchronous load and carries on with the current sceneList,
		// which may be empty; the load callback calls back here with the fetched list.
		if(!is_get_scene){
			initData();
		}
		
		sceneIdList.clear();
		
		// Sorts by ascending scene id, for example ids 3, 1, 2 become 1, 2, 3. Flags are built
		// after sorting so grid positions and sceneIdList indices match.
		Collections.sort(sceneList, new Comparator<SHSceneInfoEntity>() {
			@Override
			public int compare(SHSceneInfoEntity lhs, SHSceneInfoEntity rhs) {
				if (lhs.getSceneid() > rhs.getSceneid())
					return 1;
				else if (lhs.getSceneid() < rhs.getSceneid())
					return -1;
				return 0;
			}
		});
		
		for (int i = 0; i < sceneList.size(); i++) {
			boolean is_selected = false;
			for(int j = 0; j < quickSlectList.size(); j++){
				// Scene entries are matched through getSceneEntity, so every control_type 2 entry
				// needs its scene entity set, as the tap handler does.
				if(quickSlectList.get(j).getControl_type() == 2 && 
						sceneList.get(i).getSceneid() == quickSlectList.get(j).getSceneEntity().getSceneid()){
					is_selected = true;
					break;
				}
			}
			
			if(is_selected){
				sceneIdList.add(true);
			}else{
				sceneIdList.add(false);
			}
			
		}

		// A null adapter, as left by the bottom bar callback, means a new one is built and set on
		// the grid; otherwise the existing one is refreshed.
		if (sceneadapter == null) {
			sceneadapter = new SimpleListAdapter<SHSceneInfoEntity>(context,
					sceneList, R.layout.item_s_dev_modify) {
				@Override
				public void convert(CommonViewHolder holder, SHSceneInfoEntity t, int position) {

					PercentFrameLayout tv_layout = (PercentFrameLayout) holder
							.findView(R.id.layout_room_type_item);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_layout
							.getLayoutParams();
					params.height = rootlayout.getWidth() / 9;
					tv_layout.setLayoutParams(params);

					TextView tv = (TextView) holder.findView(R.id.tv_dev_room_modify);

					if (t != null) {
						// Default scene names are shown through interpreter; other names appear
						// unchanged.
						tv.setText(interpreter(t.getScenename()));
						
						if (sceneIdList.get(position)) {
							tv.setBackgroundDrawable(context.getResources().getDrawable(
									R.drawable.bg_s_corner_green));
							tv.setTextColor(context.getResources().getColor(
									R.color.white));
						} else {
							tv.setBackgroundDrawable(context.getResources().getDrawable(
									R.drawable.bg_s_corner_white_no_solid));
							tv.setTextColor(context.getResources().getColor(
									R.color.s_text_wifi_ip));
						}
					}
				}
			};

			gridView.setAdapter(sceneadapter);
		} else {
			sceneadapter.setmDatas(sceneList);
			sceneadapter.notifyDataSetChanged();
		}
		
		
	}


	
	private void righsterView(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				
				// The scene branch builds a candidate entry from the tapped scene, then toggles
				// it: remove it if present, add it if absent and fewer than four are chosen, else
				// show the limit toast.
				if(is_scene_type){
					SHQuickEntity quickEntity = new SHQuickEntity();
					quickEntity.setControl_type(2);
					quickEntity.setControl_id(sceneList.get(position).getSceneid());
					quickEntity.setName(sceneList.get(position).getScenename());
					
					quickEntity.setSceneEntity(sceneList.get(position));

					// With nothing selected there is nothing to match, so the entry is added
					// directly.
					if(quickSlectList.size() == 0){
						quickSlectList.add(quickEntity);
						
						saveQuick();
						
						initViews();
						
						return;
					}
					

					boolean is_same = false;
					int remove_pos = -1;
					List<SHQuickEntity >selectList = new ArrayList<SHQuickEntity>();
					// selectList becomes the same list object as quickSlectList, so the search
					// runs over the live selection.
					selectList = quickSlectList;
					for(int i = 0; i < selectList.size(); i++){
						if(selectList.get(i).getControl_type() == 2 && 
								sceneList.get(position).getSceneid() == selectList.get(i).getSceneEntity().getSceneid()){
							is_same = true;
							remove_pos = i;
							break;
						}
					}

					if(is_same){
						// The remove runs only when a match was found within bounds.
						if(remove_pos != -1 && quickSlectList.size() > remove_pos)
							quickSlectList.remove(remove_pos);
						
						saveQuick();
						
						initViews();

					}else{
						// The cap is four entries across scenes and devices combined. For example,
						// with 3 chosen a new tap makes 4, and a fifth new item only shows the
						// toast and changes nothing.
						if(quickSlectList.size() < 4){
							quickSlectList.add(quickEntity);

							saveQuick();

							initViews();
						}else{
							
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.qui_lit));
						}
					}

				}else{
					
					// The device branch uses the same toggle as the scene branch, with
					// control_type 1. Entries are matched through getDevEntity and the refresh
					// goes through initDevData, which for a loaded room is served from drArray.
					SHQuickEntity quickEntity = new SHQuickEntity();
					quickEntity.setControl_type(1);
					quickEntity.setControl_id(devRoomList.get(position).getDeviceid());
					quickEntity.setName(devRoomList.get(position).getDevicename());
					quickEntity.setDevEntity(devRoomList.get(position));
					if(quickSlectList.size() == 0){
						quickSlectList.add(quickEntity);
						
						saveQuick();
						
						initDevData(roomList.get(room_selected).getRoomid());

						return;
					}
					
					boolean is_same = false;
					int remove_pos = -1;
					List<SHQuickEntity >selectList = new ArrayList<SHQuickEntity>();
					selectList = quickSlectList;
					for(int i = 0; i < selectList.size(); i++){
						if(selectList.get(i).getControl_type() == 1 && 
								devRoomList.get(position).getDeviceid() == selectList.get(i).getDevEntity().getDeviceid()){
							is_same = true;
							remove_pos = i;
							break;
						}
					}

					if(is_same){
						if(remove_pos != -1 && quickSlectList.size() > remove_pos)
							quickSlectList.remove(remove_pos);
						
						saveQuick();
						
						initDevData(roomList.get(room_selected).getRoomid());
					}else{
						if(quickSlectList.size() < 4){
							quickSlectList.add(quickEntity);
							
							saveQuick();
							
							initDevData(roomList.get(room_selected).getRoomid());
						}else{
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.qui_lit));
						}
					}
					
				}


				
				
			}
		});
	}
	
	/**
	 * 判断当前设备连接的工参是否有快捷设置添加，如果没有，添加
	 */
	private void saveQuick(){
		
		// Each call rebuilds the entry for this host from the current username, MAC and selection;
		// no per-entry merge takes place.
		SHQuickInfoEntity quickInfo = new SHQuickInfoEntity();
		quickInfo.setUsername(XHCAppConfig.getUserName());
		quickInfo.setSh_mac(cur_sh_mac);
		
		Log.e("快捷保存的mac:", cur_sh_mac);
		
		quickInfo.setQuickEntities(quickSlectList);
		
		// Both the no-match case and the empty-list case append a new entry; a match replaces it
		// in place, so each MAC appears at most once after saves from this screen.
		if(quickList.size() != 0){
			boolean is_same = false;
			for(int i = 0; i < quickList.size(); i++){
				if(quickList.get(i).getSh_mac().equals(cur_sh_mac)){
					is_same = true;
					//替换
					quickList.set(i, quickInfo);
					break;
				}
			}
			if(!is_same){
				//添加
				quickList.add(quickInfo);
			}
		}else{
			//添加
			quickList.add(quickInfo);
		}
		
		// The whole list is stored under one cache key, so entries for other hosts are written
		// back unchanged.
		mCache.remove("com.syrora.minihostsh_quick_List");
		mCache.put("com.syrora.minihostsh_quick_List", quickList);
	
	}
	
	/**
	 * 将默认场景名转换为本地化文字
	 */
	private String interpreter(String name){
		// Only the two exact default names are mapped; any other name, null included, is returned
		// as given.
		if("全开".equals(name)){
			return XHCApplication.getStringResources(R.string.scene_open);
		}else if("全关".equals(name)){
			return XHCApplication.getStringResources(R.string.scene_close);
		}
		
		return name;
	}
	
	private String devTypeName(int devType) {
		// Codes not listed below, for example 7, return this empty string.
		String dev_name = "";
		if (devType == 1) {
			dev_name = context.getResources().getString(R.string.dev_light_one);
			
		}else if (devType == 2) {
			dev_name = context.getResources().getString(R.string.dev_light_two);
			
		}else if (devType == 8) {
			dev_name = context.getResources().getString(R.string.dev_light_three);
			
		}else if (devType == 3) {
			dev_name = context.getResources().getString(R.string.dev_light_dim);
			
		}else if (devType == 4) {
			dev_name = context.getResources().getString(R.string.dev_curtian);
			
		}else if (devType == 5) {
			dev_name = context.getResources().getString(R.string.smart_socket);
			
		}else if (devType == 6) {
			dev_name = context.getResources().getString(R.string.dev_temp_control);
			
		}else if (devType == 12) {
			dev_name = context.getResources().getString(R.string.dev_scence_controller);
			
		}else if (devType == 13) {
			dev_name = context.getResources().getString(R.string.dev_ir_controller);
			
		}else if (devType == 14) {
			dev_name = context.getResources().getString(R.string.dev_light_four);
			
		}else if (devType == 36) {
			dev_name = context.getResources().getString(R.string.duya_curtain);
			
		}else if (devType == 208) {
			dev_name = context.getResources().getString(R.string.fresh_air_controller);
			
		}else if (devType == 209) {
			dev_name = context.getResources().getString(R.string.floor_warm_controller);
			
		}else if (devType == 224) {
			dev_name = context.getResources().getString(R.string.sensor);
			
		}

		return dev_name;
	}

}
