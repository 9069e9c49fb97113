/*
 * Reuses the name-and-room screen of AddIirTipFragmentAddDev for a camera: the confirm tap
 * registers a new IP camera device with the chosen name and room instead of updating an existing
 * one, and every other tap falls through to the parent.
 */
package com.syrora.smallhost.fragment;

import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.wsdk.DeviceCredentials;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraingFragment extends AddIirTipFragmentAddDev {

	public AddCameraingFragment() {
		super();
	}

	public AddCameraingFragment(FragmentChangeCallback iCallback) {
		super(iCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tap_right:
			// Trimmed, so a name of only spaces counts as empty.
			final String name = addiir_dev_name.getText().toString().trim();

			if (StringValidator.isEmptyOrNull(name)) {
				ToastUtil.showResToast(context, R.string.tip_input_add_name);
				return;
			}
			// An invalid name stops here with no toast from this method.
			if (!StringValidator.isValidName(name)) {
				return;
			}
			// If put throws, the error is only printed and jo is sent with whatever it already
			// holds.
			final JSONObject jo = new JSONObject();
			try {
				jo.put("dev_pd", DeviceCredentials.password);
				jo.put("dev_na", DeviceCredentials.user);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The camera is registered with extreadd, which the Wi-Fi step filled with devId, and
			// its user and password in states, where IPCameraActivity reads them. The room is the
			// one at roomPositon, which is 0 until a room is tapped.
			if (roomArray == null || roomPositon >= roomArray.size()) {
				return;
			}
			// Unlike the parent, no ipaddr is read from states and no UDP message is sent after
			// success.
			SmallHostRepository.getInstance().addDeviceDefaultKey(name, devInfo.getExtreadd(), SHDevType.IP_Camera.getTypeValue(),
					roomArray.get(roomPositon).getRoomid(), jo.toString(), new ResultCallback() {
						@Override
						public void onFailure(String message, Object data) {
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_fail));
						}

						@Override
						public void onSuccess(Object data) {
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_success));
							// Finishing the host activity closes the whole add flow.
							getActivity().finish();
						}
					}, true, 3 * 1000L, XHCApplication.getStringResources(R.string.loading));

			break;

		default:
			// The back tap and any other view are handled by the parent.
			super.onClick(v);
			break;
		}

	}

}
