/*
 * Shows a signed-in member's personal profile, lets the user change it, and saves the changes with
 * an authorised PUT. onCreate starts a GET whose reply fills the fields' hints. Three dialog
 * methods, for sex, marriage status and birthday, write the user's choices into the shared
 * Personal object and the matching labels. The save menu item copies non-empty text fields into
 * that same object, then sends it either at once or after a token refresh whose success callback
 * calls putData. The issvae flag decides whether back and home close the screen or ask first.
 */
package com.galrovel.emeiwei.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseSwipeBackActivity;
import com.galrovel.emeiwei.base.http.OnRefreshTokenListener;
import com.galrovel.emeiwei.base.http.RefreshTokenRequest;
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.RequestParamsUtil;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.login.pojo.MemberInfo;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.Personal;
import com.galrovel.emeiwei.login.pojo.TokenEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonalActivity extends BaseSwipeBackActivity implements
		OnRefreshTokenListener {

	/**
	 * One HttpUtils instance serves both the GET in getData and the PUT in putData.
	 */
	private HttpUtils http = new HttpUtils();
	@ViewInject(R.id.personal_love)
	private EditText personal_love;
	@ViewInject(R.id.personal_height)
	private EditText personal_height;
	@ViewInject(R.id.personal_work)
	private EditText personal_work;
	@ViewInject(R.id.personal_weight)
	private EditText personal_weight;
	private SharePreferenceUtil util;
	private TokenEntity token;
	/**
	 * Holds only the member id plus values picked or typed on this screen. Server values from
	 * getData go into hints and are never copied here, so the PUT carries only those.
	 */
	private Personal person;

	private AlertDialog.Builder builder;
	@ViewInject(R.id.personal_sex2)
	private TextView personal_sex;
	@ViewInject(R.id.personal_date)
	private TextView personal_date;
	@ViewInject(R.id.personal_marray)
	private TextView personal_marray;
	@ViewInject(R.id.personal_radioGroup)
	private RadioGroup setSex;
	@ViewInject(R.id.personal_sex1)
	private LinearLayout personal_setSex;
	private View dialogLayout;
	@ViewInject(R.id.personal_date0)
	private LinearLayout personal_date0;
	@ViewInject(R.id.personal_marray0)
	private LinearLayout personal_marray0;
	/**
	 * Date-picker state. It starts at today and follows Calendar's month numbering, which starts
	 * at 0, so 4 means May.
	 */
	private int years;
	private int months;
	private int days;
	private ProgressDialog dialog;
	/**
	 * Set as soon as save is pressed. From then on back and home close the screen without asking,
	 * whatever the save result, unless the token refresh before the save fails.
	 */
	private boolean issvae = false;

	/**
	 * The spinner dialog is built before getData runs, because getData's failure callback
	 * dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		ViewUtils.inject(this);
		setTitle("编辑资料");

		person = new Personal();
		util = ((EMeiWeiApplication) getApplication()).util;

		Calendar c = Calendar.getInstance();
		years = c.get(Calendar.YEAR);
		months = c.get(Calendar.MONTH);
		days = c.get(Calendar.DAY_OF_MONTH);
		// With no stored login the id stays unset and the PUT goes out without it.
		MemberLogin memberLogin = util.getMemberLogin(this);
		if (memberLogin != null) {
			person.setId(memberLogin.getId());
		}

		// Read once here. At save time it is used only for the validity check and for its refresh
		// token.
		token = util.getTokenEntity(this);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在保存");
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		getData();

	}

	@OnClick(R.id.personal_sex1)
	public void setSex(View view) {

		dialogSex();
	}

	@OnClick(R.id.personal_date0)
	public void setDate(View view) {

		dialogdate();
	}

	@OnClick(R.id.personal_marray0)
	public void setmarray(View view) {

		dialogmarry();
	}

	public void putData() {
		// The body comes from the fields of person. The access token is read again from util, not
		// from the token field captured in onCreate.
		RequestParams params = RequestParamsUtil.addBodyParameter(person);
		params.addHeader("Authorization",
				"Bearer " + util.getTokenEntity(this).getAccess_token());
		http.send(HttpRequest.HttpMethod.PUT, Constant.SET_PERSONAL_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseResult result = JSON.parseObject(
								responseInfo.result, BaseResult.class);
						// A result code of 0 means saved, and any other code shows the server's
						// message. The spinner is dismissed on every path, so it never stays up
						// after a reply.
						if (result.getResultCode() == 0) {
							Toast.makeText(PersonalActivity.this, "修改成功",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						} else {
							dialog.dismiss();
							Toast.makeText(PersonalActivity.this,
									result.getResultMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						Toast.makeText(PersonalActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	public void getData() {

		// The GET has no body, only the Bearer header.
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				"Bearer " + util.getTokenEntity(this).getAccess_token());

		http.send(HttpRequest.HttpMethod.GET, Constant.GET_PERSONAL_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						MemberInfo result = JSON.parseObject(
								responseInfo.result, MemberInfo.class);
						// A non-zero code shows the server's message. A zero code with no member
						// info changes nothing.
						if (result.getResultCode() == 0) {
							Personal personal = result.getMemberInfo();
							if (personal != null) {
								Toast.makeText(PersonalActivity.this,
										"获得个人信息成功" + personal,
										Toast.LENGTH_LONG).show();
								// Hints rather than text, so at save getText stays empty for
								// untouched fields and they are skipped, not resent.
								personal_sex.setHint(personal.getSex());
								if (personal.getBirthday() != null) {
								// The birthday is read as milliseconds since the epoch, going
								// through its string form to reach a long, then shown with a year,
								// month and day pattern in the device's time zone.
								long time = Long.valueOf(String
										.valueOf(personal.getBirthday()));
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy年MM月dd");
								personal_date.setText(sdf
										.format(new Date(time)));
								}
								personal_marray
										.setHint(personal.getSituation());
								personal_work.setHint(personal.getJob());
								personal_love.setHint(personal.getInterest());
								personal_height.setHint(String.valueOf(personal
										.getHeight()));
								personal_weight.setHint(String
										.valueOf(personal.getWeight()));

							}
						} else {
							Toast.makeText(PersonalActivity.this,
									result.getResultMessage(),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						Toast.makeText(PersonalActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
						Log.e("修改失败", e.getMessage());
					}
				});

	}

	/**
	 * Inflates a new layout on each call. A check writes the sex into person at once, so Cancel
	 * keeps the last checked value there. Only the label waits for OK, and it is left alone if
	 * nothing was ever chosen.
	 */
	public void dialogSex() {
		dialogLayout = LayoutInflater.from(this).inflate(R.layout.sexdialog,
				null);
		RadioGroup setSex = (RadioGroup) dialogLayout
				.findViewById(R.id.personal_radioGroup);
		final RadioButton male = (RadioButton) dialogLayout
				.findViewById(R.id.radioMale);
		final RadioButton female = (RadioButton) dialogLayout
				.findViewById(R.id.radioFemale);

		setSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == male.getId()) {
					person.setSex("男");
				} else if (checkedId == female.getId()) {
					person.setSex("女");
				}
			}
		});

		builder = new AlertDialog.Builder(this).setTitle("请选择")
				.setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (person.getSex()!=null) {
							personal_sex.setText(person.getSex());
						}
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Works like dialogSex but for the marriage status: a check sets person's situation at once,
	 * and OK copies it to the label.
	 */
	public void dialogmarry() {
		dialogLayout = LayoutInflater.from(this).inflate(R.layout.marrydialog,
				null);
		RadioGroup marryGroup = (RadioGroup) dialogLayout
				.findViewById(R.id.personal_radioGroup);
		final RadioButton marray = (RadioButton) dialogLayout
				.findViewById(R.id.radiomarray);
		final RadioButton unmarray = (RadioButton) dialogLayout
				.findViewById(R.id.radiounmarray);

		marryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == marray.getId()) {
					person.setSituation("已婚");
				} else if (checkedId == unmarray.getId()) {
					person.setSituation("未婚");
				}
			}
		});

		builder = new AlertDialog.Builder(this).setTitle("请选择")
				.setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (person.getSituation()!=null) {
							personal_marray.setText(person.getSituation());
						}
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * The picker opens at the years, months and days fields. They update on every scroll, so after
	 * Cancel the next opening starts at the last date scrolled to, while person's birthday stays
	 * as before.
	 */
	public void dialogdate() {
		dialogLayout = LayoutInflater.from(this).inflate(R.layout.date_dialog,
				null);
		DatePicker datePicker = (DatePicker) dialogLayout
				.findViewById(R.id.dialog_datePicker);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		datePicker.init(years, months, days, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker arg0, int year, int month,
					int day) {
				years = year;
				months = month;
				days = day;
			}
		});

		builder = new AlertDialog.Builder(this).setTitle("请选择")
				.setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						personal_date.setText(years + "年  " + (months + 1)
								+ "月  " + days + "日");
						
						// The deprecated Date constructor takes the year minus 1900 and a month
						// counted from 0, and gives local midnight. For 1990, 4, 12 it gives 12
						// May 1990 00:00 local, while the label above shows the month as 5.
						Date d= new Date(years-1900, months, days); 
						long birthday=d.getTime();
						Log.e("xxxxxxxxxxxxxxx", String.valueOf(birthday));
						person.setBirthday(birthday);
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Asks before leaving unsaved edits. OK finishes the activity and Cancel keeps it open.
	 */
	public void dialogforget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("是否放弃修改？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Request code 0 is the one passed to requestRefresh when saving. Any other code is ignored.
	 */
	@Override
	public void onSucess(int requestCode, String result) {
		if (requestCode == 0) {
			putData();
		}

	}

	/**
	 * Clearing issvae brings the discard prompt back for back and home, since nothing was sent.
	 */
	@Override
	public void onFail(int requestCode, String errorMsg) {
		dialog.dismiss();
		issvae = false;
		Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_down, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (issvae) {
				finish();
			} else {
				dialogforget();
			}
			break;
		// The flag is set and the spinner shown before any request goes out. Empty text fields are
		// skipped, so person keeps whatever value it already held for them.
		case R.id.action_down:
			issvae = true;
			dialog.show();
			if (!TextUtils.isEmpty(personal_work.getText())) {
				person.setJob(personal_work.getText().toString());
			}
			if (!TextUtils.isEmpty(personal_love.getText())) {
				person.setInterest(personal_love.getText().toString());
			}
			if (!TextUtils.isEmpty(personal_height.getText())) {
				person.setHeight(Double.valueOf(personal_height.getText().toString()));
			}
			if (!TextUtils.isEmpty(personal_weight.getText())) {
				person.setWeight(Double.valueOf(personal_weight.getText().toString()));
			}
			
			// When isValid returns true the save is sent at once. Otherwise a refresh with
			// request code 0 runs first, and onSucess sends the save.
			if (VerificationTokenUtils.isValid(token, util)) {
				putData();
			} else {
				RefreshTokenRequest.getInstance().requestRefresh(0,
						PersonalActivity.this, util, token.getRefresh_token(),
						this);
			}

			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Returning true consumes the back key, so the default finish runs only through this method's
	 * own finish or through the prompt's OK.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (issvae) {
				finish();
			} else {
				dialogforget();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
