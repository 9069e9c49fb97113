/*
 * Shows a list of Airnut state messages for the current user and host, built from a cached
 * SHMsgInfoEntity and extended live by broadcasts. onResume first rebuilds the list from the cache
 * using whatever device list is already held. It then loads the device list and rebuilds again, so
 * matching states get their device and room names. The cache key joins a fixed prefix, the user
 * name from shared preferences, XHCAppConfig.SH_Cur_Mac and "1"; S_MsgLimitManageActivity reads
 * and writes the same key, so both must build it identically. The top-right menu opens that
 * settings screen or wipes every stored message.
 */
package com.syrora.smallhost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.SHAirnutMsgEntity;
import com.syrora.smallhost.entity.SHAirnutStateEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.SHMsgInfoEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Note(说明):新风消息提醒列表
 */
public class S_MsgAirnutRcvActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(id=R.id.tv_title)
	TextView tvTitle;
	
	@ViewInject(id=R.id.lv_msg_list)
	ListView listView;
	
	@ViewInject(id=R.id.ly_msg_show)
	PercentLinearLayout ly_msg_show;
	@ViewInject(id=R.id.ly_msg_null)
	PercentLinearLayout ly_msg_null;
	
	/**
	 * The click attribute names onClick as the handler, so that method name and its switch cases
	 * must match these ids.
	 */
	@ViewInject(click="onClick",id=R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	@ViewInject(click="onClick",id=R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;
	
	@ViewInject(id=R.id.iv_tap_right)
	ImageView iv_tap_right;
	
	
	/**
	 * Holds the latest menu popup so either menu button can dismiss it after acting; a new one is
	 * built on every tap of the right tab.
	 */
	private PopupWindow addDevPopupWindow;
	
	/**
	 * Cached settings and messages for this user and host, loaded by dataHandler and written back
	 * by the clear action.
	 */
	private SHMsgInfoEntity msgInfoEntity;
	private String userName;
	private String cur_mac;
	
	private DevRecvierCallBack recvierCallBack;
	/**
	 * Shared with the adapter: dataHandler clears and refills it in place, and the receiver
	 * appends to it.
	 */
	private List<SHAirnutStateEntity> listData = new ArrayList<SHAirnutStateEntity>();
	private int device_id;

	private SimpleListAdapter<SHAirnutStateEntity> adapter;
	/**
	 * Created in initData; formatData relies on it, so rows are bound with it only after initData
	 * has run.
	 */
	private SimpleDateFormat sdformat;
	private List<SHAirnutMsgEntity> listAirnut = new ArrayList<SHAirnutMsgEntity>();
	
	
	 /**
	  * Appends one live state per broadcast; the bundle must carry an SHAirnutStateEntity,
	  * otherwise the broadcast is ignored.
	  */
	 private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if("com.syrora.dorsavan_sh_arinut_update_msg".equals(intent.getAction())){
				
				int deviceid = intent.getIntExtra("airnut_device_id", -1);
				Bundle bundle= intent.getBundleExtra("airnut_update_bundle");
				if(bundle == null) {
					return;
				}
				Object info;
				// A payload that cannot be deserialized throws here; the error is logged and the
				// broadcast dropped instead of crashing the receiver.
				try {
					info = bundle.getSerializable("airnut_update_info");
				} catch (RuntimeException ex) {
					Log.e("devinfo", "airnut update info unreadable", ex);
					return;
				}
				if(!(info instanceof SHAirnutStateEntity)) {
					return;
				}
				SHAirnutStateEntity  e= (SHAirnutStateEntity) info;
				// Copies name, room and type from the first device with the same id; with the
				// default id -1, or no match, the state is added without them.
				if(devList != null) {
					for(int i = 0; i < devList.size(); i++) {
						if(deviceid == devList.get(i).getDeviceid()) {
							e.setDev_name(devList.get(i).getDevicename());
							e.setDev_room_id(devList.get(i).getRoomid());
							e.setRoom_name(devList.get(i).getRoomName());
							e.setExtreadd(devList.get(i).getExtreadd());
							e.setDev_type(devList.get(i).getDev_type());
							break;
						}
					}
					if(listData == null ) listData =new ArrayList<SHAirnutStateEntity>();
					 listData.add(e);
					
					// After an append the size is at least one, so the list panel is shown and the
					// rows are re-sorted.
					if(listData.size() > 0) {
			    		ly_msg_show.setVisibility(View.VISIBLE);
			    		ly_msg_null.setVisibility(View.GONE);
			    		updateShow();
			    	}
					
				}else {
					// While no device list exists this state is not added; an empty list is set so
					// later broadcasts are appended, though without device details.
					devList = new ArrayList<SHDeviceInfoEntity>();
				}
				
			}
		}
	 };
	 
	@Override
	protected void initViews() {
		tvTitle.setText(getResources().getString(R.string.message_title));
		iv_tap_right.setImageResource(R.drawable.s_top_right_more);
		
		adapter = new SimpleListAdapter<SHAirnutStateEntity>(context, listData,
				R.layout.item_s_msg_airnut) {

			@Override
			public void convert(CommonViewHolder holder, SHAirnutStateEntity msg, final int position) {
				PercentLinearLayout layout = (PercentLinearLayout) holder
						.findView(R.id.layout_dev_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
						.getLayoutParams();

				// Each row is one ninth of the screen height in integer maths, e.g. 1920 px gives
				// 213 px.
				params.height = ScreenUtil.getScreenHeight(S_MsgAirnutRcvActivity.this.context) * 1 / 9;
				layout.setLayoutParams(params);
				TextView tv_update_time = (TextView)holder.findView(R.id.tv_update_time);
				TextView tv_dev_state = (TextView)holder.findView(R.id.tv_dev_state);
				TextView tv_dev_name = (TextView)holder.findView(R.id.tv_dev_name);
				if(msg != null) {
					// With room "Hall" and device "S1" this reads "  Hall-S1"; an empty or null
					// room gives "  S1".
					tv_dev_name.setText((StringValidator.isEmptyOrNull(msg.getRoom_name())?"  ":("  "+msg.getRoom_name()+"-"))+msg.getDev_name()+"");
					tv_update_time.setText(formatData(msg.getUpdatetime()));
					tv_dev_state.setText( "  " + msg.getContent());
					
				}else {
					return;
				}
			}

		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.ly_tap_right:
			initAddPopupWindow(v);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Takes seconds since the epoch and multiplies them into milliseconds for Date, e.g. 60
	 * becomes 60000; 0 means no time and gives an empty string.
	 */
	private String formatData(long second){
		if(second == 0)return "";
		
		 return  sdformat.format(new Date(second*1000));
	}
	
	private List<Integer> totalList = new ArrayList<Integer>();
	
	private void getDevList() {
		// Loads the device list for room "0" while showing a loading message.
		SmallHostRepository.getInstance().loadDevicesOfRoom("0", true, new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				// Replaces devList and reruns initData so the cached states pick up device names;
				// on failure devList and the list stay as they were.
				devList = (List) obj;
				initData();
			}

			@Override
			public void onFailure(String err, Object obj) {
			}
		}, false,
				3000L, XHCApplication.getStringResources(R.string.loading_data), -1, 3, 1);

	}
	
	private List<SHDeviceInfoEntity> devicelist =  new ArrayList<SHDeviceInfoEntity>(); 
	
	private List<SHRoomInfoEntity> roomList = null;
	private List<SHDeviceInfoEntity> devList = null;	
	
	private class DevRecvierCallBack extends ResultCallback{

		@Override
		public void onSuccess(Object obj) {
			JSONObject jsonObj= JSON.parseObject(obj.toString());
			int curpage = jsonObj.getIntValue("curpage");
			int totalpage = jsonObj.getIntValue("totalpage");
			
			//数据判空 
			if(totalpage != 0) {
				  if(totalList.contains(curpage)) {
					  return;
				  }
					totalList.add(curpage);
			}
			
			
			Log.e("devinfo", "curpage = "+curpage+ " totalpage = " + totalpage);
			JSONArray dev_list = null;
			if(jsonObj.containsKey("devicelist")){
				List<SHDeviceInfoEntity> devListf = new ArrayList<SHDeviceInfoEntity>();
				dev_list = jsonObj.getJSONArray("devicelist");
				Log.e("devinfo", "dev_list size = "+ dev_list.size());
				devListf = JSON.parseArray(dev_list.toJSONString(), SHDeviceInfoEntity.class);
				 devicelist.addAll(devListf);
			}
			
			if(curpage == totalpage&&totalList.size() == totalpage) {
				 mCache.remove("com.syrora.minihostsh_dev_List");
				 mCache.put("com.syrora.minihostsh_dev_List",devicelist);
				 context.stopProgressDialog();
				 
				 if(devList != null) {
					 devList.clear();
				 }else {
					 devList = new ArrayList<SHDeviceInfoEntity>();
				 }
				 
			       for(int i=0;i<devicelist.size();i++){
			    	   if(( devicelist.get(i).getDev_type()==SHDevType.AirNutS1.getTypeValue())
			    			   	||(devicelist.get(i).getDev_type()==SHDevType.AirNutS2.getTypeValue())){
			    		  devList.add(devicelist.get(i));
			    	   }
			       }
			       
			      dataHandler(); 
			}
			
			
		}

		@Override
		public void onFailure(String err, Object obj) {
		}
		
	}
	
	private void initAddPopupWindow(View v) {
		LayoutInflater inflater = context.getLayoutInflater();
		View addDevView = inflater.inflate(R.layout.dialog_s_msg_tap_select, null);
		
		Button btn_msg_limit_set = (Button)addDevView.findViewById(R.id.btn_msg_limit_set);
		btn_msg_limit_set.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, S_MsgLimitManageActivity.class);
				// Returning from the settings screen runs onResume, which rebuilds the list under
				// any changed show setting.
				startNewActivity(intent, 1);
				
				if (addDevPopupWindow != null) {
					addDevPopupWindow.dismiss();
				}
				
			}
		});
		
		Button btn_msg_clear = (Button)addDevView.findViewById(R.id.btn_msg_clear);
		btn_msg_clear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   PopupDialogs.showCustomDeleteDialog(context, 
					   XHCApplication.getStringResources(R.string.warn),
					   XHCApplication.getStringResources(R.string.delete_all_message),
						   tvTitle, new PopupClickListener() {
							
							@Override
							public void onClick(PopupWindow mPopupWindow, Object object) {
								// Only runs once the user confirms in the delete dialog.
								listData.clear();
								adapter.notifyDataSetChanged();
								ly_msg_null.setVisibility(View.VISIBLE);
								ly_msg_show.setVisibility(View.GONE);
								
								// Writing the entity back with a null list stops dataHandler from
								// refilling rows on the next resume; with no cached entity only
								// the screen is cleared.
								if(msgInfoEntity != null) {
									msgInfoEntity.setListdata(null);
									mCache.put("com.syrora.dorsavan_sh_arinut_update_msg"+userName+cur_mac+"1", msgInfoEntity);
								}
								
								if(mPopupWindow != null){
									mPopupWindow.dismiss();
								}
								
							}
						});
					// The menu closes as soon as the confirm dialog opens, whether or not deletion
					// is later confirmed.
					if (addDevPopupWindow != null) {
						addDevPopupWindow.dismiss();
					}
				
			}
		});
		
		
		int width = context.getWindowManager().getDefaultDisplay().getWidth();  
        int height = context.getWindowManager().getDefaultDisplay().getHeight();  
        
        // The menu is a quarter of the screen width and sits at the top right, an eighth of the
        // screen height down; on 1080x1920 that is 270 px wide, 240 px down.
        addDevPopupWindow = new PopupWindow(addDevView, (int) (width*0.25), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        addDevPopupWindow.setOutsideTouchable(false);
        addDevPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        addDevPopupWindow.showAtLocation(v,
				Gravity.RIGHT |Gravity.TOP,0, (int)(height*0.125));
		
	}
	
	
	
	@Override
	protected void registerListeners() {
		IntentFilter filter =  new IntentFilter();
		filter.addAction("com.syrora.dorsavan_sh_arinut_update_msg");
	    
		// Registered in onCreate and unregistered in onDestroy, so states keep being appended for
		// the whole life of the activity, including while it is stopped.
		registerReceiver(receiver, filter);
		
	}
	
   /**
    * The intent's airnut_device_id defaults to -1 when absent; devList is made non-null because
    * dataHandler loops over it.
    */
   private void initData() {
	   device_id = getIntent().getIntExtra("airnut_device_id", -1);
    	sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	if(devList == null) {
    		devList = new ArrayList<SHDeviceInfoEntity>();
    	}
	   dataHandler();
   }
   
   @SuppressWarnings("unchecked")
