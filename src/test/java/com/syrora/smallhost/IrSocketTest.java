package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;

import org.junit.Test;

/** The IR socket: adding it to the home, and its own screen (the IR hub). */
public class IrSocketTest extends IrTestCase {

    @Test
    public void theHubShowsTheRoomAndSwitchesItsOutlet() {
        home.irSocket.temperature = 27;
        home.irSocket.humidity = 61;
        Activity main = openMainWithIrSocket();
        click(main, R.id.ly_main_dev_control);
        Activity rooms = next(main);
        ListView devices = rooms.findViewById(R.id.lv_dev_list);
        waitUntil("the room's devices", () -> devices.getCount() == 3);
        for (int i = 0; i < devices.getCount(); i++) {
            if ("IR socket".equals(((SHDeviceInfoEntity) devices.getItemAtPosition(i)).getDevicename())) {
                clickRow(devices, i);
            }
        }
        Activity hub = waitNext(rooms);
        assertEquals(IirControlActiviy.class, hub.getClass());
        waitUntil("the room's temperature", () -> "27".equals(text(hub, R.id.dev_iir_temperature)));
        assertEquals("61", text(hub, R.id.dev_iir_humidity));

        click(hub, R.id.dev_iir_power_ll);
        waitUntil("the outlet to switch off", () -> "off".equals(home.irSocket.power));
        ImageView power = hub.findViewById(R.id.dev_iir_power_ig);
        waitUntil("the power icon to show off",
                () -> shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.dev_iir_power_off);
    }
}
