/*
 * Shows a dialog with two cyclic wheels for picking a maximum and a minimum integer from two
 * lists, with a unit suffix on every label. The constructor turns the preset values into wheel
 * positions. onCreate builds both wheels, and change listeners keep selectedMax and selectedMin in
 * step with them. Confirm reports the pair to the listener only when the maximum is not below the
 * minimum. Scroll-finish listeners enlarge the centred label. Without a listener set through
 * setSelectListener, confirm just closes the dialog.
 */
package com.syrora.smallhost.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrora.dorsavan.R;
import com.syrora.smallhost.config.XHCApplication;
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.utils.ToastUtil;
import com.syrora.smallhost.view.wheel.OnWheelChangedListener;
import com.syrora.smallhost.view.wheel.OnWheelScrollListener;
import com.syrora.smallhost.view.wheel.WheelView;
import com.syrora.smallhost.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class DoublePickerDialog extends Dialog implements View.OnClickListener {
    private ArrayList<Integer> maxValues = new ArrayList<Integer>();
    private ArrayList<Integer> minValues = new ArrayList<Integer>();

    /**
     * Positions used when a preset value is not found in its list. They then stay 1, so that wheel
     * starts on its second item.
     */
    private int maxIndex = 1;
    private int minIndex = 1;

    private WheelView maxWheel;
    private WheelView minWheel;

    /**
     * Text sizes handed to both adapters and used by highlightSelected: 24 for the centred item,
     * 14 for the rest.
     */
    private int selectedTextSize = 24;
    private int normalTextSize = 14;

    private boolean enabled = false;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;

    /**
     * Kept for building the adapters in onCreate and for showing the error toast.
     */
    private Context context;
    /**
     * Values reported on confirm. They start as the constructor arguments, are read back from the
     * wheel positions in onCreate, and are replaced on every wheel change.
     */
    private int selectedMax;
    private int selectedMin;
    private String title;

    private SuffixWheelAdapter maxAdapter;
    private SuffixWheelAdapter minAdapter;

    /**
     * Suffix added to every wheel label and stripped off again before a label is parsed into an
     * integer.
     */
    private String unit;

    public interface DoubleSelectListener {
        public void onClick(int max, int min);
    }

    private DoubleSelectListener listener;
    public DoublePickerDialog(Context context, String title, ArrayList<Integer> maxValues, ArrayList<Integer> minValues, int selectedMax, int selectedMin,String unit) {
        super(context, R.style.ShareDialog);
        this.title=title;
        this.context = context;
        this.maxValues = maxValues;
        this.minValues = minValues;

        this.selectedMax = selectedMax;
        this.selectedMin = selectedMin;

        this.unit =unit;


        // Finds the first position holding selectedMax. For maxValues [10, 20, 30] and selectedMax
        // 20, maxIndex becomes 1. The int-to-Integer comparison unboxes the list element, so
        // values compare numerically.
        if(maxValues!=null && maxValues.size()>0){
            for(int i =0;i<maxValues.size();i++){
                if(selectedMax== maxValues.get(i)){
                    this.maxIndex=i;
                    break;
                }
            }
        }
        if(minValues!=null && minValues.size()>0){
            for(int i =0;i<minValues.size();i++){
                if(selectedMin== minValues.get(i)){
                    this.minIndex=i;
                    break;
                }
            }
        }
    }


    public void setSelectListener(DoubleSelectListener listener){
        this.listener = listener;
    }


    /**
     * Resizes every item view the adapter has created. The view whose text equals selected plus
     * the unit gets the selected size, and every other view the normal size. Callers pass selected
     * with the unit already stripped.
     */
    public void highlightSelected(String selected, SuffixWheelAdapter adapter) {
        ArrayList<View> list = adapter.getItemViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) list.get(i);

            final String currentText = textvew.getText().toString();
            textvew.setTextSize((selected + unit).equals(currentText) ?
                    selectedTextSize
                    : normalTextSize);
        }
    }

    /**
     * On confirm, a maximum below the minimum shows an error toast and returns, leaving the dialog
     * open for adjustment. Otherwise the pair goes to the listener and the dialog closes. Cancel,
     * or confirm with no listener, only closes it.
     */
    public void onClick(View v) {
        if (v == confirmButton) {
            if (listener != null) {
                if(selectedMax<selectedMin){
                    ToastUtil.showTextToast(context, XHCApplication.getStringResources(R.string.err_lit));
                    return;
                }
                listener.onClick(selectedMax,selectedMin);
            }
        } else if (v != confirmButton) {
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain the title, both wheels and both buttons under these ids, since
        // each lookup is used without a null check.
        setContentView(R.layout.dialog_s_double_select);
        titleView =(TextView)findViewById(R.id.tv_double_select_title);
        maxWheel = (WheelView) findViewById(R.id.wv_max);
        minWheel = (WheelView) findViewById(R.id.wv_min);
        maxWheel.setCyclic(true);
        minWheel.setCyclic(true);

        confirmButton = (Button) findViewById(R.id.btn_time_set);
        cancelButton = (Button) findViewById(R.id.btn_time_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        maxAdapter = new SuffixWheelAdapter(context, maxValues, maxIndex,selectedTextSize, normalTextSize);
        maxWheel.setVisibleItems(5);
        maxWheel.setViewAdapter(maxAdapter);
        maxWheel.setCurrentItem(maxIndex);
        // Reads the value back from the wheel so selectedMax matches what is shown, including when
        // the preset was missing and maxIndex stayed 1. The size check avoids a lookup in an empty
        // list.
        if (maxValues.size() > 0) selectedMax = maxValues.get(maxWheel.getCurrentItem());

        minAdapter = new SuffixWheelAdapter(context, minValues, minIndex,selectedTextSize, normalTextSize);
        minWheel.setVisibleItems(5);
        minWheel.setViewAdapter(minAdapter);
        minWheel.setCurrentItem(minIndex);
        if (minValues.size() > 0) selectedMin = minValues.get(minWheel.getCurrentItem());

        // Each change takes the label at the new position, strips the unit and parses it, so with
        // unit "h" the label "25h" sets selectedMax to 25.
        maxWheel.addChangingListener( new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String)maxAdapter
                        .getItemText(wheel.getCurrentItem());
                currentText = currentText.replace(unit,"");
                selectedMax = Integer.valueOf(currentText);
                highlightSelected(currentText,maxAdapter);
            }
        });
        maxWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // When scrolling stops, the highlight is applied once more to the final item;
            // selectedMax is left as the change listener set it.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) maxAdapter
                        .getItemText(wheel.getCurrentItem());
                currentText = currentText.replace(unit,"");
                highlightSelected(currentText,maxAdapter);
            }
        });


        minWheel.addChangingListener( new OnWheelChangedListener() {
            // Mirrors the maximum wheel: the stripped label at the new position is parsed into
            // selectedMin.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String)minAdapter
                        .getItemText(wheel.getCurrentItem());
                currentText = currentText.replace(unit,"");
                selectedMin = Integer.valueOf(currentText);
                highlightSelected(currentText,minAdapter);
            }
        });
        minWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) minAdapter
                        .getItemText(wheel.getCurrentItem());

                currentText = currentText.replace(unit,"");
                highlightSelected(currentText,minAdapter);
            }
        });
        // With a null or empty title, the title view keeps the text from the layout.
        if(!StringValidator.isEmptyOrNull(title)){
            titleView.setText(title);
        }
    }

    /**
     * Labels each position with its list value followed by the dialog's unit. It keeps the list it
     * is given, so the item count and labels follow that list.
     */
    private class SuffixWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<Integer> values;

        protected SuffixWheelAdapter(Context context, ArrayList<Integer> items, int current, int current_size, int other_size) {
            // Item views come from the item_birth_year layout, with the label placed in its
            // tempValue text view. The start position and both sizes go to the base adapter.
            super(context, R.layout.item_birth_year, 0, current, current_size, other_size);
            this.values = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return values.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }


        @Override
        protected CharSequence getItemText(int index) {

            // For value 30 and unit "kg", the label is "30kg".
            return String.valueOf(values.get(index))+ unit + "";
        }
    }
}
