/*
 * Third step of adding an infrared device: sends the Wi-Fi name and password from the previous
 * step through the JniLoader smart-connection library, then lists devices announced by
 * GlobalConstant.NATIVE_SH_RCV_NEW_DEV broadcasts. The receiver registered in initData checks each
 * announced device against the activity's iirDevTpye and skips any whose getExtreadd is already
 * listed. It numbers each new device, appends it to the data list shared with the adapter, and
 * sends it a UDP mode-config message. Tapping a row hands that entity to AddIirTipFragmentAddDev.
 * Pull-to-refresh only re-binds the list and stores the refresh time.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mediatek.demo.smartconnection.JniLoader;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.dev.add.AddIirActivity;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外第三次配网界面
 */
@SuppressLint("ValidFragment")
public class AddIirTipFragmentDev extends BaseFragment implements View.OnClickListener,
		SwipeMenuListView.IXListViewListener {
	private View inflaterView;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private SimpleListAdapter<SHDeviceInfoEntity> adapter;
	private SwipeMenuListView listView;
	private SharedPreferences refreshTime;
	/**
	 * One list is shared by the adapter, the broadcast receiver that appends to it and the item
	 * click handler that reads from it; it starts empty and only grows while the fragment lives.
	 */
	private ArrayList<SHDeviceInfoEntity> data = new ArrayList<SHDeviceInfoEntity>();
	private JniLoader loader;
	private Handler handler = new Handler();
	private IBroadcastReceiver receiver;
	private String wifi_na;
	private String wifi_pd;
	/**
	 * Duration in milliseconds given to the progress dialog shown while the device joins the
	 * network.
	 */
	private  int waitT = 20000;

	public AddIirTipFragmentDev() {
	}

	public AddIirTipFragmentDev(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before onRefresh, because onRefresh reads the refreshTime preferences
		// that initData opens.
		inflaterView = inflater.inflate(R.layout.add_iir_layout_tip_dev, null);
		initView();
		initData();
		initEvent();
		onRefresh();
		return inflaterView;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initData, so the receiver stays registered for the
		// fragment's whole life, not just while it is visible.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView
				.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView)inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.add_device));
		listView =  (SwipeMenuListView) inflaterView
				.findViewById(R.id.add_iir_dev_lv);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, data,
				R.layout.add_iir_dev_lv_widght) {

			@Override
			public void convert(CommonViewHolder holder,
								SHDeviceInfoEntity entity, int position) {
				ImageView image = (ImageView) holder.getItemView().findViewById(
						R.id.add_iir_dev_ig);
				TextView tv = (TextView) holder.getItemView().findViewById(
						R.id.add_iir_dev_tv);
				// Each row shows the numbered name assigned by the receiver, followed by its
				// extreadd in brackets.
				tv.setText(data.get(position).getDevicename() + "("
						+ data.get(position).getExtreadd() + ")");	
				
				// Type 7 selects the remote icon; every other type, including 6, gets the socket
				// icon.
				if(((AddIirActivity)getActivity()).iirDevTpye == 7){
					image.setBackgroundResource(R.drawable.dev_add_irremote);
				}  else {
					image.setBackgroundResource(R.drawable.dev_add_irsocket);
				}
			}
		};

		listView.setAdapter(adapter);
	}

	private void initData() {
		refreshTime = context.getSharedPreferences("refreshtime_iir",
				context.MODE_PRIVATE);
		receiver = new IBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstant.NATIVE_SH_RCV_NEW_DEV);
		// From Android 13 (TIRAMISU) the receiver is registered as not exported, so only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		//获取上一个界面的wifi的名称和密码
		Bundle bd = getArguments();
		// These keys match the bundle built by AddIirTipFragmentTwo; getArguments must be non-null
		// here.
		wifi_na = bd.getString("wifi_na");
		wifi_pd = bd.getString("wifi_pd");
		// Network configuration starts as soon as the view is built, before the user does anything
		// on this screen.
		setWifiIir();
	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Bundle bd = new Bundle();
					// The clicked position is shifted down by one before indexing data; an
					// out-of-range index ends in the catch, which only prints the trace.
					bd.putSerializable("dev_info_entity", data.get(position-1));
					iCallback.addFragmentChange(AddIirTipFragmentDev.this,
							AddIirTipFragmentAddDev.class, bd);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Called 1.5 s after each refresh: ends the pull-refresh state, stamps the current time into
	 * preferences and onto the header, and re-binds the adapter so rows added by the receiver
	 * show.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.resetState();

		Date curDate = new Date();
		String curFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(curDate);
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("s_hostmanage_refresh_time_iir", curFormatTime);
		editor.commit();
		listView.setRefreshTime(curFormatTime);
		if(adapter!=null){
			adapter.setmDatas(data);
			adapter.notifyDataSetChanged();
		}
		
	
	}

	@Override
	public void onRefresh() {
		// Shows the last stored refresh time, or the current time when none has been stored yet,
		// then leaves the real list update to onLoad.
		String refreshStr = "";
		if (TextUtils.isEmpty(refreshTime.getString(
				"s_hostmanage_refresh_time_iir", ""))) {
			Date curDate = new Date();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			refreshStr = format.format(curDate);
		} else {
			refreshStr = refreshTime.getString(
					"s_hostmanage_refresh_time_iir", "");
		}
		listView.setRefreshTime(refreshStr);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_left_tab) {
			iCallback.popFragmentChange(getActivity()
					.getSupportFragmentManager());
		}

	}

	private void setWifiIir() {
		loader = new JniLoader();
		/******* 检测是否安装是sdk *********/
		if(JniLoader.loadLibrary()){
			loader.InitSmartConnection("", null, 0, 0, 1);
			loader.SetSendInterval(0, 0);
			Log.i("happy", "----------------------------wifi na ="+wifi_na+"-------------------------------wifi pd =***"+"------------dev = "+((AddIirActivity)getActivity()).iirDevTpye);
			// A return value of 0 is the only case that schedules the stop; the progress dialog
			// below is shown whatever this returns.
			int result = loader.StartSmartConnection(wifi_na, wifi_pd, "1");
			if (result == 0) {
				// Keeps sending the credentials for 5 s on a background thread, then stops; if the
				// sleep is interrupted, the stop happens at once.
				new Thread(new Runnable() {		
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}				
						loader.StopSmartConnection();
					}
				}).start();
			}
			/******* 显示配网等待框 ********/
			context.showProgressDialog(XHCApplication.getStringResources(R.string.iir_enter_net),
					waitT, true, new PopupClickListener() {
				@Override
				public void onClick(PopupWindow popupWindow, Object result) {
				}
			});
		} 
	}

	/****************** 广播接收者 *********************/
	private class IBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			((BaseActivity)context).stopProgressDialog();
			// The progress dialog has just been closed for every broadcast received, whether or
			// not the device is accepted below; the cast assumes the receiver runs on a
			// BaseActivity context.
			SHDeviceInfoEntity devInfo = (SHDeviceInfoEntity) intent.getSerializableExtra("new_dev_info_entity");		       
			int infared_type = 0;
			/******* 判断设备是否符合添加 ***********/
			int devType = ((AddIirActivity)getActivity()).iirDevTpye;
			if(devInfo.getDev_type() == SHDevType.IirSocketPower.getTypeValue()){
				infared_type = 6;
				devInfo.setDevicename(XHCApplication.getStringResources(R.string.universal_infrared_socket));
			}else if(devInfo.getDev_type() == SHDevType.IirSocket.getTypeValue()){
				infared_type = 7;
				devInfo.setDevicename(XHCApplication.getStringResources(R.string.universal_remote));
			}
			
			// A device is listed only when its code equals the activity's chosen type; for
			// example, an IirSocket (7) arriving while iirDevTpye is 6 is dropped.
			if(devType == infared_type){		
				boolean result = false;     
                /******* 判断是重复添加*********/
				for(SHDeviceInfoEntity dev:data){		
					if(dev.getExtreadd().equals(devInfo.getExtreadd())){
						result = true;
					}
				}	
				if(!result){
					// The number is the new list size padded to two digits: with 0 entries it
					// becomes 01, and with 9 it becomes 10, which needs no padding.
					String index = String.valueOf(data.size() + 1);
					if (index.length() < 2) {
						index = "0" + index;
					}
					devInfo.setDevicename(devInfo.getDevicename() + index);
				
					data.add(devInfo);
					adapter.setmDatas(data);
					adapter.notifyDataSetChanged();
					try {
						// The states string is parsed as JSON for its ipaddr field; a parse
						// failure or missing key skips the UDP send, but the device stays listed.
						JSONObject jsonObj = new JSONObject(devInfo.getStates());
						String ip = jsonObj.getString("ipaddr");
						Log.i("happy","---------------------------------ip1 = "+ip);
						// Sends the mode-config JSON to the device's IP once, right after the
						// device is first listed.
						SHSocketService.sendUdp(JsonMessages.buildModeConfigJson().toString(), ip);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
	}	
}
