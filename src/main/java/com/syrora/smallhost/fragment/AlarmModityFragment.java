/*
 * Edits one sensor's alarm sound type and arming modes, then saves them. onCreateView builds the
 * sound-type list in initView, then reads the device from the arguments. It decodes the device's
 * security_mode bits into four checkboxes and the matching arry_security flags. List clicks set
 * alaryType; checkbox clicks rebuild security_mode from the flags. The right tab sends both
 * through SmallHostRepository, and on success this fragment is replaced by a new
 * AlarmManageFragment marked is_change for the same room.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHAlarmEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AlarmModityFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener{


	private FragmentManager fragmentManager;

	private FragmentTransaction transaction;
	@ViewInject(click="onCBoxClick",id=R.id.cb_alarm_athome)
	CheckBox cbAthome;
	@ViewInject(click="onCBoxClick",id=R.id.cb_alarm_outhome)
	CheckBox cbOuthome;
	@ViewInject(click="onCBoxClick",id=R.id.cb_alarm_sleep)
	CheckBox cbSleep;
	@ViewInject(click="onCBoxClick",id=R.id.cb_alarm_allset)
	CheckBox cbAllset;

	@ViewInject(click="onClick",id=R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id=R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click="onClick",id=R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	@ViewInject(click="onClick",id=R.id.iv_tap_right)
	ImageView iv_tap_right;
	@ViewInject(id=R.id.ly_alarm_type_root)
	PercentLinearLayout rootlayout;
	
	@ViewInject(click="onClick",id=R.id.lv_alarm_sound_type)
	ListView listView;
	@ViewInject(click="onClick",id=R.id.ly_alarm_allset)
	PercentLinearLayout ly_alarm_allset;
	@ViewInject(click="onClick",id=R.id.ly_alarm_athome)
	PercentLinearLayout ly_alarm_athome;
	@ViewInject(click="onClick",id=R.id.ly_alarm_sleep)
	PercentLinearLayout ly_alarm_sleep;
	@ViewInject(click="onClick",id=R.id.ly_alarm_outhome)
	PercentLinearLayout outhome;
	
	private SimpleListAdapter<String> adapter;
	


	private String[] alarmTypeArray;
	private List<SHAlarmEntity> alarmList;
	private SHDeviceInfoEntity deviceInfoEntity;
	/**
	 * 1-based index into the alarm_sound_type rows; 0 means no sound is chosen, and saving forces
	 * 0 whenever security_mode is 0.
	 */
	private int alaryType;
	private int security_mode;
	/**
	 * One 0/1 flag per checkbox in bit order: at home, out, sleep, all set. onCBoxClick packs it
	 * back into security_mode.
	 */
	private int[] arry_security;
	private int roomid_selected;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_alarm_modify, container,false);
		BaseActivity.initInjectedView(this, view);
		fragmentManager=context.getSupportFragmentManager();
		// initView must come first: it creates the adapter refreshed below and sets a default
		// title, which the device name then overwrites.
		initView();
		arry_security= new int[4];
		Bundle bundle=getArguments();
		if(bundle!=null){
			deviceInfoEntity=(SHDeviceInfoEntity) bundle.getSerializable("dev_info_entity");
			roomid_selected=bundle.getInt("roomid_selected");
			tvTitle.setText(deviceInfoEntity.getDevicename());
			alaryType=deviceInfoEntity.getWarmtype();
			security_mode=deviceInfoEntity.getSecurity_mode();
		
			// 按位解析设防模式
			if(((int) Math.pow(2, 3) & security_mode)>0){
				// When the all-set bit (value 8) is present, every box is checked regardless of
				// the lower bits.
				cbAthome.setChecked(true);
				cbOuthome.setChecked(true);
				cbSleep.setChecked(true);
				cbAllset.setChecked(true);
				arry_security[0]=1;
				arry_security[1]=1;
				arry_security[2]=1;
				arry_security[3]=1;
				
			}else{
				cbAthome.setChecked(((int) Math.pow(2, 0) & security_mode)>0);     //第一位为1时，部分在家
				cbOuthome.setChecked(((int) Math.pow(2, 1) & security_mode)>0);
				cbSleep.setChecked(((int) Math.pow(2, 2) & security_mode)>0);      //三位为1时，睡眠模式
				cbAllset.setChecked(((int) Math.pow(2, 3) & security_mode)>0);    //第四位为1时，全设防
				// Otherwise each bit maps to one box, e.g. security_mode 5 (binary 0101) checks at
				// home and sleep and stores flags 1,0,1,0.
				arry_security[0]=((int) Math.pow(2, 0) & security_mode)>0?1:0;
				arry_security[1]=((int) Math.pow(2, 1) & security_mode)>0?1:0;
				arry_security[2]=((int) Math.pow(2, 2) & security_mode)>0?1:0;
				arry_security[3]=((int) Math.pow(2, 3) & security_mode)>0?1:0;
			}
			// Redraws the sound-type rows now that alaryType comes from the device.
			adapter.notifyDataSetChanged();
		}
		
		return view;
	}
	private void initData() {
		
	}

	private void initView(){
		tvTitle.setText(XHCApplication.getStringResources(R.string.secusity_setting));
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		alarmTypeArray=getResources().getStringArray(R.array.alarm_sound_type);
		// 类型
		List<String> listType = new ArrayList<String>();
		for (int i = 0; i < alarmTypeArray.length; i++) {
			listType.add(alarmTypeArray[i]);
		}
		
		adapter = new SimpleListAdapter<String>(context, listType,
				R.layout.item_s_alarm_set) {
			@Override
			public void convert(CommonViewHolder viewHolder, String item,int position) {
				PercentLinearLayout ly = (PercentLinearLayout) viewHolder
						.findView(R.id.ly_item_root);
				LinearLayout.LayoutParams layoutParams_mian = (LinearLayout.LayoutParams) ly.getLayoutParams();
				// Each row is the root layout's height divided by 6.5, e.g. 130 px for an 845 px
				// root.
				layoutParams_mian.height=(int) (rootlayout.getHeight()/6.5);
				ly.setLayoutParams(layoutParams_mian);
				
				
				TextView mTextView = (TextView) viewHolder.findView(R.id.tv_alarm_type_name);
				ImageView mImageView=(ImageView) viewHolder.findView(R.id.iv_alarm_type);
				if (item != null) {
					mTextView.setText(item);
					// A row is marked selected when alaryType minus one equals its position, so
					// alaryType 1 marks the first row and 0 marks none.
					mImageView.setImageResource(alaryType-1==position?R.drawable.s_scene_select:R.drawable.s_scene_unselect);
				}

			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the 1-based type; the redraw moves the selection mark.
				alaryType=position+1;
				adapter.notifyDataSetChanged();
			}
		});
		
	
	}
	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		initData();
	}
	/**
	 * Runs after the box has toggled, so isChecked gives the new state. Clearing any single mode
	 * also clears all-set, and setting all-set sets the other three. The flags are then packed
	 * into security_mode.
	 */
	public void onCBoxClick(View v) {
		switch (v.getId()) {
		case R.id.cb_alarm_athome:  //部分在家
			arry_security[0]=cbAthome.isChecked()?1:0;
			if (!cbAthome.isChecked()) {
				cbAllset.setChecked(false);
				arry_security[3]=0;
			}  
			break;	
		case R.id.cb_alarm_outhome:
			arry_security[1]=cbOuthome.isChecked()?1:0;
			if (!cbOuthome.isChecked()) {
				cbAllset.setChecked(false);
				arry_security[3]=0;
			}
			break;
		case R.id.cb_alarm_sleep:  //睡眠模式
			arry_security[2]=cbSleep.isChecked()?1:0;
			if (!cbSleep.isChecked()) {
				cbAllset.setChecked(false);
				arry_security[3]=0;
			}
			break;
		case R.id.cb_alarm_allset:  //全设防
			
			arry_security[3]=cbAllset.isChecked()?1:0;
			if (cbAllset.isChecked()) {
				cbAthome.setChecked(true);   // CheckBox选项被点击时记录按钮状态 
	            cbOuthome.setChecked(true);
				cbSleep.setChecked(true);
				
				arry_security[0]=1; 
				arry_security[1]=1;
				arry_security[2]=1;
			
			}
			break;

		default:
			break;
		}
		
		String security_Binary="";	
		// Packs flags from index 3 down to 0 into a binary string, e.g. flags 1,1,0,0 give 0011,
		// which parses to security_mode 3.
		for (int i = arry_security.length-1; i >= 0; i--) {
			security_Binary+=arry_security[i];
			}
		
		security_mode = Integer.valueOf(security_Binary,2);
		// With no mode armed, the sound type is cleared too and the list is redrawn.
		if(security_mode==0){
			alaryType=0;
			adapter.notifyDataSetChanged();
		}
		//通过计算，我们可以得到二进制数字
		String tempBinary=Integer.toBinaryString(security_mode);
		Log.d("", security_mode+"");
	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			// Saving is refused with a warning when a mode is armed but no sound type is picked.
			// With no mode armed, the type is sent as 0.
			if(alaryType==0&&security_mode!=0 ){
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.warn_type));
			}else{
				if(security_mode==0){
					alaryType=0;
				}
				SmallHostRepository.getInstance().setDeviceSecurityMode(deviceInfoEntity.getDeviceid(),deviceInfoEntity.getDevicename(),deviceInfoEntity.getRoomid(),alaryType,120,security_mode, new ResultCallback() {
					@Override
					public void onSuccess(Object data) {
							// Only success moves on: the new AlarmManageFragment gets is_change
							// true and the room id, so it keeps the edited room selected. On
							// failure the screen stays as it is.
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
							Bundle bundle=new Bundle();
							bundle.putBoolean("is_change", true);
							bundle.putInt("roomid_selected", roomid_selected);
							switchFragment(new AlarmManageFragment(), bundle);
						}
					@Override
					public void onFailure(String error, Object expData) {

					}
				}, true, 3000L,
						"");
			}
	
			break;
			case R.id.lv_left_tab:
				// Returns to the hidden fragment beneath this one on the back stack.
				context.getSupportFragmentManager().popBackStack();
			break;
			case R.id.ly_alarm_athome:
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onbackForward() {
		context.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Unlike the manage screen's version, this removes itself before adding the target, while
	 * still recording the transaction on the back stack.
	 */
	public void switchFragment(Fragment target,Bundle bundle) {
		transaction=fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.remove(this);
		transaction.add(R.id.fl_s_base, target);
		transaction.addToBackStack("fragment");
		target.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

}
