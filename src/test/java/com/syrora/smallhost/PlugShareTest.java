/*
 * Checks that the owner's share action on a TV remote opens a popup with a text code and a QR
 * image. Through the plug cloud, the code must map back to the plug's token, and the image must
 * decode to the same text. shareButton rebuilds the appliance rows from the adapter on every call,
 * so the wait reads them again until the named row's share control is visible.
 */
package com.syrora.smallhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.zxing.decoding.DecodeThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The owner of a plug shares a remote on it by QR code (IRManageControlFragment). */
public class PlugShareTest extends PlugTestCase {

    @Test
    public void theShareButtonShowsACodeForThePlugAsQrCode() {
        plugOwnedByApp();
        remoteOnPlug("Bedroom TV", 0xff9, "1001", home.plug.mainAccount);
        Activity main = openMainOnHost();
        click(main, R.id.ly_ir_control);
        Activity appliances = next(main);
        // shareButton gives null while no row is named Bedroom TV, so it is checked for null
        // before its visibility is read.
        waitUntil("the TV shared by its owner", 
                () -> shareButton(appliances) != null && shareButton(appliances).getVisibility() == View.VISIBLE);

        shareButton(appliances).performClick();
        // The share popup is read from the application shadow's latest popup window.
        waitUntil("the share code shown", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String code = text(dialog.getContentView(), R.id.tv_code);
        // The cloud resolves the shown code to the token of the plug that carries the shared
        // remote.
        assertEquals(home.plug.token, home.plugCloud.codeFor(code));
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.getContentView().findViewById(R.id.iv_show_sharecode)).getDrawable()).getBitmap();
        // Decoding the drawn bitmap with the app's own decoder must give back exactly the text
        // code.
        assertEquals(code, DecodeThread.decodeBitmap(qr, null, null).getText());
    }

    /**
     * Builds each row with a null convert view and returns the share view of the first row named
     * Bedroom TV, or null when no row has that name.
     */
    private static View shareButton(Activity appliances) {
        ListView list = (ListView) shownFragment(appliances).findViewById(R.id.lv_dev_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if ("Bedroom TV".equals(text(view, R.id.tv_dev_name))) {
                return view.findViewById(R.id.tv_share);
            }
        }
        return null;
    }
}
