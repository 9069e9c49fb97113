/*
 * Offers a scan button for the native add path. It opens CaptureActivity with scanner_decode 3
 * under request code 1. When that returns result code 3, it reads the JSON in the qr_info extra
 * and starts AddCameraDevTipActivity with the ID field as uid and native_or_wifi set to 1.
 * AddCameraFragmentWithLinkNet shows it as the second pager page.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.AddCameraDevTipActivity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraNativeTipFragment extends BaseFragment implements View.OnClickListener{

    private View inflaterView;

    private TextView get_qr;

    public AddCameraNativeTipFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public AddCameraNativeTipFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.add_camera_native, null);
        initView();
        initEvent();
        return inflaterView;
    }

    private void initEvent() {
        get_qr.setOnClickListener(this);
    }

    private void initView() {
        get_qr = inflaterView.findViewById(R.id.get_qr);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_qr) {
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("scanner_decode", 3);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 3 is acted on; any other code, including a cancelled
        // scan, does nothing.
        if (requestCode == 1 && resultCode == 3) {
            if (data != null) {
                try {
                    String d = data.getStringExtra("qr_info");
                    // Invalid JSON or a missing ID throws JSONException, which is only printed, so
                    // no screen opens.
                    JSONObject jo = new JSONObject(d);
                    String uid = jo.getString("ID");
                    context.startActivity(new Intent(context, AddCameraDevTipActivity.class).putExtra("uid", uid).putExtra("native_or_wifi", 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
