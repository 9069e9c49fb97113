/*
 * Shows the remote-control keys held in the hosting DevIirLearnDoingActivity's
 * learnKeyAndKeepArray as a grid, grouped by key type and padded into rows of four, and lets the
 * user delete keys. A delete sends a keys JSON request to the device and queues the key id in
 * delKeyIds. An "iir_learn_del" broadcast whose deviceid matches the telecontroller then takes the
 * oldest queued id, removes that key from the activity's list and rebuilds the grid. The add
 * controls are hidden once the list reaches DevIirCopyToLearnAirFragment.keyQuantity keys.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.adapter.grid.IirLearnKeyAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新增按键界面 用于遥控器 copy到另外一个设备 
 * 遥控器数据来自于上层
 */
public class DevIirCopyToAirKeepFragment extends DevIirLearnkeyKeepFragment {
	// 按键类型 -> 按键列表
	private TreeMap<Integer, ArrayList<DevIirLearnKeyEntity>> devAllArray = new TreeMap<Integer, ArrayList<DevIirLearnKeyEntity>>();
	// 上层数据
	private ArrayList<DevIirLearnKeyEntity> dataTp = new ArrayList<>();

	/**
	 * Grid cells per row; each key-type group is padded with blank entries to a multiple of this.
	 */
	private int lenEveryRow = 4;

