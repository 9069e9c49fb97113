/*
 * Shows one cyclic wheel of integers and reports the chosen value when the user confirms. The
 * constructor converts the preset value into a wheel position. onCreate builds the wheel and
 * updates selected on every change, and the scroll listener enlarges the centred label. Cancel, or
 * confirm without a listener, only closes the dialog.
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
import com.syrora.smallhost.view.wheel.OnWheelChangedListener;
import com.syrora.smallhost.view.wheel.OnWheelScrollListener;
import com.syrora.smallhost.view.wheel.WheelView;
import com.syrora.smallhost.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class IntPickerDialog extends Dialog implements View.OnClickListener {
    private ArrayList<Integer> values = new ArrayList<Integer>();
    private int selectedIndex = 1;
    private WheelView wheel;
    private int selectedTextSize = 24;
    private int normalTextSize = 14;
    private Button confirmButton;
    private Button cancelButton;
    private Context context;
    private IntWheelAdapter adapter;
    private int selected;
    public interface IntSelectListener {
        public void onClick(int selected);
    }
    private IntSelectListener listener;
    public IntPickerDialog(Context context, ArrayList<Integer> items, int selected) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.values = items;
        // The position is the offset from the first item, which matches the list only for
        // consecutive ascending values. For items 16..30 and selected 22, the wheel starts at
        // position 6. items must be non-null and non-empty, since get(0) is called here.
        this.selectedIndex = selected-items.get(0);
        // Confirming without scrolling reports the initial value
        this.selected = selected;
    }

    public void setSelectListener(IntSelectListener listener){
        this.listener = listener;
   }

    /**
     * Labels here are plain numbers, so selected is compared with each created item view's text
     * directly. The match gets the selected size and every other view the normal size.
     */
    public void highlightSelected(String selected, IntWheelAdapter adapter) {
        ArrayList<View> list = adapter.getItemViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) list.get(i);

            final String currentText = textvew.getText().toString();
            textvew.setTextSize(selected.equals(currentText) ?
                    selectedTextSize
                    : normalTextSize);
        }

    }

    /**
     * On confirm, the current value goes to the listener; the dialog then closes for either
     * button.
     */
    public void onClick(View v) {
        if (v == confirmButton) {
            if (listener != null) {
                listener.onClick(selected);
            }
        } else if (v != confirmButton) {
            dismiss();
        }
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain the wheel and both buttons under these ids.
        setContentView(R.layout.dialog_s_temp_set);
        wheel = (WheelView) findViewById(R.id.temp);
        wheel.setCyclic(true);

        confirmButton = (Button) findViewById(R.id.btn_time_set);
        cancelButton = (Button) findViewById(R.id.btn_time_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        adapter = new IntWheelAdapter(context, values, selectedIndex, selectedTextSize, normalTextSize);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(selectedIndex);
        // The label at the new position is parsed back into selected, so with items 16..30,
        // position 6 gives 22.
        wheel.addChangingListener( new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) adapter
                        .getItemText(wheel.getCurrentItem());
                selected = Integer.valueOf(currentText);
                highlightSelected(currentText,adapter);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // Re-applies the highlight to the final item once the wheel stops; selected is left
            // unchanged.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) adapter
                        .getItemText(wheel.getCurrentItem());
                highlightSelected(currentText,adapter);
            }
        });
    }

    /**
     * Labels each position with the decimal string of its value. The item count and labels come
     * from the list it is given.
     */
    private class IntWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<Integer> values;

        protected IntWheelAdapter(Context context, ArrayList<Integer> items, int current, int current_size, int other_size) {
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
            return  ""+String.valueOf(values.get(index));
        }
    }
}
