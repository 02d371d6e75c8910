/*
 * Signs the user in with account, password and, when the server demands one, a captcha. doLogin
 * passes the trimmed fields to Login.login and reacts to its callbacks: success saves the account
 * and closes, a captcha request reveals the captcha row and loads an image, and an error shows the
 * service's message and renews a visible captcha. The account field is prefilled from the stored
 * USER_ACCOUNT that a successful login writes back.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Login;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import org.json.JSONObject;

/**
 * 登录. On success the user info is already stored by Login, so finishing is enough:
 * SliderActivity refreshes its account panel in onResume.
 */
public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";

	private EditText mAccount;
	private EditText mPwd;
	private EditText mAuthCode;
	private ImageView mAuthCodeImg;
	private TextView mChangeAuthCode;
	private Button mLogin;
	private Button mRegister;
	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.login_text);
		mBack = (Button) findViewById(R.id.action_bar_back);

		mAccount = (EditText) findViewById(R.id.account);
		// The account of the last registration is offered again.
		mAccount.setText(Preference.getUserInfo(this, Constants.USER_ACCOUNT));
		mPwd = (EditText) findViewById(R.id.pwd);
		mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// The captcha is hidden until the server asks for it.
		mAuthCode = (EditText) findViewById(R.id.auth_code);
		mAuthCodeImg = (ImageView) findViewById(R.id.auth_code_img);
		mChangeAuthCode = (TextView) findViewById(R.id.change);
		// doLogin reads the captcha field even while it is hidden, so until onCheckAuthCode shows
		// it the code sent is that field's empty text.
		setAuthCodeVisibility(View.GONE);

		mLogin = (Button) findViewById(R.id.login);
		mRegister = (Button) findViewById(R.id.register);

		mBack.setOnClickListener(mClickListener);
		mLogin.setOnClickListener(mClickListener);
		mRegister.setOnClickListener(mClickListener);
		mChangeAuthCode.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBack) {
				finish();
			} else if (v == mLogin) {
				doLogin();
			} else if (v == mRegister) {
				// RegisterActivity reads these flags and returns to SliderActivity itself.
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Finishing here keeps this login screen out of the back stack behind
				// registration.
				intent.setFlags(Constants.LOGINFLAG);
				startActivity(intent);
				finish();
			} else if (v == mChangeAuthCode) {
				loadAuthCode();
			}
		}
	};

	private void setAuthCodeVisibility(int visibility) {
		mAuthCode.setVisibility(visibility);
		mAuthCodeImg.setVisibility(visibility);
		mChangeAuthCode.setVisibility(visibility);
	}

	/**
	 * The random value makes every captcha URL new, so no cached image is shown.
	 */
	private void loadAuthCode() {
		// The two false arguments turn off AQuery's memory and file caches for this image as well.
		new AQuery(mAuthCodeImg).image(Constants.AUTHCODE + Math.random(), false, false);
	}

	private void doLogin() {
		// account is final because the callback stores it after a successful login.
		final String account = mAccount.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		String code = mAuthCode.getText().toString().trim();
		// Inputs are trimmed, so a password with leading or trailing spaces is sent without them.
		Login.login(this, account, pwd, code, new Login.OnLoginResultCallback() {

			@Override
			public void onLoginResult(boolean isSuccess, String msg) {
				if (isSuccess) {
					Trace.i(TAG, "login ok");
					// Storing the account here is what prefills the account field the next time
					// this screen opens.
					Preference.setUserInfo(LoginActivity.this, Constants.USER_ACCOUNT, account);
					Toast.makeText(LoginActivity.this, R.string.login_ok, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCheckAuthCode() {
				// The captcha row becomes visible and gets a fresh image; the user then taps login
				// again with the code filled in.
				setAuthCodeVisibility(View.VISIBLE);
				loadAuthCode();
				Toast.makeText(LoginActivity.this, R.string.login_need_code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoginError(JSONObject json) {
				Trace.i(TAG, "login error " + json);
				// The sign-in service gives its error text in "message".
				String msg = json.optString("message");
				// An absent or empty message gives "" from optString, so the generic login_fail
				// text is shown instead.
				Toast.makeText(LoginActivity.this, msg.equals("") ? getString(R.string.login_fail) : msg,
						Toast.LENGTH_SHORT).show();
				// A used captcha is not accepted again.
				if (mAuthCodeImg.getVisibility() == View.VISIBLE) {
					mAuthCode.setText("");
					loadAuthCode();
				}
			}

			@Override
			public void onCheckTicektResult(boolean isSuccess, String msg) {
				// Login.login never reports this.
			}
		});
	}
}
