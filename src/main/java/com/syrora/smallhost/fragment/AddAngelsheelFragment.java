/*
 * Overrides only the confirm click of its parent screen; every other click is passed up, and a
 * stored contact closes the activity.
 */
package com.syrora.smallhost.fragment;

import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

/**
 * Last pairing step. It registers the device, under the name given, as an alarm contact: the
 * device id as its phone, alarms by SMS off. The room grid's choice is not sent.
 */
public class AddAngelsheelFragment extends AddIirTipFragmentAddDev {
    /**
     * No-argument constructor for the system to re-create the fragment; it passes no callback.
     */
    public AddAngelsheelFragment() {}
    public AddAngelsheelFragment(FragmentChangeCallback iCallback) {
        super(iCallback);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ly_tap_right:
                // The name is trimmed, so a name of only spaces counts as empty and gets the
                // prompt toast.
                String name = addiir_dev_name.getText().toString().trim();
                if(StringValidator.isEmptyOrNull(name)){
                    ToastUtil.showResToast(context,R.string.tip_input_add_name); return;
                }
                // An invalid name stops here with no feedback from this method.
                if (!StringValidator.isValidName(name))return;
                // Passes true, 3000 and a loading text after the callback. On success it toasts
                // and finishes the hosting activity, which ends the whole add flow.
                SmallHostRepository.getInstance().addSecurityContact(name, String.valueOf(devInfo.getDeviceid()),
                        0, new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_success));
                                getActivity().finish();
                            }
                            @Override
                            public void onFailure(String s, Object object) {

                            }
                        }, true, 3000, XHCApplication.getStringResources(R.string.loading));

                break;
            default:
                // Any other view is handled by the parent class.
                super.onClick(view);
        }
    }


}
