/*
 * Shows a letter-indexed list of TV or air-conditioner brands for infrared remote setup. When a
 * brand is tapped, it fetches that brand's remotes and opens the model picker. onCreateView reads
 * device_token and ir_remote_type from the arguments before init sets the title, list listener and
 * side bar. initData then loads the brand list for that type from mCache, turns each brand into a
 * User row with a letter sort key, sorts the rows and binds them to the adapter. The brand id
 * rides in each User's updateTime field; the click handler reads it back to build a Page query
 * and, in the search callback, passes the models, brand and token on to IRSelectModelsFragment.
 */
package com.syrora.smallhost.fragment.IR;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.contactListView.ChineseToEnglish;
import com.syrora.smallhost.view.contactListView.CompareSort;
import com.syrora.smallhost.view.contactListView.SideBarView;
import com.syrora.smallhost.view.contactListView.User;
import com.syrora.smallhost.view.contactListView.UserAdapter;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.util.LanguageUtils;
import com.ixtetro.remote.entity.Page;
import com.ixtetro.remote.entity.Remote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 红外-选择品牌
 * */
public class IRSelectBrandFragment extends BaseFragment implements View.OnClickListener,OnBackForwardListener,SideBarView.LetterSelectListener {

    /**
     * Taken from the host activity in onCreateView and used by switchFragment, so it must be set
     * before any row can be tapped.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    // return
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    ListView mListview;
    UserAdapter mAdapter;
    TextView mTip;
    private SideBarView sideBarView;

    private List<User> users; // 适配器数据
    private String device_token; // intent数据
    /**
     * Any other value, including 0 when the argument is missing, keeps the generic title and
     * leaves blandList null, so the list stays empty.
     */
    private int ir_remote_type; // 1是电视，2是空调
    /**
     * Filled from mCache by initData; null when nothing is stored under the key for the current
     * type.
     */
    private List<IRBlandsEntity> blandList; // 电视或者空调的list
    private List<IRAirModelsEntity> modelsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化红外相关
        View view = inflater.inflate(R.layout.fragment_infrared_selectbrand, container, false);
        BaseActivity.initInjectedView(this, view);
        // Set here, before init, because the item listener that init installs ends in
        // switchFragment.
        fragmentManager = context.getSupportFragmentManager();
        Bundle b = getArguments();
        if (b != null) {
            device_token = b.getString("device_token");
            // Bundle.getInt returns 0 when the key is absent, which matches neither branch in init
            // or initData.
            ir_remote_type = b.getInt("ir_remote_type");
        }
        // 标题依赖 ir_remote_type，需在读取参数之后初始化
        init(view);

