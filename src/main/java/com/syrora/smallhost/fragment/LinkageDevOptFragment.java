/*
 * Lists the linkage operations that one device type supports, read from a local function database,
 * in a grid titled with the device's name, and records which operation the user taps. onCreateView
 * reads the device entity and the is_modify flag from the arguments before calling initView,
 * because the query filters by the dev_type taken from that entity. While the fragment is
 * attached, back handling is registered with the hosting S_BaseManageActivity, and both the back
 * press and the left tab pop the fragment back stack.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDevOptEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.utils.DatabaseManager;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LinkageDevOptFragment extends BaseFragment implements View.OnClickListener,
        OnBackForwardListener {

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;
    @ViewInject(click = "onClick", id = R.id.ly_tap_right)
    PercentLinearLayout ly_tap_right;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.gv_dev_type)
    GridView gridView;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;

    /**
     * Filled once by initView from the query rows and shown by the adapter as built.
     */
    private List<SHDevOptEntity> optTypeList;
    private SimpleListAdapter<SHDevOptEntity> adapter;

    private int type_id_0;
    private int type_id_1;
    /**
     * Device type from the arguments; it stays 0 when no device entity is passed, and the query
     * then filters on type 0.
     */
    private int dev_type;
    private boolean is_modify;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Grid position of the last tapped operation; it is only stored.
     */
    private int selected_position;

    private void initView() {
        optTypeList = new ArrayList<>();
        DatabaseManager.init(XHCApplication.getContext());
        // Joins each function row to its display name by func_command and keeps only rows of this
        // device type whose add_linkage is 0. Each in(?) holds one bound value, so it acts as an
        // equality test.
        Cursor cursor = DatabaseManager.getInstance().openDatabase
                ("xhc_dev_func.db").rawQuery
                ("SELECT func_name.func_cn,dev_func.* FROM dev_func INNER JOIN func_name on dev_func.func_command = func_name.func_command and dev_type in(?) and dev_func.add_linkage in(?)",
                        new String[]{dev_type
                        + "", 0 + ""});
        // Each row becomes one SHDevOptEntity carrying its command key, display name, device type
        // and control type; with no rows, the grid stays empty.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String dev_key = cursor.getString(cursor.getColumnIndex("func_command"));
                String dev_type_name = cursor
                        .getString(cursor.getColumnIndex("func_cn"));
                int type = cursor.getInt(cursor.getColumnIndex("dev_type"));
                int controltype = cursor.getInt(cursor.getColumnIndex("controltype"));
                SHDevOptEntity typeEntityName = new SHDevOptEntity();
                typeEntityName.setControltype(controltype);
                typeEntityName.setDev_type(type);
                typeEntityName.setDev_func_key(dev_key);
                typeEntityName.setDev_func_name(dev_type_name);
                optTypeList.add(typeEntityName);
            }
        }
        // The cursor is closed as soon as its rows have been copied, before the adapter is built.
        if (cursor != null) {
            cursor.close();
        }

        adapter = new SimpleListAdapter<SHDevOptEntity>(context, optTypeList, R.layout
                .item_s_alarm_set) {

            @Override
            public void convert(CommonViewHolder holder, SHDevOptEntity entity, int position) {
                PercentLinearLayout ly_item_root = (PercentLinearLayout) holder.findView(R.id
                        .ly_item_root);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ly_item_root
                        .getLayoutParams();
                // Row height is an eighth of the root layout's height, for example 640 px gives 80
                // px rows. getHeight reads 0 until the root has been laid out, so the height
                // follows the root's size when the row is bound.
                layoutParams.height = (rootlayout.getHeight() / 8);
                ly_item_root.setLayoutParams(layoutParams);

                TextView tvTypeName = (TextView) holder.findView(R.id.tv_alarm_type_name);
                ImageView ivTypeIcon = (ImageView) holder.findView(R.id.iv_alarm_type);
                if (entity != null) {
                    tvTypeName.setText(entity.getDev_func_name());
                }

            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only records the position; nothing opens from here.
                selected_position = i;
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof S_BaseManageActivity) {
            S_BaseManageActivity baseManageActivity = (S_BaseManageActivity) activity;
            baseManageActivity.setBackListener(this);
            baseManageActivity.setInterception(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                // Popping reverses the last back-stack transaction, such as one made by a
                // switchFragment call.
                context.getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_dev_opt_select, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        Bundle args = getArguments();
        // The title starts empty and becomes the device name only when the arguments carry a
        // device entity.
        tvTitle.setText("");
        if (args != null) {
            SHDeviceInfoEntity deviceInfoEntity = (SHDeviceInfoEntity)
                    args.getSerializable("dev_info_type");
            is_modify = args.getBoolean("is_modify");
            if (deviceInfoEntity != null) {
                tvTitle.setText(deviceInfoEntity.getDevicename());
                dev_type = deviceInfoEntity.getDev_type();
            }
        }

        initView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) getActivity()).setBackListener(null);
            ((S_BaseManageActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }

    /**
     * Hides this fragment and adds the given one to fl_s_base on the back stack, so a pop shows
     * this grid again. Arguments are set before the commit runs, and the commit is allowed even
     * after the activity has saved its state.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, fragment);
        transaction.addToBackStack("fragment");
        fragment.setArguments(bundle);
        transaction.commitAllowingStateLoss();
    }
}
