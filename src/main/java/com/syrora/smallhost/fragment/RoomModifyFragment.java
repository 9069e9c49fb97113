/*
 * Edits one room or creates a new one. With a room_info argument it fills in that room's name and
 * type and shows a delete button; otherwise it starts as an add form. A grid of eleven type icons
 * lets the user pick a type, and the header's right tab validates the name, then calls the
 * repository to add or update, or skips the call when nothing changed. Results go back to the
 * opening fragment through sendResult, which calls the target's onActivityResult with a
 * room_change bundle, and each successful add, update or delete then pops the back stack to reveal
 * that fragment.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RoomModifyFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener{
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView ivSure;
	@ViewInject(click = "onClick", id = R.id.btn_room_delete)
	Button btnDelete;
	
	@ViewInject(click = "onClick", id = R.id.gv_room_type)
	GridView gridView;
	@ViewInject(id = R.id.etv_room_name)
	EditText etvRoomName;
	
	private SimpleListAdapter<Integer> adapter;
	private List<Integer> roomtypeList;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	/**
	 * Set only in edit mode; it is the same object read from the arguments, mutated on save and
	 * returned to the list.
	 */
	private SHRoomInfoEntity roomInfoEntity;
	private int type_id_0;
	private int type_id_1;
	private String roomname;
	private int roomtype;
	/**
	 * -1 marks add mode; any other value is the id of the room being edited and selects the update
	 * path on save.
	 */
	private int roomid = -1;
	/**
	 * Holds the type picked in the grid, or the room's own type in edit mode; -1 means nothing has
	 * been chosen yet in add mode.
	 */
	private int select_roomtype=-1;
	/**
	 * Stays false until the user taps a type, so the grid highlights the stored roomtype before
	 * the first tap and select_roomtype after it.
	 */
	private boolean is_selected;
	@Override
	protected void lazyLoad() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     View view = inflater.inflate(R.layout.fragment_s_room_modify, container, false);
	     BaseActivity.initInjectedView(this, view); 
	     fragmentManager = context.getSupportFragmentManager();
	     Bundle arguments = getArguments();
	     // The add title is set first and replaced by the edit title only when the arguments carry
	     // a room.
	     tvTitle.setText(R.string.add_room);
	     if(arguments!=null){
	    	 roomInfoEntity = (SHRoomInfoEntity) arguments.getSerializable("room_info");
	    	 if(roomInfoEntity!=null){
	    		tvTitle.setText(R.string.room_edit);
				btnDelete.setVisibility(View.VISIBLE);
				roomtype = roomInfoEntity.getRoomtype();
				select_roomtype = roomtype;
				roomname = roomInfoEntity.getRoomname();
				etvRoomName.setText(""+roomname);
				roomid = roomInfoEntity.getRoomid();
	    	 }
	     }
	     ivSure.setImageResource(R.drawable.s_modify_1);
	     initView();
	     return view;
	}
	private void initView() {
		// Resource ids of the unselected and selected marker drawables, resolved by name once so
		// convert can reuse them for every cell.
		type_id_0 = context.getResources().getIdentifier("s_add_select_0", "drawable", context.getPackageName());
		type_id_1 = context.getResources().getIdentifier("s_add_select_1", "drawable", context.getPackageName());
		roomtypeList = new ArrayList<>();
		// Room types are the integers 0 to 10, and a cell's position equals its type, which the
		// click listener relies on.
		for (int i = 0; i < 11; i++) {
			roomtypeList.add(i);
		}
		adapter = new SimpleListAdapter<Integer>(context,roomtypeList,R.layout.item_s_room_type){

			@Override
			public void convert(CommonViewHolder holder, Integer roomType, int position) {
				PercentFrameLayout linearLayout = (PercentFrameLayout) holder.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
				layoutParams.height = rootlayout.getHeight()/5;
				linearLayout.setLayoutParams(layoutParams);
				ImageView imageView = (ImageView) holder.findView(R.id.iv_room_type_select);
				// Example: when editing a room of type 3, cell 3 is marked until a tap; after
				// tapping cell 5, only cell 5 is marked. In add mode roomtype stays 0, so cell 0
				// is marked first.
				imageView.setImageResource(
						(is_selected&&roomType==select_roomtype)||(!is_selected&&roomtype==roomType)
						?type_id_1:type_id_0);
				linearLayout.setBackgroundResource(context.getResources().getIdentifier("s_room_"+roomType, "drawable", context.getPackageName()));
			}
			
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is used as the type because the list holds 0 to 10 in order.
				select_roomtype = position;
				is_selected = true;
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof S_BaseManageActivity){
			S_BaseManageActivity sActivity = (S_BaseManageActivity) activity;
			sActivity.setBackListener(this);
			sActivity.setInterception(true);
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_room_delete:
			// The delete request runs only after the user confirms in the popup; on failure a
			// toast is shown and the popup stays open.
			PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.del_or), v, new PopupClickListener() {
				
				@Override
				public void onClick(final PopupWindow pWindow, Object object) {
					SmallHostRepository.getInstance().deleteRoom(roomid, new ResultCallback() {
						
						@Override
						public void onSuccess(Object object) {
							ToastUtil.showResToast(context, R.string.tip_operate_succeed1);
							Bundle bundle = new Bundle();
							// Both flags are true, and the list checks delete before modify, so
							// the room is removed rather than replaced.
							bundle.putBoolean("modify", true);
							bundle.putBoolean("delete", true);
							bundle.putSerializable("room_modify_entity", roomInfoEntity);
							sendResult(Activity.RESULT_OK, bundle);
							context.getSupportFragmentManager().popBackStack();
							if(pWindow!=null){
								pWindow.dismiss();
							}
						}
						
						@Override
						public void onFailure(String msg, Object o) {
							ToastUtil.showResToast(context, R.string.tip_operate_failure);
						}
					}, true, 3000L, "");
				}
			});
			
			
			break;
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			final String room_name = etvRoomName.getText().toString().trim();
			// An empty name shows a prompt, while a name failing isValidName returns without a
			// message here.
			if(StringValidator.isEmptyOrNull(room_name)){
				ToastUtil.showResToast(context, R.string.tip_input_room_name);
				return;
			}
			if(!StringValidator.isValidName(room_name)){
				return;
			}
			if(roomid!=-1){
				// The name is compared ignoring case, so changing Kitchen to kitchen with the same
				// type takes this branch: the entity is updated locally and returned as modified
				// without a repository call.
				if(room_name.equalsIgnoreCase(roomname)&&select_roomtype==roomtype){
					ToastUtil.showResToast(context, R.string.tip_operate_succeed);
					roomInfoEntity.setRoomname(room_name);
			    	roomInfoEntity.setRoomtype(select_roomtype);
					Bundle bundle = new Bundle();
					bundle.putBoolean("modify", true);
					bundle.putSerializable("room_modify_entity", roomInfoEntity);
					sendResult(Activity.RESULT_OK, bundle);
					context.getSupportFragmentManager().popBackStack();
					return;
				}
				SmallHostRepository.getInstance().updateRoom(room_name, roomid, select_roomtype ,new ResultCallback() {
					
					@Override
					public void onSuccess(Object object) {
						ToastUtil.showResToast(context, R.string.tip_operate_succeed);
						roomInfoEntity.setRoomname(room_name);
				    	roomInfoEntity.setRoomtype(select_roomtype);
						Bundle bundle = new Bundle();
						bundle.putBoolean("modify", true);
						bundle.putSerializable("room_modify_entity", roomInfoEntity);
						sendResult(Activity.RESULT_OK, bundle);
						context.getSupportFragmentManager().popBackStack();
					}
					
					@Override
					public void onFailure(String msg, Object o) {
						// Known server messages get specific toasts; time_out returns without
						// showing one.
						if("name exit".equals(msg)){
							ToastUtil.showResToast(context, R.string.tip_name_same);
						}else if(msg.equals("device exit")){
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_is_in));
						}else if("time_out".equals(msg)){
							return;
						}else{
							ToastUtil.showResToast(context, R.string.tip_operate_failure);
						}
					}
				}, true, 3000L, "");
			}else{
				// If no type was picked in add mode, type 0 is used, which is the cell highlighted
				// at start.
				if(select_roomtype==-1){
					select_roomtype = 0;
				}
				SmallHostRepository.getInstance().addRoom(room_name,select_roomtype, new ResultCallback() {
					
					@Override
					public void onSuccess(Object object) {
						ToastUtil.showResToast(context, R.string.tip_operate_succeed);
						// The success object is read through its string form as JSON and converted
						// into a room entity, which becomes the new list entry.
						JSONObject jsonObject = JSON.parseObject(object.toString());
						String string = jsonObject.toJSONString();
						SHRoomInfoEntity entity = JSON.parseObject(string, SHRoomInfoEntity.class);
						Bundle bundle = new Bundle();
						// modify set to false with no delete flag makes the list append the
						// entity.
						bundle.putBoolean("modify", false);
						bundle.putSerializable("room_modify_entity", entity);
						sendResult(Activity.RESULT_OK, bundle);
						context.getSupportFragmentManager().popBackStack();
					}
					
					@Override
					public void onFailure(String msg, Object o) {
						if("name exit".equals(msg)){
							ToastUtil.showResToast(context, R.string.tip_name_same);
						}else if("time_out".equals(msg)){
							return;
						}else if("room full".equalsIgnoreCase(msg)){
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.to_lit_add));
						}else{
							ToastUtil.showResToast(context, R.string.tip_operate_failure);
						}
					}
				}, true, 3000L, "");
			}
			
			break;
		case R.id.lv_left_tab:
			// Popping the back stack reverses the transaction that hid the room list, bringing it
			// back into view.
			context.getSupportFragmentManager().popBackStack();	
			break;
		}
	}
	private void sendResult(int result,Bundle bundle) {
        // With no target fragment the result is dropped without notice; the request code is
        // whatever the opener set, which is 0 from the room list.
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("room_change",bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
    }
	@Override
	public void onbackForward() {
		context.getSupportFragmentManager().popBackStack();	
	}
	/**
	 * Hides this fragment and adds the new one into the same container on the back stack; unlike
	 * the list's version, it sets no target fragment.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}
}
