/*
 * List adapter that turns a list of minute values into item_time rows, each showing two digits
 * plus "分". The list starts null and is replaced through setChildData; getCount reports zero until
 * then.
 */
package com.galrovel.emeiwei.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovel.emeiwei.R;

import java.util.List;
import java.util.Locale;

/**
 * Minutes of the chosen hour in the delivery time picker ("MM分").
 */
public class ChildAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> minutes;

    public ChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list itself; call notifyDataSetChanged after changing it.
     */
    public void setChildData(List<Integer> minutes) {
        this.minutes = minutes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any minutes are set.
        return minutes == null ? 0 : minutes.size();
    }

    @Override
    public Object getItem(int position) {
        return minutes.get(position);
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
        // The minute is zero-padded to two digits: 5 shows as "05分" and 30 as "30分". A value of
        // 100 would print all three digits.
        text.setText(String.format(Locale.CHINA, "%02d分", minutes.get(position)));
        return convertView;
    }
}
