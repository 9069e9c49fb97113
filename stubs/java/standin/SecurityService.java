/*
 * Stand-in home (not part of the app): the mini host's security — the four security modes
 * (security_mode_change), the alarm contacts and the alarm history (security_manager) and the
 * global alarm settings (system_manager query / modify of globalsetting). A sensor that fires
 * (trigger, a call for tests and people) while the active mode is one it alarms in is written to
 * the history and pushed to the phones as a device_manager status with states.warmvalue.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecurityService implements MiniHost.Service {
    /** Mode values, one bit each, as a sensor's security_mode holds them; DISARM alarms nothing. */
    static final int HOME = 1, AWAY = 2, SLEEP = 4, DISARM = 8;

    /** Adds the host's modes (disarmed) and its global settings, and serves its three msg_types. */
    public static SecurityService install(MiniHost host) {
        SecurityService service = new SecurityService();
        String[] names = { "At home", "Away", "Sleep", "Disarm" };
        int[] values = { HOME, AWAY, SLEEP, DISARM };
        for (int i = 0; i < names.length; i++) {
            JSONObject mode = new JSONObject();
            mode.put("securitymodename", names[i]);
            mode.put("securitymodevalue", values[i]);
            mode.put("isoff", values[i] == DISARM ? 1 : 0);
            host.table("securitymode").add(mode);
        }
        JSONObject setting = new JSONObject();
        setting.put("securitytime", 0);
        setting.put("warmtime", 180);
        setting.put("hostvoice", 1);
        host.table("globalsetting").add(setting);
        host.register("security_mode_change", service);
        host.register("security_manager", service);
        host.register("system_manager", service);
        return service;
    }

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String type = request.getString("msg_type");
        String command = request.getString("command");
        if ("security_mode_change".equals(type)) {
            modes(host, command, request, replies);
        } else if ("security_manager".equals(type)) {
            if ("querydevice".equals(command) || "deletedevice".equals(command)) {
                history(host, command, request, replies);
            } else {
                contacts(host, command, request, replies);
            }
        } else if ("globalsetting".equals(request.getString("tablename")) || "modify".equals(command)) {
            settings(host, command, request, replies);
        }
    }

    private static void modes(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable modes = host.table("securitymode");
        if ("query".equals(command)) {
            replies.addAll(modes.pages(request, DeviceService.changedSince(modes.rows(), request)));
        } else if ("modify".equals(command)) {
            JSONObject mode = modes.find(request.getIntValue("securitymodeid"));
            String password = request.getString("password");
            if (mode == null) {
                replies.add(MiniHost.reply(request, "no mode"));
            } else if (password != null ? !MiniHost.md5(host.password).equals(password)
                    : mode.getIntValue("securitymodevalue") == DISARM) {
                replies.add(MiniHost.reply(request, "password error"));
            } else {
                for (JSONObject other : modes.rows()) {
                    other.put("isoff", other == mode ? 1 : 0);
                    HostTable.touch(other);
                }
                JSONObject reply = MiniHost.reply(request, "success");
                reply.put("securitymodeid", mode.getIntValue("securitymodeid"));
                replies.add(reply);
            }
        } else if ("setting".equals(command)) {
            JSONObject device = host.table("device").find(request.getIntValue("deviceid"));
            if (device == null) {
                replies.add(MiniHost.reply(request, "no device"));
                return;
            }
            for (String key : new String[] { "security_mode", "warmtype", "warmtime" }) {
                device.put(key, request.getIntValue(key));
            }
            HostTable.touch(device);
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    private static void contacts(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable contacts = host.table("securitycontact");
        if ("query".equals(command)) {
            replies.addAll(contacts.pages(request, DeviceService.changedSince(contacts.rows(), request)));
        } else if ("add".equals(command) || "update".equals(command)) {
            JSONObject contact = "add".equals(command) ? new JSONObject() : contacts.find(request.getIntValue("contactid"));
            if (contact == null) {
                replies.add(MiniHost.reply(request, "no contact"));
                return;
            }
            for (JSONObject other : contacts.rows()) {
                if (other != contact && other.getString("phone").equals(request.getString("phone"))) {
                    replies.add(MiniHost.reply(request, "phone exit"));
                    return;
                }
            }
            contact.put("contactname", request.getString("contactname"));
            contact.put("phone", request.getString("phone"));
            contact.put("isoff", request.getIntValue("isoff"));
            if ("add".equals(command)) {
                contacts.add(contact);
            } else {
                HostTable.touch(contact);
            }
            JSONObject reply = MiniHost.reply(request, "success");
            reply.putAll(contact);
            replies.add(reply);
        } else if ("delete".equals(command)) {
            replies.add(MiniHost.reply(request, contacts.remove(request.getIntValue("contactid")) ? "success" : "no contact"));
        }
    }

    /**
     * querydevice: one page of the history, newest first, from the row at offset (the records the
     * phone already shows); deletedevice: one record, or all when no historyid is given.
     */
    private static void history(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable history = host.table("history");
        if ("querydevice".equals(command)) {
            List<JSONObject> rows = history.rows();
            Collections.reverse(rows);
            int offset = Math.min(Math.max(request.getIntValue("offset"), 0), rows.size());
            List<JSONObject> page = new ArrayList<JSONObject>(rows.subList(offset,
                    Math.min(offset + HostTable.PAGE_SIZE, rows.size())));
            JSONObject reply = MiniHost.reply(request, "success");
            reply.put("curpage", rows.isEmpty() ? 0 : offset / HostTable.PAGE_SIZE + 1);
            reply.put("totalpage", (rows.size() + HostTable.PAGE_SIZE - 1) / HostTable.PAGE_SIZE);
            reply.put("historylist", page);
            replies.add(reply);
        } else if (!request.containsKey("historyid")) {
            history.clear();
            replies.add(MiniHost.reply(request, "success"));
        } else {
            replies.add(MiniHost.reply(request, history.remove(request.getIntValue("historyid")) ? "success" : "no record"));
        }
    }

    private static void settings(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        HostTable settings = host.table("globalsetting");
        if ("query".equals(command)) {
            replies.addAll(settings.pages(request, DeviceService.changedSince(settings.rows(), request)));
        } else if ("modify".equals(command)) {
            JSONObject setting = settings.find(request.getIntValue("globalsettingid"));
            if (setting == null) {
                replies.add(MiniHost.reply(request, "no setting"));
                return;
            }
            for (String key : new String[] { "securitytime", "warmtime", "hostvoice" }) {
                setting.put(key, request.getIntValue(key));
            }
            HostTable.touch(setting);
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    /** The mode now active (isoff 1). */
    public static JSONObject activeMode(MiniHost host) {
        for (JSONObject mode : host.table("securitymode").rows()) {
            if (mode.getIntValue("isoff") == 1) {
                return mode;
            }
        }
        return null;
    }

    /**
     * A sensor fires. When the active mode is one it alarms in, the host records it and pushes
     * its status with warmvalue; returns whether it alarmed.
     */
    public static boolean trigger(MiniHost host, int deviceId) {
        JSONObject device = host.table("device").find(deviceId);
        JSONObject mode = activeMode(host);
        if (device == null || mode == null || mode.getIntValue("securitymodevalue") == DISARM
                || (device.getIntValue("security_mode") & mode.getIntValue("securitymodevalue")) == 0) {
            return false;
        }
        JSONObject record = new JSONObject();
        record.put("deviceid", deviceId);
        record.put("devicename", device.getString("devicename"));
        record.put("securitytype", device.getIntValue("warmtype"));
        host.table("history").add(record);
        JSONObject status = DeviceService.status(device);
        JSONObject states = JSONObject.parseObject(device.getString("states"));
        states = states == null ? new JSONObject() : states;
        states.put("warmvalue", 1);
        status.put("states", states.toJSONString());
        status.put("updatetime", record.getString("updatetime"));
        host.push(status);
        return true;
    }
}
