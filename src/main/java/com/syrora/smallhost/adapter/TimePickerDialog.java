/*
 * Shows two cyclic wheels for choosing an hour and a minute from given lists, labelled with "h"
 * and "min" suffixes, and reports both integers when the user confirms. The constructor turns the
 * presets into wheel positions. onCreate builds both wheels and parses each changed label back
 * into selectedHour or selectedMin by stripping its suffix. Each hour change also rebuilds the
 * minute adapter at the same minute position. Scroll-finish listeners re-apply the enlarged size
 * to the centred label.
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
import com.syrora.smallhost.utils.StringValidator;
import com.syrora.smallhost.view.wheel.OnWheelChangedListener;
import com.syrora.smallhost.view.wheel.OnWheelScrollListener;
import com.syrora.smallhost.view.wheel.WheelView;
import com.syrora.smallhost.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    private ArrayList<Integer> hours = new ArrayList<Integer>();
    private ArrayList<Integer> mins = new ArrayList<Integer>();

    /**
     * Start positions for the wheels. The constructor first sets them to the raw preset values and
     * then replaces them when the lists allow.
     */
    private int hourIndex = 1;
    private int minIndex = 1;

    private WheelView hourWheel;
    private WheelView minWheel;

    private int selectedTextSize = 24;
    private int normalTextSize = 14;

    private boolean enabled = false;
    private Button confirmButton;
    private Button cancelButton;
    private TextView stateView;

    private Context context;
    private int selectedHour;
    private int selectedMin;
    private String title;

    private SuffixWheelAdapter hourAdapter;
    private SuffixWheelAdapter minAdapter;

    /**
     * Unit type codes: hourUnit selects the suffix "h" and minUnit the suffix "min". Any other
     * code gives no suffix.
     */
    private int hourUnit =1;
    private int minUnit =2;

    public interface TimeSelectListener {
         public void onClick(int hour, int min);
    }

    private TimeSelectListener listener;
    public TimePickerDialog(Context context,String title, ArrayList<Integer> hours,ArrayList<Integer> mins, int selectedHour,int selectedMin) {
        super(context, R.style.ShareDialog);
        this.title=title;
        this.context = context;
        this.hours = hours;
        this.mins = mins;
        this.hourIndex = selectedHour;
        this.minIndex= selectedMin;

        this.selectedHour = selectedHour;
        this.selectedMin = selectedMin;

        // The hour position is the offset from the first hour, which assumes consecutive ascending
        // hours. For example, with hours 0..23 and selectedHour 8 the index is 8; with hours 1..12
        // it is 7. With null or empty hours, hourIndex stays equal to selectedHour. minIndex is
        // the position of selectedMin in mins, or the raw selectedMin when mins does not contain
        // it.
        if(hours!=null && hours.size()>0){
            this.hourIndex=selectedHour - hours.get(0);
        }
        if(mins!=null && mins.indexOf(selectedMin)>=0){
            this.minIndex=mins.indexOf(selectedMin);
        }
    }


    private String getUnit(int unitType){
        if(unitType==hourUnit){
            return "h";
        }else if(unitType==minUnit){
            return "min";
        }
        return "";
    }

    /**
     * Removes every occurrence of the unit's suffix, so "45min" becomes "45", ready for
     * Integer.valueOf.
     */
    private String stripUnit(String s,int unitType){
        String unit = getUnit(unitType);
        return s.replace(unit + "","");
    }

    public void setSelectListener(TimeSelectListener listener){
        this.listener = listener;
    }

    /**
     * Here selected is the full label including its suffix, such as "8h", so it matches the item
     * view text without further change.
     */
    public void highlightSelected(String selected, SuffixWheelAdapter adapter) {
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
     * On confirm, selectedHour and selectedMin go to the listener; the dialog then closes for
     * either button.
     */
    public void onClick(View v) {
        if (v == confirmButton) {
                if (listener != null) {
                listener.onClick(selectedHour,selectedMin);
            }
        } else if (v != confirmButton) {
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain the state text view, both wheels and both buttons under these
        // ids.
        setContentView(R.layout.dialog_s_temp_timer_set);
        stateView = (TextView) findViewById(R.id.tv_temp_timer_state);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minWheel = (WheelView) findViewById(R.id.mins);
        hourWheel.setCyclic(true);
        minWheel.setCyclic(true);

        confirmButton = (Button) findViewById(R.id.btn_time_set);
        cancelButton = (Button) findViewById(R.id.btn_time_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        hourAdapter = new SuffixWheelAdapter(context, hours, hourIndex,selectedTextSize, normalTextSize,hourUnit);
        hourWheel.setVisibleItems(5);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCurrentItem(hourIndex);
        // Re-reads the hour from the wheel, so for hours 1..12 and preset 8, position 7 gives
        // selectedHour 8. The size check avoids reading from an empty list.
        if (hours.size() > 0) selectedHour = hours.get(hourWheel.getCurrentItem());

        minAdapter = new SuffixWheelAdapter(context, mins, minIndex,selectedTextSize, normalTextSize,minUnit);
        minWheel.setVisibleItems(5);
        minWheel.setViewAdapter(minAdapter);
        minWheel.setCurrentItem(minIndex);
        // Same for minutes: for mins [0, 15, 30, 45] and preset 30, position 2 gives selectedMin
        // 30.
        if (mins.size() > 0) selectedMin = mins.get(minWheel.getCurrentItem());

        hourWheel.addChangingListener( new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentHourText = (String) hourAdapter
                        .getItemText(wheel.getCurrentItem());
                // The label at the new position is parsed with "h" stripped, so "9h" gives 9. The
                // highlight is matched against the unstripped label.
                selectedHour = Integer.valueOf(stripUnit(currentHourText,hourUnit));
                highlightSelected(currentHourText,hourAdapter);

                // Every hour change rebuilds the minute adapter from the same mins and keeps the
                // minute wheel at its current position.
                int currentMin = minWheel.getCurrentItem();
                minAdapter = new SuffixWheelAdapter(context, mins, currentMin,selectedTextSize, normalTextSize,minUnit);
                minWheel.setVisibleItems(5);
                minWheel.setViewAdapter(minAdapter);
                minWheel.setCurrentItem(currentMin);
            }
        });
        hourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // Once scrolling stops, the final hour label is highlighted again; selectedHour is
            // left unchanged.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) hourAdapter
                        .getItemText(wheel.getCurrentItem());
                highlightSelected(currentText,hourAdapter);
            }
        });


        minWheel.addChangingListener( new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) minAdapter
                        .getItemText(wheel.getCurrentItem());
                // The highlight uses the suffixed label, while the minute is parsed after
                // stripping "min", so "15min" gives 15.
                highlightSelected(currentText,minAdapter);
                selectedMin =Integer.valueOf(stripUnit(currentText, minUnit));
            }
        });
        minWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // Same for the minute wheel once it stops.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) minAdapter
                        .getItemText(wheel.getCurrentItem());
                highlightSelected(currentText,minAdapter);
            }
        });

        // The state view shows title only when it is not null or empty; otherwise it keeps the
        // text from the layout.
        if(!StringValidator.isEmptyOrNull(title)){
            this.stateView.setText(title);
        }
    }


    /**
     * Unlike the other wheel adapters, this one builds its labels once, in the constructor. Each
     * integer becomes a string with its unit suffix, so later changes to the source list do not
     * reach it.
     */
    private class SuffixWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> items = new ArrayList<String>();


        protected SuffixWheelAdapter(Context context, ArrayList<Integer> items, int current, int current_size, int other_size,int unitType) {
            super(context, R.layout.item_birth_year, 0, current, current_size, other_size);
            // For unitType minUnit and items [0, 30], the labels are "0min" and "30min".
            for (int item : items){
                this.items.add(item+getUnit(unitType));
            }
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
            String item = items.get(index);
            return item + "";
        }
    }
}