	/**
	 * Grid position of the last key whose delete was tapped.
	 */
	private int iPosition = -1;
	// 已发送删除请求、等待广播确认的按键ID
	private ArrayList<Integer> delKeyIds = new ArrayList<Integer>();
	/**
	 * Builds the same delete receiver as the constructor that takes a callback; receiverTag names
	 * the one action it listens for.
	 */
	public DevIirCopyToAirKeepFragment() {
		super();
		// Each reply drops the oldest key id queued by the delete listener; data is rebuilt only
		// after the loop.
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("iir_learn_del".equals(intent.getAction())) {
					String j = intent.getStringExtra("learn_key_del");
					JSONObject control;
					try {
						control = new JSONObject(j.toString());
						int deviceId = control.getInt("deviceid");
						// Replies for another device, or replies that arrive while no delete is
						// pending, are ignored. Ids are matched first-in first-out, so replies are
						// assumed to come back in request order.
						if (deviceId == learnActivity.getDevIdTelecontroller() && !delKeyIds.isEmpty()) {
							int delKeyId = delKeyIds.remove(0);
							// The context must be a DevIirLearnDoingActivity. Removing through the
							// iterator lets the loop delete every entry with that id while it
							// walks the list.
							List<DevIirLearnKeyEntity> lm = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
							Iterator<DevIirLearnKeyEntity> it = lm.iterator();
							while (it.hasNext()) {
								DevIirLearnKeyEntity it0 = it.next();
								if (it0.getKeyId() == delKeyId) {
									it.remove();
								}
							}
							// Rebuilds data from the shortened list, then hands the new list to
							// the adapter.
							initGetData();
							adapter.setKeyEntities(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		this.receiverTag = new String[] { "iir_learn_del" };
	}

	@SuppressLint("ValidFragment")
	public DevIirCopyToAirKeepFragment(FragmentChangeCallback callback) {
		super(callback);
		// Same receiver as the no-arg constructor, built after the callback is passed to the
		// parent.
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("iir_learn_del".equals(intent.getAction())) {
					String j = intent.getStringExtra("learn_key_del");
					JSONObject control;
					try {
						control = new JSONObject(j.toString());
						int deviceId = control.getInt("deviceid");
						if (deviceId == learnActivity.getDevIdTelecontroller() && !delKeyIds.isEmpty()) {
							int delKeyId = delKeyIds.remove(0);
							List<DevIirLearnKeyEntity> lm = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
							Iterator<DevIirLearnKeyEntity> it = lm.iterator();
							while (it.hasNext()) {
								DevIirLearnKeyEntity it0 = it.next();
								if (it0.getKeyId() == delKeyId) {
									it.remove();
								}
							}
							initGetData();
							adapter.setKeyEntities(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		this.receiverTag = new String[] { "iir_learn_del" };
	}

	// 初始化数据
	@Override
	protected void initGetData() {
		// dataTp is the activity's own list, so removals made there by the receiver show up on the
		// next rebuild.
		dataTp = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
		data = new ArrayList<DevIirLearnKeyEntity>();
		// Clearing first stops groups from a previous rebuild from being added twice.
		devAllArray.clear();
		// 排列数据
		for (DevIirLearnKeyEntity mm : dataTp) {
			ArrayList<DevIirLearnKeyEntity> dataEvery = devAllArray.get(mm.getKeyType());
			if (dataEvery == null) {
				dataEvery = new ArrayList<DevIirLearnKeyEntity>();
			}
			int displayTwoTab = mm.getKeyType();
			// 类型4、5的按键组前先插入一个标题项
			if (displayTwoTab > 3 && displayTwoTab <= 5) {
				// Type 4 and 5 keys are flagged with showTv 1. Each such group gets one header
				// entry, added only while the group is still empty: id 76 for type 5, id 75 for
				// type 4.
				mm.setShowTv(1);
				if (dataEvery.size() == 0) {
					DevIirLearnKeyEntity one0 = new DevIirLearnKeyEntity();
					one0.setKeyId(mm.getKeyType() == 5 ? 76 : 75);
					one0.setShowTv(1);
					one0.setKeyHow(1);
					dataEvery.add(one0);
				}
			}
			dataEvery.add(mm);
			devAllArray.put(mm.getKeyType(), dataEvery);
		}
		// TreeMap walks its keys in ascending order, so groups appear sorted by key type whatever
		// the input order.
		Iterator<Integer> keyAllIr = devAllArray.keySet().iterator();
		while (keyAllIr.hasNext()) {
			Integer intr = keyAllIr.next();
			for (DevIirLearnKeyEntity it0 : devAllArray.get(intr)) {
				data.add(it0);
			}
			/**
			 * 以下代码用空白项补齐每行显示的个数
			 */
			int evetyLen = devAllArray.get(intr).size();
			if (evetyLen % lenEveryRow == 0) {
			} else {
				// Example: a group of 6 entries gives 6 % 4 = 2, so 2 blank entries (uiTag 1) are
				// added. The group then fills 8 cells, and the next group starts on a new row.
				int rowAddble = lenEveryRow - evetyLen % lenEveryRow;
				for (int i = 0; i < rowAddble; i++) {
					DevIirLearnKeyEntity one0 = new DevIirLearnKeyEntity();
					one0.setUiTag(1);
					data.add(one0);
				}
			}
		}
		// Compares keyQuantity against real keys only; headers and blanks live in data, not
		// dataTp.
		if (DevIirCopyToLearnAirFragment.keyQuantity <= dataTp.size()) {
			lv_left_tab.setVisibility(View.INVISIBLE);
			dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
		} else {
			lv_left_tab.setVisibility(View.VISIBLE);
			dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter.setLearnKeyDelListener(new IirLearnKeyAdapter.OnLearnKeyDelListener() {
			@Override
			public void learnKeyDel(View v, int position) {
				// Keep the key id so the broadcast can later drop the same key from the
				// activity's list.
				iPosition = position;
				try {
					// The position indexes data, which includes headers and blanks, so the id is
					// read from the same list the grid shows.
					final int delKeyId = data.get(position).getKeyId();
					int[] del = new int[] { delKeyId };
					// Uses the IP cached in iirIpUpdata under the device's extreadd when there is
					// one. Otherwise it reads "ipaddr" from the device's states JSON, which can
					// throw the JSONException caught below.
					String ipAddr = XHCApplication.getInstance().iirIpUpdata
							.get(learnActivity.getDevInfo().getExtreadd()) != null
							? XHCApplication.getInstance().iirIpUpdata.get(learnActivity.getDevInfo().getExtreadd()):new JSONObject(learnActivity.getDevInfo().getStates()).getString("ipaddr");
					String json = JsonMessages.buildKeysJson(ipAddr,
							learnActivity.getDevIdTelecontroller(), del);
					// The id is queued before the request is sent, so a reply can always find it.
					delKeyIds.add(delKeyId);
					// Success does nothing here; the delete is finished by the broadcast receiver.
					SmallHostRepository.getInstance().sendDeviceRequest(
							learnActivity.getDevIdTelecontroller(), json,
							4, new ResultCallback() {

								@Override
								public void onSuccess(Object s) {

								}

								@Override
								public void onFailure(String errorMsg,
										Object errorCode) {
									// Integer.valueOf selects remove(Object), so the id itself is
									// taken out of the queue rather than an index.
									delKeyIds.remove(Integer.valueOf(delKeyId));
									ToastUtil.showTextToast(DevIirCopyToAirKeepFragment.this.context, "fail");
								}
							}, true, 3000L, XHCApplication
									.getStringResources(R.string.loading));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showTextToast(DevIirCopyToAirKeepFragment.this.context, "fail");
				}
			}
		});
		dev_iir_learn_key_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes long presses on grid items without any other
						// action.
						return true;
					}
				});
	}
}
