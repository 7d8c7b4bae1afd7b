/*
 * Fills each row of listview_item_area with one Area's name, reading the list live on every call.
 */
package com.galrovel.emeiwei.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.address.pojo.Area;

import java.util.List;

/**
 * Area names of a kitchen. The list is the caller's own: change it, then notifyDataSetChanged.
 */
public class AreaAdapter extends BaseAdapter {

    private Context context;
    private List<Area> areaList;

    public AreaAdapter(Context context, List<Area> areaList) {
        this.context = context;
        this.areaList = areaList;
    }

    @Override
    public int getCount() {
        // The count follows the list's current size, so rows change only after the caller
        // notifies.
        return areaList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position, not the Area's id; callers needing the id read it from getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated; the name view is looked up
        // again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_area, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.area_name);
        name.setText(areaList.get(position).getAreaName());
        return convertView;
    }
}
