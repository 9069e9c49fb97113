/*
 * Shows a grid of infrared remote keys built from positionInArray and lets the user select one key
 * that the hosting DevIirLearnDoingActivity has not yet recorded in learnKeyAndKeepArray. initData
 * rebuilds the list on every onResume, the item click listener keeps a single selection in
 * IPosition, and the OK button sends that key as an IirLearnResult request. The outcome arrives as
 * an "iir_learn_keep" broadcast; on success the key joins the activity's list and
 * DevIirCopyToAirKeepFragment is opened. The host must be a DevIirLearnDoingActivity, since the
 * code casts to it.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirCopyActivity;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirCopyToLearnAirFragment extends BaseFragment implements View.OnClickListener {

	private View inflaterView;

	// Activity传来的参数
	private int learnDevId;
	private SHDeviceInfoEntity devInfo;

	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private PercentLinearLayout ly_tap_right;
	private PercentLinearLayout dev_iir_learn_key_ok_ll;
	private TextView dev_iir_learn_key_ok;
	private RecyclerView rvViewKey;

	/**
	 * Key id of each grid cell in display order, with 0 marking a title row or an empty filler
	 * cell; for example index 1 holds key 33 and index 20 holds key 75.
	 */
	private int[] positionInArray = { 0, 33, 34, 0, 0, 0, 32, 36, 37, 38, 0, 35, 40, 41,
			42, 44, 0, 0, 0, 0, 75, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			58, 59, 0, 76, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74 };
	public static int keyQuantity = 41;

	/**
	 * Cell indices that become full-width title rows (uiType 1); the n-th entry is labelled with
	 * titleTvArray[n], so that resource array needs at least as many entries.
	 */
	private int[] titleArray = { 0, 5, 10, 19, 36 };
	private String[] titleTvArray = XHCApplication
			.getArrayResources(R.array.dev_iir_learn_title_air);

	private IAdapter adapter;
	private ArrayList<DevIirLearnKeyEntity> data;

	/**
	 * Index into data of the selected key, or -1 while nothing is selected; it is kept across
	 * onResume, so initData reapplies the selection.
	 */
	private int IPosition = -1;

	public DevIirCopyToLearnAirFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public DevIirCopyToLearnAirFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initView creates the adapter that initEvent attaches its click listener
		// to.
		inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_air_learn, null);
		init();
		initView();
		initEvent();
		return inflaterView;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here refreshes the learned marks after returning from another screen, since
		// the receiver may have added to the activity's list meanwhile.
		initData();
	}

	private void init() {
		learnDevId = getArguments().getInt("learn_dev_id");
		devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iir_learn_keep");
		context.registerReceiver(receiver, intentFilter);
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView
				.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication
				.getStringResources(R.string.learn_key_title));
		ly_tap_right = (PercentLinearLayout) inflaterView
				.findViewById(R.id.ly_tap_right);
		ly_tap_right.setVisibility(View.INVISIBLE);
		dev_iir_learn_key_ok_ll = (PercentLinearLayout) inflaterView
				.findViewById(R.id.dev_iir_learn_key_ok_ll);
		dev_iir_learn_key_ok = (TextView) inflaterView
				.findViewById(R.id.dev_iir_learn_key_ok);
		dev_iir_learn_key_ok.setText(XHCApplication
				.getStringResources(R.string.dev_iir_lookfor_dialog_loading_ok));

		rvViewKey = (RecyclerView) inflaterView
				.findViewById(R.id.dev_iir_learn_key_rv);
		rvViewKey.setHasFixedSize(true);
		GridLayoutManager manager = new GridLayoutManager(context, 4);
		// The grid has 4 columns: a key cell (uiType 0) takes one and a title (uiType 1) spans the
		// whole row.
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				if (data.get(position).getUiType() == 0) {
					return 1;
				} else if (data.get(position).getUiType() == 1) {
					return 4;
				} else {
					return 0;
				}
			}
		});
		rvViewKey.setLayoutManager(manager);
		data = new ArrayList<DevIirLearnKeyEntity>();
		adapter = new IAdapter(data);
		rvViewKey.setAdapter(adapter);
		// The adapter keeps the first list; initData hands this one to it through setData on each
		// onResume.
		data = new ArrayList<DevIirLearnKeyEntity>();
	}

	private void initData() {
		data.clear();
		for (int i = 0; i < positionInArray.length; i++) {
			DevIirLearnKeyEntity entity = new DevIirLearnKeyEntity();
			int entityKeyId = positionInArray[i];
			entity.setKeyId(entityKeyId);
			// These indices are filler cells: uiTag 1 makes them invisible, and the click listener
			// ignores them.
			if (i == 3 || i == 4 || i == 16 || i == 17 || i == 18) {
				entity.setUiTag(1);
			}
			for (int j = 0; j < titleArray.length; j++) {
				if (i == titleArray[j]) {
					entity.setUiType(1);
					break;
				}
			}
			// From index 20 on, showTv 1 hides the text label, so only the icon is shown.
			if (i >= 20) {
				entity.setShowTv(1);
			}
			// A key the activity already holds is marked learned (keyHow 1), which makes it
			// unclickable.
			for (DevIirLearnKeyEntity entity2 : ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray) {
				if (entity2.getKeyId() == entityKeyId) {
					entity.setKeyHow(1);
				}
			}
			// The rebuilt list keeps the key picked before the screen was left.
			if (i == IPosition && entity.getKeyHow() != 1) {
				entity.setKeyHow(0);
			}


			// Ids 33–34 give type 1, 32 and 36–38 give 2, 35, 40–42 and 44 give 3, 45–59 give 4,
			// and 60–74 give 5; ids such as 0, 75 and 76 keep the entity's default.
			if (entityKeyId > 32 && entityKeyId < 35) {
				entity.setKeyType(1);
			} else if (entityKeyId == 32 || (entityKeyId > 35 && entityKeyId < 39)) {
				entity.setKeyType(2);
			} else if (entityKeyId == 35 || (entityKeyId > 39 && entityKeyId < 45 && entityKeyId != 43)) {
				entity.setKeyType(3);
			} else if (entityKeyId >= 45 && entityKeyId <= 59) {
				entity.setKeyType(4);
			} else if (entityKeyId > 59 && entityKeyId < 75) {
				entity.setKeyType(5);
			}
			data.add(entity);
		}
		adapter.setData(data);
	}


	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_learn_key_ok_ll.setOnClickListener(this);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				DevIirLearnKeyEntity entity = data.get(position);
				if (entity.getUiType() == 1) { // 如果这个位置标识为标题
					return;
				}
				if (entity.getUiTag() == 1) {
					return;
				}
				
				if ((entity.getKeyId() >= 75) && (entity.getKeyId() < 77)) { // 75、76 的按键不可选
					return;
				}
				
				// keyHow 0 is the current selection and 1 a learned key, so only keys in another
				// state can be picked; clicking the selected key again does nothing.
				if (entity.getKeyHow() == 0 || entity.getKeyHow() == 1) {
					return;
				}

				
				if (IPosition != -1) { // 改变之前选的颜色
					if(data.get(IPosition).getKeyHow() != 1){
						data.get(IPosition).setKeyHow(2);
					}
				} 
				// keyHow 0 shows the tag mark and the "_0" drawable; the full refresh redraws both
				// the old and the new cell.
				entity.setKeyHow(0);
				adapter.notifyDataSetChanged();
				IPosition = position;

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_left_tab:
			iCallback.popFragmentChange(getActivity()
					.getSupportFragmentManager());
			break;
		case R.id.dev_iir_learn_key_ok_ll:
			if (IPosition == -1) {
				return;
			}
			// A key the activity already holds is not sent again.
			for (DevIirLearnKeyEntity entity : ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray) {
				if (entity.getKeyId() == data.get(IPosition).getKeyId()) {
					return;
				}
			}

			keepLearnKey();

			break;
		default:
			break;
		}
	}

	private void keepLearnKey() {
		JSONObject jsObj = new JSONObject();
		try {

			// The address comes from the application's iirIpUpdata map keyed by extreadd, falling
			// back to the "ipaddr" field of devInfo's states JSON only when that entry is null.
			String addr = XHCApplication.getInstance().iirIpUpdata.get(devInfo
					.getExtreadd()) == null ? (new JSONObject(devInfo.getStates()))
					.getString("ipaddr") : XHCApplication.getInstance().iirIpUpdata
							.get(devInfo.getExtreadd());
			jsObj.put("ipaddr", addr);
			jsObj.put("test_result", "success");
			jsObj.put("remote_id", learnDevId);
			jsObj.put("device_id", 1); // 主机用1来表示
			jsObj.put("key_id", data.get(IPosition).getKeyId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsonStr = jsObj.toString();
		// Both callbacks are empty; the result is handled by the receiver below, which listens for
		// "iir_learn_keep".
		SmallHostRepository.getInstance().sendIrRequest(learnDevId,
				devInfo.getExtreadd(), SHDevControl.IirLearnResult.getTypeValue(), jsonStr,
				new ResultCallback() {

					@Override
					public void onSuccess(Object object) {
					}

					@Override
					public void onFailure(String message, Object object) {
					}
				}, true, 3000, XHCApplication.getStringResources(R.string.loading));

	}

	/**
	 * Registered in init and unregistered in onDestroy; the "learn_key_keep" extra must be a JSON
	 * string with "result" and, on success, "deviceid".
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("iir_learn_keep".equals(intent.getAction())) {
				try {
					String learnLook = intent.getStringExtra("learn_key_keep");
					JSONObject jsonObj = new JSONObject(learnLook);
					String retStr = jsonObj.getString("result");
					// Any other result shows the failure toast and leaves the activity's list
					// unchanged.
					if (!retStr.equals("success")) {
						ToastUtil.showTextToast(context, XHCApplication
								.getStringResources(R.string.iir_learn_fail));
						return;
					}
					// Broadcasts for another remote are ignored.
					int remoteId = new JSONObject(learnLook).getInt("deviceid");
					if (learnDevId == remoteId) {
						Bundle bundle = new Bundle();
						//  更新activity的集合
						DevIirLearnKeyEntity entity = new DevIirLearnKeyEntity();
						entity.setKeyId(data.get(IPosition).getKeyId());
						entity.setKeyHow(1);
						entity.setRightShow(1);
						entity.setKeyType(data.get(IPosition).getKeyType());
						// Checking and adding under the list's lock means this add never
						// duplicates an id already in learnKeyAndKeepArray.
						boolean isExist = false;
						ArrayList<DevIirLearnKeyEntity> IKeyAndKeepArray = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
						synchronized (IKeyAndKeepArray) {
							for (DevIirLearnKeyEntity entity2 : IKeyAndKeepArray) {
								if (entity2.getKeyId() == entity.getKeyId()) {
									isExist = true;
								}
							}
							if (isExist == false) {
								IKeyAndKeepArray.add(entity);
							}
						}
						try {
							bundle.putInt("deviceid", new JSONObject(
									learnLook.toString()).getInt("deviceid"));
							// The keep fragment gets the same deviceid; if this screen resumes
							// later, initData shows the key as learned.
							iCallback.addFragmentChange(DevIirCopyToLearnAirFragment.this,
									DevIirCopyToAirKeepFragment.class, bundle);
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

	/**
	 * Which views are looked up depends on viewType, 0 for a key cell and 1 for a title row; any
	 * other type leaves the fields null.
	 */
	class IHodler extends RecyclerView.ViewHolder {
		public TextView learnTv;
		public ImageView learnTk;
		public ImageView learnIg;
		public PercentLinearLayout learnPl;

		public IHodler(View itemView, int viewType) {
			super(itemView);
			if (viewType == 0) {
				learnPl = (PercentLinearLayout) itemView
						.findViewById(R.id.dev_iir_learn_key_ll);
				learnIg = (ImageView) itemView.findViewById(R.id.dev_iir_learn_key_ig);
				learnTv = (TextView) itemView.findViewById(R.id.dev_iir_learn_key_tv);
			} else if (viewType == 1) {
				learnPl = (PercentLinearLayout) itemView
						.findViewById(R.id.dev_iir_learn_gv_air_pl);
				learnTv = (TextView) itemView
						.findViewById(R.id.dev_iir_learn_gv_air_tv);
			} else {
				return;
			}
			learnTk = (ImageView) itemView.findViewById(R.id.dev_iir_copy_key_learn_tag);
		}

	}

	/**
	 * Turns a click on any cell into an onItemClick call with the position stored as that cell's
	 * tag.
	 */
	class IAdapter extends RecyclerView.Adapter<IHodler> implements View.OnClickListener {

		private ArrayList<DevIirLearnKeyEntity> data;
		private OnItemClickListener listener;

		public IAdapter(ArrayList<DevIirLearnKeyEntity> data) {
			super();
			this.data = data;
		}

		public void setData(ArrayList<DevIirLearnKeyEntity> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return data.get(position).getUiType();
		}

		@Override
		public IHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			View inflater = null;
			if (viewType == 0) {
				inflater = LayoutInflater.from(context).inflate(
						R.layout.dev_iir_learn_key_gv_widght, null);
			} else if (viewType == 1) {
				inflater = LayoutInflater.from(context).inflate(
						R.layout.dev_iir_learn_gv_air_widght, null);
			}
			IHodler iHodler = new IHodler(inflater, viewType);
			return iHodler;
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		@Override
		public void onBindViewHolder(IHodler holder, int position) {
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(this);

			DevIirLearnKeyEntity entity = data.get(position);
			if (getItemViewType(position) == 0) {
				PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) holder.learnPl
						.getLayoutParams();
				// Key cells get a quarter of the grid's width and a fifth of its height; before
				// the RecyclerView is laid out both are 0.
				layoutParams.width = rvViewKey.getWidth() / 4;
				layoutParams.height = rvViewKey.getHeight() / 5;
				holder.learnPl.setLayoutParams(layoutParams);

				if (entity.getUiTag() == 1) {
					holder.learnPl.setVisibility(View.INVISIBLE);
				} else if (entity.getUiTag() == 0) {
					holder.learnPl.setVisibility(View.VISIBLE);
				}

				if (entity.getShowTv() == 1) {
					holder.learnTv.setVisibility(View.GONE);
				} else if (entity.getShowTv() == 0) {
					holder.learnTv.setVisibility(View.VISIBLE);
				}

				// 选中的按键显示标记
				if (entity.getKeyHow() == 0) {
					holder.learnTk.setVisibility(View.VISIBLE);
				} else {
					holder.learnTk.setVisibility(View.INVISIBLE);
				}

				// The label is looked up by key id, so DevIirCopyActivity.keyLearnArray needs an
				// entry for every id used, up to 76.
				holder.learnTv.setText(DevIirCopyActivity.keyLearnArray[entity
						.getKeyId()]);
				int drawableInt = entity.getKeyId();
				if (entity.getKeyId() > 59 && entity.getKeyId() < 75) {  // 60~74 的按键使用 45~59 的图标
					drawableInt = entity.getKeyId() - 15;
				}
				if ((drawableInt >= 75) && (drawableInt < 77)) {
					Log.i("happy", "-----------------------------------------draw = " + drawableInt
							+ "--------------- how = " + entity.getKeyHow() );
				}
				// The icon is the drawable "dev_iir_copy_key_learn_<id>_<keyHow>"; key 62 with
				// keyHow 2 gives "dev_iir_copy_key_learn_47_2", and a name with no match yields
				// identifier 0.
				int idRet = context.getResources().getIdentifier(
						"dev_iir_copy_key_learn_" + drawableInt + "_"
								+ entity.getKeyHow(), "drawable",
								context.getApplicationInfo().packageName);

				holder.learnIg.setBackgroundResource(idRet);
			} else if (getItemViewType(position) == 1) {
				PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) holder.learnPl
						.getLayoutParams();
				layoutParams.width = rvViewKey.getWidth();
				layoutParams.height = rvViewKey.getHeight() / 10;
				holder.learnPl.setLayoutParams(layoutParams);
				// The title is chosen by matching the position against titleArray; position 19 is
				// the fourth entry and shows titleTvArray[3].
				for (int i = 0; i < titleArray.length; i++) {
					if (position == titleArray[i]) {
						holder.learnTv.setText(titleTvArray[i]);
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, (Integer) v.getTag());
			}
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

}
