/*
 * A screen for creating or editing a scene. It offers a name field, a grid of scene types 2 to 8,
 * a save action and a delete action, all sent through SmallHostRepository. Edit mode applies only
 * when the arguments carry a "scene_info" entity; otherwise sceneid stays -1 and saving adds a new
 * scene. Each outcome is reported to the target fragment through onActivityResult as a
 * "scene_change" bundle. After a successful add, a prompt offers to finish or to open scene
 * settings. The hosting S_BaseManageActivity routes back presses here, and a close-system-dialogs
 * receiver takes down any overlay view when the home key is pressed.
 */
package com.syrora.smallhost.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.activity.SceneSetingActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHQuickEntity;
import com.syrora.smallhost.entity.SHQuickInfoEntity;
import com.syrora.smallhost.entity.SHSceneInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the injected views and as the activity's back-forward
 * listener, so every button and back press passes through onClick or onbackForward.
 */
public class SceneModifyFragment extends BaseFragment implements View.OnClickListener, OnBackForwardListener{

	@ViewInject(click = "onClick", id = R.id.iv_tap_right)
	ImageView ivSure;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.ly_tap_right)
	PercentLinearLayout ly_tap_right;

	@ViewInject(click = "onClick", id = R.id.btn_room_delete)
	Button btnDelete;

	@ViewInject(id = R.id.etv_room_name)
	EditText etvRoomName;

	@ViewInject(click = "onClick", id = R.id.gv_room_type)
	GridView gridView;
	@ViewInject(id = R.id.layout_gv_root)
	PercentLinearLayout rootlayout;
	/**
	 * Adapter over scenetypeList; both are built in initView, and the item click listener reads
	 * the list to turn a grid position into a type.
	 */
	private SimpleListAdapter<Integer> adapter;
	private List<Integer> scenetypeList;
	/**
	 * Drawable ids for the unselected (0) and selected (1) type markers, looked up by resource
	 * name in initView.
	 */
	private int type_id_0; 
	private int type_id_1; 
	/**
	 * Chooses which type the grid highlights: the user's choice (select_scenetype) when true, the
	 * scene's original type (scenetype) when false.
	 */
	private boolean is_selected;

	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	/**
	 * The scene being edited, taken from the arguments; it is updated in place when a modify
	 * succeeds and then returned to the caller.
	 */
	private SHSceneInfoEntity roomInfoEntity;
	/**
	 * The newly added scene, kept so that onbackForward can still report it while the add prompt
	 * is showing.
	 */
	private SHSceneInfoEntity add_scene_entity;
	private String scenename;
 
	private Dialog addSuccessDialog; 
	/**
	 * -1 means add mode; edit mode copies the id from the passed entity.
	 */
	private int sceneid = -1; 
	private int scenetype; 
	/**
	 * -1 means no type has been chosen yet, and saving in add mode is refused until one is.
	 */
	private int select_scenetype = -1; 
	private View contentView;
	private WindowManager wm;
	/**
	 * True while the add-success prompt is up; onbackForward returns the new entity only in that
	 * state.
	 */
	private boolean is_show_window = false;  
  
	@Override
	protected void lazyLoad() {

	}

	/**
	 * Makes the hosting activity send back presses to onbackForward; onDetach clears both settings
	 * again.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof S_BaseManageActivity) {
			S_BaseManageActivity baseActivity = (S_BaseManageActivity) activity;
			baseActivity.setBackListener(this);
			baseActivity.setInterception(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			// Opens the scene list on top of this screen; switchFragment hides this fragment and
			// adds the new one to the back stack.
			switchFragment(new SceneManageFragment(), null);
			break;
		case R.id.iv_tap_right:
		case R.id.ly_tap_right:
			// The trimmed name is used both for validation and for the request. An all-blank entry
			// clears the field and shows a hint.
			final String scene_name = etvRoomName.getText().toString().trim();
			if (StringValidator.isEmptyOrNull(scene_name)) {
				etvRoomName.setText("");
				ToastUtil.showResToast(context, R.string.tip_input_room_name);
				return;
			}
			if (StringValidator.isValidName(scene_name) == false) {
				return;
			}
			// Edit mode.
			if (sceneid != -1) {
					// The name is compared without regard to case, so renaming "Home" to "home"
					// with the same type sends no request and simply closes the screen with a
					// success toast.
					if (scene_name.equalsIgnoreCase(scenename)
							&& select_scenetype == scenetype) {
						ToastUtil
								.showResToast(context, R.string.tip_operate_succeed);
						context.getSupportFragmentManager().popBackStack();
					} else {
						SmallHostRepository.getInstance().modifyScene(
								scene_name,
								sceneid,
								select_scenetype,
								new ResultCallback() {
									@Override
									public void onFailure(String error_str,
											Object data) {
										// Failure strings are matched literally: a duplicate name
										// and a device conflict each get their own message,
										// "time_out" stays silent and anything else shows a
										// generic failure.
										if ("name exit".equals(error_str)) {
											ToastUtil
													.showResToast(context,
															R.string.tip_name_same);
										} else if (error_str
												.equals("device exit")) {
											ToastUtil
													.showTextToast(
															context,
															XHCApplication
																	.getStringResources(R.string.dev_is_in));
										} else if ("time_out".equals(error_str)) {
											// timeouts show no message
										} else {
											ToastUtil.showResToast(context,
													R.string.tip_operate_failure);
										}
									}

									@Override
									public void onSuccess(Object data) {
										ToastUtil
												.showResToast(context,
														R.string.tip_operate_succeed);
										// The shared entity is updated before it is sent back, so
										// the target fragment receives the new name and type under
										// "scene_modify_entity" with modify=true.
										roomInfoEntity
												.setScenename(scene_name);
										roomInfoEntity
												.setScenetype(select_scenetype);
										Bundle bundle = new Bundle();
										bundle.putBoolean("modify", true);
										bundle.putSerializable(
												"scene_modify_entity",
												roomInfoEntity);
										sendResult(Activity.RESULT_OK, bundle);
										context.getSupportFragmentManager()
												.popBackStack();
										// Renames any cached quick entries that point at this
										// scene, so they match the new name.
										updateQ(sceneid, scene_name);
									}
								}, true, 3000, "");
					} 
			} else {
				// Add mode cannot proceed until a grid type has been chosen.
				if(select_scenetype==-1){
					ToastUtil.showTextToast(context, XHCApplication
							.getStringResources(R.string.ig_one));
					return;
				}
				SmallHostRepository.getInstance().addScene(scene_name,
						select_scenetype, new ResultCallback() {
							@Override
							public void onFailure(String error_str, Object data) {
								if ("name exit".equals(error_str)) {
									ToastUtil.showResToast(context,
											R.string.tip_name_same);
								} else if (error_str.equals("device exit")) {
									ToastUtil
											.showTextToast(
													context,
													XHCApplication
															.getStringResources(R.string.dev_is_in));
								} else if ("time_out".equals(error_str)) {
									// timeouts show no message
								} else {
									ToastUtil.showResToast(context,
											R.string.tip_operate_failure);
								}
							}
							@Override
							public void onSuccess(Object data) {
								ToastUtil.showResToast(context,
										R.string.tip_operate_succeed);
								// The response is parsed once as a JSON object and again into an
								// SHSceneInfoEntity; the prompt opens only when the response
								// includes "sceneid".
								JSONObject jsonObj = JSON.parseObject(data.toString());
								SHSceneInfoEntity sceneinfo = JSON.parseObject(
										jsonObj.toJSONString(),
										SHSceneInfoEntity.class);
								if (jsonObj.containsKey("sceneid")) {
									int sceneid = jsonObj.getIntValue("sceneid");
									// Cleared first; showUpdateSuccessDialog sets it back to true
									// once the prompt is built.
									is_show_window = false;
									showUpdateSuccessDialog(sceneid, sceneinfo);
								}
							}
						}, true, 3000, "");
			}
			break;
		case R.id.btn_room_delete:
			// Deletes the scene by sceneid. On success the result carries both modify=true and
			// delete=true, together with the original entity.
			SmallHostRepository.getInstance().deleteScene(sceneid,
					new ResultCallback() {

						@Override
						public void onFailure(String error_str, Object data) {
							ToastUtil.showResToast(context,
									R.string.tip_operate_failure);
						}

						@Override
						public void onSuccess(Object data) {
							ToastUtil.showResToast(context,
									R.string.tip_operate_succeed);
							Bundle bundle = new Bundle();
							bundle.putBoolean("modify", true);
							bundle.putBoolean("delete", true);
							bundle.putSerializable("scene_modify_entity",
									roomInfoEntity);
							sendResult(Activity.RESULT_OK, bundle);
							context.getSupportFragmentManager().popBackStack();
						}
					}, true, 3000, "");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title defaults to "add" and switches to "modify" only when a scene entity arrives in
		// the arguments.
		View view = inflater.inflate(R.layout.fragment_s_scene_modify,
				container, false);
		context.initInjectedView(this, view);
		fragmentManager = context.getSupportFragmentManager();
		Bundle arguments = getArguments();
		tvTitle.setText(R.string.scene_add);
		if (arguments != null) {
			roomInfoEntity = (SHSceneInfoEntity) arguments
					.getSerializable("scene_info");
			if (roomInfoEntity != null) {
				tvTitle.setText(R.string.scene_modify);
				scenetype = roomInfoEntity.getScenetype();
				select_scenetype = scenetype;
				scenename = roomInfoEntity.getScenename();
				etvRoomName.setText("" + scenename);
				sceneid = roomInfoEntity.getSceneid();
			}
		} else {
			// With no arguments at all, type 2 is preselected and highlighted. Arguments that lack
			// "scene_info" leave select_scenetype at -1, so the user must pick a type.
			select_scenetype = 2;
			is_selected = true;
		}

		ivSure.setImageResource(R.drawable.s_modify_1);
		initView();
		// The receiver registered here is unregistered in onDestroyView, so the two stay paired
		// across each view lifetime.
		homeKeyClickReceiver = new HomeKeyClickReceiver();
		context.registerReceiver(homeKeyClickReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if(sceneid==-1){
			checkFloatWindowPermission(context);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (homeKeyClickReceiver != null) {
			context.unregisterReceiver(homeKeyClickReceiver);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (getActivity() instanceof S_BaseManageActivity) {
			((S_BaseManageActivity) getActivity()).setBackListener(null);
			((S_BaseManageActivity) getActivity()).setInterception(false);
		}
	}

	/**
	 * Builds the type grid. It holds seven types, 2 through 8, and each cell's background is the
	 * drawable named "s_scene_" plus the type number.
	 */
	private void initView() {
		type_id_0 = context.getResources().getIdentifier("s_add_select_0",
				"drawable", context.getPackageName());
		type_id_1 = context.getResources().getIdentifier("s_add_select_1",
				"drawable", context.getPackageName());
		scenetypeList = new ArrayList<Integer>();
		for (int i = 2; i < 9; i++) {
			scenetypeList.add(i);
		}
		adapter = new SimpleListAdapter<Integer>(context, scenetypeList,
				R.layout.item_s_room_type) {
			@Override
			public void convert(final CommonViewHolder holder,
					final Integer item, final int position) {
				PercentFrameLayout layout_room_type_item = (PercentFrameLayout) holder
						.findView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_room_type_item
						.getLayoutParams();
				// Each cell is one fifth of the container's current height, so a 500px container
				// gives 100px cells.
				layoutParams.height = rootlayout.getHeight()/5;
				layout_room_type_item.setLayoutParams(layoutParams);

				ImageView iv = (ImageView) holder.findView(R.id.iv_room_type_select);
				// Worked example: editing a type-4 scene before any tap gives is_selected false,
				// so only item 4 shows the selected marker. After the user taps type 6,
				// is_selected is true and only item 6 does.
				iv.setImageResource((is_selected && item == select_scenetype)
						|| (!is_selected && scenetype == item) ? type_id_1
						: type_id_0);
				int id = context.getResources().getIdentifier(
						"s_scene_" + item, "drawable", context.getPackageName());
				layout_room_type_item.setBackgroundResource(id);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list starts at 2, so position 0 maps to type 2 and position 6 maps to type
				// 8. Refreshing the adapter moves the marker.
				select_scenetype = scenetypeList.get(position);
				is_selected = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Hides this fragment, adds the new one into fl_s_base and records the step on the back stack,
	 * so popping it brings this screen back. commitAllowingStateLoss lets the commit go through
	 * even after the activity has saved its state.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Calls the target fragment's onActivityResult directly, with the bundle wrapped under
	 * "scene_change". It does nothing when no target fragment is set.
	 */
	private void sendResult(int resultCode, Bundle bundle) {
		if (getTargetFragment() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("scene_change", bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,
				intent);
	}

	/**
	 * Shows the add-success dialog, which can't be closed by touching outside it. "Finish" returns
	 * the new scene with modify=false and closes this screen. "Edit" also packs the id, name and
	 * an empty device list into "scene_set_data", closes this screen and starts
	 * SceneSetingActivity.
	 */
	private void showUpdateSuccessDialog(final int sceneid,
			final SHSceneInfoEntity entity) {
		is_show_window = true;
		add_scene_entity = entity;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_s_scene_added_tip, null);
		Button btn_finish = (Button) contentView.findViewById(R.id.btn_finish);
		Button btn_edit = (Button) contentView.findViewById(R.id.btn_edit);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("modify", false);
				bundle.putSerializable("scene_modify_entity", entity);
				sendResult(Activity.RESULT_OK, bundle);
				context.getSupportFragmentManager().popBackStack();
				addSuccessDialog.dismiss();
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_show_window = false;
				Bundle bundle = new Bundle();
				bundle.putInt("scene_id", sceneid);
				bundle.putString("scene_n", entity.getScenename());
				bundle.putSerializable("scene_dev_info",
						(Serializable) new ArrayList<>());
				bundle.putBoolean("modify", false);
				bundle.putSerializable("scene_modify_entity", entity);
				sendResult(Activity.RESULT_OK, bundle);
				Intent intent = new Intent(context, SceneSetingActivity.class);
				intent.putExtra("scene_set_data", bundle);
				context.getSupportFragmentManager().popBackStack();
				context.startNewActivity(intent, 1);
				addSuccessDialog.dismiss();
			}
		});
		addSuccessDialog = new Dialog(context,R.style.DialogAlert);
		addSuccessDialog.setContentView(contentView);
		addSuccessDialog.setCanceledOnTouchOutside(false);
		addSuccessDialog.show();
	}
  
	/**
	 * Overlay version of the add-success prompt, added straight to the WindowManager as a
	 * full-screen system alert window. It shows only when the float-window check passes, and it
	 * stores wm and contentView so that back presses and the home-key receiver can remove it
	 * later.
	 */
	private void showUpdateSuccessDialog1(final int sceneid,final  SHSceneInfoEntity entity) {
		if (!checkFloatWindowPermission(context)) {
			return;
		}
		is_show_window = true;
		add_scene_entity = entity;
		wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = 1;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.CENTER;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_s_scene_added_tip, null);
		Button btn_finish = (Button) contentView.findViewById(R.id.btn_finish);
		Button btn_edit = (Button) contentView.findViewById(R.id.btn_edit);
		// Any touch whose point falls outside the popup_window rectangle removes the overlay.
		// Returning false leaves the event unconsumed.
		final View popupWindowView = contentView
				.findViewById(R.id.popup_window);
		// a touch outside the popup closes the overlay
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				popupWindowView.getGlobalVisibleRect(rect);
				if (!rect.contains(x, y)) {
					wm.removeView(contentView);
				}
				return false;
			}
		});
		// The back key removes the overlay and consumes the event.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					wm.removeView(contentView);
					return true;
				}
				return false;
			}
		});
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("modify", false);
				bundle.putSerializable("scene_modify_entity", entity);
				sendResult(Activity.RESULT_OK, bundle);
				context.getSupportFragmentManager().popBackStack();
				wm.removeView(contentView);
			}
		});
	  
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_show_window = false;
				Bundle bundle = new Bundle();
				bundle.putInt("scene_id", sceneid);
				bundle.putSerializable("scene_dev_info",
						(Serializable) new ArrayList<>());
				bundle.putBoolean("modify", false);
				bundle.putSerializable("scene_modify_entity", entity);
				sendResult(Activity.RESULT_OK, bundle);
				Intent intent = new Intent(context, SceneSetingActivity.class);
				intent.putExtra("scene_set_data", bundle);
				context.getSupportFragmentManager().popBackStack();
				context.startNewActivity(intent, 1);
				wm.removeView(contentView);
			}
		});
		wm.addView(contentView, params);
	}
	
	/**
	 * Reads the cached quick list and, for entries that belong to the current user and the current
	 * host MAC, renames every scene-type quick item (control_type 2) whose scene id matches. The
	 * whole list is then written back under the same key, and nothing happens when the cache holds
	 * no list.
	 */
	private void updateQ(int sceneId, String name) {
		List<SHQuickInfoEntity> quickList = (List<SHQuickInfoEntity>) mCache.getAsObject("com.syrora.minihostsh_quick_List");
		if (quickList == null) {
			return;
		}
		for (SHQuickInfoEntity shQuickInfoEntity : quickList) {
			if (shQuickInfoEntity.getUsername().equals(
					XHCAppConfig.getUserName())
					&& shQuickInfoEntity.getSh_mac().equals(
							XHCAppConfig.SH_Cur_Mac)) {
				List<SHQuickEntity> quick_entity_list = shQuickInfoEntity
						.getQuickEntities();
				for (SHQuickEntity shQuickEntity : quick_entity_list) {
					if (shQuickEntity.getControl_type() == 2
							&& shQuickEntity.getSceneEntity().getSceneid() == sceneId) {
						shQuickEntity.setName(name);
						shQuickEntity.getSceneEntity().setScenename(name);
					}
				}
			}
		}
		mCache.put("com.syrora.minihostsh_quick_List", quickList);
	}

	/**
	 * Calls AppOpsManager.checkOp(int, int, String) through reflection, passing the calling uid
	 * and this package. It returns true only for MODE_ALLOWED; any reflection failure, and any API
	 * level below 19, gives false.
	 */
	@TargetApi(19)
	private static boolean checkOp(Context context, int op) {
		if (Build.VERSION.SDK_INT >= 19) {
			AppOpsManager manager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Method method = AppOpsManager.class.getDeclaredMethod(
						"checkOp",
						new Class[] { Integer.TYPE, Integer.TYPE,
								String.class });
				Object property = method.invoke(manager, new Object[] {
						Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()),
						context.getPackageName() });
				if ((Integer) property == AppOpsManager.MODE_ALLOWED) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Back press: reports the newly added scene only while the add prompt is showing, then always
	 * pops this screen and removes the overlay view if one was created.
	 */
	@Override
	public void onbackForward() {
		if(is_show_window&&add_scene_entity!=null){
			 Bundle bundle = new Bundle();
			 bundle.putBoolean("modify", false);
			 bundle.putSerializable("scene_modify_entity", add_scene_entity);
			 sendResult(Activity.RESULT_OK, bundle);
		}
		context.getSupportFragmentManager().popBackStack();
		if(wm!=null&&contentView!=null){
			wm.removeView(contentView);
		}
	}

	/**
	 * Below API 19 this always returns true; from API 19 on, the answer comes from checkOp.
	 */
	public boolean checkFloatWindowPermission(Context context) {
		if (Build.VERSION.SDK_INT >= 19) {
			return checkOp(context, 24);
		} else {
			return true;
		}
	} 
	/**
	 * Set false in onStart and true in onStop, so the receiver ignores home-key broadcasts that
	 * arrive while this fragment is stopped.
	 */
	private HomeKeyClickReceiver homeKeyClickReceiver = null;
	private boolean appInBackground = false;

	@Override
	public void onStart() {
		super.onStart();
		appInBackground = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		appInBackground = true;
	}

	/**
	 * When close-system-dialogs arrives with reason "homekey" and the fragment is started, removes
	 * the overlay view if one exists.
	 */
	private class HomeKeyClickReceiver extends BroadcastReceiver {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (appInBackground) {
						return;
					}
					if(wm!=null&&contentView!=null){
					   wm.removeView(contentView);
					}
				}
			}
		}
	}  
}
