/*
 * Lets the user bind one key of a scene panel to either a scene or a linkage, or remove that
 * binding. onCreate reads the panel, key and current binding from the intent, then initViews loads
 * both lists from mCache and fills one grid from whichever bottom-bar tab is chosen. Tapping a
 * grid item records the target id and a controltype, and the confirm button sends the binding
 * through SmallHostRepository. On success the activity returns the resulting panel entity, or an
 * is_delete flag after unbinding, to its caller through setResult and finishes.
 */
package com.syrora.smallhost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHLinkageEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.entity.SHScenePanelEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.MainBottomBar;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class S_ScenePanelActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.btn_panel_unbind, click = "onClick")
	Button btnUnbind;
	@ViewInject(id = R.id.iv_tap_right, click = "onClick")
	ImageView ivSure;
	@ViewInject(id = R.id.ly_tap_right, click = "onClick")
	PercentLinearLayout ly_tap_right;

	@ViewInject(id = R.id.gv_panel_type, click = "onClick")
	GridView gridView;

	@ViewInject(id = R.id.layout_gv_root)
	PercentFrameLayout rootlayout;

	@ViewInject(id = R.id.v_bottom_line)
	View v_bottom_line;

	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	PercentLinearLayout lv_left_tab;

	private List<SHSceneInfoEntity> sceneList;
	private List<SHLinkageEntity> linkageList;

	private List<String> listData;
	private SimpleListAdapter<String> adapter;
	// 1 场景 ，2 联动
	private int select_mode;
	/**
	 * Panel id sent when a new binding is created; modify and unbind use keybindid instead.
	 */
	private int scenepanelid;
	/**
	 * Id of the scene or linkage currently bound to the key, read only in modify mode and used to
	 * preselect it.
	 */
	private int deviceid;
	private int keyno;
	/**
	 * Sent with the binding; 65535 marks a linkage, and item taps set 233, 232 or 225 for scenes.
	 */
	private int controltype;
	/**
	 * Id of the chosen scene or linkage; -1 means nothing is chosen and confirm does nothing.
	 */
	private int select_id;
	/**
	 * Stays false until the first tab fill, so the current binding is preselected only the first
	 * time a list is shown.
	 */
	private boolean is_frist_show;
	/**
	 * Grid position drawn highlighted; -1 means no item is selected.
	 */
	private int selected_position = -1;
	private int keybindid = -1;
	private boolean is_modify;
	private MainBottomBar mMainBottomBar;
	private String panel_name;

	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_scenepanel);

		fragmentManager = getSupportFragmentManager();

		scenepanelid = getIntent().getIntExtra("scenepanelId", 0);
		keyno = getIntent().getIntExtra("keyno", 0);
		keybindid = getIntent().getIntExtra("keybindid", -1);
		is_modify = getIntent().getBooleanExtra("is_modify", false);
		controltype = getIntent().getIntExtra("controltype", 0);
		panel_name = getIntent().getStringExtra("panel_name");

		if (is_modify) {
			deviceid = getIntent().getIntExtra("deviceid", -1);
		}
		initViews();
	}

	@Override
	protected void initViews() {
		v_bottom_line.setVisibility(View.GONE);

		ivSure.setImageResource(R.drawable.s_modify_1);
		if (!StringValidator.isEmptyOrNull(panel_name)) {
			tvTitle.setText(panel_name);
		} else {
			tvTitle.setText(XHCApplication.getStringResources(R.string.dev_scence_controller));
		}

		if (is_modify) {
			// The unbind button is shown only when the key already has a binding to delete.
			btnUnbind.setVisibility(View.VISIBLE);
		}

		linkageList = (List<SHLinkageEntity>) mCache.getAsObject("com.syrora.minihostsh_linkage_group_List");
		if (linkageList == null) {
			linkageList = new ArrayList<SHLinkageEntity>();
		}

		sceneList = (List<SHSceneInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_scene_List");
		if (sceneList == null) {
			sceneList = new ArrayList<SHSceneInfoEntity>();
		}

		listData = new ArrayList<String>();
		adapter = new SimpleListAdapter<String>(context, listData, R.layout.item_s_name) {
			@Override
			public void convert(CommonViewHolder holder, String entity, final int position) {

				PercentLinearLayout item_layout = (PercentLinearLayout) holder.findView(R.id.layout_common_item);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
				// Each row is one seventh of the grid container's height, so a 700-pixel container
				// gives 100-pixel rows.
				linearParams.height = rootlayout.getHeight() / 7;
				item_layout.setLayoutParams(linearParams);

				TextView txtname = (TextView) holder.findView(R.id.tv_common_name);
				if (entity != null) {
					txtname.setText(entity);
					if (selected_position == position) {
						item_layout.setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.bg_s_corner_green));
						txtname.setTextColor(context.getResources().getColor(R.color.white));
					} else {
						item_layout.setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.bg_s_corner_white_no_solid));
						txtname.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
					}
				}
			}
		};
		gridView.setAdapter(adapter);

		mMainBottomBar = (MainBottomBar) findViewById(R.id.top_s_dev_bar);
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
			@Override
			public void call(int action, int index) {
				// Switching tabs clears the old selection, because a position or id from one list
				// means nothing in the other.
				listData.clear();
				selected_position = -1;
				select_id = -1;
				if (index == 0) {
					select_mode = 1;
					for (int i = 0; i < sceneList.size(); i++) {
						listData.add(sceneList.get(i).getScenename());
						if (is_modify && !is_frist_show) {
							if (deviceid == sceneList.get(i).getSceneid()) {
								select_id = sceneList.get(i).getSceneid();
								selected_position = i;
							}
						}
					}

				} else {
					select_mode = 2;
					for (int i = 0; i < linkageList.size(); i++) {
						listData.add(linkageList.get(i).getLinkagename());

						if (is_modify && !is_frist_show) {
							if (deviceid == linkageList.get(i).getLinkageid()) {
								select_id = linkageList.get(i).getLinkageid();
								selected_position = i;
							}
						}

					}
				}
				adapter.setmDatas(listData);
				adapter.notifyDataSetChanged();
				// Set after the first fill so later tab switches start with no preselection.
				is_frist_show = true;
			}
		});

		if (is_modify) {
			// In modify mode, controltype 65535 opens the linkage tab and any other value opens
			// the scene tab, and select_mode is set to match.
			if (controltype != 65535) {
				mMainBottomBar.setSelected(0);
				// 是场景的话
				select_mode = 1;
			} else {
				mMainBottomBar.setSelected(1);
				// 是联动的话
				select_mode = 2;
			}
		} else {
			mMainBottomBar.setSelected(0);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (select_mode == 1) {
					select_id = sceneList.get(position).getSceneid();
					// Scene id 0 sends controltype 233, id 1 sends 232, and every other scene
					// sends 225.
					if (sceneList.get(position).getSceneid() == 0) {
						controltype = 233;
					} else if (sceneList.get(position).getSceneid() == 1) {
						controltype = 232;
					} else {
						controltype = 225;
					}
				} else {
					select_id = linkageList.get(position).getLinkageid();
					controltype = 65535;
				}

				selected_position = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void switchFragment(Fragment targetFragment) {
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_s_base, targetFragment);
		// commitAllowingStateLoss lets the swap run even after the activity has saved its state.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Hides the current fragment instead of replacing it and adds the transaction to the back
	 * stack, so pressing back brings the hidden fragment back.
	 */
	public void switchFragment(Fragment from, Fragment to, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(from);
		transaction.add(R.id.fl_s_base, to);
		transaction.addToBackStack("fragment");
		// Arguments are attached before the commit, so the new fragment has them when it is
		// created.
		to.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			// Having a highlighted item is not enough; confirm also needs a valid select_id below.
			if (selected_position == -1) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tolink_panel));
				return;
			}
			if (select_id == -1) {
				return;
			}

			if (is_modify) {
				// A modify updates the existing binding by keybindid, so only the target and
				// controltype change.
				SmallHostRepository.getInstance().setScenePanelModify(keybindid,
						select_id, "", 0, 0, controltype, "", new ResultCallback() {

							@Override
							public void onSuccess(Object obj) {
								SHScenePanelEntity entity = (SHScenePanelEntity) obj;
								// keyno is set on the returned entity before passing it back to
								// the caller.
								entity.setKeyno(keyno);

								Intent it = new Intent(context, S_DevControlActivity.class);
								it.putExtra("panelentity", entity);
								it.putExtra("is_modify", is_modify);
								it.putExtra("keyno", keyno);
								setResult(RESULT_OK, it);
								finish();

							}

							@Override
							public void onFailure(String msg, Object obj) {

							}
						}, true, 3000, "");
			} else {
				// A new binding is addressed by panel id and key number instead of keybindid.
				SmallHostRepository.getInstance().setScenePanel(scenepanelid, keyno, select_id, "", 0, 0,
						controltype, "", new ResultCallback() {

							@Override
							public void onSuccess(Object obj) {
								SHScenePanelEntity entity = (SHScenePanelEntity) obj;
								// 放到设备面板页
								Intent it = new Intent(context, S_DevControlActivity.class);
								it.putExtra("panelentity", entity);
								it.putExtra("is_modify", is_modify);
								it.putExtra("keyno", keyno);
								setResult(RESULT_OK, it);
								finish();

							}

							@Override
							public void onFailure(String msg, Object obj) {

							}
						}, true, 3000, "");
			}
			break;
		case R.id.btn_panel_unbind:
			// Deletes by keybindid, which is -1 unless the caller passed one; the result carries
			// is_delete and keyno so the caller knows which key was cleared.
			SmallHostRepository.getInstance().deleteScenePanel(keybindid, new ResultCallback() {

				@Override
				public void onSuccess(Object obj) {
					Intent it = new Intent(context, S_DevControlActivity.class);
					it.putExtra("is_delete", true);
					it.putExtra("keyno", keyno);
					setResult(RESULT_OK, it);
					finish();

				}

				@Override
				public void onFailure(String msg, Object obj) {

				}
			}, true, 3000, "");
			break;
		}

	}
}
