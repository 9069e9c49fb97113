/*
 * Shows the details of one environment-triggered linkage: the trigger device, the condition it
 * watches, and the first action with its device, room and status. onCreateView binds the views and
 * prepares the room and device lists in initView. It then reads the linkage and any group linkages
 * from the arguments and calls initSetInfo. That load's success callback chains to initOptInfo,
 * and both callbacks read devList, roomList and groupLinkages, so those must be set up first.
 * While attached to an S_BaseManageActivity it receives that activity's back presses, which pop
 * the fragment back stack.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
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
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left tab click and the back listener both pop the support fragment back stack.
 */
public class LinkageEnvDetails extends BaseFragment implements View.OnClickListener, OnBackForwardListener {

	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	PercentLinearLayout lv_left_tab;

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(id = R.id.ly_grouplinkage_show, click = "onClick")
	PercentLinearLayout lyGroupShow;

	@ViewInject(id = R.id.gv_group_select)
	GridView gridView;

	/**
	 * Starts empty and may be replaced from the arguments; onCreateView turns a null list back
	 * into an empty one so the id matching in initOptInfo never meets null.
	 */
	private List<SHLinkageEntity> groupLinkages = new ArrayList<SHLinkageEntity>();

	private FragmentManager fragmentManager;

	private FragmentTransaction transaction;
	private SHLinkageEntity linkageEntity;
	private List<SHLinkageSetEntity> setEntities;
	/**
	 * Created empty in initView and replaced by each actions response, so it always holds the
	 * latest load's list.
	 */
	private List<SHLinkageOptEntity> optEntities;
	private List<SHRoomInfoEntity> roomList;
	private List<SHDeviceInfoEntity> devList;

	@ViewInject(id = R.id.tv_env_condition)
	TextView tvCondition;

	@ViewInject(id = R.id.tv_env_condition_type)
	TextView tvConditionType;

	@ViewInject(id = R.id.tv_linkage_room)
	TextView tv_linkage_room;

	@ViewInject(id = R.id.tv_linkage_name)
	TextView tv_linkage_name;

	@ViewInject(id = R.id.tv_linkage_state)
	TextView tv_linkage_state;

	@ViewInject(id = R.id.tv_trigger_dev)
	TextView tv_trigger_dev;

	/**
	 * First element of the loaded sets; its states JSON decides which condition row is shown.
	 */
	private SHLinkageSetEntity linkageSetEntity;
	private int time_start_h;
	private int time_start_min;
	private int time_end_h;
	private int time_end_min;

	/**
	 * Only the field matching the key found in the states JSON is set by initSetInfo; the others
	 * keep their previous value.
	 */
	private int tempmin;
	private int tempmax;
	private int humimin;
	private int humimax;
	private int pm25;
	private int co2;
	private int ch2o;

	/**
	 * Level labels indexed by the co2 and ch2o values, so those values must lie in 0..3. Field
	 * initializers run during construction, so takeString needs the application's string resources
	 * available by then.
	 */
	private String[] contionArray = new String[] { takeString(R.string.env_low), takeString(R.string.env_middle),
			takeString(R.string.env_high), takeString(R.string.env_vhight) };

