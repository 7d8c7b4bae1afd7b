/*
 * Edits a member's eating and exercise preferences and saves them with an authorised PUT. Four
 * yes/no radio groups each get a listener in onCreate that writes a boolean into the shared
 * Preferbean, and a text field supplies the favourite flavour. The save menu item fills in the
 * member id and flavour, then sends the bean either at once or after a token refresh whose success
 * callback calls putData. The issvae flag decides whether back and home close the screen or show
 * the discard prompt.
 */
package com.galrovel.emeiwei.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.Preferbean;
import com.galrovel.emeiwei.login.pojo.TokenEntity;

public class Preference extends BaseSwipeBackActivity implements
		OnRefreshTokenListener {

	private HttpUtils http = new HttpUtils();
	@ViewInject(R.id.pre_love)
	private EditText loveEat;
	@ViewInject(R.id.Group_eat)
	private RadioGroup groupEat;
	@ViewInject(R.id.eat_is)
	private RadioButton isEat;
	@ViewInject(R.id.eat_not)
	private RadioButton notEat;
	/**
	 * The PUT body. The radio listeners, the flavour field and the stored member id fill it in,
	 * and it is kept across saves.
	 */
	private Preferbean bean;
	@ViewInject(R.id.Group_eat_youni)
	private RadioGroup groupyouni;
	@ViewInject(R.id.youni_is)
	private RadioButton youniis;
	@ViewInject(R.id.youni_not)
	private RadioButton youninot;
	@ViewInject(R.id.Group_yingchou)
	private RadioGroup groupychou;
	@ViewInject(R.id.yingchou_is)
	private RadioButton yingchouis;
	@ViewInject(R.id.yingchou_not)
	private RadioButton yingchounot;
	@ViewInject(R.id.Group_play)
	private RadioGroup groupplay;
	@ViewInject(R.id.exsize_is)
	private RadioButton exerciseis;
	@ViewInject(R.id.exsize_not)
	private RadioButton exercisenot;
	private SharePreferenceUtil util;
	private TokenEntity token;
	private ProgressDialog dialog;
	private boolean issvae = false;


	/**
	 * bean is created before the listeners exist. ViewUtils.inject must run before the four set
	 * methods, because they attach listeners to injected groups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		bean = new Preferbean();
		ViewUtils.inject(this);
		util = ((EMeiWeiApplication) getApplication()).util;
		token = util.getTokenEntity(this);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在保存");
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		setTitle("编辑爱好");
		setIsEat();
		setisyouni();
		setIsychou();
		setIsplay();
	}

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
	 * Checking yes stores true and checking no stores false. A group the user never touches leaves
	 * its field as Preferbean was constructed. The three methods below follow the same pattern for
	 * their own groups and fields.
	 */
	public void setIsEat() {
		groupEat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == isEat.getId()) {
					bean.setIsSnacks(true);
				}else if (checkedId == notEat.getId()) {
					bean.setIsSnacks(false);
				}
			}
		});
	}
	
	public void setisyouni() {
		groupyouni.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == youniis.getId()) {
					bean.setIsGreasy(true);
				}else if (checkedId == youninot.getId()) {
					bean.setIsGreasy(false);
				}
			}
		});
	}
	
	public void setIsychou() {
		groupychou.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == yingchouis.getId()) {
					bean.setIsEnterTainment(true);
				}else if (checkedId == yingchounot.getId()) {
					bean.setIsEnterTainment(false);
				}
			}
		});
	}
	
	public void setIsplay() {
		groupplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == exerciseis.getId()) {
					bean.setIsExercise(true);
				}else if (checkedId == exercisenot.getId()) {
					bean.setIsExercise(false);
				}
			}
		});
	}
	
	
	/**
	 * Sends the bean with a Bearer header read fresh from util. Code 0 means saved, and any other
	 * code shows the server's message. The spinner is dismissed on every path.
	 */
	public void putData() {
		RequestParams params = RequestParamsUtil.addBodyParameter(bean);
		params.addHeader("Authorization",
				"Bearer " + util.getTokenEntity(this).getAccess_token());
		http.send(HttpRequest.HttpMethod.PUT, Constant.SET_PERSONAL_LOVE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseResult result = JSON.parseObject(
								responseInfo.result, BaseResult.class);
						if (result.getResultCode() == 0) {
							Toast.makeText(Preference.this, "修改成功",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						} else {
							dialog.dismiss();
							Toast.makeText(Preference.this,
									result.getResultMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						Toast.makeText(Preference.this, "修改失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}



	/**
	 * Request code 0 matches the code used in requestRefresh when saving. Other codes are ignored.
	 */
	@Override
	public void onSucess(int requestCode, String result) {
		if (requestCode == 0) {
			putData();
		}
	}

	/**
	 * Resets issvae so back and home show the discard prompt again after a failed refresh.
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
		case R.id.action_down:
			// The member id is read from stored login data on every save, not once in onCreate.
			MemberLogin memberLogin = util.getMemberLogin(this);
			bean.setId(memberLogin.getId());
			// Once set, back and home close the screen without the discard prompt, whether or not
			// the save succeeds, unless the token refresh before the save fails.
			issvae = true;
			dialog.show();
			// An empty flavour field is skipped, so the bean keeps any flavour set by an earlier
			// save.
			if (!TextUtils.isEmpty(loveEat.getText())) {
				bean.setFlavor(loveEat.getText().toString());
			}
			
			// When isValid returns true the save is sent at once. Otherwise a refresh with
			// request code 0 runs first, and onSucess sends the save.
			if (VerificationTokenUtils.isValid(token, util)) {
				putData();
			} else {
				RefreshTokenRequest.getInstance().requestRefresh(0,
						Preference.this, util, token.getRefresh_token(),
						this);
			}

			break;

		default:
			break;
		}
		return true;
	}
	/**
	 * Returning true consumes back, so the screen closes only through finish here or through the
	 * prompt's OK.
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
