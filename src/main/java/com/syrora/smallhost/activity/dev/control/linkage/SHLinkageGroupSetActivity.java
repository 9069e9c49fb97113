/*
 * Drives a screen that creates or edits a group linkage, meaning a name plus a list of device
 * actions. onCreate reads an optional SHLinkageEntity; when one is present the screen runs in
 * modify mode, shows the delete button and fills in the name. On each resume in modify mode, the
 * saved actions are loaded from SmallHostRepository into linkDatas, which the list adapter
 * renders. Adding a row or tapping one opens SHLinkageGroupDevActivity with request code 2, and
 * onActivityResult merges the options it returns. In create mode, new options are also kept as
 * JSON in addOptEntity, index-aligned with linkDatas, and are sent with addLinkage on confirm;
 * each successful save or delete finishes with change_mode 1 (added), 2 (renamed) or 3 (deleted).
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHLinkageOptEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.AcStateHelper;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.braletor.smallhost.service.server.socket.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组联动集合界面
 */
public class SHLinkageGroupSetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.ly_group_add)
	PercentLinearLayout ly_group_add;
	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView iv_tap_right;
	@ViewInject(click = "onClick", id = R.id.ly_linkage_add)
	PercentLinearLayout ly_linkage_add;
	@ViewInject(click = "onClick", id = R.id.tv_linkage_delete)
	TextView tvDelete;
	@ViewInject(click = "onClick", id = R.id.lv_group_set)
	ListView listView;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;

	@ViewInject(id = R.id.etv_linkage_name)
	EditText etvLinkageName;
	/**
	 * Rows shown by the adapter; initOptInfo swaps in a new list, so it must also hand that list
	 * back to the adapter to keep both pointing at the same rows.
	 */
	private List<SHLinkageOptEntity> linkDatas;

	/**
	 * JSON strings of options added in create mode, kept in the same order as linkDatas so that
	 * one index removes or replaces the matching entry in both; created on the first appended
	 * result.
	 */
	private List<String> addOptEntity;

	/**
	 * True only when an existing linkage entity arrived in the intent; selects between
	 * modifyLinkage and addLinkage paths throughout.
	 */
	private boolean is_modify;
	private int linkageId;

	private SimpleListAdapter<SHLinkageOptEntity> adapter;
	private SHLinkageEntity shLinkageEntity;

	private boolean is_get_dev;
	private boolean is_get_room;

	private List<SHDeviceInfoEntity> devList;
	private List<SHRoomInfoEntity> roomList;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private String dev_opt_json;

	/**
	 * Row opened from the list for editing, or -1 when none.
	 */
	private int editPosition = -1;

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {
	}

	private void initData() {

	}

	/**
	 * initView runs before the bundle is read so that linkDatas and the adapter exist before any
	 * result or load can touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_s_linkage_group_info);

		// The entity sits under "linkage_info_entity" inside the "linkage_info" bundle; if either
		// is missing, the screen stays in create mode with the delete button hidden.
		Bundle bundle = this.getIntent().getBundleExtra("linkage_info");
		initView();

		if (bundle != null) {
			shLinkageEntity = (SHLinkageEntity) bundle.getSerializable("linkage_info_entity");
			if (shLinkageEntity != null) {
				is_modify = true;
				tvDelete.setVisibility(View.VISIBLE);
				linkageId = shLinkageEntity.getLinkageid();
				etvLinkageName.setText(shLinkageEntity.getLinkagename());
			}
		}
	}

	/**
	 * onActivityResult runs before onResume, so in modify mode any rows merged from the result are
	 * then replaced by the host's list; in create mode initOptInfo returns at once and the locally
	 * collected rows survive.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (roomList == null) {
			is_get_room = false;
			roomList = new ArrayList<>();
		}
		if (devList == null) {
			is_get_dev = false;
			devList = new ArrayList<>();
		}

		initOptInfo();
	}

	private void initRoomdata() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {

			@Override
			public void onSuccess(Object result) {

			}

			@Override
			public void onFailure(String errorMessage, Object obj) {
			}

		}, true, 3000L, "");

	}

	private void initDevicedata() {
		SmallHostRepository.getInstance().loadDevicesSplit("0", new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFailure(String errorMessage, Object obj) {
			}

		}, true, 3000L, "");
	}

	/**
	 * Only loads when editing an existing linkage; on success the returned list replaces linkDatas
	 * and becomes the adapter's data.
	 */
	private void initOptInfo() {
		if (shLinkageEntity == null) {
			return;
		}
		SmallHostRepository.getInstance().loadLinkageOpts("0", shLinkageEntity.getLinkageid(), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				linkDatas.clear();
				linkDatas = (List<SHLinkageOptEntity>) result;
				adapter.setmDatas(linkDatas);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorMessage, Object obj) {
			}

		}, true, 3000L, "");

	}

	/**
	 * Uses the same linkage id as initOptInfo but asks for the linkage's sets; the cast list is
	 * kept only in a local variable.
	 */
	private void initSetInfo() {
		if (shLinkageEntity == null) {
			return;
		}
		SmallHostRepository.getInstance().loadLinkageSets("0", shLinkageEntity.getLinkageid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List linkageSets = (List) result;
			}

			@Override
			public void onFailure(String errorMessage, Object obj) {
			}

		}, true, 3000L, "");
	}

	/**
	 * Sets the title and right icon, then builds the adapter over the fresh linkDatas list and
	 * wires row taps to the edit screen.
	 */
	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.group_link));
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		linkDatas = new ArrayList<>();
		adapter = new SimpleListAdapter<SHLinkageOptEntity>(context, linkDatas, R.layout.item_s_linkage_group_info) {
			@Override
			public void convert(CommonViewHolder holder, final SHLinkageOptEntity item, final int position) {
				PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_linkage_item);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// Row height is a quarter of the root layout's width, for example a 1080 px wide
				// root gives 270 px rows.
				param.height = rootlayout.getWidth() / 4;
				layout.setLayoutParams(param);
				PercentLinearLayout delete = (PercentLinearLayout) holder.findView(R.id.ly_linkage_delete);
				TextView tvName = (TextView) holder.findView(R.id.tv_linkage_name);
				TextView tvRoom = (TextView) holder.findView(R.id.tv_linkage_room);
				TextView tvDo = (TextView) holder.findView(R.id.tv_linkage_state);
				TextView time = (TextView) holder.findView(R.id.tv_linkage_interval);

				if (item != null) {
					// A row without a device name is shown as a deleted device, and the room,
					// delay and action columns are blanked.
					if (StringValidator.isEmptyOrNull(item.getDeviceName())) {
						tvName.setText(XHCApplication.getStringResources(R.string.delete_deve));
						tvRoom.setText("");
						time.setText("");
						tvDo.setText("");
					} else {
						tvName.setText(" " + item.getDeviceName());
						tvRoom.setText(" " + item.getRoomName());
						try {
							// The delay text is set before the states string is parsed, so a
							// JSONException still leaves the delay shown.
							time.setText(item.getDelay() + "s");
							JSONObject jsonObject = new JSONObject(item.getStates());
							AcStateHelper helper = new AcStateHelper();
							// The action text first comes from AcStateHelper's lookup by control
							// type, device type and states; the branches below overwrite it for IR
							// power on/off, IR control and Midea control types.
							tvDo.setText(GlobalConstant.takeDo(helper.queryDevFuncByState(item.getControltype(), item.getDev_type(), item.getStates()).getDev_func_name()));
							if (item.getControltype() == SHDevControl.IirPowerOn.getTypeValue()) {
								tvDo.setText(GlobalConstant.takeDo("开"));
							} else if (item.getControltype() == SHDevControl.IirPowerOff.getTypeValue()) {
								tvDo.setText(GlobalConstant.takeDo("关"));
							} else if (item.getControltype() == SHDevControl.IirControl.getTypeValue()) {
								// For IR control, a states object with device_id 1 shows IR
								// status, and any other id shows wind direction.
								if (jsonObject.getInt("device_id") == 1) {
									AcStateHelper.showIirStatus(item.getStates(), tvDo);
								} else {
									AcStateHelper.showWindDirection(item.getStates(), tvDo);
								}
							} else if (item.getControltype() == SHDevControl.MideaTpye.getTypeValue()) {
								AcStateHelper.showAcState(item.getStates(), tvDo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// position is captured when the row is bound, so the click removes whatever index
				// this row held at bind time.
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In create mode nothing is saved yet, so the row is dropped from both
						// aligned lists locally; any exception from the removal is swallowed.
						if (!is_modify) {
							try {
								linkDatas.remove(position);
								addOptEntity.remove(position);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
							return;
						}

						// In modify mode the row's linkexeclid is wrapped in a one-element array
						// and passed as the only non-null list argument to modifyLinkage; the row
						// leaves the list only after the host reports success.
						JSONObject json = new JSONObject();
						try {
							json.put("linkexeclid", item.getLinkexeclid());
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(json);
							SmallHostRepository.getInstance().modifyLinkage(linkageId, "", null, null, null, null, null, jsonArray, new ResultCallback() {
								@Override
								public void onSuccess(Object result) {
									ToastUtil.showResToast(context, R.string.tip_operate_succeed);
									linkDatas.remove(position);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(String errorMessage, Object obj) {
								}

							}, true, 3000L, "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		listView.setAdapter(adapter);
		// Remembers the tapped index in editPosition so the returned option can replace that row;
		// in create mode it adds is_new_add_modify, which makes the result replace rather than
		// append.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SHLinkageOptEntity entity = linkDatas.get(position);
				editPosition = position;
				Bundle bundle = new Bundle();
				bundle.putBoolean("modify_group", true);
				if (!is_modify) {
					// 用于添加联动项标示
					bundle.putBoolean("is_new_add_modify", true);
				}
				bundle.putSerializable("grouplinkage_opt_entity", entity);
				Intent intent = new Intent(context, SHLinkageGroupDevActivity.class);
				intent.putExtra("group_opt_entity", bundle);
				startActivityForResult(intent, 2);
				// 跳转到修改界面
			}
		});
	}

	/**
	 * Handles request code 2 only; the bundle "dev_opt_bundle" carries the option list under
	 * "dev_opt_entity" plus flags telling how to merge it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getBundleExtra("dev_opt_bundle");
				ArrayList<SHLinkageOptEntity> list = (ArrayList<SHLinkageOptEntity>) bundle.getSerializable("dev_opt_entity");
				// This local is_modify comes from the result bundle and hides the field of the
				// same name inside this method.
				Boolean is_modify = bundle.getBoolean("is_modify");
				Boolean is_add = bundle.getBoolean("is_add");
				Boolean is_new_add_modify = bundle.getBoolean("is_new_add_modify");
				for (SHLinkageOptEntity item : list) {
					// Modified options replace the row with the same linkexeclid; an option whose
					// id matches no row is dropped.
					if (is_modify) {
						for (int i = 0; i < linkDatas.size(); i++) {
							if (item.getLinkexeclid() == linkDatas.get(i).getLinkexeclid()) {
								linkDatas.set(i, item);
								break;
							}
						}
					} else {
						try {
							dev_opt_json = bundle.getString("dev_opt_json");
							// An edited unsaved option goes to index editPosition, for example
							// editPosition 2 with five rows replaces index 2 in both lists; if
							// editPosition is not below the list size, nothing changes. Otherwise
							// the option is appended to both lists.
							if (is_new_add_modify) {
								for (int i = 0; i < linkDatas.size(); i++) {
									// An edited, unsaved option replaces the row that was opened
									// for editing, in both linkDatas and addOptEntity, so the
									// two stay aligned by index.
									if (i == editPosition) {
										linkDatas.set(i, item);
										addOptEntity.set(i, toJson(item));
										break;
									}
								}
							} else {
								if (addOptEntity == null) {
									addOptEntity = new ArrayList<>();
								}
								addOptEntity.add(toJson(item));
								linkDatas.add(item);
							}

						} catch (Exception e) {
						}

					}
				}
				// The adapter is re-pointed at linkDatas before refreshing, because initOptInfo
				// may have swapped the list instance.
				adapter.setmDatas(linkDatas);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Serialises the seven fields addLinkage expects for each option; returns an empty string if
	 * JSON building throws.
	 */
	private String toJson(SHLinkageOptEntity entity) {
		try {
			JSONObject devJson = new JSONObject();
			devJson.put("deviceid", entity.getDeviceid());
			devJson.put("extreadd", entity.getExtreadd());
			devJson.put("netaddr", entity.getNetaddr());
			devJson.put("dev_key", entity.getDev_key());
			devJson.put("states", entity.getStates());
			devJson.put("controltype", entity.getControltype());
			devJson.put("delay", entity.getDelay());
			return devJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.log("Linkage json init fail!!!");
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			// A blank name clears the field and shows a prompt; a name failing isValidName returns
			// silently.
			String name = etvLinkageName.getText().toString().trim();
			if (StringValidator.isEmptyOrNull(name)) {
				etvLinkageName.setText("");
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_n));
				return;
			}

			if (!StringValidator.isValidName(name)) {
				return;
			}

			if (is_modify) {
				JSONObject json = new JSONObject();
				try {
					json.put("linkexeclid", linkageId);
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(json);
					// An unchanged name is sent as an empty string; on success the entity takes
					// the new name and is returned with change_mode 2 and RESULT_OK (-1).
					SmallHostRepository.getInstance().modifyLinkage(linkageId, name.equals(shLinkageEntity.getLinkagename()) ? "" : name, null, null, null, null, null, null, new ResultCallback() {

						@Override
						public void onSuccess(Object result) {
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
							shLinkageEntity.setLinkagename(name);
							Intent intent = new Intent();
							intent.putExtra("linkage_change_set", shLinkageEntity);
							intent.putExtra("change_mode", 2);
							setResult(-1, intent);
							finish();
						}

						@Override
						public void onFailure(String errorMessage, Object obj) {
						}

					}, true, 3000L, "");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			} else {

				// jsonArray stays null when no options were added, so the linkage is created with
				// a name only.
				JSONArray jsonArray = null;
				try {
					if (addOptEntity != null && addOptEntity.size() > 0) {
						jsonArray = new JSONArray();
						for (int i = 0; i < addOptEntity.size(); i++) {
							JSONObject json = new JSONObject(addOptEntity.get(i));
							jsonArray.put(json);
						}
					}
					// The 3 passed here matches the linkconditiontype set on the entity built from
					// the reply.
					SmallHostRepository.getInstance().addLinkage(name, 3, null, jsonArray, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
							SHLinkageEntity entity = new SHLinkageEntity();
							try {
								// The reply's text is parsed as JSON for delflag, isoff,
								// linkageid, linkagename and updatetime; a parse failure leaves
								// later fields unset but the activity still finishes with
								// change_mode 1.
								JSONObject object = new JSONObject(result.toString());
								entity.setDelflag(object.getInt("delflag"));
								entity.setIsoff(object.getInt("isoff"));
								entity.setLinkageid(object.getInt("linkageid"));
								entity.setLinkagename(object.getString("linkagename"));
								entity.setLinkconditiontype(3);
								entity.setUpdatetime(object.getInt("updatetime"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.putExtra("linkage_change_set", entity);
							intent.putExtra("change_mode", 1);
							setResult(-1, intent);
							finish();
						}

						@Override
						public void onFailure(String errorMessage, Object obj) {
							// Only the "linkage full" error gets a message; other failures are
							// silent.
							if ("linkage full".equals(errorMessage)) {
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.to_lit_add));
							}
						}

					}, true, 3000L, "");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			}

			break;
		case R.id.ly_linkage_add:
			// Caps a linkage at 20 actions; the current count is passed as "action" so the device
			// screen knows how many rows exist.
			if (linkDatas.size() >= 20) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.action_link_lit));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("modify_group", is_modify);
			bundle.putBoolean("is_add_dev", true);
			bundle.putSerializable("grouplinkage_entity", shLinkageEntity);
			bundle.putInt("action", linkDatas.size());
			Intent intent = new Intent(context, SHLinkageGroupDevActivity.class);
			intent.putExtra("group_opt_entity", bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_linkage_delete:
			// Deletes only after confirmation in the popup; on success it returns the original
			// entity with change_mode 3.
			PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.delete_confirm), v, new PopupClickListener() {
				@Override
				public void onClick(final PopupWindow popupWindow, Object obj) {
					SmallHostRepository.getInstance().deleteLinkage(linkageId, new ResultCallback() {

						@Override
						public void onSuccess(Object result) {
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
							Intent intent = new Intent();
							intent.putExtra("linkage_change_set", shLinkageEntity);
							intent.putExtra("change_mode", 3);
							context.setResult(-1, intent);
							finish();
						}

						@Override
						public void onFailure(String errorMessage, Object obj) {
						}

					}, true, 3000L, "");
				}
			});
			break;
		case R.id.lv_left_tab:
			context.finish();
			break;
		default:
			break;
		}
	}
}
