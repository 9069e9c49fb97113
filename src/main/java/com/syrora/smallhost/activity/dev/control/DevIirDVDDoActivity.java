/*
 * DVD remote screen built on DevIirToDoActivity. initKeyView finds the buttons and tags each with
 * a number; onKeyEvent vibrates, turns the tag into a DVD key value through
 * GlobalConstant.iirDvdKeyValueLink and hands it, with the learned-remote flag, to doingEvent.
 * Direction input reaches doingEvent through toDirOrder instead.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.view.extendlayout.TipHelper;

/** DVD控制
 *
 */
public class DevIirDVDDoActivity extends DevIirToDoActivity {
	private ImageView vol_up, vol_down, tui, jin, rep, play, stop, tan, power, pre, adv;

	@Override
	protected void init() {
		layoutTag = R.layout.dev_iir_dvd_to_do;
		titleId = R.string.dev_iir_key_do_dvd_title;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initKeyView() {
		// The fourth argument becomes the view's tag, read back by onKeyEvent and initKeyClick as
		// the key into iirDvdKeyValueLink, so each number used here needs an entry there.
		power = ViewUtils.findAndTagView(this, power,
				R.id.iir_dvd_key_do_vol_power, 0,
				uiDrawArray);
		// 唱片/歌曲选择-向前
		pre = ViewUtils.findAndTagView(this, pre,
				R.id.iir_dvd_key_do_pre, 5, uiDrawArray);
		// 唱片/歌曲选择-向后
		adv = ViewUtils.findAndTagView(this, adv,
				R.id.iir_dvd_key_do_adv, 6, uiDrawArray);

		// 早退选择
		tui = ViewUtils.findAndTagView(this, tui,
				R.id.iir_dvd_key_do_tui, 8, uiDrawArray);
		// 早进选择
		jin = ViewUtils.findAndTagView(this, jin,
				R.id.iir_dvd_key_do_jin, 7, uiDrawArray);

		// 循环播放(包括唱片循环播放和曲目循环播放
		rep = ViewUtils.findAndTagView(this, rep,
				R.id.iir_dvd_key_do_rep, 9, uiDrawArray);

		// 播放按键
		play = ViewUtils.findAndTagView(this, play,
				R.id.iir_dvd_key_do_play, 10, uiDrawArray);

		// 停止按键
		stop = ViewUtils.findAndTagView(this, stop,
				R.id.iir_dvd_key_do_stop, 11, uiDrawArray);

		// 曲目扫描播放
		tan = ViewUtils.findAndTagView(this, tan,
				R.id.iir_dvd_key_do_tan, 13, uiDrawArray);

	}

	@Override
	protected void initKeyEvent() {
		power.setOnClickListener(this);

		pre.setOnClickListener(this);
		adv.setOnClickListener(this);

		tui.setOnClickListener(this);
		jin.setOnClickListener(this);

		rep.setOnClickListener(this);
		play.setOnClickListener(this);

		stop.setOnClickListener(this);
		tan.setOnClickListener(this);

	}
	
	private void loadingDraw(){
	}

	@Override
	protected void onKeyEvent(View v) {
		TipHelper.vibrate(context, 100);
		// contain is 1 only for a learned remote (IirDefindTelecontroller) and 0 for every other
		// device type.
		int contain;
		if (deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
				.getTypeValue()) {
			contain = 1;
		} else {
			contain = 0;
		}

		int value = GlobalConstant.iirDvdKeyValueLink.get((Integer) v
				.getTag());

		doingEvent(value, contain);

	}

	@Override
	protected void toDirOrder(int direction) {

		// Directions 0 to 4 map to key values 7, 5, 8, 6 and 9, and any other direction sends 0;
		// these values go straight to doingEvent, without the tag lookup that onKeyEvent does.
		int value = 0;
		if (direction == 0) {
			value = 7;
		} else if (direction == 1) {
			value = 5;
		} else if (direction == 2) {
			value = 8;
		} else if (direction == 3) {
			value = 6;
		} else if (direction == 4) {
			value = 9;
		}

		doingEvent(value, deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
				.getTypeValue() ? 1
				: 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initKeyClick() {
		int contain;
		if (deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
				.getTypeValue()) {
			contain = 1;
		} else {
			contain = 0;
		}
		
		// Only learned remotes are checked: each tagged button's key value is looked up and
		// loadingDraw runs for each one not in allKeyInfo.
		if(contain == 1 ){
		
			for(View v:uiDrawArray){
				int value = GlobalConstant.iirDvdKeyValueLink.get((Integer) v
						.getTag());
				
				if(!allKeyInfo.contains(value)){
					loadingDraw();
				}
				
			}
			
			
		}
		
	}
	

	

}
