package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.extendlayout.TipHelper;

/** IPTV控制
 *
 */
public class DevIirIptvDoActivity extends DevIirToDoActivity {
	private ImageView vol_up, vol_down;
	private ImageView power, zhu, info, ret;
	private TextView vol;

	@Override
	protected void init() {
		layoutTag = R.layout.dev_iir_tv_to_do;
		titleId = R.string.dev_iir_key_do_tv_title;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initKeyView() {
		 // Tags 0, 17, 15, 4, 3 and 16 are the keys into iirIptvKeyValueLink that onKeyEvent and
		 // initKeyClick look up.
		 power = ViewUtils.findAndTagView(this, power,
		 R.id.iir_tv_key_do_vol_power, 0,
		 uiDrawArray);
		 
		 zhu = ViewUtils.findAndTagView(this, zhu,
		 R.id.iir_tv_key_do_vol_zhu, 17,
		 uiDrawArray);
		 
		 info = ViewUtils.findAndTagView(this, info,
		 R.id.iir_tv_key_do_vol_info, 15,
		 uiDrawArray);

		 vol_down = ViewUtils.findAndTagView(this, vol_down,
	R.id.iir_dvd_key_do_vol_down, 4,
	uiDrawArray);
 
		 vol_up = ViewUtils.findAndTagView(this, vol_up,
		  R.id.iir_dvd_key_do_vol_up, 3,
		  uiDrawArray);

		  ret = ViewUtils.findAndTagView(this, ret,
		  R.id.iir_tv_key_do_vol_ret, 16,
		  uiDrawArray);

	}

	@Override
	protected void initKeyEvent() {

		 power.setOnClickListener(this);
		 zhu.setOnClickListener(this);
		 info.setOnClickListener(this);
		 

		 vol_down.setOnClickListener(this);
		 vol_up.setOnClickListener(this);
		  ret.setOnClickListener(this);

	}
	
	private void loadingDraw(){
	}

	@Override
	protected void onKeyEvent(View v) {

		TipHelper.vibrate(context, 100);
		int value = GlobalConstant.iirIptvKeyValueLink.get((Integer) v.getTag());

		int contain;
		if (deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller
				.getTypeValue()) {
			contain = 1;
		} else {
			contain = 0;
		}

		// A generic remote sends every press; a learned remote sends only when allKeyInfo is
		// present and holds the value, otherwise it shows the unlearned-key toast. The DVD screen
		// instead passes every press to doingEvent.
		if(contain ==0 || (allKeyInfo != null && allKeyInfo.contains(value))){
			toDoOrder(0, 0, 0, 0, 0, value, contain);
		}else{
				
			ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_key_unlearn));
		}

	}

	@Override
	protected void toDirOrder(int direction) {

		int value = 0;
		if (direction == 0) {
			value = 4;
		} else if (direction == 1) {
			value = 2;
		} else if (direction == 2) {
			value = 5;
		} else if (direction == 3) {
			value = 3;
		} else if (direction == 4) {
			value = 6;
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
		
		// For learned remotes, runs loadingDraw for each tagged button whose key value is missing
		// from allKeyInfo.
		if(contain == 1 ){
		
			for(View v:uiDrawArray){
				int value = GlobalConstant.iirIptvKeyValueLink.get((Integer) v
						.getTag());
				
				if(!allKeyInfo.contains(value)){
					loadingDraw();
				}
				
			}
			
			
		}
	}

}
