/*
 * Runs the sign-up screen. Five text fields are checked when they lose focus, a captcha image is
 * fetched from a remote endpoint, and a submit tap posts the form to a registration service.
 * FocusChangeListener shows or hides one warning line per field. ViewClickListener repeats the
 * emptiness and match checks as toasts before calling register, which sends the map that
 * RegisterManager builds. On a reply with code 1, register saves the returned user fields in the
 * "userInfo" preferences and finishes, opening SliderActivity first when the launch flags mark
 * entry from login; any other reply shows the server message and reloads the captcha. The click
 * listener disables the submit button or tints the captcha link, and mHandler undoes each change
 * after a delay.
 */
package com.sylera.verticalclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.RegisterManager;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 56注册
 */
public class RegisterActivity extends Activity {
    /**
     * Used both as a Toast duration and as a handler delay in milliseconds. As a duration, 0
     * equals Toast.LENGTH_SHORT. As the delay in the not-accepted submit branch, 0 means the
     * button becomes clickable again on the next pass of the message loop.
     */
    public static int TOAST_LENGTH = 0;
    
    /**
     * Endpoint the register form is posted to. The account availability check and the captcha
     * image use other URLs written inline.
     */
    private static final String URL_PREFIX = "https://reg.renren.com/sb/com56-reg";
    
    /**
     * The "what" codes handled by mHandler. The click listener posts ACTIVATE after disabling the
     * submit button, and COLOR_RESUME after tinting the change-captcha link.
     */
    static final int MESSAGE_REGISTER_BUTTON_ACTIVATE = 0x0;
    static final int MESSAGE_REGISTER_BUTTON_DISABLE = 0x1;
    static final int MESSAGE_COLOR_RESUME = 0x2;

    int from = 0;
    
    Context mContext = null;
    FocusChangeListener mFocusChangeListener = null;
    ViewClickListener mViewClickListener = null;
    EditText mEtAccount = null;
    EditText mEtPassword = null;
    EditText mEtConfirmPwd = null;
    EditText mEtVerifycode = null;
    EditText mEtNickname = null;
    Button mBtnSubmit = null;
    Button mBtnBack = null;
    TextView mTvVerifycodeChange = null;
    ImageView mIvVerifycode = null;
    TextView mTvWarningAccount = null;// 账号提示
    TextView mTvWarningConfirmPwd = null;// 确认密码提示
    TextView mTvWarningPassword = null;// 密码提示
    TextView mTvWarningVerifycode = null;// 验证码提示
    TextView mTvWarningNickname = null;// 昵称提示
    TextView mTvAccept = null;
    TextView mTvProtocol = null;
    
    /**
     * Mirrors the agreement checkbox. It starts true to match the checked drawable set in initUI,
     * and submit is refused while it is false.
     */
    boolean mIsAccept = true;
    ImageView mImgvAccept = null;
    
