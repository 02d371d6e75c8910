/*
 * Holds the ChannelVideo list shared by the video adapters and answers the list's count, item and
 * id queries from it. getView hands each row to getConvertView, which returns null here and is
 * overridden by subclasses.
 */
package com.sylera.verticalclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylera.verticalclient.model.ChannelVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频对象适配器
 */
public class VideosAdapter extends BaseAdapter {
	protected List<ChannelVideo> mChannelVideos;

	public VideosAdapter(Context context) {
		mChannelVideos = new ArrayList<ChannelVideo>();
	}

	@Override
	public int getCount() {
		return mChannelVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannelVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(position, convertView);
	}

	public View getConvertView(int position, View convertView) {
		return null;
	}

	/**
	 * A null list is ignored. Otherwise the list is replaced, items equal to one already kept are
	 * dropped, and the view is refreshed.
	 */
	public void setData(List<ChannelVideo> videos) {
		if (videos != null) {
			mChannelVideos.clear();
			for (ChannelVideo video : videos) {
				if (!mChannelVideos.contains(video)) {
					mChannelVideos.add(video);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void appendData(List<ChannelVideo> videos) {
		if (videos != null) {
			boolean _changed = false;
			for (ChannelVideo video : videos) {
				if (!mChannelVideos.contains(video)) {
					mChannelVideos.add(video);
					_changed = true;
				}
			}
			// Refreshes only when at least one new item was added.
			if (_changed) {
				notifyDataSetChanged();
			}
		}
	}
}
