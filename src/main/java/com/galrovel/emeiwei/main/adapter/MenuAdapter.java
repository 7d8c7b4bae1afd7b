/*
 * Binds a list of Food records to list rows: getView inflates or recycles a row, fills title,
 * description, two prices and remaining count, loads the index image through the Universal Image
 * Loader singleton, and opens MenuDetailsActivity on tap. The list is the caller's own object, so
 * a caller that changes it must then call notifyDataSetChanged before the rows refresh.
 */
package com.galrovel.emeiwei.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.main.pojo.Food;
import com.galrovel.emeiwei.menudetail.activity.MenuDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	// 填充数据的list
	private List<Food> list = new ArrayList<Food>();

	// 上下文
	Context context;

	public MenuAdapter(Context context, List<Food> list) {
		this.context = context;
		this.list = list;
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
		// A null convertView means no recycled row is available; the holder is filled once and
		// stored as the tag, so later reuse of this view skips every findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recycler_item_menu, null);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.menu_item_layout);
			holder.menuImage = (ImageView) convertView
					.findViewById(R.id.menu_image);
			holder.menuTitle = (TextView) convertView
					.findViewById(R.id.menu_title);
			holder.menuDesc = (TextView) convertView
					.findViewById(R.id.menu_desc);
			holder.menuPriceNow = (TextView) convertView
					.findViewById(R.id.menu_price_now);

			holder.menuPriceErver = (TextView) convertView
					.findViewById(R.id.menu_price_erver);
			holder.menuRemain = (TextView) convertView
					.findViewById(R.id.menu_has_number);
			holder.addOrder = (ImageView) convertView
					.findViewById(R.id.menu_addTo_order);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 加入中划线
		holder.menuPriceErver.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		Food food = list.get(position);

		// Always one decimal place: 12 becomes "12.0" and 3.46 becomes "3.5".
		DecimalFormat df = new DecimalFormat("0.0");

		holder.menuTitle.setText(food.getGoodsName());
		holder.menuDesc.setText(food.getIntroduction());
		holder.menuPriceNow.setText(df.format(food.getRetailPrice()));
		holder.menuPriceErver.setText(df.format(food.getPrimeCost()));
		holder.menuRemain.setText(food.getSurPlusNumber());

		// The image name is appended to the host's Image endpoint; the memory and disk caching
		// from option() let a recycled row show an already loaded image again.
		String imageUrl = Constant.HOST + "/api/v1/Image?imageName=" + food.getIndexImage();
		ImageLoader.getInstance()
				.displayImage(imageUrl, holder.menuImage, option());

		// The listener is set again on every bind, so a recycled row opens the item for its new
		// position; the id is read from the list when the tap happens, not when the row was bound.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MenuDetailsActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Builds a new options object on each call: cached in memory and on disk, stretched exactly to
	 * the target view, decoded as RGB_565, which uses two bytes per pixel instead of four, and
	 * shown without animation.
	 */
	private DisplayImageOptions option() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.displayer(new SimpleBitmapDisplayer());
		return builder.build();

	}

	/**
	 * Holds one row's views so they are looked up only when the row is first inflated; getView
	 * assigns layout, menuImage, menuTitle, menuDesc, both price views, menuRemain and addOrder.
	 */
	public final class ViewHolder {

		private ImageView addOrder;
		private LinearLayout content;
		private ImageView menuImage;
		private TextView menuLocation;
		private TextView menuTitle;
		private TextView menuDesc;
		private TextView menuPriceNow;
		private TextView menuPriceErver;
		private TextView menuRemain;
		private ImageButton more;
		private LinearLayout layout;
		private TextView mTextView;
	}

}
