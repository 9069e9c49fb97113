/*
 * Drives the waiting stage of copying an infrared remote. Tapping the wait panel sends a learn
 * request with the remote's IP address and id, then shows a 20-second progress popup and keeps the
 * device id from the reply. A broadcast receiver for "iir_learn_key" closes that popup and, on a
 * "success" whose deviceid matches, opens a dialog to test the key or go on. Going on picks the
 * next fragment from the activity's dev_id and hands it over through iCallback. Back asks for
 * confirmation, then finishes the activity and either deletes the remote or sends the learned key
 * ids.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirCopeWaitingFragment extends BaseFragment implements View.OnClickListener {

	private PercentLinearLayout lv_left_tab, dev_iir_copy_wait_pl;
	private TextView tvTitle, dev_iir_link_waiting_tv_one, dev_iir_link_waiting_tv_two;
	private View inflaterView;
	/**
	 * devId comes from the learn request's reply and learnDevId from the latest broadcast; a
	 * success only counts when the two match. Before any reply, devId is 0.
	 */
	private int devId, learnDevId;
	private SHDeviceInfoEntity devInfo;
	private BaseDialogHelper dialogToolLoad;
	private int getDataTag = 0;
	/**
	 * Set to 1 once the user goes on from the success dialog, so later success broadcasts are
	 * ignored. initData resets it to 0 each time the view is created.
	 */
	private int toKeep =0;

	public DevIirCopeWaitingFragment() {
	}

	/**
	 * Takes the callback used to open the next fragment; the no-argument constructor does not set
	 * it.
	 */
	@SuppressLint("ValidFragment")
	public DevIirCopeWaitingFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root layout's own layout parameters are not applied.
		inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_todo, null);
		// This order matters: initView finds the views that initEvent then attaches listeners to,
		// and initData registers the receiver last.
		init();
		initView();
		initEvent();
		initData();
		return inflaterView;
	}

	private void init() {
		learnActivity = (DevIirLearnDoingActivity) getActivity();

	}
	private DevIirLearnDoingActivity learnActivity;
	private void initData() {
		// Like init, this casts the host, so the fragment works only inside
		// DevIirLearnDoingActivity.
		devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
		// 注册通知广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iir_learn_key");
		// The receiver stays registered until onDestroy unregisters it.
		context.registerReceiver(receiver, intentFilter);
		toKeep =0;
	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_copy_wait_pl.setOnClickListener(this);
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_copy));
		dev_iir_link_waiting_tv_one = (TextView) inflaterView.findViewById(R.id.dev_iir_link_waiting_tv_one);
		dev_iir_link_waiting_tv_one.setText(XHCApplication.getStringResources(R.string.dev_iir_copy_wait_word_one));
		dev_iir_link_waiting_tv_two = (TextView) inflaterView.findViewById(R.id.dev_iir_link_waiting_tv_two);
		dev_iir_link_waiting_tv_two.setVisibility(View.INVISIBLE);
		dev_iir_copy_wait_pl = (PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_copy_wait_pl);
		dev_iir_copy_wait_pl.setVisibility(View.VISIBLE);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {			
			// 学习按键结果广播
			if ("iir_learn_key".equals(intent.getAction())) {
				// Any learn broadcast closes the progress popup, whether it reports failure or
				// success and whatever its device id.
				context.stopProgressDialog();
				try {					
					String learnKeyOKStr = intent.getStringExtra("learn_key_ok");
					// Both fields come from the same extra. A missing key or bad JSON lands in the
					// catch after the popup is closed, so no toast is shown.
					learnDevId = new JSONObject(learnKeyOKStr).getInt("deviceid");					
					if (!"success".equals(new JSONObject(learnKeyOKStr).getString("result"))) {
						//学习失败
						ToastUtil.showTextToast(receiverContext, XHCApplication.getStringResources(R.string.iir_learn_fail));
					} else {
						//学习成功的处理
						if(learnDevId == devId){
							if(toKeep == 1){
								return ;
							}
							// While a dialog held in dialogToolLoad is showing, a second matching
							// broadcast opens nothing. That dialog may also be the return
							// confirmation.
							if(dialogToolLoad == null || !dialogToolLoad.dialogShowing()){
								showDialog();
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onClick(View v) {
		// This handler also serves the two buttons inside the success dialog, because showDialog
		// registers this fragment as their listener.
		if (v.getId() == R.id.lv_left_tab) {
			showReturnDialog();
		} else if (v.getId() == R.id.dev_iir_copy_wait_pl) {

			startLearnOrder();
		} else if (v.getId() == R.id.dev_iir_lookfor_dialog_todo) {

			try{
				dialogToolLoad.stopDialog();
				// toKeep is set before switching, so broadcasts that arrive while the next
				// fragment is shown do not reopen the dialog.
				toKeep =1;
				Bundle args = new Bundle();
				args.putInt("learn_dev_id", learnDevId);					
				// Only dev_id values 1, 2, 3, 4, 7 and 9 choose a fragment, and all use the same
				// tag. Any other value closes the dialog without moving on. The next fragment gets
				// the broadcast's device id as "learn_dev_id".
				if (learnActivity.dev_id == 1) {
					iCallback.addFragmentChange(this, DevIirCopyToLearnAirFragment.class, args, "DevIirCopyToLearnFragment");
				} else if (learnActivity.dev_id == 2){
					iCallback.addFragmentChange(this, DevIirCopyToLearnTvFragment.class, args, "DevIirCopyToLearnFragment");
				}else if(learnActivity.dev_id == 3){
					iCallback.addFragmentChange(this, DevIirCopyToLearnBoxuFragment.class, args, "DevIirCopyToLearnFragment");
				}else if(learnActivity.dev_id == 4){
					iCallback.addFragmentChange(this, DevIirCopyToLearnDVDFragment.class, args, "DevIirCopyToLearnFragment");
				}else if(learnActivity.dev_id == 7){
					iCallback.addFragmentChange(this, DevIirCopyToLearnXiaomiboxFragment.class, args, "DevIirCopyToLearnFragment");
				}else if(learnActivity.dev_id == 9){
					iCallback.addFragmentChange(this, DevIirCopyToLearnVoiceFragment.class, args, "DevIirCopyToLearnFragment");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}else if (v.getId() == R.id.dev_iir_lookfor_dialog_tt) {
			try {

				// The test request sends the IirTest type with the device's stored states, and its
				// reply is ignored.
				SmallHostRepository.getInstance().sendIrRequest(
						learnActivity.getDevIdTelecontroller(),
						devInfo.getExtreadd(),
						SHDevControl.IirTest.getTypeValue(),
						devInfo.getStates(),
						new ResultCallback() {

							@Override
							public void onSuccess(Object object) {
							}

							@Override
							public void onFailure(String type, Object object) {

							}
						},
						true, 1000,XHCApplication.getStringResources(R.string.loading));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void showDialog() {
		// Each call replaces dialogToolLoad, so later stopDialog calls reach only the newest
		// dialog.
		dialogToolLoad = new BaseDialogHelper() {

			@Override
			public void initDialog(final Context context, final Dialog dialog) {
				TextView dev_iir_lookfor_dialog_todo = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_todo);
				TextView dev_iir_lookfor_dialog_tt = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_tt);
				dev_iir_lookfor_dialog_todo.setOnClickListener(DevIirCopeWaitingFragment.this);
				dev_iir_lookfor_dialog_tt.setOnClickListener(DevIirCopeWaitingFragment.this);

			}
		};
		dialogToolLoad.showDialog(context, R.layout.dev_iir_copy_dialog_todo);
	}
	

	/**
	 * 返回上一个界面时的确认窗口
	 */
	private void showReturnDialog() {
		dialogToolLoad = new BaseDialogHelper() {

			@Override
			public void initDialog(final android.content.Context context, final android.app.Dialog dialog) {
				TextView dev_iir_lookfor_dialog_load_ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
				TextView dev_iir_lookfor_dialog_load_no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
				TextView textView = (TextView) dialog.findViewById(R.id.textView);
				textView.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_return_alert));
				dev_iir_lookfor_dialog_load_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// learnActivity still holds the activity, so its key list and remote id
						// can be read after finish().
						dialogToolLoad.stopDialog();
						getActivity().finish();
						try {
							int len = learnActivity.learnKeyAndKeepArray.size();
							// If no key was learned, the remote is deleted and nothing else is
							// sent.
							if(len == 0){
								//学习的按键数量为0个，直接删除遥控
								SmallHostRepository.getInstance().deleteDevice(learnActivity.getDevIdTelecontroller(),
										new ResultCallback() {
											@Override
											public void onSuccess(Object object) {
											}

											@Override
											public void onFailure(String type, Object object) {

											}
										},
										true, 3000,"");
								return ;
							}
							int[] keyIdArray = new int[len];
							for(int index=0;index<len;index++){
								// Key ids are copied in the order of learnKeyAndKeepArray.
								keyIdArray[index] =learnActivity.learnKeyAndKeepArray.get(index).getKeyId();		
							}
							// Only dev_id 2 remaps ids: each learned id k becomes
							// irTvKeyValueLink.get(k). For 1 and every other value the raw ids are
							// sent.
							if(learnActivity.dev_id == 1){
								//空调	
							}else if(learnActivity.dev_id == 2){
								//电视的按键映射
								for(int count =0;count<len;count++){				
									keyIdArray[count] =  GlobalConstant.irTvKeyValueLink.get(keyIdArray[count]);									
								}								
							}else {

							}
							String ipStr;
							// An IP in iirIpUpdata for this device's extreadd wins. Otherwise
							// "ipaddr" is read from the states JSON, and if it is missing the
							// catch skips the request. startLearnOrder resolves the address the
							// same way.
							if(XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) != null){
								ipStr =  XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd());

							}else {
								ipStr = new JSONObject(devInfo.getStates()).getString("ipaddr");
							}
							String data = JsonMessages.buildKeysJson(ipStr, learnActivity.getDevIdTelecontroller(), keyIdArray);
							SmallHostRepository.getInstance().sendDeviceRequest(
									learnActivity.getDevIdTelecontroller(),
									data,
									2,
									new ResultCallback() {
										@Override
										public void onSuccess(Object object) {
										}

										@Override
										public void onFailure(String type, Object object) {

										}
									},
									true, 3000,XHCApplication.getStringResources(R.string.loading));								

						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				});
				dev_iir_lookfor_dialog_load_no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogToolLoad.stopDialog();
					}
				});

			}
		};
		dialogToolLoad.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
	}

	/**
	 * 开始发送学习命令
	 */
	private void startLearnOrder() {

		// The learn payload holds only "ipaddr" and "remote_id".
		JSONObject jsonobject = new JSONObject();
		try {			
			String ipStr;
			if(XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd()) != null){
				ipStr =  XHCApplication.getInstance().iirIpUpdata.get(devInfo.getExtreadd());

			}else {
				ipStr = new JSONObject(devInfo.getStates()).getString("ipaddr");
			}
			jsonobject.put("ipaddr", ipStr);
			jsonobject.put("remote_id", learnActivity.getDevIdTelecontroller());
			SmallHostRepository.getInstance().sendIrRequest(
					learnActivity.getDevIdTelecontroller(),
					learnActivity.getDevInfo().getExtreadd(),
					SHDevControl.IirLearn.getTypeValue(),
					jsonobject.toString(),
					new ResultCallback() {

						@Override
						public void onSuccess(Object object) {
							// The popup appears only after the host accepts the request and lasts
							// 20*1000 = 20000 ms. Its listener shows the learn-failure toast, and
							// the receiver closes it when a result arrives.
							context.showProgressDialog(
									XHCApplication.getStringResources(R.string.iir_learn_waitting_to_alert), 20*1000, false, new PopupClickListener() {

										@Override
										public void onClick(PopupWindow popWindow, Object object) {

											ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_learn_fail));
										}
									});

							try {
								JSONObject devIdObject = new JSONObject(object.toString());
								// This is the value the receiver compares against. If the reply
								// lacks "deviceid", devId keeps its old value, so a success
								// broadcast may not match and no dialog opens.
								devId = devIdObject.getInt("deviceid");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String type, Object object) {

						}
					},
					true, 3000,XHCApplication.getStringResources(R.string.loading));

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

}
