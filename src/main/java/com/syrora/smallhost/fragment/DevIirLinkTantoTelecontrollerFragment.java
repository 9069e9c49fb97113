/*
 * Shows the candidate remote-control code files found for one appliance type and lets the user
 * test or pick one. onCreateView first builds the list around an empty adapter in initView.
 * initData then loads the files whose ids arrive in the "dev_id_array" argument and swaps them
 * into that adapter, so initView must run first. Each row's test button sends that row's format
 * string to the device held by the host DevIirLinkActivity. Tapping a row pushes
 * DevIirLearnAddFragment with the chosen file and the appliance name, and the back tab goes back
 * through the fragment callback.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.dev.control.DevIirLinkActivity;
import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.database.IirDao;
import com.syrora.smallhost.entity.DevBrandFileIirEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirLinkTantoTelecontrollerFragment extends BaseFragment implements View.OnClickListener {

    private View inflaterView;

    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private ListView dev_iir_lv;



    /**
     * Replaced in initData by the DAO result. The row click reads this field, so the position it
     * gets indexes the same list the adapter shows.
     */
    private ArrayList<DevBrandFileIirEntity> data;
    private SimpleListAdapter<DevBrandFileIirEntity> adapter;

    /**
     * 遥控设备类型id
     */
    private int dev_id;



    /**
     * Icons indexed by appliance type id minus one. Type 1 gives index 0, the air icon, and type 7
     * gives index 6, the xiaomibox icon. This lines up with types 1, 2, 3, 4, 7 and 9 in
     * DevIirLinkWaitFragment, and ids without an icon of their own reuse the tv drawable.
     */
    private int[] proDrawId = {R.drawable.dev_iir_air, R.drawable.dev_iir_tv,
            R.drawable.dev_iir_box, R.drawable.dev_iir_dvd,
            R.drawable.dev_iir_tv, R.drawable.dev_iir_tv,
            R.drawable.dev_iir_xiaomibox, R.drawable.dev_iir_tv,
            R.drawable.dev_iir_voice, R.drawable.dev_iir_tv
    };

    /**
     * This constructor leaves iCallback as it is; only the other constructor assigns it.
     */
    public DevIirLinkTantoTelecontrollerFragment() {
    }

    @SuppressLint("ValidFragment")
    public DevIirLinkTantoTelecontrollerFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    protected void lazyLoad() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_telecontroller_iir_add, null);
        initView();
        initEvent();
        initData();
        return inflaterView;
    }


    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);

        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title_one));


        dev_iir_lv = (ListView) inflaterView.findViewById(R.id.dev_iir_lv);
        data = new ArrayList<>();

        // The adapter starts on the still-empty list, and the real rows arrive later through
        // setmDatas in initData.
        adapter = new SimpleListAdapter<DevBrandFileIirEntity>(context, data, R.layout.dev_iir_search_lv_widght) {
            @Override
            public void convert(CommonViewHolder helper, final DevBrandFileIirEntity item, int position) {
                TextView tv_pro = (TextView) helper.findView(R.id.dev_iir_search_tv_pro);
                TextView tv_na = (TextView) helper.findView(R.id.dev_iir_search_tv_na);
                ImageView pro_img = (ImageView) helper.findView(R.id.dev_iir_search_ig_pro);
                TextView tet_ok = (TextView) helper.findView(R.id.iir_pro_tet);
                // Turns on the per-row test button that this screen uses.
                tet_ok.setVisibility(View.VISIBLE);
                tv_pro.setText(item.getDevProduct());
                // An empty label falls back to the code, so the row reads as the name, a space and
                // m_code.
                if (item.getM_label().equals("")){
                    tv_na.setText(item.getDevNa() + " "+item.getM_code());
                }else {
                    tv_na.setText(item.getDevNa() + " "+item.getM_label());
                }


                // Only the upper end of the table is checked. With ten icons, device id 10 uses
                // index 9, while id 11 gets no icon set.
                if (item.getDevice_id() <= proDrawId.length) {
                    pro_img.setBackgroundResource(proDrawId[item.getDevice_id() - 1]);
                }

                tet_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host must be DevIirLinkActivity, because its device info supplies
                        // the id, the address and the base states JSON.
                        SHDeviceInfoEntity devinfo = ((DevIirLinkActivity) getActivity()).getDevInfo();
                        try {
                            // Starts from the device's states JSON and adds this row's
                            // format_string, so the request carries the current state plus the
                            // candidate code.
                            JSONObject jsonObj=new JSONObject(devinfo.getStates());
                        jsonObj.put("format_string",item.getFormat_string());
                            // Sent as the IirTest type. Both callbacks are empty, so neither
                            // outcome changes this screen.
                            SmallHostRepository.getInstance().sendIrRequest(devinfo.getDeviceid(), devinfo.getExtreadd(), SHDevControl.IirTest.getTypeValue(),
                                    jsonObj.toString(), new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object o) {

                                        }

                                        @Override
                                        public void onFailure(String message, Object o) {

                                        }
                                    }, true, 3000L, XHCApplication.getStringResources(R.string.loading));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });
            }


        };

        dev_iir_lv.setAdapter(adapter);
    }


    private void initEvent() {

        lv_left_tab.setOnClickListener(this);

        dev_iir_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Bundle bd = new Bundle();
                    // The selected file and the appliance name go to DevIirLearnAddFragment. The
                    // name is looked up by type id in the shared igProNa array, and any exception
                    // here, such as an out-of-range index, is only printed.
                    bd.putSerializable("file_iir", data.get(position));
                    bd.putString("dev_na", DevIirLinkWaitFragment.igProNa[dev_id]);
                    iCallback.addFragmentChange(DevIirLinkTantoTelecontrollerFragment.this, DevIirLearnAddFragment.class, bd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initData() {

        Bundle bd = getArguments();
        // Candidate ids that DevIirLinkWaitingFragment passes when more than one id is
        // recommended.
        int[] dev_id_array = bd.getIntArray("dev_id_array");
        dev_id = bd.getInt("dev_pro");
        IirDao dao = new IirDao(IirControlActiviy.nativeSqliteNa);

        // The DAO filters the brand files by those ids and by the appliance type.
        data = dao.getDevBrandFilesByIds(dev_id_array, dev_id);
        // With no match the user sees a toast and the list stays empty.
        if (data.size() == 0) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.iir_link_nodev));
        } else {
            adapter.setmDatas(data);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_left_tab) {
            // Goes back through the callback, passing the "dev_iir_linkpro" tag and 1.
            iCallback.popFragmentChange(getActivity().getSupportFragmentManager(), "dev_iir_linkpro", 1);
        }

    }
}
