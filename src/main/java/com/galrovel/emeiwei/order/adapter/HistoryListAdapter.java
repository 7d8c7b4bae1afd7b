/*
 * Shows history orders as rows with a food image, kitchen name, introduction, price, formatted add
 * time and state. The "again" and "evaluate" buttons do not act themselves: they pass the row
 * position and the flag AGAIN or ENVALUTE to the OnHistoryClickListener given by the caller. The
 * phone button starts a call to the order's telephone number directly. Rows are recycled through
 * ViewHolder tags.
 */
package com.galrovel.emeiwei.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.view.CircleImageView;
import com.galrovel.emeiwei.order.pojo.HisOrderPojo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's list reference, so items the caller adds appear after
	 * notifyDataSetChanged.
	 */
	private List<HisOrderPojo> list = null;
	private Context context;
	private OnHistoryClickListener onHistoryClickListener;
	
	public HistoryListAdapter(Context context,List<HisOrderPojo> list,OnHistoryClickListener onHistoryClickListener){
		this.context = context;
		this.list = list;
		this.onHistoryClickListener = onHistoryClickListener;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up views only for a new row. Recycled rows reuse the holder stored in
		// the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_historyorder, null);
			holder.img = (CircleImageView)convertView.findViewById(R.id.img_head);
			holder.kitchenName = (TextView)convertView.findViewById(R.id.tv_chen);
			holder.detail = (TextView)convertView.findViewById(R.id.tv_detail);
			holder.price = (TextView)convertView.findViewById(R.id.tv_price);
			holder.date = (TextView)convertView.findViewById(R.id.tv_date);
			holder.state = (TextView)convertView.findViewById(R.id.tv_state);
			holder.again = (Button)convertView.findViewById(R.id.tv_again);
			holder.evalute = (Button)convertView.findViewById(R.id.tv_evalute);
			holder.tel = (Button)convertView.findViewById(R.id.btn_tel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The image URL is Constant.HOST plus the API path plus the food image name. Display
		// options are rebuilt on every bind.
		ImageLoader.getInstance().displayImage(Constant.HOST + "/api/v1/Image?imageName="+list.get(position).getFoodsImage(), holder.img, option());
		holder.kitchenName.setText(list.get(position).getCityKitchenName());
		holder.detail.setText(list.get(position).getIntroduction());
		holder.price.setText(list.get(position).getTotalPrices()+"");
		String dateStr = "";
		// If formatting the add time throws, the row shows "未取得" instead of a date.
		try {
			dateStr = DateUtils.t2sYMDHM(list.get(position).getAddTime());
		} catch (Exception e) {
			e.printStackTrace();
			dateStr = "未取得";
		}
		holder.date.setText(dateStr);
		holder.state.setText(list.get(position).getOrderState());
		// Listeners are set again on every bind, so a recycled row reports its current final
		// position rather than the one it first showed.
		holder.again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onHistoryClickListener.onClick(position, AGAIN);
			}
		});
		
		holder.evalute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onHistoryClickListener.onClick(position, ENVALUTE);
				
			}
		});
		holder.tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
				// permission at run time.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+list.get(position).getTelphone()));
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	// 重新购买
	public static final int AGAIN = 0;

	// 评价
	public static final int ENVALUTE = 1;
	
	/**
	 * The caller tells the two buttons apart by the flag, AGAIN (0) or ENVALUTE (1), and finds the
	 * order by pos in its own list.
	 */
	public interface OnHistoryClickListener{
		public void onClick(int pos,int flag);
	}


	public final class ViewHolder {
		public CircleImageView img;
		public TextView kitchenName;
		public TextView detail;
		public TextView price;
		public TextView date;
		public TextView state;
		public Button again;
		public Button evalute;
		public Button tel;
	}
	
	/**
	 * Images are cached in memory and on disk and stretched to the view size. RGB_565 uses 2 bytes
	 * per pixel and has no alpha channel.
	 */
	private DisplayImageOptions option(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.displayer(new SimpleBitmapDisplayer());
		return builder.build();
	}

}
