/*
 * Lists the remotes handed over by the brand screen, sorted into letter sections with an extra
 * "other" row at the end, and sends a tap to the matching next step. onCreateView runs init to set
 * the title, click listener, side bar and an empty adapter, then reads the arguments, then calls
 * initData. initData turns each model into a User row, with the remote id in avatarUrl and a
 * letter sort key. The "other" row is marked by updateTime -1: tapping it opens IRMatchTVFragment
 * or IRMatchAirFragment by type, while any other row sends its remote id to IRAddRemoteFragment.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_BaseManageActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.IRAirModelsEntity;
import com.syrora.smallhost.entity.IRBlandsEntity;
import com.syrora.smallhost.fragment.BaseFragment;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.OnBackForwardListener;
import com.syrora.smallhost.view.contactListView.ChineseToEnglish;
import com.syrora.smallhost.view.contactListView.CompareSort;
import com.syrora.smallhost.view.contactListView.SideBarView;
import com.syrora.smallhost.view.contactListView.User;
import com.syrora.smallhost.view.contactListView.UserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 红外-选择模式
 * 传递设备token,品牌名称，品牌id，搜索不同类红外功能界面
 * */
public class IRSelectModelsFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener,SideBarView.LetterSelectListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    ListView mListview;
    UserAdapter mAdapter;
    TextView mTip;
    private SideBarView sideBarView;
    private List<User> users;
    private int ir_remote_type; // 1是电视，2是空调
    private String device_token;
    private String brandName ;
    /**
     * Read from "ir_brand_id" and sent on to the match screens under the key "irBrandId".
     */
    private long irBrandId;
    private List<IRBlandsEntity> blandList;
    private List<IRAirModelsEntity> modelsList;  // 选择品牌传递进来的型号数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化红外相关
        View view = inflater.inflate(R.layout.fragment_infrared_selectbrand, container, false);
        BaseActivity.initInjectedView(this, view);
        fragmentManager = context.getSupportFragmentManager();
        // init runs before the arguments are read. That is fine because the title here is fixed
        // and the click handler reads the fields only when tapped.
        init(view);
        Bundle b = getArguments();
        if (b!=null) {
            device_token = b.getString("device_token");
            ir_remote_type = b.getInt("ir_remote_type");
            // The empty list is immediately replaced by the deserialized "ir_models" value, so
            // modelsList is null when that key is missing and initData then does nothing.
            modelsList = new ArrayList<IRAirModelsEntity>();
            modelsList = (List<IRAirModelsEntity>) b.getSerializable("ir_models");
            brandName = b.getString("ir_brand_name");
            // Bundle.getLong returns 0 when the brand id is absent.
            irBrandId = b.getLong(("ir_brand_id"));

        }

        initData(); // 初始化数据
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().getBackStackEntryCount();
                context.getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void init(View view) {
        // title
        String smallIRBrand = "";
        // Unlike the brand screen, the title does not depend on ir_remote_type.
        smallIRBrand = XHCApplication.getStringResources(R.string.teleoperation1);
        textViewTitle.setText(smallIRBrand);

        mListview = (ListView) view.findViewById(R.id.listview);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // “其他”项进入高级匹配，其余型号直接添加遥控器
                if (users.get(position).getUpdateTime() == -1) {
                    // An "other" tap with a type other than 1 or 2 does nothing.
                    if (ir_remote_type == 1) {
                        //跳转到电视高级匹配
                        Bundle bundle = new Bundle();
                        // The token is sent under "select_plug_token", not the "device_token" key
                        // this screen received it under.
                        bundle.putString("select_plug_token", device_token);
                        bundle.putInt("ir_remote_type", ir_remote_type);
                        bundle.putString("ir_brand_name", brandName);
                        bundle.putLong("irBrandId",irBrandId);
                        switchFragment(new IRMatchTVFragment(), bundle);

                    } else if (ir_remote_type == 2) {

                        //跳转到空调高级匹配
                        Bundle bundle = new Bundle();
                        bundle.putString("select_plug_token", device_token);
                        bundle.putInt("ir_remote_type", ir_remote_type);
                        bundle.putString("ir_brand_name", brandName);
                        bundle.putLong("irBrandId",irBrandId);
                        switchFragment(new IRMatchAirFragment(), bundle);
                    }

                } else {
                    // 跳转到电视/空调 快速匹配
                    if(ir_remote_type == 1){
                        // 电视
                        Bundle bundle = new Bundle();
                        bundle.putString("select_plug_token", device_token);
                        // The remote id stored in avatarUrl by initData identifies which remote to
                        // add.
                        bundle.putString("remoteid", users.get(position).getAvatarUrl());
                        bundle.putInt("ir_remote_type", ir_remote_type);
                        // ir_match is false on this direct-add path, as opposed to the
                        // advanced-match screens.
                        bundle.putBoolean("ir_match", false);
                        switchFragment(new IRAddRemoteFragment(), bundle);

                    }else if (ir_remote_type ==2 ) {
                        // 空调
                        Bundle bundle = new Bundle();
                        bundle.putString("select_plug_token", device_token);
                        bundle.putString("remoteid", users.get(position).getAvatarUrl());
                        bundle.putInt("ir_remote_type", ir_remote_type);
                        bundle.putBoolean("ir_match", false);
                        switchFragment(new IRAddRemoteFragment(), bundle);
                    }
                }
            }
        });

        sideBarView = (SideBarView) view.findViewById(R.id.sidebarview);
        // Side bar letters are 90% of the title text size, truncated to int.
        sideBarView.setDefaultTextSize((int)(textViewTitle.getTextSize()*0.9));
        getResources().getStringArray(R.array.head);
        mTip = (TextView) view.findViewById(R.id.tip);
        mTip.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));

        // Placeholder adapter so the ListView has one before initData; it stays when modelsList is
        // null.
        List<User> list = new ArrayList<User>();

        Collections.sort(list, new CompareSort());
        mAdapter = new UserAdapter(context);
        mAdapter.setUsers(list);

        mListview.setAdapter(mAdapter);
        sideBarView.setOnLetterSelectListen(this);
    }

    // 将型号列表封装为适配器数据，末尾追加“其他”项
    private void initData() {
        // Without model data the placeholder adapter stays and no "other" row is added either.
        if(modelsList!=null){
            // Reusing and clearing users keeps a repeat call from doubling the rows.
            if(users!=null ){
                users.clear();
            }else{
                users = new ArrayList<User>();
            }

            for(int i = 0;i<modelsList.size();i++){
                IRAirModelsEntity irBrand = modelsList.get(i);
                User user = new User();
                user.setName(irBrand.getModel());
                // The remote id is kept in avatarUrl so the click handler can read it back by
                // position.
                user.setAvatarUrl(irBrand.getRemoteid());
                // Same tagging as the brand screen: the first pinyin character is upper-cased,
                // with A–Z kept and anything else filed under "#".
                String tag = ChineseToEnglish.toPinyin(irBrand.getModel()).substring(0, 1).toUpperCase();
                if (tag.matches("[A-Z]")) {
                    user.setSortKey(tag);
                } else {
                    user.setSortKey("#");
                }
                users.add(user);
            }
            // The models are sorted before "other" is appended, so that row always ends up last
            // whatever CompareSort does with "#".
            Collections.sort(users, new CompareSort());
            User user = new User();
            user.setName(XHCApplication.getStringResources(R.string.other1));//点击进入精准匹配界面
            user.setSortKey("#");
            user.setAvatarUrl("-1");
            // The click handler checks updateTime == -1 to tell this row apart from real models.
            user.setUpdateTime(-1L);  //设置updateTime -1标志其他位置
            users.add(user);
            // A new adapter replaces the placeholder so that getPositionForSection sees the real
            // rows.
            mAdapter = new UserAdapter(context);
            mAdapter.setUsers(users);
            mListview.setAdapter(mAdapter);
        }
    }

    @Override
    public void onbackForward() {

        // Called as the host's back listener while attached; it pops this screen off the back
        // stack.
        context.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLetterSelected(String letter) {
        // Scrolls to the letter's section and shows the tip letter while the side bar is touched.
        setListviewPosition(letter);
        mTip.setText(letter);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterReleased(String letter) {
        // Releasing the side bar hides the tip; the list keeps its position.
        mTip.setVisibility(View.GONE);
    }

    @Override
    public void onLetterChanged(String letter) {
        // Follows the finger while dragging, updating both the scroll position and the tip text.
        setListviewPosition(letter);
        mTip.setText(letter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back listener and interception so the host stops routing back presses here.
        if (this.getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) this.getActivity()).setBackListener(null);
            ((S_BaseManageActivity) this.getActivity()).setInterception(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes this fragment receive the host activity's back presses through onbackForward.
        if (activity instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) activity).setBackListener(this);
            ((S_BaseManageActivity) activity).setInterception(true);
        }
    }

    /**
     * 通过它找到List对应的Position
     *
     * @param tag
     */
    private void setListviewPosition(String tag) {
        // -1 means no row carries that letter, so the list is not moved.
        int position = mAdapter.getPositionForSection(tag);
        if (position != -1) {
            mListview.setSelection(position);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    public void switchFragment(Fragment child,Bundle bundle)
    {
        // The next screen is added over this one, which is hidden, so popping the back stack
        // restores this list unchanged.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, child);
        transaction.addToBackStack("fragment");
        child.setArguments(bundle);
        // commitAllowingStateLoss does not throw after the activity has saved its state; the
        // transaction may simply not survive a state restore.
        transaction.commitAllowingStateLoss();
    }
}
