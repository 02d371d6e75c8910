/*
 * Builds and drives a comment panel for one video inside a container layout supplied by the
 * caller. showView and refresh read the video and detail type from the intent, inflate a fresh
 * layout, load the user id, and request page 1 of comments. Pulling down reloads page 1, and
 * pulling up requests the next page until the adapter holds as many rows as the server's total. A
 * send posts the typed text, prefixed with the reply hint when one is set. mHandler ends the
 * pull-to-refresh animation after a delay. The views are created in initUI, and the request
 * callbacks use them, so initUI must run before bindData.
 */
package com.sylera.verticalclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylera.verticalclient.adapter.Comment2Adapter;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.model.Comment;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Tools.NetType;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailView {
	LinearLayout mLayoutContainer;
	Context mContext;
	EditText mEtAddComment;
	ImageView mIvSendComment;
	PullToRefreshListView mLvOtherComment;
	ImageView mIvNoNetwork;
	RelativeLayout mLayoutDescription;
	TextView mTvTitle;
	TextView mTvWatchNum;
	TextView mTvComment;
	ChannelVideo mVideoInfo;
	Intent mIntent;
	Comment mReplyComment;
	Comment2Adapter mCommentAdapter;
	/**
	 * Holds the last page that returned data. It changes only in bindData's callback when
	 * parseData succeeds, so a failed or empty pull-up asks for the same page number again.
	 */
	int mPage = 1;
	String mUserReplyTo;
	String mCmtId;
	/**
	 * Replaced by the stored user id in initUserInfo before any send.
	 */
	String mCuser = "hao";
	/**
	 * Set by beginReplyComment and cleared after a send. While it is false, SendComment clears the
	 * reply target, so the comment is posted without a parent id.
	 */
	boolean mIsReplying = false;
	/**
	 * Taken from the "num" field of each comment response, and compared with the adapter count to
	 * decide whether pull-up has more to load.
	 */
	int mCommentTotalNum = 0;
	ItemClickListener mItemClickListener = new ItemClickListener();
	private RelativeLayout mLayoutNoNetwork;
	private LinearLayout mChannelDataLoading;
	private ImageView mCommentHead;
	private Toast mToast;
	/**
	 * Stays -1 until handleParams runs. Bundle.getInt returns 0 when "detail_type" is absent.
	 */
	int mDetailActivityType = -1;// 详情页类型

	void setIntent(Intent intent){
		mIntent = intent;
		
	}
	/**
	 * Stores the arguments only, so nothing is shown until showView is called.
	 */
	public CommentDetailView(Context context, LinearLayout layout,Intent intent) {
		setIntent(intent);
		mLayoutContainer = layout;
		mContext = context;
	}

	/**
	 * Replaces the stored context first, because initUI casts it to Activity to inflate the
	 * layout.
	 */
	public void showView(Context context, Animation mAnimation_in,boolean needAnimation) {
		mContext = context;
		handleParams();
		initUI(mAnimation_in,needAnimation);
		initUserInfo();
		bindData(false, 1, Constants.NUM_COMMENT_PAGE, false);
		
		// When offline, the no-network layout is shown and the list is hidden. The comment request
		// has still been issued.
		if (Tools.getNetType(mContext) == NetType.NONE) {
			processNoNetwork();
			mLvOtherComment.setVisibility(View.INVISIBLE);
		}
		
	}

	public void handleParams() {
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			if (bundle != null) {
				// The video is read only once, so a later intent passed to setIntent does not
				// replace it.
				if (mVideoInfo == null) {
					mVideoInfo = (ChannelVideo) bundle.getSerializable("videoinfo");
				}
				
				mDetailActivityType = bundle.getInt("detail_type");
			}
		}
	}

	 void processNoNetwork(){
		mLayoutDescription.setVisibility(View.INVISIBLE);
		mLayoutNoNetwork.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds the whole panel without animation, creating new views and a new adapter, so
	 * comments already loaded are dropped before page 1 is fetched again.
	 */
	void refresh(){
		
		handleParams();
		initUI(null,false);
		initUserInfo();
		bindData(false, 1, Constants.NUM_COMMENT_PAGE, false);
	}
	
	/**
	 * Inflates a new layout on every call and replaces the container's content, so every view
	 * field, and mLvOtherComment's adapter, points to the newest copy.
	 */
	public void initUI(Animation mAnimation_in,boolean needAnimation) {
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
		View commentView = inflater.inflate(R.layout.activity_comment_detail, null);
		mLayoutDescription = (RelativeLayout) commentView.findViewById(R.id.layout_description);
		mLayoutDescription.setVisibility(View.VISIBLE);
		mLayoutNoNetwork = (RelativeLayout) commentView.findViewById(R.id.no_network);
		mLayoutNoNetwork.setVisibility(View.GONE);
		mChannelDataLoading = (LinearLayout) commentView.findViewById(R.id.channel_data_loading);
		mEtAddComment = (EditText) commentView
				.findViewById(R.id.et_add_comment);
		mEtAddComment.clearFocus();
		mIvSendComment = (ImageView) commentView
				.findViewById(R.id.imgv_send_comment);
	
		mLvOtherComment = (PullToRefreshListView) commentView
				.findViewById(R.id.lv_other_comment);
		mCommentAdapter = new Comment2Adapter(mContext, this);
		mLvOtherComment.setMode(PullToRefreshBase.Mode.BOTH);
		mLvOtherComment.setScrollingWhileRefreshingEnabled(false);
		mLvOtherComment.setFilterTouchEvents(false);
		mLvOtherComment.enableMaxOverScroll(true);
		mLvOtherComment.setAdapter(mCommentAdapter);
		mLvOtherComment.setVisibility(View.VISIBLE);
		mLvOtherComment.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				bindData(false, 1, Constants.NUM_COMMENT_PAGE, false);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the adapter already holds the reported total, no request is made. A "no
				// more" broadcast is sent unless offline, and the refresh indicator is cleared
				// after one second.
				if (mCommentTotalNum <= mCommentAdapter.getCount()) {
					
					if (Tools.getNetType(mContext) == NetType.NONE) {
						
					} else {
						Intent intent = new Intent();
						intent.setAction("show_comment_no_more_toast");
						mContext.sendBroadcast(intent);
					}
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					// Requests the next page in append mode. mPage advances only if that page
					// returns data.
					bindData(false, mPage+1, Constants.NUM_COMMENT_PAGE, true);
				}
			}

		});

	
		
		mIvSendComment = (ImageView) commentView.findViewById(R.id.imgv_send_comment);
		mIvSendComment.setOnClickListener(mItemClickListener);
		
		mTvTitle = (TextView) commentView.findViewById(R.id.tv_title);
		mTvWatchNum = (TextView) commentView.findViewById(R.id.tv_watch_num);
		
		//set title and watch number
		String title;
		if (mDetailActivityType == Constants.DETAIL_TYPE_WEIBOJIANGHU) {
			title = Tools.getTitleSuffix(mVideoInfo.video_title);
		} else{
			title = mVideoInfo.video_title;
		}
		// Titles of 10 or more characters are cut to 9 characters plus "...". For example, a
		// 12-character title shows its first 9 characters followed by "...".
		if (title.length() >= 10) {
			title = title.substring(0, 9) + "...";
		}
		mTvTitle.setText(title);
		mTvWatchNum.setText(mVideoInfo.video_times + "人观看");
		
		mIvNoNetwork = (ImageView) commentView.findViewById(R.id.img_no_network);
		mIvNoNetwork.setOnClickListener(mItemClickListener);
		
		mCommentHead = (ImageView) commentView.findViewById(R.id.imgv_head);
		setCommentHead();
		
		// The old content is removed before the new view is added. The animation is started on the
		// view just before it is attached.
		mLayoutContainer.removeAllViews();
		if (needAnimation) {
			commentView.startAnimation(mAnimation_in);
		}
		mLayoutContainer.addView(commentView);
		
	}
	
	/**
	 * Uses AQuery with memory and file caching, no target width, and a fallback drawable used if
	 * the download fails. A stored face URL that is an empty string shows the fallback image
	 * directly.
	 */
	private void setCommentHead() {
		String photoUrl = Preference.getUserInfo(mContext,"ufaceurl");
		if ( !photoUrl.equals("") ) {
			AQuery aq = new AQuery(mCommentHead);
			aq.image(photoUrl,true,true,0,R.drawable.pic_unknown);
		} else {
			mCommentHead.setImageResource(R.drawable.pic_unknown);
		}
		
	}
	/**
	 * The first lookup's result is discarded, and only the user id is kept for posting comments.
	 */
	public void initUserInfo() {

		Preference.getPreferenceInfo("userInfo", mContext, "user_hex");
		mCuser = Preference.getPreferenceInfo("userInfo", mContext,
				"userid");

	}
	
	/**
	 * Does nothing when no video was passed in. isKept goes straight to ResourceManager, and
	 * getMore chooses between appending to and replacing the adapter's data.
	 */
	private void bindData(boolean isKept, final int page, int num,
			final boolean getMore) {
		
		if (mVideoInfo != null) {
			String id = mVideoInfo.video_flvid;
			String url = ProtocolManager.getCommentsUrl(mContext, id, page,
					num);
			// 评论列表
			Trace.i("susie", "get comment url " + url);
			final long start = System.currentTimeMillis();
			ResourceManager.getJSONObject(mContext, url, isKept,
					new ResourceCallback() {
						@Override
						public void GetResourceCallback(Object json) {
							if (mChannelDataLoading.isShown()) {
								mChannelDataLoading.setVisibility(View.GONE);
							}
							final long end = System.currentTimeMillis();
							// Keeps the refresh indicator visible for about one second from the
							// start of the request. For example, a reply after 300 ms delays 700
							// ms, while a reply after 1500 ms gives -500, which Handler treats as
							// no delay.
							final long duration = 1000 - (end - start);
							mHandler.sendEmptyMessageDelayed(0, duration);
							mCommentTotalNum = ((JSONObject) json)
									.optInt("num");
							// No data means a "no more" broadcast unless offline, and mPage keeps
							// its old value.
							if (!parseData((JSONObject) json, getMore, duration)) {
								
								if (Tools.getNetType(mContext) == NetType.NONE) {
									
								} else {
									Intent intent = new Intent();
									intent.setAction("show_comment_no_more_toast");
									mContext.sendBroadcast(intent);
								}
							} else {
								mPage = page;
							}
						}
					});

		}
	}
	/**
	 * Returns true only when "data" is a non-empty array. An empty or missing array leaves the
	 * adapter untouched.
	 */
	private boolean parseData(JSONObject object, boolean getMore,long duration) {
		
		boolean result = false;
		if (object != null) {
			if (1 == Tools.getNetResponseMsg(object.toString())) {
				
				
			}
			JSONArray dataArray = object.optJSONArray("data");
			if (dataArray != null&&dataArray.length()!=0) {
				if (getMore) {
					mCommentAdapter.appendData(dataArray);
				} else {
					mCommentAdapter.setData(dataArray);
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Must be called before mIsReplying is reset, because it reads that flag to decide whether to
	 * keep the reply target set by beginReplyComment.
	 */
	void SendComment(String comment) {
		if (!mIsReplying) {
			mUserReplyTo = null;
			mCmtId = null;
		}
		String url = ProtocolManager.getAddCommentsUrl(mContext, comment,
				mVideoInfo.video_flvid, mVideoInfo.video_userid, mCuser, mCmtId);
		Trace.i("susie", "comment url" + url);
		ResourceManager.getJSONObject(mContext, url, false,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						String msg;
						JSONObject jsontemp = ((JSONObject) json).optJSONObject("error");
						if (jsontemp != null) {
							int code = jsontemp.optInt("code");
							// Only an "error" object with code 0 produces a toast. Every other
							// response returns silently.
							if (code== 0) {
								
								msg = "评论审核中，稍后可见";
							}else{
								return;
							}
						}else{
							return;
						}
						
						showToast(msg);
					}
				});

	}

	/**
	 * Puts the reply target into the hint. onClick later reads that hint back as the prefix of the
	 * posted text, and the ids are kept for SendComment.
	 */
	public void beginReplyComment(String userReplyTo, String cmtId) {
		mEtAddComment.setText("");
		mEtAddComment.setHint("回复" + userReplyTo + ":");
		mEtAddComment.requestFocus();
		mEtAddComment.setFocusableInTouchMode(true);
		mEtAddComment.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mEtAddComment
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEtAddComment, 0);

		mUserReplyTo = userReplyTo;
		mCmtId = cmtId;
		mIsReplying = true;
	}

	public class ItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Tools.hideKeyBoard((Activity) mContext);

			if (v == mIvSendComment) {

				String reply = "";
				String hint = mEtAddComment.getHint().toString();
				// Any hint other than the default becomes the prefix. For example, a hint of
				// "回复X:" plus the text "hi" is sent as "回复X:hi".
				if (!"添加评论".equals(hint)) {

					reply = hint;
				}
				String comment = mEtAddComment.getText().toString();
				if (!"".equals(comment)) {
					
					SendComment(reply + comment);
					mEtAddComment.setText("");
					// Resetting the flag and the hint after the send makes the next comment a
					// top-level one again.
					mIsReplying = false;
					mEtAddComment.setHint("添加评论");
				} else {
					showToast("请输入内容");
				}

			} else if (v == mIvNoNetwork) {
				// Offline keeps the no-network layout and shows a toast. Online rebuilds the panel
				// through refresh.
				if (Tools.getNetType(mContext) == NetType.NONE) {
					processNoNetwork();
					showToast(mContext.getString(R.string.network_error));
				} else {
					refresh();
					mLayoutNoNetwork.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the one still on screen instead of
	 * queuing another.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * Any message ends the refresh animation, so the message code is not checked. The handler is
	 * bound to the looper of the thread that creates this object.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLvOtherComment.onRefreshComplete();
		}

	};
}
