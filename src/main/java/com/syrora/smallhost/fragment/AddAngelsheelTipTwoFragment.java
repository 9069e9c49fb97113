/*
 * Wi-Fi entry step of the pairing flow, reusing its parent's screen with new title and button
 * texts. On confirm it requires both the Wi-Fi name and the password and passes them on to
 * AddAngelsheelTipDevFragment.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;

public class AddAngelsheelTipTwoFragment extends AddIirTipFragmentTwo {
    public AddAngelsheelTipTwoFragment() {}

    public AddAngelsheelTipTwoFragment(FragmentChangeCallback iCallback) {
        super(iCallback);
    }

    @Override
    protected void initView() {
        // Runs the parent's setup first, then sets this step's button and title texts.
        super.initView();
        btn_sure.setText(XHCApplication.getStringResources(R.string.next_button_txt));
        tvTitle.setText(XHCApplication.getStringResources(R.string.angelsheel_link_wifi));
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_sure:
                // An empty password is rejected too, so an open network cannot pass this step.
                if(StringValidator.isEmptyOrNull(getWifiNa())||StringValidator.isEmptyOrNull(getWifiPd())){
                    ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.tip_cannot_empty));
                    return;
                }
                Bundle bundle = new Bundle();
                // The keys wifi_na and wifi_pd are the ones AddAngelsheelTipDevFragment reads in
                // getIntentData.
                bundle.putString("wifi_na", getWifiNa());
                bundle.putString("wifi_pd", getWifiPd());
                try {
                    iCallback.addFragmentChange(this, AddAngelsheelTipDevFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Other views go to the parent's handler.
                super.onClick(view);
        }
    }

}
