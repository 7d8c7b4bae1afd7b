/*
 * Draws one row per AddressEntity, with name, title, phone, the full address and a marker for the
 * default address. Each row's menu button opens a popup. The chosen popup item is passed to the
 * OnChooseLintener given at construction, together with the row position and a FlagEnum. The
 * adapter keeps the caller's list rather than a copy, so the caller changes the data and this
 * class only renders it.
 */
package com.galrovel.emeiwei.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.galrovel.emeiwei.address.pojo.FlagEnum;

import java.util.List;

/**
 * 收货地址Adapter
 */
public class AddressAdapter extends BaseAdapter {
    private static final String TAG = AddressAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * This is the caller's list itself, so getCount and getView always read its current contents.
     */
    private List<AddressEntity> mAddressList;
    private LayoutInflater mLayoutInflater;
    private OnChooseLintener onChooseLintener;

    public AddressAdapter(Context context, List<AddressEntity> list, OnChooseLintener onChooseLintener) {
        mContext = context;
        mAddressList = list;
        this.onChooseLintener = onChooseLintener;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // 每次都重新创建视图，不复用convertView
        if (true) {
            holder = new ViewHolder();
            // Inflating with a null parent means the row root's layout parameters from the XML are
            // not applied.
            convertView = mLayoutInflater.inflate(R.layout.listview_item_address, null);
            holder.userName = (TextView) convertView.findViewById(R.id.textView_userName);
            holder.sex = (TextView) convertView.findViewById(R.id.textView_title);
            holder.phone = (TextView) convertView.findViewById(R.id.textView_phone);
            holder.address = (TextView) convertView.findViewById(R.id.textView_address);
            holder.menu = (ImageButton) convertView.findViewById(R.id.menu_addTo_order);
            holder.defaultAddress = (ImageView) convertView.findViewById(R.id.ImageView_default);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressEntity addressEntity = mAddressList.get(position);
        holder.userName.setText(addressEntity.getName());
        holder.sex.setText(addressEntity.getSex());
        holder.phone.setText(addressEntity.getPhone());
        // The two address parts are joined with no separator; for example "A" and "B" show as
        // "AB".
        holder.address.setText(addressEntity.getAddressFirst() + addressEntity.getAddressLast());

        // Visibility is set in both branches so that a row drawn for a non-default address never
        // shows the marker.
        if (addressEntity.isDefaultAddress()) {
            holder.defaultAddress.setVisibility(View.VISIBLE);
        } else {
            holder.defaultAddress.setVisibility(View.GONE);
        }
        // The row position is captured here, so the popup reports the index the row had when it
        // was drawn.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(v, position);
            }
        });
        return convertView;
    }

    private void showPopupMenu(View view, final int position) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_address, popupMenu.getMenu());

        // register popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // set_address reports DEFAULT, move_to_trash reports UPDATE and delete_forever
                // reports DELETE; any other id reports nothing.
                switch (menuItem.getItemId()) {
                    case R.id.set_address:
                        onChooseLintener.onChoose(position, FlagEnum.DEFAULT);
                        break;
                    case R.id.move_to_trash:
                        onChooseLintener.onChoose(position, FlagEnum.UPDATE);
                        break;
                    case R.id.delete_forever:
                        onChooseLintener.onChoose(position, FlagEnum.DELETE);
                        break;
                    default:
                        break;
                }
                // Returning true marks every menu click as handled, including ids not matched
                // above.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The callback receives the row position and the action; acting on the list is left to the
     * implementer.
     */
    public interface OnChooseLintener {
        public void onChoose(int position, FlagEnum flag);
    }

    //包含此控件的ViewHolder类
    class ViewHolder {
        TextView userName;
        TextView sex;
        TextView phone;
        TextView address;
        ImageButton menu;
        ImageView defaultAddress;
    }

}
