/*
 * Offers a newer app version, then opens System info through openSystemInfoWithUpdate. One test
 * downloads the offered package and checks the install intent. The other declines and checks that
 * nothing is downloaded or launched.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.xiaomi.market.sdk.b;
import com.xiaomi.market.sdk.c;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the app's version and an update of the app offered by the update service. */
public class AppUpdateTest extends HostTestCase {
    /**
     * These bytes are written as the offered package and later compared with the file the
     * installer is pointed at, to prove the download carried them unchanged.
     */
    private final byte[] offeredPackage = "the package of version 1.1".getBytes(StandardCharsets.UTF_8);

    /** Offers version 1.1 with its package and opens System info, which shows the offer. */
    private Activity openSystemInfoWithUpdate() throws Exception {
        b update = new b();
        update.versionCode = 2;
        update.versionName = "1.1";
        update.c = 5 * 1024 * 1024;
        update.updateLog = "Faster scenes";
        // A fresh temporary file per run keeps the two tests from sharing a package. deleteOnExit
        // removes it when the JVM ends.
        update.packageFile = File.createTempFile("offered", ".apk");
        update.packageFile.deleteOnExit();
        Files.write(update.packageFile.toPath(), offeredPackage);
        // The offer is set before any screen opens, so System info can show it as soon as it
        // appears.
        c.setLocalUpdate(update);
        Activity main = openMainOnHost();
        // Lets the main screen finish its start-up work before the hub is opened.
        settle();
        Activity hub = openHub(main);
        click(hub, R.id.fl_system_info);
        return hub;
    }

    @Test
    public void aNewerAppIsDownloadedAndOpenedToInstall() throws Exception {
        Activity hub = openSystemInfoWithUpdate();
        assertEquals("1.0", ((TextView) view(hub, R.id.tv_app_version)).getText().toString());
        String offer = ((TextView) await(R.id.tv_updata_info)).getText().toString();
        // Passes the offer text as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(offer, offer.contains("1.1") && offer.contains("5.0 MB") && offer.contains("Faster scenes"));
        assertEquals(string(R.string.to_updata), textOf(hub, R.id.tv_app_updata));
        clickShown(R.id.btn_updata_download);
        assertEquals(string(R.string.tip_downloading), toastText());
        // Polls the application, not the hub, for a started activity, because that is where the
        // installer intent is expected to show up.
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the file at the intent's data path and checks that it holds exactly the offered
        // bytes.
        assertArrayEquals(offeredPackage, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void laterDownloadsNothing() throws Exception {
        openSystemInfoWithUpdate();
        clickShown(R.id.btn_updata_cancel);
        // Expects the downloads directory to stay at zero files for the whole 1000 ms window after
        // Later.
        assertEquals(0, waitForQuiet("anything downloaded", () -> RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).list().length, 1000));
        // No installer or any other activity may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
