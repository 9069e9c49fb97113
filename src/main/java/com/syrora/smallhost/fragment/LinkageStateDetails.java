/*
 * Shows the details of one linkage: its time window, the sensor that triggers it with its security
 * modes, and the first action it performs. onCreateView injects the views, initView fills roomList
 * and devList from the cache and asks the repository to reload the devices, and then the linkage
 * and its group list are read from the arguments. 200 ms later initSetInfo loads the linkage's
 * settings, and its success callback calls initOptInfo, which loads the actions, attaches device,
 * room or group names from those shared lists and renders the first one. While attached to an
 * S_BaseManageActivity, the fragment is that activity's back listener and pops the back stack on
 * back or on the left tab.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHLinkageSetEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**联动详情*/
public class LinkageStateDetails extends BaseFragment implements View.OnClickListener, OnBackForwardListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;



	@ViewInject( click = "onClick", id = R.id.ly_grouplinkage_show)
	PercentLinearLayout lyGroupShow;
	@ViewInject(id = R.id.tv_trigger_dev)
	TextView tv_trigger_dev;

	@ViewInject(id = R.id.tv_state_opt)
	TextView tv_state_opt;

	@ViewInject(id = R.id.tv_linkage_name)
	TextView tv_linkage_name;

	@ViewInject(id = R.id.tv_linkage_room)
	TextView tv_linkage_room;

	@ViewInject(id = R.id.tv_linkage_state)
	TextView tv_linkage_state;
	
	@ViewInject(id = R.id.tv_timer_starttime)
	TextView tv_timer_starttime;
	
	@ViewInject(id = R.id.gv_group_select)
	GridView gridView;

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	
	/**
	 * Hour and minute of the start time, stored by initSetInfo from the first settings entry.
	 */
	private int time_start_h;
	private int time_start_min;
	
	private int time_end_h;
	private int time_end_min;

	/**
	 * Actions of the linkage, replaced by each loadLinkageOpts result; initView starts it as an
	 * empty list.
	 */
	private List<SHLinkageOptEntity> optEntities;
	private List<SHRoomInfoEntity> roomList;
	private List<SHDeviceInfoEntity> devList;
	/**
	 * Group linkages from the arguments, used to name actions with control type 0xFFFF; it starts
	 * non-null so that lookup can run even when no list was passed in.
	 */
	private List<SHLinkageEntity> groupLinkages = new ArrayList<SHLinkageEntity>();

	private List<SHLinkageSetEntity> setEntities;
	
	private SHLinkageSetEntity linkageSetEntity;

	private SHLinkageEntity linkageEntity;

	private String[] arryweeks ;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * Runs the delayed initSetInfo posted in onCreateView, on the looper of the thread that
	 * created the fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Loads the linkage's actions and gives each one a device name and type by matching its
	 * deviceid in devList, then a room id and name by matching that device's roomid in roomList; a
	 * null result becomes an empty list. It returns at once when no linkage was passed in.
	 */
	private void initData() {
		if (linkageEntity == null){
			return;
		}

		SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				optEntities.clear();
				optEntities = (List<SHLinkageOptEntity>) result;
				if (optEntities != null) {
					//优化联动数据显示
					for (int i = 0; i < optEntities.size(); i++) {
						for (int j = 0; j < devList.size(); j++) {
							// When more than one device or room matches, the values of the last
							// match remain.
							if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
								optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
								optEntities.get(i).setDev_type(devList.get(j).getDev_type());
								for (int k = 0; k < roomList.size(); k++) {
									if(devList.get(j).getRoomid() == roomList.get(k).getRoomid()){
										optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
										optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
									}
								}

							}
						}
					}
				} else {
					optEntities = new ArrayList<SHLinkageOptEntity>();
				}
			}

			@Override
			public void onFailure(String message, Object error) {
			}
		}, true, 3000L, "");


	}



	/**
	 * Loads the linkage's actions, names each one from groupLinkages or from devList and roomList,
	 * then writes the first action's name, room and state into the three linkage labels.
	 */
	private void initOptInfo() {
		if (linkageEntity == null){
			return;
		}
		SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
					optEntities.clear();
					optEntities = (List<SHLinkageOptEntity>) result;
					if (optEntities != null) {
						if (optEntities != null) {
							//优化联动数据显示
							for (int i = 0; i < optEntities.size(); i++) {

								// Control type 0xFFFF marks an action whose deviceid holds a group
								// linkage id, so its name comes from the linkagename of the
								// matching group linkage and not from a device.
								if(optEntities.get(i).getControltype() == 0xffff){
									for (int j = 0; j < groupLinkages.size(); j++) {
										if (optEntities.get(i).getDeviceid() == groupLinkages.get(j).getLinkageid()) {
											optEntities.get(i).setDeviceName(groupLinkages.get(j).getLinkagename());
										}
									}

								}else {
									for (int j = 0; j < devList.size(); j++) {
										if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
											optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
											optEntities.get(i).setDev_type(devList.get(j).getDev_type());
									for (int k = 0; k < roomList.size(); k++) {
										if(devList.get(j).getRoomid() == roomList.get(k).getRoomid()){
											optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
											optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
										}
									}

										}
									}

								}

							}
							//优化联动数据显示
							for (int i = 0; i < optEntities.size(); i++) {
								// This second pass repeats the device and room lookup for every
								// entry except the 0xFFFF ones; an entry that matches no device
								// keeps whatever name the response gave it.
								if (optEntities.get(i).getControltype() == 0xffff) continue;
								for (int j = 0; j < devList.size(); j++) {
									if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
										optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
										optEntities.get(i).setDev_type(devList.get(j).getDev_type());
										for (int k = 0; k < roomList.size(); k++) {
											if(devList.get(j).getRoomid() == roomList.get(k).getRoomid()){
												optEntities.get(i).setRoomId(roomList.get(k).getRoomid());
												optEntities.get(i).setRoomName(roomList.get(k).getRoomname());
											}
										}

									}
								}
							}

						} else {
							optEntities = new ArrayList<SHLinkageOptEntity>();
						}

				// Only the first action is rendered; an empty list leaves the labels as they were.
				if (optEntities.size() > 0){

					// These four control types are shown as a group linkage: the room line is
					// hidden and cleared, and the state is the fixed action_link text.
					if (optEntities.get(0).getControltype() == 0XFFFF || optEntities.get(0).getControltype() == 0XE1
							||optEntities.get(0).getControltype() == 0XE8||optEntities.get(0).getControltype() == 0XE9) {

						tv_linkage_name.setText(XHCApplication.getStringResources(R.string.group_linkage) + "：" +optEntities.get(0).getDeviceName());

						tv_linkage_room.setVisibility(View.GONE);
						tv_linkage_room.setText("");

						tv_linkage_state.setText(XHCApplication.getStringResources(R.string.linkage_status) + XHCApplication.getStringResources(R.string.action_link));
					} else {
						// Null device or room names are shown as empty text after the label.
						tv_linkage_name.setText(XHCApplication.getStringResources(R.string.device) + "：" + (optEntities.get(0).getDeviceName() == null ? "" : optEntities.get(0).getDeviceName()));
						tv_linkage_room.setVisibility(View.VISIBLE);
						tv_linkage_room.setText(XHCApplication.getStringResources(R.string.linkage_location) + (optEntities.get(0).getRoomName() == null ? "" : optEntities.get(0).getRoomName()));





					try {
						AcStateHelper acStateHelper = new AcStateHelper();
						// AcStateHelper maps the control type, device type and stored states to a
						// function entry whose name fills the state line; if it returns null or
						// throws, the outer catch keeps the text already set.
						SHDevOptEntity info = acStateHelper.queryDevFuncByState(optEntities.get(0).getControltype(), optEntities.get(0).getDev_type(), optEntities.get(0).getStates());
						tv_linkage_state.setText(XHCApplication.getStringResources(R.string.linkage_status)  + GlobalConstant.takeDo(info.getDev_func_name()));



						// IR power on and power off replace the whole state text, without the
						// linkage_status prefix. IR control parses the states as JSON and picks
						// the renderer by device_id: a device_id of 1 goes to showIirStatus, any
						// other goes to showWindDirection, and a JSON error is only printed.
						if (optEntities.get(0).getControltype()==SHDevControl.IirPowerOn.getTypeValue()){
							tv_linkage_state.setText(GlobalConstant.takeDo("开"));
						}else if (optEntities.get(0).getControltype()==SHDevControl.IirPowerOff.getTypeValue()){
							tv_linkage_state.setText(GlobalConstant.takeDo("关"));
						} else if (optEntities.get(0).getControltype()==SHDevControl.IirControl.getTypeValue()){

							try {
								JSONObject jsonObject = new JSONObject(optEntities.get(0).getStates());
								int deviceId = jsonObject.getInt("device_id");
								if (deviceId == 1){
									AcStateHelper.showIirStatus(optEntities.get(0).getStates(),tv_linkage_state);
								}else{

									AcStateHelper.showWindDirection(optEntities.get(0).getStates(),tv_linkage_state);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}




					} catch (Exception e) {

					}
					}

				}
					}

			}

			@Override
			public void onFailure(String message, Object error) {
			}
		}, true, 3000L, "");


	}


	/**
	 * Loads the linkage's settings and shows the time window and trigger sensor of the first
	 * entry. initOptInfo is called only from this success callback, after the settings are
	 * handled, so a failed settings load leaves the actions unloaded.
	 */
	private void initSetInfo(){

		if (linkageEntity == null){
			return;
		}

		SmallHostRepository.getInstance().loadLinkageSets("0", linkageEntity.getLinkageid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				setEntities = (List<SHLinkageSetEntity>) result;
				if (setEntities.size() >0){
					linkageSetEntity = setEntities.get(0);

					// Start and end are counted in minutes and split into hour and minute, e.g.
					// 545 gives 9 and 5.
					int starttime_h = linkageSetEntity.getStarttime() / 60;
					int starttime_min = linkageSetEntity.getStarttime() % 60;

					int endtime_h = linkageSetEntity.getEndtime() / 60;
					int endtime_min = linkageSetEntity.getEndtime() % 60;

					String s0 = "";
					// Values 0 to 9 get a leading zero, so 9 and 5 become 09:05; negative or
					// larger values are printed unchanged.
					if (starttime_h < 10 && starttime_h >= 0) {
						s0 = "0" + starttime_h;
					} else {
						s0 = starttime_h + "";
					}

					String s1 = "";
					if (starttime_min < 10 && starttime_min >= 0) {
						s1 = "0" + starttime_min;
					} else {
						s1 = starttime_min + "";
					}

					String s12 = s0 + ":" + s1;


					String e0 = "";
					if (endtime_h < 10 && endtime_h >= 0) {
						e0 = "0" + endtime_h;
					} else {
						e0 = endtime_h + "";
					}

					String e1 = "";
					if (endtime_min < 10 && endtime_min >= 0) {
						e1 = "0" + endtime_min;
					} else {
						e1 = endtime_min + "";
					}

					String e12 = e0 + ":" + e1;

					time_start_h = starttime_h;
					time_start_min = starttime_min;

					// Shown as start~end, for example 09:05~18:30.
					tv_timer_starttime.setText(s12+ "~" +e12);

					//获取联动触发条件
					for (int i = 0; i < devList.size(); i++) {
						// The trigger is the first device in devList that is a Sensor and has the
						// settings' deviceid; the break at the end of this branch stops the search
						// after it.
						if (devList.get(i).getDev_type() == SHDevType.Sensor.getTypeValue()&&devList.get(i).getDeviceid() == linkageSetEntity.getDeviceid()) {
							tv_trigger_dev.setText(devList.get(i).getDevicename()+"");


							List<String> list = new ArrayList<String>();


							try {


								int realvalue = 0;
								// one bit per security mode: at home, out, sleeping, linked
								for (int j = 0; j < 4; j++) {
									// Math.pow(2, j) is the mask for bit j, e.g. a security_mode
									// of 5 has bits 0 and 2 set and yields at_home and sleeping.
									realvalue = (int) Math.pow(2, j) & devList.get(i).getSecurity_mode();
									if (realvalue > 0) {
										if (j == 0) {
											list.add(XHCApplication.getStringResources(R.string.at_home));

										} else if (j == 1) {
											list.add(XHCApplication.getStringResources(R.string.go_out));

										} else if (j == 2) {
											list.add(XHCApplication.getStringResources(R.string.sleeping));

										} else if (j == 3) {
											list.add(XHCApplication.getStringResources(R.string.e_link));

										}
									}

								}



									// With all four bits set (15), only the e_link label is shown
									// and the break leaves the device loop at once.
									if (devList.get(i).getSecurity_mode() == 15){
										tv_state_opt.setText(XHCApplication.getStringResources(R.string.e_link));
										break;
									}

									// Joins the labels with 、 and skips an empty label before the
									// last one, so at_home and sleeping become at_home、sleeping.
									StringBuffer stringBuffer = new StringBuffer();
									for (int j = 0; j < list.size(); j++) {
										if (j < list.size() - 1) {

											if (StringValidator.isEmptyOrNull(list.get(j))) {

												continue;

											} else {
												stringBuffer.append(list.get(j) + "、");
											}

										} else {
											stringBuffer.append(list.get(j));
										}

									}
									tv_state_opt.setText(stringBuffer.toString() + "");




							} catch (Exception e) {

							}
							break;
						}
					}

				}
				initOptInfo();;
			}

			@Override
			public void onFailure(String message, Object error) {
			}
		}, true, 3000L, "");

	}

	/**
	 * Prepares the lists that the callbacks read: roomList and devList come from the cache or
	 * start empty, and loadDevices replaces devList when it succeeds. Because that load is
	 * asynchronous, the delayed initSetInfo may run with either the cached or the reloaded device
	 * list.
	 */
	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.link_detail));
		optEntities = new ArrayList<>();

		arryweeks = context.getResources().getStringArray(R.array.weeksArray);

		List<String> weeks = new ArrayList<String>();

		for (int i = 0; i < arryweeks.length; i++) {
			weeks.add(arryweeks[i]);
		}

		//获取房间列表
		roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");

		if (roomList == null) {
			roomList = new ArrayList<SHRoomInfoEntity>();
		}
		//获取设备列表
		devList = (List<SHDeviceInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_dev_added_List");

		if (devList == null) {
			devList = new ArrayList<SHDeviceInfoEntity>();
		}

		SmallHostRepository.getInstance().loadDevices("0",true, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				devList = (List<SHDeviceInfoEntity>) result;
			}

			@Override
			public void onFailure(String message, Object error) {
			}
		}, true, 3000L,XHCApplication.getStringResources(R.string.loading));



	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * When the host is an S_BaseManageActivity, registers this fragment as its back listener with
	 * interception switched on; onDetach clears both.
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


			// The left tab acts as a back button and pops this fragment off the back stack.
			case R.id.lv_left_tab:

				context.getSupportFragmentManager().popBackStack();

				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_linkage_state_detail, container, false);

		// Views must be injected before initView, which writes to tvTitle.
		context.initInjectedView(this, view);



		fragmentManager = context.getSupportFragmentManager();





		Bundle bundle = getArguments();
		// initView runs before the arguments are read, so the default title is replaced by the
		// linkage name when a bundle is present.
		initView();
		if (bundle != null){
			linkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
			tvTitle.setText(linkageEntity.getLinkagename());

			// A missing group list becomes an empty one, so the 0xFFFF lookup in initOptInfo can
			// iterate it.
			groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkage_list");

			if (groupLinkages == null){
				groupLinkages = new ArrayList<SHLinkageEntity>();
			}

		}
		registerListeners();
		// The whole settings-then-actions chain starts from this post, 200 ms after the view is
		// created.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initSetInfo();
			}
		},200);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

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
	 * Back handling from the host activity pops this fragment, the same as the left tab.
	 */
	@Override
	public void onbackForward() {



		context.getSupportFragmentManager().popBackStack();


	}

	protected void registerListeners() {




	}


	/**
	 * Shows targetFragment in the fl_s_base container over this one. This fragment is hidden, not
	 * removed, and the change goes on the back stack under the name fragment, so popping it
	 * returns here. The arguments are set before the commit runs, and commitAllowingStateLoss lets
	 * the commit go through even after the activity has saved its state.
	 */
	public void switchFragment(Fragment targetFragment, Bundle data) {
		transaction = fragmentManager.beginTransaction();

		transaction.hide(this);
		transaction.add(R.id.fl_s_base, targetFragment);
		transaction.addToBackStack("fragment");
		targetFragment.setArguments(data);
		transaction.commitAllowingStateLoss();
	}

}
