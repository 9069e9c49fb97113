/*
 * Stand-in home (not part of the app): the mini host's own settings. gateway_manager: the gateway
 * row (name, home Wi-Fi, versions) and the host password; wifi_manager: the home Wi-Fi the host
 * joins (and the relay it reaches there) and the password of its own hotspot.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GatewayService implements MiniHost.Service {

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        if ("wifi_manager".equals(request.getString("msg_type"))) {
            wifi(host, command, request, replies);
            return;
        }
        JSONObject gateway = gateway(host);
        if ("query".equals(command)) {
            replies.addAll(host.table("gateway").pages(request, DeviceService.changedSince(host.table("gateway").rows(), request)));
        } else if ("setting".equals(command)) {
            if (request.getIntValue("gatewayid") != gateway.getIntValue("gatewayid")) {
                replies.add(MiniHost.reply(request, "no gateway"));
                return;
            }
            host.gatename = request.getString("gatename");
            gateway.put("gatename", host.gatename);
            HostTable.touch(gateway);
            JSONObject reply = MiniHost.reply(request, "success");
            reply.put("gatename", host.gatename);
            replies.add(reply);
        } else if ("modify".equals(command)) {
            if (!host.passwordMd5().equals(request.getString("oldpasswd"))) {
                replies.add(MiniHost.reply(request, "password error"));
                return;
            }
            host.setPasswordMd5(request.getString("passwd"));
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    private static void wifi(MiniHost host, String command, JSONObject request, List<JSONObject> replies) {
        if ("setting".equals(command)) {
            JSONObject gateway = gateway(host);
            gateway.put("ssid", request.getString("ssid"));
            HostTable.touch(gateway);
            host.uplinkPassword = request.getString("password");
            host.relayAddress = request.getString("server_ip") + ":" + request.getString("server_port");
            replies.add(MiniHost.reply(request, "success"));
        } else if ("update".equals(command)) {
            host.apPassword = request.getString("password");
            replies.add(MiniHost.reply(request, "success"));
        }
    }

    /** The host's gateway row, made from the host at first use (no home Wi-Fi yet). */
    public static JSONObject gateway(MiniHost host) {
        HostTable table = host.table("gateway");
        synchronized (table) {
            if (table.rows().isEmpty()) {
                JSONObject row = new JSONObject();
                row.put("gatename", host.gatename);
                row.put("ssid", "");
                row.put("hardwraeversion", "1.0");
                row.put("softwareversion", "v1.0.0");
                row.put("zigbeeversion", "2.1");
                row.put("slave_flag", 0);
                table.add(row);
            }
            return table.rows().get(0);
        }
    }
}
