/*
 * Lets the user pick an hour and then a quarter-hour minute inside the window given by the long
 * Intent extras "START" and "END". initView builds hourList, and setGroupClick handles each hour
 * tap. setGroupClick records hourChoosed and posts message 20 to the handler, which rebuilds
 * minuteList for that row on the main thread. A minute tap returns "HOUR" and "MINUTE" with result
 * code 1 and closes the screen. useStartTime, endTime, hourList, minuteList and hourChoosed are
 * the state shared by these steps.
 */
package com.galrovel.emeiwei.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.order.adapter.ChildAdapter;
import com.galrovel.emeiwei.order.adapter.GroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeChooseActivity extends Activity {

	@ViewInject(R.id.group_listview)
	private ListView groupListView;

	@ViewInject(R.id.child_listview)
	private ListView childListView;

	/**
	 * 定义关键数据
	 */
	List<Integer> hourList = new ArrayList<>();
	List<Integer> minuteList = new ArrayList<>();
	/**
	 * Set in initView to the current time when it lies strictly inside the window, otherwise to
	 * the "START" extra.
	 */
	private long useStartTime;
	private long endTime;

	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;

	/**
	 * Hour value of the last tapped row; written only by setGroupClick and read by the minute
	 * click listener.
	 */
	private int hourChoosed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timechoose);
		ViewUtils.inject(this);
		this.initView();
	}

	/**
	 * 初始化各组件并设置监听
	 */
	private void initView() {
		// A missing extra reads as 0.
		long startTime = this.getIntent().getLongExtra("START", 0);
		long currentTime = DateUtils.string2Timestamps(DateUtils
				.getCurrentTime());
		endTime = getIntent().getLongExtra("END", 0);
		// Both bounds are strict. If the current time equals the start time, the start time is
		// used, which gives the same value.
		if (currentTime > startTime && currentTime < endTime) {
			useStartTime = currentTime;
		} else {
			useStartTime = startTime;
		}

		/**
		 * 筛选小时数
		 */
		try {
			// A parse or format failure jumps to the catch, leaving hourList partly filled or
			// empty.
			int hourStart = Integer.parseInt(DateUtils.t2SH(useStartTime));
			int hourEnd = Integer.parseInt(DateUtils.t2SH(endTime));
			for (int i = hourStart; i <= hourEnd; i++) {
				// The start hour is kept only if a quarter mark of 15, 30 or 45 remains after its
				// minute. For example, a start of 10:50 drops hour 10.
				if (i == hourStart && i != hourEnd) {
					if (Integer.parseInt(DateUtils.t2SM(useStartTime)) <= 45) {
						hourList.add(i);
					}
				} else if (i == hourEnd && i != hourStart) {
					if ((Integer.parseInt(DateUtils.t2SM(endTime))) >= 15) {
						hourList.add(i);
					}
				} else if (i == hourStart && i == hourEnd) {
					// When start and end share one hour, their difference divided by 60 must
					// exceed 15 for that hour to be listed.
					if ((endTime - useStartTime) / (60) > 15) {
						hourList.add(i);
					}
				} else {
					hourList.add(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// group 控件绑定
		groupAdapter = new GroupAdapter(this, hourList);
		groupListView.setAdapter(groupAdapter);

		// group点击时间监听
		groupListView.setOnItemClickListener(new OnGroupItemClickEven());

		// child点击是选择
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int pos, long who) {
				Intent intent = new Intent();
				intent.putExtra("HOUR", hourChoosed);
				// Reads the list as the handler last rebuilt it for the selected hour.
				intent.putExtra("MINUTE", minuteList.get(pos));
				TimeChooseActivity.this.setResult(1, intent);
				TimeChooseActivity.this.finish();
			}
		});

		// Preselects the first hour when there is one; get(0) throws on an empty list.
		if (!hourList.isEmpty()) {
			setGroupClick(0);
		}
	}

	/**
	 * Marks the row, records its hour and creates the ChildAdapter once. The minute list itself is
	 * filled later, when the handler receives the message.
	 */
	private void setGroupClick(int pos) {
		groupAdapter.setSelectedPosition(pos);
		hourChoosed = hourList.get(pos);
		if(childAdapter == null ){
			childAdapter = new ChildAdapter(TimeChooseActivity.this);
			childListView.setAdapter(childAdapter);
		}
		Message msg = new Message();
		msg.what = 20;
		// Carries the tapped row index, which the handler compares with 0 and hourList.size() - 1.
		msg.arg1 = pos;
		handler.sendMessage(msg);
	}

	/**
	 * Group点击事件
	 */
	private class OnGroupItemClickEven implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int pos, long who) {
			TimeChooseActivity.this.setGroupClick(pos);
		}
	}

	/*********************************** Handler *********************************/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				int arg = msg.arg1;
				// First of several rows: the start minute is rounded up to a quarter mark and runs
				// to the end of the hour. For example, a start minute of 20 gives 30 and 45.
				if (arg == 0 && hourList.size() != 1) {// 选择第一项开始时间
					minuteList.clear();
					try {
						int minuteStart = Integer.parseInt(DateUtils
								.t2SM(useStartTime));
						if (minuteStart <= 15) {
							minuteStart = 15;
						} else if (minuteStart > 15 && minuteStart <= 30) {
							minuteStart = 30;
						} else if (minuteStart > 30 && minuteStart <= 45) {
							minuteStart = 45;
						} else {
							minuteStart = 0;
						}
						for (int i = minuteStart; i < 60; i += 15) {
							minuteList.add(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (arg == hourList.size() - 1 && hourList.size() != 1) {// 选择最后结束时间
					minuteList.clear();
					try {
						int minuteEnd = Integer.parseInt(DateUtils.t2SM(endTime));
						if (minuteEnd < 15) {
							minuteEnd = 45;
						}else if(minuteEnd >= 15 && minuteEnd < 30){
							minuteEnd = 15;
						} else if(minuteEnd >= 30 && minuteEnd < 45){
							minuteEnd = 30;
						}else{
							minuteEnd = 45;
						}
						
						for (int i = 0; i <= minuteEnd; i += 15) {
							minuteList.add(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (arg == 0 && arg == hourList.size() - 1) {
					minuteList.clear();
					try {
						int minuteStart = Integer.parseInt(DateUtils
								.t2SM(useStartTime));
						int minuteEnd = Integer.parseInt(DateUtils.t2SM(endTime));
						// The end hour was left out (end minute below 15): the start hour runs to its end.
						if (hourChoosed != Integer.parseInt(DateUtils.t2SH(endTime))) {
							minuteEnd = 60;
						}
						if (minuteStart <= 15) {
							minuteStart = 15;
						} else if (minuteStart > 15 && minuteStart <= 30) {
							minuteStart = 30;
						} else if (minuteStart > 30 && minuteStart <= 45) {
							minuteStart = 45;
						} else {
							minuteStart = 0;
						}
						for (int i = minuteStart; i < minuteEnd; i += 15) {
							minuteList.add(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					minuteList.clear();
					for (int i = 0; i < 60; i += 15) {
						minuteList.add(i);
					}
				}
				
				// The group refresh repaints the selection highlight set in setGroupClick.
				childAdapter.setChildData(minuteList);
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

}
