/*
 * Serves as the first pager page of the Wi-Fi add path. One button opens the system Wi-Fi
 * settings, and the other opens CaptureActivity with scanner_decode 3 under request code 1. A
 * result with code 3 and non-null data is passed unchanged to the UpdateLinkDev listener, so this
 * fragment never reads the scan itself.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.zxing.CaptureActivity;

public class AddCameraWifiTipFragment extends BaseFragment implements View.OnClickListener{

    private View inflaterView;
    private TextView link_phone_wifi;
    private TextView get_qr;

    private UpdateLinkDev updateLinkDev;

    public AddCameraWifiTipFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public AddCameraWifiTipFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflaterView = inflater.inflate(R.layout.add_camera_wifi, null);
        initView();
        initEvent();
        return inflaterView;
    }

        private void initEvent() {
        link_phone_wifi.setOnClickListener(this);
        get_qr.setOnClickListener(this);
    }

    private void initView() {
        link_phone_wifi = inflaterView.findViewById(R.id.link_phone_wifi);
        get_qr = inflaterView.findViewById(R.id.get_qr);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.link_phone_wifi) {
            // Opens the system Wi-Fi settings with no result expected; the user comes back here by
            // leaving that screen.
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.get_qr) {
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("scanner_decode", 3);
                startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no listener set, or for any other request or result code, the scan result is
        // dropped.
        if (requestCode == 1 && resultCode == 3) {
            if (data != null) {
                if(updateLinkDev != null)
                    updateLinkDev.updateToLinkTheDev(data);
            }
        }
    }
    /**
     * AddCameraFragmentWithLinkNet sets the listener right after construction, before the page is
     * shown.
     */
    public void setUpdateLinkDev(UpdateLinkDev updateLinkDev) {
        this.updateLinkDev = updateLinkDev;
    }
    /**
     * Package-private callback that receives the scanner's result Intent, whose qr_info extra
     * holds the scanned text.
     */
    interface UpdateLinkDev{
        void updateToLinkTheDev(Intent devData);
    }
}
