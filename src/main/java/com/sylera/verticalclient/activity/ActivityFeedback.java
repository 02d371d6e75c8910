/*
 * Collects user feedback (nickname, mail and a description) and submits it to the feedback URL
 * built by ProtocolManager. onCreate inflates the layout, then initUI wires the views, prefills
 * the nickname and keeps a character counter for the description. The action bar's operate button
 * calls postAdvice, and its back button closes the screen. postAdvice stops with a toast on a
 * blank description or no network; otherwise it requests the JSON result through ResourceManager
 * and closes the activity. The callback shows a success toast when the response's error code is 0
 * and logs the response otherwise.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import org.json.JSONObject;

/**
 * 我的反馈
 */
public class ActivityFeedback extends Activity {
	private TextView mTitle;
	private Button mOperate;
	private Button mBack;

	private EditText mNickname;
	private EditText mMail;
	private EditText mDescription;
	private TextView mDescriptionLength;

	/**
	 * Shared by the back and operate buttons and dispatched on view id; any other id is ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_back:
				finish();
				break;
			case R.id.action_bar_operate:
				postAdvice();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    // Locks the screen to portrait on every resume, asking for it only when the current
	    // request differs.
	    if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 
	 * @Description: 初始化UI
	 * @return void
	 */
	private void initUI() {
		// Action bar
		mTitle = (TextView) findViewById(R.id.action_bar_title);
		mOperate = (Button) findViewById(R.id.action_bar_operate);
		mBack = (Button) findViewById(R.id.action_bar_back);

		// Feedback
		mNickname = (EditText) findViewById(R.id.feedback_nickname);
		String userNick = Preference.getUserInfo(this, "nickname");
		// When the stored nickname is the empty string, the user id is shown instead.
		if (userNick.equals("")) {
			userNick = Preference.getUserInfo(this, "userid");
		}
		mNickname.setText(userNick);
		// Places the cursor after the prefilled text.
		mNickname.setSelection(userNick.length());
		mMail = (EditText) findViewById(R.id.feedback_mail);
		mDescription = (EditText) findViewById(R.id.feedback_description);
		mDescriptionLength = (TextView) findViewById(R.id.feedback_description_length);

		// Action bar
		mTitle.setText(R.string.settings_feedback);
		mOperate.setVisibility(View.VISIBLE);
		mOperate.setOnClickListener(onClickListener);
		mBack.setOnClickListener(onClickListener);

		// Feedback
		mDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field's whole text rather than the changed range, so the counter shows
				// the total length: 12 characters gives (12/300). The 300 limit is only displayed
				// and is not checked here.
				int length = mDescription.getText().length();
				mDescriptionLength.setText("(" + length + "/300)");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 
	 * @Description: 添加意见
	 * @return void
	 */
	protected void postAdvice() {
		String nickname = mNickname.getText().toString();
		String mail = mMail.getText().toString();
		String description = mDescription.getText().toString();
		// Trimming means input of only spaces counts as empty and is not sent.
		if ("".equals(description.trim())) {
			Toast.makeText(this,
					R.string.feedback_advice_length_toast,
					Toast.LENGTH_SHORT).show();
		} else {
			int networkType = Tools.getAPNType(this);
			// -1 means no network connection
			if (networkType == Tools.NOTCONNECT) {
				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String feedbackUrl = ProtocolManager.getFeedbackUrl(this,
					description, mail, nickname);
			ResourceManager
					.getJSONObject(this, feedbackUrl, false, new ResourceCallback() {
						@Override
						public void GetResourceCallback(Object result) {
							JSONObject msgJSONobj = (JSONObject) result;
							JSONObject messageObj = (JSONObject) msgJSONobj.opt("error");
							// optInt yields 0 when the error object has no code, so a response
							// without a code is treated as success.
							int errorCode = messageObj.optInt("code");
							if (errorCode == 0) {
								Toast.makeText(
										ActivityFeedback.this,
										R.string.more_feedbackinformation_msg_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Trace.e("devuser", "add feedback error : " +result.toString());
							}
						}
					});
			// Runs right after the request is issued, not from the callback, so the screen closes
			// without waiting for the result.
			finish();
		}
	}
}
