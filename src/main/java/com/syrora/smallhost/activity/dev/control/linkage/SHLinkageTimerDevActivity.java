/*
 * Lets the user pick one action for a timer linkage: a group linkage or a scene from a grid, or a
 * device and its state from per-room device lists. onCreate reads the launch bundle to set the add
 * and edit flags, the linkage type and the action being edited, then initView builds either the
 * grid or the room strip and device list. In device mode, onResume's initData reloads rooms and
 * devices from the cache. A chosen entry becomes a one-element JSON action array, which most paths
 * send through the repository's modifyLinkage before returning the action to the caller through
 * setResult and finish.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.DevOptSelectPopup;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.AcStateHelper;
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
 * The two flags set the mode. is_modify with is_add false edits an existing execution entry, so
 * its linkexeclid is sent. is_modify with is_add true adds a new action to linkageId on the
 * server. With is_modify false, a device pick returns locally, while a grid pick still calls
 * modifyLinkage in the add position.
 */
public class SHLinkageTimerDevActivity extends BaseActivity implements OnClickListener,OnBackForwardListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView iv_tap_right;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;

	@ViewInject(click = "onClick", id = R.id.ly_grouplinkage_show)
	PercentLinearLayout lyGroupShow;
	@ViewInject(id = R.id.gv_group_select)
	GridView gridView;

	@ViewInject(click = "onClick", id = R.id.ly_dev_show)
	PercentLinearLayout lyDevShow;
	@ViewInject(id = R.id.lv_dev_room_list)
	HorizontalListView roomListView;
	@ViewInject(id = R.id.lv_dev_list)
	ListView listView;
	@ViewInject(click = "onClick", id = R.id.ly_dev_null)
	PercentLinearLayout lyDevNull;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * roomid_selected holds the id of the chosen room and drives device filtering; room_selected
	 * holds that room's position in roomList and drives the highlight marker.
	 */
	private int roomid_selected;
	private int room_selected;
	private List<SHRoomInfoEntity> roomList;
	private List<SHLinkageEntity> groupLinkages;
	private List<SHDeviceInfoEntity> devRoomList;
	private List<SHDeviceInfoEntity> devList;

	private SimpleListAdapter<SHDeviceInfoEntity> adapter;
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
	private SimpleListAdapter<SHLinkageEntity> groupadpter;
	private SHLinkageEntity shLinkageEntity = new SHLinkageEntity();;
	private SHLinkageOptEntity linkageOptEntity = new SHLinkageOptEntity();
	private int modify_roomid;
	/**
	 * Device id of the action being edited, filled only in edit mode; it picks the row that gets
	 * the selected icon and the stored states.
	 */
	private int select_dev_id;
	private List<SHSceneInfoEntity> sceneList = new ArrayList<>();
	private boolean is_modify;
	private boolean is_add;
	/**
	 * 241 is the fallback control type: it is used when no edited action supplies one, and for
	 * devices whose own control type is 0.
	 */
	private int dev_controltype = 241;
	private String select_roomname;
	/**
	 * Comes from the edited action or from the bundle's linkage entity, and is passed to every
	 * modifyLinkage call.
	 */
	private int linkageId;
	/**
	 * 1 组联动  2 场景联动
	 */
	private int linkage_type;

	/**
	 * Left empty; views are set up in initView, which onCreate calls after reading the launch
	 * bundle.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_timerlinkage_set);
		Bundle timerLinkageBundle = getIntent().getBundleExtra(
				"timer_linkage_bundle");
		// Without this bundle, all flags stay false and linkage_type stays 0, so the screen opens
		// in device mode with the defaults.
		if (timerLinkageBundle != null) {

			is_modify = timerLinkageBundle
					.getBoolean("modify_linkage");
			is_add=timerLinkageBundle
					.getBoolean("is_add_dev");
			linkage_type=timerLinkageBundle
					.getInt("timerlinkage_add_type");
			// Type 1 takes its group list from the bundle and type 2 reads scenes from the cache,
			// which the grid then lists by their ids and names. A missing list becomes empty.
			if(linkage_type==1){
				groupLinkages = (List<SHLinkageEntity>) timerLinkageBundle
						.getSerializable("group_linkages");
				if (groupLinkages == null) {
					groupLinkages = new ArrayList<>();
				}
			}else if(linkage_type==2){
				sceneList = (List<SHSceneInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_scene_List");
				if (sceneList == null) {
					 sceneList = new ArrayList<>();
				}
				groupLinkages = new ArrayList<>();
				for (SHSceneInfoEntity scene : sceneList) {
					SHLinkageEntity sceneEntry = new SHLinkageEntity();
					sceneEntry.setLinkageid(scene.getSceneid());
					sceneEntry.setLinkagename(scene.getScenename());
					groupLinkages.add(sceneEntry);
				}
			}
			// Only a pure edit reads the stored action and takes its control type, linkage id and
			// device id; adding or creating reads the linkage entity instead and resets the
			// control type to 241.
			if (is_modify&&!is_add) {

				linkageOptEntity = (SHLinkageOptEntity) timerLinkageBundle
						.getSerializable("linkage_opt_entity");
				if (linkageOptEntity != null) {
					dev_controltype = linkageOptEntity.getControltype();
					linkageId=linkageOptEntity.getLinkageid();
					select_dev_id=linkageOptEntity.getDeviceid();
				} else {
					linkageOptEntity = new SHLinkageOptEntity();
				}
			} else {
				dev_controltype = 241;
				shLinkageEntity = (SHLinkageEntity) timerLinkageBundle
						.getSerializable("timerlinage_info");
				if (shLinkageEntity != null) {
					linkageId=shLinkageEntity.getLinkageid();
				} else {
					shLinkageEntity = new SHLinkageEntity();
				}
			}

		}
		// Runs after the bundle fields are set, because initView branches on linkage_type, is_add
		// and is_modify.
		initView();

	}

	private void initView() {
		if(is_add){
			tvTitle.setText(XHCApplication.getStringResources(R.string.add_operation));
		}else{
			tvTitle.setText(XHCApplication.getStringResources(R.string.modify_operation));
		}
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		// Types 1 and 2 share the grid path and return early. Any other value, 0 included, falls
		// through to device mode.
		if(linkage_type==1||linkage_type==2){
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.GONE);
			lyGroupShow.setVisibility(View.VISIBLE);
			
			groupadpter = new SimpleListAdapter<SHLinkageEntity>(context,
					groupLinkages, R.layout.item_s_name) {

				@Override
				public void convert(CommonViewHolder viewHolder,
						SHLinkageEntity t, int position) {
					PercentLinearLayout ly_groupitem = (PercentLinearLayout) viewHolder
							.findView(R.id.layout_common_item);
					LayoutParams ly_itemparams = (LayoutParams) ly_groupitem
							.getLayoutParams();
					// Each row is a ninth of the container's height, read when the row is bound,
					// so about nine rows fill the visible area.
					ly_itemparams.height = lyGroupShow.getHeight() / 9;
					ly_groupitem.setLayoutParams(ly_itemparams);

					TextView tvGroupName = (TextView) viewHolder
							.findView(R.id.tv_common_name);
					if (t != null) {
						
						tvGroupName.setText(t.getLinkagename());
					}
				}
			};
			gridView.setAdapter(groupadpter);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final JSONObject dev_opt = new JSONObject();
					// A group linkage takes controltype 65535; a scene takes 233 for id 0, 232 for
					// id 1 and 225 otherwise.
					final int controltype = linkage_type == 1 ? 65535 : groupLinkages.get(position).getLinkageid() == 0 ? 233
							: groupLinkages.get(position).getLinkageid() == 1 ? 232 : 225;
					try {
						// For group or scene entries, "deviceid" carries the chosen linkage's or
						// scene's id. Address and state fields stay empty.
						dev_opt.put("deviceid", groupLinkages.get(position).getLinkageid());
						dev_opt.put("extreadd", "");
						dev_opt.put("netaddr", 0);
						dev_opt.put("dev_key", 0);
						dev_opt.put("controltype", controltype);
						dev_opt.put("states", "");
						dev_opt.put("delay", 0);
						// linkexeclid is sent only when editing an existing action, so the existing
						// execution entry is the one updated.
						if(is_modify&&!is_add){
							dev_opt.put("linkexeclid",linkageOptEntity.getLinkexeclid());
						}
						JSONArray exeupdateArray = new JSONArray();
						exeupdateArray.put(dev_opt);
					 
						 // The two array arguments are used as add and update lists: an add to an
						 // existing linkage fills the first and leaves the second null, and an
						 // edit does the reverse.
						 if (is_modify) {
								SmallHostRepository.getInstance().modifyLinkage(
										linkageId, "", null, null, null,is_add?exeupdateArray:null,
										is_add?null:exeupdateArray, null,
										new ResultCallback() {

											@Override
											public void onFailure(String message, Object response) {
											}
											
											@Override
											public void onSuccess(Object response) {
												ToastUtil.showTextToast(
														context,
														XHCApplication
																.getStringResources(R.string.detail_modify_success));
												 try {
														JSONObject resultObj = new JSONObject(
																response.toString());
														// The server's reply carries the execution id in its
														// first add or update entry; copying it lets the
														// returned entity refer to the stored action. If
														// parsing fails, the previous id stays.
														if (is_add) {
															JSONArray exeaddlist = resultObj.getJSONArray("exeaddlist");
															if (exeaddlist.length() > 0) {
																JSONObject newLinkaddObj=new JSONObject();
																newLinkaddObj=exeaddlist.getJSONObject(0);
																linkageOptEntity.setLinkexeclid(newLinkaddObj.getInt("linkexeclid"));
															}
														} else {
															JSONArray exeupdatelist = resultObj.getJSONArray("exeupdatelist");
															if (exeupdatelist.length() > 0) {
																JSONObject newLinkaddObj=new JSONObject();
																newLinkaddObj=exeupdatelist.getJSONObject(0);
																linkageOptEntity.setLinkexeclid(newLinkaddObj.getInt("linkexeclid"));
															}
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												 	// The result entity is built from the tapped grid
												 	// entry, not from linkageOptEntity, with the control
												 	// type chosen above.
												 	SHLinkageOptEntity dev_opt_entity = new SHLinkageOptEntity();
													dev_opt_entity.setControltype(controltype);
													dev_opt_entity.setDeviceName(groupLinkages.get(position).getLinkagename());
													dev_opt_entity.setDeviceid(groupLinkages.get(position).getLinkageid());
													dev_opt_entity.setLinkexeclid(linkageOptEntity.getLinkexeclid());
													dev_opt_entity.setLinkageid(linkageId);
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putSerializable("dev_opt_entity",
															dev_opt_entity);
													bundle.putBoolean(
															"is_modify", true);
													bundle.putBoolean(
															"is_add",is_add);
													intent.putExtra("dev_opt_bundle", bundle);
													// change_type tells the caller whether a group (1)
													// or a scene (2) entry was chosen.
													intent.putExtra("change_type", linkage_type);
													SHLinkageTimerDevActivity.this.setResult(Activity.RESULT_OK, intent);
													SHLinkageTimerDevActivity.this.finish();
											}
										}, true, 3000L, "");
							} else {
								// Outside modify mode, the array goes in the same position that
								// the is_add case uses, so the server treats it as a new action.
								SmallHostRepository.getInstance().modifyLinkage(
										linkageId,
										"",
										null,
										null,
										null,
										exeupdateArray, null, null,
										new ResultCallback() {

											@Override
											public void onFailure(String message, Object response) {
											}

											@Override
											public void onSuccess(Object response) {
												ToastUtil.showTextToast(
														context,
														XHCApplication
																.getStringResources(R.string.tip_add_success));
												SHLinkageOptEntity dev_opt_entity = new SHLinkageOptEntity();
												dev_opt_entity.setControltype(controltype);
												dev_opt_entity.setDeviceName(groupLinkages.get(position).getLinkagename());
												dev_opt_entity.setDeviceid(groupLinkages.get(position).getLinkageid());
												
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putSerializable("dev_opt_entity",
														dev_opt_entity);

												// Only this path and the adding paths also return
												// the raw action JSON alongside the entity.
												bundle.putString(
														"dev_opt_json",
														dev_opt.toString());
												bundle.putBoolean(
														"is_modify", false);
												bundle.putBoolean(
														"is_add",true);

												intent.putExtra("dev_opt_bundle", bundle);
												intent.putExtra("change_type", linkage_type);
												SHLinkageTimerDevActivity.this.setResult(Activity.RESULT_OK, intent);
												SHLinkageTimerDevActivity.this.finish();
											}
										}, true, 3000L, "");

							}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				
			});
			return;
		}
		// Device mode starts here. An empty room list leaves roomid_selected at 0, and the empty
		// view is shown below.
		roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			roomList = new ArrayList<>();
		}else if(roomList.size()>0){
			roomid_selected = roomList.get(0).getRoomid();
		}
		devRoomList = new ArrayList<>();
		devList = new ArrayList<>();
		List<SHDeviceInfoEntity> devs = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
		if (devs == null) {
			devs = new ArrayList<>();
	 
		}
		// Only the eleven listed device types can become timer actions; initData applies the same
		// filter.
		for (int i = 0; i < devs.size(); i++) {
			if (devs.get(i).getDev_type() == SHDevType.Light1.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light2.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light3.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light4.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Socket.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()) {
				devList.add(devs.get(i));
			}
		}
		
		boolean is_have_dev=false;
		
		// The first room's devices form the initial list. A device with room id 0 counts as
		// unassigned: it neither sets is_have_dev nor appears.
		if (devList != null && roomList.size() > 0) {
			roomid_selected = roomList.get(0).getRoomid();
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).getRoomid() != 0) {
					is_have_dev=true;
					if(is_modify){
						if(roomid_selected==devList.get(i).getRoomid()){
							devRoomList.add(devList.get(i));
						}
					}else{
						if (devList.get(i).getRoomid() == roomid_selected) {
							devRoomList.add(devList.get(i));
						}
					}
				}
			}
		}
		
		// The empty view replaces the list when there are no rooms or no device is assigned to any
		// room.
		if(roomList.size()==0||!is_have_dev){
			lyDevNull.setVisibility(View.VISIBLE);
			lyDevShow.setVisibility(View.GONE);
		}else{
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		}
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList,
				R.layout.item_s_linkage_timer_dev) {

			@Override
			public void convert(CommonViewHolder viewHolder,
					final SHDeviceInfoEntity t, final int position) {
				PercentLinearLayout ly_item = (PercentLinearLayout) viewHolder
						.findView(R.id.ly_linkage_group_setting);
				LayoutParams ly_itemparams = (LayoutParams) ly_item
						.getLayoutParams();
				ly_itemparams
						.height = (int) (ScreenUtil.getScreenHeight(SHLinkageTimerDevActivity.this.context) * 0.12);
				ly_item.setLayoutParams(ly_itemparams);

				TextView tvDevName = (TextView) viewHolder
						.findView(R.id.tv_dev_name);
				ImageView ivAdd = (ImageView) viewHolder
						.findView(R.id.iv_linkage_add);
				TextView tvDevStateName = (TextView) viewHolder
						.findView(R.id.tv_dev_state_name);
				final PercentLinearLayout lySelect = (PercentLinearLayout) viewHolder
						.findView(R.id.ly_linkage_select);
				PercentLinearLayout lyMore = (PercentLinearLayout) viewHolder
						.findView(R.id.ly_linkage_more);
				final CheckSwitchButton cbState = (CheckSwitchButton) viewHolder.findView(R.id.cb_dev_state);
				if (t != null) {
					// When adding, every row shows the add icon. Otherwise only the edited device
					// shows the selected icon, and its switch starts from the stored "power" value
					// ("on" checks it).
					if (is_add) {
						ivAdd.setImageResource(R.drawable.s_linkage_add);
					} else {
						if(select_dev_id==t.getDeviceid()){
							ivAdd.setImageResource(R.drawable.s_scene_select);
							if (linkageOptEntity != null) {
								try {
									JSONObject stateJson = new JSONObject(linkageOptEntity.getStates());
										if(stateJson.has("power")){
											if("on".equals(stateJson.getString("power"))){
												cbState.setSwitchStatus(true);
											}else{
												cbState.setSwitchStatus(false);
											}
										}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							ivAdd.setImageResource(R.drawable.s_scene_unselect);
						}
						
					}
					tvDevName.setText(t.getDevicename());
					// The six on/off types get an inline switch; the rest get a "more" row whose
					// label names the chosen function.
					if (t.getDev_type() == SHDevType.Light1.getTypeValue()
							|| t.getDev_type() == SHDevType.Light2.getTypeValue()
							|| t.getDev_type() == SHDevType.Light3.getTypeValue()
							|| t.getDev_type() == SHDevType.Light4.getTypeValue()
							|| t.getDev_type() == SHDevType.Curtain.getTypeValue()
							|| t.getDev_type() == SHDevType.Socket.getTypeValue()) {
						lyMore.setVisibility(View.GONE);
						cbState.setVisibility(View.VISIBLE);
						
					} else {
						cbState.setVisibility(View.GONE);
						lyMore.setVisibility(View.VISIBLE);
						SHDevOptEntity dev_func_entity =null;
						// For the edited device, the label is worked out from its stored states
						// and dev_controltype; other devices use their own control type, or 241
						// when that is 0.
						if(select_dev_id==t.getDeviceid()){
							AcStateHelper acStateHelper = new AcStateHelper();
							dev_func_entity = acStateHelper.queryDevFuncByState(
									dev_controltype, t.getDev_type(),
									linkageOptEntity.getStates());
						}else{
							AcStateHelper acStateHelper = null;
							if (t.getControltype() != 0) {
								acStateHelper = new AcStateHelper();
								dev_func_entity = acStateHelper.queryDevFuncByDevice(
										t.getControltype(), t);
							} else {
								acStateHelper = new AcStateHelper();
								dev_func_entity = acStateHelper.queryDevFuncByDevice(
										241, t);
							}
						}
				
						// The shown text is the function name passed through
						// GlobalConstant.takeDo.
						tvDevStateName.setText(GlobalConstant
								.takeDo(dev_func_entity.getDev_func_name()));
						
					}
				}
				lyMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup opens with 241 unless this is the edited device; in that case
						// the stored states are first copied onto the row's device so the popup
						// starts from them.
						int control_type = 241;
						if(select_dev_id==t.getDeviceid()){
							control_type = dev_controltype;
							t.setStates(linkageOptEntity.getStates());
						}
						shDevoptDialog = new DevOptSelectPopup();
						shDevoptDialog.showDevOptSelectPopup(
								SHLinkageTimerDevActivity.this.context,
								control_type,is_modify,
								t, tvTitle, new PopupClickListener() {

									@Override
									public void onClick(PopupWindow moreWindow, Object object) {
										if (object != null) {
											SHDeviceInfoEntity devinfoEntity=(SHDeviceInfoEntity) object;
											t.setStates(devinfoEntity.getStates());
											// linkageOptEntity's states and dev_controltype change
											// only when the popup's device is the one being edited.
											t.setControltype(devinfoEntity.getControltype());
											if(select_dev_id==devinfoEntity.getDeviceid()){
												linkageOptEntity.setStates(devinfoEntity.getStates());
												dev_controltype=devinfoEntity.getControltype();
											}
											// Writing the updated device back into its row and
											// refreshing reruns convert, so the label shows the
											// newly picked function.
											devRoomList.set(position, t);
											adapter.setmDatas(devRoomList);
											adapter.notifyDataSetChanged();
										}
									}
								});

					}
				});
				lySelect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final JSONObject dev_opt = new JSONObject();
						try {
							// A device action carries the row's own address fields, unlike grid
							// entries, which leave them empty.
							dev_opt.put("deviceid", t.getDeviceid());
							dev_opt.put("extreadd", t.getExtreadd());
							dev_opt.put("netaddr", t.getNetaddr());
							dev_opt.put("dev_key", t.getDev_key());
							// With the switch visible, "power" is merged into the existing states
							// JSON and other keys are kept, e.g. {"power":"off","x":1} with the
							// switch on becomes {"power":"on","x":1}.
							if(cbState.getVisibility()==View.VISIBLE){
								JSONObject stateJson=new JSONObject(t.getStates());
								stateJson.put("power",cbState.isChecked()?"on":"off");
								t.setStates(stateJson.toString());
								dev_opt.put("states", stateJson.toString());
							}else{
								dev_opt.put("states", t.getStates());
							}
							int controltype = t.getControltype();
							// no control type yet: derive it from the switch state
							if (controltype == 0) {
								// Worked values: a curtain with the switch off gets 194 and with
								// it on gets 192; any other type gets 240 when on and 241 when
								// off. The power key is written into the states again, so "more"
								// devices with no control type also get it.
								if ((t.getDev_type() == SHDevType.Curtain
										.getTypeValue())) {
									if (cbState.isChecked()) {
										controltype = 192;
									} else {
										controltype = 194;
									}
								} else if (cbState.isChecked()) {
									controltype = 240;
								} else {
									controltype = 241;
								}
								JSONObject stateJson=new JSONObject(t.getStates());
								stateJson.put("power",cbState.isChecked()?"on":"off");
								t.setStates(stateJson.toString());
								dev_opt.put("states", stateJson.toString());
							}
							dev_opt.put("controltype", controltype);
							dev_opt.put("delay", 0);
							if(is_modify&&!is_add){
								dev_opt.put("linkexeclid",linkageOptEntity.getLinkexeclid());
							}
							
							JSONArray exeupdateArray = new JSONArray();
							exeupdateArray.put(dev_opt);
						 
							 if (is_modify) {
									
									// linkageOptEntity is filled before the request so the success
									// handler can return it. If no room was tapped, the name falls
									// back to the first room's name.
									linkageOptEntity.setControltype(controltype);
									linkageOptEntity.setDeviceName(t.getDevicename());
									if(StringValidator.isEmptyOrNull(select_roomname)){
										linkageOptEntity.setRoomName(roomList.get(0).getRoomname());
									}else{
										linkageOptEntity.setRoomName(""+select_roomname);
									}
									linkageOptEntity.setRoomId(t.getRoomid());
									linkageOptEntity.setDelay(0);
									linkageOptEntity.setDeviceid(t
											.getDeviceid());
									linkageOptEntity.setDev_type(t.getDev_type());
									linkageOptEntity.setStates(t.getStates());
									// Add and update lists are used as in the grid path: adds go
									// first and updates second.
									SmallHostRepository.getInstance().modifyLinkage(
											linkageId, "", null, null, null,is_add?exeupdateArray:null,
											is_add?null:exeupdateArray, null,
											new ResultCallback() {

												@Override
												public void onFailure(String message, Object response) {
												}

												@Override
												public void onSuccess(Object response) {
													try {
														JSONObject resultObj = new JSONObject(
																response.toString());
														if (is_add) {
															ToastUtil.showTextToast(
																	SHLinkageTimerDevActivity.this.context,
																	XHCApplication
																			.getStringResources(R.string.tip_add_success));
															JSONArray exeaddlist = resultObj.getJSONArray("exeaddlist");
															if (exeaddlist.length() > 0) {
																JSONObject newLinkaddObj=new JSONObject();
																newLinkaddObj=exeaddlist.getJSONObject(0);
																linkageOptEntity.setLinkexeclid(newLinkaddObj.getInt("linkexeclid"));
															}
														} else {
															ToastUtil.showTextToast(
																	SHLinkageTimerDevActivity.this.context,
																	XHCApplication
																			.getStringResources(R.string.detail_modify_success));
															JSONArray exeupdatelist = resultObj.getJSONArray("exeupdatelist");
															if (exeupdatelist.length() > 0) {
																JSONObject newLinkaddObj=new JSONObject();
																newLinkaddObj=exeupdatelist.getJSONObject(0);
																linkageOptEntity.setLinkexeclid(newLinkaddObj.getInt("linkexeclid"));
															}
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

													// Unlike the grid path, this result carries no
													// change_type extra.
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putSerializable("dev_opt_entity",
															linkageOptEntity);
													bundle.putBoolean(
															"is_modify", true);
													if(is_add){
														bundle.putString(
																"dev_opt_json",
																dev_opt.toString());
													}
													bundle.putBoolean(
															"is_add",is_add);
													intent.putExtra("dev_opt_bundle", bundle);
													SHLinkageTimerDevActivity.this.setResult(Activity.RESULT_OK, intent);
													SHLinkageTimerDevActivity.this.finish();
												}
											}, true, 3000L, "");
								} else {
									// Outside modify mode, nothing is sent to the server; a new
									// entity and the action JSON go straight back to the caller.
									SHLinkageOptEntity linkageOpt=new SHLinkageOptEntity();
									linkageOpt.setControltype(controltype);
									linkageOpt.setDeviceName(t.getDevicename());
									linkageOpt.setRoomName(""+select_roomname);
									
									linkageOpt.setRoomId(t.getRoomid());
									linkageOpt.setDelay(0);
									linkageOpt.setDeviceid(t
											.getDeviceid());
									linkageOpt.setDev_type(t.getDev_type());
									linkageOpt.setStates(t.getStates());
									  
								
										List<JSONArray> actionList=new ArrayList<>();
										actionList.add(exeupdateArray);
									
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("dev_opt_entity",
											linkageOpt);

									bundle.putString(
											"dev_opt_json",
											dev_opt.toString());
									bundle.putBoolean(
											"is_modify", false);
									bundle.putBoolean(
											"is_add",true);

									intent.putExtra("dev_opt_bundle", bundle);
									SHLinkageTimerDevActivity.this.setResult(Activity.RESULT_OK, intent);
									SHLinkageTimerDevActivity.this.finish();

								}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context,
				roomList, R.layout.item_s_dev_room_list2) {

			@Override
			public void convert(CommonViewHolder viewHolder,
					SHRoomInfoEntity t, int position) {
				PercentLinearLayout ly_roomitem = (PercentLinearLayout) viewHolder
						.findView(R.id.layout_dev_room_item);
				LayoutParams ly_itemparams = (LayoutParams) ly_roomitem
						.getLayoutParams();
				// Each room tab is the screen width divided by 4.5, e.g. 240 px on a 1080 px wide
				// screen, so about four and a half tabs are visible; its height matches the strip.
				ly_itemparams.width = (int) (ScreenUtil
						.getScreenWidth(SHLinkageTimerDevActivity.this.context) * 1 / 4.5);
				ly_itemparams.height = roomListView.getHeight();
				ly_roomitem.setLayoutParams(ly_itemparams);

				TextView tvRoomName = (TextView) viewHolder
						.findView(R.id.tv_room_name);
				View roomSelect = viewHolder.findView(R.id.v_room_select);
				if (t != null) {
					tvRoomName.setText(t.getRoomname());
					// Only the tab at room_selected shows the marker; the click handler updates it
					// and refreshes.
					roomSelect
							.setVisibility(room_selected == position ? View.VISIBLE
									: View.GONE);
				}
			}
		};
		roomListView.setAdapter(roomadpter);
		roomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a room refreshes the tab markers, then rebuilds devRoomList in place for
				// that room.
				room_selected = position;
				roomadpter.notifyDataSetChanged();
				roomid_selected = roomList.get(position).getRoomid();
				select_roomname=roomList.get(position).getRoomname();
				if (devRoomList != null) {
					devRoomList.clear();
				} else {
					devRoomList = new ArrayList<>();
				}
				// In modify mode, the edited device goes first and the room's other devices follow
				// in cache order, e.g. devices A, B, C with B edited show as B, A, C.
				List<SHDeviceInfoEntity> temp_selectDevList=new ArrayList<>();
				for (int i = 0; i < devList.size(); i++) {
					if (is_modify) {
						if (roomid_selected==devList.get(i).getRoomid()) {
							if(linkageOptEntity.getDeviceid()==devList.get(i)
									.getDeviceid()){
								devRoomList.add(devList.get(i));
							}else{
								temp_selectDevList.add(devList.get(i));
							}
						}
					}else{
						if (devList.get(i).getRoomid() == roomid_selected) {
							devRoomList.add(devList.get(i));
						}
					}
				}
				if (is_modify) {
					devRoomList.addAll(temp_selectDevList);
				}
				// The rebuilt list is handed back to the adapter before the refresh, so the rows
				// show the new room.
				adapter.setmDatas(devRoomList);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A new popup is created on each "more" tap and kept here.
	 */
	private DevOptSelectPopup shDevoptDialog;

	/**
	 * Runs on every resume. It rebuilds the room and device lists from the cache, but only in
	 * device mode (type 0).
	 */
	private void initData() {
		if(linkage_type!=0){
			return;
		}
		roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			roomList = new ArrayList<>();
		}else if(roomList.size()>0){
			// When editing, the room holding the edited action is chosen. If none matches, the
			// previous room selection stays.
			if(is_modify&&!is_add){
				for(int i=0;i<roomList.size();i++){
					if(linkageOptEntity.getRoomId()==roomList.get(i).getRoomid()){
						roomid_selected=roomList.get(i).getRoomid();
						select_roomname=roomList.get(i).getRoomname();
						room_selected=i;
						
						break;
					}
				}
			}else{
				// Keeps a stale index in range, e.g. room_selected 3 with two cached rooms falls
				// back to 0.
				if(room_selected>=roomList.size()){
					room_selected=0;
				}
				roomid_selected = roomList.get(room_selected).getRoomid();
				select_roomname=roomList.get(room_selected).getRoomname();
			}
		}
		// The room adapter is refreshed only if initView created it.
		if(roomadpter!=null){
			roomadpter.setmDatas(roomList);;
			roomadpter.notifyDataSetChanged();
		}

		// The device list for the room is cleared in place before it is rebuilt.
		if (devRoomList != null) {
			devRoomList.clear();
		} else {
			devRoomList = new ArrayList<>();
		}
		if (devList != null) {
			devList.clear();
		}

		// devList is rebuilt from the cache each time, so devices added or removed elsewhere show
		// up.
		devList = new ArrayList<>();
		List<SHDeviceInfoEntity> devs = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");
		if (devs == null) {
			devs = new ArrayList<>();
		}

		for (int i = 0; i < devs.size(); i++) {
			if (devs.get(i).getDev_type() == SHDevType.Light1.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light2.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light3.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Light4.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()||
					devs.get(i).getDev_type() == SHDevType.Socket.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.Thermostat.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.FreshWind.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.FloorWarm.getTypeValue()
					||devs.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()) {
				devList.add(devs.get(i));
			}
		}
		boolean is_have_dev=false;
		if (devList != null) {
			List<SHDeviceInfoEntity> temp_selectDev=new ArrayList<>();
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).getRoomid() != 0) {
					is_have_dev=true;
					if(is_modify){
						if(roomid_selected==devList.get(i).getRoomid()){
							if(linkageOptEntity.getDeviceid()==devList.get(i).getDeviceid()){
								devRoomList.add(devList.get(i));
							}else{
								temp_selectDev.add(devList.get(i));
							}
						}
					}else{
						if (devList.get(i).getRoomid() == roomid_selected) {
							devRoomList.add(devList.get(i));
						}
					}
				}
			}
			// The edited device is placed first, as in the room click handler.
			if(is_modify){
				devRoomList.addAll(temp_selectDev);
			}
		}
		// Unlike initView, only assigned devices decide the empty view here; with no rooms,
		// roomid_selected keeps its earlier value.
		if(!is_have_dev){
			lyDevNull.setVisibility(View.VISIBLE);
			lyDevShow.setVisibility(View.GONE);
		}else{
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		}
		// The adapter exists because initView builds it for every type except 1 and 2, and this
		// method returns early for all nonzero types.
		adapter.setmDatas(devRoomList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the left tab finishes the screen; other injected click targets fall to the default
	 * branch and do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_left_tab:
			context.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up cache changes made while another screen was on top.
		initData();
	}

	@Override
	public void onbackForward() {
		// Pops the top entry from the support fragment back stack of the context activity.
		context.getSupportFragmentManager().popBackStack();
	}

	

}
