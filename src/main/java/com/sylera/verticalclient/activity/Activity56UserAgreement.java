package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylera.weibojianghu.R;

import java.lang.reflect.Method;

/**
 * 用户使用条款
 */
public class Activity56UserAgreement extends Activity {
	Button mBtnBack;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_56_user_agreement);
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.protocol_56);

		mBtnBack = (Button) findViewById(R.id.action_bar_back);
		// Back only closes this screen.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		 String strURL = "http://m.videosite.example/info/intro.html";
		loadURL(strURL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void loadURL(String url) {
		WebView wv = (WebView) findViewById(R.id.webView);
		Class webViewClass = WebView.class;
		// Hidden API, so it is called by reflection where available
		try {
			// Any failure here, including the method not existing, is ignored so the page still
			// loads.
			Method m = webViewClass.getMethod("setFindIsUp", Boolean.TYPE);
			m.invoke(wv, true);
		} catch (Throwable e) {
		}

		// The client is set before loadUrl so that onPageFinished fires for this load.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, String url) {
				final String keyWord = "Android Pad";

				// Highlights every match of the keyword in the page after a one-second wait, posted
				// so that the main thread does not sleep.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.findAll(keyWord);
					}
				}, 1000);

			}
		});
		wv.loadUrl(url);

	}

}
