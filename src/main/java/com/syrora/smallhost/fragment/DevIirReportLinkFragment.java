/*
 * Shows a fixed form of rows, each with a label from one string array and an input hint from a
 * second array at the same index. The rows share the list's height equally. onCreateView builds
 * the entries first, then the views and adapter over them, then the click handlers. Back pops this
 * fragment through the callback, and the power row only shows a toast.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevAddFitEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class DevIirReportLinkFragment extends BaseFragment implements View.OnClickListener {

    //    data
    private SimpleListAdapter<DevAddFitEntity> adapter;
    /**
     * One entry per key, holding its label and hint. It is filled before the adapter is created,
     * so the adapter starts with the full set.
     */
    private ArrayList<DevAddFitEntity> entityArray;
    /**
     * Kept as a field because convert divides the list height by its length.
     */
    private String[] key;
//    view
    private View inflaterView;
    /** 左上角返回按钮 */
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private PercentLinearLayout dev_iir_power_ll;
    private ListView listView;
    
    public DevIirReportLinkFragment() {
    }

    @SuppressLint("ValidFragment")
    public DevIirReportLinkFragment(FragmentChangeCallback callback) {
        this.iCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_telecontroller_iir_report, null);
        // This must come before initView, because the adapter is built over entityArray and
        // convert reads key.length.
        initViewData();
        initView();
        initEvent();
        return inflaterView;
    }


    private void initView() {
        //        界面
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_report));
        dev_iir_power_ll = (PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_power_ll);
        listView= (ListView) inflaterView.findViewById(R.id.midea_air_config_add_lv);


        adapter = new SimpleListAdapter<DevAddFitEntity>(context, entityArray, R.layout.adddev_fit_detail) {
            @Override
            public void convert(CommonViewHolder helper, DevAddFitEntity entity ,int pos) {
                final PercentLinearLayout rl = (PercentLinearLayout) helper.findView(R.id.adddev_detail);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
                // Every row gets an equal slice of the list height: a 600px list with 4 keys gives
                // 150px rows. With no keys the list is empty and convert never runs, so this
                // division never sees a zero length.
                layoutParams.height = listView.getHeight() / key.length;
                rl.setLayoutParams(layoutParams);
                final TextView tv_dev_key = (TextView) helper.findView(R.id.tv_dev_key);
                final EditText et_dev_name = (EditText) helper.findView(R.id.etv_dev_name);
                tv_dev_key.setText(entity.getKey());
                et_dev_name.setHint(entity.getHint());
            }
        };
        listView.setAdapter(adapter);

    }


    private void initViewData() {

        entityArray = new ArrayList<>();

        key = XHCApplication.getArrayResources(R.array.dev_iir_link_key_report);
        // Hints are read by the key's index, so this array needs at least as many items as key. A
        // shorter one throws ArrayIndexOutOfBoundsException in the loop.
        String[] hint = XHCApplication.getArrayResources(R.array.dev_iir_link_hint_report);
        for (int i = 0; i < key.length; i++) {
            DevAddFitEntity entity = new DevAddFitEntity();
            entity.setKey(key[i]);
            entity.setHint(hint[i]);
            entityArray.add(entity);
        }


    }

    private void initEvent() {
        //        返回按钮
        lv_left_tab.setOnClickListener(this);
        // The power row has no action of its own, and its click only shows the toast below.
        dev_iir_power_ll.setOnClickListener(this);
    }


    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            //      返回条目监听
            case R.id.lv_left_tab:
                // Back pops through the callback, using the activity's support fragment manager.
                iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
                break;
            case R.id.dev_iir_power_ll:
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_iir_report_to_open));
                break;

            default:
                break;
        }
    }
}
