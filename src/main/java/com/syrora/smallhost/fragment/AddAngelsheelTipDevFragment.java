/*
 * Pairing screen that broadcasts the Wi-Fi name and password with EasyLink, while a one-second
 * timer drives a 0-100 progress ring, and lists devices reported as new. onCreate reads the Wi-Fi
 * arguments and registers the new-device receiver. onStart starts the broadcast and the timer,
 * onStop stops them, and onDestroy unregisters the receiver. A device broadcast stops the timer
 * and shows the list; reaching 100 without one offers a retry dialog. Tapping a row's add button
 * opens AddAngelsheelFragment with that device.
 */
package com.syrora.smallhost.fragment;

import easylink.sdk.core.client.EasyLinkClient;
import easylink.sdk.core.params.EasyLinkCallback;
import easylink.sdk.core.params.EasyLinkParams;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.view.CircleBarView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddAngelsheelTipDevFragment extends BaseFragment implements View.OnClickListener{
    private View inflaterView;
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private EasyLinkClient easyLink;
    private String wifiNa;
    private String wifiPd;
    private LinearLayout angelsheel_dev_ll;
    private ListView lv;
	private CircleBarView circle_view;
	private TextView enter_t;
	private Timer waitT;
    /**
     * Progress in percent, raised by one per timer tick and reset to 0 only in stopT.
     */
    private int enterT=0;
    /**
     * Passed as the EasyLink timeout; separately, the timer gives up after 100 ticks of 1000 ms,
     * about 100 seconds.
     */
    private int enterNetAll=100000;
    private static final int UPDATE_ENTER_NET=0x1;
    /**
     * The Timer runs its task on a background thread, so view updates happen here; the task only
     * changes enterT and sends UPDATE_ENTER_NET.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ENTER_NET:
                    circle_view.setProgressNum(enterT, true);
                    enter_t.setText(enterT+"%");
                    break;
            }
        }
    };
    private SimpleListAdapter<SHDeviceInfoEntity> adapter;
    private BroadcastReceiver receiver;
    private ArrayList<SHDeviceInfoEntity> data;

    /**
     * Both constructors create the EasyLink client from the application context, so it exists
     * before any view is built.
     */
    public AddAngelsheelTipDevFragment(){
		easyLink = new EasyLinkClient(XHCApplication.getContext());
    }
    /**
     * Stores the callback used to push the next step and to pop back.
     */
    public AddAngelsheelTipDevFragment(FragmentChangeCallback iCallback){
        this.iCallback = iCallback;
		easyLink = new EasyLinkClient(XHCApplication.getContext());
    }


    private void initData() {
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
    }

    /**
     * Assumes the previous step set arguments; null arguments throw here, and a missing key leaves
     * the field null.
     */
    private void getIntentData() {
        Bundle arguments = getArguments();
        wifiNa = arguments.getString("wifi_na");
        wifiPd = arguments.getString("wifi_pd");
    }


    private void initView() {
        lv_left_tab = (PercentLinearLayout)inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView)inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.angelsheel_link_dev));
		angelsheel_dev_ll = (LinearLayout)inflaterView.findViewById(R.id.angelsheel_dev_ll);
		circle_view = (CircleBarView)inflaterView.findViewById(R.id.circle_view);
		enter_t = (TextView)inflaterView.findViewById(R.id.enter_t);
		lv = (ListView)inflaterView.findViewById(R.id.angelsheel_dev_lv);
		data = new ArrayList<>();
		// Each row's add button carries its entity as a view tag, so the click reads the device
		// from the tapped view rather than from pos.
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, data, R.layout.add_angelsheel_dev_with_widget) {
			@Override
			public void convert(CommonViewHolder holder, SHDeviceInfoEntity item, int pos) {
				TextView dev_na =(TextView)holder.findView(R.id.angelsheel_na);
				TextView add_dev =(TextView) holder.findView(R.id.add_dev);
				add_dev.setTag(item);
				dev_na.setText(item.getDevicename());
				add_dev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("dev_info_entity",(SHDeviceInfoEntity) v.getTag());
						try {
							// The device goes to AddAngelsheelFragment under the key
							// dev_info_entity; a failure to switch is only printed.
							iCallback.addFragmentChange(AddAngelsheelTipDevFragment.this, AddAngelsheelFragment.class, bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		lv.setAdapter(adapter);


    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
				iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initRegister();
    }

    private void initRegister() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only NATIVE_SH_RCV_NEW_DEV is registered, so this check guards against any other
                // action.
                if (intent.getAction().equals(GlobalConstant.NATIVE_SH_RCV_NEW_DEV)) {
                    SHDeviceInfoEntity shDeviceInfoEntity = (SHDeviceInfoEntity) intent.getSerializableExtra("new_dev_info_entity");
                    boolean isAdd=true;
                    // Devices are matched by device id, so a repeated report is not listed twice;
                    // a repeat still stops the timer and refreshes the list.
                    for (SHDeviceInfoEntity entity : data) {
                        if(entity.getDeviceid()==shDeviceInfoEntity.getDeviceid()){
                            isAdd=false;
                        }
                    }
                    if(isAdd){
                        data.add(shDeviceInfoEntity);
                    }
                    stopT();
                    adapter.setmDatas(data);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConstant.NATIVE_SH_RCV_NEW_DEV);
        // Registered in onCreate and unregistered in onDestroy, so the receiver outlives the view;
        // data and adapter come from initView and must exist before a broadcast arrives.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflaterView = inflater.inflate(R.layout.add_angelsheel_tip_with_dev,null);
        initView();
        initEvent();
        initData();
        return inflaterView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
		// Each start restarts pairing from 0 percent.
		initT();
    }

    @Override
    public void onStop() {
        super.onStop();
		stopT();
    }

	/**
	 * stopT runs first, so at most one timer and one EasyLink run exist. The task runs at once and
	 * then every 1000 ms: runs 1 to 100 raise enterT to 100 (at about 99 s), and the next run, at
	 * about 100 s, posts the stop and the retry dialog to the handler's thread.
	 */
	private void initT() {
		stopT();
		waitT = new Timer();
		startEnterNet();
		waitT.schedule(new TimerTask() {
			@Override
			public void run() {
				if(enterT==100){
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopT();
							showDialogAgain();
						}
					});
				}else{
					enterT++;
					handler.sendEmptyMessage(UPDATE_ENTER_NET);
				}
			}
		},0, 1000);
	}

	/**
	 * Shows the progress panel and hides the device list; stopEnterNet swaps them back.
	 */
	private void startEnterNet() {
		// 生成发送信息
		EasyLinkParams params = new EasyLinkParams();
		params.ssid = wifiNa;
		params.password = wifiPd;
		params.timeout = enterNetAll;
		params.interval = 10;
		easyLink.startEasyLink(params, new EasyLinkCallback() {
			@Override
			public void onSuccess(int code, String message) {

			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
		angelsheel_dev_ll.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing when no timer is running, so repeated calls from onStop, a device broadcast and
	 * the 100 percent case have no further effect; otherwise it cancels the timer, resets progress
	 * and stops EasyLink.
	 */
	private void stopT() {
        if (waitT != null){
				waitT.cancel();
				waitT = null;
				enterT = 0;
			stopEnterNet();
        }
	}

	private void stopEnterNet() {
		easyLink.stopEasyLink(new EasyLinkCallback() {
			@Override
			public void onSuccess(int code, String message) {

			}

			@Override
			public void onFailure(int code, String message) {

			}
		});
		angelsheel_dev_ll.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog's OK button restarts the whole pairing cycle from 0 percent before closing the
	 * dialog.
	 */
	private void showDialogAgain(){
		new BaseDialogHelper(){

			@Override
			public void initDialog(Context context, Dialog dialog) {
                dialog.findViewById(R.id.addiir_alert_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						initT();
                        stopDialog();
                    }
                });
			}
		}.showDialog(context, R.layout.add_again_angelsheel);
	}



}
