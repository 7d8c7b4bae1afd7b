/*
 * Settings screen that shows the logged-in member's avatar and name, plus three toggles saved as
 * the SINA, WIFI and PUSH booleans. onCreate inflates the layout, injects the annotated views,
 * sets up the collapsing toolbar and fills the views from the preference helper held by the
 * application. Tapping the user area while logged out opens LoginActivity with FLAG 7, and a
 * result code of 7 refreshes the avatar and name. The Sina toggle authorizes or revokes through
 * the Umeng social service and saves the outcome only in its callbacks.
 */
package com.galrovel.emeiwei.set.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.activity.BaseActivity;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.view.CircleImageView;
import com.galrovel.emeiwei.base.view.MaterialCheckBox;
import com.galrovel.emeiwei.login.activity.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 类名称:   SetActivity
 * 类作用: 设置界面
 */

public class SetActivity extends BaseActivity {

    @ViewInject(R.id.set_user_img)
    CircleImageView userImg;
    @ViewInject(R.id.set_user_name)
    TextView userName;
    @ViewInject(R.id.sina_cb)
    MaterialCheckBox sinaCb;
    @ViewInject(R.id.wifi_cb)
    MaterialCheckBox wifiCb;
    @ViewInject(R.id.push_cb)
    MaterialCheckBox pushCb;
    @ViewInject(R.id.about_re)
    MaterialCheckBox aboutRe;
    @ViewInject(R.id.feedback_re)
    MaterialCheckBox feedRe;

    /**
     * Preference helper taken from the application in initView, so any code that uses it must run
     * after initView.
     */
    private SharePreferenceUtil util;
    /**
     * Set to this in initView and used as the context for the login Intent, the toasts and the
     * Umeng calls.
     */
    Context contenxt; //上下文对象

    //获取UMS Service[mController]并将其命名待定义的com.umeng.login
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Injection must happen before initView, which reads the injected views; otherwise those
        // fields would still be null.
        ViewUtils.inject(this);
        initToolbar();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 7 is acted on, and requestCode is not checked. The header is refreshed
        // only if login_state is true and a member record exists.
        if (resultCode == 7) {
            if (util.getBoolean("login_state", false) && util.getMemberLogin(this) != null) {
                ImageLoader.getInstance().displayImage(util.getMemberLogin(this).getHeadImage(),
                        userImg, option());
                userName.setText(util.getMemberLogin(this).getName());
            }
        }

    }

    /**
     * 加载图片
     *
     * @return
     */
    private DisplayImageOptions option() {
        // A new options object is built on each call. Images are cached in memory and on disk,
        // stretched to fill the view exactly and decoded as RGB_565 (2 bytes per pixel, no alpha),
        // with the launcher icon shown for an empty URI.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);//缩放类型
        builder.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
        builder.showImageForEmptyUri(R.mipmap.ic_launcher); //设置图片Uri为空或者是错误的时候的图片
        return builder.build();
    }


    /**
     * 初始Toolbar
     */
    private void initToolbar() {
        // 初始化Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first, otherwise getSupportActionBar has no toolbar to
        // return.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // 返回键
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mCollapsingToolbarLayout.setTitle("设置");//设置Title
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);//设置伸展时Title的样式
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
    }

    private void initView() {
        contenxt = this;
        util = ((EMeiWeiApplication) getApplication()).util;
        // The header is filled only when login_state is true and a stored member record exists;
        // otherwise the layout's default image and text stay.
        if (util.getBoolean("login_state", false) && util.getMemberLogin(this) != null) {
            ImageLoader.getInstance().displayImage(util.getMemberLogin(this).getHeadImage(),
                    userImg, option());
            userName.setText(util.getMemberLogin(this).getName());
        }
        // Keys that were never saved default to false, so every toggle starts unchecked on a first
        // run.
        sinaCb.setChecked(util.getBoolean("SINA", false));
        wifiCb.setChecked(util.getBoolean("WIFI", false));
        pushCb.setChecked(util.getBoolean("PUSH", false));
    }

    @OnClick({R.id.set_user_layout, R.id.about_re, R.id.cra_cb, R.id.sina_cb, R.id.wifi_cb,
            R.id.push_cb})
    private void onClickEven(View v) {
        switch (v.getId()) {
            case R.id.set_user_layout:
                // A tap while logged in does nothing. While login_state is false, LoginActivity
                // opens with FLAG 7 and request code 0.
                if (!util.getBoolean("login_state", false)) {
                    Intent intent = new Intent(contenxt, LoginActivity.class);
                    intent.putExtra("FLAG", 7);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.sina_cb:
                // The box state is read before any change: checked revokes the existing Sina
                // authorization, unchecked starts a new one. The box and the saved SINA flag are set
                // only inside the callbacks.
                if (sinaCb.isChecked()) {
                    mController.deleteOauth(contenxt, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, SocializeEntity socializeEntity) {
                            // Status 200 means the revocation succeeded, so the box is cleared;
                            // any other status puts the check back.
                            if (status == 200) {
                                Toast.makeText(contenxt, "删除成功.", Toast.LENGTH_SHORT).show();
                                sinaCb.setChecked(false);
                            } else {
                                Toast.makeText(contenxt, "删除失败", Toast.LENGTH_SHORT).show();
                                sinaCb.setChecked(true);
                            }
                            // The saved flag copies the box after either branch, so the preference
                            // and the screen agree.
                            util.setBoolen("SINA", sinaCb.isChecked());
                        }
                    });
                } else {
                    mController.doOauthVerify(contenxt, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

                        @Override
                        public void onError(SocializeException e, SHARE_MEDIA share_media) {

                            // onError and onCancel clear the box but never write SINA, so the
                            // stored flag keeps its earlier value until the next completed
                            // attempt.
                            sinaCb.setChecked(false);
                        }

                        @Override
                        public void onComplete(Bundle value, SHARE_MEDIA platform) {
                            // Authorization counts only if a bundle came back with a non-empty
                            // uid. For example, a null bundle or an empty uid leaves the box
                            // unchecked and stores false.
                            if (!(value == null) && !TextUtils.isEmpty(value.getString("uid")))
                                sinaCb.setChecked(true);
                            else
                                sinaCb.setChecked(false);
                            util.setBoolen("SINA", sinaCb.isChecked());

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            sinaCb.setChecked(false);
                        }

                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }
                    });
                }

                break;
            case R.id.wifi_cb:
                // The current state is read first and the opposite is written to both the
                // preference and the box. For example, checked becomes WIFI false and unchecked.
                if (wifiCb.isChecked()) {
                    util.setBoolen("WIFI", false);
                    wifiCb.setChecked(false);
                } else {
                    util.setBoolen("WIFI", true);
                    wifiCb.setChecked(true);
                }
                break;
            case R.id.push_cb:
                // The same flip as WIFI, applied to the PUSH key.
                if (pushCb.isChecked()) {
                    util.setBoolen("PUSH", false);
                    pushCb.setChecked(false);
                } else {
                    util.setBoolen("PUSH", true);
                    pushCb.setChecked(true);
                }
                break;
        }
    }


}
