/*
 * Shows sensor devices grouped by room and lets the user open one for alarm editing. onCreateView
 * reads is_change and roomid_selected from the arguments. initView builds the room and device
 * adapters from the cached room list. initData then fetches rooms and calls initDev for the
 * selected room. initDev serves a room's devices from drArray, or loads them and caches non-empty
 * results. showDev pushes a list into the device adapter and swaps the list view against the
 * add-device panel.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.HorizontalListView;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmManageFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener{




	@ViewInject(id=R.id.lv_dev_list)
	ListView listView;
	@ViewInject(id=R.id.lv_dev_room_list)
	HorizontalListView roomListView;
	@ViewInject(id=R.id.add_dev_ll1)
	PercentLinearLayout add_dev_ll;
	@ViewInject(click="onClick",id=R.id.ly_dev_show)
	PercentLinearLayout lyDevShow;
	@ViewInject(click="onClick",id=R.id.ly_dev_null)
	PercentLinearLayout lyDevNull;


	
	private SimpleListAdapter<SHRoomInfoEntity> roomadpter;
	private SimpleListAdapter<SHDeviceInfoEntity> adapter;



	@ViewInject(click="onClick",id=R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click="onClick",id=R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	@ViewInject(id=R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click="onClick",id=R.id.tv_tab_right)
	TextView tvTabRight;
	
    private FragmentManager fragmentManager;
 
	private FragmentTransaction transaction;
	

	private List<SHDeviceInfoEntity> devList;
	private List<SHDeviceInfoEntity> devRoomList;
	private List<SHRoomInfoEntity> roomList;
	/**
	 * True when AlarmModityFragment recreates this screen after a save. The passed roomid_selected
	 * is then kept instead of being reset to the first room, and room tabs are highlighted by id
	 * rather than by position.
	 */
	private boolean is_change;
	private int roomid_selected;
	/**
	 * Static, so the selected room index is shared by all instances; it goes back to 0 whenever the
	 * first room becomes the selection. It is a list position, while roomid_selected holds a room id.
	 */
	private static int room_selected=0;
	/**
	 * Per-room device cache keyed by room id. An entry is added only when a load returns at least
	 * one device, keyed by the first device's room id. A room with no devices is therefore fetched
	 * again each time it is selected.
	 */
	private ConcurrentHashMap<Integer, List<SHDeviceInfoEntity>> drArray=new ConcurrentHashMap<Integer,List<SHDeviceInfoEntity>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_scene_set, container,false);
		BaseActivity.initInjectedView(this, view);
		fragmentManager=context.getSupportFragmentManager();
		Bundle bundle=getArguments();
		if(bundle!=null){
			is_change=bundle.getBoolean("is_change");
			roomid_selected=bundle.getInt("roomid_selected");
		}
		// initView must run first: initData's callback and showDev update the adapters it creates.
		initView();
		initData();
		return view;
	}
	
	

	private void initView(){
		tvTitle.setText(XHCApplication.getStringResources(R.string.secusity_setting));
		tvTabRight.setText(XHCApplication.getStringResources(R.string.saft_warn));	
		// Room tabs start from the list cached under this key, so they can render before
		// initData's network result replaces it.
		roomList=(List<SHRoomInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_room_List");
		if (roomList == null) {
			roomList = new ArrayList<SHRoomInfoEntity>();
		}else{
			if(roomList.size()>0&&!is_change){
				this.roomid_selected=roomList.get(0).getRoomid();
				room_selected=0;
			}
		}
		devRoomList=new ArrayList<SHDeviceInfoEntity>();
		devList = new ArrayList<SHDeviceInfoEntity>();
		List<SHDeviceInfoEntity> devices = new ArrayList<SHDeviceInfoEntity>();
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDev_type()==SHDevType.Sensor.getTypeValue()) {
				devList.add(devices.get(i));
			}
		}
		// is_have becomes true when any sensor has a non-zero room id, even one in another room.
		// Without such a sensor the empty-state panel is shown instead of the device area.
		boolean is_have=false;
		if(null!=devList&&roomList.size()>0){
			for (int i = 0; i < devList.size(); i++) {
				if(devList.get(i).getRoomid()!=0){
					if(devList.get(i).getRoomid()==roomid_selected ){
						devRoomList.add(devList.get(i));
					}
					is_have=true;
				}
			}
		}
		
		if(roomList.size()!=0&&is_have){
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
		}else{
			lyDevNull.setVisibility(View.VISIBLE);
			lyDevShow.setVisibility(View.GONE);
		}

		
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devRoomList,
				R.layout.item_s_alarm_manage) {
			@Override
			public void convert(CommonViewHolder viewHolder, SHDeviceInfoEntity item,int position) {
				PercentLinearLayout ll_main = (PercentLinearLayout) viewHolder.findView(R.id.layout_dev_item);
				LinearLayout.LayoutParams layoutParams_mian = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
				// Each row is 12% of the screen height, e.g. about 230 px on a 1920 px tall
				// screen.
				layoutParams_mian.height=(int) (ScreenUtil.getScreenHeight(context)*0.12);
				ll_main.setLayoutParams(layoutParams_mian);
				TextView mTextView = (TextView) viewHolder.findView(R.id.tv_dev_name);
				ImageView mImageView=(ImageView) viewHolder.findView(R.id.iv_dev_icon);
				if (item != null) {
					mTextView.setText(item.getDevicename());
					// The icon is looked up by name from the device type, e.g. type 3 resolves the
					// drawable s_dev_type_3 in this package.
					int resId=context.getResources().getIdentifier("s_dev_type_"+item.getDev_type(),"drawable",context.getPackageName());
					mImageView.setImageResource(resId);
				}

			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle2=new Bundle();
				// Position indexes devRoomList, which initDev keeps holding the same entries as
				// the adapter. The room id goes along so the edit screen can hand it back when it
				// returns here.
				bundle2.putSerializable("dev_info_entity", (Serializable) devRoomList.get(position));
				bundle2.putSerializable("roomid_selected", roomid_selected);
				switchFragment(new AlarmModityFragment(), bundle2);
			}
		});
		
		roomadpter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomList,
				R.layout.item_s_dev_room_list2) {
			@Override
			public void convert(CommonViewHolder viewHolder, SHRoomInfoEntity item,int position) {
				PercentLinearLayout ll_main = (PercentLinearLayout) viewHolder.findView(R.id.layout_dev_room_item);
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
				// Each room tab is 1/4.5 of the screen width, so about four and a half fit; on a
				// 1080 px wide screen each is 240 px. The height copies the horizontal list's
				// current height.
				ll.width =(int) (ScreenUtil.getScreenWidth(context)*1/4.5);
				ll.height =roomListView.getHeight();
				ll_main.setLayoutParams(ll);
				TextView mTextView = (TextView) viewHolder	.findView(R.id.tv_room_name);
				View line=viewHolder.findView(R.id.v_room_select);
				if (item != null) {
					// When is_change is true, the highlight matches roomid_selected against each
					// room's id, because the arguments do not set room_selected.
					if(!is_change){
						if(room_selected==position){
							line.setVisibility(View.VISIBLE);
						}else{
							line.setVisibility(View.GONE);
						}
					}else{
						if(roomid_selected==item.getRoomid()){
							line.setVisibility(View.VISIBLE);
						}else{
							line.setVisibility(View.GONE);
						}
					}
					mTextView.setText(item.getRoomname());
				}

			}
		};
		roomListView.setAdapter(roomadpter);
		roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The device list stays hidden and the add-device panel shown until showDev picks
				// between them, which may happen only after the network load.
				listView.setVisibility(View.GONE);
				add_dev_ll.setVisibility(View.VISIBLE);
				// room_selected is set before the redraw, because that is what the highlight reads
				// when is_change is false.
				room_selected=position;
				roomadpter.notifyDataSetChanged();
				roomid_selected=roomList.get(position).getRoomid();
				initDev(roomList.get(room_selected).getRoomid());
			}
		});
		
	}

	
	private void initDev(int roomid) {
		// On a cache hit the stored list is shown and also becomes devRoomList, so item clicks
		// index the same entries.
		if(drArray.get(roomid)!=null){
			showDev(drArray.get(roomid));
			devRoomList=drArray.get(roomid);
		}else{
			Log.i("happy", "------------roo = --------------"+roomid);
			SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {
				@Override
				public void onSuccess(Object data) {
					devRoomList= (List<SHDeviceInfoEntity>) data;
					List<SHDeviceInfoEntity> ar=new ArrayList<SHDeviceInfoEntity>();
					ar.addAll(devRoomList);
					// Only non-empty results are cached: showDev returns false for an empty list,
					// which also keeps ar.get(0) from being reached.
					if(showDev(ar))
					drArray.put(ar.get(0).getRoomid(), ar);
				}

				@Override
				public void onFailure(String error, Object expData) {
					// After a room click has hidden the list, a failure leaves both the list and
					// the add-device panel hidden.
					add_dev_ll.setVisibility(View.GONE);
					ToastUtil.showResToast(context, R.string.get_data_fail);
				}
			}, false, 3000L,
					"正在加载数据...", roomid, 1, 1);
		}

		
		
	}

	/**
	 * Replaces the device adapter's data. It returns true and shows the list when there are
	 * entries; otherwise it shows the add-device panel and returns false, which initDev uses to
	 * decide whether to cache.
	 */
	private boolean showDev(List<SHDeviceInfoEntity> adArray){
		if (adapter != null) {
			adapter.setmDatas(adArray);
			adapter.notifyDataSetChanged();
		}
		if(adArray.size()>0){
			add_dev_ll.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			return true;
		}else{
			listView.setVisibility(View.GONE);
			add_dev_ll.setVisibility(View.VISIBLE);
		}
		return false;
	}

	private void initData() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
			
			@Override
			public void onSuccess(Object data) {
				// The fetched list replaces the cached one in both this field and the room
				// adapter, so tab clicks index the same list the tabs show.
				roomList = (List<SHRoomInfoEntity>) data;
				if(roomList!=null){
					if(roomList.size()>0&&!is_change){
						roomid_selected=roomList.get(0).getRoomid();
						room_selected=0;
					}
					if(roomList.size()==0){
						lyDevNull.setVisibility(View.VISIBLE);
						lyDevShow.setVisibility(View.GONE);
					}else{
						lyDevNull.setVisibility(View.GONE);
						lyDevShow.setVisibility(View.VISIBLE);
					}
					if (roomadpter != null) {
						roomadpter.setmDatas(roomList);
						roomadpter.notifyDataSetChanged();
					}
				}
				if(roomList!=null&&roomList.size() !=0){
					// Device loading starts only after rooms arrive, using the room id held in
					// roomid_selected.
					initDev(roomid_selected);
				}
			}
			

			@Override
			public void onFailure(String error, Object expData) {
				ToastUtil.showResToast(context, R.string.get_data_fail);
				// On failure the cached list from initView, if any, is still used to load the
				// selected room's devices.
				if(roomList!=null&&roomList.size() !=0){
					initDev(roomid_selected);
				}
			}
		}, true, 3000L,
				"");

	}



	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers as the activity's back listener with interception on, so the back key reaches
		// onbackForward; onDetach undoes both.
		if(activity instanceof S_BaseManageActivity) {
			S_BaseManageActivity mTestBinActivity = (S_BaseManageActivity) activity;
			mTestBinActivity.setBackListener(this);
			mTestBinActivity.setInterception(true);//set true代表拦截返回事件处理 false则不拦截
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() instanceof S_BaseManageActivity){
			((S_BaseManageActivity)getActivity()).setBackListener(null);
			((S_BaseManageActivity)getActivity()).setInterception(false);//set false代表不 拦截返回事件处理  true则拦截
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tap_right:
			
			break;
		case R.id.lv_left_tab:
			context.finish();
			break;
		case R.id.tv_tab_right:
			switchFragment(new AlarmSettingFragment(), null);
			break;
		}
	}
	
	
	@Override
	public void onbackForward() {
		context.finish();
	}
	
	/**
	 * Hides rather than removes this fragment and records the add on the back stack, so popping
	 * the stack shows this screen again. Arguments are attached before the commit, which may run
	 * after state has been saved.
	 */
	public void switchFragment(Fragment target,Bundle bundle) {
		transaction=fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, target);
		transaction.addToBackStack("fragment");
		target.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}



}
