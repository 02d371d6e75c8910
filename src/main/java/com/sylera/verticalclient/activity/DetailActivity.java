/*
 * Hosts one video's detail screen as an ActivityGroup: an embedded ActivityVideoPlayer takes the
 * top third of the screen in portrait and the whole screen in landscape, while a tab area below
 * shows either comments or the video series. onCreate reads the launching intent in handleParams,
 * which also starts fetching the next page of videos, then builds the screen in initUI and
 * registers the broadcast receiver. Broadcasts drive everything afterwards: stepping to the next
 * video, swapping to another video, orientation requests, going back and share results.
 * mChannelVideoSeries, mPosition and mStart together track which video plays and where the next
 * page of the listing begins.
 */
package com.sylera.verticalclient.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.view.CommentDetailView;
import com.sylera.verticalclient.view.MarqueeButton;
import com.sylera.verticalclient.view.MomoListShowView;
import com.sylera.verticalclient.view.VideoListShowView;
import com.sylera.verticalclient.view.VideoView;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends ActivityGroup {

	private static final String TAG = "details";
	CommentDetailView commentView;
	VideoListShowView videoListView;
	Toast mToast;
	AlertDialog dialog;
	LinearLayout linearLayout;
	String str;
	View textEntryView;
	PopupWindow pw;
	/**
	 * Tracks the layout last applied: true after onCreate and after portrait configuration
	 * changes, false once initUI picks full-screen play or a landscape change arrives; it gates
	 * the no-more-comments toast and decides the play mode kept on a video change.
	 */
	boolean isPortrait; // flag the state of orientation

	private MarqueeButton mTvTitle; // title
	private Button share; // share
	private Button cache; // cache
	private Button collect; // collect
	private Button play;
	private Button back;
	private ImageView _previewImg;
	private LinearLayout layoutDetailContent;

	private Toast myToast = null;
	private TextView textView = null;

	private LinearLayout mContentContainer;
	private LinearLayout mVideoCover;
	private LinearLayout mVideoPlayerContainer;
	private ImageView mIvSuspendLoad;

	private RelativeLayout rlBase;

	/** 捕捉播放位置 */
	int mPositionWhenPaused = 0;
	/**
	 * Created in registerReceiver and null until then, which unregisterReceiver checks.
	 */
	private VideoBroadCastReceiver mVideoBroadcastReceiver;
	// 是否显示评论
	private Boolean isCommentSelected = true;
	private ItemClickListener mItemClickListener = new ItemClickListener();

	private Button mBtnBack;
	private Button mBtnComment;
	private Button mBtnVideoSet;

	private PopupWindow mPopMenu;
	private ScrollView mScrollView;

	private String intent_from;
	private ChannelVideo mChannelVideo;
	private String mJsonVideoSet;
	/**
	 * Treated as the listing offset of the series' first video: the entry at mPosition is item
	 * mStart + mPosition, so page requests begin at mStart + mPosition + 1.
	 */
	private Integer mStart;
	/**
	 * Read from the first intent that carries it and kept afterwards; passed to addPlayList and to
	 * every player and list intent.
	 */
	private String month;
	private JSONObject object;
	ImageView[] mIvSelectBanner;
	boolean flagC = false;
	boolean widget = false;
	private boolean flag = true;
	/**
	 * Status handed to the player under "status": "first_start" when a network warning applies,
	 * "no" otherwise, and empty until initUI or a broadcast sets it.
	 */
	private String firstStart = "";
	/**
	 * Index in mChannelVideoSeries of the video now playing; reset to 0 whenever handleParams
	 * rebuilds the series.
	 */
	private int mPosition = 0;
	private Uri _mUri = null;
	private Uri _mUri_3G = null;
	/**
	 * -1 marks it as unread; handleParams only fills it while it is still -1.
	 */
	private int mDetailActivityType = -1; // 默认类型
	private String mVideotype = "0";
	private Uri mVideoUri; // 本地播放链接
	/**
	 * Compared with Constants.FULL_SCREEN and Constants.WINDOW in initUI to choose the starting
	 * orientation, and forwarded to the player.
	 */
	private int playmode;
	private int percent;

	/**
	 * Element 0 is the video the screen was opened with; fetched pages are appended after it, so
	 * indices line up with mPosition.
	 */
	private List<ChannelVideo> mChannelVideoSeries; // 剧集对象
	String response = null;
	int i = 0;
	/**
	 * Empty means not read yet; the value "yes" makes leaving the screen open SliderActivity
	 * first.
	 */
	private String mNotification = "";

	/**
	 * handleParams must run before initUI, which reads the mChannelVideo, playmode and detail type
	 * it stores; the receiver is registered last, so broadcasts only arrive once the screen is
	 * built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Trace.i("player detail create", "player detail create");

		setContentView(R.layout.activity_detail);
		Trace.i("orientation", "orientation");
		// The screen is locked to portrait next, so initUI lays it out for portrait however the
		// device is held on entry.
		isPortrait = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		handleParams(intent);

		initUI();

		registerReceiver();

		// mTvTitle is looked up inside handleParams, so this relies on the launching intent having
		// extras.
		mTvTitle.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		Trace.i("player detail resume", "player detail resume");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Trace.i("player detail pause", "player detail pause");
		MobclickAgent.onPause(this);
	}

	/**
	 * Unregisters through the no-argument helper below, which skips the call when no receiver was
	 * created.
	 */
	protected void onDestroy() {
		Trace.i("player detail destroy", "player detail destroy");
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Slides the title 1000 pixels to the left over two seconds; the animation has no fill-after,
	 * so the title returns to its place when it ends.
	 */
	protected void onStartAnimation() {
		Animation anim = new TranslateAnimation(0, -1000, 0, 0);
		anim.setDuration(2000);
		mTvTitle.startAnimation(anim);
	}

	/**
	 * Runs for orientation changes this activity handles itself. Landscape hides the header,
	 * content, tabs and banner and lets the player container fill the screen; portrait restores
	 * them, puts the player back at a third of the height and rebuilds the tab isCommentSelected
	 * names, without animation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Trace.i("hengping", "hengping:");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rlBase.setVisibility(View.GONE);
			layoutDetailContent.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mContentContainer.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.select_banner);
			layout.setVisibility(View.GONE);
			mVideoPlayerContainer.setLayoutParams(rlparams);
			Tools.hideStatusBar(this);
			isPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			rlBase.setVisibility(View.VISIBLE);
			layoutDetailContent.setVisibility(View.VISIBLE);
			mContentContainer.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.select_banner);
			layout.setVisibility(View.VISIBLE);
			// Example: a getHeight() of 1920 gives a 640-pixel player area, the same size initUI
			// sets.
			int height = Application56.getHeight() / 3;
			RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			mVideoPlayerContainer.setLayoutParams(rlparams);
			Tools.showStatusBar(this);
			if (isCommentSelected) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("videoinfo", mChannelVideo);
				intent.putExtras(bundle);
				jumpToCommentActivity(intent, false);
			} else {
				Intent intent = initCurrentVideoList();
				jumpToVideoListActivity(intent, false, mDetailActivityType);
			}
			isPortrait = true;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the extras the video list view reads. The start index is one before the playing
	 * video's offset, clamped at 0: mStart 10 with mPosition 2 gives 11, while mStart 0 with
	 * mPosition 0 gives -1, which becomes 0. The same formula is repeated in prepareForPlay,
	 * prepareForPlayByList and the tab click handler.
	 */
	public Intent initCurrentVideoList() {
		Intent intent = new Intent();
		intent
				.putExtra("start",
						(mStart + mPosition - 1 <= 0) ? 0 : (mStart
								+ mPosition - 1));
		intent.putExtra("num", Constants.NUM_VIDEO_PAGE);
		intent.putExtra("month", month);
		intent.putExtra("flvid", mChannelVideo.video_flvid);
		return intent;
	}

	/**
	 * Loads the video and its context from an intent's extras, both for the launching intent and
	 * for action_change_video broadcasts. The series is reset to that single video and the
	 * following page is requested at once. Nothing happens if the intent or its extras are null.
	 */
	public void handleParams(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Like the detail type, taken from the first intent only: action_change_video has none.
				if ("".equals(mNotification)) {
					// A null result also ends this first-read check, since null no longer equals
					// the empty string.
					mNotification = bundle.getString("notification");
				}
				mTvTitle = (MarqueeButton) findViewById(R.id.action_bar_title);
				mChannelVideo = (ChannelVideo) bundle.getSerializable("channelvideo");
				intent_from = bundle.getString("intent_from");	
				if(mDetailActivityType == -1){
					mDetailActivityType = bundle.getInt("detail_type");
				}
				if(mDetailActivityType == Constants.DETAIL_TYPE_WEIBOJIANGHU){
					mTvTitle
					.setText(Tools.getTitlePrefix(mChannelVideo.video_title, "微播江湖"));
				}else{
					mTvTitle
					.setText(mChannelVideo.video_title);
				}
				
				mJsonVideoSet = bundle.getString("json");
				mStart = bundle.getInt("start");
				mChannelVideoSeries = new ArrayList<ChannelVideo>();
				mChannelVideoSeries.add(mChannelVideo);
				// play_type must be present, as equals is called on it. Only type "1" reads a
				// local video_uri; for other types mVideoUri keeps any earlier value, which
				// prepareForPlay still forwards.
				mVideotype = bundle.getString("play_type");
				if (mVideotype.equals("1")) {
					Trace.i("init videoUri", "init videoUri");
					mVideoUri = (Uri) bundle.getParcelable("video_uri");
					Trace.i("mVideoUri", "mVideoUri init"+mVideoUri.toString());
				}
				if (month == null) {
					month = bundle.getString("month");
				}
				// The fetch starts one past mStart because element 0 is already the current video:
				// mStart 5 asks for the page beginning at 6. The callbacks append whatever comes
				// back to the series.
				if (mDetailActivityType == Constants.DETAIL_TYPE_MOMO_RECOMMEND) {
					addPlayListForMoMoRecommend(false, mStart.intValue() + 1,
							Constants.NUM_VIDEO_PAGE);
				} else {
					addPlayList(false, mStart.intValue() + 1,
							Constants.NUM_VIDEO_PAGE, month);
				}
				mStart = bundle.getInt("start");
				mPosition = 0;
				Trace.i("hao", "handleParams detail activity:handle param:mStart:"+mStart+"month:"+month);
				playmode = bundle.getInt("play_mode");
				percent = bundle.getInt("video_percent");	
				Trace.i("hao", "Detail Activity playmode:"+playmode);

			}
		}
	}


	/**
	 * Builds the screen once, after handleParams. With isPortrait still true from onCreate it
	 * picks the starting orientation and warning status from playmode and the network, embeds the
	 * player, shows the comment tab, wires the tab and back buttons and sizes the player to a
	 * third of the screen height. It then adds two tab indicator images under select_banner.
	 */
	private void initUI() {
		// 初始化控件
		mIvSuspendLoad = (ImageView) findViewById(R.id.imgv_suspend_load);
		rlBase = (RelativeLayout) findViewById(R.id.activity_header);
		layoutDetailContent = (LinearLayout) findViewById(R.id.layout_detail_content);
		mContentContainer = (LinearLayout) findViewById(R.id.layout_content);
		mVideoPlayerContainer = (LinearLayout) findViewById(R.id.layout_videoplayer);
		mVideoCover = (LinearLayout) findViewById(R.id.VideoCover);
		if (mVideoCover != null)
			mVideoCover.setVisibility(View.INVISIBLE);
		if (isPortrait) {				
			// 根据网络状况和播放mode，决定首次播放状态和屏幕方向
			if (playmode == Constants.FULL_SCREEN) {
				isPortrait = false;
				if (check2G3GWarnOnly()) {
					firstStart = "first_start";
				} else {
					firstStart = "no";

				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ((playmode == Constants.WINDOW) && (check2G3GNeedWarn() == true)) {
				firstStart = "first_start";
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("videoinfo", mChannelVideo);
			bundle.putInt("detail_type", mDetailActivityType);
			bundle.putSerializable("offline_channel_video", mChannelVideo);
			bundle.putString("intent_from", intent_from);
			Intent intent = new Intent(DetailActivity.this,
					ActivityVideoPlayer.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// DefaultLOGO true leaves video_logo_url out; the player is embedded before the
			// comment view is built.
			prepareForPlay(true);
			Intent intent1 = new Intent();
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtras(bundle);

			Trace.i("hao", "comment mLayoutContainer10");
			// The first comment view is shown without animation; its intent carries the video, the
			// detail type, the offline video and intent_from.
			CommentDetailView cdv = new CommentDetailView(this,
					mContentContainer, intent1);

			Trace.i("hao", "comment mLayoutContainer11");
			cdv.showView(this, null, false);
			mBtnComment = (Button) findViewById(R.id.btn_comment);
			mBtnComment.setOnClickListener(mItemClickListener);
			mBtnVideoSet = (Button) findViewById(R.id.btn_video_set);			
			mBtnVideoSet.setOnClickListener(mItemClickListener);				
			mBtnBack = (Button) findViewById(R.id.action_bar_back);
			mBtnBack.setOnClickListener(mItemClickListener);
			int height = Application56.getHeight() / 3;
			RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			mVideoPlayerContainer.setLayoutParams(rlparams);
		} else {
			rlBase.setVisibility(View.GONE);
			layoutDetailContent.setVisibility(View.GONE);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.select_banner);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度
		// Uses the shorter side, so each indicator is half the portrait width even if the metrics
		// are read in landscape: a 1080 by 1920 display gives 540 pixels per indicator.
		if (width > height)
			width = height;
		// Index 0 marks the comment tab and index 1 the video set tab; ItemClickListener swaps
		// their backgrounds.
		mIvSelectBanner = new ImageView[2];
		for (int i = 0; i < mIvSelectBanner.length; i++) {
			if (mIvSelectBanner[i] == null) {
				mIvSelectBanner[i] = new ImageView(this);
			}
			if (i == 0) {
				mIvSelectBanner[i]
						.setBackgroundResource(R.drawable.tab_top_selected);
			} else {
				mIvSelectBanner[i]
						.setBackgroundResource(R.drawable.tab_top_unselected);
			}
			layout.addView(mIvSelectBanner[i],
					new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * 跳转到评论界面
	 */
	void jumpToCommentActivity(Intent intent,boolean needAnimation) {
		// 展示detail_content 布局
		View curView = mContentContainer.getChildAt(0);
		// Replaces whatever the content container holds with a new CommentDetailView. It uses
		// push_right animations where the video list switch uses push_left ones, and hands the in
		// animation to showView together with needAnimation.
		Animation mAnimation_out = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		if (curView != null) {
			curView.startAnimation(mAnimation_out);
		}
		if (mContentContainer != null) {
			mContentContainer.removeAllViews();
		}
		Trace.i("hao", "comment mLayoutContainer10");
		commentView = new CommentDetailView(this, mContentContainer,
				intent);

		Trace.i("hao", "comment mLayoutContainer11");
		Animation mAnimation_in = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		commentView.showView(this, mAnimation_in,needAnimation);
	}
	/**
	 * 跳转到视频列表界面
	 */
	void jumpToVideoListActivity(Intent intent, boolean needAnimation,
                                 int detailType) {
		// 展示 videolist布局
		try {
			// Hides the soft keyboard before the list replaces the comment view; getCurrentFocus()
			// returns null when no view has focus, and the catch absorbs that so the switch still
			// goes ahead.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The container must already hold a view here, since curView is animated directly.
		View curView = mContentContainer.getChildAt(0);
		Animation mAnimation_out = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		curView.startAnimation(mAnimation_out);

		if (mContentContainer != null) {
			mContentContainer.removeAllViews();
		}

		// 跳转
		if (detailType == Constants.DETAIL_TYPE_MOMO_RECOMMEND) {
			videoListView = new MomoListShowView(this,
					mContentContainer, intent);
		} else {
			videoListView = new VideoListShowView(this,
					mContentContainer, intent);
		}

		Trace.i("hao", "comment mLayoutContainer11");

		Animation mAnimation_in = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		videoListView.showView(this, mAnimation_in,needAnimation);
	}

	/**
	 * Restores the paused position from a VideoView retained across a configuration change when
	 * one exists; otherwise starts playback through initVideo, provided a video is set.
	 */
	private void initVideoView() {
		Trace.i("initVideoView", "initVideoView");
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			if (mChannelVideo != null) {
				initVideo();
			}
		} else {
			VideoView tempView = (VideoView) data;
			mPositionWhenPaused = tempView.mPositionPlayed;
			Trace.i("mPositionWhenPaused", "mPositionWhenPaused:"
					+ mPositionWhenPaused);
		}
	}

	/**
	 * Chooses how to play by connection type. No connection shows a network error. Mobile either
	 * asks through showDialog_play while the net2G3G setting (default true) is on, or launches
	 * ActivityVideoPlayer as its own screen. Wi-Fi embeds the player through prepareForPlay. Any
	 * other type does nothing.
	 */
	private void initVideo() {
		int type = Tools.getAPNType(this);
		if (type == Tools.NOTCONNECT) {
			Toast.makeText(DetailActivity.this,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (type == Tools.MOBILE) {
			boolean isShow = getSharedPreferences("setting",
					MODE_PRIVATE).getBoolean("net2G3G", true);
			if (isShow)
				showDialog_play();
			else {
				Intent intent = new Intent(DetailActivity.this,
						ActivityVideoPlayer.class);
				Bundle bundle = new Bundle();
				// An empty flvid means there is no playable address, so only a toast is shown.
				if (!"".equals(mChannelVideo.video_flvid)) {
					bundle.putString("play_type", "0");
					bundle.putString("flv_id", mChannelVideo.video_flvid);
					bundle.putString("JsonOb", object.toString());
					bundle.putSerializable("offline_channel_video", mChannelVideo);
					bundle.putString("intent_from", intent_from);
					intent.putExtras(bundle);
					DetailActivity.this.startActivity(intent);
				} else {
					Toast
							.makeText(DetailActivity.this, "暂时没有播放地址！",
									Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else if (type == Tools.WIFI) {
			prepareForPlay(true);
		}
	}

	/**
	 * Starts ActivityVideoPlayer inside the top container for mChannelVideo, passing its play,
	 * share and offline data, the series position and the status held in firstStart. With
	 * DefaultLOGO false, the large picture is sent as video_logo_url. When no video is set it
	 * shows a toast and leaves the container as it was.
	 */
	private void prepareForPlay(boolean DefaultLOGO) {
		Intent intent = new Intent(DetailActivity.this,
				ActivityVideoPlayer.class);
		Bundle bundle = new Bundle();
		if (mChannelVideo != null) {
			bundle.putString("play_type", mVideotype);
			if (!DefaultLOGO)
				bundle.putString("video_logo_url", mChannelVideo.video_bpic);
			// 为使视频离线化完善，传递给离线缓存上需要的参数
			if (mChannelVideo.video_pic != null) {
				bundle.putString("video_pic", mChannelVideo.video_pic);
				Trace
				.d(
						"offline",
						"首页或者剧集列表点击条目后，传递给离线缓存的视频缩略图地址 ："
								+ mChannelVideo.video_pic);
			}
			bundle.putSerializable("offline_channel_video", mChannelVideo);
			bundle.putString("intent_from", intent_from);
			bundle.putString("flv_id", mChannelVideo.video_flvid);
			bundle.putString("video_title", mChannelVideo.video_title);
			bundle.putString("player_introduce", mChannelVideo.video_introduce);
			bundle.putString("JsonOb", mChannelVideo.json);
			bundle.putString("json", mJsonVideoSet);
			bundle.putInt("play_mode", playmode);
			bundle.putInt("video_percent", percent);	
			// 分享需要的视频信息
			bundle.putString("share_web_url", mChannelVideo.video_weburl);
			bundle.putString("share_pic_url", mChannelVideo.video_picurl);
			if (mVideoUri != null) {
				bundle.putParcelable("video_uri", mVideoUri);
			}
			bundle.putString("status", firstStart);
			intent.putExtras(bundle);
			intent.putExtra(
					"start",
					(mStart + mPosition - 1 <= 0) ? 0 : (mStart + mPosition - 1));
			intent.putExtra("num", Constants.NUM_VIDEO_PAGE);
			intent.putExtra("month", month);
			intent.putExtra("flvid", mChannelVideo.video_flvid);
			intent.putExtra("detail_type", mDetailActivityType);
			mIvSuspendLoad.setVisibility(View.INVISIBLE);
			// Reusing the same id with FLAG_ACTIVITY_CLEAR_TOP makes LocalActivityManager finish
			// any earlier embedded player and start a new one, whose window is then placed in the
			// emptied container.
			mVideoPlayerContainer.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mVideoPlayerContainer.addView(getLocalActivityManager()
					.startActivity(ActivityVideoPlayer.class.getSimpleName(),
							intent).getDecorView());
			mVideoPlayerContainer.setVisibility(View.VISIBLE);
		} else {
			Toast
					.makeText(DetailActivity.this, "暂时没有播放地址！",
							Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Works like prepareForPlay but takes the video fields from the series entry at position,
	 * always as play_type "0", and sets status only when isFirstStart is true. The offline video
	 * and the flvid extra still come from mChannelVideo, which the receiver updates before calling
	 * with a new position; position must be a valid index into the series.
	 */
	private void prepareForPlayByList(int position, boolean isFirstStart) {
		Intent intent = new Intent(DetailActivity.this,
				ActivityVideoPlayer.class);
		Bundle bundle = new Bundle();
		if (mChannelVideoSeries != null && mChannelVideoSeries.size() > 0) {
			// firstStart keeps this value afterwards, so a later prepareForPlay call sends it too
			// unless it is reset first.
			if (isFirstStart) {
				firstStart = "first_start";
				bundle.putString("status", firstStart);
			}

			bundle.putString("play_type", "0");
			bundle
			.putString("flv_id", mChannelVideoSeries.get(position).video_flvid);
			bundle.putString("JsonOb",
					mChannelVideoSeries.get(position).json);
			bundle.putString("video_title",
					mChannelVideoSeries.get(position).video_title);
			bundle.putString("player_introduce",
					mChannelVideoSeries.get(position).video_introduce);
			bundle.putString("share_web_url",
					mChannelVideoSeries.get(position).video_weburl);
			bundle.putString("share_pic_url",
					mChannelVideoSeries.get(position).video_picurl);
			// 为使视频离线化完善，跟随轮播，传给服务的视频缩略图
			String video_pic = mChannelVideoSeries.get(position).video_pic;
			if (video_pic != null) {
				bundle.putString("video_pic", mChannelVideoSeries.get(position).video_pic);
				Trace
				.d(
						"offline",
						"轮播后，传递给离线缓存的视频缩略图地址 ："
								+ mChannelVideoSeries.get(position).video_pic);
			}
			bundle.putInt("play_mode", playmode);
			if (mVideoUri != null) {
				bundle.putParcelable("video_uri", mVideoUri);
			}
			bundle.putSerializable("offline_channel_video", mChannelVideo);
			bundle.putString("intent_from", intent_from);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent
			.putExtra(
					"start",
					(mStart + mPosition - 1 <= 0) ? 0 : (mStart
							+ mPosition - 1));
			intent.putExtra("num", Constants.NUM_VIDEO_PAGE);
			intent.putExtra("month", month);
			intent.putExtra("flvid", mChannelVideo.video_flvid);
			intent.putExtra("detail_type", mDetailActivityType);
			mVideoPlayerContainer.removeAllViews();
			mVideoPlayerContainer.addView(getLocalActivityManager()
					.startActivity(ActivityVideoPlayer.class.getSimpleName(),
							intent).getDecorView());
			mVideoPlayerContainer.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(DetailActivity.this, "暂时没有播放地址！",
					Toast.LENGTH_SHORT).show();
			return;
		}

	}

	/**
	 * Back empties both containers, which takes the embedded player's window off screen, and then
	 * leaves through jumpOrFinish; super is still called for every key, Back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mVideoPlayerContainer.removeAllViews();
			mContentContainer.removeAllViews();
			jumpOrFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A screen opened with notification "yes" starts SliderActivity with NEW_TASK and CLEAR_TOP
	 * before finishing; otherwise it only finishes.
	 */
	private void jumpOrFinish() {
		if (mNotification != null && "yes".equals(mNotification)) {
			Intent intent = new Intent();
			intent.setClass(DetailActivity.this, SliderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Both buttons have empty listeners, so either one only closes the dialog and no playback
	 * starts from it.
	 */
	public void showDialog_play() {
		new AlertDialog.Builder(DetailActivity.this).setTitle(
				R.string.updateTip).setMessage(
				getResources().getString(R.string.netStatus_play)).setPositiveButton(
				R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Requests one page of MOMO recommended videos beginning at start and, in the callback,
	 * appends the parsed list to the series, which extends how far next-video broadcasts can step.
	 */
	private void addPlayListForMoMoRecommend(boolean isKept, int start,
                                             int num) {
		String commendUrl = ProtocolManager.getMOMORecommendUrl(this, start,
				num);
		ResourceManager.getJSONObject(this, commendUrl, isKept,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						List<ChannelVideo> channelVideos = JsonParser
								.parserChannelVideosByJsonArray(json);
						mChannelVideoSeries.addAll(channelVideos);
					}
				});
	}

	/**
	 * Works the same way for the month listing; a JSONException while parsing is printed and
	 * nothing is appended.
	 */
	private void addPlayList(boolean isKept, int start, int num, String month) {
		String commendUrl = ProtocolManager.getCZWBJHVideoDataUrl(this, month,
				start, num);
		ResourceManager.getJSONObject(this, commendUrl, isKept,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						try {
							List<ChannelVideo> channelVideos = JsonParser
									.parserChannelVideos(json);
							mChannelVideoSeries.addAll(channelVideos);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 评论/剧集标签切换上色和显示对应内容
	 */
	class ItemClickListener implements View.OnClickListener {

		/**
		 * Each tab button acts only when its tab is not already shown, so repeated taps neither
		 * rebuild the view nor replay the animation, and isCommentSelected is flipped after the
		 * switch. The back button empties both containers and calls jumpOrFinish, like the Back
		 * key handler.
		 */
		public void onClick(View v) {
			if (v == mBtnComment) {
				if (!isCommentSelected) {
					mIvSelectBanner[0]
							.setBackgroundResource(R.drawable.tab_top_selected);
					mIvSelectBanner[1]
							.setBackgroundResource(R.drawable.tab_top_unselected);
					mBtnComment.setTextColor(getResources().getColor(
							R.color.text_color_channel_operation_bar));
					mBtnVideoSet.setTextColor(getResources().getColor(
							R.color.text_color_content));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("videoinfo", mChannelVideo);
					bundle.putInt("detail_type", mDetailActivityType);
					intent.putExtras(bundle);
					jumpToCommentActivity(intent, true);
					isCommentSelected = true;
				}
			} else if (v == mBtnVideoSet) {
				if (isCommentSelected) {
					mIvSelectBanner[0]
							.setBackgroundResource(R.drawable.tab_top_unselected);
					mIvSelectBanner[1]
							.setBackgroundResource(R.drawable.tab_top_selected);
					mBtnComment.setTextColor(getResources().getColor(
							R.color.text_color_content));
					mBtnVideoSet.setTextColor(getResources().getColor(
							R.color.text_color_channel_operation_bar));
					Intent intent = new Intent();
					intent.putExtra("json", mJsonVideoSet);
					intent
							.putExtra(
									"start",
									(mStart + mPosition - 1 <= 0) ? 0
											: (mStart + mPosition - 1));
					intent.putExtra("num", Constants.NUM_VIDEO_PAGE);
					intent.putExtra("month", month);
					intent.putExtra("flvid", mChannelVideo.video_flvid);
					intent.putExtra("detail_type", mDetailActivityType); 
					jumpToVideoListActivity(intent, true,mDetailActivityType);
					isCommentSelected = false;
				}
			} else if (v == mBtnBack) {
				mVideoPlayerContainer.removeAllViews();
				mContentContainer.removeAllViews();
				jumpOrFinish();

			}
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles the player and share broadcasts listed in registerReceiver; it is registered without
	 * a handler, so onReceive runs on the main thread and can touch the views directly.
	 */
	class VideoBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_next_video")) {
				// At the last entry the current video is replayed with status first_start. This
				// also happens while the next page has not been appended yet, since the series
				// then holds only the current video.
				if (mPosition >= (mChannelVideoSeries.size() - 1)) {
					Toast.makeText(DetailActivity.this, "已经播放到最后一个",
							Toast.LENGTH_SHORT).show();
					prepareForPlayByList(mPosition, true);
				} else {
					Trace.i("next_video",
							"next_video,mPosition:" + mPosition
									+ "next video:"
									+ mChannelVideoSeries.get(mPosition + 1).video_title);
					mPosition += 1;

					mChannelVideo = mChannelVideoSeries.get(mPosition);
					if(mDetailActivityType == Constants.DETAIL_TYPE_WEIBOJIANGHU){
						mTvTitle
						.setText(Tools.getTitlePrefix(mChannelVideo.video_title, "微播江湖"));
					}else{
						mTvTitle
						.setText(mChannelVideoSeries.get(mPosition).video_title);
					}									
					prepareForPlayByList(mPosition, false);
					// 播放到列表末尾时继续加载后续视频
					if (mPosition == mChannelVideoSeries.size() - 1) {
						// Keeps offsets aligned: entry mPosition is item mStart + mPosition, so
						// the next page begins one past it. Example: mStart 5 with a first page of
						// 3 gives entries for items 5 to 8, and reaching position 3 requests from
						// 9.
						if (mDetailActivityType == Constants.DETAIL_TYPE_MOMO_RECOMMEND) {
							addPlayListForMoMoRecommend(false, mStart
									.intValue()
									+ mPosition + 1, Constants.NUM_VIDEO_PAGE);
						} else {
							addPlayList(false,
									mStart.intValue() + mPosition + 1,
									Constants.NUM_VIDEO_PAGE, month);
						}
					}
				}
			} else if (action.equals("action_set_portrait")) {
				// Only requests the orientation; the layout itself changes in
				// onConfigurationChanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else if (action.equals("action_set_landscape")) {
				Trace.i("Receive landscape change", "receive landscape change");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (action.equals("action_change_video")) {
				Trace.i("broadcast handleParams", "broadcast handleParams:");
				// The play mode is saved because handleParams overwrites it from the broadcast
				// extras. In landscape the saved mode is kept; in portrait the new video plays in
				// a window.
				int mode = playmode;
				// handleParams resets the series to the new video alone, sets mPosition back to 0
				// and refetches the following page. The detail type, month and notification keep
				// their first values because they are only read when unset.
				handleParams(intent);				
				if (!isPortrait) {
					playmode = mode;
				}else{
					playmode = Constants.WINDOW;
				}
				if (check2G3GWarnOnly()) {
					firstStart = "first_start";
				} else {
					firstStart = "no";
				}
				// false sends the video's large picture as video_logo_url.
				prepareForPlay(false);
				// The comment tab is left as it is; only a video list that is on screen is rebuilt
				// around the new video.
				if (!isCommentSelected) {
					Intent intentSend = initCurrentVideoList();
					jumpToVideoListActivity(intentSend, false, mDetailActivityType);
				}
			} else if (action.equals("detail_parent_back")) {
				mVideoPlayerContainer.removeAllViews();
				mContentContainer.removeAllViews();
				jumpOrFinish();
			} else if (action.equals("show_comment_no_more_toast")) {
				// Suppressed in landscape, where the comment area is hidden.
				if (isPortrait)
					showToast("没有更多评论");
			} else if (action.equals("renren_share_success")) {
				Toast.makeText(DetailActivity.this,
						getResources().getString(R.string.share_success),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("renren_share_failed")) {
				Toast.makeText(DetailActivity.this,
						getResources().getString(R.string.share_lose),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("share_sina_success")) {
				Toast.makeText(
						DetailActivity.this,
						Preference.getPreferenceInfo("sdk", DetailActivity.this,
								"sina_nick")
								+ getResources().getString(R.string.share_success),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("share_qzone_success")) {
				Toast.makeText(
						DetailActivity.this,
						Preference.getPreferenceInfo("sdk", DetailActivity.this,
								"qzone_nick")
								+ getResources().getString(R.string.share_success),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("sina_token_expired")) {
				Toast.makeText(DetailActivity.this, "新浪微博授权过期，重新授权",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 注册广播
	 */
	protected void registerReceiver() {
		// Overloads Context.registerReceiver with no arguments; the calls below go to the platform
		// versions. Every action added here has a branch in onReceive, and an action left out of
		// the filter never reaches it.
		mVideoBroadcastReceiver = new VideoBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_next_video");
		filter.addAction("action_set_portrait");
		filter.addAction("action_set_landscape");
		filter.addAction("action_change_video");
		filter.addAction("detail_parent_back");
		filter.addAction("show_comment_no_more_toast");
		filter.addAction("renren_share_failed");
		filter.addAction("renren_share_success");
		filter.addAction("share_sina_success");
		filter.addAction("share_qzone_success");
		filter.addAction("sina_token_expired");
		// From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps are not delivered; earlier versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mVideoBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mVideoBroadcastReceiver, filter);
		}
	}

	/**
	 * 注销广播
	 */
	protected void unregisterReceiver() {
		// The null check covers a destroy that had no prior registration.
		if (mVideoBroadcastReceiver != null)
		unregisterReceiver(mVideoBroadcastReceiver);
	}
	/**
	 * True when the net2G3Gwarn setting (default true) is on and the network is cellular, or when
	 * there is no network at all, whatever the setting. initUI uses it for window mode.
	 */
	boolean check2G3GNeedWarn() {
		Tools.NetType netType = Tools.getNetType(this);
		boolean flag = getSharedPreferences("setting", MODE_PRIVATE)
				.getBoolean("net2G3Gwarn", true);
		return (flag && netType == Tools.NetType.CELLULAR) || netType == Tools.NetType.NONE;
	}

	/**
	 * Like check2G3GNeedWarn without the no-network case, so it returns false with no connection;
	 * used for a full-screen start and for video changes.
	 */
	boolean check2G3GWarnOnly() {
		Tools.NetType netType = Tools.getNetType(this);
		boolean flag = getSharedPreferences("setting", MODE_PRIVATE)
				.getBoolean("net2G3Gwarn", true);
		return flag && netType == Tools.NetType.CELLULAR;
	}

}
