/*
 * Second step of adding a host: it scans for Wi-Fi networks, lists those that match the host's
 * name prefix and joins the one the user taps. onCreateView builds the list and calls onRefresh,
 * which checks location permission and runs initData to rescan and refill the list; a pull refresh
 * does the same again. A tap goes straight to HostAddFragment2 if the phone is already on that
 * network. Otherwise the handler asks for a password and connects on a background thread. All UI
 * work after a scan or a connect goes through the handler, and the broadcast receiver is
 * registered only between onResume and onPause.
 */
package com.syrora.smallhost.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.smallhost.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * desc   :连接设置wifi额
 */
public class HostAddFragment1 extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

	/**
	 * Taken from the application context in onCreateView after initView, and used first by
	 * onRefresh.
	 */
	private WifiManager wifiManager;
	private WifiHelper wifiTools;
	@ViewInject(id = R.id.lv_s_wifi)
	SwipeMenuListView listView;

	private SharedPreferences refreshTime;
	private SimpleListAdapter<ScanResult> adapter;
	private List<WifiConfiguration> wifiConfigList;
	/**
	 * initView replaces it with a new list. The adapter and the tap handler both read this same
	 * list, so initData clears it and refills it in place.
	 */
	private List<ScanResult> listWifi =null;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;// tab1的左布局

	IntentFilter wifiIntentFilter;
	private String select_ssid;
	/**
	 * Message code for redrawing the list; the handler also uses -1 to end the refresh, 0x08 to
	 * ask for a password, 0x09 for a successful connect and 0x0a for a failed one.
	 */
	private int RCVDATA = 0x1020;

	private SmallHostRepository apiSmall;

	private void initData() {
		// Wi-Fi is switched on if it is off, but the scan below runs at once and may find nothing;
		// a later pull refresh picks up the networks.
		if (!wifiManager.isWifiEnabled()) {
			ToastUtil.showResToast(context,R.string.tip_open_wifi);
		    wifiManager.setWifiEnabled(true);
		}
		// startScan only requests a scan; getScanResults returns the latest finished results,
		// which may be older than this request.
		wifiManager.startScan();
		listWifi.clear();
		String ssidWifi;
		List<ScanResult> list = new ArrayList<ScanResult>();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		for (int i = 0; i < scanResults.size(); i++) {
			ssidWifi = scanResults.get(i).SSID;
			if (!StringValidator.isEmptyOrNull(ssidWifi)) {
				// Only networks whose SSID starts with "dorsavan" are listed; null or empty SSIDs
				// are skipped.
				if (ssidWifi.startsWith("dorsavan")) {
					listWifi.add(scanResults.get(i));
				}
			}
		}
		// The adapter gets the same list it already holds and is then told to redraw.
		adapter.setmDatas(listWifi);
		adapter.notifyDataSetChanged();
		// Both messages are queued, so the redraw and then the end of the refresh run after this
		// method returns, in that order.
		handler.sendEmptyMessage(RCVDATA);
		handler.sendEmptyMessage(-1);
	}

	private void initView() {
		tvTitle.setText(XHCApplication
				.getStringResources(R.string.host_wifi));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listWifi = new ArrayList<ScanResult>();
		adapter = new SimpleListAdapter<ScanResult>(context, listWifi, R.layout.item_s_wifi_list) {
			@Override
			public void convert(CommonViewHolder viewHolder, ScanResult wifi, int position) {
				PercentLinearLayout layout = (PercentLinearLayout) viewHolder.findView(R.id.ly_wifi_setting);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
				// Each row is one tenth of the screen height, e.g. 192 px on a 1920 px tall
				// screen.
				layoutParams.height = ScreenUtil.getScreenHeight(context)*1/10;
				layout.setLayoutParams(layoutParams);

				TextView ssid = (TextView) viewHolder.findView(R.id.tv_wifi_name);
				TextView ip = (TextView) viewHolder.findView(R.id.tv_wifi_ip);
				// The IP field is never shown for scan results.
				ip.setVisibility(View.GONE);
				ImageView level = (ImageView) viewHolder.findView(R.id.iv_wifi_level);
				if (wifi == null) {
					return;
				}
				ssid.setText(wifi.SSID);
				String bssid = wifi.BSSID.replace(":", "");
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position - 1 skips the list view's header row, so the first network sits at
				// position 1.
				select_ssid = listWifi.get(position - 1).SSID;
				// The platform reports the current SSID in double quotes, so they are stripped
				// before the comparison.
				String connectSSID = wifiTools.getConnectionInfo().getSSID().replace("\"", "");
				if (connectSSID.equals(select_ssid)) {
					// 跳转到下一界面
					switchFragment(new HostAddFragment2(), null);
				} else {
					// The chosen SSID travels in msg.obj to the 0x08 branch, which shows the
					// password popup.
					Message msgs = new Message();
					msgs.obj = select_ssid;
					msgs.what = 0x08;
					handler.sendMessage(msgs);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();// 重新获取wifi显示上
				}
			} else if (msg.what == -1) {
				onLoad();
			} else if (msg.what == 0x08) {

				final String ssid = (String) msg.obj;
				PopupDialogs.showWifiPasswordDialog(context, XHCApplication
						.getStringResources(R.string.link_host), ssid, XHCApplication
						.getStringResources(R.string.wifi_input_pw),
						tvTitle, new PopupClickListener() {
							@Override
							public void onClick(PopupWindow pWindow, Object o) {

								final String pw = (String) o;
								// The progress dialog has a 12000 ms limit and is closed by the
								// 0x09 or 0x0a branch, or by onPause.
								context.showProgressDialog(R.string.tip_wifi_switch,12000,false);
								Log.d("wifiswitch","ssid : " + ssid);
								// connect is called off the main thread and reports only through
								// handler messages, so the fragment switch and the toasts happen
								// on the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										boolean bl = wifiTools.connect(ssid, pw);
										if (bl) {
											handler.sendEmptyMessage(0x09);
										} else {
											handler.sendEmptyMessage(0x0a);
										}
									}
								}).start();
								if (pWindow != null && pWindow.isShowing()) {
									pWindow.dismiss();
								}
							}
						});
			} else if (msg.what == 0x09) {
				context.stopProgressDialog();
				// 跳转到下一界面
				switchFragment(new HostAddFragment2(), null);
			} else if (msg.what == 0x0a) {
				context.stopProgressDialog();
				String ssid = wifiTools.getConnectionInfo().getSSID().replace("\"", "");
				// A failed connect still counts if the phone ended up on the chosen network
				// anyway; otherwise a timeout toast is shown.
				if(ssid.equals(select_ssid)){
					// 跳转到下一界面
					switchFragment(new HostAddFragment2(), null);
				}else{
					ToastUtil.showResToast(context, R.string.tip_wifi_connect_timeout);
				}

			}

		}

	};
	// 获取时间，以确定刷新时间
	private void onLoad() {
		// Ends both pull states, then stamps the refresh time, saves it in the "refreshtime"
		// preferences and passes it to the list view.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.resetState();
		Date dt=new Date();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String refreshtime = sdf.format(dt);
		// 当前设备的刷新时间
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("s_hostlist_refresh_time", refreshtime);
		// commit writes the preference synchronously, on the main thread.
		editor.commit();
		listView.setRefreshTime(refreshtime);
	}
	@Override
	protected void lazyLoad() {

	}

	private FragmentManager fragmentManager;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_add_1, container, false);
		BaseActivity.initInjectedView(this, view);
		wifiTools = new WifiHelper(context);
		refreshTime = context.getSharedPreferences("refreshtime", context.MODE_PRIVATE);
		fragmentManager = context.getSupportFragmentManager();
		wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		initView();
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo();
		// Runs the first scan right away, so the list fills without a pull.
		onRefresh();
		return view;

	}

	private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reads the int extra "wifi_level" (0 if absent), sorts it into a bucket (0–50 gives
			// 3, 51–70 gives 2, 71–100 gives 1) and only logs the bucket.
			int level = intent.getIntExtra("wifi_level", 0);
			Log.i("Leve", "0000:" + level);
			int fightValue = 0;
			if (level >= 0 && level <= 50) {
				fightValue = 3;
			} else if (level > 50 && level <= (70)) {
				fightValue = 2;
			} else if (level > (70) && level <= 100) {
				fightValue = 1;
			} else if (level <= 100 || level > 200) {

				fightValue = 4;
			}

			switch (fightValue) {
			case 0:
				Log.i("Global.TAG", "1111:0");
				break;
			case 1:
				Log.i("Global.TAG", "2222:1");
				break;
			case 2:
				Log.i("Global.TAG", "33333:2");
				break;
			case 3:
				Log.i("Global.TAG", "4444:3");
				break;
			case 4:
				Log.i("Global.TAG", "5555:4");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is active only while this
		// fragment is resumed.
		context.registerReceiver(wifiIntentReceiver, wifiIntentFilter);
	}

	/**
	 * dp转px
	 */
	private int dp2px(int dp) {
		// Scales dp by the display density, e.g. 10 dp at density 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(wifiIntentReceiver);
		// Also closes a connect progress dialog that is still open when the screen goes away.
		context.stopProgressDialog();
	}

	private FragmentTransaction transaction;
	@Override
	public void onRefresh() {
		String BRAND = Build.BRAND;
		// Both branches run the same location-permission check; a missing grant only shows a
		// toast, and the scan still runs.
		if (BRAND.equals("Xiaomi")) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				Log.d("permission", "定位授权了");
			} else {
				Log.d("permission", "定位没授权");
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.open_authority_po));
			}
		} else {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				Log.d("permission", "定位授权了");
			} else {
				Log.d("permission", "定位没授权");
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.open_authority_po));
			}
		}
		initData();
	}

	/**
	 * Load-more is disabled in initView, so this callback does nothing.
	 */
	@Override
	public void onLoadMore() {// 由于wifi只有手机自带的设置就可以了，表示没有加载更多

	}

	// 切换fragment;
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// Hides this fragment and adds the next one into fl_s_base, on the back stack, so Back
		// returns to this list.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

}
