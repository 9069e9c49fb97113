/*
 * Shows a choice page with two tiles, one opening AddMideaAirActivity and the other
 * AddMideaAirActivity15, plus a back area that closes the page. Views are found and wired in
 * onCreate through initView and then initEvent. The inherited initViews and registerListeners
 * hooks are left empty.
 */
package com.syrora.smallhost.activity.dev.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

/**
 * 添加美的空调的选择页面
 *
 */
public class AddMideaAirGroupActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    private TextView tvTitle;
    private PercentFrameLayout add_midea_air1, add_midea_air2;
    private PercentLinearLayout LeftLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_midea_air_group_linear_layout);
        // initView must run first, because initEvent attaches listeners to the views it looks up
        // and would otherwise meet null fields.
        initView();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_midea_air));
        LeftLayout = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        add_midea_air1 = (PercentFrameLayout) findViewById(R.id.add_midea_air1);
        add_midea_air2 = (PercentFrameLayout) findViewById(R.id.add_midea_air2);
    }

    private void initEvent() {
        add_midea_air1.setOnClickListener(this);
        add_midea_air2.setOnClickListener(this);
        LeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back area and for any other id, so only the two tiles start a new
        // activity.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.add_midea_air1:
                intent = new Intent(this, AddMideaAirActivity.class);
                break;
            case R.id.add_midea_air2:
                intent = new Intent(this, AddMideaAirActivity15.class);
                break;
            case R.id.lv_left_tab:
                finish();
                break;

        }
        if (null != intent) {
            //跳转页面
            startNewActivity(intent, 1);
        }
    }
}
