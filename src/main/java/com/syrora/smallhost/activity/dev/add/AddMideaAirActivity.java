/*
 * Form for adding a device with four kinds of input: name, IP address and two numeric fields, plus
 * a room chosen from a grid. Rows come from the devadd_fit_one and devadd_fit_two arrays, and
 * rooms load asynchronously into the grid. Pressing the right tab asks allowKeep and then runs
 * addDev. addDev validates the fields and either passes them to addOtherPro when pro15 is set, or
 * sends a request whose device address joins the IP and the fourth field. Protected members and
 * the three hooks let subclasses change the rows, input types, gating and the final send.
 */
package com.syrora.smallhost.activity.dev.add;

import android.os.Bundle;
import android.text.InputType;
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

public class AddMideaAirActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * When true, addDev hands the validated values to addOtherPro and skips the built-in request.
	 */
	protected boolean pro15 = false;
	private TextView tvTitle;
	private PercentLinearLayout LeftLayout;
	private PercentLinearLayout rightLayout;
	private ImageView ivSure;
	private ListView listView;
	private GridView rGridView;
	/**
	 * Row labels; their count sets the rows, the row height and how many fields addDev reads.
	 */
	protected String[] key;
	protected ArrayList<DevAddFitEntity> entityArray;
	protected ArrayList<SHRoomInfoEntity> roomData;
	private SimpleListAdapter<SHRoomInfoEntity> rAdapter;
	private SimpleListAdapter<DevAddFitEntity> adapter;
	/**
	 * Selected grid index, read by the room adapter for highlighting and by addDev for the room
	 * id; defaults to the first room.
	 */
	protected int iPostion = 0;

	@Override
	protected void registerListeners() {

	}

	private void initData() {
		SmallHostRepository.getInstance().loadRooms("0", new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				roomData = (ArrayList<SHRoomInfoEntity>)result;
				if(rAdapter!=null){
					rAdapter.setmDatas(roomData);
					rAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg, Object result) {

			}
		}, true, 3000,"");
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.add_midea_air));

		LeftLayout = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
		rightLayout = (PercentLinearLayout) findViewById(R.id.ly_tap_right);

		ivSure = (ImageView) findViewById(R.id.iv_tap_right);
		ivSure.setImageResource(R.drawable.s_modify_1);
		listView = (ListView) findViewById(R.id.midea_air_config_add_lv);
		adapter = new SimpleListAdapter<DevAddFitEntity>(context,entityArray,R.layout.adddev_fit_detail) {
			@Override
			public void convert(CommonViewHolder helper, DevAddFitEntity entity,int position) {
				PercentLinearLayout bLayout = ((PercentLinearLayout)helper.findView(R.id.adddev_detail));
				LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) bLayout.getLayoutParams();
				// Rows share the list height equally, e.g. a 400px list with 4 keys gives 100px
				// rows.
				params.height = listView.getHeight()/key.length;
				bLayout.setLayoutParams(params);

				TextView tvKey = (TextView) helper.findView(R.id.tv_dev_key);
				EditText etKey = (EditText) helper.findView(R.id.etv_dev_name);
				// The tag prefix must match the one addDev uses to find each field again.
				etKey.setTag("adddev_fit_detail" + position);
				// The input type is set on every bind, so a recycled row can keep the number type
				// set for an earlier position.
				defineInputType(etKey, position);
				tvKey.setText(entity.getKey());
				etKey.setHint(entity.getHint());
			}
		};
		listView.setAdapter(adapter);

		rGridView = (GridView) findViewById(R.id.midea_air_add_to_gv);
		rAdapter = new SimpleListAdapter<SHRoomInfoEntity>(
				context,roomData,R.layout.dev_add_room) {
			@Override
			public void convert(CommonViewHolder helper,
					SHRoomInfoEntity entity, int position) {
				PercentFrameLayout bLayout = ((PercentFrameLayout)helper.findView(R.id.layout_room_type_item));
				LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) bLayout.getLayoutParams();
				// Each room cell is a fifth of the grid height, e.g. a 500px grid gives 100px
				// cells.
				params.height = rGridView.getHeight()/5;
				bLayout.setLayoutParams(params);
				TextView tvRoomName = (TextView) helper.findView(R.id.tv_dev_room_modify);
				tvRoomName.setText(entity.getRoomname());
				if(iPostion == position){
					tvRoomName.setBackgroundResource(R.drawable.bg_s_corner_green);
					tvRoomName.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					tvRoomName.setBackgroundResource(R.drawable.bg_s_corner_white_no_solid);
					tvRoomName.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
				}
			}
		};
		rGridView.setAdapter(rAdapter);
	}

	/**
	 * Pairs key and hint arrays by index; the hint array must be at least as long as key.
	 */
	protected void initViewData() {
		entityArray = new ArrayList<DevAddFitEntity>();
		key = XHCApplication.getArrayResources(R.array.devadd_fit_one);
		String[] hint = XHCApplication.getArrayResources(R.array.devadd_fit_two);
		for(int i = 0; i<key.length;i++){
			DevAddFitEntity ent = new DevAddFitEntity();
			ent.setKey(key[i]);
			ent.setHint(hint[i]);
			entityArray.add(ent);
		}
		roomData = new ArrayList<SHRoomInfoEntity>();
	}

	private void initEvent() {
		tvTitle.setOnClickListener(this);
		LeftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		rGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				iPostion = position;
				rAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Rows 2 and 3 get a numeric keyboard because addDev parses them as integers; other rows keep
	 * the layout's input type.
	 */
	protected void defineInputType(EditText et, int position){
		if(position == 2 || position == 3){
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}
	
	/**
	 * Gate checked before addDev on the right tab; returning false stops the add without any
	 * message.
	 */
	protected boolean allowKeep(){
		return true;
	}

	private void addDev() {
		ArrayList<String> datas = new ArrayList<String>();
		// Reads fields in order, stopping at the first empty, badly named or non-IP value with a
		// toast.
		for (int i = 0; i < key.length; i++) {
			String data = ((EditText) listView.findViewWithTag("adddev_fit_detail" + i)).getText().toString().trim();
			datas.add(data);
			if(StringValidator.isEmptyOrNull(data)){
				ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.tip_same_empty));
				return;
			}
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

		// The check runs after validation, so addOtherPro always receives a full, non-empty list.
		if(pro15){
			addOtherPro(datas);
			return;
		}
		
		JSONObject propertyObject = new JSONObject();

		try {
			propertyObject.put("ipaddr", datas.get(1));
			// Fields 2 and 3 are stored as integers under module_id and in_door_addr.
			propertyObject.put("module_id", Integer.parseInt(datas.get(2)));
			propertyObject.put("in_door_addr", Integer.parseInt(datas.get(3)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String newMac = datas.get(1) + datas.get(3);

		// Unlike the other add screen, an empty room list or an out-of-range selection shows
		// add_fail.
		if (iPostion >= roomData.size()) {
			ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_fail));
			return;
		}

		// The fixed constant is sent with every device; success closes the screen and failure
		// shows add_fail.
		SmallHostRepository
				.getInstance()
				.addDeviceDefaultKey(datas.get(0),
						newMac,
                        0x0FF4,
                        roomData.get(iPostion).getRoomid(), propertyObject.toString(),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                Log.i("happy", "---------------------------add ok");
								finish();
                            }

                            @Override
                            public void onFailure(String msg, Object result) {
                                ToastUtil.showTextToast(AddMideaAirActivity.this.context, XHCApplication.getStringResources(R.string.add_fail));
                            }
                        }, true, 3000, XHCApplication.getStringResources(R.string.loading));
	}

	@Override
	protected void initViews() {
		
	}
	
	/**
	 * Empty hook; it is called only when pro15 is true, and nothing is sent here.
	 */
	protected void addOtherPro(ArrayList<String> datas){
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViewData must precede initView, which needs entityArray and roomData to build the
		// adapters.
		setContentView(R.layout.add_midea_air_linear_layout);
		initViewData();
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.ly_tap_right:
			// Only the save path is gated; the left tab always closes.
			if(allowKeep()){
				addDev();
			}
			break;
		}
	}

}
