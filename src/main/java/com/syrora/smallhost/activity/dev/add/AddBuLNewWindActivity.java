/*
 * Form for adding a device to a room: a list of labelled text fields plus a grid of rooms that the
 * user picks from. onCreate builds the field rows from two string arrays, binds both adapters,
 * starts an asynchronous room load that refills the grid, and wires the clicks. The right title
 * button runs addDev, which checks each field in order. It then sends the name, IP address and
 * selected room id to SmallHostRepository and closes the screen on success. The grid selection is
 * kept in iPostion, which both the room adapter and addDev read.
 */
package com.syrora.smallhost.activity.dev.add;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.XHCAppConfig;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevAddFitEntity;
import com.syrora.smallhost.entity.SHRoomInfoEntity;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBuLNewWindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Room grid adapter; its data list is swapped for the loaded rooms in initData.
     */
    private SimpleListAdapter<SHRoomInfoEntity> rAdapter;
    /**
     * Field-row adapter with one row per entry of key.
     */
    private SimpleListAdapter<DevAddFitEntity> adapter;
    private TextView tvTitle;
    private PercentLinearLayout LeftLayout;
    private PercentLinearLayout rightLayout;
    private ImageView ivSure;
    private ListView listView;
    private GridView rGridView;
    /**
     * Label/hint pairs built in initViewData, one entry per key.
     */
    private ArrayList<DevAddFitEntity> entityArray;
    /**
     * Field labels; its length sets the number of rows, each row's height and how many fields
     * addDev reads.
     */
    private String[] key;
    /**
     * Starts empty and is replaced by the loaded room list; addDev indexes it with iPostion.
     */
    private ArrayList<SHRoomInfoEntity> roomData;
    /**
     * Index of the selected room in roomData; starts at 0, so the first room is selected until the
     * user taps another.
     */
    private int iPostion = 0;

    @Override
    protected void registerListeners() {

    }


    /**
     * Loads rooms asynchronously; until onSuccess runs, roomData stays empty and addDev returns
     * without sending.
     */
    private void initData() {
        SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                //更新界面数据
                roomData = (ArrayList<SHRoomInfoEntity>) result;
                // The null check lets the callback be harmless if it ever arrives before initView
                // has built the adapter; no change is made on failure.
                if (rAdapter != null) {
                    rAdapter.setmDatas(roomData);
                    rAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg, Object result) {

            }
        }, true, 3000, "");
    }

    /**
     * Must run after initViewData, because both adapters are built around entityArray and
     * roomData.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.add_new_wind));

        LeftLayout = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        rightLayout = (PercentLinearLayout) findViewById(R.id.ly_tap_right);

        ivSure = (ImageView) findViewById(R.id.iv_tap_right);
        ivSure.setImageResource(R.drawable.s_modify_1);
        listView = (ListView) findViewById(R.id.midea_air_config_add_lv);
        adapter = new SimpleListAdapter<DevAddFitEntity>(context, entityArray, R.layout.adddev_fit_detail) {
            @Override
            public void convert(CommonViewHolder helper, DevAddFitEntity entity, int position) {
                PercentLinearLayout bLayout = ((PercentLinearLayout) helper.findView(R.id.adddev_detail));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bLayout.getLayoutParams();
                // Splits the list height evenly among rows, e.g. a 600px list with 3 keys gives
                // 200px rows; before layout the height is 0.
                params.height = listView.getHeight() / key.length;
                bLayout.setLayoutParams(params);

                TextView tvKey = (TextView) helper.findView(R.id.tv_dev_key);
                EditText etKey = (EditText) helper.findView(R.id.etv_dev_name);
                // The position-based tag is how addDev later finds each row's EditText.
                etKey.setTag("adddev_fit_wind" + position);
                tvKey.setText(entity.getKey());
                etKey.setHint(entity.getHint());
            }
        };
        listView.setAdapter(adapter);

        rGridView = (GridView) findViewById(R.id.midea_air_add_to_gv);
        rAdapter = new SimpleListAdapter<SHRoomInfoEntity>(context, roomData, R.layout.dev_add_room) {
            @Override
            public void convert(CommonViewHolder helper, SHRoomInfoEntity entity, int position) {
                PercentFrameLayout bLayout = ((PercentFrameLayout) helper.findView(R.id.layout_room_type_item));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bLayout.getLayoutParams();
                // Each room cell takes a seventh of the grid height, e.g. a 700px grid gives 100px
                // cells.
                params.height = rGridView.getHeight() / 7;
                bLayout.setLayoutParams(params);
                TextView tvRoomName = (TextView) helper.findView(R.id.tv_dev_room_modify);
                tvRoomName.setText(entity.getRoomname());
                // Only the cell whose position equals iPostion is drawn green with white text; all
                // others get the outlined style.
                if (iPostion == position) {
                    tvRoomName.setBackgroundResource(R.drawable.bg_s_corner_green);
                    tvRoomName.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    tvRoomName.setBackgroundResource(R.drawable.bg_s_corner_white_no_solid);
                    tvRoomName.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
                }
            }
        };
        rGridView.setAdapter(rAdapter);
    }

    /**
     * Pairs each key with the hint at the same index, so the hint array must have at least
     * key.length entries.
     */
    private void initViewData() {
        entityArray = new ArrayList<DevAddFitEntity>();
        key = XHCApplication.getArrayResources(R.array.devadd_wind_key);
        String[] hint = XHCApplication.getArrayResources(R.array.devadd_wind_hint);
        for (int i = 0; i < key.length; i++) {
            DevAddFitEntity ent = new DevAddFitEntity();
            ent.setKey(key[i]);
            ent.setHint(hint[i]);
            entityArray.add(ent);
        }

        roomData = new ArrayList<SHRoomInfoEntity>();
    }

    /**
     * Needs the views from initView; the title click reaches onClick but matches no case.
     */
    private void initEvent() {
        tvTitle.setOnClickListener(this);
        LeftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        rGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the whole grid so the highlight moves to the tapped room.
                iPostion = position;
                rAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Validates every field before building the request, and returns at the first bad one after
     * showing a toast.
     */
    private void addDev() {
        ArrayList<String> datas = new ArrayList<String>();
        for (int i = 0; i < key.length; i++) {
            String data = ((EditText) listView.findViewWithTag("adddev_fit_wind" + i)).getText().toString().trim();
            datas.add(data);
            // An empty field stops the loop at once; the value has already been added to datas but
            // is never used.
            if (StringValidator.isEmptyOrNull(data)) {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_same_empty));
                return;
            }
            // Only index 0 (the name) and index 1 (the IP address) get format checks; later fields
            // only have to be non-empty.
            switch (i) {
                case 0:
                    if (!StringValidator.isValidName(data)) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.na_lit));
                        return;
                    }
                    break;
                case 1:
                    if (!XHCAppConfig.isIP(data)) {
                        ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_mac_addr_error));
                        return;
                    }
                    break;
                default:
                    break;
            }
        }


        JSONObject propertyObject = new JSONObject();

        try {
            // The IP address goes into the property JSON as well as being passed as the device's
            // second argument.
            propertyObject.put("ipaddr", datas.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Guards the roomData lookup, for example when the room load has not returned yet and the
        // list is empty; it returns with no message.
        if (iPostion >= roomData.size()) {
            return;
        }
        // Passes the name, the IP address, the fixed constant, the selected room's id and the JSON
        // text; finish runs only on success.
        SmallHostRepository.getInstance().addDeviceDefaultKey(datas.get(0), datas.get(1)
                , 0x0FF5, roomData.get(iPostion).getRoomid(), propertyObject.toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Log.i("happy", "---------------------------add ok");
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, Object result) {

                    }
                }, true, 3000, XHCApplication.getStringResources(R.string.loading));

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_wind_linear_layout);
        // Order matters: data first, then views and adapters, then the load that fills rAdapter,
        // then listeners on the views just found.
        initViewData();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        // The left tab closes without saving; the right tab runs the validated add.
        switch (v.getId()) {
            case R.id.lv_left_tab: {
                finish();
            }
            break;
            case R.id.ly_tap_right: {
                addDev();
            }
            break;
            default:
                break;
        }
    }

}
