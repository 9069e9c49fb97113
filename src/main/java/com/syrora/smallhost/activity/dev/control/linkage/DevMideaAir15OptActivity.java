/*
 * Reuses the Midea air screen inherited from MideaAirControl15Activity to pick a setting for later
 * use. The right title button is shown, and tapping it returns devInfo with result code 2 under
 * "dev_info_return" and closes the screen.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DevMideaAir15OptActivity extends MideaAirControl15Activity {
    @Override
    protected void initDefine() {
        ly_tap_right.setVisibility(View.VISIBLE);
        ly_tap_right.setOnClickListener(this);
        devInfo.setControltype(SHDevControl.MideaTpye.getTypeValue());
    }

    @Override
    protected void onEvent(View view) {
        int id = view.getId();
        if (id == R.id.ly_tap_right) {
            devInfo.setControltype(SHDevControl.MideaTpye.getTypeValue());
            setResult(2, new Intent().putExtra("dev_info_return", devInfo));
            finish();
        }
    }

    @Override
    protected void regulate() {
        try {
            // Hands updataView the stored states wrapped as {"states": ...}. If a JSONException
            // occurs, updataView is not called at all.
            updataView(new JSONObject().put("states", devInfo.getStates()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
