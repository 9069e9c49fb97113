/*
 * Shows the keys learned so far for a controller in a grid and lets the user delete them one at a
 * time. The key list is the host DevIirLearnDoingActivity's learnKeyAndKeepArray object, so
 * deletions here change the activity's list. A delete sends a request to the controller and queues
 * the key. The key leaves the grid only when an iir_learn_del broadcast for this controller
 * arrives, oldest queued key first. Once the list reaches the key limit for the device type, the
 * back tab and done button are hidden, and the top-right button opens DevIirLearnAddFragment,
 * which in this host runs in rename mode.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.adapter.grid.IirLearnKeyAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirLearnkeyKeepFragment extends BaseFragment implements View.OnClickListener {

	protected TextView dev_iir_learn_key_ok;
	protected GridView dev_iir_learn_key_gv;
	private TextView tvTitle;
	private View inflaterView;

	/**
	 * Same list object as the activity's learnKeyAndKeepArray; the adapter and the delete path
	 * both work on it.
	 */
	protected ArrayList<DevIirLearnKeyEntity> data;
	protected IirLearnKeyAdapter adapter;

	private ImageView iv_tap_right;
	protected PercentLinearLayout lv_left_tab;
	private PercentLinearLayout ly_tap_right;
	
	/**
	 * Set in onAttach, so the host must be a DevIirLearnDoingActivity or that cast fails.
	 */
	protected DevIirLearnDoingActivity learnActivity; 

	/**
	 * Keys whose delete request is pending, oldest first. Each delete broadcast removes the oldest.
	 */
	private ArrayList<DevIirLearnKeyEntity> delKeys = new ArrayList<DevIirLearnKeyEntity>();
	/**
	 * Limit compared with data.size(); device types other than 2, 3, 4, 7 and 9 keep 1000.
	 */
	private int iKeyQuantity = 1000;
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("iir_learn_del".equals(intent.getAction())) {
				String str = intent.getStringExtra("learn_key_del");
				try {
					JSONObject json = new JSONObject(str.toString());
					int deviceId = json.getInt("deviceid");
					// Ignores broadcasts for other controllers and extra broadcasts with nothing
					// pending. Removal goes by the queued entity, not by position: with A then B
					// queued, the first broadcast removes A and the second removes B.
					if(deviceId == learnActivity.getDevIdTelecontroller() && !delKeys.isEmpty()){
						data.remove(delKeys.remove(0));
						adapter.notifyDataSetChanged();
						
						// Same visibility rule as initGetData, checked again because the size
						// changed.
						if(data.size() >= iKeyQuantity){
							lv_left_tab.setVisibility(View.INVISIBLE);
							dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
						}else{
							lv_left_tab.setVisibility(View.VISIBLE);
							dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Actions registered in init; the receiver checks for the same string.
	 */
	protected String[] receiverTag = { "iir_learn_del" };

	public DevIirLearnkeyKeepFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public DevIirLearnkeyKeepFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		learnActivity =(DevIirLearnDoingActivity)activity; 
	}
	
	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init runs first because it finds the back tab and done button that initGetData shows or
		// hides; initGetData sets data before initView builds the adapter from it, and initEvent
		// needs that adapter.
		inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_learn, null);
		init();
		initGetData();
		initView();
		initEvent();
		return inflaterView;
	}

	private void init() {
		IntentFilter filter = new IntentFilter();
		for (String strAction : receiverTag) {
			filter.addAction(strAction);
		}
		// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}

		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		dev_iir_learn_key_ok = (TextView) inflaterView.findViewById(R.id.dev_iir_learn_key_ok);
		dev_iir_learn_key_ok.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_do_ne_key));
		
	}

	protected void initGetData() {

		data = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
		// Each listed device type takes its limit from the matching copy-to-learn fragment; for
		// example dev_id 2 uses DevIirCopyToLearnTvFragment.keyQuantity.
		if(learnActivity.dev_id == 2){
			iKeyQuantity =  DevIirCopyToLearnTvFragment.keyQuantity;
		}else if(learnActivity.dev_id == 3){
			iKeyQuantity = DevIirCopyToLearnBoxuFragment.keyQuantity;
		}else if(learnActivity.dev_id == 4){
			iKeyQuantity = DevIirCopyToLearnDVDFragment.keyQuantity;
		}else if(learnActivity.dev_id == 7){
			iKeyQuantity = DevIirCopyToLearnXiaomiboxFragment.keyQuantity;
		}else if(learnActivity.dev_id == 9){
			iKeyQuantity = DevIirCopyToLearnVoiceFragment.keyQuantity;
		}

		// At or over the limit both exits are hidden: with a limit of 20, 20 keys hide them and 19
		// show them.
		if(data.size() >= iKeyQuantity){
			lv_left_tab.setVisibility(View.INVISIBLE);
			dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
		}else{
			lv_left_tab.setVisibility(View.VISIBLE);
			dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts from the air title, so dev_id 1, 5, 6 and any unlisted value show it; dev_id 9 uses
	 * dev_iir_key_do_voi_title.
	 */
	private void initTitle(int devId) {
		int resId = R.string.dev_iir_key_do_air_title;
		switch (devId) {
		case 1:
			resId = R.string.dev_iir_key_do_air_title;
			break;
		case 2:
			resId = R.string.dev_iir_key_do_tv_title;
			break;
		case 6:
			break;
		case 4:
			resId = R.string.dev_iir_key_do_dvd_title;
			break;
		case 3:
			resId = R.string.dev_iir_key_do_jindinghe_title;
			break;
		case 9:
			resId = R.string.dev_iir_key_do_voi_title;
			break;
		case 7:
			resId = R.string.dev_iir_key_do_iptv_title;
			break;
		case 5:
			break;
		}
		tvTitle.setText(XHCApplication.getStringResources(resId));
	}

	private void initView() {
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		initTitle(learnActivity.dev_id);

		iv_tap_right = (ImageView) inflaterView.findViewById(R.id.iv_tap_right);
		iv_tap_right.setImageResource(R.drawable.s_modify_1);
		ly_tap_right = (PercentLinearLayout) inflaterView.findViewById(R.id.ly_tap_right);

		dev_iir_learn_key_gv = (GridView) inflaterView.findViewById(R.id.dev_iir_learn_key_gv);

		adapter = new IirLearnKeyAdapter(context, data, dev_iir_learn_key_gv);
		dev_iir_learn_key_gv.setAdapter(adapter);
	}

	// Click handlers and the learned key delete listener.
	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		ly_tap_right.setOnClickListener(this);
		dev_iir_learn_key_ok.setOnClickListener(this);

		adapter.setLearnKeyDelListener(new IirLearnKeyAdapter.OnLearnKeyDelListener() {
			@Override
			public void learnKeyDel(View v, int position) {
				try {
					// Looks up the entity by adapter position in the activity's list, the same
					// list as data.
					final DevIirLearnKeyEntity entity = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray.get(position);
					// Maps the learned key's id to a key value through the table for the device
					// type; other types send 0.
					int kyeValue = 0;
					if (learnActivity.dev_id == 2) {
						kyeValue = GlobalConstant.irTvKeyValueLink.get(entity.getKeyId());
					}else if (learnActivity.dev_id == 3) {
						kyeValue = GlobalConstant.iirJingdingheKeyValueLink.get(entity.getKeyId());
					}else if (learnActivity.dev_id == 4) {
						kyeValue = GlobalConstant.iirDvdKeyValueLink.get(entity.getKeyId());
					}else if (learnActivity.dev_id == 7) {
						kyeValue = GlobalConstant.iirIptvKeyValueLink.get(entity.getKeyId());
					}else if (learnActivity.dev_id == 9) {
						kyeValue = GlobalConstant.iirAudKeyValueLink.get(entity.getKeyId());
					}
					int[] keyValues = { kyeValue };
					
					// The address comes from the iirIpUpdata entry for the host device, else
					// ipaddr in its states; a missing ipaddr throws JSONException and nothing is
					// sent or queued.
					String url = XHCApplication.getInstance().iirIpUpdata.get(learnActivity.getDevInfo()
							.getExtreadd()) != null ? XHCApplication.getInstance().iirIpUpdata.get(learnActivity
							.getDevInfo().getExtreadd())
							: new JSONObject(learnActivity.getDevInfo().getStates()).getString("ipaddr");
							
					String request = JsonMessages.buildKeysJson(url, learnActivity.getDevIdTelecontroller(), keyValues);
					// Queued before sending so a fast broadcast still finds it; on failure it is
					// taken off the queue with a toast and stays in the grid.
					delKeys.add(entity);
					SmallHostRepository.getInstance().sendDeviceRequest(learnActivity.getDevIdTelecontroller(), request, 4, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
						}

						@Override
						public void onFailure(String strErrorCode, Object result) {
							delKeys.remove(entity);
							ToastUtil.showTextToast(context, "fail");
						}
					}, true, 3 * 1000, XHCApplication.getStringResources(R.string.loading));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Returning true marks the long press as handled, so the grid does nothing more with it.
		dev_iir_learn_key_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_iir_learn_key_ok:
			// Done and back both pop to the entry tagged DevIirCopyToLearnFragment.
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager(), "DevIirCopyToLearnFragment",1);
			break;
		case R.id.lv_left_tab:
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager(), "DevIirCopyToLearnFragment",1);
			break;
		case R.id.ly_tap_right:
			try {
				Bundle bundle = new Bundle();
				// Passes this fragment's own arguments on; since the host is a
				// DevIirLearnDoingActivity, the added fragment opens in its rename mode, viewTag
				// 3.
				bundle = getArguments();
				iCallback.addFragmentChange(this, DevIirLearnAddFragment.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in init, which runs on every onCreateView.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
