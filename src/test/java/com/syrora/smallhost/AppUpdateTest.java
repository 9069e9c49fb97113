package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.xiaomi.market.sdk.b;
import com.xiaomi.market.sdk.c;

import org.junit.Test;

/** Job 7: the app's version and an update of the app offered by the update service. */
public class AppUpdateTest extends HostTestCase {

    @Test
    public void aNewerAppIsOfferedForDownload() {
        b update = new b();
        update.versionCode = 2;
        update.versionName = "1.1";
        update.c = 5 * 1024 * 1024;
        update.updateLog = "Faster scenes";
        c.setLocalUpdate(update);
        Activity main = openMainOnHost();
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_system_info);
        assertEquals("1.0", ((TextView) view(hub, R.id.tv_app_version)).getText().toString());
        String offer = ((TextView) await(R.id.tv_updata_info)).getText().toString();
        assertTrue(offer, offer.contains("1.1") && offer.contains("5.0 MB") && offer.contains("Faster scenes"));
        assertEquals(string(R.string.to_updata), textOf(hub, R.id.tv_app_updata));
        clickShown(R.id.btn_updata_download);
        assertEquals(string(R.string.tip_downloading), toastText());
    }
}
