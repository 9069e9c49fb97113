/*
 * Stand-in home (not part of the app): the appliances the mini host drives on its bus, Midea air
 * conditioners (midea_manager) and Bulang fresh air units (bulang_manager). The phone sends the
 * appliance's whole states with a commtype; the appliance takes the settings the commtype names,
 * the host answers with its new states and pushes its status (device_manager status) a moment
 * later.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ApplianceService implements MiniHost.Service {
    /** Midea commtypes: the one setting each changes. */
    static final int TEMPERATURE = 65506;
    static final int MODE = 65507;
    static final int FAN = 65510;
    static final int ON = 65512;
    static final int OFF = 65513;
    /** A Midea model that takes every setting at once. */
    static final int ALL = 0xFFD6;
    /** The Bulang unit's one commtype: power, fan and humidifier together. */
    static final int BULANG = 1;

    /** What an appliance reports of itself before it is first set (as it leaves the factory). */
    private static final JSONObject MIDEA_OWN = JSONObject.parseObject(
            "{\"power\":\"off\",\"temp\":26,\"mode\":\"mode_auto\",\"wind_mode\":\"wind_auto\"}");
    private static final JSONObject BULANG_OWN = JSONObject.parseObject(
            "{\"power\":\"off\",\"wind_mode\":\"wind_stop\",\"humidifier\":\"off\"}");

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        if (!"control".equals(request.getString("command"))) {
            return;
        }
        JSONObject device = host.table("device").find(request.getIntValue("deviceid"));
        if (device == null) {
            replies.add(MiniHost.reply(request, "device no exit"));
            return;
        }
        JSONObject sent = DeviceService.parse(request.getString("states"));
        int type = request.getIntValue("commtype");
        boolean bulang = "bulang_manager".equals(request.getString("msg_type"));
        JSONObject now = DeviceService.parse(device.getString("states"));
        JSONObject changed = new JSONObject();
        for (String key : (bulang ? BULANG_OWN : MIDEA_OWN).keySet()) {
            if (!now.containsKey(key)) {
                changed.put(key, (bulang ? BULANG_OWN : MIDEA_OWN).get(key));
            }
        }
        if (bulang) {
            if (type == BULANG) {
                copy(sent, changed, "power", "wind_mode", "humidifier");
            }
        } else if (type == TEMPERATURE) {
            copy(sent, changed, "temp");
        } else if (type == MODE) {
            copy(sent, changed, "mode");
        } else if (type == FAN) {
            copy(sent, changed, "wind_mode");
        } else if (type == ON || type == OFF) {
            changed.put("power", type == ON ? "on" : "off");
        } else if (type == ALL) {
            copy(sent, changed, "temp", "mode", "wind_mode", "power");
        }
        DeviceService.setStates(device, changed.toJSONString());
        JSONObject reply = MiniHost.reply(request, "success");
        reply.put("deviceid", device.getIntValue("deviceid"));
        reply.put("states", device.getString("states"));
        replies.add(reply);
        DeviceService.reportLater(host, DeviceService.status(device));
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
    }
}
