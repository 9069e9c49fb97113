/*
 * Provides the inherited keepKey step: it turns the chosen key values into a control JSON string
 * and saves it as the device states. The device is wrapped in a new SHSceneDevSetEntity and
 * returned under "dev_info_return" with result code 2 before the screen closes.
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;

import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.tool.JsonMessages;

public class IirDevLinkOptDvdActivity extends IirDevLinkageOptDvdActivity {

    @Override
    protected void keepKey() {

        Intent data = new Intent();
        String str = "";
        // With tag 0 the JSON names keyFile and dev_id, and with tag 1 the device id and net
        // address. Both pass 0 for the four air-conditioner slots ahead of iKeyValue and
        // iKeyValueThree. Other tags leave str empty.
        if (tag == 0)
            str = JsonMessages.buildKeyFileControlJson(ip, keyFile, dev_id,
                    0, 0, 0, 0, iKeyValue, iKeyValueThree);
        else if (tag == 1) {
            str = JsonMessages
                    .buildDeviceControlJson(ip,
                            deviceInfoEntity.getDeviceid(),
                            deviceInfoEntity.getNetaddr(), 0, 0, 0, 0,
                            iKeyValue, iKeyValueThree);
        }
        deviceInfoEntity.setStates(str);
        deviceInfoEntity.setControltype(SHDevControl.IirControl.getTypeValue());

        // The fresh entry reuses the scene control id and scene id of an existing entry, so
        // editing keeps its scene link.
        SHSceneDevSetEntity sceneDevSet = new SHSceneDevSetEntity();
        sceneDevSet.setDeviceid(deviceInfoEntity.getDeviceid());
        sceneDevSet.setControltype(deviceInfoEntity.getControltype());
        sceneDevSet.setDevicename(deviceInfoEntity.getDevicename());
        sceneDevSet.setStates(deviceInfoEntity.getStates());
        sceneDevSet.setRoomid(deviceInfoEntity.getRoomid());
        if (deviceInfoEntity.getSceneDevSetEntity() != null) {
            sceneDevSet.setScenecontrolid(deviceInfoEntity
                    .getSceneDevSetEntity().getScenecontrolid());
            sceneDevSet.setSceneid(deviceInfoEntity.getSceneDevSetEntity()
                    .getSceneid());
        }
        deviceInfoEntity.setSceneDevSetEntity(sceneDevSet);
        data.putExtra("dev_info_return", deviceInfoEntity);
        setResult(2, data);
        finish();
    }
}
