// Stand-in for the camera cloud SDK's add step (com.videogo): its scan of a camera's QR code and
// its adding the camera to the signed-in cloud account are not rebuilt. A plain screen, views
// built in code, takes the camera's serial as the scan would give it, adds the camera to the
// stand-in account (EZOpenSDK) and sends the SDK's device-added broadcast with the serial.
package com.videogo.ui.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

public class AddDeviceActivity extends Activity {

    public static final String ADD_DEVICE_SUCCESS_ACTION = "com.videogo.action.ADD_DEVICE_SUCCESS_ACTION";
    /** The added camera's serial in the device-added broadcast. */
    public static final String EXTRA_DEVICE_SERIAL = "com.videogo.EXTRA_DEVICE_SERIAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView tip = new TextView(this);
        tip.setText("Camera serial (from its QR code)");
        final EditText serial = new EditText(this);
        serial.setId(android.R.id.edit);
        serial.setSingleLine(true);
        Button add = new Button(this);
        add.setId(android.R.id.button1);
        add.setText("Add");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = serial.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                // A new camera in the account is online, named by its serial until renamed.
                EZOpenSDK.registerCamera(text, text, EZDeviceInfo.STATUS_ONLINE);
                sendBroadcast(new Intent(ADD_DEVICE_SUCCESS_ACTION).putExtra(EXTRA_DEVICE_SERIAL, text));
                finish();
            }
        });

        root.addView(tip);
        root.addView(serial);
        root.addView(add);
        setContentView(root);
    }
}
