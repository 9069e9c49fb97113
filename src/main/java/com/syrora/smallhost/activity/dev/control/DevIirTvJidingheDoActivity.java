/*
 * Set-top-box remote screen built on DevIirToDoActivity. init picks the layout and initKeyView
 * binds the buttons. A tap reaches onKeyEvent, which looks up the view's tag in
 * iirJingdingheKeyValueLink and calls doingEvent. The 123 button instead opens a bottom number-pad
 * dialog whose cells map to key values 20 to 30, and toDirOrder maps D-pad regions to fixed key
 * values. Every path sends with order 1 for customized controllers (learned keys only) and with
 * order 0 otherwise.
 */
package com.syrora.smallhost.activity.dev.control;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.tool.ViewUtils;
import com.syrora.smallhost.view.extendlayout.TipHelper;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

/**
 * 机顶盒遥控
 */

public class DevIirTvJidingheDoActivity extends DevIirToDoActivity {

	private ImageView power;
	private ImageView stop_vol;
	private ImageView vol_down;
	private ImageView vol_up;
	private ImageView nu;
	private ImageView event_down;
	private ImageView event_up;
	private ImageView zhu;
	private ImageView info;
	private ImageView power_tv;
	private ImageView ret;
	/**
	 * Grid labels by position: "1" to "9" at 0 to 8, a blank at 9, "0" at 10 and "-/--" at 11;
	 * onItemClick depends on exactly this order.
	 */
	private ArrayList<String> dataDialog = new ArrayList<String>() {
		{
			for (int i = 1; i <= 9; i++) {
				add(String.valueOf(i));
			}
			add("");
			add("0");
			add("-/--");
		}
	};

	private GridView dev_iir_jidinghe_to_do_nu_gv;
	private SimpleListAdapter<String> adapter;

	@Override
	protected void init() {
		layoutTag = R.layout.dev_iir_tvjidinghe_to_do;
		titleId = R.string.dev_iir_key_do_jindinghe_title; // 标题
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
		// onKeyEvent and initKeyClick look up each view's tag in iirJingdingheKeyValueLink, so
		// every view added here needs a tag that the map contains.
		power = ViewUtils.findAndTagView(this, power, R.id.iir_jidinghe_key_do_power, 19, uiDrawArray);
		stop_vol = ViewUtils.findAndTagView(this, stop_vol, R.id.iir_jidinghe_key_do_stop_vol, 14, uiDrawArray);
		info = ViewUtils.findAndTagView(this, info, R.id.iir_jidinghe_key_do_info, 15, uiDrawArray);
		vol_down = ViewUtils.findAndTagView(this, vol_down, R.id.iir_dvd_key_do_vol_down, 4, uiDrawArray);
		vol_up = ViewUtils.findAndTagView(this, vol_up, R.id.iir_dvd_key_do_vol_up, 3, uiDrawArray);
		event_down = ViewUtils.findAndTagView(this, event_down, R.id.iir_dvd_key_do_event_down, 2, uiDrawArray);
		event_up = ViewUtils.findAndTagView(this, event_up, R.id.iir_dvd_key_do_event_up, 1, uiDrawArray);
		ret = ViewUtils.findAndTagView(this, ret, R.id.iir_jidinghe_key_do_ret, 16, uiDrawArray);
		// The 123 button goes into uiDrawArray as well, so its tag is also checked by
		// initKeyClick.
		nu = ViewUtils.findAndTagView(this, nu, R.id.iir_jidinghe_key_do_123, 30, uiDrawArray);
	}

	@Override
	protected void initKeyEvent() {
		power.setOnClickListener(this);
		stop_vol.setOnClickListener(this);
		info.setOnClickListener(this);
		vol_down.setOnClickListener(this);
		vol_up.setOnClickListener(this);
		event_down.setOnClickListener(this);
		event_up.setOnClickListener(this);
		ret.setOnClickListener(this);
		nu.setOnClickListener(this);
	}

	private void loadingDraw() {
	}

	@Override
	protected void initKeyClick() {
		// Runs once the learned keys arrive; only customized controllers are checked, and each
		// view's mapped key value is tested against allKeyInfo.
		boolean keyEvent = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue();
		// 自定义
		if (keyEvent) {
			for (View v : uiDrawArray) {
				int keyvalue = GlobalConstant.iirJingdingheKeyValueLink.get((Integer) v.getTag());
				if (!allKeyInfo.contains(keyvalue)) {
					loadingDraw();
				}
			}
		}
	}

