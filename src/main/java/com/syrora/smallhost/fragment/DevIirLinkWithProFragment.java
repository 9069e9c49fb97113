/*
 * Shows the infrared brands linked to the device kind passed as the "dev_pro" argument, sorted by
 * letter with a header on the first row of each letter group. onCreateView builds the views and an
 * adapter over an empty list, wires the events, and then loads and sorts the brands from the
 * infrared database. The data field is shared by the adapter's row binding, the letter lookups and
 * the item click, so it must stay the list the adapter shows. Tapping a brand pushes
 * DevIirLinkWaitingFragment with that brand's model array. Touching the side letter bar scrolls to
 * that letter's group and shows a tip overlay until release.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.database.IirDao;
import com.syrora.smallhost.entity.IirBrandnameWithLinkEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.view.contactListView.ChineseToEnglish;
import com.syrora.smallhost.view.contactListView.SideBarView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DevIirLinkWithProFragment extends BaseFragment implements View.OnClickListener, SideBarView.LetterSelectListener {


    private View inflaterView;

    private ListView listView;
    private SimpleListAdapter<IirBrandnameWithLinkEntity> adapter;
    /**
     * The adapter's convert, both letter lookups and the item click read this field directly, so
     * initData must give the adapter the same list it assigns here.
     */
    private ArrayList<IirBrandnameWithLinkEntity> data;
    /** 左上角返回按钮 */
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private IirDao sql;
    private SideBarView sideBarView;
    /**
     * Overlay showing the side bar letter under the finger; it is visible from selection until
     * release.
     */
    private TextView mTip;

    public DevIirLinkWithProFragment() {
    }

    @SuppressLint("ValidFragment")
    public DevIirLinkWithProFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.fragment_infrared_selectbrand, null);
        initView();
        initEvent();
        // This runs last because it calls setmDatas on the adapter that initView creates.
        initData();
        return inflaterView;
    }

    private void initData() {
        // Bundle.getInt returns 0 when "dev_pro" is absent, so the query then runs for id 0.
        int id = getArguments().getInt("dev_pro");
        sql = new IirDao(IirControlActiviy.nativeSqliteNa);
        // The DAO's list replaces the empty one made in initView.
        data = sql.getBrandLinksByDevice(id);
        //拼音排序帮助类
        Collections.sort(data, new Comparator<IirBrandnameWithLinkEntity>() {
            @Override
            public int compare(
                    IirBrandnameWithLinkEntity s, IirBrandnameWithLinkEntity t1) {
                // String.compareTo is case-sensitive and orders by char value, so "B" sorts before
                // "a".
                return s.getLetter().compareTo(t1.getLetter());
            }
        });

        // Pointing the adapter at the sorted list keeps its rows aligned with data, which convert
        // indexes by position.
        adapter.setmDatas(data);
        adapter.notifyDataSetChanged();
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // The new Bundle is dropped at once, so "mode" is written into this fragment's own
                // arguments and handed on together with "dev_pro".
                bundle = getArguments();
                bundle.putStringArray("mode", data.get(position).getModelArray());
                try {
                    // A failed fragment switch is only printed, and the list stays on screen.
                    iCallback.addFragmentChange(DevIirLinkWithProFragment.this, DevIirLinkWaitingFragment.class, bundle, "dev_iir_linkpro");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //      返回按钮
        lv_left_tab.setOnClickListener(this);
    }

    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_pinpai));

        listView = (ListView) inflaterView.findViewById(R.id.listview);
        sideBarView = (SideBarView) inflaterView.findViewById(R.id.sidebarview);
        // Side bar letters are 90% of the title text size: a 40px title gives 36px letters.
        sideBarView.setDefaultTextSize((int) (tvTitle.getTextSize() * 0.9));
        mTip = (TextView) inflaterView.findViewById(R.id.tip);
        mTip.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
        data = new ArrayList<>();
        adapter = new SimpleListAdapter<IirBrandnameWithLinkEntity>(context, data, R.layout.item_contactlistview) {
            @Override
            public void convert(CommonViewHolder helper, IirBrandnameWithLinkEntity entity ,int pos) {
                TextView tv_letter = (TextView) helper.findView(R.id.title);
                TextView name = (TextView) helper.findView(R.id.name);
                final LinearLayout layout = (LinearLayout) helper.findView(R.id.item);
                name.setText(entity.getNa());
                // A header shows only on the row where its letter group starts. With letters
                // "a","a","b", rows 0 and 2 get headers and row 1 does not. A row whose letter is
                // "@" never shows one.
                if(pos == getFirstLetterPosition(pos)) {
                    if (!data.get(pos).getLetter().equals("@")) {
                        tv_letter.setVisibility(View.VISIBLE);
                        tv_letter.setText(data.get(pos).getLetter().toUpperCase());
                    } else
                        tv_letter.setVisibility(View.GONE);
                } else {
                    tv_letter.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
        this.sideBarView.setOnLetterSelectListen(this);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lv_left_tab:
                //删除碎片
                context.popFragmentChange(context.getSupportFragmentManager());
                break;

            default:
                break;
        }
    }

    /**
     * Passes the row's upper-cased first letter through ChineseToEnglish.getGb2312Code, then scans
     * from the top for the first entry whose letter starts with that value. It returns -1 when
     * none does, and that row then gets no header.
     */
    private int getFirstLetterPosition(int i) {

        final int section = ChineseToEnglish.getGb2312Code(data.get(i).getLetter().toUpperCase().charAt(
                0));
        final int dataSize = data.size();
        for (int j = 0; j < dataSize; j++) {
            if (section == data.get(j).getLetter().charAt(0)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Finds the first entry whose letter starts with the same char, compared exactly and
     * case-sensitively, or returns -1 when the letter has no brands.
     */
    public int getFirstLetterPosition(String letter) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (letter.charAt(0) == data.get(i).getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将列表滚动到该字母的第一项
     */
    private void setListviewPosition(String letter) {
        int position = getFirstLetterPosition(letter);
        // A side bar letter with no brands leaves the scroll position unchanged.
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onLetterSelected(String letter) {
        Log.i("happy", "----------------------------------------------1 =" + letter);
        // On touch down the list jumps to the letter's group and the tip becomes visible.
        setListviewPosition(letter);
        mTip.setText(letter);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String letter) {
        Log.i("happy", "----------------------------------------------2 = " + letter);
        // While dragging across letters, this keeps scrolling and updating the tip text but leaves
        // the visibility that onLetterSelected set.
        setListviewPosition(letter);
        mTip.setText(letter);
    }

    @Override
    public void onLetterReleased(String letter) {
        Log.i("happy", "----------------------------------------------3 = " + letter);
        // On release only the tip is hidden, and the list stays where the last letter put it.
        mTip.setVisibility(View.GONE);
    }
}
