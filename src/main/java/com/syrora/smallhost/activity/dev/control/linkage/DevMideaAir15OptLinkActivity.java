/*
 * Extends the Midea option screen for scene entries. When devInfo already holds a scene entity,
 * the air settings saved in it are restored. On confirm, devInfo is returned carrying a fresh
 * SHSceneDevSetEntity built from its current id, name, room and states. The wind, mode, temp and
 * power fields and their arrays are inherited.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;
import android.view.View;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class DevMideaAir15OptLinkActivity extends DevMideaAir15OptActivity {

    @Override
    protected void initDefine() {
        ly_tap_right.setVisibility(View.VISIBLE);
        ly_tap_right.setOnClickListener(this);
        devInfo.setControltype(SHDevControl.MideaTpye.getTypeValue());

        if (devInfo.getSceneDevSetEntity() != null) {
            try {
                JSONObject jo = new JSONObject(
                        devInfo.getSceneDevSetEntity().getStates());

                // Fields are set in the order wind, mode, temp, power. A missing key or wrong type
                // throws, which leaves the earlier fields changed and skips the later ones and
                // updateView.
                wind = posInArray(windArray, jo.getString("wind_mode"));

                mode = posInArray(modeArray, jo.getString("mode"));

                currentTemp = jo.getInt("temp");

                power = posInArray(powerArray, jo.getString("power"));

                updateView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onEvent(View view) {
        int id = view.getId();
        if (id == R.id.ly_tap_right) {
            devInfo.setControltype(SHDevControl.MideaTpye.getTypeValue());

            Intent data = new Intent();
            SHSceneDevSetEntity sceneDevSet = new SHSceneDevSetEntity();

            sceneDevSet.setDeviceid(devInfo.getDeviceid());
            sceneDevSet.setControltype(devInfo.getControltype());
            sceneDevSet.setDevicename(devInfo.getDevicename());
            sceneDevSet.setStates(devInfo.getStates());
            sceneDevSet.setRoomid(devInfo.getRoomid());

            // Keeps the scene control id and scene id of an entry being edited, so it stays tied
            // to the same scene. A new entry leaves them unset.
            if (devInfo.getSceneDevSetEntity() != null) {
                sceneDevSet.setScenecontrolid(devInfo.getSceneDevSetEntity()
                        .getScenecontrolid());
                sceneDevSet.setSceneid(devInfo.getSceneDevSetEntity()
                        .getSceneid());
            }

            devInfo.setSceneDevSetEntity(sceneDevSet);

            data.putExtra("dev_info_return", devInfo);

            setResult(2, data);
            finish();
        }
    }
}
