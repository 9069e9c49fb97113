/*
 * Stand-in home (not part of the app): the mini host's system_manager setting (back up the
 * host's tables, or restore the last backup) and update (take a firmware file the relay offers
 * and run its version). Other system_manager commands are left to other services.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SystemService implements MiniHost.Service {
    private final Relay relay;

    public SystemService(Relay relay) {
        this.relay = relay;
    }

    public void handle(MiniHost host, JSONObject request, List<JSONObject> replies) {
        String command = request.getString("command");
        if ("setting".equals(command) && request.containsKey("backup")) {
            if (request.getIntValue("backup") == 0) {
                host.backupTables();
                replies.add(MiniHost.reply(request, "success"));
            } else {
                replies.add(MiniHost.reply(request, host.restoreTables() ? "success" : "backupfile no exit"));
            }
        } else if ("update".equals(command)) {
            String file = request.getString("filename");
            if (!relay.hasFirmware(file)) {
                replies.add(MiniHost.reply(request, "failure"));
                return;
            }
            JSONObject gateway = GatewayService.gateway(host);
            gateway.put("softwareversion", file.replace("dorsavan_", "").replace(".ipk", ""));
            HostTable.touch(gateway);
            replies.add(MiniHost.reply(request, "success"));
        }
    }
}
