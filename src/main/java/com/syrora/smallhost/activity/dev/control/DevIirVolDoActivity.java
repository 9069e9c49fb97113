/*
 * Amplifier remote screen on DevIirToDoActivity. Five buttons are bound, and a tap looks up the
 * view's tag in iirAudKeyValueLink before doingEvent sends the result. Customized controllers use
 * order 1 (learned keys only) and others use 0. toDirOrder maps D-pad regions to fixed key values.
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

/**
 * 功放
 */

public class DevIirVolDoActivity extends DevIirToDoActivity {

	private ImageView power;
	private ImageView vol_down;
	private ImageView info;
	private ImageView vol_up;
	private ImageView stop_vol;

	@Override
	protected void init() {
		layoutTag = R.layout.dev_iir_vol_to_do;
		titleId = R.string.dev_iir_key_do_voi_title; // 标题
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initKeyView() {
		// onKeyEvent and initKeyClick look up each view's tag in iirAudKeyValueLink, so every view
		// added here needs an entry there.
		power = ViewUtils.findAndTagView(this, power, R.id.iir_voi_key_do_vol_power, 0, uiDrawArray);
		info = ViewUtils.findAndTagView(this, info, R.id.iir_voi_key_do_info, 15, uiDrawArray);
		stop_vol = ViewUtils.findAndTagView(this, stop_vol, R.id.iir_voi_key_do_stop_vol, 14, uiDrawArray);
		vol_up = ViewUtils.findAndTagView(this, vol_up, R.id.iir_dvd_key_do_vol_up, 3, uiDrawArray);
		vol_down = ViewUtils.findAndTagView(this, vol_down, R.id.iir_dvd_key_do_vol_down, 4, uiDrawArray);
	}

	@Override
	protected void initKeyEvent() {
		power.setOnClickListener(this);
		info.setOnClickListener(this);
		stop_vol.setOnClickListener(this);
		vol_down.setOnClickListener(this);
		vol_up.setOnClickListener(this);
	}

	private void loadingDraw() {
	}

	@Override
	protected void initKeyClick() {
		// For customized controllers only, checks each button's mapped key value against the
		// learned list once it has loaded.
		boolean keyEvent = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue();
		// 自定义
		if (keyEvent) {
			for (View v : uiDrawArray) {
				int keyvalue = GlobalConstant.iirAudKeyValueLink.get((Integer) v.getTag());
				if (!allKeyInfo.contains(keyvalue)) {
					loadingDraw();
				}
			}
		}
	}

	@Override
	protected void onKeyEvent(View v) {
		TipHelper.vibrate(context, 100);
		// 1 limits sending to keys in allKeyInfo; 0 sends at once.
		int order = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
		int keyValue = GlobalConstant.iirAudKeyValueLink.get((Integer) v.getTag());
		doingEvent(keyValue, order);
	}

	@Override
	protected void toDirOrder(int direction) {
		// Directions 0 to 4 become key values 6, 4, 7, 5 and 8 and go to doingEvent without the
		// map lookup that buttons use; an unknown direction sends 0.
		int keyValue = 0;
		switch (direction) {
		case 0:
			keyValue = 6;// left
			break;
		case 1:
			keyValue = 4;// up

			break;
		case 2:
			keyValue = 7;// right

			break;
		case 3:
			keyValue = 5;// down

			break;
		case 4:
			keyValue = 8;// ok

			break;
		default:
			break;
		}
		// 自定义
		boolean keyEvent = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue();
		// 直接立即执行
		int type = keyEvent ? 1 : 0;
		doingEvent(keyValue, type);
	}
}
