/*
 * Shows the scene list as an icon grid and runs a scene when its cell is tapped. onCreate builds
 * the adapter in initViews before initData loads the scenes through SmallHostRepository, so the
 * load callback always has an adapter to refresh. sceneQuery is a second, paged loading path: it
 * resets the page buffers and sends a query whose answers arrive one page at a time in
 * recvierCallBack. Both paths sort scenes by ascending sceneid before display, and the first two
 * cells get fixed English labels when the app language is "en".
 */
package com.syrora.smallhost.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class S_SceneControlActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.gv_scene_manage, click = "onClick")
	GridView gridView;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;

	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	PercentLinearLayout lv_left_tab;

	private List<SHSceneInfoEntity> sceneList = new ArrayList<SHSceneInfoEntity>();
	private SimpleListAdapter<SHSceneInfoEntity> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_scene_control);
		initViews();
		initData();
	}

	/**
	 * Each response carries curpage and totalpage; pages are collected into scenelist and the grid
	 * is refreshed only when the final page arrives and every page number has been seen once. For
	 * example, with totalpage 3 and pages 1, 2, 3 arriving in order, the refresh happens on page 3
	 * with totalList of size 3.
	 */
	ResultCallback recvierCallBack = new ResultCallback() {

		@Override
		public void onSuccess(Object obj) {
			// 解析JsonArr
			JSONObject jSONObject = JSON.parseObject(obj.toString());
			int curpage = jSONObject.getIntValue("curpage");
			int total_page = jSONObject.getIntValue("totalpage");

			// A repeated page number is dropped so its scenes are not added twice; with totalpage
			// 0 no page numbers are recorded, and the refresh runs only if curpage is also 0.
			if (total_page != 0) {
				if (totalList.contains(curpage)) {
					return;
				} else {
					totalList.add((curpage));
				}
			}

			if (jSONObject.containsKey("scenelist")) {
				JSONArray jsonarray = jSONObject.getJSONArray("scenelist");
				scene_list = JSON.parseArray(jsonarray.toJSONString(), SHSceneInfoEntity.class);
				scenelist.addAll(scene_list);
				scene_list = null;
			}
			if ((curpage == total_page) && (totalList.size() == total_page)) {
				context.stopProgressDialog();
				ObjectSorter sort = new ObjectSorter();
				sort.sort(scenelist, true, "sceneid");
				// The sorted result is copied into sceneList rather than assigned, so the adapter
				// and the click handler keep working on the same list object.
				try {
					sceneList.clear();
					sceneList.addAll(scenelist);
					adapter.setmDatas(sceneList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFailure(String msg, Object obj) {
		}
	};

	@Override
	protected void initViews() {
		tvTitle.setText(R.string.scene);

		if (sceneList == null) {
			sceneList = new ArrayList<SHSceneInfoEntity>();
		}
		adapter = new SimpleListAdapter<SHSceneInfoEntity>(context, sceneList, R.layout.item_s_scene_list) {

			@Override
			public void convert(CommonViewHolder holder, SHSceneInfoEntity entity, int position) {
				ImageView icon = (ImageView) holder.findView(R.id.iv_scene_icon);

				TextView name = (TextView) holder.findView(R.id.tv_scene_name);
				if (entity != null) {
					name.setText(entity.getScenename());
					// The labels at positions 0 and 1 assume the sort by sceneid puts those two
					// scenes first.
					if (position == 0 || position == 1) {
						if (XHCAppConfig.getLanguage().equals("en")) {
							name.setText(position == 0 ? "All off" : "All on");
						}
					}
					// The icon is looked up by resource name, so scenetype 5 loads the drawable
					// "btn_s_scene_5".
					icon.setImageResource(context.getResources()
							.getIdentifier("btn_s_scene_" + entity.getScenetype(), "drawable", context.getPackageName()));
				}
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 根据点击的scene 发送指令
				int sceneid = sceneList.get(position).getSceneid();

				// The tapped position indexes sceneList directly, so it must hold the same list
				// the adapter is showing.
				SmallHostRepository.getInstance().powerOnDevice(sceneid, new ResultCallback() {

					@Override
					public void onSuccess(Object obj) {
						if (sceneList != null && sceneList.get(position) != null) {

							String scenename = sceneList.get(position).getScenename();

							// Repeats the English label swap from the grid so the toast shows the
							// same name as the tapped cell.
							if (XHCAppConfig.getLanguage().equals("en")) {
								if (position == 1) {
									scenename = "All on";
								} else if (position == 0) {
									scenename = "All off";
								}
							}

							ToastUtil.showTextToast(context, scenename + " " + XHCApplication.getStringResources(R.string.start_to));
						}
					}

					@Override
					public void onFailure(String msg, Object errorcode) {

					}
				}, true, 300, "");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog left open by a pending query once the screen is no longer
		// visible.
		context.stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the callback and the list here means later responses see null; the tap callback
		// checks sceneList for null before using it.
		recvierCallBack = null;
		if (null != sceneList) {
			sceneList.clear();
			sceneList = null;
		}

		if (null != adapter) {
			adapter = null;
		}
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;

		default:
			break;
		}
	}

	// 查询场景请求
	private List<SHSceneInfoEntity> scene_list;
	private List<SHSceneInfoEntity> scenelist;
	private List<Integer> totalList;

	/**
	 * Both buffers must be emptied before sending, or pages from an earlier query would count
	 * toward this one.
	 */
	public void sceneQuery() {
		if (totalList != null) {
			totalList.clear();
		} else {
			totalList = new ArrayList<Integer>();
		}
		if (scenelist == null) {
			scenelist = new ArrayList<SHSceneInfoEntity>();
		} else {
			scenelist.clear();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", "scene_manager");
		params.put("command", "query");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		params.put("from_role", "phone");
		params.put("tablename", "scene");
		params.put("updatetime", "0");
		context.showProgressDialog("", 3000, false);
		DeviceDataManager.getInstance().sendRequestWithCallback(params, recvierCallBack);
	}

	private void initData() {
		SmallHostRepository.getInstance().loadScenes("0", new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				if (sceneList != null)
					sceneList.clear();
				// The returned list replaces sceneList outright; the old list is cleared first,
				// and the adapter is pointed at the new one below.
				sceneList = (List<SHSceneInfoEntity>) obj;

				Collections.sort(sceneList, new Comparator<SHSceneInfoEntity>() {
					@Override
					public int compare(SHSceneInfoEntity lhs, SHSceneInfoEntity rhs) {
						// Orders by ascending sceneid: for ids 3 and 1, compare returns 1, so
						// scene 1 comes first.
						return lhs.getSceneid() > rhs.getSceneid() ? 1
								: (lhs.getSceneid() == rhs.getSceneid() ? 0 : -1);
					}
				});

				if (null != adapter) {
					adapter.setmDatas(sceneList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg, Object obj) {

			}
		}, true, 3000, "");
	}
}
