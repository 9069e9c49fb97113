/*
 * Shows a device's name and a grid of rooms so the user can rename the device and move it to a
 * room. initView builds the grid over an empty roomArray; initData then reads the
 * SHDeviceInfoEntity from the arguments and loads rooms, swapping the loaded list into the
 * adapter. Tapping a room stores its index in roomPositon and redraws the grid so only that cell
 * is highlighted. The confirm tap checks the name, updates the device with the chosen room and, on
 * success, sends a UDP mode-config message to the ipaddr in the device's states. devInfo,
 * addiir_dev_name, roomArray and roomPositon are protected so AddCameraingFragment can reuse them.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIirTipFragmentAddDev extends BaseFragment implements View.OnClickListener {

	private View viewInflater;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private PercentLinearLayout ly_tap_right;
	private ImageView ivSure;

	/**
	 * Read from the fragment arguments in initData.
	 */
	protected SHDeviceInfoEntity devInfo;
	private PercentLinearLayout rootlayout;
	private GridView addiir_gv_room;
	protected EditText addiir_dev_name;
	private SimpleListAdapter<SHRoomInfoEntity> adapter;
	/**
	 * Starts empty in initView and is replaced by the loaded list; it stays empty if loading
	 * fails, so the confirm tap returns early.
	 */
	protected ArrayList<SHRoomInfoEntity> roomArray;
	/**
	 * Index into roomArray of the highlighted room; 0 until a cell is tapped, so the first room is
	 * preselected.
	 */
	protected int roomPositon;

	public AddIirTipFragmentAddDev() {
		super();
	}

	@SuppressLint("ValidFragment")
	public AddIirTipFragmentAddDev(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewInflater = inflater.inflate(R.layout.add_iir_layout_tip_add_dev, null);
		// initView must run first: initData writes into addiir_dev_name and the load callback uses
		// adapter.
		initView();
		initEvent();
		initData();
		return viewInflater;
	}

	private void initData() {

		// Needs arguments holding an entity under this key; with no arguments getArguments()
		// returns null and this line throws.
		devInfo = (SHDeviceInfoEntity) getArguments().getSerializable("dev_info_entity");
		addiir_dev_name.setText(devInfo.getDevicename());
		Log.i("happy", "-----------------------------iir ip = " + devInfo.getExtreadd());

		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {

			@Override
			public void onFailure(String message, Object data) {

			}

			@Override
			public void onSuccess(Object data) {
				// The adapter is re-pointed at the new list, since roomArray now refers to a
				// different object than the one the adapter was built with.
				roomArray = (ArrayList<SHRoomInfoEntity>) data;
				if (adapter != null) {
					adapter.setmDatas(roomArray);
					adapter.notifyDataSetChanged();
				}
			}
		}, true, 3 * 1000L, "");
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) viewInflater.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) viewInflater.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_move_to_room));

		ly_tap_right = (PercentLinearLayout) viewInflater.findViewById(R.id.ly_tap_right);
		ivSure = (ImageView) viewInflater.findViewById(R.id.iv_tap_right);
		ivSure.setImageResource(R.drawable.s_modify_1);
		addiir_dev_name = (EditText) viewInflater.findViewById(R.id.addiir_dev_name);

		rootlayout = (PercentLinearLayout) viewInflater.findViewById(R.id.addiir_gv_root);
		addiir_gv_room = (GridView) viewInflater.findViewById(R.id.addiir_gv_room);
		roomArray = new ArrayList<SHRoomInfoEntity>();
		adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomArray, R.layout.item_s_dev_modify) {
			@Override
			public void convert(CommonViewHolder holder, SHRoomInfoEntity mDate, final int position) {

				PercentFrameLayout lp = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp.getLayoutParams();
				// Each cell takes a seventh of the grid root's current height, e.g. 700 px gives
				// 100 px cells.
				layoutParams.height = rootlayout.getHeight() / 7;
				lp.setLayoutParams(layoutParams);

				TextView tv_room_name = (TextView) holder.findView(R.id.tv_dev_room_modify);

				if (mDate != null) {
					tv_room_name.setText(mDate.getRoomname());
					// Only the cell at roomPositon gets the green background and white text.
					if (roomPositon == position) {
						tv_room_name.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_green));
						tv_room_name.setTextColor(context.getResources().getColor(R.color.white));
					} else {
						tv_room_name.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
						tv_room_name.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
					}
				}
			}
		};
		addiir_gv_room.setAdapter(adapter);
	}

	@Override
	protected void lazyLoad() {
	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		ly_tap_right.setOnClickListener(this);

		addiir_gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int key, long id) {
				// Rebinding every cell moves the highlight to the tapped room.
				roomPositon = key;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			this.iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			break;

		case R.id.ly_tap_right:
			final String name = addiir_dev_name.getText().toString().trim();

			if (StringValidator.isEmptyOrNull(name)) {
				ToastUtil.showResToast(context, R.string.tip_input_add_name);
				return;
			}
			if (!StringValidator.isValidName(name)) {
				return;
			}
			// No room can be chosen until the room list has loaded.
			if (roomArray == null || roomPositon >= roomArray.size()) {
				return;
			}
			try {
				// states must be JSON with an ipaddr string; otherwise the exception is only
				// printed and the tap does nothing, with no toast.
				JSONObject jo = new JSONObject(devInfo.getStates());
				// ip is read before the asynchronous update so the success callback can send to
				// it.
				final String ip = jo.getString("ipaddr");
				Log.i("happy", "---------------------------------ip = " + ip);
				SmallHostRepository.getInstance().updateDevice(name, devInfo.getDeviceid(), roomArray.get(roomPositon).getRoomid(),
						new ResultCallback() {
							@Override
							public void onFailure(String message, Object data) {
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_fail));
							}

							@Override
							public void onSuccess(Object data) {
								ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_success));
								// The UDP message goes out only after the server has accepted the
								// update.
								SHSocketService.sendUdp(JsonMessages.buildModeConfigJson().toString(), ip);
								context.finish();
							}
						}, true, 3 * 1000L, XHCApplication.getStringResources(R.string.loading));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// There is no default case, so taps on other views do nothing here.
			break;
		}

	}

}
