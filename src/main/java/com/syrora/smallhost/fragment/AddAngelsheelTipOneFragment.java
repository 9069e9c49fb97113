/*
 * First step of the pairing flow: a title, a back tab that closes the whole activity, and a
 * confirm button that pushes AddAngelsheelTipTwoFragment through the callback with an empty
 * Bundle.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.support.PercentLinearLayout;

public class AddAngelsheelTipOneFragment extends BaseFragment implements View.OnClickListener{
    private View inflaterView;
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private Button btn_sure;

    /**
     * Used by the system when it re-creates this fragment.
     */
    public AddAngelsheelTipOneFragment() {
    }

    /**
     * The confirm button relies on this callback to open the next step.
     */
    public AddAngelsheelTipOneFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    private void initData() {
    }

    /**
     * Must run after initView, since it registers listeners on the views that initView finds.
     */
    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    private void initView() {
        lv_left_tab = (PercentLinearLayout)inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView)inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.angelsheel_link1));
        btn_sure = (Button)inflaterView.findViewById(R.id.btn_sure);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                // As this is the first step, back finishes the activity instead of popping a
                // fragment.
                getActivity().finish();
                break;
            case R.id.btn_sure:
                Bundle bundle = new Bundle();
                try {
                    // A failure to switch is printed and the screen stays as it is.
                    iCallback.addFragmentChange(this, AddAngelsheelTipTwoFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs initView, initEvent and initData in that order; the views exist only
        // after this inflation.
        this.inflaterView = inflater.inflate(R.layout.add_angelsheel_tip1,null);
        initView();
        initEvent();
        initData();
        return inflaterView;
    }
}
