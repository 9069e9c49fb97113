/*
 * Lets the user send a Wi-Fi network to a camera and then moves on to registering the camera. On
 * creation it reads the camera's uid and login from DeviceCredentials, shows the phone's current
 * SSID and installs a BridgeService callback. Wi-Fi parameter reports fill wifiBean. Scan reports
 * are posted through handler into the parallel lists wData and wifiNaData until a report whose
 * total equals END opens the pick dialog. Picking a network sets updateWifi and copies its SSID,
 * security and channel into wifiBean. The connect tap sends wifiBean to the camera, then starts
 * LinkHostActivity for result or, once that result has set ConnectNative, pushes
 * AddCameraingFragment with devId as the device's extreadd.
 */
package com.syrora.smallhost.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.LinkHostActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.entity.WifiBean;
import com.syrora.smallhost.entity.WifiScanBean;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.tool.wsdk.BridgeService;
import com.syrora.smallhost.tool.wsdk.DeviceCredentials;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * 添加摄像头
 */
public class AddCameraWifiTipWifiFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private PercentLinearLayout lv_left_tab;
	private WifiHelper wifiTool;
	private TextView tv_title;
	private TextView wifi_na,add_link;
	private EditText wifi_pd;

	/**
	 * Copied from DeviceCredentials in getData; devId addresses every NativeCaller request here
	 * and becomes the new device's extreadd.
	 */
	private String devId;
	private String devNa;
	private String devPd;

	/**
	 * wData and wifiNaData are appended together inside one posted runnable and cleared together,
	 * so row i of the SSID list in the dialog always matches scan entry i.
	 */
	private ArrayList<WifiScanBean> wData = new ArrayList<WifiScanBean>();
	private ArrayList<String> wifiNaData = new ArrayList<String>();
	/**
	 * A scan report whose total equals this value (1) ends the scan; any other report carries one
	 * network.
	 */
	private int END = 1;

	/**
	 * Holds the camera's Wi-Fi settings: filled from callBackWifiParams, partly overwritten by a
	 * pick in showWf and by the password in setWifi, then sent.
	 */
	private WifiBean wifiBean;
	/**
	 * Set only when a network is picked from the dialog; until then the connect tap shows a toast
	 * and sends nothing.
	 */
	private boolean updateWifi;
	/**
	 * Set by onActivityResult when LinkHostActivity returns; no code here clears it, so later
	 * connect taps go straight to AddCameraingFragment.
	 */
	private boolean ConnectNative;

	private Handler handler = new Handler();

	public AddCameraWifiTipWifiFragment() {
		super();
	}

	/**
	 * Keeps the callback used for the back tap and for pushing AddCameraingFragment.
	 */
	public AddCameraWifiTipWifiFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	/**
	 * 获取设备参数
	 */
	private void getData() {
		// Must run before initData, which sends requests for devId.
		devId = DeviceCredentials.uid;
		devNa = DeviceCredentials.user;
		devPd = DeviceCredentials.password;
	}

	private void initData() {
		wifiTool = new WifiHelper(context);
		String ssid = wifiTool.getConnectionInfo().getSSID();
		// Android returns a UTF-8 SSID wrapped in double quotes, so they are stripped for display.
		wifi_na.setText(ssid.replace("\"", ""));
		wifiBean = new WifiBean();
		BridgeService.setBridgeCallback(new BridgeService.BridgeCallback() {

			@Override
			public void callBackPPPPMsgNotifyData(String did, int type, int status) {
			}

			@Override
			public void callBackSetSystemParamsResult(String did, int paramType, int result) {
			}

			@Override
			public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype, int encryp,
					int keyformat, int defkey, String key1, String key2, String key3, String key4, int key1_bits, int key2_bits,
					int key3_bits, int key4_bits, String wpa_psk) {

				// Only ssid, channel, authtype, key1 and wpa_psk come from the report; enable is
				// forced to 1 and the other fields to 0 or empty before setWifi sends the bean
				// back.
				wifiBean.setDid(did);
				wifiBean.setEnable(1);
				wifiBean.setSsid(ssid);
				wifiBean.setChannel(channel);
				wifiBean.setMode(0);
				wifiBean.setAuthtype(authtype);
				wifiBean.setEncryp(0);
				wifiBean.setKeyformat(0);
				wifiBean.setDefkey(0);
				wifiBean.setKey1(key1);
				wifiBean.setKey2("");
				wifiBean.setKey3("");
				wifiBean.setKey4("");
				wifiBean.setKey1_bits(0);
				wifiBean.setKey2_bits(0);
				wifiBean.setKey3_bits(0);
				wifiBean.setKey4_bits(0);
				wifiBean.setWpa_psk(wpa_psk);

				Log.i("happy2", "-----------------dt1 = " + wifiBean.getDid() + ", " + wifiBean.getSsid());

			}

			@Override
			public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode,
					int channel, int total) {

				// Example: with END = 1, a report with total 5 adds a network, and a report with
				// total 1 ends the scan and opens the dialog.
				if (total != END) {
					final WifiScanBean dt = new WifiScanBean();
					dt.setDid(did);
					dt.setSsid(ssid);
					dt.setChannel(channel);
					dt.setSecurity(security);
					dt.setDbm0(dbm0);
					dt.setMac(mac);
					dt.setMode(mode);
					dt.setDbm1(dbm1);
					// The list changes are posted rather than done here so that they and the
					// dialog opened at the end run in order on the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							wData.add(dt);
							wifiNaData.add(dt.getSsid());
						}
					});
					Log.i("happy2", "----------------------dt = " + dt.toString());
				}else{
                    // 扫描结束，切回主线程显示对话框
					handler.post(new Runnable() {
						@Override
						public void run() {
							showWf();
						}
					});
				}

			}
		});

		// 获取设备参数
		NativeCaller.PPPPGetSystemParams(devId, 4);
		// Sent only after setBridgeCallback, so any report these requests lead to reaches the
		// callback above.
		NativeCaller.PPPPGetSystemParams(devId, 22);

	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		wifi_na.setOnClickListener(this);
		add_link.setOnClickListener(this);
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) mView.findViewById(R.id.lv_left_tab);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		tv_title.setText(XHCApplication.getStringResources(R.string.add_wsdk_wifi_with_title));
		wifi_na = (TextView) mView.findViewById(R.id.wifi_na);
		wifi_pd = (EditText) mView.findViewById(R.id.wifi_pd);
		add_link = (TextView) mView.findViewById(R.id.add_link);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.add_camera_tip_with_wifi, null);

		// Order matters: getData fills devId and initView finds wifi_na, and initData uses both.
		getData();
		initView();
		initEvent();
		initData();
		return mView;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("happy2", "---------resultCode = " + resultCode);
		// Only request code 1 (the LinkHostActivity start below) with result code 1 and a non-null
		// Intent counts as the host being linked.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				ConnectNative = true;
			}
		}
	}

    private void setWifi(String pwd) {
        if (updateWifi) {
            // Example: authtype 2 with pwd "abc" sets wpa_psk to "abc" and leaves key1 as
            // reported; authtype 0 clears both keys, so no password is sent; authtype 1 puts pwd
            // in key1.
            if (wifiBean.getAuthtype() == 0) {
                wifiBean.setWpa_psk("");
                wifiBean.setKey1("");
            } else if (wifiBean.getAuthtype() == 1) {
                wifiBean.setKey1(pwd);
            } else {
                wifiBean.setWpa_psk(pwd);
            }
            // The did sent here is the one from the last callBackWifiParams report.
            NativeCaller.PPPPWifiSetting(wifiBean.getDid(), wifiBean.getEnable(), wifiBean.getSsid(), wifiBean.getChannel(),
                    wifiBean.getMode(), wifiBean.getAuthtype(), wifiBean.getEncryp(), wifiBean.getKeyformat(), wifiBean.getDefkey(),
                    wifiBean.getKey1(), wifiBean.getKey2(), wifiBean.getKey3(), wifiBean.getKey4(), wifiBean.getKey1_bits(),
                    wifiBean.getKey2_bits(), wifiBean.getKey3_bits(), wifiBean.getKey4_bits(), wifiBean.getWpa_psk());
        } else {
            ToastUtil.showTextToast(context, "请更换网络");
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			iCallback.popFragmentChange(getFragmentManager());
			break;
		case R.id.wifi_na:
			// Clearing both lists before asking again keeps a second scan from duplicating
			// entries.
			wData.clear();
			wifiNaData.clear();
			NativeCaller.PPPPGetSystemParams(devId, 20);
			break;
		case R.id.add_link:
            String pwd = wifi_pd.getText().toString();

            // An empty password is rejected even for an open network, where setWifi would discard
            // it anyway.
            if (StringValidator.isEmptyOrNull(pwd)) {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_psd1));
                return;
            }

            // setWifi runs before ConnectNative is checked, so once a network is picked the
            // settings are sent on every tap, including the one that opens LinkHostActivity.
            setWifi(pwd);
            // setWifi has already shown the toast in this case.
            if (!updateWifi) {
                return;
            }

            if (ConnectNative) {
                // The bundle key matches the one AddIirTipFragmentAddDev, the parent of
                // AddCameraingFragment, reads from its arguments.
                Bundle bundle = new Bundle();
                SHDeviceInfoEntity deviceInfoEntity = new SHDeviceInfoEntity();
                deviceInfoEntity.setDevicename(XHCApplication.getStringResources(R.string.wsdk_na));
                deviceInfoEntity.setExtreadd(devId);
                bundle.putSerializable("dev_info_entity", deviceInfoEntity);

                try {
                    iCallback.addFragmentChange(this, AddCameraingFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(context, LinkHostActivity.class), 1);
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_link_host));
            }
			break;
		default:
			break;

		}
	}

	private void showWf() {
		new BaseDialogHelper() {

			@Override
			public void initDialog(Context context, final Dialog myDialog) {

				ListView listView = (ListView) myDialog.findViewById(R.id.add_iir_wifi_dialog_lv);
				TextView no = (TextView) myDialog.findViewById(R.id.add_iir_wifi_dialog_no);
				// The adapter is backed by wifiNaData itself, so the rows are the SSIDs collected
				// during the scan.
				listView.setAdapter(new ArrayAdapter<String>(context, R.layout.add_iir_wifi_wight, R.id.add_iir_wifi_widght_tv,
						wifiNaData));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Indexing wData by the row position works because both lists share
						// indexes.
						WifiScanBean wifiScanBean = wData.get(position);
						wifi_na.setText(wifiScanBean.getSsid());
						// Marks that a network was picked, which setWifi requires before sending
						// anything.
						updateWifi = true;

						wifiBean.setSsid(wifiScanBean.getSsid());
						wifiBean.setAuthtype(wifiScanBean.getSecurity());
						wifiBean.setChannel(wifiScanBean.getChannel());
						wifiBean.setDbm0(wifiScanBean.getDbm0());
						stopDialog();
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopDialog();
					}
				});
			}
		}.showDialog(context, R.layout.add_iir_wifi);
	}
}
