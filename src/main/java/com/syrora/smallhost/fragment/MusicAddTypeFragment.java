/*
 * Shows a two-entry list of background music types and opens the matching add screen when one is
 * tapped. onCreateView runs initData before initView so that the names exist when the adapter is
 * built. Tapping the first entry opens MusicAddFragment and the second MusicBSAddTipFragment, both
 * through switchFragment, which stacks the new screen over this one so back navigation returns
 * here.
 */
package com.syrora.smallhost.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicAddTypeFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.lv_s_music_type)
    ListView listView;
    private List<String> listMusicName = null;

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private SimpleListAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_music_type_select, container, false);
        BaseActivity.initInjectedView(this, view);
        // The manager is captured here because switchFragment uses it for every later transaction.
        fragmentManager = context.getSupportFragmentManager();

        initData();
        initView();
        return view;
    }

    private void initData() {
        listMusicName = new ArrayList<>();
        // List order fixes the tap mapping below: index 0 holds yinyue2, index 1 holds yinyue1.
        listMusicName.add(XHCApplication.getStringResources(R.string.yinyue2));
        listMusicName.add(XHCApplication.getStringResources(R.string.yinyue1));
    }

    private void initView() {
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_backgroud_music));
        adapter = new SimpleListAdapter<String>(context, listMusicName, R.layout.item_music_type) {
            @Override
            public void convert(CommonViewHolder holder, String t, final int position) {
                // Each row is one tenth of the screen height; for example a 1920 px screen gives
                // 192 px rows.
                PercentLinearLayout rootlayout = (PercentLinearLayout) holder.findView(R.id.ly_music_type);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rootlayout.getLayoutParams(); //取控件当前的布局参数
                linearParams.height = ScreenUtil.getScreenHeight(context) * 1 / 10;// 高度设为屏幕高度的1/10
                rootlayout.setLayoutParams(linearParams);

                TextView tvName = (TextView) holder.findView(R.id.tv_music_type_name);
                if (t != null) {
                    tvName.setText(t);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 (the second row) leads to MusicBSAddTipFragment; every other position
                // leads to MusicAddFragment.
                if (position == 1) {
                    switchFragment(new MusicBSAddTipFragment(), null);
                } else {
                    switchFragment(new MusicAddFragment(), null);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void switchFragment(Fragment fragment, Bundle args) {
        // This fragment is hidden rather than replaced, so its views survive, and addToBackStack
        // lets popBackStack undo both the hide and the add. Arguments are set before commit, while
        // the new fragment is not yet attached; commitAllowingStateLoss does not throw if state
        // was already saved, though the transaction can then be lost on restore.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, fragment);
        transaction.addToBackStack("fragment");
        fragment.setArguments(args);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_host_add_sure:

                break;
            case R.id.lv_left_tab:
                // Back pops the most recent back stack entry, returning to the screen below this
                // one.
                context.getSupportFragmentManager().popBackStack();
                break;
        }

    }
}
