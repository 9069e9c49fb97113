/*
 * Lets the user rename a device and move it to another room. onCreateView reads the device from
 * the "dev_info" argument and prefills its name and current room, then initView fills a grid with
 * the cached room list. Tapping a cell stores that room's id in select_roomid and redraws the
 * grid. The confirm icon or its container checks the name and the room list, then sends the name,
 * device id and room id to SmallHostRepository.updateDevice and reports the result by toast. The
 * left tab lays RoomListFragment over this fragment through switchFragment.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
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

/**
 * desc   :设备名字修改和房间转移
 */
public class DevModifyFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView ivSure;
	private List<SHRoomInfoEntity> roomList;
	@ViewInject(id = R.id.etv_dev_name)
	EditText etvDevName;// 设备名字

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;// tab1的左布局
	private SHDeviceInfoEntity devInfoEntity;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	@ViewInject(click = "onClick", id = R.id.gv_room_type)
	GridView gridView;
	private SimpleListAdapter<SHRoomInfoEntity> adapter;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	/**
	 * Stays -1 when no "dev_info" argument carries a device, and is sent as -1 in that case.
	 */
	private int deviceid = -1;
	/**
	 * -1 means no room is chosen yet; it starts as the device's own room and changes on each grid
	 * tap.
	 */
	private int select_roomid = -1;

	private void initView() {
		tvTitle.setText(R.string.room_edit);
		// Rooms come only from the app cache under this key; a missing entry gives an empty grid,
		// and the confirm button then shows the no-room toast.
		roomList = (List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			roomList = new ArrayList<SHRoomInfoEntity>();
		}
		adapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList, R.layout.item_s_dev_modify) {
			@Override
			public void convert(CommonViewHolder viewHolder, SHRoomInfoEntity shRoomInfoEntity, int position) {
				PercentFrameLayout layout = (PercentFrameLayout) viewHolder.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// Each cell is one seventh of the grid root's height; before the root is laid out
				// its height is 0, and so is the cell's.
				layoutParams.height = rootlayout.getHeight() / 7;
				layout.setLayoutParams(layoutParams);
				TextView tvDevice = (TextView) viewHolder.findView(R.id.tv_dev_room_modify);
				if (shRoomInfoEntity != null) {
					tvDevice.setText(shRoomInfoEntity.getRoomname());
					// select_roomid holds a room id, compared with this cell's room id here and
					// set from the tapped cell's room on click, so the green highlight follows the
					// last tapped cell.
					if (select_roomid == shRoomInfoEntity.getRoomid()) {
						tvDevice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_green));
					} else {
						tvDevice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_s_corner_white));

					}

				}
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes roomList directly, because the grid has no header cells.
				select_roomid = roomList.get(position).getRoomid();
				// Redraws every cell, so the old highlight clears and the new one appears.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		String devName;
		switch (v.getId()) {
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			devName = etvDevName.getText().toString();
			if (!StringValidator.isEmptyOrNull(devName)) {
				// An empty room list has no room to fall back on, so nothing is sent.
				if (roomList.size() != 0) {
					// Room id 0 or -1 counts as unset and the first cached room is used instead;
					// e.g. select_roomid -1 with rooms [id 5, id 8] sends 5.
					if (select_roomid == 0 || select_roomid == -1) {
						select_roomid = roomList.get(0).getRoomid();
					}
					// The callback only shows a toast, so this fragment stays on screen after both
					// success and failure.
					SmallHostRepository.getInstance().updateDevice(devName, deviceid, select_roomid, new ResultCallback() {
						@Override
						public void onSuccess(Object data) {
							ToastUtil.showResToast(context, R.string.modify_ok);
						}

						@Override
						public void onFailure(String errCode, Object error) {
							ToastUtil.showResToast(context, R.string.modify_fail);
						}
					}, true, 3000L, "");
				}else {
					ToastUtil.showResToast(context, R.string.tip_no_add_name);
				}
			} else {
				ToastUtil.showResToast(context, R.string.tip_input_add_name);
			}
			break;
		case R.id.lv_left_tab:
			// 回到房间列表
			switchFragment(new RoomListFragment(), null);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_dev_modify, container, false);
		BaseActivity.initInjectedView(this, view);
		// Must be set before any tap on the left tab, since switchFragment uses it.
		fragmentManager = context.getSupportFragmentManager();
		Bundle bundle = getArguments();
		if (bundle != null) {
			devInfoEntity = (SHDeviceInfoEntity) bundle.getSerializable("dev_info");
			if (devInfoEntity != null) {
				// Appending "" makes a null name show as the text "null" instead of throwing.
				etvDevName.setText(devInfoEntity.getDevicename() + "");
				select_roomid = devInfoEntity.getRoomid();
				deviceid = devInfoEntity.getDeviceid();
			}
		}
		ivSure.setImageResource(R.drawable.s_modify_1);
		// initView runs after the arguments are read, so the first grid draw already highlights
		// the device's current room.
		initView();
		return view;
	}

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	// 切换fragment;
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// Hides this fragment instead of replacing it, so its view and fields are kept. The new
		// fragment goes into the fl_s_base container, and the back stack entry lets Back remove it
		// and show this one again.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		// The arguments are set before the commit, while the fragment is not yet attached.
		fragment.setArguments(bundle);
		// Does not throw if the activity has already saved its state, but the change can then be
		// lost on restore.
		transaction.commitAllowingStateLoss();
	}

}
