/*
 * Loads a recommended-video list from the MOMO recommend URL and appends it to the held video
 * list, leaving out the video currently being watched. It then hands the result to the list
 * adapter, tagged as a MOMO recommendation.
 */
package com.sylera.verticalclient.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Trace;

import java.util.List;

public class MomoListShowView extends VideoListShowView{

	public MomoListShowView(Context context, LinearLayout layout,
			Intent intent) {
		super(context, layout, intent);
	}
	
	@Override
	protected void bindData( boolean isKept, int start, int num, 
			String month, final String flvid) {
		
		String commendUrl = ProtocolManager.getMOMORecommendUrl(mContext, start, num);
		Trace.i("momo commendUrl","momo commendUrl:"+commendUrl);
		 ResourceManager.getJSONObject(mContext, commendUrl, isKept, new ResourceCallback() {
			 
			 
			 @Override
			 public void GetResourceCallback(Object json) {
				 
				 Trace.i("hao", "videolist json:" + json.toString());

				 // When the response arrives, the loading view is swapped for the content view
				 // before parsing begins.
				 if (mChannelDataLoading.isShown()) {
					 mChannelDataLoading.setVisibility(View.GONE);
				 }

				 if (!mChannelDataContent.isShown()) {
					 mChannelDataContent.setVisibility(View.VISIBLE);
				 }
				 
				 List<ChannelVideo> channelVideos = JsonParser.parserChannelVideosByJsonArray(json);
				 // offset maps a position in the new batch to its place in the combined list: with
				 // 10 videos held and a match at batch index 2, index 12 is removed.
				 int offset = mChannelVideos.size();
				 mChannelVideos.addAll(channelVideos);
				 for(int i=0;i<channelVideos.size();i++){
					 if(flvid.equals(channelVideos.get(i).video_flvid)){
						 mChannelVideos.remove(offset + i);
					 }
				 }

				 // The adapter gets the whole accumulated list, plus the paging start, the month
				 // and the current flvid.
				 mChannelVideosListAdapter.setData(mChannelVideos);
				 mChannelVideosListAdapter.setStart(start);
				 mChannelVideosListAdapter.setMonth(month);
				 mChannelVideosListAdapter.setVideoId(flvid);
				 mChannelVideosListAdapter.setDetailVideoType(Constants.DETAIL_TYPE_MOMO_RECOMMEND);
				 
			 }
		 });
		
	}
	
}
