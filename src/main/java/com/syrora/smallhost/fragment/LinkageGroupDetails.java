/*
 * Shows the operations of one linkage as a grid, each row giving a device name, room, delay and
 * state text. onCreateView injects the views, then initView builds the grid adapter and the device
 * and room lists. It then takes the linkage entity from the arguments and calls initData, which
 * loads that linkage's operations through SmallHostRepository. On success it fills each
 * operation's device name, type and room by matching ids against those lists, then hands the
 * result to the adapter. While attached to an S_BaseManageActivity it acts as that activity's back
 * listener with interception on, and onDetach undoes both.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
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
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkageGroupDetails extends BaseFragment implements	View.OnClickListener,OnBackForwardListener{
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.gv_group_select)
	GridView gridView;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.ly_grouplinkage_show)
	PercentLinearLayout lyGroupShow;
	private SimpleListAdapter<SHLinkageOptEntity> adpter;
	private boolean is_get_dev;
	private boolean is_get_room;
	private SHLinkageEntity linkageEntity;
	private List<SHLinkageOptEntity> optEntities;
	private List<SHDeviceInfoEntity> devList;
	private List<SHRoomInfoEntity> roomList;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	@Override
	public void onbackForward() {
		context.getSupportFragmentManager().popBackStack();
	}
	/**
	 * Needs initView to have run first, since the callback uses optEntities, devList, roomList and
	 * adpter. Without a linkage entity nothing is loaded and the grid stays empty.
	 */
	private void initData(){
		if(linkageEntity!=null){
			SmallHostRepository.getInstance().loadLinkageOpts("0", linkageEntity.getLinkageid(),
					new ResultCallback(){
						@Override
						public void onSuccess(Object result) {
							// Empties the list the adapter was built with before the reference is
							// swapped for the result.
							optEntities.clear();
							optEntities = (List<SHLinkageOptEntity>) result;
							if(optEntities!=null){
							// Ids are compared with ==. A device with no match leaves the
							// operation's name and type unset, and the adapter then shows an empty
							// name. For example, an operation with device id 5, where device 5 is
							// in room 2, takes that device's name and type, room id 2 and room 2's
							// name.
							for(int i = 0 ; i < optEntities.size(); i++){
								for(int dev = 0 ; dev < devList.size(); dev++){
									if(optEntities.get(i).getDeviceid() == devList.get(dev).getDeviceid()){
										optEntities.get(i).setDeviceName(devList.get(dev).getDevicename());
										optEntities.get(i).setDev_type(devList.get(dev).getDev_type());
										for(int room = 0 ; room < roomList.size(); room++){
											if(devList.get(dev).getRoomid() == roomList.get(room).getRoomid()){
												optEntities.get(i).setRoomId(roomList.get(room).getRoomid());
												optEntities.get(i).setRoomName(roomList.get(room).getRoomname());
											}
										}
									}
								}	
								}
							}else{
								// A null result becomes an empty list, so the grid shows no rows
								// instead of failing.
								optEntities=new ArrayList<SHLinkageOptEntity>();
							}
							// The adapter must be given the new list object because optEntities
							// now points to a different list.
							adpter.setmDatas(optEntities);
							adpter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(String msg, Object data) {
							
						}

						}, true, 3000L, "");
		}
	}
	private void initView() {
		tvTitle.setText(XHCApplication.getStringResources(R.string.link_detail));
		optEntities = new ArrayList<SHLinkageOptEntity>();
		// optEntities must exist before this point because the adapter is built around it.
		adpter = new SimpleListAdapter<SHLinkageOptEntity>(context,
				optEntities, R.layout.item_s_linkage_group_detail) {
			@Override
			public void convert(CommonViewHolder holder,
					SHLinkageOptEntity item, int position) {
				PercentLinearLayout layout = (PercentLinearLayout) holder.findView(R.id.layout_linkage_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// 每项高度约为显示区域的六分之一
				int height = lyGroupShow.getHeight();
				// Rows take a sixth of the grid area's height, slightly less so about six fit. For
				// example, 610 px gives 100 px rows. If the area has not been laid out yet, its
				// height is 0 and so is the row height.
				params.height = (int)(height/6.1);
				layout.setLayoutParams(params);
				TextView linkName = (TextView) holder.findView(R.id.tv_linkage_name);
				TextView linkRoom = (TextView) holder.findView(R.id.tv_linkage_room);
				TextView linkState = (TextView) holder.findView(R.id.tv_linkage_state);
				TextView linkTime = (TextView) holder.findView(R.id.tv_linkage_interval);
				if(item!=null){
					linkName.setText(item.getDeviceName()==null?"":""+item.getDeviceName());
					linkRoom.setText(item.getRoomName()==null?"":""+item.getRoomName());
					try {
						// The delay is set before any JSON step, so it stays visible even when the
						// states fail to parse.
						linkTime.setText(item.getDelay()+"s");
						// Parses only to validate the states. Invalid JSON jumps to the outer
						// catch, which blanks the state text.
						new JSONObject(item.getStates());
						AcStateHelper mHelper = new AcStateHelper();
						// Default state text from the helper, keyed on control type, device type
						// and states. The branches below replace it for the three IR control
						// types.
						linkState.setText(GlobalConstant.takeDo(mHelper.queryDevFuncByState(item.getControltype(), item.getDev_type(), item.getStates()).getDev_func_name()));
						try {
							if(item.getControltype()== SHDevControl.IirPowerOn.getTypeValue()){
								linkState.setText(GlobalConstant.takeDo("开"));
							}else if(item.getControltype()== SHDevControl.IirPowerOff.getTypeValue()){
								linkState.setText(GlobalConstant.takeDo("关"));
							}else if(item.getControltype() == SHDevControl.IirControl.getTypeValue()){
								JSONObject  irObject = new JSONObject(item.getStates());
								// A device_id of 1 in the states selects the IR status display;
								// any other value shows wind direction. A missing key throws into
								// the inner catch and keeps the default text.
								if(irObject.getInt("device_id")==1){
									AcStateHelper.showIirStatus(item.getStates(), linkState);
								}else{
									AcStateHelper.showWindDirection(item.getStates(), linkState);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e1) {
						linkState.setText("");
						e1.printStackTrace();
					}
				}
				
			}
		};
		gridView.setAdapter(adpter);
		// A null result falls back to an empty list, so the matching loops in initData need no
		// null check. The same applies to devList below.
		roomList = (List<SHRoomInfoEntity>) mCache.b("com.syrora.minihostsh_room_List");
		if(roomList == null){
			is_get_room = false;
			roomList = new ArrayList<SHRoomInfoEntity>();
		}
		devList = (List<SHDeviceInfoEntity>) mCache.b("com.syrora.minihostsh_dev_added_List");
		if(devList == null){
			is_get_dev = false;
			devList = new ArrayList<SHDeviceInfoEntity>();
		}
	}

	@Override
	protected void lazyLoad() {

	}
    /**
     * Makes this fragment the activity's back handler with interception on, so back presses reach
     * onbackForward.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //接口回调,被全局遮罩层拦截
        if(activity instanceof S_BaseManageActivity){
        	((S_BaseManageActivity)activity).setBackListener(this);
			((S_BaseManageActivity)activity).setInterception(true);
        }
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		default:
			break;}
	}

	@Override
	public android.view.View onCreateView(
			android.view.LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_linkage_group_detail, container,
				false);
		// Injection must come before initView, which writes to tvTitle and gridView.
		BaseActivity.initInjectedView(this, view);
		fragmentManager = context.getSupportFragmentManager();
		Bundle args = getArguments();
		// initView sets the default title first, so the linkage name set below overrides it.
		initView();
		if (args != null) {
			linkageEntity = (SHLinkageEntity) args.getSerializable("linkage_info_entity");
			// 根据传过来的参数进行创建
			tvTitle.setText(linkageEntity.getLinkagename());
		}
		registerListeners();
		// Runs after linkageEntity is assigned, because initData skips loading without it.
		initData();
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
        if(getActivity() instanceof S_BaseManageActivity){
        	((S_BaseManageActivity)getActivity()).setBackListener(null);
        	((S_BaseManageActivity)getActivity()).setInterception(false);
        }
    }
	@Override
	public void onResume(){
		super.onResume();
	}

	protected void registerListeners() {

	}

	/**
	 * Uses fragmentManager, which is set in onCreateView. The new fragment goes into fl_s_base
	 * while this one is hidden, and the back-stack entry lets a pop show this fragment again.
	 * commitAllowingStateLoss also commits after state has been saved, at the cost of that change
	 * possibly being lost.
	 */
	public void switchFragment(Fragment fragment, Bundle args) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(args);
		transaction.commitAllowingStateLoss();
	}
}
