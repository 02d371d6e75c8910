/*
 * Loads a page of channel videos into a list that it inflates into a host LinearLayout. showView
 * and refresh read start, num, month and flvid from an Intent, rebuild the view tree through
 * initUI, then call bindData. bindData fetches JSON through ResourceManager and fills the adapter
 * from the callback. Tapping the no-network overlay re-checks the network and reruns refresh with
 * the stored Intent. mChannelVideos outlives each rebuild, while the adapter, list view and
 * overlay views are replaced every time.
 */
package com.sylera.verticalclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.sylera.verticalclient.activity.DetailActivity;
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

/**
 * 视频列表 频道列表
 */
public class VideoListShowView {
	protected Context mContext;
	protected Intent mIntent;
	/**
	 * Created once per instance and handed to each new adapter. bindData appends to it, and initUI
	 * leaves it as is.
	 */
	protected List<ChannelVideo> mChannelVideos = new ArrayList<ChannelVideo>();
	protected ListView mChannelVideoList;
	protected VideosTitlesAdapter mChannelVideosListAdapter;
	protected LinearLayout mChannelDataLoading, mLayoutContainer;
	protected AQuery mAQuery;
	protected ImageView mChannelLogo;
	protected ImageView mIvNoNetwork;
	protected RelativeLayout mChannelDataContent;
	protected RelativeLayout mLayoutNoNetwork;
	protected TextView mTvDigitalTime;
	protected Button mBack;
	protected FrameLayout clockLayout;

	public VideoListShowView(Context context, LinearLayout layoutContainer,
			Intent intent) {
		setIntent(intent);
		mLayoutContainer = layoutContainer;
		mContext = context;
	}

	public void setIntent(Intent mIntent) {
		this.mIntent = mIntent;
	}

	/**
	 * initUI must run before bindData, because the callback touches the loading, content and
	 * overlay views that initUI creates.
	 */
	public void showView(final DetailActivity tActivity, Animation animation_in,
			boolean needAnimation) {
		setIntent(mIntent);
		mAQuery = new AQuery(mContext);

		int start = mIntent.getIntExtra("start", 0);
		int num = mIntent.getIntExtra("num", Constants.NUM_VIDEO_PAGE);
		String month = mIntent.getStringExtra("month");
		String flvid = mIntent.getStringExtra("flvid");
		initUI(animation_in, needAnimation);
		// With no month, the request pages by start and num (defaults 0 and
		// Constants.NUM_VIDEO_PAGE). With a month, it asks for the first
		// Constants.MAX_COUNT_PER_MONTH entries of that month, and start and num are not used.
		if (month == null || "".equals(month)) {
			bindData(false, start, num,"", flvid);
		}else{
			bindData(false, 0, Constants.MAX_COUNT_PER_MONTH,month, flvid);
		}
		// Checked after the request is issued, so the overlay is shown even though the fetch is
		// already under way.
		if(Tools.getNetType(mContext) == Tools.NetType.NONE){
			processNoNetwork();
		}
	}

	protected void processNoNetwork() {
		mLayoutNoNetwork.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新回调方法
	 * 
	 * @param intent
	 */
	protected void refresh(Intent intent) {
		// Reads the Intent passed in, not mIntent, though the retry handler passes mIntent.
		int start = intent.getIntExtra("start", 0);
		int num = intent.getIntExtra("num", Constants.NUM_VIDEO_PAGE);
		String month = intent.getStringExtra("month");
		String flvid = intent.getStringExtra("flvid");
		initUI(null, false);
		// After initUI, which hides the overlay of the new tree.
		if(Tools.getNetType(mContext) == Tools.NetType.NONE){
			processNoNetwork();
		}
		if (month==null||"".equals(month)) {
			bindData(false, start, num,"", flvid);
		}else{
			bindData(false, 0, Constants.MAX_COUNT_PER_MONTH,month, flvid);
		}

	}

	/**
	 * month:查询频道内指定月份的视频信息，num:查询节目信息的数量
	 * 
	 * @param isKept
	 * @param start
	 * @param num
	 */
	protected void bindData(boolean isKept,final  int start,final int num, final String month,final String flvid) {
		// isKept goes straight to ResourceManager. start and num shape the URL, and start also
		// reaches the adapter.
		String commendUrl = ProtocolManager.getCZWBJHVideoDataUrl(mContext,
				month, start, num);
		ResourceManager.getJSONObject(mContext, commendUrl, isKept,
				new ResourceCallback() {

					@Override
					public void GetResourceCallback(Object json) {
						Trace.i("hao","videolist json:"+ json.toString());
						// The loading view is hidden and the content shown before parsing, so a
						// JSONException shows the overlay with its retry over the list.
						if (mChannelDataLoading.isShown()) {
							mChannelDataLoading.setVisibility(View.GONE);
						}
						if (!mChannelDataContent.isShown()) {
							mChannelDataContent.setVisibility(View.VISIBLE);
						}
						try {

							List<ChannelVideo> channelVideos = JsonParser
									.parserChannelVideos(json);
							// 新数据追加在已有列表之后，删除当前视频时需加上偏移
							int offset = mChannelVideos.size();
							mChannelVideos.addAll(channelVideos);
							// Drops entries for the video whose flvid was passed. Example: with 10
							// entries already kept and a match at i = 3 of the new page, index 13
							// is removed. A null flvid matches nothing.
							for (int i = 0; i < channelVideos.size(); i++) {
								if (channelVideos.get(i).video_flvid.equals(flvid)) {
										mChannelVideos.remove(offset + i);
								}
							}
							// Along with the list, the adapter is told the start, month and
							// excluded flvid.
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

	protected void initUI(Animation animation_in, boolean needAnimation) {
		// Casts the context to Activity to get its inflater, so the constructor must be given an
		// Activity.
		View view = ((Activity) (mContext)).getLayoutInflater().inflate(
				R.layout.activity_video_list, null);
		mLayoutNoNetwork = (RelativeLayout) view.findViewById(R.id.no_network);
		mLayoutNoNetwork.setVisibility(View.GONE);
		// A fresh adapter for each rebuild; its data arrives only through bindData's callback.
		mChannelVideosListAdapter = new VideosTitlesAdapter(mContext);
		mChannelVideoList = (ListView) view
				.findViewById(R.id.channel_video_list);
		mChannelVideoList.setAdapter(mChannelVideosListAdapter);
		mChannelLogo = (ImageView) view.findViewById(R.id.channel_logo);
		mChannelDataLoading = (LinearLayout) view
				.findViewById(R.id.channel_data_loading);
		mChannelDataContent = (RelativeLayout) view
				.findViewById(R.id.channel_data_content);
		mIvNoNetwork = (ImageView) view.findViewById(R.id.img_no_network);
		mIvNoNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Trace.i("hao", "mIvNoNetwork:onclick");
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					processNoNetwork();
					Toast.makeText(mContext,
							mContext.getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// refresh rebuilds the tree, so the overlay hidden on the next line is the new
					// tree's overlay.
					refresh(mIntent);
					mLayoutNoNetwork.setVisibility(View.GONE);
				}
			}
		});
		// Clearing first makes the new tree replace the old one rather than sit beside it.
		mLayoutContainer.removeAllViews();
		if (needAnimation) {
			view.startAnimation(animation_in);
		}
		mLayoutContainer.addView(view);
	}
}
