/*
 * Lets the user pick one key of an infrared remote from a grid and save a learned code for it. A
 * subclass fills positionInArray in onCreate, and each resume rebuilds data from it, marking ids
 * already in the host activity's learnKeyAndKeepArray as kept. A grid tap moves the pick held in
 * IPosition. OK sends a learn-result request for the picked key unless it is already kept. An
 * "iir_learn_keep" broadcast for learnDevId adds that key to the shared kept list and opens
 * DevIirLearnkeyKeepFragment. The host activity must be a DevIirLearnDoingActivity.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.adapter.grid.IirLearnKeyAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirCopyToLearnFragment extends BaseFragment implements View.OnClickListener {
protected View inflaterView;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private PercentLinearLayout ly_tap_right;
	protected GridView dev_iir_learn_key_gv;
	/**
	 * Grid rows in the same order as positionInArray, so one grid position indexes both; the
	 * adapter is built over this same list, which is cleared and refilled in place.
	 */
	protected ArrayList<DevIirLearnKeyEntity> data;
	private IirLearnKeyAdapter adapter;
	/**
	 * Index into data of the current pick, or -1 when nothing is picked; OK and the keep broadcast
	 * both do nothing while it is -1.
	 */
	private int IPosition = -1;
	/**
	 * Key ids for the grid cells, set by each subclass in onCreate; a -1 entry gives a cell with
	 * UI tag 1 and no key id. It stays null in this class, so getData needs a subclass to set it
	 * first.
	 */
	protected int[] positionInArray;
	private TextView dev_iir_learn_key_ok;
	private SHDeviceInfoEntity devInfo;
	/**
	 * Remote id from the "learn_dev_id" argument; sent as remote_id and compared with the deviceid
	 * of each keep broadcast.
	 */
	private int learnDevId;
	private Handler handler = new Handler();
	public DevIirCopyToLearnFragment() {
		
	}

	@SuppressLint("ValidFragment")
	public DevIirCopyToLearnFragment(FragmentChangeCallback ichange) {
		iCallback = ichange;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_learn, null);
		// init runs before the views exist and fills no list; the grid is filled only in onResume.
		init();
		initView();
		initEvent();
		return inflaterView;
	}
	
	private void init() {
		 // The fragment must be given an arguments bundle, since getArguments returns null
		 // otherwise and this line fails.
		 learnDevId = this.getArguments().getInt("learn_dev_id");
		 devInfo = ((DevIirLearnDoingActivity)getActivity()).getDevInfo();
		 IntentFilter filter = new IntentFilter();
			filter.addAction("iir_learn_keep");
			// Registered on each view creation and unregistered in onDestroy, so broadcasts keep
			// arriving while another fragment is shown over this one.
			context.registerReceiver(receiver, filter);
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.learn_key_title));
		ly_tap_right = (PercentLinearLayout) inflaterView.findViewById(R.id.ly_tap_right);
		ly_tap_right.setVisibility(View.INVISIBLE);
		dev_iir_learn_key_ok=(TextView) inflaterView.findViewById(R.id.dev_iir_learn_key_ok);
		dev_iir_learn_key_gv=(GridView) inflaterView.findViewById(R.id.dev_iir_learn_key_gv);
		data = new ArrayList<DevIirLearnKeyEntity>();
		adapter=new IirLearnKeyAdapter(context, data, dev_iir_learn_key_gv);
		dev_iir_learn_key_gv.setAdapter(adapter);
	}

	@Override
	protected void lazyLoad() {
		
	}
	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_learn_key_ok.setOnClickListener(this);
		dev_iir_learn_key_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("happy", "----------------dvd");
				DevIirLearnKeyEntity data2 = data.get(position);
				// Only cells whose keyHow is neither 0 (current pick) nor 1 (kept) can be picked,
				// so tapping the picked cell or a kept cell changes nothing.
				if (data2.getKeyHow() != 0&&data2.getKeyHow() != 1) {
					// The previous pick goes back to 2 unless it was kept meanwhile. Example: pick
					// cell 3, then cell 7: cell 3 becomes 2, cell 7 becomes 0 and IPosition
					// becomes 7.
					if (IPosition != -1&&data.get(IPosition).getKeyHow()!=1) {
						data.get(IPosition).setKeyHow(2);
					}
					data2.setKeyHow(0);
					adapter.notifyDataSetChanged();
					IPosition=position;
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so keys kept while away show as kept on return.
		// The rebuilt list shows no pick, so the pick is cleared with it.
		IPosition = -1;
		initData();
	}

	private void initData() {
		//元数据处理;
		this.getData();//添加按键
		this.upgradeData(data);//去除重复或其他操作
		adapter.setKeyEntities(data);
	}
	
	/**
	 * Hook run after getData and before the adapter receives the list; it does nothing here and no
	 * shown subclass overrides it.
	 */
	protected void upgradeData(ArrayList<DevIirLearnKeyEntity> keyEntities) {
	;
	}

	protected void getData() {
		if (data != null) {
			data.clear();
		}
		// Example: with {0,15,-1}, cells 0 and 1 get key ids 0 and 15, plus keyHow 1 if that id is
		// in the kept list; cell 2 gets UI tag 1 and no key id.
		for (int i = 0; i < positionInArray.length; i++) {
			DevIirLearnKeyEntity derect=new DevIirLearnKeyEntity();
			if (positionInArray[i]==-1) {
				derect.setUiTag(1);
			}else {
				derect.setKeyId(positionInArray[i]);
				DevIirLearnKeyEntity learnKey;
				// The host's kept list is also written by the receiver below, which locks it; this
				// read takes no lock.
				ArrayList<DevIirLearnKeyEntity> learnKeyAndKeepArray = ((DevIirLearnDoingActivity)context).learnKeyAndKeepArray;
				for (int j = 0; j < learnKeyAndKeepArray.size(); j++) {
					learnKey = learnKeyAndKeepArray.get(j);
					if (learnKey.getKeyId() == positionInArray[i]) {
						derect.setKeyHow(1);
					}
				}
			}
			data.add(derect);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_left_tab) {
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
		} else if (v.getId() == R.id.dev_iir_learn_key_ok) {//保存学习,发送保存指令;
			try {
				// With nothing picked there is nothing to save.
				if (IPosition==-1) {
					return;
				}
				ArrayList<DevIirLearnKeyEntity> keyEntities=((DevIirLearnDoingActivity)context).learnKeyAndKeepArray;
					// A key already in the kept list is not sent again.
					for (DevIirLearnKeyEntity daoran:keyEntities) {
						if (daoran.getKeyId() == data.get(IPosition).getKeyId()) {
							return;
						}
				}
				keepLearnKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	}

	private void keepLearnKey() {
		JSONObject json = new JSONObject();
		try {
			// Prefers the address stored in the application's iirIpUpdata map under this device's
			// extreadd, and falls back to the "ipaddr" field of the device's states JSON.
			json.put("ipaddr",XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd())!=null?XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd()):new JSONObject(devInfo.getStates()).getString("ipaddr"));
			json.put("test_result", "success");
			json.put("remote_id", learnDevId);
			json.put("device_id", ((DevIirLearnDoingActivity)getActivity()).dev_id);
			// key_id comes from the lookup table chosen by the host's dev_id (2, 4, 3, 7 or 9),
			// looked up by the picked key id; any other dev_id sends the request without key_id.
			if (((DevIirLearnDoingActivity)getActivity()).dev_id == 2) {
				Object keyValue = GlobalConstant.irTvKeyValueLink.get(data.get(IPosition).getKeyId());
				json.put("key_id", keyValue);
			} else if
			 (((DevIirLearnDoingActivity)getActivity()).dev_id == 4) {
				Object keyValue = GlobalConstant.iirDvdKeyValueLink.get(data.get(IPosition).getKeyId());
				json.put("key_id", keyValue);
			}else if(((DevIirLearnDoingActivity) getActivity()).dev_id == 3){
				Object keyValue = GlobalConstant.iirJingdingheKeyValueLink.get(data.get(IPosition).getKeyId());
				json.put("key_id", keyValue);
			}else if(((DevIirLearnDoingActivity) getActivity()).dev_id == 7){
				Object keyValue = GlobalConstant.iirIptvKeyValueLink.get(data.get(IPosition).getKeyId());
				json.put("key_id", keyValue);
			}else if(((DevIirLearnDoingActivity) getActivity()).dev_id == 9){
				Object keyValue = GlobalConstant.iirAudKeyValueLink.get(data.get(IPosition).getKeyId());
				json.put("key_id", keyValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json2 = json.toString();
		// Both result callbacks are empty; the key is recorded as kept only when the
		// "iir_learn_keep" broadcast arrives.
		SmallHostRepository.getInstance().sendIrRequest(
				learnDevId,
				devInfo.getExtreadd(),
				SHDevControl.IirLearnResult.getTypeValue(),
				json2,
				new ResultCallback() {
					
					@Override
					public void onSuccess(Object obj) {
					}

					
					@Override
					public void onFailure(String msg, Object obj) {
					}
				},
				true,
				3000L,
				XHCApplication.getStringResources(R.string.loading)
				);

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in init.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("iir_learn_keep".equals(intent.getAction())) {
					try {
						String learnKeyKeep = intent.getStringExtra("learn_key_keep");
						JSONObject jsonObject = new JSONObject(learnKeyKeep);
					// Broadcasts for other remotes are ignored, matched by the deviceid inside the
					// "learn_key_keep" extra.
					int deviceid = jsonObject.getInt("deviceid");
					if (learnDevId == deviceid) {
							DevIirLearnKeyEntity learnKeyAndKeepEntity = new DevIirLearnKeyEntity();
							// The kept key is always the current pick; with no pick the broadcast
							// is dropped.
							if (IPosition==-1) {
								return;
							}
							learnKeyAndKeepEntity.setKeyId(data.get(IPosition).getKeyId());
							learnKeyAndKeepEntity.setKeyHow(1);
							learnKeyAndKeepEntity.setRightShow(1);
							ArrayList<DevIirLearnKeyEntity> learnKeyAndKeepArray = ((DevIirLearnDoingActivity)context).learnKeyAndKeepArray;
							boolean  isAdd=false;
							// Locks the shared list so the duplicate check and the add happen as
							// one step; a key id already present is not added twice.
							synchronized (learnKeyAndKeepArray) {
								DevIirLearnKeyEntity learnKey;
								for (int i = 0; i < learnKeyAndKeepArray.size(); i++) {
									learnKey = learnKeyAndKeepArray.get(i);
									if (learnKey.getKeyId() == learnKeyAndKeepEntity.getKeyId()) {
										isAdd=true;
									}
								}
								if (!isAdd) {
									learnKeyAndKeepArray.add(learnKeyAndKeepEntity);
								}
							}
							Bundle bundle = new Bundle();
							try {
								// Opens the kept-key screen over this one with an empty bundle;
								// exceptions from the change are only logged.
								iCallback.addFragmentChange(DevIirCopyToLearnFragment.this,DevIirLearnkeyKeepFragment.class, bundle);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
	};
}