private synchronized void updateShow() {
	   
	   new ObjectSorter().sort(listData, false, "updatetime");
	   adapter.setmDatas(listData);
	   adapter.notifyDataSetChanged();
   }
   
   /**
    * Rebuilds listData from the cached entity; nothing happens when the user name or host MAC is
    * empty or no entity is cached.
    */
   void dataHandler() {
	   if(context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName")!=null){
			userName = (String)context.getFromSharedPreferences("com.syrora.dorsavan_userinfo", "curUserName");
		}
		
		cur_mac = XHCAppConfig.SH_Cur_Mac;
		if(!StringValidator.isEmptyOrNull(cur_mac)&&!StringValidator.isEmptyOrNull(userName)) {
			msgInfoEntity  = (SHMsgInfoEntity) mCache.get("com.syrora.dorsavan_sh_arinut_update_msg"+userName+cur_mac+"1");
		     if(msgInfoEntity==null) return;
			//如果消息开启状态为 不显示并且消息为 消息开启方式 ，则不显示 
		      if(msgInfoEntity.getShow_type() == 1 &&(msgInfoEntity.getMsg_type() == 1)){
		    	   if(listData!=null){
		    		   listData.clear();
		    		   adapter.notifyDataSetChanged();
		    	   }
		    	  return; 
		      }else {
		    	  
					// With a null cached list, for example after clearing, listData is left
					// untouched, so rows added by broadcasts remain.
					if(msgInfoEntity.getListdata() != null) {
						listAirnut = msgInfoEntity.getListdata();
						List<SHAirnutStateEntity> states;
						if(listData!= null) listData.clear();
						for(int i = 0;i<listAirnut.size();i++){
							states = listAirnut.get(i).getStates();
							
							// Every state of a message is stamped with the first device whose id
							// matches; a message with no matching device keeps its states as
							// stored.
							for(int j=0;j<devList.size();j++){
								if(devList.get(j).getDeviceid()==listAirnut.get(i).getDeviceid()){
									for(int k=0;k<states.size();k++) {
										states.get(k).setDev_name( devList.get(j).getDevicename());
										states.get(k).setDev_room_id(devList.get(j).getRoomid());
										states.get(k).setRoom_name(devList.get(j).getRoomName());
										states.get(k).setExtreadd(devList.get(j).getExtreadd());
										states.get(k).setDev_type(devList.get(j).getDev_type());
									}
									
									break;
								}
							}
							
							listData.addAll(states);
						}
						
					}	 
				    if(listData==null){
				    	listData= new ArrayList<SHAirnutStateEntity>();
				    	ly_msg_null.setVisibility(View.VISIBLE);
				    	ly_msg_show.setVisibility(View.GONE);
				    }
					// An empty result leaves both panels as they were.
					if(listData.size() > 0) {
			    		ly_msg_show.setVisibility(View.VISIBLE);
			    		ly_msg_null.setVisibility(View.GONE);
			    		updateShow();
			    	}

		      }
		     
		}
		
    	
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_msg_rcv);
		initViews();
		registerListeners();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs before getDevList so cached messages appear at once; getDevList runs it
		// again once the devices arrive.
		initData();
		getDevList();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		// The receiver is unregistered here, once, matching its single registration in onCreate.
		recvierCallBack = null;
	}
}
