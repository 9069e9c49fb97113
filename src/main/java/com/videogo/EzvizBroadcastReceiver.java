package com.videogo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrora.smallhost.activity.S_DevModifyActivity;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.videogo.ui.adddevice.AddDeviceActivity;
import com.videogo.ui.util.ActivityUtils;

/**
 * The app's receiver of the camera cloud SDK's broadcasts, under the package XHCApplication names
 * it in. A sign-in that the camera add screen started (is_dorsavan_control) goes on to the SDK's
 * add step; a camera the SDK added to the account is then named and put in a room by the user, and
 * stored on the host (DevAddFragment with is_add_camera).
 */
public class EzvizBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ActivityUtils.OAUTH_SUCCESS_ACTION.equals(action)) {
            // A sign-in from the live view (a camera tapped while signed out) stays where it is.
            if (XHCApplication.is_dorsavan_control) {
                XHCApplication.is_dorsavan_control = false;
                context.startActivity(new Intent(context, AddDeviceActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (AddDeviceActivity.ADD_DEVICE_SUCCESS_ACTION.equals(action)) {
            SHDeviceInfoEntity camera = new SHDeviceInfoEntity();
            camera.setDev_type(SHDevType.Camera.getTypeValue());
            camera.setExtreadd(intent.getStringExtra(AddDeviceActivity.EXTRA_DEVICE_SERIAL));
            Bundle bundle = new Bundle();
            bundle.putSerializable("dev_info_entity", camera);
            bundle.putBoolean("is_modify", true);
            bundle.putBoolean("is_add_camera", true);
            context.startActivity(new Intent(context, S_DevModifyActivity.class).putExtra("dev_bundle", bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