        // Must run after init: it replaces the adapter on mListview, which init looks up and fills
        // with an empty placeholder.
        initData(); // 初始化数据
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void init(View view) {
        // title
        textViewTitle.setText(XHCApplication.getStringResources(R.string.ir_pro)); //  设置控制品牌
        // The generic title is set first and then overwritten for type 1 or 2, so an unknown type
        // still shows a title.
        if (ir_remote_type == 1) {
            textViewTitle.setText(XHCApplication.getStringResources(R.string.ir_dev1_pro)); //  设置电视品牌
        } else if (ir_remote_type ==2 ) {
            textViewTitle.setText(XHCApplication.getStringResources(R.string.ir_dev2_pro)); //  设置空调品牌
        }

        mListview = (ListView) view.findViewById(R.id.listview);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // 跳转到选择型号Fragment，同时传递模式列表+品牌
                Log.d("irlog", "onItemClick:" + users.get(position).getName());

                // Query for the tapped brand: the appliance type follows ir_remote_type, and the
                // brand id comes from the row's updateTime, where initData stored the brand's id.
                Page page = new Page();
                if (ir_remote_type == 1) {
                    // tv
                    page.setAppliance_type(1);
                } else if (ir_remote_type == 2) {
                    // air
                    page.setAppliance_type(2);
                }
                // brandId
                page.setBrand_id(users.get(position).getUpdateTime());
                page.setKeyword(null);
                page.setLang(LanguageUtils.a());

                // searchofficial 根据品牌获取遥控器列表
                context.showProgressDialog(XHCApplication.getStringResources(R.string.loading_teleoperation));
                // A new client is built on every tap; the search result comes back through the
                // callback below, not as a return value.
                IRemoteClient mIRClient = new RemoteClient(XHCApplication.getContext());
                mIRClient.searchOfficial(page, new IRemoteClient.CallbackOnSearchDone() {
                    @Override
                    public void onSearchDone(int code, List<Remote> rmts) {

                        // The same list object is reused across taps, cleared and refilled, so it
                        // holds only the remotes from the latest search.
                        if (modelsList == null) {
                            modelsList = new ArrayList<IRAirModelsEntity>();
                        }else{
                            modelsList.clear();
                        }

                        // Only a non-null result moves on. An empty but non-null list still opens
                        // the model screen, which then shows just its "other" row.
                        if (rmts != null) {
                            for (int i = 0; i < rmts.size(); i++) {
                                IRAirModelsEntity model = new IRAirModelsEntity();
                                // The numeric remote id is stored as a String; the model screen
                                // hands it on unchanged as "remoteid".
                                model.setRemoteid(""+rmts.get(i).getId());
                                Log.d("irlog", "remote id:" + rmts.get(i).getId());
                                model.setModel(rmts.get(i).getModel());
                                modelsList.add(model);
                            }

                            // These keys are the ones IRSelectModelsFragment reads in
                            // onCreateView; renaming one here without changing it there leaves
                            // that field empty.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ir_models", (Serializable) modelsList);
                            bundle.putString("ir_brand_name", users.get(position).getName());
                            bundle.putLong("ir_brand_id", users.get(position).getUpdateTime());
                            bundle.putInt("ir_remote_type", ir_remote_type);
                            bundle.putString("device_token", device_token);
                            switchFragment(new IRSelectModelsFragment(), bundle);

                        }
                        // Runs whether or not navigation happened, so the dialog shown before the
                        // search is always closed once the callback fires.
                        context.stopProgressDialog();
                    }
                });
            }
        });

        sideBarView = (SideBarView) view.findViewById(R.id.sidebarview);
        // The side bar letters are sized at 90% of the title text, e.g. a 20px title gives 18px
        // letters after the int cast.
        sideBarView.setDefaultTextSize((int) (textViewTitle.getTextSize() * 0.9));
        getResources().getStringArray(R.array.head);
        mTip = (TextView) view.findViewById(R.id.tip);
        mTip.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));

        // An empty sorted list gives the ListView an adapter right away; initData swaps in the
        // real one when brand data exists.
        List<User> list = new ArrayList<User>();

        Collections.sort(list, new CompareSort());
        mAdapter = new UserAdapter(context);
        mAdapter.setUsers(list);

        mListview.setAdapter(mAdapter);
        sideBarView.setOnLetterSelectListen(this);
    }

    // 获取电视或空调二级列表，适配器初始化
    private void initData() {
        // The cache key depends on the type, so the TV and air-conditioner brand lists are stored
        // separately.
        if(ir_remote_type == 1){
            // 电视
            blandList = (List<IRBlandsEntity>) mCache.getObject("com.syrora.minihostir_brands_tv");
        }else if (ir_remote_type ==2 ) {
            // 空调
            blandList = (List<IRBlandsEntity>) mCache.getObject("com.syrora.minihostir_brands_air");
        }

        // With no cached list, users stays null and the empty placeholder adapter from init
        // remains, so no row can be tapped.
        if (blandList != null) {
            int size = blandList.size();
            users = new ArrayList<User>();
            // 封装列表到链表中
            for (int i = 0; i < size; i++) {
                User user = new User();

                blandList.get(i).getPinyin();
                String name ;
                // The display name falls back from Chinese to English to pinyin, taking the first
                // one that is not empty or null.
                if (!StringValidator.isEmptyOrNull(blandList.get(i).getCn())) {
                    name = blandList.get(i).getCn();
                } else if (!StringValidator.isEmptyOrNull(blandList.get(i).getEn())) {
                    name = blandList.get(i).getEn();
                } else {
                    name = blandList.get(i).getPinyin();
                }

                user.setName(name);
                // The brand id is carried in updateTime; the item click handler reads it back as
                // the brand id for the search and the bundle.
                user.setUpdateTime(blandList.get(i).getId());
                // The first pinyin character is upper-cased as the section tag. A name whose
                // pinyin starts with "s" is filed under "S"; a digit or symbol fails the A–Z check
                // and goes under "#".
                String tag = ChineseToEnglish.toPinyin(name).substring(0, 1).toUpperCase();

                if (tag.matches("[A-Z]")) {
                    user.setSortKey(tag);
                } else {
                    user.setSortKey("#");
                }
                users.add(user);
            }

            // Sorting with CompareSort groups each sort key together, which the adapter's
            // getPositionForSection relies on when the side bar jumps to a letter.
            Collections.sort(users, new CompareSort());
            mAdapter = new UserAdapter(context);
            mAdapter.setUsers(users);
            mListview.setAdapter(mAdapter);
        }
    }

    @Override
    public void onbackForward() {
        // Called by the host activity while this fragment is its registered back listener; it pops
        // this screen like the title-bar back button does.
        context.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLetterSelected(String letter) {
        // Jumps the list to the letter's first row and shows the large letter tip while the finger
        // is on the side bar.
        setListviewPosition(letter);
        mTip.setText(letter);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterReleased(String letter) {
        // The tip is hidden only on release; onLetterChanged updates it while dragging.
        mTip.setVisibility(View.GONE);
    }

    @Override
    public void onLetterChanged(String letter) {
        setListviewPosition(letter);
        mTip.setText(letter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the host so back presses stop reaching this fragment once it is
        // detached.
        if (this.getActivity() instanceof S_BaseManageActivity) {
            ((S_BaseManageActivity) this.getActivity()).setBackListener(null);
            ((S_BaseManageActivity) this.getActivity()).setInterception(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment as the host's back listener and turns on interception, so
        // onbackForward receives back presses.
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
        // -1 means no row has that section tag, in which case the current scroll position is kept.
        int position = mAdapter.getPositionForSection(tag);
        if (position != -1) {
            mListview.setSelection(position);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    public void switchFragment(Fragment child, Bundle bundle) {
        // The child is added on top and this fragment is hidden, not replaced, so its list and
        // scroll position survive; popping the back stack shows it again.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.fl_s_base, child);
        transaction.addToBackStack("fragment");
        child.setArguments(bundle);
        // Plain commit throws if the activity has already saved its state, whereas the model
        // screen commits allowing state loss.
        transaction.commit();
    }
}
