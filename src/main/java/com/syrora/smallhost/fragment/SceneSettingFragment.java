/*
 * Lets the user choose which devices of the SHDevType Light1 to Light4, Curtain, CurtainDuya,
 * Dimmer and Socket types in a room belong to a scene, and whether each is switched on or off.
 * initView first fills the room tabs and device list from the mCache copies. onResume then reloads
 * rooms and, inside the rooms callback, devices from SmallHostRepository. Each pass filters the
 * devices to those types and keeps the selected room's devices in devRoomList. It marks the ones
 * found in the scene's device settings from the arguments. The row's select icon adds or deletes
 * the device on the host, and its switch updates the stored control type and states.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneSettingFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.lv_dev_list)
	ListView listView;
	/**
	 * Fields tagged with click = "onClick" get this fragment's onClick as their click handler when
	 * BaseActivity.initInjectedView fills the tagged views in onCreateView.
	 */
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.fl_select_comb)
	PercentFrameLayout fl_select_comb;
	@ViewInject(click = "onClick", id = R.id.fl_select_dev)
	PercentFrameLayout fl_select_dev;
	@ViewInject(click = "onClick", id = R.id.fl_select_security)
	PercentFrameLayout fl_select_security;

	/**
	 * Shown instead of lyDevShow when no filtered device has a nonzero room id, or, in initView
	 * only, when there are no rooms.
	 */
	@ViewInject(click = "onClick", id = R.id.ly_dev_null)
	PercentLinearLayout lyDevNull;

	@ViewInject(click = "onClick", id = R.id.ly_dev_show)
	PercentLinearLayout lyDevShow;

	@ViewInject(id = R.id.lv_dev_room_list)
	HorizontalListView roomListView;

	private FragmentManager fragmentManager;
	private List<SHRoomInfoEntity> roomList;
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
	/**
	 * Position of the highlighted tab in roomList, not a room id; roomid_selected holds the id of
	 * that same room.
	 */
	private int room_selected;
	private List<SHDeviceInfoEntity> devList;
	/**
	 * Devices from devList whose room id equals roomid_selected; the device adapter shows this
	 * list, and the row callbacks replace entries in it by row position.
	 */
	private List<SHDeviceInfoEntity> devRoomList;
	private List<Integer> devStataList;

	/**
	 * The scene's existing device settings from the "scene_dev_info" argument; null when the
	 * fragment has no arguments, in which case no device starts out marked.
	 */
	private List<SHSceneDevSetEntity> sceneDevSetEntities;

	/**
	 * scene_id comes from the arguments; Bundle.getInt gives 0 when the key is absent, and
	 * addSceneDevice sends it as is.
	 */
	private int roomid_selected, scene_id;

	private SimpleListAdapter<SHDeviceInfoEntity> adapter;

	@Override
	protected void lazyLoad() {

	}

	private FragmentTransaction transaction;

	/**
	 * Registers as the activity's back listener and sets interception on, so back presses reach
	 * onbackForward; onDetach clears both.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof S_BaseManageActivity) {
			S_BaseManageActivity sMainTabActivity = (S_BaseManageActivity) activity;
			sMainTabActivity.setBackListener(this);
			sMainTabActivity.setInterception(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 不要用findViewById()了，用BaseActivity初始化的initInjectedView
		View view = inflater.inflate(R.layout.fragment_s_scene_set, container, false);
		BaseActivity.initInjectedView(this, view);
		// Kept for switchFragment, which builds its transactions on this manager.
		fragmentManager = context.getSupportFragmentManager();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			scene_id = bundle.getInt("scene_id");
			// Unchecked cast: the argument must have been stored as a serializable List of
			// SHSceneDevSetEntity.
			sceneDevSetEntities = (List<SHSceneDevSetEntity>) bundle.getSerializable("scene_dev_info");
		}
		initView();
		return view;
	}

	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.scene_setting));

		// Shows the last cached rooms and devices right away; onResume replaces them with fresh
		// data from the repository.
		Object roomobject = mCache.getAsObject("com.syrora.minihostsh_room_List");
		roomList = (List<SHRoomInfoEntity>) roomobject;
		if (roomList == null) {
			roomList = new ArrayList<>();
		} else {
			if (roomList.size() > 0) {
				roomid_selected = roomList.get(0).getRoomid();
			}
		}
		devRoomList = new ArrayList<>();
		devList = new ArrayList<>();
		devStataList = new ArrayList<>();
		Object object = mCache.getAsObject("com.syrora.minihostsh_dev_List");
		List<SHDeviceInfoEntity> mobject = (List<SHDeviceInfoEntity>) object;
		if (mobject == null) {
			mobject = new ArrayList<>();
		}
		// Keeps only the eight listed device types, so a device of any other type never appears in
		// this screen, even if it is in the scene.
		for (int i = 0; i < mobject.size(); i++) {
			if (mobject.get(i).getDev_type() == SHDevType.Light1.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Light3.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()
					|| mobject.get(i).getDev_type() == SHDevType.Socket.getTypeValue()) {
				devList.add(mobject.get(i));
			}
		}
		boolean isfrist = false;
		// isfrist turns true when any device has a nonzero room id, even outside the selected
		// room. Example: devices in rooms 0 and 5 with room 3 selected give an empty devRoomList,
		// but the device panel is still shown.
		if (devList != null && roomList.size() > 0) {
			roomid_selected = roomList.get(0).getRoomid();
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).getRoomid() != 0) {
					if (devList.get(i).getRoomid() == roomid_selected) {
						devRoomList.add(devList.get(i));
					}
					isfrist = true;
				}
			}
		}
		// Marking only sets scene_state to true and attaches the matching setting; a device whose
		// id is not in sceneDevSetEntities keeps whatever state it already had.
		if (sceneDevSetEntities != null) {
			for (int i = 0; i < sceneDevSetEntities.size(); i++) {
				SHSceneDevSetEntity sceneDevSetEntity = sceneDevSetEntities.get(i);
				for (int j = 0; j < devRoomList.size(); j++) {
					if (sceneDevSetEntity.getDeviceid() == devRoomList.get(j).getDeviceid()) {
						devRoomList.get(j).setScene_state(true);
						devRoomList.get(j).setSceneDevSetEntity(sceneDevSetEntity);
					}
				}
			}
		}
		if (roomList.size() != 0 && isfrist) {
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		} else {
			lyDevNull.setVisibility(View.VISIBLE);
			lyDevShow.setVisibility(View.GONE);
		}

		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList, R.layout.item_s_scene_set_dev) {

			@Override
			public void convert(final CommonViewHolder mHolder, final SHDeviceInfoEntity item, final int position) {
				PercentLinearLayout lv_scene_setting = mHolder.findView(R.id.ly_scene_setting);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_scene_setting.getLayoutParams();
				// Each row is a tenth of the screen height, e.g. 192 px on a 1920 px screen.
				params.height = (int) (ScreenUtil.getScreenHeight(context) * 0.1);
				lv_scene_setting.setLayoutParams(params);
				final TextView tv_dev_name = mHolder.findView(R.id.tv_dev_name);
				final CheckSwitchButton cb_dev_state = mHolder.findView(R.id.cb_dev_state);
				ImageView iv_scene_select = mHolder.findView(R.id.iv_scene_select);
				if (item != null) {
					tv_dev_name.setText(item.getDevicename());
					// The switch mirrors the stored control type: On or Curtain_on checks it, Off
					// or Curtain_off unchecks it.
					if (item.isScene_state()) {
						iv_scene_select.setImageResource(R.drawable.s_scene_select);
						SHSceneDevSetEntity sceneDevSetEntity = item.getSceneDevSetEntity();
						if (sceneDevSetEntity != null) {
							if (sceneDevSetEntity.getControltype() == SHDevControl.On.getTypeValue()
									|| sceneDevSetEntity.getControltype() == SHDevControl.Curtain_on.getTypeValue()) {
								cb_dev_state.setSwitchStatus(true);
							} else if (sceneDevSetEntity.getControltype() == SHDevControl.Off.getTypeValue()
									|| sceneDevSetEntity.getControltype() == SHDevControl.Curtain_off.getTypeValue()) {
								cb_dev_state.setSwitchStatus(false);
							}
						}
					} else {
						iv_scene_select.setImageResource(R.drawable.s_scene_unselect);
						cb_dev_state.setSwitchStatus(false);
					}
				}
				// The select icon toggles scene membership: a marked device is deleted from the
				// scene on the host, an unmarked one is added with the switch's current position.
				iv_scene_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.isScene_state()) {
							final SHSceneDevSetEntity sceneDevSetEntity = item.getSceneDevSetEntity();
							if (sceneDevSetEntity != null) {
								SmallHostRepository.getInstance().deleteSceneDevice(sceneDevSetEntity.getScenecontrolid(),
										sceneDevSetEntity.getSceneid(), sceneDevSetEntity.getDeviceid(), new ResultCallback() {
											@Override
											public void onSuccess(Object data) {
												// Removing the setting from sceneDevSetEntities
												// stops a later room switch or reload from marking
												// the device again.
												item.setScene_state(false);
												if (sceneDevSetEntities != null) {
													sceneDevSetEntities.remove(sceneDevSetEntity);
												}
												devRoomList.set(position, item);
												adapter.setmDatas(devRoomList);
												adapter.notifyDataSetChanged();
												ToastUtil.showResToast(context, R.string.tip_operate_succeed);
											}

											// On failure nothing changes locally, so the row keeps
											// its selected look.
											@Override
											public void onFailure(String errorNo, Object strMsg) {

											}
										}, true, 7000L, "");
							}

						} else {
							// Curtain types use the Curtain_on and Curtain_off control types;
							// every other type uses On and Off.
							SHDevControl shDevControl;
							if (item.getDev_type() == SHDevType.Curtain.getTypeValue()
									|| item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
								shDevControl = cb_dev_state.isChecked() ? SHDevControl.Curtain_on : SHDevControl.Curtain_off;
							} else {
								shDevControl = cb_dev_state.isChecked() ? SHDevControl.On : SHDevControl.Off;
							}
							int controltype = shDevControl.getTypeValue();
							SmallHostRepository.getInstance().addSceneDevice(scene_id, item.getDeviceid(), controltype,
									item.getStates(), new ResultCallback() {
										@Override
										public void onSuccess(Object data) {
											// The success data is cast to SHSceneDevSetEntity; it
											// becomes the row's setting, and a later switch change
											// or delete uses its scenecontrolid, sceneid and
											// deviceid.
											SHSceneDevSetEntity entity = (SHSceneDevSetEntity) data;
											item.setScene_state(true);
											item.setSceneDevSetEntity(entity);
											devRoomList.set(position, item);
											adapter.setmDatas(devRoomList);
											adapter.notifyDataSetChanged();
											ToastUtil.showResToast(context, R.string.tip_operate_succeed);
										}

										@Override
										public void onFailure(String errorNo, Object strMsg) {

										}
									}, true, 7000L, "");
						}
					}
				});
				// Switch changes only take effect for devices already in the scene; for others the
				// switch is forced back off and the dev_pl message is shown.
				cb_dev_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
						JSONObject jsonObject;
						try {
							if (item.isScene_state()) {
								final String oldStates = item.getStates();
								// The device's states string must be a JSON object, and "power" is
								// overwritten, e.g. {"power":"off"} becomes {"power":"on"}. If the
								// string does not parse, the JSONException is only printed and no
								// request is sent.
								jsonObject = new JSONObject(oldStates);
								jsonObject.put("power", isChecked ? "on" : "off");
								// The new states are written to the item before the request
								// because updateSceneDevice sends item.getStates(); oldStates is
								// kept so that onFailure can put them back.
								item.setStates(jsonObject.toString());
								SHDevControl shDevControl;
								if (item.getDev_type() == SHDevType.Curtain.getTypeValue()
										|| item.getDev_type() == SHDevType.CurtainDuya.getTypeValue()) {
									shDevControl = isChecked ? SHDevControl.Curtain_on : SHDevControl.Curtain_off;
								} else {
									shDevControl = isChecked ? SHDevControl.On : SHDevControl.Off;
								}
								final int controltype = shDevControl.getTypeValue();
								SHSceneDevSetEntity sceneDevSetEntity = item.getSceneDevSetEntity();
								if (sceneDevSetEntity != null) {
									SmallHostRepository.getInstance().updateSceneDevice(sceneDevSetEntity.getScenecontrolid(),
											sceneDevSetEntity.getSceneid(), sceneDevSetEntity.getDeviceid(), controltype,
											item.getStates(), new ResultCallback() {
												@Override
												public void onSuccess(Object data) {
													// Only the control type of the attached setting is
													// updated; the states were already stored before the
													// call.
													item.getSceneDevSetEntity().setControltype(controltype);
													devRoomList.set(position, item);
													adapter.setmDatas(devRoomList);
													adapter.notifyDataSetChanged();
													ToastUtil.showResToast(context, R.string.tip_operate_succeed);
												}

												@Override
												public void onFailure(String errorNo, Object strMsg) {
													// Restores the states from before the toggle and
													// redraws the rows from the device list.
													item.setStates(oldStates);
													adapter.setmDatas(devRoomList);
													adapter.notifyDataSetChanged();
												}
											}, true, 7000L, "");
								}
							} else {
								cb_dev_state.setSwitchStatus(false);
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_pl));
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

		roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_room_list2) {
			@Override
			public void convert(final CommonViewHolder mHolder, SHRoomInfoEntity item, final int position) {
				PercentLinearLayout layout_dev_room_item = (PercentLinearLayout) mHolder.findView(R.id.layout_dev_room_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_dev_room_item.getLayoutParams();
				// Each room tab is the screen width divided by 4.5, e.g. 240 px on a 1080 px
				// screen, so four and a half tabs fit across.
				params.width = (int) (ScreenUtil.getScreenWidth(context) * 1 / 4.5);
				// Takes the strip's current height, which is 0 if the strip has not been laid out
				// yet.
				params.height = roomListView.getHeight();
				layout_dev_room_item.setLayoutParams(params);
				TextView tv_room_name = mHolder.findView(R.id.tv_room_name);
				View v_room_select = mHolder.findView(R.id.v_room_select);
				if (item != null) {
					tv_room_name.setText(item.getRoomname());
					v_room_select.setVisibility(room_selected == position ? View.VISIBLE : View.GONE);
				}
			}
		};
		roomListView.setAdapter(roomadpter);

		// Picking a room rebuilds devRoomList from devList for that room's id and reapplies the
		// scene marks from sceneDevSetEntities. It then redraws both lists.
		roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				room_selected = position;
				roomadpter.notifyDataSetChanged();
				roomid_selected = roomList.get(position).getRoomid();
				if (devRoomList != null) {
					devRoomList.clear();
				} else {
					devRoomList = new ArrayList<SHDeviceInfoEntity>();
				}
				for (int i = 0; i < devList.size(); i++) {
					// Devices with room id 0 are skipped, so they never show under any room tab.
					if (devList.get(i).getRoomid() != 0) {
						if (devList.get(i).getRoomid() == roomid_selected) {
							devRoomList.add(devList.get(i));
						}
					}
				}
				if (sceneDevSetEntities != null) {
					for (int i = 0; i < sceneDevSetEntities.size(); i++) {
						SHSceneDevSetEntity sceneDevSetEntity = sceneDevSetEntities.get(i);
						for (int j = 0; j < devRoomList.size(); j++) {
							if (sceneDevSetEntity.getDeviceid() == devRoomList.get(j).getDeviceid()) {
								devRoomList.get(j).setScene_state(true);
								devRoomList.get(j).setSceneDevSetEntity(sceneDevSetEntity);
							}
						}
					}
				}
				adapter.setmDatas(devRoomList);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the host on every resume, so changes made elsewhere appear when the user
		// returns.
		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {

			@Override
			public void onSuccess(Object data) {
				// Replaces the room list and resets the selection to the first room, so
				// roomid_selected is already set when the device callback below filters by it.
				roomList = (List<SHRoomInfoEntity>) data;
				if (roomList != null) {
					if (roomList.size() > 0) {
						roomid_selected = roomList.get(0).getRoomid();
						room_selected = 0;
					}
					if (roomadpter != null) {
						roomadpter.setmDatas(roomList);
						roomadpter.notifyDataSetChanged();
					}
				}
				// Devices are requested only after the rooms call succeeds; if the rooms call
				// fails, the cached data from initView stays on screen.
				SmallHostRepository.getInstance().loadDevices("0", true, new ResultCallback() {

					@Override
					public void onSuccess(Object data) {
						if (devRoomList != null) {
							devRoomList.clear();
						} else {
							devRoomList = new ArrayList<SHDeviceInfoEntity>();
						}
						if (devList != null) {
							devList.clear();
						}
						// devList is replaced with a new list after being cleared, so later
						// filtering never sees the old entries.
						devList = new ArrayList<SHDeviceInfoEntity>();
						devStataList = new ArrayList<>();
						List<SHDeviceInfoEntity> mobject = (List<SHDeviceInfoEntity>) data;
						if (mobject != null) {
							// Caches the unfiltered device list under the key that initView reads
							// on the next creation.
							mCache.put("com.syrora.minihostsh_dev_List", mobject);
							for (int i = 0; i < mobject.size(); i++) {
								if (mobject.get(i).getDev_type() == SHDevType.Light1.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Light2.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Light3.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Light4.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Curtain.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.CurtainDuya.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Dimmer.getTypeValue()
										|| mobject.get(i).getDev_type() == SHDevType.Socket.getTypeValue()) {
									devList.add(mobject.get(i));
								}
							}

						}
						boolean isfrist = false;
						if (devList != null) {
							for (int i = 0; i < devList.size(); i++) {
								if (devList.get(i).getRoomid() != 0) {
									if (devList.get(i).getRoomid() == roomid_selected) {
										devRoomList.add(devList.get(i));
									}
									isfrist = true;
								}

							}
						}
						if (sceneDevSetEntities != null) {
							for (int i = 0; i < sceneDevSetEntities.size(); i++) {
								SHSceneDevSetEntity sceneDevSetEntity = sceneDevSetEntities.get(i);
								for (int j = 0; j < devRoomList.size(); j++) {
									if (sceneDevSetEntity.getDeviceid() == devRoomList.get(j).getDeviceid()) {
										devRoomList.get(j).setScene_state(true);
										devRoomList.get(j).setSceneDevSetEntity(sceneDevSetEntity);
									}
								}
							}
						}
						// Unlike initView, this check does not require any rooms to exist.
						if (isfrist) {
							lyDevNull.setVisibility(View.GONE);
							lyDevShow.setVisibility(View.VISIBLE);
						} else {
							lyDevShow.setVisibility(View.GONE);
							lyDevNull.setVisibility(View.VISIBLE);
						}

						adapter.setmDatas(devRoomList);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorNo, Object strMsg) {

					}
				}, true, 5000L, "");

			}

			@Override
			public void onFailure(String errorNo, Object strMsg) {

			}
		}, true, 3000L, "");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the back-listener registration and interception made in onAttach.
		if (getActivity() instanceof S_BaseManageActivity) {
			((S_BaseManageActivity) getActivity()).setBackListener(null);
			((S_BaseManageActivity) getActivity()).setInterception(false);
		}
	}

	/**
	 * 点击事件设置
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The left tab pops the back stack up to and including the "SceneManageFragment"
			// entry; the other cases do nothing.
			case R.id.lv_left_tab:
				context.getSupportFragmentManager().popBackStack("SceneManageFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			case R.id.fl_select_comb:
				break;
			case R.id.fl_select_dev:
				break;
			case R.id.fl_select_security:
				break;
			default:
				break;
		}
	}

	@Override
	public void onbackForward() {
		// A back press does the same pop as the left tab, closing this screen together with the
		// scene management entry.
		context.getSupportFragmentManager().popBackStack("SceneManageFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * 切换到指定Fragment
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// Hides this fragment and adds the given one into fl_s_base, putting the change on the
		// back stack under "fragment" so that back reveals this fragment again. Setting the
		// arguments before the commit is allowed because the commit has not run yet.
		// commitAllowingStateLoss does not throw after the activity state is saved, but the change
		// can then be lost if that state is restored.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

}
