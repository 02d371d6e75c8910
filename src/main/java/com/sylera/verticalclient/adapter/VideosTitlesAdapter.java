/*
 * Lists ChannelVideo titles and, on a tap, broadcasts which episode to switch to rather than
 * starting a new screen. getConvertView reuses or inflates a row, sets the title and attaches a
 * listener that calls setClick. setClick builds a Bundle from the video, the tapped position
 * shifted by the start offset, and the month and detail type given through the setters. It then
 * sends that Bundle in an action_change_video broadcast for a registered receiver to act on.
 */
package com.sylera.verticalclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

/**
 * 视频标题适配器
 * 
 */
public class VideosTitlesAdapter extends VideosAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private int mViewId;
    private String mMonth;
    // 从第几集开始播放，默认从第1集播放
    private int mStart = 0;
    private String mFlvid;
    private int mDetailVideoType;

    public VideosTitlesAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mViewId = R.layout.channel_video_titles;

    }

    public int getCount() {
        return mChannelVideos.size();
    }

    @Override
    public View getConvertView(int position, View convertView) {
        final ChannelVideo video = mChannelVideos.get(position);
        final int mPosition = position;
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mViewId, null);

            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set on every bind so that a recycled row reports its current video and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setClick(false, video, mPosition);
            }
        });
        if (convertView != null) {
            // The title view is looked up on every bind instead of being kept at inflation.
            holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
            holder.video_title.setText(video.video_title);
        }

        return convertView;
    }

    /**
     * 选择播放方式
     * 
     * @param isPic
     * @param video
     */
    private void setClick(boolean isPic, ChannelVideo video, int position) {
        Trace.i("hao", "剧情列表点击位置:" + position);
        if (video != null) {
            Intent intent = new Intent(mContext, DetailActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("channelvideo", video);
            // Position 0 keeps index 0, and any other position is advanced by one before the start
            // offset is added; for example, offset 0 and position 3 give 4.
            int tempPos = 0;
            if (position == 0) {
                tempPos = 0;
            } else {
                tempPos = position + 1;
            }
            b.putInt("start", mStart + tempPos);
            b.putString("month", mMonth);
            b.putString("play_type", "0");
            b.putInt("detail_type", mDetailVideoType);
            intent.putExtras(b);

            // The same Bundle is delivered through a broadcast with action action_change_video, so
            // any registered receiver picks up the chosen episode.
            Intent actionChangeVideo = new Intent();
            Trace.i("sendBroadcast adapter", "sendBroadcast adapter");
            actionChangeVideo.setAction("action_change_video");

            actionChangeVideo.putExtras(b);
            mContext.sendBroadcast(actionChangeVideo);
        }
    }

    public void setMonth(String month) {
        mMonth = month;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public void setVideoId(String flvid) {
        mFlvid = flvid;
    }

    class ViewHolder {
        TextView video_title;
    }

    public void setDetailVideoType(int type) {
        this.mDetailVideoType = type;
    }
}
