package com.sylera.verticalclient.adapter;

import android.content.Context;

import com.sylera.verticalclient.util.Constants;

/**
 * 首页视频适配器：rows and taps as in the recommend feed, but the detail page is told it comes
 * from ActivityHome with the feed's own detail type.
 */
public class HomeVideosAdapter extends MomoRecommendVideosAdapter {

	public HomeVideosAdapter(Context context) {
		super(context);
		mIntentFrom = "ActivityHome";
		setDetailType(Constants.DETAIL_TYPE_WEIBOJIANGHU);
	}
}
