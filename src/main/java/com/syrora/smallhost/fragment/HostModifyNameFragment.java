/*
 * Lets the user rename the gateway host. The name and gateway id come from the fragment arguments.
 * When no name was passed, they come from the first entry of a host-page query instead. On
 * confirm, the entered name is checked and sent to the repository. On success it goes back to the
 * target fragment through its onActivityResult, is stored in XHCAppConfig.SH_Host_Name, and the
 * back stack is popped. gatwayid is shared by the arguments, the query callback and the update
 * call.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHHostInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.List;

public class HostModifyNameFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Captured from the activity in onCreateView and used only by switchFragment.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	@ViewInject(id = R.id.etv_host_name)
	EditText etvHostName;

	@ViewInject(click = "onClick", id = R.id.btn_sure)
	Button btn_sure;
	
	
	@ViewInject(click="onClick", id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	/**
	 * Name passed in the arguments. Its emptiness decides whether initView queries the host list,
	 * and the confirm button refuses a name equal to it.
	 */
	private String host_name;
	/**
	 * Set from the "gatewayid" argument, which Bundle.getInt turns into 0 when the key is absent.
	 * The query callback may later overwrite it.
	 */
	private int gatwayid;
	
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@Override
	protected void lazyLoad() {
	}

	private void initView() {
		tvTitle.setText(R.string.edite_host_name);
		// The query runs only when no name arrived in the arguments. An empty list leaves the
		// field and gatwayid unchanged, and a failure is ignored.
		if (StringValidator.isEmptyOrNull(host_name)) {
			SmallHostRepository.getInstance().queryHostPages("0", new ResultCallback() {

				@Override
				public void onSuccess(Object object) {
					List<SHHostInfoEntity> hostlist = (List<SHHostInfoEntity>)object;
					
					if (hostlist.size() > 0) {
						gatwayid = hostlist.get(0).getGatewayid();
						etvHostName.setText(hostlist.get(0).getGatename());
					} 
					
				}

				@Override
				public void onFailure(String resultCode, final Object message) { 
				}
			}, true, 3000L, "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.getSupportFragmentManager().popBackStack();
			break;
		case R.id.btn_sure:
			final String hostname = etvHostName.getText().toString();
			// Checks run in order: empty shows a toast, an invalid name returns without a toast
			// from this method, and an unchanged name shows a toast.
			if (StringValidator.isEmptyOrNull(hostname)) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.input_ho_na));
				return;
			}
			
			if (!StringValidator.isValidName(hostname)) {
				return;
			}
			
			if (hostname.equals(host_name)) {
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.natoupdata));
				return;
			}
			
			// Uses gatwayid as it stands at click time, so a pending host query leaves the
			// argument value (or 0) in the request.
			SmallHostRepository.getInstance().updateGatewayName(gatwayid, hostname, new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					
					ToastUtil.showResToast(HostModifyNameFragment.this.context, R.string.tip_operate_succeed);
					Bundle bundle = new Bundle();
					// The field is read again at success time rather than reusing the captured
					// hostname.
					bundle.putString("host_name", etvHostName.getText().toString());
					sendResult(Activity.RESULT_OK, bundle);	
					
					XHCAppConfig.SH_Host_Name = hostname;
					context.getSupportFragmentManager().popBackStack();
				}

				@Override
				public void onFailure(String resultCode, final Object message) { 
				}
			}, true, 3000L, "");
			
			
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s_host_modify_name, container, false);
		BaseActivity.initInjectedView(this, view);
		// Assumes context is already the attached activity when the view is created.
		fragmentManager = context.getSupportFragmentManager();
		Bundle arguments = getArguments();
		if (arguments != null) {
			host_name = arguments.getString("host_name");
			gatwayid = arguments.getInt("gatewayid");
			if (!StringValidator.isEmptyOrNull(host_name)) {
				etvHostName.setText(host_name);
			}
		}
		initView();
		return view;
	}

	/**
	 * Removes this fragment, swaps the fl_s_base container to the given fragment and adds it to
	 * the back stack. Arguments are set before the commit. commitAllowingStateLoss lets the commit
	 * proceed even after the activity saved its state.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.remove(this);
		transaction.replace(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 通过目标Fragment的onActivityResult回传结果
	 */
	private void sendResult(int resultCode, Bundle bundle) {
		// Without a target fragment the result is dropped silently.
		if (getTargetFragment() == null) {
			return;
		}

		Intent intent = new Intent();
		// The receiver must read the Bundle under "host_name_change" and then the name under
		// "host_name".
		intent.putExtra("host_name_change", bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
	}
}
