/*
 * Overrides the inherited keepKey hook to store the selected remote key as scene data. The control
 * JSON is built from the inherited ip, keyFile, dev_id, tag and key values, then set on
 * deviceInfoEntity and on a new SHSceneDevSetEntity. The device is returned with result code 2
 * under "dev_info_return".
 */
package com.syrora.smallhost.activity.dev.control.linkage;

import android.content.Intent;

import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.entity.SHSceneDevSetEntity;
import com.syrora.smallhost.tool.JsonMessages;

public class IirDevLinkOptAudActivity extends IirDevLinkageOptAudActivity {

    @Override
    protected void keepKey() {
        Intent data = new Intent();
        String str = "";
        // Tag 0 builds the key-file form with keyFile and dev_id, and tag 1 the form with device
        // id and net address. The four zeros fill the slots that carry air mode, power,
        // temperature and wind elsewhere. Any other tag stores an empty string.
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

        // Scene control id and scene id are copied only when the device already had a scene entry.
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
