/*
 * Base class for the app's screens, holding view injection, fragment switching, a shared progress
 * dialog and SharedPreferences helpers. Each setContentView override scans the subclass's fields
 * by reflection, fills those annotated with ViewInject from the layout, and wires their click,
 * long-click, item and selection callbacks by method name. onCreate adds the screen to the
 * app-wide activity list, gets the cache, registers for skin changes and points DeviceDataManager
 * and RemoteManager2 at it; onDestroy reverses the list and skin steps. Every showProgressDialog
 * call first stops the current dialog, and the timed variants post runnable on handler, which
 * stopProgressDialog cancels.
 */
package com.syrora.smallhost.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.changeskin.SkinChangeManager;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.ioc.EventListener;
import com.syrora.smallhost.ioc.Select;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.RemoteManager2;
import com.syrora.smallhost.tool.DeviceDataManager;
import com.syrora.smallhost.utils.CacheHelper;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public abstract class BaseActivity extends FragmentActivity implements FragmentChangeCallback {

	/**
	 * 注入控件时要绑定的事件类型
	 * 
	 */
	public enum Method {
		/**
		 * Chooses the listener setListener attaches: Click and LongClick need any View, ItemClick
		 * and itemLongClick need an AbsListView.
		 */
		Click, LongClick, ItemClick, itemLongClick
	};

	/**
	 * Assigned in onCreate, so clearAllCache and clearSHCache need onCreate to have run.
	 */
	protected CacheHelper mCache;
	/**
	 * Taken from the runtime class, so each subclass logs under its own name.
	 */
	public String TAG = getClass().getSimpleName();
	protected Handler IHandler = new Handler();
	protected BaseActivity context = this;
	protected Activity mActivity = this;
	private ImageView ivloading;
	/**
	 * The current progress dialog, replaced by each showProgressDialog call and read by
	 * stopProgressDialog and runnable.
	 */
	protected Dialog dialog;

	/**
	 * Used only for the dialog timeout, apart from IHandler, which getHandler hands out, so
	 * removeCallbacks(runnable) here touches nothing posted by other code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Timeout task for the progress dialog. It calls listener.onClick(null, null) only while the
	 * dialog is still showing, then dismisses it. listener is assigned by the four-argument
	 * showProgressDialog and cleared by the three-argument one.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dialog.isShowing() && listener != null) {
				listener.onClick(null, null);
			}
			stopProgressDialog();
		}
	};

	/**
	 * InjectView工具
	 * 
	 * @param receiver
	 */
	public static void initInjectedView(Activity receiver) {
		// The decor view is the window's root, so ids anywhere in the content layout are found.
		initInjectedView(receiver, receiver.getWindow().getDecorView());
	}

	/**
	 * InjectView工具
	 * 
	 * @param receiver
	 * @param sourceView
	 */
	public static void initInjectedView(Object receiver, View sourceView) {
		// getDeclaredFields gives only fields declared by the runtime class itself, so fields
		// inherited from a superclass are not injected.
		Field[] fields = receiver.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					// Fields already holding a value are skipped, so a second setContentView call
					// leaves views injected by the first one untouched.
					if (field.get(receiver) != null)
						continue;
					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					if (viewInject != null) {
						// findViewById returns null for an id absent from sourceView; the field
						// then stays null and every listener step below does nothing, since
						// instanceof fails on null.
						field.set(receiver, sourceView.findViewById(viewInject.id()));
						// Each setListener call returns at once when the annotation gives a blank
						// method name, so only the named events get listeners.
						setListener(receiver, field, viewInject.click(), Method.Click);
						setListener(receiver, field, viewInject.longClick(), Method.LongClick);
						setListener(receiver, field, viewInject.itemClick(), Method.ItemClick);
						setListener(receiver, field, viewInject.itemLongClick(), Method.itemLongClick);
						Select select = viewInject.select();
						// A selection listener is added only when selected() is non-empty;
						// noSelected() is passed as given.
						if (!TextUtils.isEmpty(select.selected())) {
							setViewSelectListener(receiver, field, select.selected(), select.noSelected());
						}
					}
				} catch (Exception e) {
					// A failure on one field is printed and the loop goes on with the next field.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用回退栈的方式切换Fragment
	 * 
	 * @param fragmentManager
	 */
	private void popFragment(FragmentManager fragmentManager) {
		fragmentManager.popBackStack();
	}

	/**
	 * 设置事件监听
	 * 
	 * @param receiver
	 * @param field
	 * @param methodName
	 * @param method
	 * @throws IllegalAccessException
	 */
	private static void setListener(Object receiver, Field field, String methodName, Method method)
			throws IllegalAccessException {
		if (methodName == null || methodName.trim().length() == 0)
			return;

		// Holds the injected view, not a listener.
		Object listener = field.get(receiver);
		switch (method) {
		case Click:
			if (listener instanceof View) {
				((View) listener).setOnClickListener(new EventListener(receiver).clickListener(methodName));
			}
			break;
		case ItemClick:
			if (listener instanceof AbsListView) {
				((AbsListView) listener).setOnItemClickListener(new EventListener(receiver)
						.itemClickListener(methodName));
			}
			break;
		case LongClick:
			if (listener instanceof View) {
				((View) listener).setOnLongClickListener(new EventListener(receiver).longClickListener(methodName));
			}
			break;
		case itemLongClick:
			if (listener instanceof AbsListView) {
				((AbsListView) listener).setOnItemLongClickListener(new EventListener(receiver)
						.itemLongClickListener(methodName));
			}
			break;
		}
	}

	/**
	 * 设置选择监听
	 * 
	 * @param receiver
	 * @param field
	 * @param methodName
	 * @param methodName1
	 * @throws IllegalAccessException
	 */
	private static void setViewSelectListener(Object receiver, Field field, String methodName, String methodName1)
			throws IllegalAccessException {
		Object listener = field.get(receiver);
		// Views that are not AbsListView get no selection listener.
		if (listener instanceof AbsListView) {
			((AbsListView) listener).setOnItemSelectedListener(new EventListener(receiver).selectedListener(methodName)
					.noSelectedListener(methodName1));
		}
	}

	/**
	 * Set in onCreate; switchFragment needs it, so fragment changes require onCreate to have run.
	 */
	protected FragmentManager fr;

	/**
	 * 用新的方式切换Fragment
	 * 
	 * @param targetFragment
	 * @param fragmentClass
	 * @param mBundle
	 * @param name
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private void switchFragment(Fragment targetFragment, Class<? extends Fragment> fragmentClass, Bundle mBundle,
			String name) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		FragmentTransaction ft = fr.beginTransaction();
		// The fragment class must have a public constructor taking a FragmentChangeCallback; this
		// activity is passed in, and a class without one throws NoSuchMethodException to the
		// caller.
		Fragment targetFragment11 = fragmentClass.getConstructor(new Class[] { FragmentChangeCallback.class })
				.newInstance(new Object[] { this });
		targetFragment11.setArguments(mBundle);
		// 把原有的Fragment删除，并显示新的Fragment
		ft.replace(R.id.add_iir_fl, targetFragment11);
		// 把这个事物加入栈中，可返回。
		ft.addToBackStack(name);
		// commit schedules the transaction rather than running it at once, and throws
		// IllegalStateException if called after the activity state is saved.
		ft.commit();
	}

	public BaseActivity() {
		super();
	}

	/**
	 * 添加fragment
	 * 
	 * @param targetFragment
	 * @param fragmentClass
	 * @throws NoSuchMethodException
	 * @throws java.lang.reflect.InvocationTargetException
	 * @throws IllegalAccessException
	 */
	@Override
	public void addFragmentChange(Fragment targetFragment, Class<? extends Fragment> fragmentClass, Bundle bundle)
			throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// An empty name marks the back-stack entry, so it can only be popped from the top, not by
		// name.
		switchFragment(targetFragment, fragmentClass, bundle, "");
	}

	@Override
	public void addFragmentChange(Fragment targetFragment, Class<? extends Fragment> fragmentClass, Bundle bundle,
			String name) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		switchFragment(targetFragment, fragmentClass, bundle, name);
		
	}

	/**
	 * Fragment切换的回退栈处理
	 */
	@Override
	public void popFragmentChange(FragmentManager fragmentManager) {
		popFragment(fragmentManager);

	}

	@Override
	public void popFragmentChange(FragmentManager fragmentManager, String name, int flags) {
		// With FragmentManager.POP_BACK_STACK_INCLUSIVE the named entry is popped too; with 0
		// popping stops just above it.
		fragmentManager.popBackStack(name, flags);
	}

	public void clearAllCache() {
		mCache.clear();
	}

	public void clearSHCache() {
		// Removes only these device, scene, room and linkage list keys; every other cache entry
		// stays.
		mCache.remove("com.syrora.minihostsh_dev_List");
		mCache.remove("com.syrora.minihostsh_scene_List");
		mCache.remove("com.syrora.minihostsh_room_List");
		mCache.remove("com.syrora.minihostsh_dev_added_List");
		mCache.remove("com.syrora.minihostsh_dev_unadd_List");
		/********* 联动 缓存  ************/
		mCache.remove("com.syrora.minihostsh_linkage_List");
		mCache.remove("com.syrora.minihostsh_linkage_group_List");
		mCache.remove("com.syrora.minihostsh_linkage_env_List");
		mCache.remove("com.syrora.minihostsh_linkage_state_List");
		mCache.remove("com.syrora.minihostsh_linkage_timer_List");
	}

	/**
	 * 删除对应的键和值
	 * 
	 * @param SHARED_PATH
	 * @param key
	 * 
	 */
	public void deleteFromSharedPreferences(String SHARED_PATH, String key) {
		Context ctx = this;
		// Opens the private preferences file named SHARED_PATH, creating it on first write.
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 从SharedPreferences获取对应值
	 * 
	 * @param SHARED_PATH
	 * @param key
	 * @return 返回对应值
	 */
	public Object getFromSharedPreferences(String SHARED_PATH, String key) {
		Context ctx = this;
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
		// Returns the stored object whatever its type, or null when the key is absent.
		Object obtain = sp.getAll().get(key);
		return obtain;
	}

	/**
	 * 获取Handler
	 * 
	 * @return
	 */
	public Handler getHandler() {
		return IHandler;
	}

	/**
	 * 判断在SharedPreferences中相应的值是否存在
	 * 
	 * @param SHARED_PATH
	 * @param Key
	 * @return true:存在 false:不存在
	 */
	public boolean hasValueInSharedPreferences(String SHARED_PATH, String Key) {
		// True for a stored value of any type, so a stored false counts as present.
		Object result = getFromSharedPreferences(SHARED_PATH, Key);
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 初始化控件
	 */
	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(getClass().getSimpleName(), getClass().getSimpleName() + "启动了");
		// activity 存入Arraylis统一管理
		XHCApplication.activityList.add(this);
		mCache = CacheHelper.getInstance(this);
		

		//注册皮肤管理器
		SkinChangeManager.getInstance().registerSkinChange(this);
        fr = getSupportFragmentManager();
		
		// Static references take the most recently created screen; each new BaseActivity
		// overwrites what the previous one set.
		DeviceDataManager.appContext = this;
		RemoteManager2.context = this;

	}

	/**
	 * 注册监听事件
	 */
	protected abstract void registerListeners();

	@Override
	protected void onDestroy() {
		// activity 移除
		if (XHCApplication.activityList.contains(this)) {
			XHCApplication.activityList.remove(this);
		}
		Log.i("onDestroy()", TAG + "被销毁了");
		ToastUtil.cancelToast();
		// Run before super.onDestroy so the dialog is dismissed and its pending timeout removed
		// while the window still exists.
		stopProgressDialog();
		super.onDestroy();
		SkinChangeManager.getInstance().unregisterSkinChange(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground dismisses the dialog and cancels its pending timeout.
		stopProgressDialog();
	}

	/**
	 * 往SharedPreferences中保存信息
	 * 
	 * @param SHARED_PATH
	 * @param key
	 * @param value
	 */
	public void putInSharedPreferences(String SHARED_PATH, String key, Object value) {
		Context ctx = this;
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);

		Editor editor = sp.edit();
		// Only Boolean, Float, Integer, Long and String are written; any other value, null
		// included, changes nothing, though commit still runs.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is attached, so findViewById can find the annotated ids;
		// initViews is not called here.
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	/**
	 * 跳转到新页面
	 */
	public void showAddAlarmDevice(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public void showProgressDialog(Object message) {
		// Dismisses any dialog already showing and cancels its timeout before the new one is
		// built.
		stopProgressDialog();
		String messageStr = "";

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView dialog_text = (TextView) view.findViewById(R.id.tv_dialog_tip);
		// The image's background must be an AnimationDrawable, or the cast throws.
		AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
		ad.start();
		if (message != null) {
			// An Integer is read as a string resource id, any other object via toString; null
			// gives the default loading text.
			if (message instanceof Integer) {
				messageStr = getResources().getString((Integer) message);
			} else {
				messageStr = message.toString();
			}
			dialog_text.setText(messageStr);

		} else {
			messageStr = getResources().getString(R.string.xlistview_header_hint_loading);
			dialog_text.setText(messageStr);
		}
		// This variant posts no timeout: the dialog stays until back (it is cancelable),
		// stopProgressDialog, onStop or onDestroy.
		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// A finishing screen gets the dialog built but not shown.
		if (context.isFinishing()) {
			return;
		}
		dialog.show();

	}

	public void showProgressDialog(Object message, long overtime, boolean isCancelable) {
		stopProgressDialog();

		String messageStr = "";
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ivloading = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView dialog_text = (TextView) view.findViewById(R.id.tv_dialog_tip);
		AnimationDrawable ad = (AnimationDrawable) ivloading.getBackground();
		ad.start();
		if (message != null) {
			if (message instanceof Integer) {
				messageStr = getResources().getString((Integer) message);
			} else {
				messageStr = message.toString();
			}
			// An empty text hides the text view, leaving only the animated image; the one-argument
			// variant sets it as text instead.
			if (StringValidator.isEmptyOrNull(messageStr)) {
				dialog_text.setVisibility(View.GONE);
			} else {
				dialog_text.setText(messageStr);
			}
		} else {
			messageStr = getResources().getString(R.string.xlistview_header_hint_loading);
			dialog_text.setText(messageStr);
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCancelable(isCancelable);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// A negative timeout becomes 20000 ms; 0 is kept, so runnable runs on the next message
		// after show and closes the dialog at once.
		if (overtime < 0) {
			overtime = 20000;
		}
		if (context.isFinishing()) {
			return;
		}
		// Cleared so this call's timeout cannot fire a listener left by an earlier four-argument
		// call.
		this.listener = null;
		// Removing first keeps at most one timeout pending.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, overtime);
		dialog.show();

	}

	/**
	 * Written by the timed showProgressDialog variants and read by runnable on timeout.
	 */
	private PopupClickListener listener;

	public void showProgressDialog(Object message, long overtime, boolean isCancelable,
			final PopupClickListener listener) {
		stopProgressDialog();

		String messageStr = "";
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ivloading = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView dialog_text = (TextView) view.findViewById(R.id.tv_dialog_tip);
		AnimationDrawable ad = (AnimationDrawable) ivloading.getBackground();
		ad.start();
		if (message != null) {
			if (message instanceof Integer) {
				messageStr = getResources().getString((Integer) message);
			} else {
				messageStr = message.toString();
			}
			if (StringValidator.isEmptyOrNull(messageStr)) {
				dialog_text.setVisibility(View.GONE);
			} else {
				dialog_text.setText(messageStr);
			}
		} else {
			messageStr = getResources().getString(R.string.xlistview_header_hint_loading);
			dialog_text.setText(messageStr);
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCancelable(isCancelable);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (overtime < 0) {
			overtime = 20000;
		}
		if (context.isFinishing()) {
			return;
		}
		// Stored only after the finishing check, so an early return leaves the earlier value in
		// place.
		this.listener = listener;
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, overtime);
		dialog.show();

	}

	/**
	 * 启动新的Activity，可带过渡效果
	 * 
	 * @param intent
	 *            Intent
	 * 
	 * @param animType
	 *            1:左滑入动画,其他:不带动画
	 */
	public void startNewActivity(Intent intent, int animType) {
		startActivity(intent);
		// 1 slides the new screen in from the right; overridePendingTransition must follow
		// startActivity directly to apply.
		if (1 == animType) {
			overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
		}
	}

	public void stopProgressDialog() {

		// The timeout is removed first so it cannot fire after the dialog is closed here; the
		// dialog reference itself is kept.
		handler.removeCallbacks(runnable);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
