/*
 * Searches the infrared code library by the keyword typed into the edit field and lists each match
 * with a product icon chosen by its device id. onCreateView reads the host's device info, builds
 * the views and adapter over an empty list, and wires the clicks. The initial initData("") call
 * returns at once, so nothing is listed until the search button is pressed. Tapping a result
 * stores its position and opens a confirm dialog whose buttons come back through the same onClick.
 * OK pushes DevIirLearnAddFragment with the typed name and the chosen entry.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirSearchActivity;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.database.IirDao;
import com.syrora.smallhost.entity.DevBrandFileIirEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.BaseDialogHelper;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class DevIirSearchFragment extends BaseFragment implements View.OnClickListener {

//    data
    private SHDeviceInfoEntity devInfo;
    /**
     * Current search results, replaced on each search; the dialog's OK reads the entry at
     * iPosition from here.
     */
    private ArrayList<DevBrandFileIirEntity> data;
    private IirDao sql;
    /**
     * Icons indexed by device_id minus one; the ten entries reuse the TV drawable several times.
     */
    private int[] proDrawId = {R.drawable.dev_iir_air, R.drawable.dev_iir_tv, R.drawable.dev_iir_box, R.drawable
          .dev_iir_dvd, R.drawable.dev_iir_tv, R.drawable.dev_iir_tv, R.drawable.dev_iir_xiaomibox, R.drawable
          .dev_iir_tv, R.drawable.dev_iir_voice, R.drawable.dev_iir_tv};
    private BaseDialogHelper dialogToolLoad;
    /**
     * Holds the row tapped last, because the dialog's OK arrives in onClick, which has no list
     * position.
     */
    private int iPosition;
    //   View
    private ListView dev_iir_lv;
    private SimpleListAdapter<DevBrandFileIirEntity> adapter;
    private PercentLinearLayout dev_lookfor_all_in_tv;
    private PercentLinearLayout dev_lookfor_tv;
    private TextView dev_iir_tv;
    private EditText dev_iir_et;
    private View inflaterView;
    /** 左上角返回按钮 */
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;

    public DevIirSearchFragment() {
    }

    @SuppressLint("ValidFragment")
    public DevIirSearchFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_search, null);
        init();
        initView();
        initEvent();
        // An empty keyword makes initData return at once, so the list starts empty.
        initData("");
        return inflaterView;
    }

    private View findViewById(int id) {
        return inflaterView.findViewById(id);
    }

    private void init() {
        // The host activity must be a DevIirSearchActivity, or this cast throws
        // ClassCastException.
        devInfo = ((DevIirSearchActivity) getActivity()).getDevInfo();
    }

    /**
     * 按关键字查询红外码库并刷新列表
     */
    private void initData(String dev_key) {
        // A null or empty keyword keeps the previous results and visibility.
        if (dev_key == null || dev_key.length() == 0)
            return;
        data.clear();
        sql = new IirDao(IirControlActiviy.nativeSqliteNa);
        // The DAO's result replaces the cleared list and is handed to the adapter below, so data
        // and the rows stay the same list.
        data = sql.getDevBrandFilesByKeyword(dev_key);
        // Zero hits hide the list and show the "not found" row. The all-in row becomes INVISIBLE
        // rather than GONE, so it keeps its space.
        if(data.size() == 0){
            dev_iir_lv.setVisibility(View.GONE);
            dev_lookfor_tv.setVisibility(View.VISIBLE);
            dev_lookfor_all_in_tv.setVisibility(View.INVISIBLE);
        }else{
            dev_iir_lv.setVisibility(View.VISIBLE);
            dev_lookfor_tv.setVisibility(View.GONE);
            dev_lookfor_all_in_tv.setVisibility(View.VISIBLE);
        }
        adapter.setmDatas(data);
        adapter.notifyDataSetChanged();
    }

    private void initEvent() {
        //      返回按钮
        lv_left_tab.setOnClickListener(this);
        dev_iir_tv.setOnClickListener(this);
        dev_iir_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                iPosition = position;
                showDialog();
            }
        });
        dev_lookfor_tv.setOnClickListener(this);
        dev_lookfor_all_in_tv.setOnClickListener(this);
    }


    private void initView() {
        //      界面布局
        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_lookfor_title_one));
        dev_iir_et = (EditText) findViewById(R.id.dev_iir_et);
        dev_iir_tv = (TextView) findViewById(R.id.dev_iir_tv);
        dev_iir_lv = (ListView) findViewById(R.id.dev_iir_lv);
        dev_lookfor_tv = (PercentLinearLayout) findViewById(R.id.dev_lookfor_tv);
        dev_lookfor_all_in_tv = (PercentLinearLayout) findViewById(R.id.dev_lookfor_all_in_tv);

        data = new ArrayList<DevBrandFileIirEntity>();
        adapter = new SimpleListAdapter<DevBrandFileIirEntity>(context, data, R.layout.dev_iir_search_lv_widght) {
            @Override
            public void convert(CommonViewHolder helper, DevBrandFileIirEntity item ,int pos) {
                TextView tv_pro = (TextView) helper.findView(R.id.dev_iir_search_tv_pro);
                TextView tv_na = (TextView) helper.findView(R.id.dev_iir_search_tv_na);
                ImageView ig_pro = (ImageView) helper.findView(R.id.dev_iir_search_ig_pro);

                tv_pro.setText(item.getDevProduct());

                // Rows without a label show the model code after the name; otherwise the label is
                // shown after it.
                if(item.getM_label().equals("")){

                    tv_na.setText(item.getDevNa() + " " + item.getM_code());
                }else {

                    tv_na.setText(item.getDevNa() + " " + item.getM_label());
                }
                // device_id is 1-based: id 3 picks proDrawId[2]. Ids above 10 leave the icon
                // background unchanged.
                if (item.getDevice_id() <= proDrawId.length) {
                    ig_pro.setBackgroundResource(proDrawId[item.getDevice_id() - 1]);
                }

            }
        };
        dev_iir_lv.setAdapter(adapter);
    }

    /**
     * 显示加载确认对话框
     */
    private void showDialog() {
        // A new helper is built for each tap. Both dialog buttons use this fragment's onClick,
        // which tells them apart by view id.
        dialogToolLoad = new BaseDialogHelper() {
            @Override
            public void initDialog(Context context, Dialog dialog) {
                TextView dev_iir_lookfor_dialog_load_ok = (TextView) dialog.findViewById(R.id
                      .dev_iir_lookfor_dialog_load_ok);
                TextView dev_iir_lookfor_dialog_load_no = (TextView) dialog.findViewById(R.id
                      .dev_iir_lookfor_dialog_load_no);
                dev_iir_lookfor_dialog_load_ok.setOnClickListener(DevIirSearchFragment.this);
                dev_iir_lookfor_dialog_load_no.setOnClickListener(DevIirSearchFragment.this);
            }
        };
        dialogToolLoad.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lv_left_tab:
                // Back closes the whole activity rather than popping a fragment.
                context.finish();
                break;
            case R.id.dev_iir_tv:
                // The search text is trimmed, so blank input does nothing in initData.
                String search_brand_name = dev_iir_et.getText().toString().trim();
                initData(search_brand_name);
                break;
            case R.id.dev_iir_lookfor_dialog_load_ok:
                dialogToolLoad.stopDialog();
                try {
                    Bundle bundle = new Bundle();
                    // This is the text in the field now, which can differ from the keyword of the
                    // shown results if it was edited after searching.
                    bundle.putString("dev_na", dev_iir_et.getText().toString().trim());
                    // The whole entry at the stored position is passed as a Serializable.
                    bundle.putSerializable("file_iir", data.get(iPosition));
                    iCallback.addFragmentChange(this, DevIirLearnAddFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.dev_iir_lookfor_dialog_load_no:  //取消学习
                // Cancel only closes the dialog and keeps the shown results.
                dialogToolLoad.stopDialog();
                break;
            //  上报响应
            case R.id.dev_lookfor_tv:
            case R.id.dev_lookfor_all_in_tv:
                try {
                    // Both report rows show the same toast.
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.dev_iir_report_to_open));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
