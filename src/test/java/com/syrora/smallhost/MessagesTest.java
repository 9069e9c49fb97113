/*
 * Covers the two routes by which notices reach the app. Two air sensors report readings, and the
 * message list must show one named, described alert row per sensor. The relay then pushes online,
 * friend, share and unbind notices to the logged-in phone, and the test waits for the matching
 * broadcast, toast or reply the app sends back to the relay.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.S_MsgAirnutRcvActivity;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.XHCAppConfig;

import org.junit.Test;

import standin.Home;

public class MessagesTest extends SecurityTestCase {
    @Test
    public void airQualityAlertsOfEachSensorReachTheMessageList() {
        Activity main = openMainOnHost();
        onTop(main);
        JSONObject bedroom = home.addDevice("Bedroom air", AIR_SENSOR, 1, "{}");
        JSONObject kitchen = home.addDevice("Kitchen air", AIR_SENSOR, 1, "{}");
        click(main, R.id.fy_news);
        Activity messages = next(main);
        // Readings are reported only after the host has received a request containing
        // "security":3. The list is then closed, so the later open shows a new list.
        waitUntil("the devices loaded", () -> home.host.received.toString().contains("\"security\":3"));
        messages.finish();

        // Bedroom's PM2.5 of 150 and Kitchen's CO2 of 1500 are the readings expected to raise
        // their alerts.
        report(bedroom, "{\"mac\":\"a1\",\"t\":\"21\",\"pm25\":\"150\",\"co2\":\"400\",\"ch2o\":\"0.01\"}");
        report(kitchen, "{\"mac\":\"a2\",\"t\":\"23\",\"pm25\":\"20\",\"co2\":\"1500\",\"ch2o\":\"0.01\"}");
        click(main, R.id.fy_news);
        messages = next(main);
        assertEquals(S_MsgAirnutRcvActivity.class, messages.getClass());
        ListView list = messages.findViewById(R.id.lv_msg_list);
        // A row can show the text null as its name, so the wait also requires both names to be
        // filled in.
        waitUntil("both alerts named", () -> rows(list) == 2 && !rowText(list, 0, R.id.tv_dev_name).trim().equals("null")
                && !rowText(list, 1, R.id.tv_dev_name).trim().equals("null"));
        // The test does not fix the row order, so all four texts are joined and searched. The
        // joined string doubles as the failure message.
        String shown = rowText(list, 0, R.id.tv_dev_name) + rowText(list, 0, R.id.tv_dev_state)
                + rowText(list, 1, R.id.tv_dev_name) + rowText(list, 1, R.id.tv_dev_state);
        assertTrue(shown, shown.contains("Bedroom air") && shown.contains("PM2.5" + string(R.string.env_bad)));
        assertTrue(shown, shown.contains("Kitchen air") && shown.contains(string(R.string.high_co22)));
    }

    @Test
    public void theRelaysNoticesReachTheApp() {
        Activity main = openMainOnHost();
        String account = Home.DEMO_ACCOUNT;
        String mac = home.host.mac;
        // Polled until sendHostOnline returns 1, which the wait takes as the phone's session being
        // on the relay. The online flag in XHCAppConfig is awaited after that.
        waitUntil("the phone logged in to the relay", () -> home.relay.sendHostOnline(account, mac, true) == 1);
        waitUntil("the host seen online", XHCAppConfig::isIs_remote_online);

        home.relay.sendFriendRequest(account, "13900000000");
        home.relay.sendWaitingRequests(account, "13900000000");
        // The friend request and the waiting requests each arrive as one RCV_REMOTE_MSG broadcast,
        // so the count reaches 2.
        waitUntil("both requests handed on", () -> broadcasts(GlobalConstant.RCV_REMOTE_MSG) == 2);

        home.relay.sendShareRequest(account, "13900000000");
        waitUntil("the share request answered", () -> relayGot(1045));

        home.relay.sendFriendAnswer(account, "13900000000", true);
        waitUntil("the answer acknowledged", () -> relayGot(1104));

        home.relay.unbindHost(account, mac);
        // Unbinding shows authority_no followed by the host mac as a toast, and the app then
        // answers the relay with cmd 1102.
        waitUntil("the removed access shown", () -> (string(R.string.authority_no) + mac).equals(toastText()));
        waitUntil("the removal acknowledged", () -> relayGot(1102));
    }

    /**
     * True when any message the relay has received so far carries the given cmd. It never waits,
     * so callers poll it through waitUntil.
     */
    private boolean relayGot(int cmd) {
        return home.relay.received.stream().anyMatch(msg -> msg.getIntValue("cmd") == cmd);
    }
}