	/**
	 * PM2.5 labels indexed by the pm25 value, also in 0..3; for example 1 gives the env_good text.
	 */
	private String[] contionArray2 = new String[] { takeString(R.string.env_excellent),
			takeString(R.string.env_good), takeString(R.string.env_medium), takeString(R.string.env_bad) };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only an S_BaseManageActivity host gets the back listener and interception flag; onDetach
		// clears both under the same check, so the two must stay paired.
		if (activity instanceof S_BaseManageActivity) {
			((S_BaseManageActivity) activity).setBackListener(this);
			((S_BaseManageActivity) activity).setInterception(true);
		}
	}

	@Override
	public void onbackForward() {
		context.getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		}
	}

	protected void registerListeners() {

	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_linkage_env_detail, container, false);
		// Fills the @ViewInject fields from the inflated layout; it must run before initView,
		// which writes to tvTitle.
		BaseActivity.initInjectedView(this, view);
		fragmentManager = context.getSupportFragmentManager();
		Bundle bundle = getArguments();
		// Runs before the arguments are read, so the generic title it sets is overwritten by the
		// linkage name when a bundle is present.
		initView();
		if (bundle != null) {
			linkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
			tvTitle.setText(linkageEntity.getLinkagename());
			groupLinkages = (List<SHLinkageEntity>) bundle.getSerializable("group_linkage_list");
			// The group list is optional in the arguments; null becomes an empty list so later
			// loops need no null checks.
			if (groupLinkages == null) {
				groupLinkages = new ArrayList<SHLinkageEntity>();
			}
		}
		registerListeners();
		// Starts the chained loads: the trigger settings first, then the actions from inside that
		// success callback.
		initSetInfo();
		return view;
	}

	/**
	 * Loads the linkage's actions and labels each one. An entry with control type 65535 takes the
	 * name of the group linkage whose id equals its device id. Any other entry takes its name and
	 * type from the devList entry with the same id, plus that device's room id and name from
	 * roomList. For example, an action with device id 12, matched to a device in room 3 whose
	 * roomList name is "Kitchen", gets room name Kitchen. Only the first action is then displayed.
	 */
	private void initOptInfo() {
		if (linkageEntity == null) {
			return;
		}

		SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(),
				new ResultCallback() {
					@Override
					public void onSuccess(Object responseObj) {
						optEntities.clear();
						optEntities = (List<SHLinkageOptEntity>) responseObj;

						if (optEntities != null) {
							if (optEntities != null) {
								for (int i = 0; i < optEntities.size(); i++) {
									if (optEntities.get(i).getControltype() == 65535) {

										// The loop has no break, so if several group linkages
										// share the id, the last match wins; the device and room
										// loops behave the same way.
										for (int k = 0; k < groupLinkages.size(); k++) {
											if (optEntities.get(i).getDeviceid() == groupLinkages.get(k).getLinkageid()) {
												optEntities.get(i).setDeviceName(groupLinkages.get(k).getLinkagename());
											}
										}

									} else {

										for (int j = 0; j < devList.size(); j++) {
											if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
												optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
												optEntities.get(i).setDev_type(devList.get(j).getDev_type());
												for (int p = 0; p < roomList.size(); p++) {
													if (devList.get(j).getRoomid() == roomList.get(p).getRoomid()) {
														optEntities.get(i).setRoomId(roomList.get(p).getRoomid());
														optEntities.get(i).setRoomName(roomList.get(p).getRoomname());
													}
												}
											}
										}
									}

								}

								// This second pass runs the device lookup again for every entry
								// except the 65535 ones, so the group name set above is kept.
								for (int i = 0; i < optEntities.size(); i++) {
									if (optEntities.get(i).getControltype() == 65535) {
										continue;
									}

									for (int j = 0; j < devList.size(); j++) {
										if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
											optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
											optEntities.get(i).setDev_type(devList.get(j).getDev_type());
											for (int p = 0; p < roomList.size(); p++) {
												if (devList.get(j).getRoomid() == roomList.get(p).getRoomid()) {
													optEntities.get(i).setRoomId(roomList.get(p).getRoomid());
													optEntities.get(i).setRoomName(roomList.get(p).getRoomname());
												}
											}
										}
									}

								}

							} else {
								optEntities = new ArrayList<SHLinkageOptEntity>();
							}
							// Every action is labelled, but only the first drives the three text
							// views.
							if (optEntities.size() > 0) {
								// These four control types use the group-linkage layout: the room
								// line is hidden and the status is the fixed action-link text.
								if (optEntities.get(0).getControltype() == 65535 || optEntities.get(0).getControltype() == 225
										|| optEntities.get(0).getControltype() == 232
										|| optEntities.get(0).getControltype() == 233) {
									// 组联动
									tv_linkage_name.setText(XHCApplication.getStringResources(R.string.group_linkage) + "："
											+ optEntities.get(0).getDeviceName());
									tv_linkage_room.setVisibility(View.GONE);
									tv_linkage_room.setText("");
									tv_linkage_state
											.setText(XHCApplication.getStringResources(R.string.linkage_status)
													+ XHCApplication.getStringResources(R.string.action_link));
								} else {
									tv_linkage_name.setText(XHCApplication.getStringResources(R.string.device) + "："
											+ (optEntities.get(0).getDeviceName() == null ? "" : optEntities.get(0).getDeviceName()));
									tv_linkage_room.setVisibility(View.VISIBLE);
									tv_linkage_room.setText(XHCApplication.getStringResources(R.string.linkage_location)
											+ (optEntities.get(0).getRoomName() == null ? "" : optEntities.get(0).getRoomName()));
									try {

										// Looks up the function name for the control type, device
										// type and states. The surrounding catch swallows any
										// exception here or below, leaving the status text at
										// whatever was last set.
										SHDevOptEntity devOptEntity = new AcStateHelper().queryDevFuncByState(optEntities.get(0).getControltype(),
												optEntities.get(0).getDev_type(), optEntities.get(0).getStates());

										tv_linkage_state
												.setText(XHCApplication.getStringResources(R.string.linkage_status) + GlobalConstant.takeDo(devOptEntity.getDev_func_name()));

										// The IR power on and off types replace the status with a
										// fixed word. The IR control type parses the states:
										// device_id 1 shows the IR status, and any other value
										// shows the wind direction.
										if (optEntities.get(0).getControltype()
												== SHDevControl.IirPowerOn.getTypeValue()) {
											tv_linkage_state.setText(GlobalConstant.takeDo("开"));
										} else if (optEntities.get(0).getControltype()
												== SHDevControl.IirPowerOff.getTypeValue()) {
											tv_linkage_state.setText(GlobalConstant.takeDo("关"));
										} else if (optEntities.get(0).getControltype()
												== SHDevControl.IirControl.getTypeValue()) {
											try {
												JSONObject jsonObject = new JSONObject(optEntities.get(0)
														.getStates());
												// States without a "device_id" key throw
												// JSONException, which is printed and leaves the
												// generic status text in place.
												if(jsonObject.getInt("device_id") == 1)
													AcStateHelper.showIirStatus(optEntities
															.get(0).getStates(), tv_linkage_state);
												else AcStateHelper.showWindDirection(optEntities
														.get(0).getStates(), tv_linkage_state);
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
					public void onFailure(String statusCode, Object error) {

					}

				}, true, 3000, "");
	}

	/**
	 * Loads the trigger settings for the linkage, shows the trigger device and condition from the
	 * first entry, then calls initOptInfo. On failure nothing is shown and the actions are never
	 * loaded.
	 */
	private void initSetInfo() {
		if (linkageEntity == null) {
			return;
		}
		SmallHostRepository.getInstance().loadLinkageSets("0", linkageEntity.getLinkageid(),
				new ResultCallback() {
					@Override
					public void onSuccess(Object responseObj) {
						setEntities = (List<SHLinkageSetEntity>) responseObj;
						if (setEntities.size() > 0) {
							linkageSetEntity = setEntities.get(0);

							// Looks for an AirNutS1 or AirNutS2 device with the set's device id;
							// the text it sets is replaced right after by the set's own device
							// name.
							for (int j = 0; j < devList.size(); j++) {
								if (devList.get(j).getDev_type() == SHDevType.AirNutS1.getTypeValue()
										|| devList.get(j).getDev_type() == SHDevType.AirNutS2.getTypeValue())
									if (devList.get(j).getDeviceid() == linkageSetEntity.getDeviceid()) {
										tv_trigger_dev.setText("" + devList.get(j).getDevicename());
										break;
									}
							}

							tv_trigger_dev.setText(linkageSetEntity.getDevicename());

							JSONObject jsonObject;

							try {
								// Keys are checked in a fixed order: the temperature pair, the
								// humidity pair, pm25, co2, then ch2o, and the first present wins.
								// For example, {"tempmin":18,"tempmax":26} shows "18℃ ~ 26℃".
								jsonObject = new JSONObject(linkageSetEntity.getStates());

								// Both bounds are required; a state with only one of them falls
								// through to the humidity check.
								if (jsonObject.has("tempmin") && jsonObject.has("tempmax")) {
									tempmin = jsonObject.getInt("tempmin");
									tempmax = jsonObject.getInt("tempmax");
									tvConditionType.setText(XHCApplication.getStringResources(R.string.tv_temp));
									tvCondition.setText(tempmin + "℃ ~ " + tempmax + "℃");
								} else {
									if (jsonObject.has("humimin") && jsonObject.has("humimax")) {
										humimin = jsonObject.getInt("humimin");
										humimax = jsonObject.getInt("humimax");
										tvConditionType.setText(XHCApplication
												.getStringResources(R.string.humidity_env));
										tvCondition.setText(humimin + "% ~ " + humimax + "%");
									} else {
										if (jsonObject.has("pm25")) {
											pm25 = jsonObject.getInt("pm25");
											tvConditionType.setText("PM2.5");
											tvCondition.setText(contionArray2[pm25]);
										} else {
											if (jsonObject.has("co2")) {
												co2 = jsonObject.getInt("co2");
												tvConditionType.setText(XHCApplication
														.getStringResources(R.string.density_env));
												tvCondition.setText(contionArray[co2]);
											} else {
												if (jsonObject.has("ch2o")) {
													ch2o = jsonObject.getInt("ch2o");

													tvConditionType.setText(XHCApplication
															.getStringResources(R.string.formaldehyde_env));
													tvCondition.setText(contionArray[ch2o]);
												}

											}
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Called whether or not any set came back, so the actions load after every
						// successful settings response.
						initOptInfo();
					}

					@Override
					public void onFailure(String statusCode, Object error) {
					}
				}, true, 3000, "");
	}

	/**
	 * Sets the default title and an empty action list. It casts whatever mCache returns for the
	 * two keys to the room and device lists, and replaces null with an empty list.
	 */
	private void initView() {

		tvTitle.setText(XHCApplication.getStringResources(R.string.link_detail));

		optEntities = new ArrayList<SHLinkageOptEntity>();

		roomList = (List<SHRoomInfoEntity>) mCache.b("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			roomList = new ArrayList<SHRoomInfoEntity>();
		}
		devList = (List<SHDeviceInfoEntity>) mCache.b("com.syrora.minihostsh_dev_added_List");
		if (devList == null) {
			devList = new ArrayList<SHDeviceInfoEntity>();
		}

	}

	@Override
	public void onResume() {

		super.onResume();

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
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads and labels the actions by device and room like initOptInfo, but gives 65535 entries no
	 * special handling and updates no views.
	 */
	private void initData() {
		if (linkageEntity != null) {
			SmallHostRepository.getInstance().loadLinkageOpts("0",
					linkageEntity.getLinkageid(), new ResultCallback() {
						@Override
						public void onSuccess(Object responseObj) {
							optEntities.clear();
							optEntities = (List<SHLinkageOptEntity>) responseObj;
							if (optEntities != null) {
								for (int i = 0; i < optEntities.size(); i++) {
									for (int j = 0; j < devList.size(); j++) {
										if (optEntities.get(i).getDeviceid() == devList.get(j).getDeviceid()) {
											optEntities.get(i).setDeviceName(devList.get(j).getDevicename());
											optEntities.get(i).setDev_type(devList.get(j).getDev_type());
											for (int p = 0; p < roomList.size(); p++) {
												if (devList.get(j).getRoomid() == roomList.get(p).getRoomid()) {
													optEntities.get(i).setRoomId(roomList.get(p).getRoomid());
													optEntities.get(i).setRoomName(roomList.get(p).getRoomname());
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
						public void onFailure(String statusCode, Object error) {

						}
					}, true, 3000, "");
		}

	}

	/**
	 * Called from field initializers, so it runs while the fragment is being constructed.
	 */
	private String takeString(int id) {
		return XHCApplication.getStringResources(id);
	}

	/**
	 * Hides this fragment and adds the given one to fl_s_base in one back-stack entry, so popping
	 * it shows this fragment again. commitAllowingStateLoss lets the commit run after the activity
	 * has saved its state, but then the change may be lost on restore.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		// Arguments are attached before the commit, so they are in place when the new fragment is
		// created.
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}
}
