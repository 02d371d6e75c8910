/*
 * Holds a video's comments as Comment objects built from JSON arrays and binds each to a recycled
 * row. setData replaces the list and appendData adds a page to it; both end in
 * notifyDataSetChanged. Each row shows user, text, source and an elapsed-time label from
 * TimePeriod, and its reply button hands the comment's user and id to the CommentDetailView given
 * at construction.
 */
package com.sylera.verticalclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylera.verticalclient.model.Comment;
import com.sylera.verticalclient.model.TimePeriod;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.view.CommentDetailView;
import com.sylera.weibojianghu.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器: one row per comment of the video, with its "time ago" and source; the reply button
 * starts a reply to that comment in the comment panel.
 */
public class Comment2Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private CommentDetailView mCommentDetailView;
	private List<Comment> mComments = new ArrayList<Comment>();

	public Comment2Adapter(Context context, CommentDetailView commentDetailView) {
		mInflater = LayoutInflater.from(context);
		mCommentDetailView = commentDetailView;
	}

	public void setData(JSONArray comments) {
		// Clearing first and then reusing appendData means a replace notifies the list only once.
		mComments.clear();
		appendData(comments);
	}

	public void appendData(JSONArray comments) {
		for (int i = 0; i < comments.length(); i++) {
			mComments.add(new Comment(comments.optJSONObject(i)));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = mComments.get(position);
		ViewHolder holder;
		// A new row is inflated and its views looked up once, then kept in the holder tag so
		// reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_adapter, null);
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.timePassed = (TextView) convertView.findViewById(R.id.tv_time_passed);
			holder.reply = convertView.findViewById(R.id.imgv_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.username.setText(comment.mUsername);
		holder.content.setText(comment.mContent);
		holder.from.setText(Tools.getCommentSource(comment.mType, comment.mOrigin));
		// created_at and server_time come in seconds or ms; handleTime pads both to ms.
		TimePeriod period = new TimePeriod();
		// Both times come from the comment record, so the age is taken against the server's time
		// rather than the device clock.
		period.initTimePeoriod(Long.parseLong(Tools.handleTime(comment.mCreatedAt)),
				Long.parseLong(Tools.handleTime(comment.mServerTime)));
		holder.timePassed.setText(period.getPeroidDescription());
		// Reattached on every bind, so a reused row replies to its current comment.
		holder.reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCommentDetailView.beginReplyComment(comment.mUsername, comment.mId);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's views so a recycled row is rebound without searching its layout again.
	 */
	class ViewHolder {
		TextView username;
		TextView content;
		TextView from;
		TextView timePassed;
		View reply;
	}
}
