/*
 * Settings screen for the signed-in member. It shows the avatar, the name and a masked phone
 * number, and lets the user replace the avatar, rename the account, change the password or log
 * out. A new avatar comes from the camera or the gallery, goes through the system crop activity,
 * and is then uploaded. A rename or password change first checks the cached token. If the token is
 * invalid, it asks RefreshTokenRequest for a refresh with request code 0, and onSucess resumes the
 * pending action recorded in the id field. A successful rename or password change clears the
 * stored login and finishes with result code 2, so the member must log in again.
 */
package com.galrovel.emeiwei.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.galrovel.emeiwei.base.utils.AddressDbUtil;
import com.galrovel.emeiwei.base.utils.Constant;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.base.utils.VerificationTokenUtils;
import com.galrovel.emeiwei.base.view.CircleImageView;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PersonSet extends BaseSwipeBackActivity implements OnRefreshTokenListener {

    @ViewInject(R.id.person_header)
    private CircleImageView header;
    @ViewInject(R.id.person_set_header)
    private LinearLayout llheader;
    @ViewInject(R.id.person_set_pwd)
    private LinearLayout setpwd;
    @ViewInject(R.id.set_quit)
    private LinearLayout quit;
    @ViewInject(R.id.person_set_name)
    private LinearLayout SetName;
    @ViewInject(R.id.person_name)
    private TextView personName;
    @ViewInject(R.id.person_phone)
    private TextView personPhone;
    @ViewInject(R.id.person_complete)
    private LinearLayout person_complete;
    @ViewInject(R.id.person_set_love)
    private LinearLayout preson_love;

    /**
     * Shared by every dialog builder in this class; each dialog method replaces it before showing.
     */
    private AlertDialog.Builder builder;
    /**
     * Holds the avatar source chooser so its row listeners can dismiss it after launching a
     * picker.
     */
    private AlertDialog dialog1;
    private SharePreferenceUtil util;
    //token实体
    private TokenEntity tokenEntity;
    /**
     * Kept as a field together with newpwd so onSucess can call setpwd again with the same values
     * after a token refresh.
     */
    private String oldpwd;
    private String newpwd;
    //对话框选择
    private int id = 0;
    //网络请求初始化
    private HttpUtils http = new HttpUtils();
    /**
     * 使用照相机拍照获取图片
     */
    private static final int CODE_CAMERA_REQUEST = 1;
    /**
     * 使用相册中的图片
     */
    private static final int CODE_GALLERY_REQUEST = 2;
    /**
     * 裁剪后的图片
     */
    private static final int CODE_RESULT_REQUEST = 3;
    /**
     * 临时拍照保存位置
     */
    private static final String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/head.jpg";
    /**
     * The camera writes its photo here, and the camera result is cropped from this Uri;
     * cropRawPhoto later points uritempFile at the same path, so the crop overwrites the photo.
     */
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * 裁剪输出图片的宽高
     */
    private static int output_X = 512;
    /**
     * Together with output_X, the 512 by 512 size requested from the crop activity, which matches
     * its 1:1 aspect.
     */
    private static int output_Y = 512;

    /**
     * 更换头像,修改用户名,修改密码时使用
     */
    private Uri uritempFile;
    /**
     * Set by the rename dialog; both the judgeName callback and onSucess read this field rather
     * than any parameter.
     */
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        ViewUtils.inject(this);
        setTitle("设置");
        // Preferences helper owned by the application; every stored value this screen reads or
        // clears goes through it.
        util = ((EMeiWeiApplication) getApplication()).util;
        // Cached once here and used only for validity checks and the refresh token; the send
        // methods read a fresh access token from util.
        tokenEntity = util.getTokenEntity(PersonSet.this);
        // When no avatar URL is stored, the key name itself is passed as the fallback URL.
        ImageLoader.getInstance().displayImage(util.getString("headUrl", "headUrl"), header, option());
        MemberLogin memberLogin = util.getMemberLogin(this);
        if (memberLogin != null) {
            String mobile = memberLogin.getPhone();
            // The title is replaced with the resource string only when a member login is stored.
            setTitle(getResources().getString(R.string.action_settings));
            personName.setText(memberLogin.getName());
            // Masks digits 4 to 7, e.g. "12345678901" becomes "123" + "****" + "8901"; numbers
            // shorter than 11 characters leave the phone view unchanged.
            if (mobile.length() >= 11) {
                String setphone = mobile;
                setphone = setphone.substring(0, 3) + "****" + setphone.substring(7, setphone.length());
                personPhone.setText(setphone);
            }

        }
    }


    //底部对话框选择头像来自相册或是照相
    @OnClick(R.id.person_header)
    public void gallerImage(View v) {
        headDialog();
    }

    public void headDialog() {
        // Builds the source chooser from dialog_set_head; each row starts its picker and then
        // dismisses the dialog.
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.dialog_set_head, null);
        RelativeLayout camera = (RelativeLayout) view.findViewById(R.id.person_set_camera);
        RelativeLayout gallery = (RelativeLayout) view.findViewById(R.id.person_set_gallary);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseHeadImageFromCamera();
                dialog1.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseHeadImageFromGallery();
                dialog1.dismiss();
            }
        });
        builder = new AlertDialog.Builder(this).setTitle("选择").setView(view);
        // dialog1 is assigned only here, but the row listeners read it at click time, after it is
        // set.
        dialog1 = builder.show();
    }

    //修改用户名
    @OnClick(R.id.person_set_name)
    public void llsetName(View v) {
        // Records rename as the pending action so onSucess can resume it if a token refresh is
        // needed.
        id = 1;
        dialogName();
    }

    public void judgeName(final String username) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userName", username);
        String judgename = Constant.JUDGE_NAME;
        // The name goes into the URL through the format pattern of Constant.JUDGE_NAME, as well as
        // into the request parameters.
        String url = String.format(judgename, username);
        http.send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult baseResult = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Result code 1 means the name is taken; any other code lets the rename go ahead.
                if (baseResult.getResultCode() == 1) {
                    Toast.makeText(PersonSet.this, "用户名已经被使用", Toast.LENGTH_LONG).show();

                } else {
                    // With a valid token the rename is sent at once; otherwise the refresh
                    // callback completes it through onSucess.
                    if (VerificationTokenUtils.isValid(tokenEntity, util)) {
                        setName(newName);
                    } else {
                        // Request code 0 is the value onSucess checks before resuming the pending
                        // action.
                        RefreshTokenRequest.getInstance().requestRefresh(0, PersonSet.this, util, tokenEntity.getRefresh_token(), PersonSet.this);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(PersonSet.this, "网络请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    //修改密码
    @OnClick(R.id.person_set_pwd)
    public void llsetpwd(View v) {
        // Records password change as the pending action for onSucess.
        id = 2;
        dialogPwd();
    }

    //退出登陆
    @OnClick(R.id.set_quit)
    public void setQuit(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Logging out clears the stored member login, the login flag and the address
                // database, then returns result code 2 to the caller.
                util.clearMemberLogin(PersonSet.this, SharePreferenceUtil.USER);
                util.setBoolen("login_state", false);
                AddressDbUtil.getInstance().ClearAddressDb();
                setResult(2);
                finish();
            }
        }).setNegativeButton("取消", null);
        builder.show();
    }

    @OnClick(R.id.person_complete)
    public void personcomplete(View v) {
        Intent intent = new Intent(PersonSet.this, PersonalActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.person_set_love)
    public void tolove(View v) {
        Intent intent = new Intent(PersonSet.this, Preference.class);
        startActivity(intent);
    }

    //图片缓存加载
    private DisplayImageOptions option() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Avatars are cached in memory and on disk, stretched to the view size, and decoded as
        // RGB_565, which uses 2 bytes per pixel instead of 4.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // The launcher icon is shown when the URL is empty.
        builder.showImageForEmptyUri(R.mipmap.ic_launcher);
        DisplayImageOptions options = builder.build();
        return options;
    }


    //修改密码对话框
    public void dialogPwd() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.dialog_set_pwd, null);
        final EditText editText1 = (EditText) view.findViewById(R.id.oldpwd);
        final EditText editText2 = (EditText) view.findViewById(R.id.newpwd);
        final EditText editText3 = (EditText) view.findViewById(R.id.repwd);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.view_oldpwd);
        MemberLogin memberLogin = util.getMemberLogin(PersonSet.this);
        // With no stored password, the old-password row is hidden and that field is read as empty.
        if (memberLogin.getPwd() == null) {
            ll.setVisibility(View.GONE);
        }
        builder = new AlertDialog.Builder(this).setTitle("修改密码").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stored in fields before the token check, so the refresh path can reuse them.
                oldpwd = editText1.getText().toString();
                newpwd = editText2.getText().toString();
                String repwd = editText3.getText().toString();
                // Only the new password and its repeat are compared; on a mismatch nothing is
                // sent.
                if (newpwd.equals(repwd)) {
                    if (VerificationTokenUtils.isValid(tokenEntity, util)) {
                        setpwd(oldpwd, newpwd);
                    } else {
                        RefreshTokenRequest.getInstance().requestRefresh(0, PersonSet.this, util, tokenEntity.getRefresh_token(), PersonSet.this);
                    }
                } else {
                    Toast.makeText(PersonSet.this, "两次密码输入不一致,请重新输入。。。。。。", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("取消", null);
        builder.show();
    }

    //修改名字对话框
    public void dialogName() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.set_name_dialog, null);
        final EditText editText1 = (EditText) view.findViewById(R.id.newname);
        builder = new AlertDialog.Builder(this).setTitle("修改用户名").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                newName = editText1.getText().toString();
                // newName is assigned before this check, but the availability request is made only
                // for a non-empty name.
                if (TextUtils.isEmpty(editText1.getText())) {
                    Toast.makeText(PersonSet.this, "用户名不能为空", Toast.LENGTH_LONG).show();
                } else {
                    judgeName(newName);
                }
            }
        }).setNegativeButton("取消", null);

        builder.show();
    }

    //修改密码
    public void setpwd(final String oldpwd, final String newpwd) {
        RequestParams requestParams = new RequestParams();
        // The access token is read from util when the request is built, not from the tokenEntity
        // field.
        requestParams.addHeader("Authorization", "Bearer " + util.getTokenEntity(this).getAccess_token());
        String url = Constant.SET_PWD;
        requestParams.addBodyParameter("oldPwd", oldpwd);
        requestParams.addBodyParameter("newPwd", newpwd);
        http.send(HttpRequest.HttpMethod.PUT, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult baseResult = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Code 0 means success; the stored login is cleared and result code 2 is returned,
                // so the member signs in again with the new password. Any other code shows the
                // server's message.
                if (baseResult.getResultCode() == 0) {
                    Toast.makeText(PersonSet.this, "修改成功,请重新登录", Toast.LENGTH_LONG).show();
                    util.clearMemberLogin(PersonSet.this, SharePreferenceUtil.USER);
                    util.setBoolen("login_state", false);
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(PersonSet.this, baseResult.getResultMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(PersonSet.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    //修改用户名
    public void setName(final String username) {
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Authorization", "Bearer " + util.getTokenEntity(this).getAccess_token());
        String nameurl = Constant.SET_USERNAME;
        // The new name is carried only in the URL, formatted into Constant.SET_USERNAME; the
        // request body has no parameters.
        String url = String.format(nameurl, username);
        http.send(HttpRequest.HttpMethod.PUT, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResult baseResult = JSON.parseObject(responseInfo.result, BaseResult.class);
                // Success handling matches setpwd: the login is cleared and the activity finishes
                // with result code 2.
                if (baseResult.getResultCode() == 0) {
                    Toast.makeText(PersonSet.this, "修改成功，请重新登录", Toast.LENGTH_LONG).show();
                    util.clearMemberLogin(PersonSet.this, SharePreferenceUtil.USER);
                    util.setBoolen("login_state", false);
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(PersonSet.this, baseResult.getResultMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(PersonSet.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
    *
    * 更换头像方式
    *
    * */
    /**
     * 从相机获取图片
     */
    public void choseHeadImageFromCamera() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to imageUri, so onActivityResult
        // crops that file and ignores the returned intent.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraintent, CODE_CAMERA_REQUEST);
    }

    /***
     * 从相册中获取图片
     */
    private void choseHeadImageFromGallery() {
        Intent localIntent = new Intent();
        // ACTION_GET_CONTENT with an image type lets any image provider answer; the chosen Uri
        // comes back as the result intent's data.
        localIntent.setType("image/*");
        localIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(localIntent, CODE_GALLERY_REQUEST);
    }


    /**
     * 设置头像
     */
    private void setImageToHeadView(Intent intent) {
        // Proceeds only when the crop result carries extras. The image itself is read from
        // uritempFile, the crop output file, not from the intent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                InputStream in = getContentResolver().openInputStream(uritempFile);
                // The crop output is decoded and then re-encoded as JPEG at quality 100 into
                // memory, so the upload length equals the re-encoded byte count.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                ByteArrayInputStream is = new ByteArrayInputStream(bos.toByteArray());
                TokenEntity tokenEntity = ((EMeiWeiApplication) getApplication()).util.getTokenEntity(this);
                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("Authorization", "Bearer " + tokenEntity.getAccess_token());
                // Sent as a multipart part named photo with file name head.jpg and an explicit
                // length.
                requestParams.addBodyParameter("photo", is, bos.toByteArray().length, "head.jpg");
                http.send(HttpRequest.HttpMethod.POST, Constant.GET_USER_LOGIN_INFO + "/HeadImg", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        BaseResult baseResult = JSON.parseObject(responseInfo.result, BaseResult.class);
                        // On code 0 the result message holds the new avatar URL; it is saved under
                        // headUrl, so onCreate shows it next time, and is displayed at once. Other
                        // codes show nothing.
                        if (baseResult.getResultCode() == 0) {
                            Toast.makeText(PersonSet.this, "上传成功", Toast.LENGTH_LONG).show();
                            util.setString("headUrl", baseResult.getResultMessage());
                            ImageLoader.getInstance().displayImage(baseResult.getResultMessage(), header, option());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(PersonSet.this, "上传失败", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (IOException e) {
                // Failing to open or read the crop file reports an upload failure and sends no
                // request.
                e.printStackTrace();
                Toast.makeText(PersonSet.this, "上传失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 裁剪相册得到的原始图片
     */
    public void cropRawPhoto(Uri uri) {
        // Asks the system crop activity for a square, 512 by 512 JPEG written to a fixed
        // external-storage file, whose Uri is kept in uritempFile for setImageToHeadView.
        Intent localIntent = new Intent("com.android.camera.action.CROP");
        localIntent.setDataAndType(uri, "image/*");
        localIntent.putExtra("crop", "true");
        localIntent.putExtra("aspectX", 1);
        localIntent.putExtra("aspectY", 1);
        localIntent.putExtra("outputX", output_X);
        localIntent.putExtra("outputY", output_Y);
        //这里保存在固定路径
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/head.jpg");
        localIntent.putExtra("output", uritempFile);
        localIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(localIntent, CODE_RESULT_REQUEST);
    }

    /**
     * 裁剪照相得到的原始图片
     */
    public void cropRawCamera(Uri uri) {
        // Same crop request as cropRawPhoto, but face detection is turned off, the output is
        // written back to the input Uri, and uritempFile is left unchanged.
        Intent localIntent = new Intent("com.android.camera.action.CROP");
        localIntent.setDataAndType(uri, "image/*");
        localIntent.putExtra("crop", "true");
        localIntent.putExtra("aspectX", 1);
        localIntent.putExtra("aspectY", 1);
        localIntent.putExtra("outputX", output_X);
        localIntent.putExtra("outputY", output_Y);
        localIntent.putExtra("noFaceDetection", true);
        localIntent.putExtra("output", uri);
        localIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(localIntent, CODE_RESULT_REQUEST);
    }

    /**
     * 处理结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Flow: camera result leads to cropRawPhoto(imageUri); gallery result leads to
        // cropRawPhoto on the picked Uri; crop result leads to setImageToHeadView, which uploads.
        switch (requestCode) {
            case CODE_CAMERA_REQUEST:
                // Only the camera branch checks RESULT_OK; the other branches only require a
                // non-null intent.
                if (imageUri != null && resultCode == RESULT_OK) {
                    cropRawPhoto(imageUri);
                }
                break;
            case CODE_GALLERY_REQUEST:
                if (intent != null)
                    cropRawPhoto(intent.getData());
                break;
            case CODE_RESULT_REQUEST:
                if (intent != null)
                    setImageToHeadView(intent);
                break;
        }
        // The superclass is called for every request code, after this class's own handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onSucess(int requestCode, String result) {
        // Only refreshes started with request code 0 resume work. The pending action in id decides
        // what runs: 1 resends the rename with newName, 2 resends the password change with the
        // saved fields, and 0 does nothing.
        if (requestCode == 0) {
            switch (id) {
                case 1:
                    setName(newName);
                   // Reset so a later refresh does not replay this rename.
                   id=0;
                    break;
                case 2:
                    setpwd(oldpwd,newpwd);
                    // Reset so a later refresh does not replay this password change.
                    id=0;
                    break;

            }
        }
    }

    @Override
    public void onFail(int requestCode, String errorMsg) {
        // Any refresh failure shows a generic failure message, and the pending action in id is
        // kept.
        Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
    }
}
