/*
 * Shows one cyclic wheel of strings and reports the chosen string when the user confirms. The
 * constructor takes the start position directly and caches the string found there. onCreate builds
 * the wheel and replaces selectedValue on every change, and the scroll listener enlarges the
 * centred label. Cancel, or confirm without a listener, only closes the dialog.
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

public class StringPickerDialog extends Dialog implements View.OnClickListener {
    private ArrayList<String> items = new ArrayList<String>();
    private int selectedIndex = 1;
    private WheelView wheel;
    private int selectedTextSize = 24;
    private int normalTextSize = 14;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    private Context context;
    private StringWheelAdapter adapter;
    private String selectedValue;
    public interface StringSelectListener {
        public void onClick(String selectedValue);
    }
    private StringSelectListener listener;
    public StringPickerDialog(Context context, ArrayList<String> items, int selectedIndex) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        // selectedValue is filled only when selectedIndex is inside the list. Otherwise it stays
        // null, and confirming before any wheel change reports null.
        if(items!=null && items.size()>selectedIndex){
            selectedValue=items.get(selectedIndex);
        }
    }

    public void setSelectListener(StringSelectListener listener){
        this.listener = listener;
    }

    /**
     * Call only after onCreate has run, for example after show(), since titleView is assigned
     * there.
     */
    public void setTitle(String title){
        this.titleView.setText(title);
    }

    /**
     * The view whose text equals selected gets the selected size. If the list holds duplicate
     * strings, every visible copy is enlarged together.
     */
    public void highlightSelected(String selected, StringWheelAdapter adapter) {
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
     * On confirm, selectedValue goes to the listener; the dialog then closes for either button.
     */
    public void onClick(View v) {
        if (v == confirmButton) {
            if (listener != null) {
                listener.onClick(selectedValue);
            }
        } else if (v != confirmButton) {
            dismiss();
        }
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_s_temp_set);
        // The layout must contain the title, the wheel and both buttons under these ids.
        titleView = (TextView) findViewById(R.id.link_env_dialog_title);
        wheel = (WheelView) findViewById(R.id.temp);
        wheel.setCyclic(true);

        confirmButton = (Button) findViewById(R.id.btn_time_set);
        cancelButton = (Button) findViewById(R.id.btn_time_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        adapter = new StringWheelAdapter(context, items, selectedIndex, selectedTextSize, normalTextSize);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(selectedIndex);
        // Each change stores the label at the new position as selectedValue. Labels are the list
        // strings themselves, so no parsing is needed.
        wheel.addChangingListener( new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) adapter
                        .getItemText(wheel.getCurrentItem());
                selectedValue =  currentText;
                highlightSelected(currentText,adapter);

            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // Re-applies the highlight once scrolling stops; selectedValue is left unchanged.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) adapter
                        .getItemText(wheel.getCurrentItem());
                highlightSelected(currentText,adapter);
            }
        });
    }

    /**
     * Labels each position with its string. The item count and labels come from the list it is
     * given.
     */
    private class StringWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> items;

        protected StringWheelAdapter(Context context, ArrayList<String> items, int current, int current_size, int other_size) {
            super(context, R.layout.item_birth_year, 0, current, current_size, other_size);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }


        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with "" turns a null entry into the label "null".
            String item = items.get(index);
            return item + "";
        }
    }
}
