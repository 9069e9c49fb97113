/*
 * Lists nearby Wi-Fi networks from the WifiManager's scan results in a pull-to-refresh list and
 * returns the tapped SSID to the target fragment. onCreateView injects the views, builds the
 * adapter over listWifi, gets the WifiManager and runs a first refresh. Each refresh turns Wi-Fi
 * on if it is off, refills listWifi with the networks that have a non-empty SSID, then posts
 * messages so the handler redraws the list and ends the refresh animation. The handler also has a
 * connect path: message 8 connects on a worker thread and reports back as message 9 or 10. A
 * broadcast receiver is registered in onResume and unregistered in onPause, and it only sorts a
 * "wifi_level" extra into buckets and logs the result.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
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

public class HostWifiListFragment extends BaseFragment implements
        View.OnClickListener, SwipeMenuListView.IXListViewListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.lv_s_wifi)
    SwipeMenuListView listView;

    private SimpleListAdapter<ScanResult> adapter;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    private SharedPreferences refreshTime;

    private SmallHostRepository apiSmall;

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    private List<ScanResult> listWifi = null;

    private WifiManager wifiManager;
    private WifiHelper wifiTools;


    /**
     * Message code that asks the handler to redraw the list; the other codes are the literals -1,
     * 8, 9 and 10.
     */
    private int RCVDATA = 0x1020;

    private List<WifiConfiguration> wifiConfigList;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the fragment, and
     * handleMessage runs its UI work there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == -1) {
                // Code -1 ends the pull-to-refresh and stamps the refresh time.
                onLoad();
            } else if (msg.what == 8) {
                // Code 8 expects the SSID as a String in msg.obj. connect runs on a new thread,
                // and its outcome comes back as message 9 or 10, so the dialog and the fragment
                // switch are handled on the handler's thread.
                context.showProgressDialog(R.string.tip_wifi_switch, 10000, false);
                final String ssid = (String) msg.obj;
                Log.d("wifiswitch", "ssid : " + ssid);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiTools.connect(ssid, "123456789")) {
                            handler.sendEmptyMessage(9);
                        } else {
                            handler.sendEmptyMessage(10);
                        }
                    }
                }).start();
            } else if (msg.what == 9) {
                context.stopProgressDialog();
                // On success this fragment is swapped for the next screen with switchFragment.
                switchFragment(new HostAddFragment2(), null);
            } else if (msg.what == 10) {
                context.stopProgressDialog();
                ToastUtil.showResToast(context, R.string.tip_wifi_connect_timeout);
            }
        }

    };

    @Override
    protected void lazyLoad() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_host_add_1, container,
                false);
        // Must run before initView, which reads the injected tvTitle and listView fields.
        context.initInjectedView(this, view);
        wifiTools = new WifiHelper(context);
        refreshTime = context.getSharedPreferences("refreshtime",
                Context.MODE_PRIVATE);
        fragmentManager = context.getSupportFragmentManager();
        // The filter is built here, but the receiver only listens between onResume and onPause.
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // initView has to come before onRefresh because initData writes into listWifi and the
        // adapter that initView creates. wifiManager must also be set before that call.
        initView();
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        onRefresh();
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_host_add_sure:
                break;
            default:
                break;
        }
    }

    public void switchFragment(Fragment fragment, Bundle argument) {
        // The transaction removes and replaces without addToBackStack, so Back does not return
        // here. commitAllowingStateLoss lets it commit from a handler callback even after the
        // state has been saved.
        transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.replace(R.id.fl_s_base, fragment);
        fragment.setArguments(argument);
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.take_lan));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listWifi = new ArrayList<ScanResult>();
        // The adapter shares the same listWifi instance that initData clears and refills.
        adapter = new SimpleListAdapter<ScanResult>(context, listWifi,
                R.layout.item_s_wifi_list) {

            @Override
            public void convert(CommonViewHolder holder, final ScanResult item, int position) {

                PercentLinearLayout layout = holder
                        .findView(R.id.ly_wifi_setting);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout
                        .getLayoutParams();
                // each row takes a tenth of the screen height
                linearParams.height = ScreenUtil.getScreenHeight(HostWifiListFragment.this.context) * 1 / 10;

                // For example, on a screen 1920 px tall each row gets 192 px.
                layout.setLayoutParams(linearParams);

                TextView tvName = holder.findView(R.id.tv_wifi_name);
                TextView tvStatus = holder.findView(R.id.tv_wifi_ip);
                // The status line is hidden, so each row shows only the SSID.
                tvStatus.setVisibility(View.GONE);
                ImageView ivLevel = holder.findView(R.id.iv_wifi_level);
                // A null item stops here, after the row has been sized and the status hidden.
                if (item == null) {
                    return;
                }

                tvName.setText(item.SSID);
                item.BSSID.replace(":", "");
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the data index: the first network, at position
                // 1, reads listWifi index 0.
                final String ssid = listWifi.get(position - 1).SSID;
                Bundle bundle = new Bundle();
                bundle.putString("wifissid", ssid);
                // The result goes to the target first, then popping the back stack brings back the
                // fragment that opened this list.
                sendResult(Activity.RESULT_OK, bundle);
                getFragmentManager().popBackStack();
            }
        });
    }

    private void initData() {
        // Wi-Fi is turned on if it is off, with a toast telling the user.
        if (!wifiManager.isWifiEnabled()) {
            ToastUtil.showResToast(context, R.string.tip_open_wifi);
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        // The list is cleared before refilling, so repeated refreshes don't add duplicates.
        listWifi.clear();

        List<ScanResult> buffer = new ArrayList<ScanResult>();
        List<ScanResult> source = wifiManager.getScanResults();
        for (int i = 0; i < source.size(); i++) {
            // Networks whose SSID is null or empty are left out of the list.
            if (!StringValidator.isEmptyOrNull(source.get(i).SSID)) {
                listWifi.add(source.get(i));
            }
        }

        adapter.setmDatas(listWifi);
        adapter.notifyDataSetChanged();

        // These messages are queued, so they run after the current call returns; in onCreateView
        // that means after the view is returned.
        handler.sendEmptyMessage(RCVDATA);
        handler.sendEmptyMessage(-1);

    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each registration has a matching
        // removal.
        context.registerReceiver(wifiIntentReceiver, wifiIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(wifiIntentReceiver);
        // Removes any connect dialog that is still showing when the screen leaves.
        context.stopProgressDialog();
    }

    IntentFilter wifiIntentFilter;
    private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = 0;

            // A missing extra gives 0. The buckets are: 0–50 is level 3, 51–70 is level 2, 71–100
            // is level 1, 101–200 is level 0, and anything negative or over 200 is level 4. For
            // example, 65 gives level 2, and an absent extra gives level 3.
            int value = intent.getIntExtra("wifi_level", 0);
            if (value >= 0 && value <= 50) {
                level = 3;
            } else if (value > 50 && value <= 70) {
                level = 2;
            } else if (value > 70 && value <= 100) {
                level = 1;
            } else if (value > 100 && value <= 200) {
                level = 0;
            } else {
                level = 4;
            }

            Log.i("Leve", "0000:" + value);

            // Each level only writes a log line; nothing in the UI changes.
            switch (level) {

                case 0:
                    Log.i("Global.TAG", "1111:" + 0);
                    break;
                case 1:
                    Log.i("Global.TAG", "2222:" + 1);
                    break;

                case 2:
                    Log.i("Global.TAG", "33333:" + 2);
                    break;

                case 3:
                    Log.i("Global.TAG", "4444:" + 3);
                    break;

                case 4:
                    Log.i("Global.TAG", "5555:" + 4);
                    break;
            }
        }
    };


    private void onLoad() {
        // Stops both list animations, then saves the current time as "yyyy-MM-dd HH:mm:ss" under
        // "s_hostlist_refresh_time" and shows it as the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetState();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = df.format(date);
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("s_hostlist_refresh_time", dateStr);
        // commit writes synchronously, so the time is saved before the label is updated.
        editor.commit();

        listView.setRefreshTime(dateStr);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels for the current density, truncating toward zero: 10 dp at density
        // 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void sendResult(int resultCode, Bundle bundle) {
        // Does nothing when there is no target fragment. Otherwise it calls the target's
        // onActivityResult directly, with the bundle stored under "wifi_select" in the Intent.
        Fragment fragment = getTargetFragment();
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("wifi_select", bundle);
        fragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
