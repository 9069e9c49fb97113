/*
 * Shows the host's rooms as a grid, reloading them from the repository each time the fragment
 * resumes and caching the loaded list. Tapping a cell or the right header tab hides this fragment
 * and opens a room editor on the back stack, with this fragment as the editor's target. The editor
 * reports back through onActivityResult with a bundle whose flags say whether a room was deleted,
 * changed or added, and the shared list is patched in place before the adapter is refreshed. While
 * attached, the fragment registers itself as the activity's back listener, so both back and the
 * left tab close the activity.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener{
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	
	@ViewInject(click = "onClick", id = R.id.gv_room_manage)
	GridView gridView;
	/**
	 * Adapter and grid share roolist, so every change to the list must be followed by
	 * notifyDataSetChanged before the grid shows it.
	 */
	private SimpleListAdapter<SHRoomInfoEntity> adapter;
	private List<SHRoomInfoEntity> roolist;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	@Override
	protected void lazyLoad() {
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_s_room_manage, container, false);
         BaseActivity.initInjectedView(this, view); 
         fragmentManager = context.getSupportFragmentManager();
         initView();
         return view;
	}
	/**
	 * Called from onResume, so returning from the editor also refetches the rooms from the
	 * repository.
	 */
	private void initData() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
			
			@Override
			public void onSuccess(Object object) {
				// The previous list is emptied before the reference is replaced; only a non-null
				// result is cached under the room-list key and handed to the adapter, and failures
				// are ignored.
				if(roolist!=null){
					roolist.clear();
				}
				roolist = (List<SHRoomInfoEntity>) object;
				if(roolist!=null){
					mCache.put("com.syrora.minihostsh_room_List", roolist);
					adapter.setmDatas(roolist);
					adapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void onFailure(String message, Object data) {
			}
		}, true, 3000L, "");
	}
	private void initView() {
		tvTitle.setText(R.string.room_management);
		// Keeps an existing list when the view is recreated, so the adapter starts with whatever
		// rooms are already held.
		if(roolist==null){
			roolist = new ArrayList<>();
		}
		adapter = new SimpleListAdapter<SHRoomInfoEntity>(context,roolist,R.layout.item_s_room_manage){

			@Override
			public void convert(CommonViewHolder holder, SHRoomInfoEntity roomInfoEntity, int position) {
				// Each cell is one fifth of the grid root's height; for example, a 1000 px root
				// gives 200 px cells.
				PercentLinearLayout linearLayout = (PercentLinearLayout) holder.findView(R.id.layout_room_item);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		        layoutParams.height = rootlayout.getHeight() /5;
		        linearLayout.setLayoutParams(layoutParams);
				
				TextView tvName = (TextView) holder.findView(R.id.tv_room_name);
				ImageView ivIcon = (ImageView) holder.findView(R.id.iv_room_icon);
				if(roomInfoEntity!=null){
					tvName.setText(roomInfoEntity.getRoomname());
					// The icon drawable is looked up by name from the room type, so type 3 uses
					// s_room_3; getIdentifier returns 0 when no drawable has that name.
					ivIcon.setImageResource(context.getResources().getIdentifier("s_room_"+roomInfoEntity.getRoomtype(), "drawable", context.getPackageName()));
				}
				
			}
			
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The tapped room is passed under room_info, which the editor reads to open in
				// edit mode instead of add mode.
				bundle.putSerializable("room_info", roolist.get(position));
				switchFragment(new RoomModifyFragment(),bundle);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results sent with RESULT_OK carry a room_change bundle; anything else leaves the
		// list untouched.
		if (resultCode != Activity.RESULT_OK) {
            return;
        }
		Bundle bundle = data.getBundleExtra("room_change");
		if(bundle!=null){
			   boolean is_delete = bundle.getBoolean("delete");
			   boolean is_modify = bundle.getBoolean("modify");
			   SHRoomInfoEntity roomInfoEntity = (SHRoomInfoEntity) bundle.getSerializable("room_modify_entity");
			   // Delete is checked first because the editor sets both delete and modify to true on
			   // deletion. Rooms are matched by room id, and only the first match is removed or
			   // replaced; with neither flag set, the returned entity is a new room and is
			   // appended.
			   if(is_delete){
				   for (int i = 0; i < roolist.size(); i++) {
					if(roomInfoEntity.getRoomid()==roolist.get(i).getRoomid()){
						roolist.remove(i);
						break;
					}
				   }
				   adapter.notifyDataSetChanged();
			   }else if(is_modify){
				   for (int i = 0; i < roolist.size(); i++) {
						if(roomInfoEntity.getRoomid()==roolist.get(i).getRoomid()){
							roolist.set(i, roomInfoEntity);
							break;
						}
				   }
				   adapter.notifyDataSetChanged();
			   }else{
				   roolist.add(roomInfoEntity);
				   adapter.notifyDataSetChanged();
			   }
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering as back listener and turning interception on routes the activity's back
		// handling to onbackForward; onDetach undoes both.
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
	public void onResume() {
		super.onResume();
		initData();
	}
	@Override
	public void onbackForward() {
		context.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.finish();
			break;
		case R.id.ly_tap_right:
			// Adding is refused once 20 rooms are listed; with 20 rooms the toast shows and no
			// editor opens.
			if(roolist.size()>=20){
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.ro_lit));
				return;
			}
			switchFragment(new RoomModifyFragment(), null);
			break;
		}
	}
	
	/**
	 * Hides this fragment rather than replacing it, so popping the back stack shows the grid again
	 * with its state intact. setTargetFragment with request code 0 lets the new fragment call this
	 * fragment's onActivityResult directly, and commitAllowingStateLoss lets the commit run even
	 * after the activity has saved its state.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		fragment.setTargetFragment(this, 0);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}
}
