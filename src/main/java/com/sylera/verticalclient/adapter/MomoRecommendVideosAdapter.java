/*
 * Shows recommended ChannelVideo items as rows and opens DetailActivity when one is tapped.
 * getConvertView, reached through the base adapter's getView, reuses or inflates a row, sizes its
 * thumbnail, fills the text fields and attaches two listeners that both call setClick. setClick
 * bundles the video with the month, start offset and detail type given through the setters. It
 * asks for full-screen play on a thumbnail tap and windowed play on a row tap.
 */
package com.sylera.verticalclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.text.DecimalFormat;

public class MomoRecommendVideosAdapter extends VideosAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private int mViewId;
	private int mDetailType;
	private String mMonth;
	// 从第几集开始播放，默认从第1集播放
	private int mStart = 0;
	private DecimalFormat mDecimalFormat;
	/**
	 * Sent as the intent_from extra; being protected, a subclass can supply another value.
	 */
	protected String mIntentFrom = "ActivityMomoRecommend";

	public MomoRecommendVideosAdapter(Context context) {
		super(context);
		mDecimalFormat = new DecimalFormat("00");
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mViewId = R.layout.channel_videos_list_item_no_timeline;
	}

	@Override
	public View getConvertView(int position, View convertView) {
		final ChannelVideo video = mChannelVideos.get(position);
		final int mPosition = position;
		ViewHolder holder;
		// With nothing to recycle, a row is inflated, and its child views are looked up once and
		// kept as the row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mViewId, null);

			holder = new ViewHolder();
			holder.video_pic = (ImageView) convertView
					.findViewById(R.id.video_pic);
			// Height is a ninth of the larger screen side and width keeps a 130:78 ratio; for 1920
			// px, 1920/9 = 213 and 213*130/78 = 355, giving a 355x213 thumbnail.
			int width = Application56.getPortraitHeight() / 9 * 130 / 78;
			int height = Application56.getPortraitHeight() / 9;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			holder.video_pic.setLayoutParams(params);
			holder.video_pic.setPadding(2, 2, 2, 2);
			holder.video_title = (TextView) convertView
					.findViewById(R.id.video_title);
			holder.video_play_num = (TextView) convertView
					.findViewById(R.id.video_play_num);
			holder.video_duration = (TextView) convertView
					.findViewById(R.id.video_duration);
			holder.video_remark_num = (TextView) convertView
					.findViewById(R.id.video_remark_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind so that a recycled row reports its current video and
		// position, not those of the item it showed before.
		holder.video_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClick(true, video, mPosition);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setClick(false, video, mPosition);
			}
		});

		AQuery aq = new AQuery(holder.video_pic);
		aq.image(video.video_pic, true, true, 0, R.drawable.list_pic_loading,
				null, 0);
		holder.video_title.setText(video.video_title);
		long video_duration = video.video_duration;
		// Duration is in milliseconds: 125000 gives 2 minutes and 125000 % 60000 / 1000 = 5
		// seconds, shown as 02:05.
		long video_minute = video_duration / 60000;
		long video_second = video_duration % 60000 / 1000;
		holder.video_duration.setText(mDecimalFormat.format(video_minute) + ":"
				+ mDecimalFormat.format(video_second));
		holder.video_play_num.setText(String.valueOf(video.video_times));
		holder.video_remark_num.setText(video.video_comment_num + "");
		return convertView;
	}

	/**
	 * 选择播放方式
	 * 
	 * @param isPic
	 * @param video
	 */
	private void setClick(boolean isPic, ChannelVideo video, int position) {
		if (video != null) {
			Intent intent = new Intent(mContext, DetailActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("channelvideo", video);
			// The episode index sent on is the list position shifted by the offset from setStart;
			// for example, offset 10 and position 3 give 13.
			b.putInt("start", mStart + position);
			b.putInt("detail_type", mDetailType);
			b.putString("month", mMonth);
			b.putString("play_type", "0");
			b.putString("intent_from", mIntentFrom);
			if (isPic) {
				Trace.i("hao", "isVideoOfflined enter");
				// This applies only to a thumbnail tap on a video found offline. The extras gain
				// the local .mp4 path under the save folder, and play_type becomes 1.
				if (Tools.isVideoOfflined(mContext, video.video_flvid)) {
					Trace.i("hao", "VideoOfflined enter,begin form params");
					b.putParcelable("video_uri", Uri.parse(new File(Tools
							.getSavePath(), video.video_flvid + ".mp4")
							.getAbsolutePath()));
					b.putString("flv_id", video.video_flvid);
					// managedQuery needs an Activity, so this adapter must be built with an
					// Activity context or the cast fails.
					Cursor c = ((Activity) mContext).managedQuery(
							OfflineProvider.OFFLINE_URI, new String[] {
									"completeSize",
									"filesize" },
							"fvid = ?",
							new String[] { video.video_flvid }, null);
					if (c != null && c.moveToFirst()) {
						int completeSize = c.getInt(c
								.getColumnIndex("completeSize"));
						int fileSize = c.getInt(c
								.getColumnIndex("filesize"));
						// The fileSize check avoids dividing by zero, and the long cast keeps
						// completeSize*100 from overflowing int; for example, 30,000,000 of
						// 60,000,000 bytes gives 50.
						if (fileSize > 0) {
							int percent = (int) ((long) completeSize * 100 / fileSize);
							b.putInt("video_percent", percent);
						}
					}
					b.putString("video_title", video.video_title);
					b.putString("play_type", "1");
				}
				b.putInt("play_mode", Constants.FULL_SCREEN);
			} else {
				b.putInt("play_mode", Constants.WINDOW);
			}
			intent.putExtras(b);
			mContext.startActivity(intent);
		}
	}

	public void setMonth(String month) {
		mMonth = month;
	}

	public void setStart(int start) {
		mStart = start;
	}

	class ViewHolder {
		LinearLayout video_layout;
		ImageView video_pic;
		ImageView video_pic_cover;
		TextView video_title;
		TextView video_play_num;
		TextView video_duration;
		TextView video_remark_num;
	}

	public void setDetailType(int detailType) {
		this.mDetailType = detailType;

	}
}
