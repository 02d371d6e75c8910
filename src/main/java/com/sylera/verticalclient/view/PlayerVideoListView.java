/*
 * Builds the video-title list screen inside a container layout and fills it from one of two remote
 * feeds, chosen by the intent's detail_type extra. showView and refresh each inflate a fresh view
 * tree through initUI and then start an asynchronous JSON request. The callback hides the loading
 * view, parses the reply, drops the video named by flvid and passes the list to the adapter.
 * mChannelVideos is kept across calls, so each load appends to the videos already held. A
 * no-network overlay offers a retry that calls refresh with the stored intent.
 */
package com.sylera.verticalclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.sylera.verticalclient.adapter.VideosTitlesAdapter;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlayerVideoListView {

	protected Context mContext;
	protected Intent mIntent;
	protected Button mBack;
	protected AQuery mAQuery;
	protected VideosTitlesAdapter mChannelVideosListAdapter;
	protected ListView mChannelVideoList;

	protected ImageView mChannelLogo;
	protected LinearLayout mChannelDataLoading;
	protected RelativeLayout mChannelDataContent;

	protected FrameLayout clockLayout;
	protected TextView mTvDigitalTime;
	protected RelativeLayout mLayoutNoNetwork;
	protected TextView mTvNoNetwork;

	/**
	 * Never cleared by initUI or by the loaders; each response adds to it.
	 */
	protected List<ChannelVideo> mChannelVideos = new ArrayList<ChannelVideo>();

	protected RelativeLayout mLayoutContainer;
	/**
	 * Set only by the MOMO loader, once its response arrives.
	 */
	protected boolean mIsLoadingFinished = false;

	public PlayerVideoListView(Context context,
			RelativeLayout layoutContainer, Intent intent) {
		this.setIntent(intent);
		this.mLayoutContainer = layoutContainer;
		this.mContext = context;
	}

	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	public void showView(Animation mAnimation_in, boolean needAnimation) {
		setIntent(mIntent);
		mAQuery = new AQuery(mContext);
		// Missing extras fall back to start 0, NUM_VIDEO_PAGE items and detail type -1. A type of
		// -1, or any other unmatched type, loads nothing.
		int start = mIntent.getIntExtra("start", 0);
		int num = mIntent.getIntExtra("num", Constants.NUM_VIDEO_PAGE);
		String month = mIntent.getStringExtra("month");
		String flvid = mIntent.getStringExtra("flvid");
		int detailType = mIntent.getIntExtra("detail_type", -1);
		initUI(mAnimation_in, needAnimation);
		if (detailType == Constants.DETAIL_TYPE_WEIBOJIANGHU) {
			// A non-empty month asks for the whole month from position 0 with MAX_COUNT_PER_MONTH
			// items, ignoring start and num.
			if (month != null && !"".equals(month)) {
				this.bindData(false, 0, Constants.MAX_COUNT_PER_MONTH, month, flvid);
			} else {
				this.bindData(false, start, num, "", flvid);
			}
		} else if (detailType == Constants.DETAIL_TYPE_MOMO_RECOMMEND) {
			this.bindDataMomo(false, start, num, "", flvid);
		}
		// Checked after initUI, which resets the overlay to GONE, and after the request has been
		// started.
		if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
			processNoNetwork();
		}
	}

	protected void processNoNetwork() {
		mLayoutNoNetwork.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same extras and branch choice as showView, but without animation and with the
	 * network check done before the request starts.
	 */
	protected void refresh(Intent intent) {
		int start = intent.getIntExtra("start", 0);
		int num = intent.getIntExtra("num", Constants.NUM_VIDEO_PAGE);
		String month = intent.getStringExtra("month");
		String flvid = intent.getStringExtra("flvid");
		int detailtype = intent.getIntExtra("detail_type", -1);
		
		initUI(null, false);
		// After initUI, which hides the overlay of the new tree.
		if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
			processNoNetwork();
		}
		if (detailtype == Constants.DETAIL_TYPE_WEIBOJIANGHU) {
			if (month != null && !"".equals(month)) {
				this.bindData(false, 0, Constants.MAX_COUNT_PER_MONTH, month, flvid);
			} else {
				this.bindData(false, start, num, "", flvid);
			}
		} else if (detailtype == Constants.DETAIL_TYPE_MOMO_RECOMMEND) {
			this.bindDataMomo(false, start, num, "", flvid);
		}
	}
	
	protected void bindDataMomo(boolean isKept, int start, int num, 
			String month, final String flvid) {
		
		String commendUrl = ProtocolManager.getMOMORecommendUrl(mContext, start, num);
		Trace.i("momo commendUrl","momo commendUrl:"+commendUrl);
		 // The callback reads the adapter and views from the fields when it runs, so if initUI has
		 // rebuilt the screen in the meantime, the data goes to the newer tree.
		 ResourceManager.getJSONObject(mContext, commendUrl, isKept, new ResourceCallback() {
			 
			 
			 @Override
			 public void GetResourceCallback(Object json) {
				 
				 Trace.i("hao", "videolist json:" + json.toString());

				 if (mChannelDataLoading.isShown()) {
					 mChannelDataLoading.setVisibility(View.GONE);
				 }

				 if (!mChannelDataContent.isShown()) {
					 mChannelDataContent.setVisibility(View.VISIBLE);
				 }
				 
				 mIsLoadingFinished = true;
				
				 // Expects the reply as a JSON array; the WEIBOJIANGHU loader uses a different
				 // parser.
				 List<ChannelVideo> channelVideos = JsonParser.parserChannelVideosByJsonArray(json);
				 int offset = mChannelVideos.size();
				 mChannelVideos.addAll(channelVideos);
				 // Example: with 10 videos already held and the current flvid at batch index 3,
				 // combined index 13 is removed.
				 for(int i=0;i<channelVideos.size();i++){
					 if(flvid.equals(channelVideos.get(i).video_flvid)){
						 mChannelVideos.remove(offset + i);
					 }
				 }

				 mChannelVideosListAdapter.setData(mChannelVideos);
				 mChannelVideosListAdapter.setStart(start);
				 mChannelVideosListAdapter.setMonth(month);
				 mChannelVideosListAdapter.setVideoId(flvid);
				 mChannelVideosListAdapter.setDetailVideoType(Constants.DETAIL_TYPE_MOMO_RECOMMEND);
				
			 }
		 });
		
	}

	protected void bindData(boolean isKept, int start, int num, 
			String month, final String flvid) {
		
		 // month may be empty here, which is what callers pass when there is no month extra.
		 String commendUrl = ProtocolManager.getCZWBJHVideoDataUrl(mContext, month, start, num);
		 Trace.i("hao","haocommendUrl:"+commendUrl);
		 ResourceManager.getJSONObject(mContext, commendUrl, isKept, new ResourceCallback() {
			 
			 
			 @Override
			 public void GetResourceCallback(Object json) {
				 
				 Trace.i("hao", "videolist json:" + json.toString());

				 if (mChannelDataLoading.isShown()) {
					 mChannelDataLoading.setVisibility(View.GONE);
				 }

				 if (!mChannelDataContent.isShown()) {
					 mChannelDataContent.setVisibility(View.VISIBLE);
				 }
				 
				 // If parsing fails, the trace is printed, the adapter is left without data and the
				 // overlay with its retry is shown. The loading view is already hidden by this point.
				 try {
							
						 List<ChannelVideo> channelVideos = JsonParser.parserChannelVideos(json);
						 int offset = mChannelVideos.size();
						 mChannelVideos.addAll(channelVideos);
						 for(int i=0;i<channelVideos.size();i++){
							 if(flvid.equals(channelVideos.get(i).video_flvid)){
								 mChannelVideos.remove(offset + i);
							 }
						 }

						 // Unlike the MOMO path, this path sets no detail type on the adapter and
						 // leaves mIsLoadingFinished unchanged.
						 mChannelVideosListAdapter.setData(mChannelVideos);
						 mChannelVideosListAdapter.setStart(start);
						 mChannelVideosListAdapter.setMonth(month);
						 mChannelVideosListAdapter.setVideoId(flvid);
						
				 } catch (JSONException e) {
					 e.printStackTrace();
					 processNoNetwork();
				 }
				 
			 }
		 });
		
	}

	protected void initUI(Animation mAnimation_in,boolean needAnimation) {
		// mContext must be an Activity, since its inflater is obtained through a cast.
		LayoutInflater channelVideosLayoutInflater = ((Activity) mContext).getLayoutInflater();
		View videoListView = channelVideosLayoutInflater.inflate(
				R.layout.activity_video_title_list, null);

		mLayoutNoNetwork = (RelativeLayout) videoListView.findViewById(R.id.no_network);
		// Hidden on every rebuild; callers show it again when there is no network.
		mLayoutNoNetwork.setVisibility(View.GONE);

		// Each rebuilt tree gets a new adapter, which only receives data when a load callback
		// calls setData.
		mChannelVideosListAdapter = new VideosTitlesAdapter(mContext);

		mChannelVideoList = (ListView) videoListView
				.findViewById(R.id.channel_video_list);
		mChannelVideoList.setAdapter(mChannelVideosListAdapter);

		mChannelLogo = (ImageView) videoListView.findViewById(R.id.channel_logo);
		mChannelDataLoading = (LinearLayout) videoListView
				.findViewById(R.id.channel_data_loading);
		mChannelDataContent = (RelativeLayout) videoListView.findViewById(R.id.channel_data_content);

		mTvNoNetwork = (TextView) videoListView
				.findViewById(R.id.tv_no_network);
		mTvNoNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Trace.i("hao", "mIvNoNetwork:onclick");
				// If still offline, the overlay stays and a toast is shown. Otherwise refresh
				// rebuilds the screen and reloads, and the next line hides the new tree's overlay,
				// since mLayoutNoNetwork now points into that tree.
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					processNoNetwork();
					Toast.makeText(mContext,
							mContext.getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					refresh(mIntent);
					mLayoutNoNetwork.setVisibility(View.GONE);
				}
			}
		});
		
		// The container holds only one tree: the old one is removed before the new one, animated
		// if asked, is added.
		mLayoutContainer.removeAllViews();
		if(needAnimation){
			videoListView.startAnimation(mAnimation_in);
		}
		mLayoutContainer.addView(videoListView);
	}
}
