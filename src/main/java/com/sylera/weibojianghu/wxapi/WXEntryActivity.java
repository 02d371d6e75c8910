/*
 * Receives WeChat SDK callbacks: onCreate builds the API object and hands it the launching intent,
 * which calls back onReq or onResp here; onResp reports the share outcome and closes the activity.
 */
package com.sylera.weibojianghu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sylera.verticalclient.util.Trace;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Trace.i("hao", "hao onCreate");
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Passing this as handler routes the intent's result to onResp.
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Trace.i("hao", "hao onRep");
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Trace.i("hao", "hao onResp");
		
		String result = "";
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// An empty result suppresses the toast, so cancelling is silent.
			result = "";
			break;
		default:
			result = "分享失败";
			break;
		}
		
		if(!"".equals(result)) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
		// Runs for every response code, including cancel.
		finish();
	}
}
