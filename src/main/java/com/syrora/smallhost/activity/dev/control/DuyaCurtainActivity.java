/*
 * Screen that drives a curtain device: the open, stop and close icons send a command at once,
 * while the reset and reverse buttons first show a confirmation popup and send only when its
 * listener fires. onCreate reads the device from the intent extra "deviceinfo" and then fills the
 * title. Each command goes through SmallHostRepository.controlDeviceEntity with a JSON body built
 * from the shared power and value fields. The popups reuse whatever power and value the last
 * curtain press left, or "" and 0 if none has happened yet.
 */
package com.syrora.smallhost.activity.dev.control;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.dialog.PopupClickListener;
import com.syrora.smallhost.dialog.PopupDialogs;
import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.SHDeviceInfoEntity;
import com.syrora.smallhost.ioc.ViewInject;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DuyaCurtainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    /**
     * Set in onCreate from the intent; when null, the title stays unset and onCurtainClick sends
     * nothing.
     */
    SHDeviceInfoEntity deviceInfoEntity;

    @ViewInject(click = "onCurtainClick", id = R.id.iv_duya_open)
    ImageView iv_duya_open;

    @ViewInject(click = "onCurtainClick", id = R.id.iv_duya_stop)
    ImageView iv_duya_stop;

    @ViewInject(click = "onCurtainClick", id = R.id.iv_duya_close)
    ImageView iv_duya_close;

    @ViewInject(click = "onClick", id = com.syrora.dorsavan.R.id.btn_duya_reset)
    Button btn_duya_reset;

    @ViewInject(click = "onClick", id = com.syrora.dorsavan.R.id.btn_duya_reverse)
    Button btn_duya_reverse;

    @ViewInject(click = "onClick", id = com.syrora.dorsavan.R.id.lv_left_tab)
    PercentLinearLayout lv_left_tab;

    /**
     * Rebuilt before every send, so it always reflects the power and value at that moment.
     */
    JSONObject func_value = null;
    String power = "";
    /**
     * Only onCurtainClick reads this; the popup commands pass fixed codes instead.
     */
    int controltype = 0x00;
    int value = 0;

    @Override
    protected void initViews() {
        // Runs after onCreate has assigned the entity, so a missing extra leaves the title
        // untouched.
        if (deviceInfoEntity != null) {
            tvTitle.setText(deviceInfoEntity.getDevicename());
        }

    }

    /**
     * Click handling is wired by the click names in the ViewInject annotations, not here.
     */
    @Override
    protected void registerListeners() {

    }


    @Override
    public void onClick(View v) {
        PopupClickListener popupClickListener = null;
        BaseActivity context = null;
        String title = "";
        String content = "";
        // This local shadows the field and receives the field's value in each popup case before it
        // is passed to the dialog.
        TextView tvTitle = null;

        switch (v.getId()) {
            case R.id.lv_left_tab://返回

                finish();
                break;
            case R.id.btn_duya_reset://重新校准



                // Each popup case copies the activity context, title text, message and title view
                // into these locals for showCustomDeleteDialog.
                context = this.context;
                title = XHCApplication.getStringResources(R.string.warn_gentle);
                content = XHCApplication.getStringResources(R.string.init_re);
                tvTitle = this.tvTitle;
                popupClickListener = new PopupClickListener() {
                    @Override
                    public void onClick(final PopupWindow pWindow, Object o) {

                        // The body uses the last curtain state, e.g. after pressing open it is
                        // {"power":"on","value":100}.
                        try {
                            func_value = null;
                            func_value = new JSONObject();
                            func_value.put("power", power);
                            func_value.put("value", value);

                            // Sends code 0x1c; the popup is dismissed only on success, so after a
                            // failure it stays open and can be confirmed again.
                            SmallHostRepository.getInstance().controlDeviceEntity(deviceInfoEntity, 0x1c, func_value.toString(), new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    if (pWindow != null && pWindow.isShowing())
                                        pWindow.dismiss();
                                }

                                @Override
                                public void onFailure(String message, Object object) {
                                }

                            }, true, "", 3 * 1000, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {

                        }

                    }
                };
                // Nothing is sent until the user confirms in this dialog.
                PopupDialogs.showCustomDeleteDialog(context, title, content,
                        tvTitle, popupClickListener);
                break;
            case R.id.btn_duya_reverse://测试反转



                context = this.context;
                title = XHCApplication.getStringResources(R.string.warn_gentle);
                content = XHCApplication.getStringResources(R.string.turn_rever);
                tvTitle = this.tvTitle;
                popupClickListener = new PopupClickListener() {
                    @Override
                    public void onClick(final PopupWindow pWindow, Object o) {

                        try {
                            // Same body as the reset case; only the command code differs.
                            func_value = null;
                            func_value = new JSONObject();
                            func_value.put("power", power);
                            func_value.put("value", value);

                            // Sends code 0x2c with the same dismiss-on-success handling as reset.
                            SmallHostRepository.getInstance().controlDeviceEntity(deviceInfoEntity, 0x2c, func_value.toString(), new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    if (pWindow != null && pWindow.isShowing())
                                        pWindow.dismiss();
                                }

                                @Override
                                public void onFailure(String message, Object object) {
                                }

                            }, true, "", 3 * 1000, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {

                        }

                    }
                };
                PopupDialogs.showCustomDeleteDialog(context, title, content,
                        tvTitle, popupClickListener);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_s_duyacurtain_control);

        // Must precede initViews so the title can be read from the entity.
        deviceInfoEntity  = (SHDeviceInfoEntity)this.getIntent().getSerializableExtra("deviceinfo");

        initViews();
    }

    /**
     * Maps the pressed icon to a power word, a command code and a value, then sends them; e.g.
     * stop gives power "stop", code 0xc1, value 0.
     */
    public void onCurtainClick(View item) {
        // Without a device there is nothing to address, and the fields are left unchanged.
        if(deviceInfoEntity == null){
            return ;
        }

        switch (item.getId()) {
            case R.id.iv_duya_open:
                power = "on";
                controltype = 0xc0;
                value = 100;
                break;
            case R.id.iv_duya_stop:
                power = "stop";
                controltype = 0xc1;
                value = 0;
                break;
            case R.id.iv_duya_close:
                power = "off";
                controltype = 0xc2;
                value = 0;
                break;
            // An unknown id keeps the previous power, code and value, so the last command is sent
            // again.
            default:
                break;
        }

        try {

            // Fresh object per press, so no keys from an earlier command carry over.
            func_value = null;
            func_value = new JSONObject();
            func_value.put("power", power);
            func_value.put("value", value);

            SmallHostRepository.getInstance().controlDeviceEntity(deviceInfoEntity, controltype,func_value.toString(), new ResultCallback()
            {
                // Both callbacks are empty, so the screen gives no feedback on the result.
                @Override
                public void onSuccess(Object result)
                {
                }

                @Override
                public void onFailure(String message, Object object) {
                }

            }, true, "", 3*1000,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception ex){

        }

    }
}
