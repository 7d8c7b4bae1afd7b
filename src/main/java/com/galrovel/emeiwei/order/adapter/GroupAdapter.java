/*
 * Adapter over a list of hour values for the time picker, drawing each row from item_time as a
 * two-digit hour plus "点". The list is fixed at construction. The adapter keeps one selected
 * position, set by the caller, and paints that row white and every other row light grey.
 */
package com.galrovel.emeiwei.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovel.emeiwei.R;

import java.util.List;
import java.util.Locale;

/**
 * Hours of the delivery time picker ("HH点"); the selected hour is highlighted.
 */
public class GroupAdapter extends BaseAdapter {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = 0xFFEEEEEE;

    private Context context;
    private List<Integer> hours;
    /**
     * -1 means no row is highlighted. Any position outside the list has the same effect.
     */
    private int selectedPosition = -1;

    public GroupAdapter(Context context, List<Integer> hours) {
        this.context = context;
        this.hours = hours;
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged to repaint the rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return hours == null ? 0 : hours.size();
    }

    @Override
    public Object getItem(int position) {
        return hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_time, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.time_text);
        text.setText(String.format(Locale.CHINA, "%02d点", hours.get(position)));
        // The colour is set on both branches because a recycled convertView keeps the background
        // of the row it last showed.
        convertView.setBackgroundColor(position == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
        return convertView;
    }
}
