/*
 * Sets up and submits the add form for the SHDevType.MideaAir15 device type. initViewData builds
 * one form entry per label from two parallel string arrays. defineInputType turns fields 2 and 3
 * into numeric inputs limited to 0–63 and keeps references to them. allowKeep reads those two
 * fields to reject a start address above the end address. addOtherPro sends the form values, the
 * chosen room and a JSON string of ipaddr, startaddr and endaddr to the repository. allowKeep can
 * only pass after defineInputType has run for both indexes.
 */
package com.syrora.smallhost.activity.dev.add;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.SHDevType;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.entity.DevAddFitEntity;
import com.syrora.smallhost.tool.ResultCallback;
import com.syrora.smallhost.tool.SmallHostRepository;
import com.syrora.smallhost.utils.Logger;
import com.syrora.smallhost.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMideaAirActivity15 extends AddMideaAirActivity {

    @Override
    protected void initViewData() {
        entityArray = new ArrayList<>();

        // key and hs are read as parallel arrays: hs needs at least as many entries as key, or the
        // loop throws ArrayIndexOutOfBoundsException.
        key = XHCApplication.getArrayResources(R.array.devadd_fit_one1);
        String[] hs = XHCApplication.getArrayResources(R.array.devadd_fit_two1);

        for (int i = 0; i < key.length; i++) {
            DevAddFitEntity devAddFitEntity = new DevAddFitEntity();
            devAddFitEntity.setKey(key[i]);
            devAddFitEntity.setHint(hs[i]);
            entityArray.add(devAddFitEntity);
        }

        // Starts empty, and addOtherPro refuses to submit while it is still empty.
        roomData = new ArrayList<>();
        pro15 = true;
    }

    @Override
    protected void defineInputType(EditText editText, int infoIndex) {
        if (infoIndex == 2 || infoIndex == 3) {
            if (infoIndex == 2)
                leftAddrEt = editText;
            else if (infoIndex == 3)
                rightAddrEt = editText;
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The filter checks the whole text after each edit. With "6" in the field, typing "3"
            // gives 63 and is kept, while typing "4" gives 64 and is dropped.
            editText.setFilters(new InputFilter[]{new InputFilterMinMax(0, 63)});
        }
    }

    @Override
    protected boolean allowKeep() {

        // Any failure falls into the catch and blocks saving, such as an empty field that parseInt
        // cannot read or a field defineInputType has not yet captured. Equal addresses pass: 5 and
        // 5 returns true, while 10 and 5 shows the toast and returns false.
        try {
            if (Integer.parseInt(leftAddrEt.getText().toString()) > Integer.parseInt(rightAddrEt.getText()
                    .toString())) {
                ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.addr2GreaterThanTheAddr1));
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void addOtherPro(ArrayList<String> array) {
        JSONObject job = new JSONObject();
        try {
            // Reads the form values by position. Index 1 is the ipaddr, indexes 2 and 3 are the
            // address range, and indexes 0 and 1 are also passed to the repository call.
            job.put("ipaddr", array.get(1));
            // A non-numeric entry here throws NumberFormatException, which the JSONException catch
            // does not handle.
            job.put("startaddr", Integer.parseInt(array.get(2)));
            job.put("endaddr", Integer.parseInt(array.get(3)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The room is taken from roomData at iPostion, so an empty list becomes a failure toast
        // before any request is sent.
        if (roomData.isEmpty()) {
            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_fail));
            return;
        }
        // The start address is passed again as its own int argument, and a successful add closes
        // the page.
        SmallHostRepository.getInstance().addDeviceWithNetAddr(array.get(0),
                array.get(1), SHDevType.MideaAir15.getTypeValue(), roomData.get(iPostion).getRoomid(),
                job.toString(), Integer.parseInt(array.get(2)), new ResultCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        // add success
                        Logger.logWithTag("happy", "----------------ok add");
                        finish();
                    }

                    @Override
                    public void onFailure(String error, Object obj) {
                        // Only the exact error text "device exit" shows the already-added message;
                        // any other error shows the generic failure.
                        if (error.equals("device exit"))
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.auto_wifi_device_you_added_already));
                        else
                            ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.add_device_fail));

                    }
                }, true, 3000, XHCApplication.getStringResources(R.string.loading));
    }



    /**
     * Accepts an edit only when the whole resulting text parses as an int within the two bounds,
     * which may be given in either order.
     */
    public class InputFilterMinMax implements InputFilter {
        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        private boolean isInRange(int bound1, int bound2, int value) {
            // Both ends are inclusive whichever bound is larger: isInRange(63, 0, 63) and
            // isInRange(0, 63, 0) are both true.
            return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
        }

        /**
         * Rebuilds the text the edit would produce by splicing the new characters between the kept
         * parts of dest. Returning null keeps the edit, and returning an empty string drops the
         * inserted characters. A deletion inserts nothing anyway, so clearing the field still
         * works even though the empty result fails to parse.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            try {
                // 插入后的字符串
                String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

    }

    /**
     * Set by defineInputType and read by allowKeep.
     */
    private EditText leftAddrEt, rightAddrEt;

}
