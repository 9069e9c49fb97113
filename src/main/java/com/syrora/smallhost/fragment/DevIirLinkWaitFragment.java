/*
 * Shows a grid of six appliance types (ids 1, 2, 3, 4, 7 and 9) and routes the chosen type onward.
 * The "frag_tag" argument, read in init before the views are built, picks the mode. DEV_IIR_LINK
 * sets the pairing title and pushes DevIirLinkWithProFragment, while DEV_IIR_COPY sets the copy
 * title and starts DevIirLearnDoingActivity. Both routes carry the type id as "dev_pro", and the
 * static igProNa name array is also read by DevIirLinkTantoTelecontrollerFragment.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirCopyActivity;
import com.syrora.smallhost.activity.dev.control.DevIirLearnDoingActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class DevIirLinkWaitFragment extends BaseFragment implements View.OnClickListener {

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private GridView dev_iir_link_type_gv;

    /**
     * Holds type ids, not positions; a grid position maps to its id here, so position 4 is type 7.
     */
    private ArrayList<Integer> data = new ArrayList<Integer>() {{
        add(1);
        add(2);
        add(3);
        add(4);
        add(7);
        add(9);
    }};
    private SimpleListAdapter<Integer> adapter;

    /**
     * Names are indexed directly by type id, so the array needs an entry at index 9 for type 9. It
     * is loaded once, when the class initialises.
     */
    public static String[] igProNa = XHCApplication.getArrayResources(R.array.dev_iir_pro_to_na);

    /**
     * Icons indexed by grid position in the same order as data, unlike igProNa, which is indexed
     * by type id.
     */
    private int[] igPro = {R.drawable.dev_iir_air, R.drawable.dev_iir_tv,
            R.drawable.dev_iir_box, R.drawable.dev_iir_dvd,
            R.drawable.dev_iir_xiaomibox, R.drawable.dev_iir_voice};

    /**
     * 当设备标识为DEV_IIR_LINK时，进入对码流程的下一页。
     * 当设备标识为DEV_IIR_COPY时，进入学习界面
     */
    private int devIirUi;
    /**
     * Values expected in the "frag_tag" argument. Any other value leaves the title unset and makes
     * a grid tap do nothing.
     */
    public static final int DEV_IIR_LINK = 1;
    public static final int DEV_IIR_COPY = 2;

    public DevIirLinkWaitFragment() {

    }

    @SuppressLint("ValidFragment")
    public DevIirLinkWaitFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_do, null);
        // init must run first so that devIirUi is set before initView chooses the title.
        init();
        initView();
        initEvent();
        initData();
        return inflaterView;
    }

    private void init() {
        // The arguments must be set. getInt yields 0 for a missing "frag_tag", which matches
        // neither mode.
        Bundle bd = getArguments();
        devIirUi = bd.getInt("frag_tag");
    }

    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        if (devIirUi == DEV_IIR_LINK) {
            tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title));
        } else if (devIirUi == DEV_IIR_COPY) {
            tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_copy));
        }
        dev_iir_link_type_gv = (GridView) inflaterView.findViewById(R.id.dev_iir_link_type_gv);

        adapter = new SimpleListAdapter<Integer>(context, data, R.layout.dev_iir_link_type_gv_widght) {
            @Override
            public void convert(CommonViewHolder helper, final Integer item, final int position) {

                PercentLinearLayout ll = (PercentLinearLayout) helper.findView(R.id.dev_iir_link_gv_widght_ll);
                LinearLayout.LayoutParams old_ll_param = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // Each cell is sized from the grid's current size, a third of its width and a
                // quarter of its height. A 900 by 1200 grid gives 300 by 300 cells.
                old_ll_param.width = dev_iir_link_type_gv.getWidth() / 3;
                old_ll_param.height = dev_iir_link_type_gv.getHeight() / 4;
                ll.setLayoutParams(old_ll_param);

                ImageView ig = (ImageView) helper.findView(R.id.dev_iir_link_gv_widght_ig);
                TextView tv = (TextView) helper.findView(R.id.dev_iir_link_gv_widght_tv);

                ig.setBackgroundResource(igPro[position]);
                tv.setText(igProNa[item]);

            }
        };
        dev_iir_link_type_gv.setAdapter(adapter);
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        dev_iir_link_type_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Bundle bd = new Bundle();
                    // The stored id comes from the list, not the position, so tapping the fifth
                    // cell sends 7.
                    bd.putInt("dev_pro", data.get(position));
                    if (devIirUi == DEV_IIR_LINK) {
                        iCallback.addFragmentChange(DevIirLinkWaitFragment.this, DevIirLinkWithProFragment.class, bd);
                    } else if (devIirUi == DEV_IIR_COPY) {
                        // The host must be DevIirCopyActivity. Its device info and the type id go
                        // to the learning screen, with 1 passed to startNewActivity.
                        context.startNewActivity(new Intent(context, DevIirLearnDoingActivity.class)
                                .putExtra("dev_info", ((DevIirCopyActivity) getActivity()).getDevInfo())
                                .putExtra("dev_pro", data.get(position)), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // The adapter already holds this list from its constructor, so this only redraws it.
        adapter.setmDatas(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_left_tab) {
            // Back closes the host activity rather than popping a fragment.
            getActivity().finish();
        }
    }
}
