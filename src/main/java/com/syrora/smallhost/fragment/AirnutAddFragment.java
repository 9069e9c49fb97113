/*
 * Lets the user add an air-quality device or edit an existing one: the user enters a name and MAC
 * address, picks a model from a popup and picks a room from a grid. onCreateView reads the
 * arguments into the edit flag, device id and room id, then calls initViews, which fills the grid
 * from cached rooms, and then asks SmallHostRepository for a fresh room list that replaces the
 * grid's data. onClick validates the inputs and calls updateDevice when editing or
 * addDeviceDefaultKey when adding. The chosen model, room id and grid position are fields shared
 * by the popup buttons, the grid listener and the save handler.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.dev.add.AddAngelshellActivity;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AirnutAddFragment extends BaseFragment implements OnClickListener {

	@ViewInject(id = R.id.tv_add_room_tip)
	TextView tvRoomTip;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView ivSure;
	@ViewInject(click = "onClick", id = R.id.tv_dev_modle)
	TextView tvModle;
	@ViewInject(id = R.id.etv_dev_name)
	EditText etvDevName;
	@ViewInject(id = R.id.etv_dev_netaddr)
	EditText etvNetaddr;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	
	@ViewInject(click = "onClick", id = R.id.gv_room_type)
	GridView gridView;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	private SHDeviceInfoEntity devInfoEntity;
	private boolean is_modify;
	/**
	 * Stays -1 unless the arguments carry a device entity, and is only sent by updateDevice.
	 */
	private int deviceid = -1;
	/**
	 * Room id sent to the repository; -1 or 0 means no room was picked, and save then falls back
	 * to the first room.
	 */
	private int select_roomid = -1;
	/**
	 * Grid position of the highlighted room, kept in step with select_roomid; it defaults to 0, so
	 * the first cell is highlighted when no room id matches.
	 */
	private int select_roomtype;
	private List<SHRoomInfoEntity> roomList;
	private boolean is_get_data;
	private SimpleListAdapter<SHRoomInfoEntity> adapter;
	/**
	 * Set by the popup buttons to 1, 2 or 3; -1 means no model was chosen, which blocks saving.
	 */
	private int select_airnut_model = -1;
	private PopupWindow mPopupWindow = null;
	@Override
	protected void lazyLoad() {

	}

	protected void initViews() {
		ivSure.setImageResource(R.drawable.s_modify_1);
		if(is_modify){
			tvTitle.setText(R.string.dev_edit);
			tvRoomTip.setText(R.string.dev_move_to_room);
		}else{
			tvTitle.setText(XHCApplication.getStringResources(R.string.add_env_dev_angelsheel));
			tvRoomTip.setText(R.string.dev_add_to);
		}
		// Rooms cached under this key fill the grid right away, before the remote load finishes.
		roomList = (List<SHRoomInfoEntity>) mCache
				.getAsObject("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			is_get_data = false;
			roomList = new ArrayList<SHRoomInfoEntity>();
		}
		// Finds the grid position of the device's current room so that room starts highlighted;
		// for example, room id 7 at index 2 sets select_roomtype to 2.
		for (int i = 0; i < roomList.size(); i++) {
			if (select_roomid == roomList.get(i).getRoomid()) {
				select_roomtype = i;
				break;
			}
		}
		adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList,
				R.layout.item_s_dev_modify) {

			@Override
			public void convert(CommonViewHolder holder, SHRoomInfoEntity item,
					int position) {

				PercentFrameLayout l = (PercentFrameLayout) holder
						.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l
						.getLayoutParams();
				// Each cell's height is one seventh of the grid container's width, recomputed on
				// every bind, so a 700 px wide container gives 100 px cells.
				lp.height = rootlayout.getWidth() / 7;
				l.setLayoutParams(lp);
				TextView tv = (TextView) holder.findView(R.id.tv_dev_room_modify);
				if (item != null) {
					tv.setText(item.getRoomname());
				} else {
					return;
				}
				// Only the cell at select_roomtype gets the green background and white text; every
				// other cell is redrawn in the unselected style, which is why a click only needs
				// notifyDataSetChanged.
				if (select_roomtype == position) {
					tv.setBackgroundDrawable(AirnutAddFragment.this.context.getResources().getDrawable(
							R.drawable.bg_s_corner_green));
					tv.setTextColor(AirnutAddFragment.this.context.getResources().getColor(
							R.color.white));
				} else {
					tv.setBackgroundDrawable(AirnutAddFragment.this.context.getResources().getDrawable(
							R.drawable.bg_s_corner_white_no_solid));
					tv.setTextColor(AirnutAddFragment.this.context.getResources().getColor(
							R.color.s_text_wifi_ip));
				}
			}

		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select_roomtype = position;
				// Both the position and the room id are updated so the highlight and the id sent
				// on save refer to the same room.
				select_roomid = roomList.get(position).getRoomid();
				adapter.notifyDataSetChanged();
			}

		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_s_airnut_add, container, false);
		BaseActivity.initInjectedView(this, view);
		Bundle data = getArguments();
		if (data != null) {
			is_modify = data.getBoolean("is_modify");
			devInfoEntity = (SHDeviceInfoEntity) data.getSerializable("dev_info_entity");
			if(devInfoEntity!=null){
				select_roomid = devInfoEntity.getRoomid();
				deviceid = devInfoEntity.getDeviceid();
			}
			// The name field is prefilled only in edit mode, and this reads devInfoEntity
			// directly.
			if (is_modify) {
				etvDevName.setText(devInfoEntity.getDevicename());
			}
		}
		initViews();
		// is_get_data is only ever set to false here, so the room load runs on every view
		// creation, after initViews has built the adapter it updates.
		if (!is_get_data) {

			SmallHostRepository.getInstance().loadRooms("0",
					new ResultCallback() {

						@Override
						public void onSuccess(Object obj) {
							// The list bound to the adapter is cleared, then the field is pointed
							// at the repository's list, and setmDatas below hands that new list to
							// the adapter.
							if (roomList != null) {
								roomList.clear();
							}
							roomList = (List<SHRoomInfoEntity>) obj;
							if (roomList
									== null) {
								roomList = new ArrayList<SHRoomInfoEntity>();
							}
							for (int i = 0; i < roomList.size(); i++) {
								if (select_roomid == roomList.get(i).getRoomid()) {
									select_roomtype = i;
									break;
								}
							}

							if (adapter != null) {
								adapter.setmDatas(roomList);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(String failTip, Object obj) {
						}

					},true,3000L,"");
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tap_right:
		case R.id.iv_tap_right:
		{
			int devType = 0;
			// The third model opens AddAngelshellActivity and returns before any field checks, so
			// the name, MAC and room are ignored for it.
			if (select_airnut_model == 3) {
				Intent intent = new Intent(context,AddAngelshellActivity.class);
				startActivity(intent);
				return ;
			}
			
			String name = etvDevName.getText().toString().trim();
			String uid = etvNetaddr.getText().toString().trim();
			String desc = tvModle.getText().toString().trim();
			if (StringValidator.isEmptyOrNull(name)
					|| StringValidator.isEmptyOrNull(uid)
					|| StringValidator.isEmptyOrNull(desc)) {
				ToastUtil.showResToast(context,
						R.string.tip_input_add_name);
				return;
			}else if(!StringValidator.isValidName(name)){
				etvDevName.setText("");
				return;
			}
			// strip separators from the MAC address
			uid = uid.replace("-", "").replace(":", "").toUpperCase();
			// After stripping, the address must be exactly 12 characters: "aa:bb:cc:dd:ee:ff"
			// becomes "AABBCCDDEEFF" and passes, while "AA-BB-CC" becomes "AABBCC" and is
			// rejected.
			if (uid.length() != 12) {
				ToastUtil.showResToast(context,
						R.string.tip_mac_addr_error);
				return;
			}
			
			

			// Saving needs at least one room, because the fallback below reads index 0.
			if (roomList.size() == 0) {
				ToastUtil.showResToast(context,
						R.string.tip_no_add_name);
				return;
			}
			if (select_roomid == 0
					|| select_roomid == -1) {
				select_roomid = roomList.get(0).getRoomid();
			}
			JSONObject obj = new JSONObject();
			
			// extra is the text of an empty JSON object, "{}", passed unchanged to the add call.
			String extra = obj.toString();

			// The model is checked only after the name, MAC and room checks pass, so those errors
			// show first; by this point only 1 or 2 can remain, and they map to the two device
			// types.
			if(select_airnut_model==-1){
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_input));
				return;
			}
			if(select_airnut_model==1){
				devType = SHDevType.AirNutS1.getTypeValue();
			}else if(select_airnut_model==2){
				devType = SHDevType.AirNutS2.getTypeValue();
			}
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onSuccess(Object obj) {
					ToastUtil
							.showResToast(context,
									R.string.tip_operate_succeed);
					// The hosting activity closes once the device is added or changed.
					context.finish();
				}

				@Override
				public void onFailure(String failTip,
						Object obj) {
					// Failure tips are matched as exact strings from the repository; "time_out" is
					// deliberately silent and any other tip shows the generic failure message.
					if ("name exit".equals(failTip)) {
						ToastUtil
								.showResToast(context,
										R.string.tip_name_same);
					} else if (failTip
							.equals("device exit")) {
						ToastUtil
								.showTextToast(
										context,
										XHCApplication
												.getStringResources(R.string.dev_is_in));
					} else if ("time_out"
							.equals(failTip)) {
					} else {
						ToastUtil
								.showResToast(context,
										R.string.tip_operate_failure);
					}
				}
			};
			// In edit mode the device keeps its id; its name and room are what change.
			if (is_modify) {
				// In edit mode the MAC and model are still validated above, but only the name,
				// device id and room are sent.
				SmallHostRepository.getInstance().updateDevice(name, deviceid,
						select_roomid, callback, true, 3000L, "");
			} else {
				SmallHostRepository
						.getInstance()
						.addDeviceDefaultKey(name,
								uid, devType,
								select_roomid, extra,
								callback, true,3000L,"");
			}

		}
			break;
		case R.id.lv_left_tab:
			// Back pops this fragment off the hosting activity's back stack instead of finishing
			// the activity.
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.tv_dev_modle:
		{
			showAddTypeDialog(v);
		}
			break;			

		default:
			break;
		}
	}
	
	/**
	 * Dims or restores the whole activity window by changing its alpha, from 0.0 to 1.0.
	 */
	private void backgroundAlpha(Activity context,float bgAlpha)
    {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
	private void showAddTypeDialog(View view) {
		// The model picker reuses a three-button dialog layout whose third button is made visible
		// and relabelled here.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_s_music_modle, null);
		final Button btnMusic1=(Button)contentView.findViewById(R.id.btn_music_1);
		final Button btnMusic2=(Button)contentView.findViewById(R.id.btn_music_2);
		final Button btn_music_3=(Button)contentView.findViewById(R.id.btn_music_3);
		btn_music_3.setVisibility(View.VISIBLE);
		btnMusic1.setText(XHCApplication.getStringResources(R.string.kong_qi_guo1));
		btnMusic2.setText(XHCApplication.getStringResources(R.string.kong_qi_guo2));
		btn_music_3.setText(XHCApplication.getStringResources(R.string.angelsheel));
		btnMusic1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button records its model, copies its label into tvModle (which the save
				// check requires to be non-empty), dismisses and drops the popup, then adjusts the
				// form for that model.
				select_airnut_model = 1;

				tvModle.setText(btnMusic1.getText().toString());
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				addDevType(0);

			}

		});
		btnMusic2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select_airnut_model = 2;
				tvModle.setText(btnMusic2.getText().toString());
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				addDevType(0);
			}

		});
		
		btn_music_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select_airnut_model = 3;
				tvModle.setText(btn_music_3.getText().toString());
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				addDevType(1);
			}

		});
		// Focusable popup; the background drawable is set together with outside-touchable so a tap
		// outside the popup can dismiss it.
		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The window is dimmed before the popup shows, and the dismiss listener restores full
		// opacity however the popup closes.
		backgroundAlpha(context, 0.5f);
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);// 0.0-1.0
			}
		});
	}
	/**
	 * Index 0 shows the room grid and enables the name and MAC fields for the two air-nut models;
	 * index 1 hides them with INVISIBLE, which keeps their layout space, and disables the inputs
	 * because that model is set up in its own activity.
	 */
	private void addDevType(int index){
		switch (index) {
		case 0:
			rootlayout.setVisibility(View.VISIBLE);
			tvRoomTip.setVisibility(View.VISIBLE);
			etvDevName.setEnabled(true);
			etvNetaddr.setEnabled(true);
			etvDevName.setHint(XHCApplication.getStringResources(R.string.tip_input_add_name));
			etvNetaddr.setHint(XHCApplication
					.getStringResources(R.string.p_ip_input));
			break;
		case 1:
			rootlayout.setVisibility(View.INVISIBLE);
			tvRoomTip.setVisibility(View.INVISIBLE);
			etvDevName.setEnabled(false);
			etvNetaddr.setEnabled(false);
			etvDevName.setHint("");
			etvNetaddr.setHint("");
			break;
		

		default:
			break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Dismissing the popup on stop fires its dismiss listener, which undims the window, and
		// nulling the field keeps the button handlers from acting on a stale popup.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
	}
	
}
