/*
 * Variant of the Midea air-conditioner control screen whose regulate step sets the Midea control
 * type on the device and sends it through SmallHostRepository.controlMideaDevice. On success it
 * refreshes the view with the returned string through updataView, and a failure is ignored. The
 * request is started inside a block synchronized on devInfo.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.MideaAirControlActivity;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;

public class MideaAirControl15Activity extends MideaAirControlActivity {

    @Override
    protected void regulate() {
        devInfo.setControltype(SHDevControl.MideaTpye.getTypeValue());
        // 数据交互锁
        synchronized (devInfo) {
            SmallHostRepository.getInstance().controlMideaDevice(devInfo, new ResultCallback() {
                @Override
                public void onFailure(String errorMsg, Object obj) {

                }

                @Override
                public void onSuccess(Object obj) {
                    updataView((String) obj);
                }
            }, true, XHCApplication.getStringResources(R.string.loading), 3000L, false);
        }
    }
}
