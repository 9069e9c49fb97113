/*
 * Second step of adding an infrared device: collects the Wi-Fi name and password the device should
 * join. The name starts as the current connection's SSID with its double quotes removed. Tapping
 * the name scans for networks and lists the results in a dialog for picking another one.
 * Confirming with both fields non-empty passes them under wifi_na and wifi_pd to
 * AddIirTipFragmentDev, which reads those same keys; otherwise a toast asks for input.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.utils.WifiHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.List;

/**
 * 红外第二次配网界面
 */
@SuppressLint("ValidFragment")
public class AddIirTipFragmentTwo extends BaseFragment implements
		View.OnClickListener {
	private View inflaterView;
	private PercentLinearLayout lv_left_tab;
	protected TextView tvTitle;
	protected Button btn_sure;
	private TextView input_wifi_na;
	private EditText input_wifi_pd;
	private WifiHelper wifiHelper;
	/**
	 * Receives messages but does nothing beyond the base handling.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public AddIirTipFragmentTwo() {
	}

	public AddIirTipFragmentTwo(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.add_iir_layout_tip_two, null);
		// initView must run first, since both initEvent and initData use the views it looks up.
		initView();
		initEvent();
		initData();
		return inflaterView;
	}

	protected void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.add_iir_wifi_title));
		input_wifi_na = (TextView) inflaterView
				.findViewById(R.id.input_wifi_na);
		input_wifi_pd = (EditText) inflaterView
				.findViewById(R.id.input_wifi_pd);
		btn_sure = (Button) inflaterView.findViewById(R.id.btn_sure);
	}

	/** 处理数据 */
	private void initData() {
		wifiHelper = new WifiHelper(getActivity().getApplicationContext());
		// Only double-quote characters are removed, so an SSID without them is shown unchanged.
		input_wifi_na.setText(wifiHelper.getConnectionInfo().getSSID().replace("\"",""));

	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		input_wifi_na.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	private void showWf() {
		// Scan results are taken once, when the dialog opens; the list does not update while it is
		// shown.
		final List<String> wifiArray = wifiHelper.scanNetworks();
		new BaseDialogHelper(){

			@Override
			public void initDialog(Context context, Dialog dialog) {
				ListView lv  = (ListView) dialog.findViewById(R.id.add_iir_wifi_dialog_lv);
				TextView tv  = (TextView) dialog.findViewById(R.id.add_iir_wifi_dialog_no);
				lv.setAdapter(new ArrayAdapter<String>(context, R.layout.add_iir_wifi_wight, R.id.add_iir_wifi_widght_tv, wifiArray));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a row fills in the network name and closes the dialog; the
						// password field keeps whatever was typed.
						input_wifi_na.setText(wifiArray.get(position));
					stopDialog();
					}
				});
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the dialog without changing the name.
						stopDialog();
					}
				});
			}
		}.showDialog(context, R.layout.add_iir_wifi);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_left_tab) {
			// Back pops the fragment stack through the activity's support fragment manager.
			iCallback.popFragmentChange(getActivity()
					.getSupportFragmentManager());
		} else if (v.getId() == R.id.input_wifi_na) {
			showWf();
		} else if (v.getId() == R.id.btn_sure) {
			String wifi_na = input_wifi_na.getText().toString().trim();
			String wifi_pd = input_wifi_pd.getText().toString().trim();
			// Both fields are checked after trimming, and the bundle below carries the trimmed
			// values.
			if(StringValidator.isEmptyOrNull(wifi_na) || StringValidator.isEmptyOrNull(wifi_pd)){
				// Nothing is passed on, and the screen stays on this step.
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_cannot_empty));
			}  else {
				try {
					/******** 传递wifi名称和密码 ***********/
					Bundle bd = new Bundle();
					bd.putString("wifi_na", input_wifi_na.getText().toString().trim());
					bd.putString("wifi_pd", input_wifi_pd.getText().toString().trim());
					/******** 下一个界面 ***********/
					iCallback.addFragmentChange(AddIirTipFragmentTwo.this,
							AddIirTipFragmentDev.class,bd );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the raw field text, untrimmed, unlike the values sent on confirm.
	 */
	protected String getWifiNa(){
		return input_wifi_na.getText().toString();
	}

	protected String getWifiPd(){
		return input_wifi_pd.getText().toString();
	}
}
