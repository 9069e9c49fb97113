/*
 * First step of adding an infrared device: titles the screen for a remote (type 7) or an infrared
 * socket, blinks an indicator image and asks for network-join mode to be turned on. A Timer fires
 * every second on a background thread and posts message 1 to a Handler that flips the image's
 * visibility on the UI thread. onResume restarts the blink if onStop cancelled it, and on every
 * resume sends the zigbee "on" command and shows the open-network dialog; onStop tears both down.
 * The button moves on to AddIirTipFragmentTwo, the help text opens a reset dialog and the back tab
 * finishes the activity.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.AddIirActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.support.PercentLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 红外第一次配网界面
 */
@SuppressLint("ValidFragment")
public class AddIirTipFragmentOne extends BaseFragment implements
		View.OnClickListener {
	private View inflaterView;
	private PercentLinearLayout lv_left_tab,ly_tap_right;
	private TextView tvTitle;
	private Button next_button;
	private ImageView add_iir_twinkle;
	/**
	 * Holds only the reset help dialog; stopDialog dismisses and clears it.
	 */
	private Dialog dialog ;
	private Dialog openNetDialog;
	private TextView add_iir_word;
	/**
	 * Null whenever the blink is stopped; onResume uses that to decide whether to restart it.
	 */
	private Timer twinkleTask;
	private ImageView ivSure;
	public AddIirTipFragmentOne() {
	}

	public AddIirTipFragmentOne(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.add_iir_layout_tip_one, null);
		initView();
		initData();
		initEvent();
		return inflaterView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first show, onCreateView has already started the timer, so it is not started twice.
		if(twinkleTask==null){
			initData();
		}
		// Runs on every resume, so returning to this screen resends the command and shows the
		// dialog again.
		showOpenEnterNetDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the blink while hidden; onResume restarts it through initData.
		if(twinkleTask!=null){
			twinkleTask.cancel();
			twinkleTask =null;
		}
		if(openNetDialog!=null){
			if(openNetDialog.isShowing()){
				openNetDialog.dismiss();
			}
			openNetDialog = null;
		}
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		add_iir_twinkle = (ImageView) inflaterView.findViewById(R.id.add_iir_twinkle);
		add_iir_word = (TextView) inflaterView.findViewById(R.id.add_iir_word);
		next_button = (Button) inflaterView.findViewById(R.id.button);
	}

	private void initData() {
		if(((AddIirActivity)getActivity()).iirDevTpye == 7){
			tvTitle.setText(XHCApplication.getStringResources(R.string.universal_remote));
		} else {
			tvTitle.setText(XHCApplication.getStringResources(R.string.universal_infrared_socket));
		}
		//添加闪烁效果
		if(twinkleTask!=null){
			twinkleTask.cancel();
			twinkleTask = null;
		}

		twinkleTask = new Timer();
		// The first toggle comes after 1 s and then every 1 s, giving a 2 s on/off cycle.
		twinkleTask.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i("happy", "-------------------------------------eee");
				handler.sendEmptyMessage(1);
			}
		}, 1000,1000);
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				add_iir_twinkle.setVisibility(add_iir_twinkle.getVisibility()==View.VISIBLE ?View.INVISIBLE : View.VISIBLE );
			}

		}
	};

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		add_iir_word.setOnClickListener(this);
		next_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			// Stops the blink before leaving; onResume restarts it when this screen comes back.
			if(twinkleTask!=null){
				twinkleTask.cancel();
				twinkleTask =null;
			}
			try {
				iCallback.addFragmentChange(AddIirTipFragmentOne.this,
						AddIirTipFragmentTwo.class, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getId() == R.id.add_iir_word){
			showDialog();
		}else if(v.getId() == R.id.lv_left_tab){
			// Ends the whole activity rather than popping a fragment.
			context.finish();
		}
	}
	private void showDialog(){
		// Closes any earlier reset dialog, so only one is open at a time.
		stopDialog();
		dialog = new Dialog(context, R.style.DialogAlert);
		dialog.setContentView(R.layout.addiir_reset_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.addiir_alert_ok);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopDialog();
			}
		});
		dialog.show();
	}

	private void  showOpenEnterNetDialog(){
		// The zigbee "on" request ignores both result callbacks, and the dialog is shown without
		// waiting for it.
		SmallHostRepository.getInstance().sendZigbeeCommand("on", new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {

			}

			@Override
			public void onFailure(String msg, Object errorNo) {

			}
		}, false, 0, "");

		// Kept in openNetDialog, separate from the dialog field, so stopDialog never closes it.
		if(openNetDialog!=null && openNetDialog.isShowing()){
			openNetDialog.dismiss();
		}
		// Kept in a final local so the OK listener dismisses this exact dialog, not whatever
		// openNetDialog later points to.
		final Dialog ds = new Dialog(context, R.style.DialogAlert);
		openNetDialog = ds;
		ds.setContentView(R.layout.addiir_reset_dialog);
		TextView content = (TextView) ds.findViewById(R.id.word_tv);
		TextView tv = (TextView) ds.findViewById(R.id.addiir_alert_ok);
		content.setText(XHCApplication.getStringResources(R.string.addiir_open_net_with_warn));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ds.dismiss();
			}
		});
		ds.show();
	}

	private void stopDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
