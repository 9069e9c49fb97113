/*
 * Shows a gesture-lock popup over an Activity and reports the drawn pattern's result through a
 * ResultCallback. One entry point hashes the pattern with MD5 and sends it to SmallHostRepository
 * to change the security mode; the other compares the raw pattern with a given password locally.
 * Both post their outcome as a Message to the shared handler, which dismisses the popup and calls
 * the caller's callback on success, or shows an error tip and calls onFailure on failure. The
 * popupWindow and tipText fields hold the views from the most recent show call, so the handler
 * acts on the latest popup.
 */
package com.syrora.smallhost.tool;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.utils.Md5Util;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.gesturelockview.GestureLockView2;

public class GestureLockDialog {

	private Activity activity;

	private TextView tipText;
	SmallHostRepository requestManager = null;
	private PopupWindow popupWindow;

	public GestureLockDialog(Activity context){
		this.activity = context;
		requestManager = SmallHostRepository.getInstance();
	}

	/**
	 * Patterns of three points or fewer only show a toast. A longer pattern is hashed and sent
	 * with mode to modifySecurityMode, and the repository's result is passed on through the
	 * handler.
	 */
	public void showCancelAlarmLock(int mode,View contentView,Double width, Double height, ResultCallback recvierCallBack){
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_s_alarm_cancel_lock, null);
		int itemsWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Height fractions are taken of 80% of the screen height, and width fractions of the full
		// screen width.
		int itemsHeight=(int) (activity.getWindowManager().getDefaultDisplay().getHeight()*0.8);
		tipText = (TextView) view.findViewById(R.id.tv_alarm_updata_pwd);
		tipText.setText("");
		GestureLockView2 updataLockVew = (GestureLockView2) view.findViewById(R.id.gv_alarm_update_lock);
		updataLockVew.configure(false,true);
		updataLockVew.setOnGestureFinishListener(new GestureLockView2.OnGestureFinishListener() {
			@Override
			public void onFinish(String text) {
				if(text.length()<=3){
					ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.p_input_psd));
				}else{
					String psd = Md5Util.md5(text);
					requestManager.modifySecurityMode(mode, psd, new ResultCallback() {
						@Override
						public void onSuccess(Object successResult) {
							ReturnValue returnValue = new ReturnValue();
							returnValue.recvierCallBack = recvierCallBack;
							returnValue.result = successResult;
							// Results go through the handler, so the caller's callback runs on the
							// thread that created this dialog.
							Message message = handler.obtainMessage();
							message.what = 32784;
							message.obj = returnValue;
							handler.sendMessage(message);
							// The popup is closed on success only; on failure it stays open with
							// an error tip so the user can draw again.
							if(popupWindow.isShowing()){
								popupWindow.dismiss();
							}
						}

						@Override
						public void onFailure(String failureMessage, Object failureResult) {
							ReturnValue returnValue = new ReturnValue();
							returnValue.recvierCallBack = recvierCallBack;
							returnValue.result = failureResult;
							returnValue.msg = failureMessage;
							Message message = handler.obtainMessage();
							message.what = 33024;
							message.obj = returnValue;
							handler.sendMessage(message);
						}
					},true,3000L,"");

				}
			}
			@Override
			public void onResult(boolean isFinished) {

			}
		});
		// A width or height of 0 means wrap content. On a 1080x1920 screen, width 0.8 and height 0
		// give 864 px wide; height 0.5 gives 0.5 × 1536 = 768 px.
		if(height == 0 && width != 0){
			popupWindow = new PopupWindow(view,(int)(itemsWidth*width),
					LayoutParams.WRAP_CONTENT,true);
		}else if(width == 0 && height != 0){
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT,(int)(itemsHeight*height),true);
		}else if(height == 0 && width ==0){
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,true);
		}else{
			popupWindow = new PopupWindow(view,(int)(itemsWidth*width),(int)(itemsHeight*height),true);
		}
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * No network call is made here. A pattern longer than three points passes if sysPsd is empty
	 * or null, or equals the raw pattern text, and that text is delivered to onSuccess.
	 */
	public void showCheckPwdLock(View contentView, final String sysPsd, Double width, Double height, final ResultCallback recvierCallBack){
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_s_alarm_cancel_lock, null);
		int itemsWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int itemsHeight=(int) (activity.getWindowManager().getDefaultDisplay().getHeight()*0.8);
		tipText = (TextView) view.findViewById(R.id.tv_alarm_updata_pwd);
		tipText.setText("");
		GestureLockView2 updataLockVew = (GestureLockView2) view.findViewById(R.id.gv_alarm_update_lock);
		updataLockVew.configure(false,true);
		updataLockVew.setOnGestureFinishListener(new GestureLockView2.OnGestureFinishListener() {
			@Override
			public void onFinish(String text) {
				if(text.length()<=3){
					ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.p_input_psd));
				}else{
					if (StringValidator.isEmptyOrNull(sysPsd) || text.equals(sysPsd)) {
						ReturnValue returnValue = new ReturnValue();
						returnValue.recvierCallBack = recvierCallBack;
						returnValue.result = text;
						Message message = handler.obtainMessage();
						message.what = 32784;
						message.obj = returnValue;
						handler.sendMessage(message);

						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
					}else{
						// A wrong pattern only shows a toast and keeps the popup open; the
						// callback's onFailure is never called from this method.
						ToastUtil.showTextToast(activity, XHCApplication.getStringResources(R.string.psd_unequal));
					}
				}
			}
			@Override
			public void onResult(boolean isFinished) {

			}
		});
		if(height == 0 && width != 0){
			popupWindow = new PopupWindow(view,(int)(itemsWidth*width),
					LayoutParams.WRAP_CONTENT,true);
		}else if(width == 0 && height != 0){
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT,(int)(itemsHeight*height),true);
		}else if(height == 0 && width ==0){
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,true);
		}else{
			popupWindow = new PopupWindow(view,(int)(itemsWidth*width),(int)(itemsHeight*height),true);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Created with the default constructor when the instance is built, so messages run on the
	 * looper of that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ReturnValue returnValue;
			switch (msg.what) {
				// Dismisses the popup if it is showing, then calls onSuccess only when a result is
				// present.
				case 32784://控制成功
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					returnValue = (ReturnValue) msg.obj;
					ResultCallback recvierCallBackSuccess = returnValue.recvierCallBack;
					if(returnValue.result != null){
						recvierCallBackSuccess.onSuccess(returnValue.result);
					}
					break;
				// Shows the wrong-password tip in the current popup and passes the repository's
				// message and result to onFailure.
				case 33024://控制失败
					tipText.setText(XHCApplication.getStringResources(R.string.pwd_error));
					returnValue = (ReturnValue) msg.obj;
					ResultCallback recvierCallBackFails = returnValue.recvierCallBack;
					recvierCallBackFails.onFailure(returnValue.msg,returnValue.result);
					break;
			}
		}
	};
}
