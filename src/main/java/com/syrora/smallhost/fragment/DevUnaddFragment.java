/*
 * Lists the smart-host devices that have no room, with infrared devices from an
 * authenticated-device service shown at the top. On each resume, initData starts two independent
 * async loads: room "0" devices from SmallHostRepository, and authenticated devices that are
 * cached as IRDeviceEntity objects. Both results go through showDevList, which rebuilds the shared
 * devList and refreshes the adapter. Row buttons test, modify or delete a device. Some deletes
 * send a device request whose reply delInitView checks against iirDevId before rows are removed. A
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, reacts to
 * newly reported devices by reloading.
 */
package com.syrora.smallhost.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braletor.smallhost.service.server.SHSocketService;
import com.syrora.dorsavan.R;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.activity.S_DevModifyActivity;
import com.syrora.smallhost.activity.S_IRSettingActivity;
import com.syrora.smallhost.adapter.common.CommonViewHolder;
import com.syrora.smallhost.adapter.common.SimpleListAdapter;
import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.config.SHDevControl;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.entity.IRDeviceEntity;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.JsonMessages;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.ObjectSorter;
import com.syrora.smallhost.utils.ScreenUtil;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.ixtetro.client.IRemoteClient;
import com.ixtetro.client.IRemoteClient.CallbackOnBrandLoaded;
import com.ixtetro.client.IRemoteClient.CallbackOnSearchDone;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.util.LanguageUtils;
import com.ixtetro.network.service.IIxtetroPlugNetService;
import com.ixtetro.network.service.IIxtetroPlugNetService.CallBackOnAuthenDevicesLoaded;
import com.ixtetro.network.service.IIxtetroPlugNetService.CallBackOnInitDone;
import com.ixtetro.network.service.PreferenceUtils;
import com.ixtetro.network.service.IxtetroPlugClient;
import com.ixtetro.plug.bean.AuthenDevice;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Page;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevUnaddFragment extends BaseFragment implements OnClickListener{
	@ViewInject(id = R.id.lv_dev_list)ListView listView;
	@ViewInject(id = R.id.ly_dev_null,click="onClick")PercentLinearLayout lyDevNull;
	@ViewInject(id = R.id.ly_dev_show,click="onClick")PercentLinearLayout lyDevShow;
	/**
	 * Wraps devList itself, not a copy. onDestroyView sets it to null, so the async callbacks
	 * below that check for null skip list updates once the view is gone.
	 */
	private SimpleListAdapter<SHDeviceInfoEntity> adapter;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On a new-device broadcast, the receiver clears that notification, appends the entity
			// from the extra and reloads. initData's callbacks rebuild devList through
			// showDevList, which clears it first, so the appended entry lasts only until a reload
			// answers.
			if(intent.getAction().equals(GlobalConstant.NATIVE_SH_RCV_NEW_DEV)){
				XHCApplication.getInstance().clearNotify(5558);
				
				SHDeviceInfoEntity newDevInfo = new SHDeviceInfoEntity();
				newDevInfo = (SHDeviceInfoEntity) intent.getSerializableExtra("new_dev_info_entity");
				
				devList.add(newDevInfo);
				
				initData();
				
				if(adapter!=null){
					adapter.setmDatas(devList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Assembles a paged device-list response into devlist. Pages carry curpage and totalpage.
	 * Pages already counted in totalList are ignored. When the last page arrives and the count
	 * matches, it sorts, filters and shows the list. Example: totalpage 3, pages 1, 2, 3 in order;
	 * after page 3, totalList holds {1,2,3}, size 3, so the list is shown. A repeated page 2
	 * returns at once.
	 */
	private class MyRecvierCallBack extends ResultCallback{

		@Override
		public void onFailure(String errCode, Object obj) {
			
		}

		@Override
		public void onSuccess(Object obj) {
			com.alibaba.fastjson.JSONObject recvObj = JSON.parseObject(obj.toString());
			int curPage = recvObj.getIntValue("curpage");
			int totalPage =recvObj.getIntValue("totalpage");
			// With totalpage 0 no page number is recorded. A reply with curpage 0 as well then
			// meets the final check, since 0 == 0 and the size is 0, and is shown at once.
			if(totalPage!= 0){
				if(totalList.contains(curPage)){
					return;
				}else {
					totalList.add(curPage);
				}
			}
			Log.e("devinfo","curpage = "+curPage+" totalpage = "+totalPage);
			if(recvObj.containsKey("devicelist")){
				// This local devList shadows the fragment field of the same name. Parsed entries
				// go into the lowercase devlist accumulator, not into the displayed list.
				List<SHDeviceInfoEntity> devList = new ArrayList<>();
				JSONArray devArray = recvObj.getJSONArray("devicelist");
				Log.e("devinfo","dev_list size = "+devArray.size());
				String Str = devArray.toJSONString();
				devList = JSON.parseArray(Str, SHDeviceInfoEntity.class);
				devlist.addAll(devList);
			}
			if(curPage == totalPage && totalList.size()==totalPage){
				context.stopProgressDialog();
				rankList(devlist, "deviceid");
				if(undevList!=null){
					undevList.clear();
				}else{
					undevList = new ArrayList<SHDeviceInfoEntity>();
				}
				// Keeps only entries whose room id is 0, the same room key that initData requests.
				for(int i=0;i<devlist.size();i++){
					if(devlist.get(i).getRoomid() == 0){
						undevList.add(devlist.get(i));
					}
				}
				showDevList(undevList);
			}
		}
		
	}
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Displayed list shared with the adapter. showDevList clears and refills this object, and
	 * onDestroyView nulls it.
	 */
	private List<SHDeviceInfoEntity> devList;
	private PopupWindow mPopupWindow=null;
	/**
	 * Accumulates device pages for MyRecvierCallBack. initData clears it before each reload.
	 */
	private List<SHDeviceInfoEntity> devlist = new ArrayList<>();
	private MyRecvierCallBack recvierCallBack;
	/**
	 * Page numbers already received. It prevents duplicate pages from being added twice and counts
	 * progress toward totalpage.
	 */
	private List<Integer> totalList = new ArrayList<>();
	/**
	 * Latest room-less list. The authenticated-device callback passes it to showDevList again, so
	 * the IR rows can be merged without a new room request.
	 */
	private List<SHDeviceInfoEntity> undevList;
	IIxtetroPlugNetService  service;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化布局view 并返回
		View view = inflater.inflate(R.layout.fragment_s_dev_unadd, container, false);
		// Views must be injected before initView, which touches listView and both layouts.
		BaseActivity.initInjectedView(this, view);
		// Used only by switchFragment.
		fragmentManager = context.getSupportFragmentManager();
		initView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstant.NATIVE_SH_RCV_NEW_DEV);
		// The matching unregisterReceiver is in onDestroyView. Each onCreateView registers again,
		// so the two must stay paired.
		context.registerReceiver(receiver, filter);
		
		// Must be created here because onResume, which runs after onCreateView, calls initData,
		// and initData uses service.
		service = new  IxtetroPlugClient(XHCApplication.getContext());
		service.init(new  CallBackOnInitDone() {
			@Override
			public void onInitDone(int errCode, String token) {
				// The init callback only logs the error code and whether a token arrived, never
				// the token itself.
				Log.d("fbw","errCode:"+errCode);
			    Log.d("fbw","token received:"+(token != null));
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After unregistering, devList and adapter are dropped. Repository callbacks that finish
		// later see null and skip their list updates.
		if(receiver!=null){
			context.unregisterReceiver(receiver);
		}
		if(devList!=null){
			devList.clear();
			devList = null;
		}
		if(adapter!=null){
			adapter = null;
		}
	}
	
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onClick(View v) {
		// Only the lv_left_tab id closes the host activity. Clicks on the injected layouts fall
		// through to default and do nothing.
		switch (v.getId()) {
		case R.id.lv_left_tab:
			context.finish();
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		// The list is created only if absent, so the adapter built below wraps the same object
		// that showDevList later clears and refills.
		if(devList == null)
			devList = new ArrayList<SHDeviceInfoEntity>();
		
		lyDevNull.setVisibility(View.GONE);
		lyDevShow.setVisibility(View.VISIBLE);
		
		adapter = new SimpleListAdapter<SHDeviceInfoEntity>(context, devList, R.layout.item_s_dev_added) {

			@Override
			public void convert(CommonViewHolder helper, final SHDeviceInfoEntity item,  final int position) {
				
				PercentLinearLayout LyItem = (PercentLinearLayout) helper.findView(R.id.layout_dev_item);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) LyItem.getLayoutParams(); //取控件当前的布局参数
				// For a 1920 px tall screen this gives 1920 * 0.18 = 345.6, truncated to 345 px
				// per row.
				linearParams.height = (int) (ScreenUtil.getScreenHeight(context) * 0.18); // 控件的高设为屏幕高度的0.18倍
				LyItem.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				
				TextView tv_dev_name = (TextView) helper.findView(R.id.tv_dev_name);
				TextView tv_dev_type = (TextView) helper.findView(R.id.tv_dev_type_name);
				TextView tv_dev_ver_title = (TextView) helper.findView(R.id.tv_dev_type_ver_title);
				TextView tv_dev_ver = (TextView) helper.findView(R.id.tv_dev_type_version);
				ImageView iv_dev_icon = (ImageView) helper.findView(R.id.iv_dev_icon);
				
				final Button btn_dev_modify = (Button) helper.findView(R.id.btn_dev_modify);
				final Button btn_dev_delete = (Button) helper.findView(R.id.btn_dev_delete);
				final Button btn_dev_test = (Button) helper.findView(R.id.btn_dev_test);
				
				btn_dev_test.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// IR sockets get a check_device test request. The target ipaddr is
						// resolved by getIirIp from extreadd and the "ipaddr" in the states JSON.
						// Other types get a simple control with command 244 and their current
						// states.
						if(item.getDev_type() == SHDevType.IirSocket.getTypeValue() || item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()){
							try {
								JSONObject jsonDev = new JSONObject();
								// States must be JSON with an "ipaddr" key. Otherwise the
								// JSONException is only logged and no request is sent, but the
								// test popup below still shows.
								JSONObject jsonDev2 = new JSONObject(item.getStates());
								jsonDev.put("ipaddr", XHCApplication.getInstance().getIirIp(item.getExtreadd(),jsonDev2.getString("ipaddr")));
								jsonDev.put("format_string", "check_device");
								SmallHostRepository.getInstance().sendIrRequest(item.getDeviceid(), item.getExtreadd(),
										SHDevControl.IirTest.getTypeValue(), jsonDev.toString(), new ResultCallback() {
											
											@Override
											public void onSuccess(Object obj) {
												
											}
											
											@Override
											public void onFailure(String errCode, Object obj) {
												
											}
										}, false, 1, XHCApplication.getStringResources(R.string.loading));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							SmallHostRepository.getInstance().sendDeviceControlSimple(item.getDeviceid(), item.getExtreadd(),
									item.getNetaddr(), item.getDev_key(), 244, item.getStates());
						}
						
						// The popup is centered over the list and passes an empty tip, so the
						// layout's own text stays.
						showTestWindow(context, listView,"");
						// The Handler is created in a click callback on the main thread, so the
						// dismiss runs there 1500 ms later. The isShowing check covers a popup
						// that was already closed by an outside touch.
						new Handler().postDelayed(new Runnable(){  
						    public void run() {  
						    	if(mPopupWindow !=null && mPopupWindow.isShowing()){
						    		mPopupWindow.dismiss();
						    	}
						    }   
						    }, 1500);  
					}
				});
				
				btn_dev_modify.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The DoorHaoLiShi type first shows a toast and waits 2000 ms before
						// opening the editor. Its bundle carries no add_or_unadd flag, unlike the
						// else branch, which sets it to 1.
						if(item.getDev_type() == SHDevType.DoorHaoLiShi.getTypeValue()){
							ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_sure_link));
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
								Intent intent = new Intent(context, S_DevModifyActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("dev_info_entity", item);
								bundle.putBoolean("is_modify", true);
								intent.putExtra("dev_bundle", bundle);
								context.startNewActivity(intent, 1);
							 	}   
							    }, 2000);
						}else{
							Intent intent = new Intent(context, S_DevModifyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("dev_info_entity", item);
							bundle.putBoolean("is_modify", true);
							bundle.putInt("add_or_unadd", 1);
							intent.putExtra("dev_bundle", bundle);
							context.startNewActivity(intent, 1);
						}
						
					}
				});
				
				btn_dev_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// For this type the handler only loads brands, takes the entry at index
						// 120, which needs at least 121 brands, and logs the models found for it.
						// Nothing is deleted. The binding below hides the delete button for this
						// type.
						if(item.getDev_type() == SHDevType.IRTianJia.getTypeValue()){
							final IRemoteClient remoteClient = new RemoteClient(XHCApplication.getContext());
							remoteClient.getDataBrands(1, 2, "", new CallbackOnBrandLoaded() {
								
								@Override
								public void onBrandLoaded(int errCode, List<Brand> brands) {
									ToastUtil.showTextToast(context,XHCApplication.getStringResources(R.string.pro_ok)+brands.size());
									Brand brand = brands.get(120);
									Page page = new Page();
									page.setAppliance_type(1);
									page.setBrand_id(brand.getId());
									page.setKeyword("");
									page.setLang(LanguageUtils.a());
									
									remoteClient.searchOfficial(page, new CallbackOnSearchDone() {
										
										@Override
										public void onSearchDone(int errCode, List<Remote> remotes) {
											for(int i=0;i<remotes.size();i++){
												Log.e("ir", remotes.get(i).getModel()+"");
											}
										}
									});
									
								}
							});
							
						}else{
							// All other types ask for confirmation first. The confirm callback
							// dismisses the dialog, then picks a delete path by device type.
							PopupDialogs.showCustomDeleteDialog(context, XHCApplication.getStringResources(R.string.warn), XHCApplication.getStringResources(R.string.del_dev_sure), listView, new PopupClickListener() {
								
								@Override
								public void onClick(PopupWindow pWindow, Object obj) {
									
									if(pWindow != null)
										pWindow.dismiss();
									// User-defined IR controllers: the stored key ids are loaded,
									// then a keys JSON is built with the "ipaddr" from states. It
									// is sent as a type 2 device request, and delInitView handles
									// the reply.
									if(item.getDev_type()  == SHDevType.IirDefindTelecontroller.getTypeValue()){
										SmallHostRepository.getInstance().loadIrKeysByDevice(item.getDeviceid(), new ResultCallback() {
											
											@Override
											public void onSuccess(Object obj) {
												// The repository result is cast unchecked to a list
												// of Integer and copied into an int array for
												// buildKeysJson.
												ArrayList<Integer> arrayList = (ArrayList<Integer>) obj;
												int[] keysID = new int[arrayList.size()];
												for(int i=0;i<keysID.length;i++){
													keysID[i] = arrayList.get(i);
												}
												try {
													JSONObject jsonObject = new JSONObject(item.getStates());
													String str = jsonObject.getString("ipaddr");
													String ir_keys = JsonMessages.buildKeysJson(str,item.getDeviceid(), keysID);
													SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(),
															ir_keys, 2, new ResultCallback() {
														
														@Override
														public void onSuccess(Object obj) {
															try {
																JSONObject j = new JSONObject(obj.toString());
																// iirDevId is taken from this same reply just before
																// delInitView compares against it, so its id check
																// passes for this call.
																iirDevId = j.getInt("deviceid");
																delInitView(obj.toString());
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
														
														@Override
														public void onFailure(String errCode, Object obj) {
															try {
																JSONObject j = new JSONObject(obj.toString());
																String res = j.getString("result");
																// Only a failure whose result text equals "device no
																// exit" continues with the same cleanup as success.
																// Any other failure is ignored.
																if("device no exit".equals(res)){
																	iirDevId = new JSONObject(obj.toString()).getInt("deviceid");
																	delInitView(obj.toString());
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													},true, 3000,XHCApplication.getStringResources(R.string.loading));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											@Override
											public void onFailure(String errCode, Object obj) {
												
											}
										}, true, 3000, XHCApplication.getStringResources(R.string.loading));
									} else if(item.getDev_type()  == SHDevType.IirTvTelecontroller.getTypeValue() ||
											  item.getDev_type()  == SHDevType.IirAirTelecontroller.getTypeValue() ||
											  item.getDev_type()  == SHDevType.IirJidingheTelecontroller.getTypeValue() ||
											  item.getDev_type()  == SHDevType.IirAudTelecontroller.getTypeValue() ||
											  item.getDev_type()  == SHDevType.IirIptvTelecontroller.getTypeValue() ||
											  item.getDev_type()  == SHDevType.IirDvdTelecontroller.getTypeValue()){
										
										try {
											// Preset IR controllers of six types reload their
											// library first. An empty-string reply means the
											// device is deleted directly. Otherwise the reply's
											// m_keyfile and device_id are sent in a type 2 request
											// for delInitView to finish.
											SmallHostRepository.getInstance().reloadIrLibrary(item.getDeviceid(), new ResultCallback() {
												
												@Override
												public void onSuccess(Object obj) {
													try {
														if("".equals(obj)){
															SmallHostRepository.getInstance().deleteDevice(item.getDeviceid(), new ResultCallback() {
																
																@Override
																public void onSuccess(Object obj) {
																	if(devList == null || adapter == null) return;
																	// An empty list gives the failure toast. Otherwise
																	// the row at the position captured when this row was
																	// bound is removed.
																	if(devList.size() == 0){
																		ToastUtil.showResToast(context, R.string.delete_fail);
																	} else {
																		ToastUtil.showResToast(context, R.string.delete_successful);
																		devList.remove(position);
																		adapter.notifyDataSetChanged();
																		if(pWindow != null){
																			pWindow.dismiss();
																		}
																	}
																}
																
																@Override
																public void onFailure(String errCode, Object obj) {
																	
																}
															}, true, 3000, XHCApplication.getStringResources(R.string.loading));
																// Stops here so the empty reply is never parsed as
																// JSON below.
																return;
														}
														JSONObject j = new JSONObject(obj.toString());
														JSONObject jsonObject = new JSONObject(item.getStates());
														String str = jsonObject.getString("ipaddr");
														String ir_keys = JsonMessages.buildKeyFileJson(str,j.getString("m_keyfile"), j.getInt("device_id"));
														SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(),
																ir_keys, 2, new ResultCallback() {
															@Override
															public void onSuccess(Object obj) {
																try {
																	JSONObject j = new JSONObject(obj.toString());
																	iirDevId = j.getInt("deviceid");
																	delInitView(obj.toString());
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
															
															@Override
															public void onFailure(String errCode, Object obj) {
																
															}
														},true, 3000,XHCApplication.getStringResources(R.string.loading));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												
												@Override
												public void onFailure(String errCode, Object obj) {
													
												}
											},true,3000,XHCApplication.getStringResources(R.string.loading));
										} catch (Exception e) {
											e.printStackTrace();
										}
								}else if(item.getDev_type()  == SHDevType.IirSocket.getTypeValue() ||
										  item.getDev_type()  == SHDevType.IirSocketPower.getTypeValue()){
									
										// IR sockets send only their "ipaddr", copied from states,
										// as a type 1 device request. delInitView handles the
										// reply.
										try {
											JSONObject j = new JSONObject();
											JSONObject j2 = new JSONObject(item.getStates());
											j.put("ipaddr", j2.getString("ipaddr"));
											SmallHostRepository.getInstance().sendDeviceRequest(item.getDeviceid(), j.toString(),
													1, new ResultCallback() {
														@Override
														public void onSuccess(Object obj) {
															try {
																JSONObject j = new JSONObject(obj.toString());
																iirDevId = j.getInt("deviceid");
																delInitView(obj.toString());
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
														
														@Override
														public void onFailure(String errCode, Object obj) {
															
														}
													}, true, 3000,XHCApplication.getStringResources(R.string.loading));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										
								}else {
										
										// Every remaining type is deleted directly through the
										// repository, with an empty loading text, and its row is
										// removed by bound position.
										SmallHostRepository.getInstance().deleteDevice(item.getDeviceid(), new ResultCallback() {
											
											@Override
											public void onSuccess(Object obj) {
												if(devList == null || adapter == null) return;
												if(devList.size() == 0){
													ToastUtil.showResToast(context, R.string.delete_fail);
												} else {
													ToastUtil.showResToast(context, R.string.delete_successful);
													devList.remove(position);
													adapter.notifyDataSetChanged();
													if(pWindow != null){
														pWindow.dismiss();
													}
												}
											}
											
											@Override
											public void onFailure(String errCode, Object obj) {
												
											}
										}, true, 3000, "");
									}
								}
							});
						}
					}
				});
				
				if(item != null){
					// The test button is hidden for sensors, music, AirNut and some IR types.
					// IRTianJia entries also hide modify and delete. Each branch sets all three
					// buttons, so a row view bound again shows the right set.
					if(item.getDev_type() == SHDevType.Sensor.getTypeValue()||
							item.getDev_type() == SHDevType.IRTianJia.getTypeValue()
							|| item.getDev_type() ==  SHDevType.MusicBS.getTypeValue()
							|| item.getDev_type() ==  SHDevType.MusicBSP.getTypeValue()
							|| item.getDev_type() ==  SHDevType.MusicBSP100.getTypeValue()
							|| item.getDev_type() ==  SHDevType.AirNutS1.getTypeValue()
							|| item.getDev_type() ==  SHDevType.AirNutS2.getTypeValue()
							|| item.getDev_type() ==  SHDevType.IirAirTelecontroller.getTypeValue()
							|| item.getDev_type() ==  SHDevType.IirTvTelecontroller.getTypeValue()
							|| item.getDev_type() ==  SHDevType.IirDefindTelecontroller.getTypeValue()){
						btn_dev_test.setVisibility(View.GONE);
						if(item.getDev_type() == SHDevType.IRTianJia.getTypeValue()){
							btn_dev_modify.setVisibility(View.GONE);
							btn_dev_delete.setVisibility(View.GONE);
						}else{
							btn_dev_delete.setVisibility(View.VISIBLE);
							btn_dev_modify.setVisibility(View.VISIBLE);
						}
					}else{
						btn_dev_delete.setVisibility(View.VISIBLE);
						btn_dev_modify.setVisibility(View.VISIBLE);
						btn_dev_test.setVisibility(View.VISIBLE);
					}
					
					// Icon and type label are both derived from the item by GlobalConstant
					// helpers.
					GlobalConstant.loadDevDraw(context, item, iv_dev_icon);
					tv_dev_type.setText(GlobalConstant.getDevTpye(item));
					try{
						// Fixed default names are replaced with localized strings. The item itself
						// is renamed, so later binds skip this. A null name shows as empty text.
						if("红外转发器".equals(item.getDevicename())){
							item.setDevicename(XHCApplication.getStringResources(R.string.universal_remote));
						}else if("红外插座".equals(item.getDevicename())){
							item.setDevicename( XHCApplication.getStringResources(R.string.universal_infrared_socket));
						}
						tv_dev_name.setText(item.getDevicename());
					}catch(Exception  e){
					}
					// An empty or null version is shown as "1.0".
					tv_dev_ver.setText(StringValidator.isEmptyOrNull(item.getVersion())?"1.0":item.getVersion());
					// IR sockets show their extreadd in the version title and hide the version
					// value. INVISIBLE keeps its space in the layout.
					if(item.getDev_type() == SHDevType.IirSocket.getTypeValue()
							|| item.getDev_type() == SHDevType.IirSocketPower.getTypeValue()){
						tv_dev_ver_title.setText(item.getExtreadd());
						tv_dev_ver.setVisibility(View.INVISIBLE);
					}else{
						tv_dev_ver_title.setText(XHCApplication.getStringResources(R.string.dev_version));
						tv_dev_ver.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Only IRTianJia rows react to a click. Their extreadd holds the device token
				// copied in showDevList, and it is passed on as ir_dev_token.
				if(devList.get(position).getDev_type() == SHDevType.IRTianJia.getTypeValue()){
					
					// The settings screen opens only while remote chat is off. Otherwise a toast
					// is shown.
					if(!SHSocketService.isRemoteChatEnabled()){
						Intent intent = new Intent(context, S_IRSettingActivity.class);
						intent.putExtra("manage_mode", 2);
						intent.putExtra("ir_dev_token", devList.get(position).getExtreadd());
						context.startNewActivity(intent, 1);
					}else{
						ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.p_to_native));
					}
				}
			}
		});
	}
	
	/**
	 * Dims the whole host window by changing its alpha. showTestWindow sets 0.5, and the dismiss
	 * listener restores 1.
	 */
	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }
	
	/**
	 * The popup is focusable and as wide as its parent. It replaces mPopupWindow, so the delayed
	 * dismiss in the test handler targets the newest one.
	 */
	private void showTestWindow(Activity context, View layout,String testTip){
		View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_s_unadd_test,null);
		TextView tv_tip = (TextView) popupView.findViewById(R.id.tv_test_tip);
		if(!StringValidator.isEmptyOrNull(testTip)){
			tv_tip.setText(testTip);
		}
		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		backgroundAlpha(0.5f);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Hands the list and the property name to ObjectSorter, which MyRecvierCallBack calls with
	 * "deviceid".
	 */
	private <T> void rankList(List<T> devList,String key){
		new ObjectSorter().sort(devList, true,key);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any progress dialog from a pending request when the fragment is no longer visible.
		context.stopProgressDialog();
	}
	
	/**
	 * The parameter shadows the field, so this.devList refers to the displayed list. Example: 2
	 * cached IR devices and 3 room-less devices give 5 rows, with the IR rows first.
	 */
	private void showDevList(List<SHDeviceInfoEntity> devList){
		
		if(this.devList!=null){
			// Clearing, instead of making a new list, keeps the object the adapter already holds.
			this.devList.clear();
		}else{
			this.devList = new ArrayList<>();
		}
		// This cache key is written by initData's authenticated-device callback. Before that
		// callback has stored anything, the cache yields null and no IR rows are added.
		List<IRDeviceEntity> list = (List<IRDeviceEntity>) mCache.getObject("com.syrora.dorsavan_sh_ir_List");
		if(list!=null){
			for(int i=0;i<list.size();i++){
				// The synthetic IR entries carry only name, IRTianJia type and token in extreadd.
				// They have no device id or room.
				SHDeviceInfoEntity sHDeviceInfoEntity = new SHDeviceInfoEntity();
				sHDeviceInfoEntity.setDevicename(list.get(i).getDevice_name());
				sHDeviceInfoEntity.setDev_type(SHDevType.IRTianJia.getTypeValue());
				sHDeviceInfoEntity.setExtreadd(list.get(i).getDevice_token());
				this.devList.add(sHDeviceInfoEntity); 
			}
		}
		
		// A null argument is allowed, for example when the authenticated callback answers before
		// the room load has set undevList. Then only IR rows appear.
		if(devList!=null){
			this.devList.addAll(devList);
		}
		
		if(this.devList!=null){
			lyDevNull.setVisibility(View.GONE);
			lyDevShow.setVisibility(View.VISIBLE);
			// The combined list is also cached under a separate key.
			mCache.put("com.syrora.minihostsh_dev_List", this.devList);
			if(adapter!=null){
				adapter.setmDatas(this.devList);
				adapter.notifyDataSetChanged();
			}
		}else{
			lyDevShow.setVisibility(View.GONE);
			lyDevNull.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including a return from the modify or IR settings screens.
		initData();
	}
	
	private void initData(){
		// Resets the page accumulators used by MyRecvierCallBack before new data is requested.
		devlist.clear();
		totalList.clear();
		SmallHostRepository.getInstance().loadDevicesOfRoom("0", false, new ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				Log.i("happy1","-----------------------------------devqu");
				// The result is cast unchecked to a device list. Names are normalized by
				// getEnterNetDevN before display.
				undevList = (List<SHDeviceInfoEntity>) obj;
				
				for(SHDeviceInfoEntity shDeviceInfoEntity : undevList){
					shDeviceInfoEntity.setDevicename(GlobalConstant.getEnterNetDevN(shDeviceInfoEntity.getDevicename()));
				}
				showDevList(undevList);
			}
			
			@Override
			public void onFailure(String errCode, Object obj) {
				
			}
		}, false, 3000, XHCApplication.getStringResources(R.string.loading_data), 0, 2, 1);
		
            // The second load runs in parallel. Whichever callback answers last decides the final
            // content, since both call showDevList with the current undevList.
            service.loadAuthenedDevices(PreferenceUtils.getUserToken(XHCApplication.getContext()), new CallBackOnAuthenDevicesLoaded(){

                @Override
                public void onAuthenedDeviceLoaded(int errCode, List<AuthenDevice> authenDevices) {
                    Log.d("fbw","onAuthenedDeviceLoaded errcode:"+errCode);
                    if(authenDevices != null){
                        Log.d("fbw","onAuthenedDeviceLoaded authenDevices:"+authenDevices.size());
                    }
                    // A null result skips the cache update, so the previously cached IR devices
                    // stay in use.
                    if(authenDevices != null){
                    	List<IRDeviceEntity> list = new ArrayList<>();
                        for(int i = 0; i < authenDevices.size(); i++){
                        	IRDeviceEntity irDeviceEntity = new IRDeviceEntity();
                        	irDeviceEntity.setDevice_group(authenDevices.get(i).getGroup());
                        	irDeviceEntity.setDevice_name(authenDevices.get(i).getDevice_name());
                        	irDeviceEntity.setDevice_type(authenDevices.get(i).getDevice_type());
                        	irDeviceEntity.setDevice_token(authenDevices.get(i).getDevice_token());
                        	irDeviceEntity.setRemote_id(authenDevices.get(i).getRemote_id());
                        	irDeviceEntity.setWifi_name(authenDevices.get(i).getWifi_name());
                        	list.add(irDeviceEntity);
                        	 Log.d("AuthenDevice",authenDevices.get(i).getRemote_id()+";"+authenDevices.get(i).getDevice_name()+ " group:" + authenDevices.get(i).getGroup());
                        	
                        }
                        // Replaces the cached IR list that showDevList reads, then rebuilds the
                        // displayed list with it.
                        mCache.remove("com.syrora.dorsavan_sh_ir_List");
                        mCache.put("com.syrora.dorsavan_sh_ir_List", list);
                        showDevList(undevList);
                    }
                }
                
            });
	}

	/**
	 * Hides and removes this fragment, adds the given one into fl_s_base and records the change on
	 * the back stack. Arguments must be set before the transaction is committed.
	 * commitAllowingStateLoss also commits after the state was saved, but that change can be lost
	 * if the activity is restored.
	 */
	public void switchFragment(Fragment fragment, Bundle bundle) {
		transaction = fragmentManager.beginTransaction();
		transaction.hide(this);
		transaction.remove(this);
		transaction.add(R.id.fl_s_base, fragment);
		transaction.addToBackStack("fragment");
		fragment.setArguments(bundle);
		transaction.commitAllowingStateLoss();

	}
	
	/**
	 * Written by the delete reply callbacks from the reply's "deviceid", and read by delInitView
	 * and its delete callback.
	 */
	private int iirDevId;
	
	/**
	 * Finishes an IR delete from the device reply, acting only when its deviceid equals iirDevId.
	 * A delcontrol of 2 deletes the device in the repository, then drops every row with that id. A
	 * delcontrol of 1 removes rows locally only. Other values change nothing.
	 */
	private void delInitView(String obj){
		try {
			JSONObject j = new JSONObject(obj);
			int iirId = j.getInt("deviceid");
			Log.i("happy","-----------------------------------------iir id = "+iirId+"----------------------------id zj="+iirDevId);
			if(iirDevId == iirId){
				int delControl = j.getInt("delcontrol");
				if(delControl == 2){
					SmallHostRepository.getInstance().deleteDevice(iirId, new ResultCallback() {
						
						@Override
						public void onSuccess(Object obj) {
							if(devList == null || adapter == null) return;
							// The iterator's remove avoids ConcurrentModificationException and
							// drops every matching row, not just the first.
							Iterator<SHDeviceInfoEntity> iterator = devList.iterator();
							while(iterator.hasNext()){
								if(iirDevId == iterator.next().getDeviceid()){
									iterator.remove();
								}
							}
							adapter.setmDatas(devList);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void onFailure(String errCode, Object obj) {
							
						}
					}, true, 3000, XHCApplication.getStringResources(R.string.loading));
				}else if(delControl == 1){
					if(devList == null || adapter == null) return;
					// Example: rows A (id 7, extreadd X), B (id 8, X), C (id 9, Y). A reply with
					// deviceid 7 finds X, so A and B are removed and C stays.
					String str=null;
					for(SHDeviceInfoEntity entity : devList){
						if(entity.getDeviceid()== iirId ){
							str = entity.getExtreadd();
							break;
						}
					}
					Iterator<SHDeviceInfoEntity> iterator = devList.iterator();
					while(iterator.hasNext()){
						String extreadd = iterator.next().getExtreadd();
						// If no row had the id, str stays null. Nothing is removed, but the
						// adapter is still refreshed.
						if(str != null && str.equals(extreadd)){
							iterator.remove();
						}
					}
					adapter.setmDatas(devList);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
