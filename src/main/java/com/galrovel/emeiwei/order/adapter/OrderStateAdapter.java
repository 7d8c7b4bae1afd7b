/*
 * Draws an order's state history as a vertical timeline: each row shows a status, its formatted
 * time and an icon. The icon comes from DispatchAction.dispatchId, which gets the status code and
 * is passed true only for the last row of a multi-row list. Connector lines are hidden above the
 * first row and below the last row.
 */
package com.galrovel.emeiwei.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.order.action.DispatchAction;
import com.galrovel.emeiwei.order.pojo.OrderStatePojo;

import java.util.List;

public class OrderStateAdapter extends BaseAdapter {

	Context context;
	List<OrderStatePojo> list;
	DispatchAction dispatchAction;

	public OrderStateAdapter(Context context, List<OrderStatePojo> list) {
		this.context = context;
		this.list = list;
		// One DispatchAction serves every row of this adapter.
		dispatchAction = new DispatchAction();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int index) {
		return this.list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_orderstate_list, null);
			holder.stateTv = (TextView) view.findViewById(R.id.state_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			holder.icon = (ImageView) view.findViewById(R.id.state_icon);
			holder.upLine = view.findViewById(R.id.line_up);
			holder.downLine = view.findViewById(R.id.line_down);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.stateTv.setText(list.get(i).getStatus());
		// If formatting the time fails, the row shows "未取得".
		String timeStr = "";
		try {
			timeStr = DateUtils.t2SHM(list.get(i).getAddTime());
		} catch (Exception e) {
			e.printStackTrace();
			timeStr = "未取得";
		}
		holder.timeTv.setText(timeStr);
		// Both lines are reset to visible first, because a recycled row may have had one hidden
		// for an earlier position.
		holder.upLine.setVisibility(View.VISIBLE);
		holder.downLine.setVisibility(View.VISIBLE);
		// With a single item, this branch is taken: only the upper line is hidden, and false is
		// passed for the icon.
		if (i == 0) {
			holder.upLine.setVisibility(View.GONE);
			holder.icon.setBackgroundResource(dispatchAction.dispatchId(
					list.get(i).getStatusCode(), false));
		} else if (i == list.size() - 1) {
			holder.downLine.setVisibility(View.GONE);
			holder.icon.setBackgroundResource(dispatchAction.dispatchId(list.get(i)
					.getStatusCode(), true));
		} else {
			holder.icon.setBackgroundResource(dispatchAction.dispatchId(
					list.get(i).getStatusCode(), false));
		}

		return view;
	}

	public class ViewHolder {
		TextView stateTv;
		TextView timeTv;
		ImageView icon;
		View upLine;
		View downLine;
	}

}