	@Override
	protected void onKeyEvent(View v) {
		// The 123 button opens the number pad instead of sending a key.
		if (v.getId() == R.id.iir_jidinghe_key_do_123) {
			showDialog();
		} else {
			TipHelper.vibrate(context, 100);
			// 1 makes doingEvent send only learned keys; 0 sends whatever was pressed.
			int order = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue() ? 1 : 0;
			int keyValue = GlobalConstant.iirJingdingheKeyValueLink.get((Integer) v.getTag());
			doingEvent(keyValue, order);
		}
	}

	protected void showDialog() {
		// A new dialog and adapter are built on every press of 123, and initDialogView reassigns
		// the grid field each time.
		Dialog dialog = new Dialog(this, R.style.DialogAlert);
		View v_alter = LayoutInflater.from(this).inflate(R.layout.dev_iir_tvjidinghe_to_do_dialog_nu, null);
		initDialogView(v_alter);
		Window window = dialog.getWindow();
		// 设置显示位置
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 宽度铺满，高度自适应
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示
		window.setAttributes(lp);
		dialog.setContentView(v_alter);
		dialog.show();
	}

	private void initDialogView(View view) {
		dev_iir_jidinghe_to_do_nu_gv = (GridView) view.findViewById(R.id.dev_iir_jidinghe_to_do_nu_gv);
		adapter = new SimpleListAdapter<String>(this, dataDialog, R.layout.dev_iir_jidinghe_to_do_nu_gv_widght) {

			@Override
			public void convert(CommonViewHolder holder, String item, int position) {
				PercentLinearLayout linearLayout = (PercentLinearLayout) holder.findView(R.id.jidinghe_linearlayout);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
				// Each cell is a square one fifth of the grid's width; for example, a 500 px wide
				// grid gives 100 x 100 cells.
				lp.width = dev_iir_jidinghe_to_do_nu_gv.getWidth() / 5;
				lp.height = dev_iir_jidinghe_to_do_nu_gv.getWidth() / 5;
				linearLayout.setLayoutParams(lp);
				// The blank label at position 9 keeps its slot in the grid but is not shown.
				linearLayout.setVisibility("".equals(item) ? View.INVISIBLE : View.VISIBLE);
				TextView tv = (TextView) holder.findView(R.id.jidinghe_123);
				tv.setText(item);
			}
		};
		dev_iir_jidinghe_to_do_nu_gv.setAdapter(adapter);
		dev_iir_jidinghe_to_do_nu_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean keyEvent = deviceInfoEntity.getDev_type() == SHDevType.IirDefindTelecontroller.getTypeValue();
				int type = keyEvent ? 1 : 0;
				// Position 9 is the hidden blank cell, so a tap on it sends nothing.
				if (position == 9) {
					// 空白格，不处理
				} else {
					int localKeyValue = 0;
					int keyValue = 0;
					// Keys 21 to 29 go with labels 1 to 9, 20 with 0 and 30 with -/--. For
					// example, position 4 (label "5") gives keyValue 25; 25 goes to linkServe and
					// its mapped value from iirJingdingheKeyValueLink goes to doingEvent.
					if (position < 9) {// 1-9
						localKeyValue = GlobalConstant.iirJingdingheKeyValueLink.get(position + 21);
						keyValue = position + 21;
					} else if (position == 10) {// 0
						localKeyValue = GlobalConstant.iirJingdingheKeyValueLink.get(20);
						keyValue = 20;
					} else if (position == 11) {// -/--
						localKeyValue = GlobalConstant.iirJingdingheKeyValueLink.get(30);
						keyValue = 30;
					}
					// linkServe gets the unmapped value and does nothing in this class; subclasses
					// may override it.
					linkServe(keyValue);
					doingEvent(localKeyValue, type);

				}

			}
		});
	}

	protected void linkServe(int keyValue) {

	}

	@Override
	protected void toDirOrder(int direction) {
		// Direction codes from the base class become these fixed key values, which go straight to
		// doingEvent without the iirJingdingheKeyValueLink lookup that buttons use; an unknown
		// direction leaves 0 and still sends it.
		int keyValue = 0;
		switch (direction) {
		case 0:
			keyValue = 9;// left
			break;
		case 1:
			keyValue = 7;// up

			break;
		case 2:
			keyValue = 10;// right

			break;
		case 3:
			keyValue = 8;// down

			break;
		case 4:
			keyValue = 11;// ok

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
