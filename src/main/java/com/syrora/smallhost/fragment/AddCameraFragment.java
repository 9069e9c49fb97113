/*
 * Shows a grid of two camera kinds and routes a tap to the flow for that kind. Each tile's icon is
 * looked up by a name built from the kind's type value. onCreateView inflates the layout, then
 * initView fills the data list and adapter, and only then does initEvent wire the listeners,
 * because the item listener reads that same list. Choosing the first kind initializes an SDK
 * through the application object. If that yields an instance, it sets a static application flag,
 * opens that SDK's login screen and closes the host activity. Choosing the second kind starts
 * AddCameraLinkTheNetActivity.
 */
package com.syrora.smallhost.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.add.AddCameraLinkTheNetActivity;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.videogo.ui.util.ActivityUtils;

import java.util.ArrayList;

public class AddCameraFragment extends BaseFragment implements View.OnClickListener{

    private GridView gv;
    private ArrayList<Integer> data;
    private SimpleListAdapter<Integer> adapter;

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tv_title;

    /**
     * Stores the callback in the inherited iCallback field; the no-argument constructor leaves it
     * unset, and that is the constructor Android uses when it recreates a fragment.
     */
    public AddCameraFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public AddCameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root of add_camera gets no layout parameters from
        // container.
        inflaterView = inflater.inflate(R.layout.add_camera, null);
        initView();
        initEvent();
        return inflaterView;
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same list the adapter shows, so the type comes
                // from data rather than from the clicked view.
                int type = data.get(position);
                if (type == SHDevType.Camera.getTypeValue()) {
                    try {
                        // Below API 14 only the not-supported toast appears. Any exception thrown
                        // anywhere in this try block, including from initSDK, ends in the
                        // version-fail toast instead.
                        if (Build.VERSION.SDK_INT >= 14) {
                            XHCApplication.getInstance().initSDK();
                            if (XHCApplication.getOpenSDK() != null) {
                                // The static flag is set only when an SDK instance exists, just
                                // before its login screen opens and this activity finishes.
                                XHCApplication.is_dorsavan_control = true;
                                ActivityUtils.goToLoginAgain(context);
                                context.finish();
                            } else
                                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.fail));
                        } else {
                            ToastUtil.showResToast(context, R.string.tip_system_not_support_function);
                        }
                    } catch (Exception e) {
                        ToastUtil.showResToast(context, R.string.tip_get_system_version_fail);
                    }
                } else if (type == SHDevType.IP_Camera.getTypeValue()) {
                    context.startActivity(new Intent(context,AddCameraLinkTheNetActivity.class));
                }
            }
        });
    }

    private void initView() {
        lv_left_tab = inflaterView.findViewById(R.id.lv_left_tab);
        tv_title = inflaterView.findViewById(R.id.tv_title);
        tv_title.setText(XHCApplication.getStringResources(R.string.pp_title));
        gv = inflaterView.findViewById(R.id.gv);
        data = new ArrayList<>();
        // Insertion order fixes grid order: Camera is the first tile and IP_Camera the second.
        data.add(SHDevType.Camera.getTypeValue());
        data.add(SHDevType.IP_Camera.getTypeValue());
        adapter = new SimpleListAdapter<Integer>(context,data,R.layout.add_camera_widget) {
            @Override
            public void convert(CommonViewHolder holder, Integer integer, int position) {
                ImageView iv = (ImageView) holder.findView(R.id.iv);
                // The icon name uses the type value in lowercase hex; for example a value of 26
                // gives "1a" and so the drawable camera_1a. When no such drawable exists,
                // getIdentifier returns 0 and setBackgroundResource(0) leaves no background.
                String htypeid = Integer.toHexString(AddCameraFragment.this.data.get(position)).toLowerCase();
                int resId = XHCApplication.getInstance().getResources().getIdentifier("camera_" + htypeid, "drawable", XHCApplication.getInstance().getPackageName());
                iv.setBackgroundResource(resId);
            }
        };
        gv.setAdapter(adapter);

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Only the back tab is handled, and it closes the whole host activity rather than popping this
     * fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lv_left_tab) {
            context.finish();
        }
    }
}
