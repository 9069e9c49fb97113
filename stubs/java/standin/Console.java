/*
 * Stand-in home (not part of the app): lines typed while it runs alone (`java standin.Home`) that
 * make the home act as the tests do: a sensor fires, a device reports states, the timer linkages of
 * a time run, a scene panel's key is pressed, the relay sends a notice to a phone.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;

public class Console {
    static final String HELP = "Commands: sensor <name> | trigger <deviceid> | report <deviceid> <states JSON>"
            + " | time <monday..sunday> <hh:mm> | panel <name> | press <deviceid> <key>"
            + " | notice 1044|1045|1101 <account> <from account>"
            + " | notice 1102 <account> <host mac> | notice 1103 <account> <host mac> on|off"
            + " | notice 1104 <account> <from account> yes|no";

    /** Runs the typed commands until the input ends, then keeps the home running. */
    static void run(Home home) throws Exception {
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                System.out.println(command(home, line.trim().split("\\s+")));
            } catch (RuntimeException e) {
                System.out.println(HELP);
            }
        }
        Thread.currentThread().join();
    }

    private static String command(Home home, String[] words) {
        if ("sensor".equals(words[0])) {
            int room = home.host.table("room").rows().get(0).getIntValue("roomid");
            JSONObject sensor = home.addDevice(words[1], 0xe0, room, "{}");
            sensor.put("security_mode", 15);
            sensor.put("warmtype", 1);
            return "sensor " + sensor.getIntValue("deviceid") + " alarms in every armed mode";
        }
        if ("trigger".equals(words[0])) {
            return SecurityService.trigger(home.host, Integer.parseInt(words[1])) ? "alarm sent" : "no alarm in this mode";
        }
        if ("report".equals(words[0])) {
            home.linkages.deviceReports(Integer.parseInt(words[1]), words[2]);
            return "reported; the linkages waiting on it have run";
        }
        if ("time".equals(words[0])) {
            String[] time = words[2].split(":");
            home.linkages.runTimers(DayOfWeek.valueOf(words[1].toUpperCase()), Integer.parseInt(time[0]),
                    Integer.parseInt(time[1]));
            return "the timer linkages due then have run";
        }
        if ("panel".equals(words[0])) {
            int room = home.host.table("room").rows().get(0).getIntValue("roomid");
            JSONObject panel = home.addDevice(words[1], 0x0c, room, "{\"keynum\":4}");
            return "scene panel " + panel.getIntValue("deviceid") + " with 4 keys";
        }
        if ("press".equals(words[0])) {
            return home.pressPanelKey(Integer.parseInt(words[1]), Integer.parseInt(words[2])) ? "done" : "the key is bound to nothing";
        }
        if (!"notice".equals(words[0])) {
            return HELP;
        }
        Relay relay = home.relay;
        int phones;
        switch (Integer.parseInt(words[1])) {
        case 1044:
            phones = relay.sendWaitingRequests(words[2], words[3]);
            break;
        case 1045:
            phones = relay.sendShareRequest(words[2], words[3]);
            break;
        case 1101:
            phones = relay.sendFriendRequest(words[2], words[3]);
            break;
        case 1102:
            phones = relay.unbindHost(words[2], words[3]);
            break;
        case 1103:
            phones = relay.sendHostOnline(words[2], words[3], "on".equals(words[4]));
            break;
        case 1104:
            phones = relay.sendFriendAnswer(words[2], words[3], "yes".equals(words[4]));
            break;
        default:
            return HELP;
        }
        return "sent to " + phones + " phone(s)";
    }
}
