package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * Stand-in for the Renren SDK: shares a link.
 */
public class PutShareUrlParam extends RennParam {

	private String mUrl;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
