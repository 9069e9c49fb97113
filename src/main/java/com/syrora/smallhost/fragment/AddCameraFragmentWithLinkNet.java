/*
 * Hosts two tip pages in a ViewPager, the Wi-Fi page first and the native page second, under a
 * back tab that closes the activity. The Wi-Fi page gets a listener that takes its scanned QR
 * result and reads the "ID" field of the JSON text. It then starts AddCameraDevTipActivity with
 * that uid and mode 2, while the native page handles its own scan and passes mode 1. Both pages
 * receive this fragment's iCallback, which therefore has to be set before initView runs.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.AddCameraDevTipActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddCameraFragmentWithLinkNet extends BaseFragment implements View.OnClickListener {

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tv_title;


    private ArrayList<Fragment> data;
    private FragmentPagerAdapter adapter;
    private ViewPager vp;

    private AddCameraWifiTipFragment addCameraWifiTipFragment;
    private AddCameraNativeTipFragment addCameraNativeTipFragment;

    public AddCameraFragmentWithLinkNet(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public AddCameraFragmentWithLinkNet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflaterView = inflater.inflate(R.layout.add_camera_link, null);
        initView();
        initEvent();
        return inflaterView;
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
    }

    private void initView() {
        lv_left_tab = inflaterView.findViewById(R.id.lv_left_tab);
        tv_title = inflaterView.findViewById(R.id.tv_title);
        tv_title.setText(XHCApplication.getStringResources(R.string.add_dev1));

        vp = inflaterView.findViewById(R.id.vp);

        addCameraWifiTipFragment = new AddCameraWifiTipFragment(iCallback);
        addCameraWifiTipFragment.setUpdateLinkDev(new AddCameraWifiTipFragment.UpdateLinkDev() {
            @Override
            public void updateToLinkTheDev(Intent intent) {
                try {
                    // The qr_info extra must hold a JSON object with a string ID. Bad JSON or an
                    // absent key throws into the catch below, which only prints the stack trace
                    // and starts nothing.
                    String data = intent.getStringExtra("qr_info");
                    JSONObject jo = new JSONObject(data);
                    String uid = jo.getString("ID");
                    context.startActivity(new Intent(context, AddCameraDevTipActivity.class).putExtra("uid", uid).putExtra("native_or_wifi", 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addCameraNativeTipFragment = new AddCameraNativeTipFragment(iCallback);

        data = new ArrayList<>();
        data.add(addCameraWifiTipFragment);
        data.add(addCameraNativeTipFragment);
        // The pages are added through the activity's support fragment manager, so they are
        // attached at activity level rather than as children of this fragment.
        adapter = new IFragmentPagerAdapter(context.getSupportFragmentManager(), data);
        vp.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }


    /**
     * Pager adapter over a fixed list: count and items come straight from the list it is given, so
     * position 0 is the Wi-Fi page and position 1 the native page. As a FragmentPagerAdapter it
     * keeps the created pages in memory.
     */
    class IFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> data;

        public IFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }


    }


    @Override
    protected void lazyLoad() {

    }

    /**
     * Only the back tab is handled; it finishes the host activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lv_left_tab) {
            context.finish();
        }
    }
}
