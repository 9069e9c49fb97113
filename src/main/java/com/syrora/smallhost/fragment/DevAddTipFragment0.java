/*
 * Runs the first step of an add flow that works on the host's Zigbee network. It shows a title, a
 * switch and a Next button. If remote chat is disabled, it asks the host for the network state and
 * shows the reply's "func_command" on the switch. Flipping the switch sends "on" or "off" and then
 * shows the host's answer. When remote chat is enabled, the switch is refused and forced off. Next
 * hides this fragment and pushes DevAddTipFragment1 on the back stack, and the left tab pops back.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddTipFragment0 extends BaseFragment implements View.OnClickListener{

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	
	@ViewInject(click="onClick",id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	@ViewInject(click="onClick",id = R.id.btn_dev_next)
	Button btnNext;
	
	@ViewInject(click="onClick",id = R.id.cb_dev_net_state)
	CheckSwitchButton switchButton;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_s_dev_add_tip0, container, false);
		BaseActivity.initInjectedView(this, inflaterView);
		// switchFragment uses this manager, so it must be set before any Next click can reach that
		// method.
		fragmentManager = context.getSupportFragmentManager();
		initView();
		return inflaterView;
	}
	
	private void initView(){
		tvTitle.setText(XHCApplication.getStringResources(R.string.zig_add));
		// The switch starts off before its listener is attached, so this first state cannot take
		// the command path below.
		switchButton.setSwitchStatus(false);
		Log.i("eee", "-----------zi---"+switchButton.isChecked());
		switchButton
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				Log.i("eee", "-----------zi1---"+switchButton.isChecked());
				
				// A command is sent only when remote chat is disabled; otherwise the else branch
				// shows the LAN alert and turns the switch off.
				if(!SHSocketService.isRemoteChatEnabled()){
					String command;
					if (checked) {
						command = "on";
					}
					else {
						command = "off";
					}
					SmallHostRepository.getInstance().sendZigbeeCommand(command, new ResultCallback() {
						
						@Override
						public void onSuccess(Object object) {
							String result = (String) object;
							try {
								JSONObject obj = new JSONObject(result);
								// Only a reply that carries "func_command" moves the switch, and
								// any value other than "on" shows it off. The success toast
								// appears even when the key is missing or the JSON fails to parse.
								if (obj.has("func_command")) {
									String status = obj.getString("func_command");
									if ("on".equals(status)) {
										switchButton.setSwitchStatus(true);
									}
									else {
										switchButton.setSwitchStatus(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ToastUtil.showResToast(context, R.string.tip_operate_succeed);
						}
						
						@Override
						public void onFailure(String type, Object object) {
							// The host kept its network as it was, so the switch shows that again.
							switchButton.setSwitchStatus(!checked);
							ToastUtil.showResToast(context, R.string.tip_operate_failure);
						}
					}, true, 3000, "");
				}else {
					ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.alert_lan));
					switchButton.setSwitchStatus(false);
				}
			}
		});
		// In remote mode there is no state query, so the switch stays off as set above.
		if(!SHSocketService.isRemoteChatEnabled()){			
			SmallHostRepository.getInstance().checkZigbeeNetwork(new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jsonObject = new JSONObject(object.toString());
						String status = jsonObject.getString("func_command");
						// Only an exact "off" reads as off, so a value such as "on" or "" shows
						// the switch on. This default is the opposite of the toggle reply handler.
						// A failed query leaves the switch off.
						if ("off".equals(status)) {
							switchButton.setSwitchStatus(false);
						}
						else {
							switchButton.setSwitchStatus(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String type, Object object) {
					
				}
			}, 
				false, 3000, "");
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			// Popping the back stack shows whatever screen pushed this one.
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_dev_next:
			switchFragment(new DevAddTipFragment1(),null);
			break;
		default:
			break;
		}		
	}

	@Override
	protected void lazyLoad() {
		
	}
	
	/** Fragment切换方法*/
	public void switchFragment(Fragment fragment, Bundle bundle) {
		// The fragment is hidden, not replaced, so its view and switch state survive and return on
		// back. Arguments are set before the commit runs. commitAllowingStateLoss still commits
		// after the activity has saved its state, and the change may be lost if that state is
		// restored.
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}
}