    String mUserName = null;
    String mPassWord = null;
    String mVerifyCode = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The activity itself; the inner listeners and AQuery callbacks use it to load strings and
        // show toasts.
        mContext = this;
        mUserName = "";
        mPassWord = "";
        mVerifyCode = "";
        initUI();
        initListener();
        // The launch flags are kept as an entry marker. When they equal LOGINFLAG (11), a
        // successful registration, the back button and the back key all open SliderActivity before
        // finishing. Any other value just finishes.
        from = getIntent().getFlags();
        
    }
    
    @Override
    protected void onResume() {
        resumeView();
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * A tap on the agreement link tints it with text_shake_color_button just before
     * Activity56UserAgreement opens. Because onResume calls this, the link turns pink again when
     * the user comes back.
     */
    private void resumeView() {
        if (mTvProtocol != null) {
            mTvProtocol.setTextColor(getResources().getColor(R.color.text_shake_color_pink));
        }
        
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        
        // Every id must exist in activity_register, since later code calls methods on each of
        // these views without a null check.
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mEtConfirmPwd = (EditText) findViewById(R.id.et_confirm_password);
        mEtVerifycode = (EditText) findViewById(R.id.et_verifycode);
        mIvVerifycode = (ImageView) findViewById(R.id.iv_verifycode);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnBack = (Button) findViewById(R.id.action_bar_back);
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTvVerifycodeChange = (TextView) findViewById(R.id.tv_change_verifycode);
        
        mTvWarningAccount = (TextView) findViewById(R.id.tv_warning_line_account);
        mTvWarningConfirmPwd = (TextView) findViewById(R.id.tv_warning_line_confirm_password);
        mTvWarningPassword = (TextView) findViewById(R.id.tv_warning_line_password);
        mTvWarningNickname = (TextView) findViewById(R.id.tv_warning_line_nickname);
        mTvWarningVerifycode = (TextView) findViewById(R.id.tv_warning_line_verifycode);
        
        // All five warning lines start hidden. Only the focus listener makes them visible, and
        // each field has its own line.
        mTvWarningAccount.setVisibility(View.GONE);
        mTvWarningConfirmPwd.setVisibility(View.GONE);
        mTvWarningPassword.setVisibility(View.GONE);
        mTvWarningNickname.setVisibility(View.GONE);
        mTvWarningVerifycode.setVisibility(View.GONE);
        
        mIvVerifycode = (ImageView) findViewById(R.id.iv_verifycode);
        
        mTvAccept = (TextView) findViewById(R.id.tv_accept_text);
        mImgvAccept = (ImageView) findViewById(R.id.iv_accept);
        // The checked drawable matches mIsAccept's starting value of true, so the box and the flag
        // agree until the first toggle.
        mImgvAccept.setBackgroundResource(R.drawable.checkbox_register_on);
        
        mTvProtocol = (TextView) findViewById(R.id.protocol_56_use);
        // Underlining marks the agreement text as tappable.
        mTvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.register);
        
        AQuery aquery = new AQuery(mIvVerifycode);
        // Math.random() is appended as rnd so each load uses a distinct URL, and an image cached
        // for an earlier URL cannot be shown instead. The same URL pattern is rebuilt in
        // register's failure branch and in the change-captcha click.
        String verfyUrl = "http://icode.renren.com/getcode.do?t=56_reg" + "&rnd=" + Math.random();
        aquery.image(verfyUrl);
        
    }
    
    /**
     * 初始化监听器
     */
    private void initListener() {
        // A single instance of each listener is shared by all the views it is set on, which is why
        // both classes branch on the view they receive.
        mFocusChangeListener = new FocusChangeListener();
        mViewClickListener = new ViewClickListener();
        mEtAccount.setOnFocusChangeListener(mFocusChangeListener);
        mEtPassword.setOnFocusChangeListener(mFocusChangeListener);
        mEtNickname.setOnFocusChangeListener(mFocusChangeListener);
        mEtConfirmPwd.setOnFocusChangeListener(mFocusChangeListener);
        mEtVerifycode.setOnFocusChangeListener(mFocusChangeListener);
        mBtnSubmit.setOnClickListener(mViewClickListener);
        mBtnBack.setOnClickListener(mViewClickListener);
        mTvVerifycodeChange.setOnClickListener(mViewClickListener);
        mImgvAccept.setOnClickListener(mViewClickListener);
        mTvAccept.setOnClickListener(mViewClickListener);
        
        mTvProtocol.setOnClickListener(mViewClickListener);
    }
    
    /**
     * 注册
     */
    private void register(Map<String, Object> params) {
        // Posts params asynchronously through AQuery, and the callback fires once the request
        // completes. Callers pass the map from RegisterManager.initRegisterParams, and the success
        // branch reads that map's "account" entry back.
        AQuery aq = new AQuery(mContext);
        aq.ajax(URL_PREFIX, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // A null result means the request produced no body, for example after a network
                // failure. Nothing is shown, and the user can submit again once mHandler
                // re-enables the button.
                if (result == null) {
                    return;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    Trace.i("json:", "register json result:" + json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not valid JSON leaves json null after the catch, so the method
                // stops silently, just as it does for a null body.
                if (json == null) {
                    return;
                }
                // Only code 1 counts as success. When the key is missing, optInt returns 0, which
                // falls into the error branch.
                if (json.optInt("code") == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.register_success), Toast.LENGTH_LONG)
                            .show();
                    String userId = json.optString("userid");
                    String userHex = json.optString("user_hex");
                    String userNickName = json.optString("nickname");
                    String photoUrl = json.optString("ufaceurl");
                    
                    // The four fields are written by name into the "userInfo" preferences, so any
                    // screen can read them back with the same keys.
                    if (userHex != null) {
                        Preference.setPreferenceInfo("userInfo", RegisterActivity.this, "userid", userId);
                        Preference.setPreferenceInfo("userInfo", RegisterActivity.this, "user_hex", userHex);
                        Preference.setPreferenceInfo("userInfo", RegisterActivity.this, "nickname", userNickName);
                        Preference.setPreferenceInfo("userInfo", RegisterActivity.this, "ufaceurl", photoUrl);
                        // The account comes from the request map rather than the text field, so it
                        // is saved only when initRegisterParams stored an "account" key.
                        String account = (String) params.get("account");
                        if (account != null) {
                            Preference.setPreferenceInfo("userInfo", RegisterActivity.this, "user_account", account);
                        }
                        
                    }
                    // Result code 1 is set before finishing, so an activity that started this one
                    // for a result can tell that registration succeeded.
                    RegisterActivity.this.setResult(1);
                    if(from==Constants.LOGINFLAG){
                        Intent intent = new Intent(RegisterActivity.this, SliderActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        RegisterActivity.this.finish();
                    }else{
                        RegisterActivity.this.finish();
                    }
                } else {
                    // The server's message text is shown as received. The captcha is then
                    // reloaded, so the next submit goes with a new image.
                    String error = json.optString("message");
                    Toast.makeText(mContext, error, TOAST_LENGTH).show();
                    Trace.i("errorcode:", error);
                    AQuery aq = new AQuery(mIvVerifycode);
                    String verfyUrl = "http://icode.renren.com/getcode.do?t=56_reg" + "&rnd="
                            + String.valueOf(Math.random());
                    aq.image(verfyUrl);
                }
            }
        });
    }
    
    /**
     * 焦点监听器
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Gaining focus clears that field's warning, so old text never shows while the user types.
         * Losing focus runs the field's own check and shows the warning if the check fails.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            
            // 账号输入框
            if (v == mEtAccount) {
                if (hasFocus) {
                    mTvWarningAccount.setText("");
                    mTvWarningAccount.setVisibility(View.GONE);
                } else {
                    // An empty or whitespace-only account skips the network check and shows
                    // account_null at once.
                    if (!"".equals(mEtAccount.getText().toString().trim())) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("authType", "xid56com");
                        params.put("value", mEtAccount.getText().toString().trim());
                        Trace.i("mEtAccount:", mEtAccount.getText().toString().trim());
                        AQuery aq = new AQuery(mContext);
                        // The availability check runs asynchronously, so the warning is set only
                        // when the reply arrives, which may be after focus has moved on.
                        aq.ajax("http://reg.renren.com/AjaxRegisterAuth.do", params, String.class,
                                new AjaxCallback<String>() {
                                    @Override
                                    public void callback(String url, String result, AjaxStatus status) {
                                        
                                        // A reply of exactly "OK" means the name is usable and
                                        // leaves the warning hidden, and a null reply also shows
                                        // nothing. One exact reply text maps to
                                        // please_try_another_account; every other non-OK reply is
                                        // reported as an existing account.
                                        if (result != null && !result.equals("OK")) {
                                            // 验证失败
                                            if (result.equals("请填写正确的ID")) {
                                                mTvWarningAccount.setText(mContext.getString(R.string.please_try_another_account));
                                                mTvWarningAccount.setVisibility(View.VISIBLE);
                                            } else {
                                                mTvWarningAccount.setText(mContext.getString(R.string.account_already_exist));
                                                mTvWarningAccount.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                    } else {
                        mTvWarningAccount.setText(mContext.getString(R.string.account_null));
                        mTvWarningAccount.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 昵称输入框
            else if (v == mEtNickname) {
                if (hasFocus) {
                    mTvWarningNickname.setText("");
                    mTvWarningNickname.setVisibility(View.GONE);
                } else {
                    Trace.i("昵称长度：", "昵称长度：" + Tools.getWordCount(mEtNickname.getText().toString().trim()));
                    if (!("".equals(mEtNickname.getText().toString().trim()))) {
                        // Names that Tools.getWordCount counts above 14 are rejected. A count of
                        // 15 shows nickname_long_error, while a count of 14 passes and hides the
                        // warning. Submit enforces the same limit again.
                        if (Tools.getWordCount(mEtNickname.getText().toString().trim()) > 14) {
                            mTvWarningNickname.setText(mContext.getString(R.string.nickname_long_error));
                            mTvWarningNickname.setVisibility(View.VISIBLE);
                        } else {
                            mTvWarningNickname.setVisibility(View.GONE);
                        }
                    } else {
                        mTvWarningNickname.setText(mContext.getString(R.string.nickname_null));
                        mTvWarningNickname.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 密码输入框
            else if (v == mEtPassword) {
                if (hasFocus) {
                    mTvWarningPassword.setText("");
                    mTvWarningPassword.setVisibility(View.GONE);
                } else {
                    // Leaving the password field first re-syncs the confirm warning: if both
                    // trimmed values now match, a confirm-field warning is hidden before this
                    // field's own checks run.
                    if ((mEtConfirmPwd.getText().toString().trim()).equals(mEtPassword.getText().toString().trim())) {
                        mTvWarningConfirmPwd.setVisibility(View.GONE);
                    }
                    
                    if (!"".equals(mEtPassword.getText().toString().trim())) {
                        // Length is measured on the untrimmed text, while the emptiness test above
                        // uses trimmed text. For example, "abc" has length 3 and fails, 20
                        // characters pass, 21 fail, and spaces at either end count toward the
                        // length.
                        if ((mEtPassword.getText().length() < 6) || (mEtPassword.getText().length() > 20)) {
                            mTvWarningPassword.setText(mContext.getString(R.string.password_error));
                            mTvWarningPassword.setVisibility(View.VISIBLE);
                        } else if (!"".equals(mEtConfirmPwd.getText().toString().trim())) {
                            if (!(mEtConfirmPwd.getText().toString().trim()).equals(mEtPassword.getText().toString()
                                    .trim())) {
                                mTvWarningPassword.setText(mContext.getString(R.string.password_not_same));
                                mTvWarningPassword.setVisibility(View.VISIBLE);
                            } else {
                                mTvWarningPassword.setText("");
                                mTvWarningPassword.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        
                        mTvWarningPassword.setText(R.string.password_null);
                        mTvWarningPassword.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 确认密码输入框
            else if (v == mEtConfirmPwd) {
                if (hasFocus) {
                    mTvWarningConfirmPwd.setText("");
                    mTvWarningConfirmPwd.setVisibility(View.GONE);
                } else {
                    if ("".equals(mEtConfirmPwd.getText().toString().trim())) {
                        mTvWarningConfirmPwd.setText(mContext.getString(R.string.password_confirm_null));
                        mTvWarningConfirmPwd.setVisibility(View.VISIBLE);
                    } else {
                        if (!(mEtConfirmPwd.getText().toString().trim()).equals(mEtPassword.getText().toString().trim())) {
                            mTvWarningConfirmPwd.setText(mContext.getString(R.string.password_not_same));
                            mTvWarningConfirmPwd.setVisibility(View.VISIBLE);
                        } else {
                            // When the two values now match, the password field's warning is
                            // cleared only if it holds the mismatch text, so a length or empty
                            // warning shown there stays visible.
                            if (mTvWarningPassword.getText().toString()
                                    .equals(mContext.getString(R.string.password_not_same))) {
                                mTvWarningPassword.setText("");
                                mTvWarningPassword.setVisibility(View.GONE);
                            }
                            mTvWarningConfirmPwd.setText("");
                            mTvWarningConfirmPwd.setVisibility(View.GONE);
                        }
                    }  
                }
            }
            // 验证码输入框
            else if (v == mEtVerifycode) {
                if (hasFocus) {
                    mTvWarningVerifycode.setText("");// 获得焦点时先清除提示
                    mTvWarningVerifycode.setVisibility(View.GONE);
                } else {
                    // Only emptiness is checked here; whether the code is correct is left to the
                    // server when the form is submitted.
                    if ("".equals(mEtVerifycode.getText().toString().trim())) {
                        mTvWarningVerifycode.setText(mContext.getString(R.string.verify_code_null));
                        mTvWarningVerifycode.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    
    /**
     * 控件的点击事件监听器
     */
    class ViewClickListener implements View.OnClickListener {
        
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            if (v == mBtnSubmit) {
                // With no network, no checks run and the button stays clickable, because none of
                // the disable steps below are reached.
                if (Tools.NetType.NONE == Tools.getNetType(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                
                    // With the agreement unticked, the button is disabled and ACTIVATE is posted
                    // with TOAST_LENGTH as the delay. At its value of 0, the button becomes
                    // clickable again almost at once.
                    if (!mIsAccept) {
                        Toast.makeText(mContext, mContext.getString(R.string.please_accept_protocol), Toast.LENGTH_SHORT).show();
                        mBtnSubmit.setClickable(false);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REGISTER_BUTTON_ACTIVATE, TOAST_LENGTH);
                        
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        
                        // The checks run in a fixed order: account, password, verify code,
                        // nickname, nickname length, then password match. Only the first failing
                        // check shows a toast, and register is called only when every check
                        // passes.
                        if (!RegisterManager.isEmptyString(mEtAccount.getText().toString())) {
                            if (!RegisterManager.isEmptyString(mEtPassword.getText().toString())) {
                                if (!RegisterManager.isEmptyString(mEtVerifycode.getText().toString())) {
                                    if (!RegisterManager.isEmptyString(mEtNickname.getText().toString())) {
                                        if (Tools.getWordCount(mEtNickname.getText().toString().trim()) > 14) {
                                            Toast.makeText(mContext, mContext.getString(R.string.nickname_long_error),
                                                    TOAST_LENGTH).show();
                                        } else {
                                            if ((mEtConfirmPwd.getText().toString().trim())
                                                    .equals(mEtPassword.getText().toString().trim())) {
                                                // Trimmed values are handed to RegisterManager,
                                                // which builds the request map. The confirm field is
                                                // only compared here and is not passed on.
                                                params = RegisterManager.initRegisterParams(mContext, mEtAccount
                                                        .getText().toString().trim(), mEtPassword.getText().toString()
                                                        .trim(), mEtVerifycode.getText().toString().trim(), mEtNickname
                                                        .getText().toString().trim());
                                                register(params);
                                            } else {
                                                Toast.makeText(mContext, mContext.getString(R.string.password_not_same),
                                                        TOAST_LENGTH).show();
                                            }
                                        }
                                        
                                    } else  {
                                        Toast.makeText(mContext, mContext.getString(R.string.nickname_null),
                                                TOAST_LENGTH).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, R.string.verify_code_null, TOAST_LENGTH).show();
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.password_null), TOAST_LENGTH)
                                        .show();
                            }
                            
                        } else  {
                            Toast.makeText(mContext, mContext.getString(R.string.account_null), TOAST_LENGTH).show();
                        }
                        // Every attempt that gets past the agreement check, whether it failed a
                        // check or sent a request, disables submit for 3000 ms so repeated taps
                        // are ignored. The failure branch in register does not re-enable it any
                        // earlier.
                        mBtnSubmit.setClickable(false);
                        Tools.hideKeyBoard(RegisterActivity.this);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REGISTER_BUTTON_ACTIVATE, 3000);
                    }
                }
            }
            // 点击了获取新验证码
            else if (v == mTvVerifycodeChange) {
                // The link is tinted pink as tap feedback, and COLOR_RESUME returns it to
                // text_gray3 one second later.
                mTvVerifycodeChange.setTextColor(getResources().getColor(R.color.text_shake_color_pink));
                mHandler.sendEmptyMessageDelayed(MESSAGE_COLOR_RESUME, 1000);
                AQuery aq = new AQuery(mIvVerifycode);
                String verfyUrl = "http://icode.renren.com/getcode.do?t=56_reg" + "&rnd=" + Math.random();
                // The two false flags turn off AQuery's memory and file caches for this fetch, and
                // the zeros leave target width and fallback unset, so the image is requested anew.
                aq.image(verfyUrl, false, false, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        // super.callback places the bitmap in the view as its image. The lines
                        // below clear that image and set the same bitmap as the background, so it
                        // is drawn stretched to the view's bounds instead of by the view's scale
                        // type.
                        super.callback(url, iv, bm, status);
                        Trace.i("bm" + bm);
                        if (bm != null) {
                            Drawable d = new BitmapDrawable(bm);
                            mIvVerifycode.setImageBitmap(null);
                            mIvVerifycode.setBackgroundDrawable(d);
                        } else {
                            Toast.makeText(RegisterActivity.this, R.string.network_error, TOAST_LENGTH).show();
                        }
                        
                    }
                });
            }
            // 点击了我已知晓
            else if (v == mTvAccept || v == mImgvAccept) {
                Trace.i("点击了mTvAccept", "点击了mTvAccept");
                // Each tap on either the text or the box flips mIsAccept and swaps the drawable,
                // so the two stay in step.
                if (mIsAccept) {
                    mIsAccept = false;
                    mImgvAccept.setBackgroundResource(R.drawable.checkbox_register_off);
                } else {
                    mIsAccept = true;
                    mImgvAccept.setBackgroundResource(R.drawable.checkbox_register_on);
                }
            }
            // 点击了56网用户协议
            else if (v == mTvProtocol) {
                // The tint stays until onResume calls resumeView after the agreement screen
                // closes.
                mTvProtocol.setTextColor(getResources().getColor(R.color.text_shake_color_button));
                Intent intent = new Intent(RegisterActivity.this, Activity56UserAgreement.class);
                startActivity(intent);
            }else if(v==mBtnBack){
                // This follows the same "from == LOGINFLAG" rule as a successful registration and
                // the back key.
                if(from==Constants.LOGINFLAG){
                    Intent intent = new Intent(RegisterActivity.this, SliderActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        }
    }
    
    /**
     * After the back key is handled, the event is still passed to super.onKeyDown. Any other key
     * goes straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // This follows the same "from == LOGINFLAG" rule as the back button in the title bar.
            if(from==Constants.LOGINFLAG){
                Intent intent = new Intent(RegisterActivity.this, SliderActivity.class);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main thread's looper and handleMessage can update views directly. The delayed messages
     * posted by the click listener arrive here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                
            // Undoes the setClickable(false) set on submit, either 3000 ms later or TOAST_LENGTH
            // ms later, depending on the branch that posted it.
            case MESSAGE_REGISTER_BUTTON_ACTIVATE:
                mBtnSubmit.setClickable(true);
                break;
            case MESSAGE_REGISTER_BUTTON_DISABLE:
                mBtnSubmit.setClickable(false);
                break;
            // Ends the one-second pink tap feedback on the change-captcha link.
            case MESSAGE_COLOR_RESUME:
                mTvVerifycodeChange.setTextColor(getResources().getColor(R.color.text_gray3));
                break;
            default:
                break;
            }
        }
    };
}
