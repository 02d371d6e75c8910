/*
 * Plays one video, either streamed after resolving stream URLs for a flv id (play_type "0") or
 * from a local or cached file (play_type "1" or "4") whose playable range is capped by how much of
 * it is on disk. When the intent carries status "first_start" nothing is loaded until the play
 * control is tapped, which runs prepareDataForPlay; otherwise loading starts in onCreate, and
 * onPrepared hands over to continueplay, which either plays or stops on a paused frame. A
 * background Runnable posts PROGRESS_CHANGED to the main-thread Handler every 800 ms while
 * isplaying holds, and setProgress uses those ticks to move the seek bar and to pause at the
 * cached end. Portrait and landscape each have their own controller set, and mSeekBar is swapped
 * between two widgets on every view switch, carrying its state over. Broadcast receivers react to
 * headset unplugging, download progress, network changes and share requests, and a bound offline
 * service queues downloads.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.data.DataHelper;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.service.IOfflineService;
import com.sylera.verticalclient.service.ServiceOffline;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.ShareToOther;
import com.sylera.verticalclient.util.ShareToRenren;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.VVStatisticUtil;
import com.sylera.verticalclient.view.DropDownPlayerView;
import com.sylera.verticalclient.view.DropDownShareView;
import com.sylera.verticalclient.view.SeekBarnew;
import com.sylera.verticalclient.view.VideoView;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoPlayer extends Activity {

	private VideoView mVideoView = null;
	private Uri mUri = null;
	/**
	 * Fallback stream URL taken from the "qqvga" entry of the resolved file list; onError switches
	 * to it when the media server dies, and setUri2 uses it when the preferred URL is missing or
	 * the network type is neither of the two preferred ones.
	 */
	private Uri mUri_3G = null;
	/**
	 * Player mode from the "play_mode" extra, compared against Constants.WINDOW, FULL_SCREEN and
	 * FULL_SCREEN_ALWAYS; FULL_SCREEN_ALWAYS locks landscape, hides several buttons, turns off
	 * autoplay of the next video and makes completion or back finish the activity.
	 */
	private int playmode = 0;
	protected List<ChannelVideo> mChannelVideos = new ArrayList<ChannelVideo>();
	private String mFlvid = null;
	private String mPlayerPic = null;
	/**
	 * Position in ms saved by onPause, with -1 meaning none; onResume seeks back to it and resets
	 * it to -1 only on its non-interrupted path, and onStop copies it into mPositionwhenstoped.
	 */
	private int mPositionWhenPaused = -1;
	private SeekBar mSeekBar = null;
	// 总时间
	private TextView mDurationTextView = null;
	// 已播放时间
	private TextView mPlayedTextView = null;
	// 小窗口总时间
	private TextView mTvSmallDuration;
	// 小窗口已播放时间
	private TextView mTvSmallPlayed;
	private String mPlayerSize;// 离线缓存的视频大小
	private String mPlayertitle;// 播放器标题
	private String mIntroduce;

	private UpdateReceiver _mUpdateReceiver;
	/**
	 * True until the user first taps play when the activity was opened with status "first_start".
	 * While true no video is loaded, hideControllerDelay does nothing and onStart leaves the seek
	 * bar disabled; OnPlayButtonClick clears it after calling prepareDataForPlay.
	 */
	private boolean isFirstStart = true;
	private boolean isFullScreen = false;// 当前状态
	/**
	 * Arguments to setVideoScale; they share values with the Handler message codes below but are
	 * not sent as messages.
	 */
	private final static int SCREEN_FULL = 0;
	private final static int SCREEN_DEFAULT = 1;
	/**
	 * Handler message that retries playback after a recoverable error; onError posts it after 500
	 * ms and OnPlayButtonClick posts it at once.
	 */
	private final static int RESUME_FROM_ERROR = 5;
	private GestureDetector mGestureDetector = null;
	/**
	 * Set in onPrepared; until then single taps fall through the gesture listener, so the controls
	 * cannot be toggled before a video is ready.
	 */
	private boolean mIsGestureAccepted = false;
	/**
	 * Message codes for myHandler: PROGRESS_CHANGED comes from MyupdateThread and the seek
	 * buttons, HIDE_CONTROLER from the delayed-hide helpers, and PLEACE_CACHE and
	 * PLEACE_CACHE_PLAY_LATER from setProgress when playback reaches the cached end.
	 */
	private final static int PROGRESS_CHANGED = 0;
	private final static int HIDE_CONTROLER = 1;
	private final static int SHOW_COVER = 2;
	protected final static int PLEACE_CACHE = 3;
	private final static int PLEACE_CACHE_PLAY_LATER = 4;
	private final static int PLAY_START = 6;
	/**
	 * Delay in ms before hideControllerDelay hides the controls; releasing the seek bar uses a
	 * shorter 3500 ms delay instead.
	 */
	private final static int TIME = 6000;
	private boolean isControllerShow = true;
	public boolean isPaused = true;
	private boolean mDragging = false;
	/**
	 * Shared buffer for showtime; mFormatter writes into it, so it has to be cleared before every
	 * format call.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	// 播放器控制按钮
	private ImageButton mBtnBack, mBtnFor, mBtnRew, mSoundButton,
			mAdjustButton, mBtnReduce, mBtnSmallEnlarge;
	// 全屏非全屏控制条和标题栏
	private View mPlayerControlerView, mPlayerHeaderView,
			mSmallPlayerControlerView, mSmallPlayerHeaderView;
	// 播放器底部控制条按钮
	private ImageButton mPlayButton, mSmallPlayButton;
	// 播放界面显示控件
	private TextView mVideoTitle;
	// 播放器盖层
	private LinearLayout mPlayerCover, mDefaultplay;
	// 返回播放页面
	private LinearLayout mBeforePlay;
	private ImageButton mBtnBackBeforePlay;
	// 音量控制
	private AudioManager mAudioManager = null;
	private SeekBarnew mSeekBarVolume = null;
	private LinearLayout mLayoutVolume;
	private int maxVolume = 0;
	private int currentVolume = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private boolean isSoundShow = true;
	private boolean isShareShow = true;
	private boolean isSilent = false;
	private boolean isPortrait = true;
	/**
	 * Percent of a still-downloading local file that is on disk, first from the "video_percent"
	 * extra, then raised by the "com.56.update" broadcast or set to 100 by "complete"; setProgress
	 * and the seek controls treat it as the playable limit when isloading is 1.
	 */
	private int mDownloadFilepercent = 0;
	private ItemClickListener mItemClickListener = new ItemClickListener();
	private boolean isAutomatic = true;
	private ArrayList<HashMap<String, Object>> mPlayList = new ArrayList<HashMap<String, Object>>();
	private String mJsonChannelVideo = "";
	/**
	 * Filled by onStop for online types from mPositionWhenPaused while it is still negative.
	 */
	private int mPositionwhenstoped = -1;
	private int mPlayedtime = -1;
	/**
	 * Position to seek to after the next prepare; RESUME_FROM_ERROR sets it 10 s before the error
	 * point, and continueplay seeks there whenever it is not negative.
	 */
	private int _playedtime2 = -1;
	/**
	 * Gate for progress updates: MyupdateThread loops only while it is true, and changePlayStatus
	 * refuses to play while it is false. setProgress clears it at the cached end, and dragging,
	 * onPause and onDestroy clear it; seek releases, rewind, onResume and normal ticks set it
	 * again.
	 */
	boolean isplaying = true;
	boolean _flag = true;
	/**
	 * One Runnable shared by every progress thread; each new Thread(update_bar) starts another
	 * loop over it, and its thread field keeps only the most recently started one.
	 */
	private MyupdateThread update_bar = new MyupdateThread();
	/**
	 * Marks playback as stopped by a lifecycle or network event; continueplay then ends on a
	 * paused frame instead of playing and clears it again.
	 */
	public boolean mStop = false;
	public boolean mIsSurfaceDestroy = false;
	/**
	 * Playback position in ms at the last recoverable error, or -1; onPrepared clears it, and
	 * OnPlayButtonClick retries through RESUME_FROM_ERROR while it is above 1.
	 */
	private int pos_error = -1;
	/**
	 * True when a seek bar drag paused a playing video; the drag release or onSeekComplete
	 * restarts playback and clears it.
	 */
	private boolean seekpause = false;
	/**
	 * Percent of a finished local file that is usable, from the "video_percent" extra when
	 * isloading is 0; 100 makes the whole duration playable.
	 */
	private int mCompeletesize;
	/**
	 * Timestamps in ms for throttling the forward button: seektime is the current press, seektime2
	 * the last press that actually sought.
	 */
	private long seektime;
	private long seektime2 = 0;
	/**
	 * Number of forward presses collected while seeking was throttled; the next accepted press
	 * jumps count times 15 s and resets it to 1.
	 */
	private int count = 1;
	/**
	 * False from a drag-seek or forward jump until onSeekComplete fires; while false, another drag
	 * snaps back to where it began and forward presses only add to count.
	 */
	boolean seek = true;
	private String mid;
	private String web_url;
	private String pic_url;
	private List<ChannelVideo> mChannelVideoList;
	private int mChannelPosition;
	private int mPosition;
	private int position;
	private int mPercent;
	private SharedPreferences mSettingPreference;

	/**
	 * 1 when the download row for this id carries the in-progress status string, else 0; set by
	 * isLoading and used by setProgress to pick mDownloadFilepercent or mCompeletesize as the
	 * limit.
	 */
	private int isloading;

	private int _duration;
	private int seekprogress, seekbegin;
	private boolean defaultQqvga;
	private String intent_from;
	private String mOfflineTitle;
	private IOfflineService mIOfflineService;
	private ChannelVideo mOfflineVideo;

	private TextView mTvloading;
	public JSONArray mUrlArray;

	private DropDownPlayerView mDropdownPlayerView;
	private DropDownShareView mDropdownShareView;
	private ImageButton mVideoSetPickerBtn;
	private ImageButton mSharePickerBtn;
	private ImageButton mDownloadButton, mSmallDownloadButton;

	private String mSeriesFlvid;
	private String mVideoType;
	private AlertDialog dialognew;

	/**
	 * Cleared in onCreate just before the headset receiver is registered; the receiver uses it to
	 * turn the first unplugged report into a no-op.
	 */
	private boolean isErjiInsert = false;

	// 耳机广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
		// once. With no headset plugged in, that first state 0 only sets isErjiInsert; any later
		// state 0 pauses the video and shows the paused icons, so only a real unplug pauses.
		@Override
		public void onReceive(Context context, Intent intent) {
			// State 1 marks a headset as plugged in.
			if (intent.getIntExtra("state", 0) == 1) {
				isErjiInsert = true;
			} else if (intent.getIntExtra("state", 0) == 0) {
				if (isErjiInsert == true) {
					mVideoView.pause();
					// 播放暂停控制条改为返回播放按钮
					mPlayButton.setImageResource(R.drawable.btnretry);
					mSmallPlayButton
							.setImageResource(R.drawable.btn_movie_details_play);
					mIvSuspendPlay.setVisibility(View.VISIBLE);
					isPaused = true;
				} else {
					isErjiInsert = true;
				}
			}
		}
	};
	/**
	 * Connection to ServiceOffline; mIOfflineService stays null until the bind completes and after
	 * a disconnect, and the download buttons call offlineAdd on it.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIOfflineService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIOfflineService = IOfflineService.Stub.asInterface(service);
		}
	};

	/**
	 * Mirrors the "play_guide" preference; setLandView reloads it and the guide confirm button
	 * sets it, while continueplay and the enlarge button read it to decide whether playback waits
	 * for the guide.
	 */
	private boolean hasGuided = false;

	/**
	 * Created on the main thread together with the activity, so every message, including
	 * PROGRESS_CHANGED posted from MyupdateThread, is handled on the UI thread where the views may
	 * be touched.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				setProgress();
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			case SHOW_COVER:
				mPlayerCover.setVisibility(View.VISIBLE);
				break;
			case PLEACE_CACHE:
				Toast.makeText(
						ActivityVideoPlayer.this,
						ActivityVideoPlayer.this.getResources().getString(
								R.string.pleasecache1), Toast.LENGTH_SHORT)
						.show();
				break;
			case PLEACE_CACHE_PLAY_LATER:
				Toast.makeText(
						ActivityVideoPlayer.this,
						ActivityVideoPlayer.this.getResources().getString(
								R.string.pleasecache), Toast.LENGTH_SHORT)
						.show();
				break;
			case RESUME_FROM_ERROR:
				// Only online videos re-request their URLs here; setUri2 then sets a new URI and
				// the following onPrepared runs continueplay, which seeks to _playedtime2.
				// Example: an error at 95000 ms gives _playedtime2 = 85000, so playback resumes 10
				// s earlier; an error at or before 10000 ms leaves _playedtime2 unchanged.
				if (mVideoType.equals("0")) {
					setUri2(mFlvid);
				}
				if (pos_error > 10000) {
					_playedtime2 = pos_error - 10000;
				}
				break;
			case PLAY_START:
				mVideoView.start();
				mPlayButton.setEnabled(true);
				mSmallPlayButton.setEnabled(true);
				break;
			// Literal codes without a named constant: 7 hides the controls like HIDE_CONTROLER,
			// and 10 and 11 show the same share-success toast.
			case 7:
				hideController();
				break;
			case 10:
				Toast.makeText(ActivityVideoPlayer.this, "分享成功~",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(ActivityVideoPlayer.this, "分享成功~",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	IWXAPI weixinApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_videoplayer);
		Application56.mInterupt = false;
		registerReceiver();
		// False means the intent did not carry status "first_start", so the video is prepared
		// right away further down.
		isFirstStart = handleParams();
		isAutomatic = getSharedPreferences("play_settings", Context.MODE_PRIVATE).getBoolean("isautoplay", true);
		initUI();
		mAdjustButton.setBackgroundResource(isAutomatic ? R.drawable.btn_automatic_already : R.drawable.btn_automatic);

		// FULL_SCREEN_ALWAYS forces landscape, hides the reduce, download, autoplay, share and
		// series buttons and turns autoplay off for this screen only, without saving it.
		if (playmode == Constants.FULL_SCREEN_ALWAYS) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isPortrait = false;
			mBtnReduce.setVisibility(View.INVISIBLE);
			mDownloadButton.setVisibility(View.INVISIBLE);
			mAdjustButton.setVisibility(View.INVISIBLE);
			mSharePickerBtn.setVisibility(View.INVISIBLE);
			mVideoSetPickerBtn.setVisibility(View.INVISIBLE);
			isAutomatic = false;
		} else if (playmode == Constants.FULL_SCREEN) {
			isPortrait = false;
		}

		// Runs again from onPrepared and from the VideoView size-change callback once the video's
		// size is known.
		setVideoScale(SCREEN_FULL);

		// Without the first-start gate the data is loaded at once and the bottom bar stays hidden
		// until onPrepared shows the controls.
		if (!isFirstStart) {
			mIvSuspendPlay.setVisibility(View.INVISIBLE);
			prepareDataForPlay();
			hideMainController();
		}
		initVolumebar();
		initControllers();
		initVideoView();
		initServiceBinder();

		// First start: taps are ignored, the seek bar, forward and rewind are locked, and the
		// controls show the paused icons until OnPlayButtonClick unlocks them.
		if ((true == isFirstStart)) {
			stopGesture();
			mSeekBar.setEnabled(false);
			DoPause();
			lockController();
			doShowController();
		}

		// Assigned here, after the listeners are set up; UpdateReceiver and ItemClickListener only
		// read it when they fire, after onCreate has returned.
		mSettingsSharedPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		// Reset right before registering, so the sticky headset state delivered on registration is
		// judged from a clean flag.
		isErjiInsert = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(receiver, filter);
	}

	/**
	 * Only called for changes the activity handles itself; the screen size is refreshed first
	 * because setVideoScale reads it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenSize();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setVideoScale(SCREEN_FULL);
			Tools.hideStatusBar(this);
			Trace.i("portraitView4", "portraitView4");
			setLandView();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Tools.showStatusBar(this);
			setPortraitView();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies the intent extras into fields and decides the start mode: it returns true only when
	 * "status" is "first_start", in which case the logo is loaded into the load overlay and both
	 * overlays are shown; otherwise both are hidden. It also binds the two suspend overlays, which
	 * later code expects to exist.
	 */
	private boolean handleParams() {
		boolean result = true;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		mOfflineVideo = (ChannelVideo) bundle
				.getSerializable("offline_channel_video");
		
		intent_from = bundle.getString("intent_from");
		String status = bundle.getString("status");

		playmode = bundle.getInt("play_mode");
		mJsonChannelVideo = bundle.getString("json");
		mFlvid = bundle.getString("flv_id");
		mPlayertitle = bundle.getString("video_title");
		mIntroduce = bundle.getString("player_introduce");
		web_url = bundle.getString("share_web_url");
		pic_url = bundle.getString("share_pic_url");
		mPlayerPic = bundle.getString("video_pic");
		Trace.d("offline", "ActivityVideoPlayer获取到的传递进来的视频缩略图为（传递给离线缓存使用） ：" + mPlayerPic);
		// Titles from ActivityHome are shortened by Tools.getBriefTitle before serving as the
		// offline download title; other callers keep the full title.
		if (intent_from != null && intent_from.equals("ActivityHome")) {
			mOfflineTitle = Tools.getBriefTitle(mPlayertitle);
		} else {
			mOfflineTitle = mPlayertitle;
		}
		mVideoType = bundle.getString("play_type");

		String logoUrl = bundle.getString("video_logo_url");

		mIvSuspendLoad = (ImageView) findViewById(R.id.imgv_suspend_load);
		mIvSuspendLoad.setOnClickListener(mItemClickListener);
		mIvSuspendPlay = (ImageView) findViewById(R.id.imgv_suspend_play);
		mIvSuspendPlay.setOnClickListener(mItemClickListener);

		if (status != null && status.equals("first_start")) {
			if (logoUrl != null) {
				// AQuery loads the logo with memory and file caching and falls back to the loading
				// drawable if the image cannot be fetched.
				AQuery aq = new AQuery(mIvSuspendLoad);
				aq.image(logoUrl, true, true, 0,
						R.drawable.movie_details_pic_loading, null, 0);
			}
			mIvSuspendLoad.setVisibility(View.VISIBLE);
			mIvSuspendPlay.setVisibility(View.VISIBLE);
		} else {
			Trace.i("set invisible", "set invisible");
			mIvSuspendLoad.setVisibility(View.INVISIBLE);
			mIvSuspendPlay.setVisibility(View.INVISIBLE);
			result = false;
		}
		return result;
	}

	// 获取服务绑定对象
	private void initServiceBinder() {
		// Bound on the application context and released in onDestroy. mIOfflineService is null
		// until onServiceConnected runs, and again after a disconnect.
		Intent service = new Intent(this, ServiceOffline.class);
		this.getApplicationContext().bindService(service, conn,
				Context.BIND_AUTO_CREATE);
	}

	private void setVideoList(List<ChannelVideo> channelVideoList) {
		this.mChannelVideos = channelVideoList;
	}

	/**
	 * Binds the controls and builds the series and share dropdowns, then calls setPortraitView or
	 * setLandView so mSeekBar refers to the bar of the current orientation before
	 * setSeekBarChangeListener or initControllers use it.
	 */
	private void initUI() {

		mVideoSetPickerBtn = (ImageButton) findViewById(R.id.btn_series);
		mVideoSetPickerBtn.setOnClickListener(mItemClickListener);
		mSharePickerBtn = (ImageButton) findViewById(R.id.btn_share);
		mSharePickerBtn.setOnClickListener(mItemClickListener);

		Intent intent = getIntent();
		mDropdownPlayerView = new DropDownPlayerView(this, mVideoSetPickerBtn,
				intent);
		mDropdownShareView = new DropDownShareView(this, mSharePickerBtn,
				intent, web_url, pic_url, mPlayertitle, mIntroduce);
		mPlayerControlerView = findViewById(R.id.layout_play_controler);

		intent.getIntExtra("detail_type", -3);
		mPlayerHeaderView = findViewById(R.id.layout_play_header);

		mSmallPlayerControlerView = findViewById(R.id.layout_play_controler_small);
		mSmallPlayerHeaderView = findViewById(R.id.layout_play_header_small);

		// mFormatter appends into mFormatBuilder; showtime clears the builder before each format
		// so a label holds one time only.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mBtnBack = (ImageButton) findViewById(R.id.btnback);
		mVideoTitle = (TextView) findViewById(R.id.videotitle);
		if (mPlayertitle != null) {
			mVideoTitle.setText(mPlayertitle);
		}
		mDurationTextView = (TextView) findViewById(R.id.duration);
		mTvSmallDuration = (TextView) findViewById(R.id.tv_small_duration);
		mPlayedTextView = (TextView) findViewById(R.id.has_played);
		mTvSmallPlayed = (TextView) findViewById(R.id.tv_small_played);
		mPlayButton = (ImageButton) findViewById(R.id.button);

		mDownloadButton = (ImageButton) findViewById(R.id.btn_download);
		mDownloadButton.setOnClickListener(mItemClickListener);
		mSmallPlayButton = (ImageButton) findViewById(R.id.btn_small_play);

		mSmallDownloadButton = (ImageButton) findViewById(R.id.btn_download_small);
		mSmallDownloadButton.setOnClickListener(mItemClickListener);

		mBtnRew = (ImageButton) findViewById(R.id.btnRew);
		mBtnFor = (ImageButton) findViewById(R.id.btnFFor);
		mSoundButton = (ImageButton) findViewById(R.id.btn_sound);
		mAdjustButton = (ImageButton) findViewById(R.id.btn_auto_adjust);
		mAdjustButton.setOnClickListener(mItemClickListener);

		mBtnSmallEnlarge = (ImageButton) findViewById(R.id.btn_small_enlarge);
		mBtnReduce = (ImageButton) findViewById(R.id.btn_reduce);
		mBtnReduce.setOnClickListener(mItemClickListener);

		mVideoView = (VideoView) findViewById(R.id.VideoView);
		mVideoView.setPlayer(this);

		mPlayerCover = (LinearLayout) findViewById(R.id.VideoCover);
		mPlayerCover.setOnClickListener(mItemClickListener);

		mBeforePlay = (LinearLayout) findViewById(R.id.backberforeplay);
		// 首次进入播放界面不显示该界面的播放器顶部
		mBeforePlay.setVisibility(View.INVISIBLE);
		mDefaultplay = (LinearLayout) findViewById(R.id.defaultplay);
		mTvloading = (TextView) findViewById(R.id.loadingtext);
		mBtnBackBeforePlay = (ImageButton) findViewById(R.id.btnbackvideo);

		mLayoutVolume = (LinearLayout) findViewById(R.id.linearLayVolume);
		mSeekBarVolume = (SeekBarnew) findViewById(R.id.seekBarVolume);
		LayoutInflater.from(this);
		mLayoutVolume.setVisibility(View.GONE);

		if (Tools.isPortrait(this)) {
			setPortraitView();
		} else {
			setLandView();
		}
		// Reads the screen size before any setVideoScale call in onCreate, which depends on
		// screenWidth and screenHeight.
		getScreenSize();
		initGesture();
		showControllerWhenPlay();

	}

	/**
	 * Shows or hides the one-time guide overlay. Confirming stores "play_guide" so setLandView
	 * will not show it again, hides the overlay and starts the video, updating the icons only when
	 * the VideoView reports isStart. Showing cancels the pending auto-hide so the controls stay up
	 * beneath the guide.
	 */
	private void controlGuideView(boolean show) {

		final LinearLayout guideView = (LinearLayout) findViewById(R.id.guide_layout);
		ImageView confirm = (ImageView) findViewById(R.id.guide_three);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preference = getSharedPreferences(
						"play_settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preference.edit().putBoolean("play_guide", true);
				edit.commit();
				hasGuided = true;
				guideView.setVisibility(View.GONE);

				mVideoView.start();
				if (mVideoView.isStart) {
					isPaused = false;
					mPlayerCover.setVisibility(View.INVISIBLE);
					mBeforePlay.setVisibility(View.INVISIBLE);
					mPlayButton.setImageResource(R.drawable.btnpause);
					mSmallPlayButton
							.setImageResource(R.drawable.btn_movie_details_pause);
					mIvSuspendPlay.setVisibility(View.INVISIBLE);
					mIvSuspendLoad.setVisibility(View.INVISIBLE);
				}

			}
		});
		guideView.setClickable(true);
		if (show) {
			cancelDelayHide();
			doShowController();
			guideView.setVisibility(View.VISIBLE);
		} else {
			guideView.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches to the small controller set and rebinds mSeekBar to seekbar_small. The old bar's
	 * max, progress, secondary progress and enabled state are copied so the new bar shows the same
	 * position; on the first call mSeekBar is null and the bar starts at 0 and disabled. The
	 * listener is attached again because a different widget is now in use.
	 */
	private void setPortraitView() {

		controlGuideView(false);

		mLayoutVolume.setVisibility(View.GONE);
		mPlayerControlerView.setVisibility(View.GONE);
		mPlayerHeaderView.setVisibility(View.GONE);
		mBtnBack.setVisibility(View.VISIBLE);
		if (isControllerShow) {
			mSmallPlayerControlerView.setVisibility(View.VISIBLE);
			mSmallPlayerHeaderView.setVisibility(View.VISIBLE);
		}
		int max = 0;
		int progress = 0;
		int secondProgress = 0;
		boolean isSeekBarEnabled = false;
		if (mSeekBar != null) {
			max = mSeekBar.getMax();
			progress = mSeekBar.getProgress();
			secondProgress = mSeekBar.getSecondaryProgress();
			isSeekBarEnabled = mSeekBar.isEnabled();
		}

		mSeekBar = (SeekBar) findViewById(R.id.seekbar_small);
		mSeekBar.setMax(max);
		mSeekBar.setProgress(progress);
		mSeekBar.setSecondaryProgress(secondProgress);
		mSeekBar.setEnabled(isSeekBarEnabled);
		setSeekBarChangeListener();
		isPortrait = true;
	}

	private void setLandView() {
		hasGuided = getSharedPreferences("play_settings", Context.MODE_PRIVATE)
				.getBoolean("play_guide", false);
		// isPortrait still holds the previous state here and is set false only at the end, so a
		// switch from portrait does not show the guide in this call; it appears on a later call,
		// such as the one from onConfigurationChanged after the rotation.
		if (!isPortrait && !hasGuided && playmode != Constants.FULL_SCREEN_ALWAYS) {// 第一次进入播放页
			controlGuideView(true);
		}

		if (isControllerShow) {
			mPlayerControlerView.setVisibility(View.VISIBLE);
			mPlayerHeaderView.setVisibility(View.VISIBLE);
			mSeekBarVolume.setVisibility(View.VISIBLE);
			mLayoutVolume.setVisibility(View.VISIBLE);
		}

		mSmallPlayerControlerView.setVisibility(View.GONE);
		mSmallPlayerHeaderView.setVisibility(View.GONE);
		int max = 0;
		int progress = 0;
		int secondProgress = 0;
		boolean isSeekBarEnabled = false;
		if (mSeekBar != null) {
			max = mSeekBar.getMax();
			progress = mSeekBar.getProgress();
			secondProgress = mSeekBar.getSecondaryProgress();
			isSeekBarEnabled = mSeekBar.isEnabled();
		}

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setMax(max);
		mSeekBar.setProgress(progress);
		mSeekBar.setSecondaryProgress(secondProgress);
		mSeekBar.setEnabled(isSeekBarEnabled);
		setSeekBarChangeListener();
		isPortrait = false;
	}

	private void acceptGesture() {
		mIsGestureAccepted = true;
	}

	private void stopGesture() {
		mIsGestureAccepted = false;
	}

	/**
	 * Single taps toggle the controls only after onPrepared has enabled gestures: hidden controls
	 * are shown and scheduled to hide, but only once the video has a non-zero height, and visible
	 * controls are hidden at once.
	 */
	private void initGesture() {
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						boolean result = false;
						if (mIsGestureAccepted) {
							if (isControllerShow == false) {
								if (mVideoView.getVideoHeight() != 0) {
									showControllerWhenPlay();
									hideControllerDelay();
								}

							} else {
								cancelDelayHide();
								hideController();
							}
							result = true;
						} else {
							result = super.onSingleTapConfirmed(e);
						}
						return result;
					}
				});
	}

	/**
	 * Installs the VideoView callbacks: size changes and prepare rescale the view, prepare sets up
	 * the seek bar and duration text, completion either requests the next video or rewinds, seek
	 * completion resumes drags, and errors are sorted into retry, dialog or pause.
	 */
	private void initVideoView() {
		mVideoView.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

			@Override
			public void doMyThings() {
				setVideoScale(SCREEN_FULL);
			}

		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				Trace.i("hao", "####onprepared");
				setVideoScale(SCREEN_FULL);
				acceptGesture();
				pos_error = -1;
				hideController();
				isFullScreen = false;

				if (isControllerShow) {
					mPlayerCover.setVisibility(View.INVISIBLE);
					mBeforePlay.setVisibility(View.INVISIBLE);
					showControllerWhenPlay();
				}

				int duration = mVideoView.getDuration();
				// The seek bar works in milliseconds: its max is the duration, so setProgress and
				// the drag handlers pass positions directly.
				mSeekBar.setMax(duration);
				// Hours are printed only from one hour on, as in showtime. Example: 3725000 ms gives
				// 01:02:05; 125000 ms gives 02:05.
				duration = duration / 1000;
				int minute = duration / 60;
				int hours = minute / 60;
				int second = duration % 60;
				minute %= 60;

				String total = hours > 0 ? String.format("%02d:%02d:%02d", hours,
						minute, second) : String.format("%02d:%02d", minute, second);
				mDurationTextView.setText(total);
				mTvSmallDuration.setText(total);

				// continueplay reads _playedtime2, mStop and the guide state to either start
				// playback or stop on a paused frame.
				continueplay();
				_duration = mVideoView.getDuration();
				mPlayerCover.setVisibility(View.INVISIBLE);
			}
		});
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {

						
						if (playmode != Constants.FULL_SCREEN_ALWAYS) {

							new JsonParser();

							// The next video is requested only in landscape with autoplay on;
							// playback is stopped before the "action_next_video" broadcast goes
							// out.
							if (isAutomatic && !Tools.isPortrait(ActivityVideoPlayer.this)) {

								mVideoView.stopPlayback();
								Intent intent = new Intent();
								intent.setAction("action_next_video");
								getApplicationContext().sendBroadcast(intent);

							} else {
								// Otherwise the video rewinds to 0 and is left paused with the
								// controls and load overlay showing, so play starts it again from
								// the beginning.
								mVideoView.seekTo(0);
								showControllerWhenPlay();
								mIvSuspendLoad.setVisibility(View.VISIBLE);
								mVideoView.pause();
								isPaused = true;
								// 播放暂停控制条改为返回播放按钮
								mPlayButton
										.setImageResource(R.drawable.btnretry);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_play);
								mIvSuspendPlay.setVisibility(View.VISIBLE);
								doShowController();

							}

						} else {
							ActivityVideoPlayer.this.finish();
						}

					}
				});
		mVideoView
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						mPlayerCover.setVisibility(View.INVISIBLE);
						mBeforePlay.setVisibility(View.INVISIBLE);
						// Restarts a video that a drag paused; the restart is posted so it runs
						// after this callback. seek = true lets the forward button and the next
						// drag seek again.
						if (ActivityVideoPlayer.this.seekpause) {
							myHandler.sendEmptyMessage(PLAY_START);
							ActivityVideoPlayer.this.seekpause = false;
						}
						seek = true;
					}

				});

		// Server death switches to the fallback URI; the IO, Integer.MIN_VALUE and malformed cases
		// retry through RESUME_FROM_ERROR when the video had already played past a threshold and
		// otherwise show a dialog that finishes the activity; MEDIA_ERROR_UNKNOWN with extra 0
		// goes straight to that dialog. Every branch returns true, which under MediaPlayer's
		// contract reports the error as handled.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Trace.d("mzw", " error i = " + what + "|||| error j = " + extra);

				// Either id being known selects the qqvga fallback URI; with neither, only a toast
				// is shown.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && extra == 0) {
					if (mFlvid != null) {
						mVideoView.setVideoURI(mUri_3G);
					} else if (mSeriesFlvid != null) {
						mVideoView.setVideoURI(mUri_3G);
					} else {

						Toast.makeText(
								ActivityVideoPlayer.this,
								getResources().getString(R.string.mediaseverdied),
								Toast.LENGTH_SHORT).show();
					}

				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& extra == MediaPlayer.MEDIA_ERROR_IO
						|| what == 0
						&& extra == 0) {

					// Example: an IO error at 42000 ms pauses a playing video and retries after
					// 500 ms; one at position 0 means nothing was played, so the dialog ends the
					// activity.
					pos_error = mVideoView.getCurrentPosition();
					if (pos_error < 1) {
						new AlertDialog.Builder(ActivityVideoPlayer.this)
								.setTitle(android.R.string.VideoView_error_title)
								.setMessage(R.string.seekfailed)
								.setPositiveButton(
										android.R.string.VideoView_error_button,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).setCancelable(false).show();
					} else {
						if (!isPaused)
							DoPause();
						myHandler.sendEmptyMessageDelayed(RESUME_FROM_ERROR,
								500);

					}

				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& extra == Integer.MIN_VALUE) {
					// SHOW_COVER makes the cover visible over the failed picture.
					myHandler.sendEmptyMessage(SHOW_COVER);
					// This branch uses a 500 ms threshold instead of 1: a failure at 300 ms ends
					// in the dialog, one at 30000 ms retries.
					pos_error = mVideoView.getCurrentPosition();
					if (pos_error < 500) {
						new AlertDialog.Builder(ActivityVideoPlayer.this)
								.setTitle(android.R.string.VideoView_error_title)
								.setMessage(
										android.R.string.VideoView_error_text_unknown)
								.setPositiveButton(
										android.R.string.VideoView_error_button,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).setCancelable(false).show();

					} else {
						myHandler.sendEmptyMessageDelayed(RESUME_FROM_ERROR,
								500);
					}

				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
					pos_error = mVideoView.getCurrentPosition();
					if (pos_error < 1) {
						new AlertDialog.Builder(ActivityVideoPlayer.this)
								.setTitle(android.R.string.VideoView_error_title)
								.setMessage(
										R.string.VideoView_error_text_invalid_progressive_playback)
								.setPositiveButton(
										android.R.string.VideoView_error_button,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).setCancelable(false).show();
					} else {
						myHandler.sendEmptyMessageDelayed(RESUME_FROM_ERROR,
								500);
					}

				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == 0) {

					// No retry here, whatever the position.
					new AlertDialog.Builder(ActivityVideoPlayer.this)
							.setTitle(android.R.string.VideoView_error_title)
							.setMessage(R.string.playfailed)
							.setPositiveButton(
									android.R.string.VideoView_error_button,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).setCancelable(false).show();

				} else {
					// 粗暴处理播放器出现的错误

					Trace.i("player error", "player error");

					// Other errors pause only when what is not -38 and extra is not 0. An error with
					// what == -38 or extra == 0 is swallowed without pausing.
					if (what != -38 && extra != 0) {

						if (!isPaused) {
							Trace.i("error", "error i =dopause()");
							DoPause();
							isPaused = true;
						}
						return true;
					}
				}
				return true;
			}
		});
	}

	private ImageView mIvSuspendLoad;
	private ImageView mIvSuspendPlay;
	private SharedPreferences mSettingsSharedPreferences;

	// 准备播放
	private void prepareDataForPlay() {
		// Loads the video source. A non-empty "JsonOb" extra replaces the share URLs with its
		// "web_url" and "bpic" values. Types "1" and "4" take a ready URI from the "video_uri"
		// extra and check the download table through isLoading; type "0" resolves its URLs online
		// through setUri2; other types load nothing here.
		Bundle bundle = getIntent().getExtras();
		String mJsonOb = bundle.getString("JsonOb");

		try {
			if (mJsonOb != null && !mJsonOb.equals("")) {
				JSONObject json = new JSONObject(mJsonOb);
				web_url = json.optString("web_url");
				pic_url = json.optString("bpic");
			}
			Trace.i("mzw", "web url ==- " + web_url + pic_url);
			if (web_url != null) {
				web_url.equals("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mVideoType.equals("1") || (mVideoType.equals("4"))) {// 本地视频
			mUri = (Uri) bundle.getParcelable("video_uri");// 获取视频uri地址
			mTvloading.setText(R.string.loadinghints2);
			mVideoTitle.setText(mPlayertitle);
			// Records a play entry keyed by the current time in ms and the video id.
			VVStatisticUtil.addRecord(ActivityVideoPlayer.this, ""
					+ System.currentTimeMillis(), mFlvid);
			isLoading(mFlvid, bundle);

		} else if (mVideoType.equals("0")) {// 判断如果视频类型是在线视频
			Trace.i("hao:", "mFlvid:" + mFlvid);
			mPlayertitle = bundle.getString("video_title");
			mVideoTitle.setText(mPlayertitle);
			setUri2(mFlvid);
		}
		mVideoTitle.setText(mPlayertitle);
	}

	/**
	 * Attaches the drag handlers to the current mSeekBar; setPortraitView and setLandView call it
	 * again after swapping widgets, since the listener belongs to the widget.
	 */
	private void setSeekBarChangeListener() {
		Trace.i("setSeekBarChangeListener", "setSeekBarChangeListener");
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar _seekBar, int progress,
					boolean fromUser) {
			}

			// A drag pauses a playing video, remembers the start point in seekbegin and stops
			// queued progress and hide messages, so the handle is not pulled back while it moves.
			public void onStartTrackingTouch(SeekBar _seekBar) {

				Trace.i("onStartTrackingTouch", "onStartTrackingTouch");
				mIvSuspendLoad.setVisibility(View.INVISIBLE);
				mDragging = true;
				seekbegin = mVideoView.getCurrentPosition();

				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					ActivityVideoPlayer.this.seekpause = true;
					mPlayButton.setEnabled(false);
					mSmallPlayButton.setEnabled(false);
				}
				Trace.i("isplaying false6", "isplaying false6");
				// Clearing isplaying ends the running MyupdateThread loop; the release handler
				// starts a new one.
				isplaying = false;
				myHandler.removeMessages(HIDE_CONTROLER);
				myHandler.removeMessages(PROGRESS_CHANGED);
			}

			// On release, type "1" files may only seek inside what is playable, other types accept
			// one seek at a time, and playback restarts if the drag paused it.
			public void onStopTrackingTouch(SeekBar _seekBar) {

				Trace.i("onStopTrackingTouch", "onStopTrackingTouch");
				seekprogress = _seekBar.getProgress();
				mDragging = false;
				if (mVideoType.equals("1")) {
					final int mDuration = mVideoView.getDuration();
					// Both sides are in ms because the bar max is the duration. Example for type
					// "1": duration 600000, mCompeletesize 50 and mDownloadFilepercent 0 make the
					// cached limit 300000; releasing at 400000 is past both limits, so the video
					// returns to seekbegin, while releasing at 200000 seeks there.
					if (mDuration != mCompeletesize * _seekBar.getMax() / 100
							&& mDuration != mDownloadFilepercent
									* _seekBar.getMax()) {
						if (seekprogress >= mCompeletesize * _seekBar
								.getMax() / 100
								&& _seekBar.getProgress() >= (mDownloadFilepercent * _seekBar
										.getMax()) / 100) {
							Trace.i("hao", "player105:seekbeginprogress"
									+ seekbegin);
							mVideoView.seekTo(seekbegin);
						} else {
							Trace.i("hao", "player104:progress" + seekprogress
									+ "compeletesize:" + mCompeletesize);
							mVideoView.seekTo(seekprogress);
						}
					} else {
						mVideoView.seekTo(seekprogress);
					}
					isplaying = true;
					new Thread(update_bar).start();
					if (seekpause) {
						mVideoView.start();
						seekpause = false;
						mPlayButton.setEnabled(true);
						mSmallPlayButton.setEnabled(true);
					}

				} else {

					// seek is true when no earlier seek is still pending; this seek clears it
					// until onSeekComplete, which also restarts a drag-paused video through
					// PLAY_START. A drag released while a seek is pending goes back to seekbegin
					// instead.
					if (seek) {
						mPercent = mVideoView.getBufferPercentage();
						mVideoView.seekTo(seekprogress);
						seek = false;
						isplaying = true;
						new Thread(update_bar).start();

					} else {

						mVideoView.seekTo(seekbegin);
						isplaying = true;
						new Thread(update_bar).start();
						if (seekpause) {
							mVideoView.start();
							seekpause = false;
							mPlayButton.setEnabled(true);
							mSmallPlayButton.setEnabled(true);

						}
					}
				}
				// During first start the controls are left up.
				if (!isFirstStart) {
					myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3500);
				}
			}
		});
	}

	/**
	 * ##########################播放按钮事件
	 */
	private void changePlayStatus() {
		cancelDelayHide();
		// isplaying is false for instance after setProgress stopped at the cached end, so the
		// press only shows the please-cache toast instead of starting.
		if (!isplaying) {
			Trace.i("playvideo24", "playvideo24");
			Toast.makeText(
					ActivityVideoPlayer.this,
					ActivityVideoPlayer.this.getResources().getString(
							R.string.pleasecache1), Toast.LENGTH_SHORT).show();
		} else {
			if (isPaused) {
				// 播放
				mVideoView.start();
				// 开始播放时修改控制条上的按钮为播放时显示按钮
				mPlayButton.setImageResource(R.drawable.btnpause);
				mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_pause);
				mIvSuspendPlay.setVisibility(View.INVISIBLE);
				hideControllerDelay();
				mDefaultplay.setVisibility(View.GONE);
				isPaused = false;
				mStop = false;
			} else {

				// 暂停
				mVideoView.pause();
				// 暂停时修改控制条上的按钮为暂停时显示按钮，并设置显示控制条时间
				mPlayButton.setImageResource(R.drawable.btnretry);
				mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_play);
				mIvSuspendPlay.setVisibility(View.VISIBLE);

				// A zero-height view has not been laid out yet, so the controls are hidden at once
				// instead of after TIME.
				if (mVideoView.getHeight() == 0) {
					hideController();
				} else {
					hideControllerDelay();
				}
				isPaused = true;
			}
		}
	}

	/**
	 * 控制控制条所用方法 包括播放、快退、快进等
	 */
	private void initControllers() {
		// Wires the remaining controls; initUI must already have bound mSeekBar and the buttons.
		Trace.i("hao", "player101");

		setSeekBarChangeListener();
		mBtnBackBeforePlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		if (Tools.isPortrait(this)) {
			mBeforePlay.setVisibility(View.INVISIBLE);
		}
		mBtnBack.setOnClickListener(mItemClickListener);
		mBtnSmallEnlarge.setOnClickListener(mItemClickListener);

		mSmallPlayButton.setOnClickListener(mItemClickListener);
		mPlayButton.setOnClickListener(mItemClickListener);

		// Rewind jumps 15 s back, clamped at 0, and only when a duration is known. Example: at
		// 40000 ms it seeks to 25000, at 10000 ms to 0.
		mBtnRew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isplaying) {
					isplaying = true;
				}
				cancelDelayHide();
				int position = mVideoView.getCurrentPosition();
				int pos = position - 15000;
				int _duration = mVideoView.getDuration();

				if (mSeekBar != null && _duration > 0) {
					if (position > 15000) {
						mVideoView.seekTo(pos);
						hideControllerDelay();

					} else {
						mVideoView.seekTo(0);
						hideControllerDelay();
					}
				}
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				if (mVideoType.equals("1")) {
					// Type "1" restarts the progress thread, since dragging or the cached-end
					// pause may have ended the last one.
					new Thread(update_bar).start();
				}
			}
		});

		mBtnFor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelDelayHide();
				seektime = System.currentTimeMillis();

				if (mVideoView.isPlaying()) {

					// While playing, presses are throttled: a press seeks only if more than 1000
					// ms passed since the last seeking press and seek is true, otherwise it only
					// increments count. Example: after a seeking press, two more quick presses
					// raise count from 1 to 3, so the next accepted press jumps 45 s and count
					// returns to 1.
					if ((ActivityVideoPlayer.this.seektime - seektime2 > 1000)
							&& seek) {

						seektime2 = seektime;
						int position = mVideoView.getCurrentPosition();
						int pos2 = position + count * 15000;
						int _duration = mVideoView.getDuration();
						if (mVideoType.equals("1")) {
							// For type "1" files that are not fully cached the jump is taken only
							// if it lands more than 75 s before the cached or downloaded end.
							// Example: duration 600000, mCompeletesize 50 and mDownloadFilepercent
							// 0 give 300000 - 75000 = 225000, so from 200000 the jump to 215000 is
							// taken and from 220000 it is dropped.
							if (_duration != mCompeletesize
									* mSeekBar.getMax() / 100
									&& _duration != mDownloadFilepercent
											* mSeekBar.getMax()) {
								if (pos2 < mCompeletesize * mSeekBar
										.getMax() / 100 - 75 * 1000
										|| pos2 < (mDownloadFilepercent * mSeekBar
												.getMax()) / 100 - 75 * 1000) {
									mVideoView.seekTo(pos2);
									myHandler.sendEmptyMessage(PROGRESS_CHANGED);
								}
							} else {
								mVideoView.seekTo(pos2);
								myHandler.sendEmptyMessage(PROGRESS_CHANGED);
							}
						} else {

							if (mSeekBar != null && _duration > 0) {

								myHandler.sendEmptyMessage(PROGRESS_CHANGED);
								mVideoView.seekTo(pos2);

							}
						}

						hideControllerDelay();
						count = 1;
						seek = false;

					} else {
						count++;
					}

				} else {
					// When paused the jump is not throttled and moves 15 s, with the same cache
					// check for type "1".
					int position = mVideoView.getCurrentPosition();
					int pos = position + 15000;
					int _duration = mVideoView.getDuration();

					if (mVideoType.equals("1")) {

						if (_duration != mCompeletesize * mSeekBar
								.getMax() / 100
								&& _duration != mDownloadFilepercent
										* mSeekBar.getMax()) {
							if (pos < mCompeletesize * mSeekBar.getMax()
									/ 100 - 75 * 1000
									|| pos < (mDownloadFilepercent * mSeekBar
											.getMax()) / 100 - 75 * 1000) {
								mVideoView.seekTo(pos);
								myHandler.sendEmptyMessage(PROGRESS_CHANGED);
							}
						} else {
							mVideoView.seekTo(pos);
							new Thread(update_bar).start();
						}

					} else {

						if (mSeekBar != null && _duration > 0) {
							mVideoView.seekTo(position + 15000);
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);

						}

					}
				}

				hideControllerDelay();
			}
		});

		// Toggles the volume panel; isSoundShow is true when the next press should show it.
		mSoundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					Trace.d("mzw", "++++++++++ the sound show is true +++++++");
					mLayoutVolume.setVisibility(View.VISIBLE);
					isSoundShow = false;
					isShareShow = true;
				} else {
					Trace.i("mzw", "++++++++++ the sound show is false +++++++");
					mLayoutVolume.setVisibility(View.INVISIBLE);
					isSoundShow = true;
				}

				hideControllerDelay();
			}
		});
	}

	// 暂停播放
	public void DoPause() {
		// The delayed hide is rescheduled here, so callers that want the controls to stay call
		// cancelDelayHide or doShowController afterwards, as continueplay does.
		cancelDelayHide();
		mVideoView.pause();
		isPaused = true;
		// 暂停时修改控制条上的按钮为暂停时显示按钮
		mPlayButton.setImageResource(R.drawable.btnretry);
		mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_play);
		mIvSuspendPlay.setVisibility(View.VISIBLE);
		if (mVideoView.getHeight() == 0) {
			hideController();
		} else {
			hideControllerDelay();
		}

	}

	/**
	 * Hides only the bottom bars and volume panel and marks the controls hidden; headers and
	 * dropdowns are left to hideController. Resetting isSoundShow and isShareShow makes the next
	 * sound press open the panel again.
	 */
	private void hideMainController() {
		mPlayerControlerView.setVisibility(View.INVISIBLE);
		mSmallPlayerControlerView.setVisibility(View.GONE);
		mLayoutVolume.setVisibility(View.GONE);
		if (!isSoundShow) {
			isSoundShow = true;
		}
		if (!isShareShow) {
			isShareShow = true;
		}
		isControllerShow = false;
	}

	/**
	 * Full hide used by HIDE_CONTROLER: closes both dropdowns, restores their button icons, hides
	 * both headers and then the bars.
	 */
	private void hideController() {

		mDropdownPlayerView.hideView();
		mDropdownShareView.hideView();
		mSharePickerBtn.setBackgroundResource(R.drawable.mediaplayer_ic_share_normal);
		mVideoSetPickerBtn.setBackgroundResource(R.drawable.mediaplayer_ic_list_normal);

		mPlayerHeaderView.setVisibility(View.GONE);
		mSmallPlayerHeaderView.setVisibility(View.GONE);
		mLayoutVolume.setVisibility(View.GONE);

		hideMainController();
	}

	/**
	 * Used during first start so seeking cannot happen before a video is loaded; unlockController,
	 * called from OnPlayButtonClick, makes them clickable again.
	 */
	private void lockController() {
		mSeekBar.setClickable(false);
		mSeekBar.setFocusable(false);
		mBtnFor.setClickable(false);
		mBtnRew.setClickable(false);
	}

	private void unlockController() {
		mSeekBar.setClickable(true);
		mBtnFor.setClickable(true);
		mBtnRew.setClickable(true);
	}

	/**
	 * Callers usually cancel first with cancelDelayHide, since the Handler keeps every queued
	 * message and an earlier one would hide the controls sooner.
	 */
	private void hideControllerDelay() {

		if (!isFirstStart) {
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}
	}

	private void cancelDelayHideShare() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void hideControllerDelayShare() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * isPortrait chooses between the full landscape set and the small portrait set.
	 */
	public void doShowController() {
		if (!isPortrait) {
			mPlayerControlerView.setVisibility(View.VISIBLE);
			mPlayerHeaderView.setVisibility(View.VISIBLE);
		} else {
			mSmallPlayerHeaderView.setVisibility(View.VISIBLE);
			mSmallPlayerControlerView.setVisibility(View.VISIBLE);
		}

		isControllerShow = true;
	}

	private void showControllerWhenPlay() {
		if (mVideoView.isShown()) {
			doShowController();
		}
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Looks up the download row for the id and reads its status: an in-progress row makes the
	 * "video_percent" extra the downloaded share, any other status makes it the completed share;
	 * setUri then hands mUri to the VideoView. The lookup expects the row to exist.
	 */
	private void isLoading(String id, Bundle bundle) {
		SQLiteDatabase db = DataHelper.getInstance(this).getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from download_table where  fvid  = ?",
				new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (status.equals("缓存中...")) {
			isloading = 1;
			mDownloadFilepercent = bundle.getInt("video_percent");
		} else {
			isloading = 0;
			mCompeletesize = bundle.getInt("video_percent");
			Trace.i("hao", "player:mCompletesize" + mCompeletesize);
		}
		setUri();

	}

	/**
	 * Fills mplaylist with title and flvid maps from the "data" array and stores "mid". When the
	 * last entry's title is "1", entries are added from last to first, so the list starts with
	 * that entry; otherwise they keep the array order.
	 */
	private void getSerieslist(ArrayList<HashMap<String, Object>> mplaylist,
			JSONObject json) {
		JSONArray array_play = json.optJSONArray("data");
		mid = json.optString("mid");

		Trace.i("array_play_zongyi", array_play.toString());
		int i = array_play.length() - 1;
		String title = array_play.optJSONObject(i).optString("title");

		if (title.equals("1")) {
			for (int i1 = array_play.length() - 1; i1 > -1; i1--) {
				HashMap<String, Object> mapItem = new HashMap<String, Object>();

				JSONObject arrOb = array_play.optJSONObject(i1);
				mapItem.put("Itemtitle", arrOb.optString("title"));
				mapItem.put("itemflvid", arrOb.optString("flvid"));

				mplaylist.add(mapItem);
			}
		} else {
			for (int i1 = 0; i1 < array_play.length(); i1++) {
				HashMap<String, Object> mapItem = new HashMap<String, Object>();
				JSONObject arrOb = array_play.optJSONObject(i1);
				mapItem.put("Itemtitle", arrOb.optString("title"));
				mapItem.put("itemflvid", arrOb.optString("flvid"));
				mplaylist.add(mapItem);
			}
		}
	}

	/**
	 * @return 计算mSeekBar的播放进度
	 */
	private int setProgress() {
		// Runs for each PROGRESS_CHANGED on the UI thread and returns 0 without touching anything
		// while the user drags. Progress and secondary progress are in ms, and for local files
		// this is also where playback is paused at the playable limit.
		int position;
		if (mVideoView == null || mDragging) {
			return 0;
		}
		position = mVideoView.getCurrentPosition();
		int _duration = mVideoView.getDuration();

		if (mSeekBar != null) {

			// Streams show the buffered share as secondary progress; e.g. 40 percent of a 600000
			// ms video gives 240000.
			if (mVideoType.equals("0") || mVideoType.equals("2")) {

				mPercent = mVideoView.getBufferPercentage();
				if (_duration > 0) {
					mSeekBar.setProgress(position);
					showtime(position);
				}
				int sep = mPercent * _duration / 100;
				mSeekBar.setSecondaryProgress(sep);

			} else if ((mVideoType.equals("1") || mVideoType.equals("4")) && isloading == 0) {

				// The equality holds when mCompeletesize is 100, or while the duration is still 0,
				// and then the whole bar is playable.
				if (_duration == mCompeletesize * _duration / 100) {
					isplaying = true;
					mSeekBar.setProgress(position);
					showtime(position);
					mSeekBar.setSecondaryProgress(_duration);

				} else {

					// Nothing is updated once the position has reached the cached end.
					if (_duration > 0
							&& mCompeletesize * _duration / 100 > position) {

						// (_duration * 4) / 100000 > 75 holds from 1900000 ms on. Such long videos
						// with under 5 percent cached stop 75 s before the cached end; e.g.
						// 2000000 ms at 4 percent gives a limit of 80000, so playback stops once
						// the position passes 5000.
						if (((_duration * 4) / 100000) > 75
								&& mCompeletesize < 5) {
							if ((mCompeletesize * _duration / 100)
									- position < (75 * 1000)) {
								Trace.i("isplaying false1", "isplaying false1");
								isplaying = false;
								mSeekBar.setProgress(mCompeletesize
										* _duration / 100);
								int posnew = mCompeletesize * _duration / 100;
								showtime(posnew);
								mSeekBar.setSecondaryProgress(mCompeletesize
										* _duration / 100);

								mVideoView.pause();
								isPaused = true;
								mPlayButton
										.setImageResource(R.drawable.btnretry);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_play);
								myHandler.sendEmptyMessage(PLEACE_CACHE);
							} else {
								isplaying = true;
								mSeekBar.setProgress(position);
								showtime(position);
								mSeekBar.setSecondaryProgress(mCompeletesize
										* _duration / 100);
							}
						} else {

							// Otherwise playback stops once the played percent plus 5 exceeds the
							// cached percent. Example: 600000 ms with 50 percent cached keeps
							// playing at 270000 (45 + 5 = 50) and stops at 276000 (46 + 5 = 51),
							// showing 300000 and posting PLEACE_CACHE.
							if (((100 * position) / _duration) + 5 > mCompeletesize) {

								Trace.i("isplaying false2", "isplaying false2");
								isplaying = false;
								mSeekBar.setProgress(mCompeletesize
										* _duration / 100);
								int posnew = mCompeletesize * _duration / 100;
								showtime(posnew);
								mSeekBar.setSecondaryProgress(mCompeletesize
										* _duration / 100);
								mVideoView.pause();
								isPaused = true;
								mPlayButton
										.setImageResource(R.drawable.btnretry);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_play);
								myHandler.sendEmptyMessage(PLEACE_CACHE);
							} else {
								isplaying = true;
								mSeekBar.setProgress(position);
								showtime(position);
								mSeekBar.setSecondaryProgress(mCompeletesize
										* _duration / 100);
							}
						}
					}
				}
			} else if ((mVideoType.equals("1") || mVideoType.equals("4")) && isloading == 1) {

				// The same checks for a file still downloading, with a 60 s margin, a long-video
				// threshold of 1525000 ms and a 4 percent margin; the toast is
				// PLEACE_CACHE_PLAY_LATER and mPercent follows mDownloadFilepercent.
				if (_duration == mDownloadFilepercent * _duration / 100) {
					isplaying = true;
					mSeekBar.setProgress(position);
					showtime(position);
					mSeekBar.setSecondaryProgress(_duration);

				} else {
					if (_duration > 0
							&& mDownloadFilepercent * _duration / 100 > position) {
						if (((_duration * 4) / 100000) > 60
								&& mDownloadFilepercent < 5) {
							if ((mDownloadFilepercent * _duration / 100)
									- position < (60 * 1000)) {
								mSeekBar.setProgress(mDownloadFilepercent
										* _duration / 100);
								int posnew = mDownloadFilepercent * _duration / 100;
								showtime(posnew);
								Trace.i("isplaying false3", "isplaying false3");
								isplaying = false;
								mPercent = mDownloadFilepercent;
								mSeekBar.setSecondaryProgress(((mPercent * _duration) / 100));

								mVideoView.pause();
								mPlayButton
										.setImageResource(R.drawable.btnretry);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_play);
								isPaused = true;
								myHandler.sendEmptyMessage(PLEACE_CACHE_PLAY_LATER);

							} else {

								isplaying = true;
								mSeekBar.setProgress(position);
								showtime(position);
								mPercent = mDownloadFilepercent;
								mSeekBar.setSecondaryProgress(((mPercent * _duration) / 100));

							}
						} else {

							if (((100 * position) / _duration) + 4 > mDownloadFilepercent) {
								mSeekBar.setProgress(mDownloadFilepercent
										* _duration / 100);
								int posnew = mDownloadFilepercent * _duration / 100;
								showtime(posnew);
								Trace.i("isplaying false4", "isplaying false4");
								isplaying = false;
								mPercent = mDownloadFilepercent;
								mSeekBar.setSecondaryProgress(((mPercent * _duration) / 100));
								mVideoView.pause();
								mPlayButton
										.setImageResource(R.drawable.btnretry);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_play);
								isPaused = true;
								myHandler
										.sendEmptyMessage(PLEACE_CACHE_PLAY_LATER);
							} else {

								isplaying = true;
								mSeekBar.setProgress(position);
								showtime(position);
								mPercent = mDownloadFilepercent;
								mSeekBar.setSecondaryProgress(((mPercent * _duration) / 100));
							}
						}
					}
				}
			}
		}
		return position;
	}

	@Override
	public void onStart() {
		// After the first start the cover stays up until onPrepared hides it and the seek bar is
		// enabled; the landscape header remains visible while the other controls are hidden.
		if (!isFirstStart) {
			mPlayerCover.setVisibility(View.VISIBLE);

			mSeekBar.setEnabled(true);

			hideController();
			mIvSuspendPlay.setVisibility(View.INVISIBLE);
			mIvSuspendLoad.setVisibility(View.INVISIBLE);
			if (Tools.isPortrait(this)) {

			} else {
				mPlayerHeaderView.setVisibility(View.VISIBLE);
			}
		}

		super.onStart();

	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);

		// Kept so onResume can seek back to it.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.pause();
		// Interrupting the last progress thread ends its sleep at once; clearing isplaying below
		// also ends any other loop on update_bar.
		if (update_bar.thread != null) update_bar.thread.interrupt();
		mPlayButton.setImageResource(R.drawable.btnretry);
		mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_play);
		if (update_bar.thread != null) update_bar.thread.interrupt();
		Trace.i("isplaying false5", "isplaying false5");
		isplaying = false;
		// A started video is marked paused and stopped, so the next prepare lands on a paused
		// frame.
		if (!isFirstStart) {
			isPaused = true;
			mStop = true;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		isplaying = true;
		// Only a position saved by onPause triggers a restore. With Application56.mInterupt set
		// playback continues; otherwise, if the surface still exists, start and DoPause show the
		// frame at that point and the saved position is consumed.
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			if (Application56.mInterupt) {
				mVideoView.start();
				mStop = false;
				if (mVideoView.isStart) {
					isPaused = false;
					mPlayerCover.setVisibility(View.INVISIBLE);
					mBeforePlay.setVisibility(View.INVISIBLE);
					mPlayButton.setImageResource(R.drawable.btnpause);
					mSmallPlayButton
							.setImageResource(R.drawable.btn_movie_details_pause);
					mIvSuspendPlay.setVisibility(View.INVISIBLE);
					mIvSuspendLoad.setVisibility(View.INVISIBLE);
				}

			} else if (!mIsSurfaceDestroy) {
				mVideoView.start();
				DoPause();
				mIvSuspendLoad.setVisibility(View.VISIBLE);
				mPlayerCover.setVisibility(View.INVISIBLE);
				doShowController();
				if (mVideoView.getVideoHeight() != 0) {
					isPaused = true;
				}
				mPositionWhenPaused = -1;
			}
		}
		// A fresh progress thread starts on every resume because onPause ended the last one.
		new Thread(update_bar).start();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Only online types record the stop position and, after the first start, mark the player
		// paused and stopped.
		if (mVideoType.equals("0") || mVideoType.equals("2")) {
			if (mPositionwhenstoped < 0) {
				mPositionwhenstoped = mPositionWhenPaused;
			}
			if (mPositionwhenstoped > 0) {
			}
			if (!isFirstStart) {
				isPaused = true;
				mStop = true;
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending progress and hide messages are dropped first so none of them touch views after
		// playback has stopped.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		mVideoView.stopPlayback();
		isplaying = false;
		mDropdownPlayerView.hideView();
		// Unbinding uses the application context, the same context the bind in initServiceBinder
		// used.
		getApplicationContext().unbindService(conn);
		super.onDestroy();
		unRegisterRecevier();
	}

	/**
	 * Feeds touches to the gesture detector and reports every touch as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = mGestureDetector.onTouchEvent(event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * 
	 * 获得屏幕宽高
	 */
	private void getScreenSize() {
		// Stores the display size in static fields, so the values are shared by every instance and
		// must be refreshed after a rotation, as onConfigurationChanged and the enlarge button do.
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * Sets the music stream to index, or to 0 while isSilent, and shows the muted icon for any
	 * index below 1.
	 */
	private void updateVolume(int index) {
		if (mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				mSoundButton.setImageResource(R.drawable.ic_sound_ban_no_wave);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
						0);
			}
			currentVolume = index;
			if (currentVolume < 1) {
				mSoundButton.setImageResource(R.drawable.ic_sound_ban_no_wave);
			} else {
				mSoundButton.setImageResource(R.drawable.ic_sound_normal);
			}
		}
	}

	/***
	 * 设置播放器的视频大小
	 * 
	 * @param flag
	 *            0-全屏 1-默认大小
	 */
	private void setVideoScale(int flag) {
		mVideoView.getLayoutParams();

		switch (flag) {
		case SCREEN_FULL:
			int videoWidth = mVideoView.getVideoWidth();
			int videoHeight = mVideoView.getVideoHeight();

			int mWidth = screenWidth;
			Trace.i("hao", "hao:" + screenWidth);
			int mHeight = screenHeight;
			Trace.i("hao", "hao:" + screenHeight);

			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}

			// Both arguments get the larger screen dimension, whatever the orientation; e.g. a 720
			// x 1280 display passes 1280 and 1280.
			int maxSize = screenHeight > screenWidth ? screenHeight
					: screenWidth;
			mVideoView.setVideoScale(maxSize, maxSize);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:
			// SCREEN_DEFAULT hands over the video's own size.
			videoWidth = mVideoView.getVideoWidth();
			videoHeight = mVideoView.getVideoHeight();
			mVideoView.setVideoScale(videoWidth, videoHeight);
			break;
		default:
			break;
		}
	}

	/**
	 * Registers UpdateReceiver for download progress ("com.56.update", "complete"), connectivity
	 * changes, a music pause action and the share actions; unRegisterRecevier removes it in
	 * onDestroy.
	 */
	private void registerReceiver() {

		_mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.56.update");
		filter.addAction("complete");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.android.music.ghtpause");

		filter.addAction("add_share_view");
		filter.addAction("continue_share_qzone");
		filter.addAction("continue_share_renren");
		filter.addAction("continue_share_sina");
		registerReceiver(_mUpdateReceiver, filter);// 注册广播
	}

	/**
	 * Unregisters both receivers registered during onCreate.
	 */
	private void unRegisterRecevier() {
		unregisterReceiver(_mUpdateReceiver);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * A usable URI is set only while no video is prepared, which a zero video height shows, and
	 * the pause icon anticipates playback; a null, empty or "null" URI is still passed on, with
	 * the play icon shown.
	 */
	private void setUri() {
		if (mUri != null && !mUri.toString().equals("null")
				&& !mUri.toString().equals("")) {

			if (mVideoView.getVideoHeight() == 0) {
				mVideoView.setVideoURI(mUri);
			}
			mPlayButton.setImageResource(R.drawable.btnpause);
			mSmallPlayButton
					.setImageResource(R.drawable.btn_movie_details_pause);
		} else {
			mPlayButton.setImageResource(R.drawable.btnretry);
			mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_play);
			mVideoView.setVideoURI(mUri);

		}
	}

	/**
	 * @param flvid
	 *            获取播放Uri
	 */
	private void setUri2(final String flvid) {
		String url = "http://vxml.video.example/mobile/" + flvid
				+ "/?src=3gapi";
		Trace.i("vxml url", "setvxml url:" + url);
		ResourceManager.postData(getApplicationContext(), url, null,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object objData) {
						JSONObject json = (JSONObject) objData;

						// The "result" field selects the outcome: Integer.MIN_VALUE as text gives
						// the network error toast, -404 and -400 give the videodeleted message or
						// the network error when offline, and -1 gives the videopersonal message;
						// anything else reads "info" and its "rfiles" array.
						if (json.optString("result").equals(
								String.valueOf(Integer.MIN_VALUE))) {
							Toast.makeText(ActivityVideoPlayer.this,
									getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						} else if (json.optString("result").equals("-404")
								|| json.optString("result").equals("-400")) {
							if (Tools.getNetType(ActivityVideoPlayer.this) == Tools.NetType.NONE) {
								Toast.makeText(ActivityVideoPlayer.this,
										getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										ActivityVideoPlayer.this,
										getResources().getString(
												R.string.videodeleted),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (json.optString("result").equals("-1")) {
								Toast.makeText(
										ActivityVideoPlayer.this,
										getResources().getString(
												R.string.videopersonal),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject json_video = json
										.optJSONObject("info");

								if (json_video == null) {
									if (Tools.getNetType(ActivityVideoPlayer.this) == Tools.NetType.NONE) {
										Toast.makeText(ActivityVideoPlayer.this,
												"暂无网络连接,请检查网络",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												ActivityVideoPlayer.this,
												getResources().getString(
														R.string.videodeleted),
												Toast.LENGTH_SHORT).show();
									}
									
								} else {
									try {
										// A null "rfiles" ends the callback with a toast before
										// any URL is picked.
										mUrlArray = json_video.isNull("rfiles") ? null
												: (JSONArray) json_video.get("rfiles");
										if (mUrlArray == null) {
											if (Tools.getNetType(ActivityVideoPlayer.this) == Tools.NetType.NONE) {
												Toast.makeText(ActivityVideoPlayer.this,
														"暂无网络连接,请检查网络",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														ActivityVideoPlayer.this,
														getResources().getString(
																R.string.videodeleted),
														Toast.LENGTH_LONG).show();
											}
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									VVStatisticUtil
											.runVideoPlayStatistic(
													ActivityVideoPlayer.this,
													flvid);

									for (int i = 0; i < mUrlArray.length(); i++) {
										JSONObject arrOb = mUrlArray
												.optJSONObject(i);

										defaultQqvga = getSharedPreferences(
												"setting", MODE_PRIVATE)
												.getBoolean("default_format_qqvga",
														false);

										// Each entry's "type" picks the slot: "qvga" fills mUri
										// unless "default_format_qqvga" is on, and "qqvga" fills
										// mUri_3G. Example: [{qvga, A}, {qqvga, B}] with the
										// setting off plays A on wifi; with it on, mUri keeps what
										// it held before, which is null on a first load, so B is
										// used.
										if (arrOb.optString("type").equals(
												"qvga")
												&& !defaultQqvga) {

											mUri = Uri.parse(arrOb
													.optString("url"));
											Trace.i("ghturlrul", mUri
													.toString());
										} else if (arrOb.optString("type")
												.equals("qqvga")) {
											mUri_3G = Uri.parse(arrOb
													.optString("url"));
										}

									}
									// On wifi or 3G the qvga URI is preferred and qqvga is the
									// fallback; on any other network only qqvga is tried. With no
									// usable URI, showdialog ends the activity.
									if (Tools
											.getNetWorkType(ActivityVideoPlayer.this) == Tools.NETWORKTYPE_WIFI
											|| Tools.getNetWorkType(ActivityVideoPlayer.this) == Tools.NETWORKTYPE_3G) {
										if (mUri != null
												&& !mUri.toString().equals(
														"null")
												&& !mUri.toString()
														.equals("")) {
											mVideoView.setVideoURI(mUri);
										} else if (mUri_3G != null
												&& !mUri_3G.toString().equals(
														"null")
												&& !mUri_3G.toString()
														.equals("")) {
											mVideoView.setVideoURI(mUri_3G);
										} else {
											showdialog();
										}
									} else {
										if (mUri_3G != null
												&& !mUri_3G.toString().equals(
														"null")
												&& !mUri_3G.toString()
														.equals("")) {
											mVideoView.setVideoURI(mUri_3G);
										} else {
											showdialog();
										}
									}
									mTvloading
											.setText(R.string.loadinghints2);
									mPlayButton
											.setImageResource(R.drawable.btnpause);
									mSmallPlayButton
											.setImageResource(R.drawable.btn_movie_details_pause);
								}
							}
						}
					}
				});

	}

	/**
	 * Runs after each prepare. A pending _playedtime2 is sought first. Playback then continues
	 * unless mStop is set or the landscape guide still has to be shown; in that case it ends on a
	 * paused frame with the controls up and clears mStop, so the next prepare plays normally.
	 */
	private void continueplay() {
		boolean showGuide = false;
		if (!isPortrait && !hasGuided
				&& playmode != Constants.FULL_SCREEN_ALWAYS) {// 第一次进入播放页
			showGuide = true;
		}
		if (_playedtime2 >= 0) {
			mVideoView.seekTo(_playedtime2);
			mVideoView.start();
			hideControllerDelay();
		}
		if ((!mStop) && (!showGuide)) {
			Trace.i("playvideo22:", "playvideo22");
			mVideoView.start();
			if (isPortrait) {
				doShowController();
			}
			isPaused = false;
			// Playback resumed, so progress updates start again.
			new Thread(update_bar).start();
			hideControllerDelay();
			mIsSurfaceDestroy = false;
		} else { // 需要先调用start再暂停，停在当前画面
			Trace.i("playvideo21:", "playvideo21");
			mVideoView.start();
			DoPause();

			mIvSuspendLoad.setVisibility(View.VISIBLE);
			cancelDelayHide();
			doShowController();
			mIsSurfaceDestroy = false;
			isPaused = true;
			mStop = false;

		}
	}

	/**
	 * @param timeMs
	 *            (单位：毫秒) 转换成00：00：00的格式，并用mPlayedTextView显示播放时间
	 */
	private void showtime(int timeMs) {
		// Fills both played-time labels, with hours only from one hour on; e.g. 65000 ms shows
		// 01:05.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			mPlayedTextView.setText(mFormatter
					.format("%02d:%02d:%02d", hours, minutes, seconds)
					.toString());
			// mFormatter keeps appending to mFormatBuilder, so the builder is cleared between the
			// two labels; otherwise the second label would show the time twice.
			mFormatBuilder.setLength(0);
			mTvSmallPlayed.setText(mFormatter
					.format("%02d:%02d:%02d", hours, minutes, seconds)
					.toString());
		} else {
			mPlayedTextView.setText(mFormatter.format("%02d:%02d", minutes,
					seconds).toString());
			mFormatBuilder.setLength(0);
			mTvSmallPlayed.setText(mFormatter.format("%02d:%02d", minutes,
					seconds).toString());
		}
	}

	/**
	 * Ends the activity once the user confirms; setCancelable(false) keeps back from dismissing
	 * it.
	 */
	private void showdialog() {
		new AlertDialog.Builder(ActivityVideoPlayer.this)
				.setTitle(android.R.string.VideoView_error_title)
				.setMessage(android.R.string.VideoView_error_text_unknown)
				.setPositiveButton(android.R.string.VideoView_error_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Resumes from mPlayedtime with the playing icons, then clears it and restarts progress
	 * updates.
	 */
	private void autoContinuePlay() {
		mPlayButton.setImageResource(R.drawable.btnpause);
		mSmallPlayButton.setImageResource(R.drawable.btn_movie_details_pause);
		mVideoView.seekTo(mPlayedtime);
		mVideoView.start();
		mPlayedtime = -1;
		new Thread(update_bar).start();
		hideControllerDelay();
	}

	/**
	 * Asks whether to resume: confirming seeks to mPlayedtime first and clears it, cancelling
	 * plays on from the current position; both restart progress updates and the delayed hide.
	 */
	private void showplaydialog() {
		dialognew = new AlertDialog.Builder(ActivityVideoPlayer.this)
				.setTitle(R.string.updateTip)
				.setMessage(R.string.pleaseplay)
				.setPositiveButton(R.string.AlertDialog_yes1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPlayButton
										.setImageResource(R.drawable.btnpause);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_pause);
								mVideoView.seekTo(mPlayedtime);
								mVideoView.start();
								mPlayedtime = -1;
								new Thread(update_bar).start();
								hideControllerDelay();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPlayButton
										.setImageResource(R.drawable.btnpause);
								mSmallPlayButton
										.setImageResource(R.drawable.btn_movie_details_pause);
								mVideoView.start();
								new Thread(update_bar).start();
								hideControllerDelay();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Handles the actions registered in registerReceiver on the main thread, matching each by
	 * string; actions with no matching branch change nothing.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null) {

				if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					if (mSettingsSharedPreferences.getBoolean("wifi", true)) {
						if (Tools.getAPNType(context) == Tools.WIFI) {// wifi

						}
					}

					// On a mobile connection with "net2G3Gwarn" on, a started video of any type
					// other than "1" is paused and marked stopped, so a later prepare will not
					// resume it.
					if (Tools.getAPNType(context) == Tools.MOBILE
							&& mSettingsSharedPreferences.getBoolean(
									"net2G3Gwarn", true)) {
						if (!mVideoType.equals("1") && !isFirstStart) {
							DoPause();
							isPaused = true;
							mStop = true;
							Toast.makeText(ActivityVideoPlayer.this,
									"当前网络环境变为2G/3G", Toast.LENGTH_SHORT).show();

						}
					}
				} else if (intent.getAction().equals("com.56.update")) {
					// "fvid" arrives as an int and is compared with mFlvid parsed as an int; a
					// non-numeric mFlvid is only logged. Example: percent 35 for the matching id
					// sets mDownloadFilepercent to 35, which raises the playable limit in
					// setProgress.
					if (mFlvid != null) {
						Bundle bundle = null;
						if (intent.getExtras() != null) {
							bundle = intent.getExtras();
						}
						if (bundle != null && bundle.containsKey("percent")
								&& bundle.containsKey("fvid")) {// 判断接收到的percent与fvid是否为空
							int localpercent = bundle.getInt("percent");
							int fvid = bundle.getInt("fvid");
							try {
								if (fvid == Integer.parseInt(mFlvid)) {
									mDownloadFilepercent = localpercent;
								}
							} catch (NumberFormatException ne) {
								Trace.i("activityVideoPlayer", "parse int "
										+ ne);
							}

						}
					}
				} else if (intent.getAction().equals("complete")) {

					// Here "fvid" is a string and is compared with mFlvid as text; a match makes
					// the whole file playable.
					if (mFlvid != null) {
						Bundle bundle = intent.getExtras();
						if (bundle != null) {// 判断接收到的fvid是否为空
							if (bundle.containsKey("fvid")) {
								String fvid = (String) bundle
										.getCharSequence("fvid");
								if (fvid.toString().equals(mFlvid)) {
									mDownloadFilepercent = 100;
								}
							}
						}

					}

				} else if (intent.getAction().equals(
						"com.android.music.ghtpause")
						|| intent.getAction().equals("update_list")) {

				} else if (intent.getAction().equals("add_share_view")) {
					// On "add_share_view" an open share dropdown is closed through resetPopup.
					if (mDropdownShareView.isShowing()) {
						resetPopup();
					}
				} else if (intent.getAction().equals("continue_share_qzone")) {

					// The continue_share actions hand the current title, image and page URLs to
					// the matching share helper.
					ShareToOther othershare = new ShareToOther(
							ActivityVideoPlayer.this);
					othershare.shareToQQ(ActivityVideoPlayer.this, mPlayertitle,
							pic_url, web_url, mIntroduce);

				} else if (intent.getAction().equals("continue_share_renren")) {

					ShareToRenren share = ShareToRenren
							.getInstance(ActivityVideoPlayer.this);
					share.shareUrl(web_url);

				} else if (intent.getAction().equals("continue_share_sina")) {

					String sina_token = Preference.getPreferenceInfo("sdk",
							ActivityVideoPlayer.this, "sina_token_bind");
					Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
							"http://www.video.example");
					ShareToOther othershare = new ShareToOther(
							ActivityVideoPlayer.this);
					othershare.ShareSina(weibo, sina_token, mPlayertitle, "0",
							web_url, pic_url, "", "", ActivityVideoPlayer.this);
				}

			}
		}
	}

	/**
	 * One listener for most buttons, dispatched by the identity of the clicked view.
	 */
	class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Download: with no connection only a toast is shown; apnType values 2 and 3 ask for
			// confirmation while "net2G3Gwarn" is on, and other connected types queue at once. The
			// size sent matches the "default_format_qqvga" setting, and mIOfflineService and
			// mOfflineVideo must be set by then.
			if (v == mDownloadButton || v == mSmallDownloadButton) {
				try {
					int apnType = Tools.getAPNType(ActivityVideoPlayer.this);
					if (apnType == Tools.NOTCONNECT) {
						Toast.makeText(ActivityVideoPlayer.this,
								R.string.network_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					defaultQqvga = getSharedPreferences("setting",
							MODE_PRIVATE).getBoolean("default_format_qqvga",
							false);
					if (apnType != 2 && apnType != 3) {
						if (defaultQqvga) {
							mPlayerSize = mOfflineVideo.video_qqvga_size;
						} else {
							mPlayerSize = mOfflineVideo.video_qvga_size;
						}
						mIOfflineService.offlineAdd(mFlvid, mOfflineTitle,
								mPlayerPic, mPlayerSize);
					} else {
						if (mSettingsSharedPreferences.getBoolean(
								"net2G3Gwarn", true)) {

							new AlertDialog.Builder(ActivityVideoPlayer.this)
									.setTitle(R.string.warning)
									.setMessage(R.string.warn_down_2g_3g)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														if (defaultQqvga) {
															mPlayerSize = mOfflineVideo.video_qqvga_size;
														} else {
															mPlayerSize = mOfflineVideo.video_qvga_size;
														}
														mIOfflineService
																.offlineAdd(
																		mFlvid,
																		mOfflineTitle,
																		mPlayerPic,
																		mPlayerSize);
													} catch (RemoteException e) {
														e.printStackTrace();
													}
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();

						} else {
							if (defaultQqvga) {
								mPlayerSize = mOfflineVideo.video_qqvga_size;
							} else {
								mPlayerSize = mOfflineVideo.video_qvga_size;
							}
							mIOfflineService.offlineAdd(mFlvid, mOfflineTitle,
									mPlayerPic, mPlayerSize);
						}

					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (v == mBtnSmallEnlarge) {// 全屏按钮
				// Enlarge: tells other components to go landscape, requests landscape, refreshes
				// screen size and volume data, rescales and switches to the full controller set.
				Intent intent = new Intent();
				intent.setAction("action_set_landscape");
				sendBroadcast(intent);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getScreenSize();
				initVolumeData();
				setVideoScale(SCREEN_FULL);
				Tools.hideStatusBar(ActivityVideoPlayer.this);
				setLandView();
				boolean showGuide = false;
				// isPortrait is already false after setLandView, so the guide is due whenever it
				// was not confirmed and the mode is not FULL_SCREEN_ALWAYS; a playing video is
				// then paused with the controls kept up.
				if (!isPortrait && !hasGuided
						&& playmode != Constants.FULL_SCREEN_ALWAYS) {// 第一次进入播放页
					showGuide = true;
				}
				if (mVideoView.isPlaying() && showGuide) {
					DoPause();
					cancelDelayHide();
					doShowController();
				}
				isPortrait = false;
			}

			else if (v == mBtnBack) { // 返回按钮
				doBack();
			} else if (v == mBtnReduce) { // 退出全屏按钮
				// Reduce: window and full-screen modes rotate back to portrait and tell other
				// components; any other mode finishes the activity.
				resetPopup();
				Trace.i("hao", "reduce playmode:" + playmode);
				if (playmode == Constants.WINDOW
						|| playmode == Constants.FULL_SCREEN) {
					Intent intent = new Intent();
					intent.setAction("action_set_portrait");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sendBroadcast(intent);
					Tools.showStatusBar(ActivityVideoPlayer.this);
					Trace.i("portraitView1", "portraitView1");
					setPortraitView();
				} else {
					finish();
				}
				isPortrait = true;
			} else if (v == mIvSuspendPlay || v == mPlayButton
					|| v == mSmallPlayButton) {

				// Pausing goes straight through. Resuming a type "1" video does too; other types
				// check the network first, with apnType 2 and 3 asking for confirmation while
				// "net2G3Gwarn" is on and no network only showing a toast.
				if (!isPaused) {
					OnPlayButtonClick();
				} else {
					if (isPaused) {
						if (mVideoType.equals("1")) {
							OnPlayButtonClick();
						} else {
							int apnType = Tools.getAPNType(ActivityVideoPlayer.this);
							if (apnType == 2 || apnType == 3) {
								if (mSettingsSharedPreferences.getBoolean(
										"net2G3Gwarn", true)) {
									new AlertDialog.Builder(
											ActivityVideoPlayer.this)
											.setTitle(R.string.warning)
											.setMessage(R.string.warn_play_2g_3g)
											.setPositiveButton(
													R.string.confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															OnPlayButtonClick();
														}
													})
											.setNegativeButton(
													R.string.cancel,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								} else {
									OnPlayButtonClick();
								}
							} else {
								if (Tools.getNetType(ActivityVideoPlayer.this) == Tools.NetType.NONE) {
									Toast.makeText(ActivityVideoPlayer.this,
											"暂无网络连接,请检查网络",
											Toast.LENGTH_SHORT).show();
								} else {
									OnPlayButtonClick();
								}
							}
						}
					}
				}

			} else if (v == mAdjustButton) { // 自动播放
				// Flips autoplay of the next video on completion and updates the icon.
				cancelDelayHide();
				SharedPreferences preference = getSharedPreferences(
						"play_settings", Context.MODE_PRIVATE);
				// Saved under "isautoplay", which onCreate reads back.
				isAutomatic = !isAutomatic;
				if (isAutomatic) {
					mAdjustButton.setBackgroundResource(R.drawable.btn_automatic_already);
				} else {
					mAdjustButton.setBackgroundResource(R.drawable.btn_automatic);
				}
				SharedPreferences.Editor edit = preference.edit().putBoolean("isautoplay",
						isAutomatic);
				edit.commit();
				hideControllerDelay();

			} else if (v == mIvSuspendLoad) {
				// The load overlay only brings the controls back briefly once the play control has
				// been used.
				if (!isFirstStart) {
					cancelDelayHide();
					showControllerWhenPlay();
					hideControllerDelay();
				}
			} else if (v == mVideoSetPickerBtn) {

				// The series and share dropdowns are exclusive: opening one closes the other and
				// resets its icon.
				cancelDelayHide();
				if (mDropdownPlayerView.isShowing()) {
					mDropdownPlayerView.hideView();
					mVideoSetPickerBtn
							.setBackgroundResource(R.drawable.mediaplayer_ic_list_normal);
				} else {
					mDropdownPlayerView.showView();
					if (mDropdownShareView.isShowing()) {
						mDropdownShareView.hideView();
						mSharePickerBtn
								.setBackgroundResource(R.drawable.mediaplayer_ic_share_normal);
					}

					mVideoSetPickerBtn
							.setBackgroundResource(R.drawable.mediaplayer_ic_list_pressed);
				}

			} else if (v == mSharePickerBtn) {

				cancelDelayHide();
				if (mDropdownShareView.isShowing()) {
					mDropdownShareView.hideView();
					mSharePickerBtn
							.setBackgroundResource(R.drawable.mediaplayer_ic_share_normal);
				} else {
					mDropdownShareView.showView();
					if (mDropdownPlayerView.isShowing()) {
						mDropdownPlayerView.hideView();
						mVideoSetPickerBtn
								.setBackgroundResource(R.drawable.mediaplayer_ic_list_normal);
					}
					mSharePickerBtn
							.setBackgroundResource(R.drawable.mediaplayer_ic_share_pressed);
				}
				// The hide is scheduled only when the cover is not showing.
				if (mPlayerCover.getVisibility() != View.VISIBLE) {
					hideControllerDelay();
				}

			} else if (v == mPlayerCover) {
				// Tapping the cover closes any open dropdown.
				resetPopup();

			}
		}

	}
	
	/**
	 * Back handling by playmode: WINDOW in landscape returns to portrait; WINDOW in portrait and
	 * FULL_SCREEN stop playback and broadcast "detail_parent_back"; FULL_SCREEN_ALWAYS finishes,
	 * the only case here that ends the activity.
	 */
	void doBack() {
		resetPopup();
		Trace.i("hao", "reduce playmode:" + playmode);
		if (playmode == Constants.WINDOW) {
			if (!isPortrait) {
				Intent intent = new Intent();
				intent.setAction("action_set_portrait");
				// A video whose cover is hidden is paused after first start, so it does not keep
				// playing in the small view.
				if (!isFirstStart && mPlayerCover.getVisibility() != View.VISIBLE) {
					DoPause();
				}
			
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				getApplicationContext().sendBroadcast(intent);
				setPortraitView();
			} else {
				mVideoView.stopPlayback();
				Intent intent = new Intent();
				intent.setAction("detail_parent_back");
				sendBroadcast(intent);
				isPortrait = false;
			}
		} else if (playmode == Constants.FULL_SCREEN) {
			mVideoView.stopPlayback();
			Intent intent = new Intent();
			intent.setAction("detail_parent_back");
			sendBroadcast(intent);
		} else if (playmode == Constants.FULL_SCREEN_ALWAYS) {
			finish();
		}

	}
	
	/**
	 * Entry point for the play controls. On first start, with a network present, it loads the
	 * video, hides the overlays and bars, unlocks the seek controls and clears isFirstStart; later
	 * presses go to changePlayStatus.
	 */
	void OnPlayButtonClick() {
		// A recorded error position triggers RESUME_FROM_ERROR; pos_error is cleared after posting
		// so the retry is sent once.
		if (pos_error > 1) {
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			myHandler.sendEmptyMessage(RESUME_FROM_ERROR);
			pos_error = -1;
		}
		if (true == isFirstStart) {
			if (Tools.getNetType(this) == Tools.NetType.NONE) {
				Toast.makeText(this,
						getResources().getString(R.string.network_error), 2000).show();
			} else {
				prepareDataForPlay();
		
				mIvSuspendLoad.setVisibility(View.INVISIBLE);
				mIvSuspendPlay.setVisibility(View.INVISIBLE);
				hideMainController();
				if (isPortrait) {
					hideController();
				}
				unlockController();
				mSeekBar.setEnabled(true);
				isFirstStart = false;
			}
		} else if (!isFirstStart) {
			mIvSuspendLoad.setVisibility(View.INVISIBLE);
			changePlayStatus();// 播放按钮事件
		}
	}

	public void resetPopup() {
		if (mDropdownShareView.isShowing()) {
			mDropdownShareView.hideView();
			mSharePickerBtn
					.setBackgroundResource(R.drawable.mediaplayer_ic_share_normal);
		}
		if (mDropdownPlayerView.isShowing()) {
			mDropdownPlayerView.hideView();
			mVideoSetPickerBtn
					.setBackgroundResource(R.drawable.mediaplayer_ic_list_normal);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume keys step currentVolume by one within 0 to maxVolume and push it to the
			// stream and the bar. In landscape the panel is shown and the key consumed; in
			// portrait the key also goes to the default handling.
			if (currentVolume > 0) {
				currentVolume--;
			}
			updateVolume(currentVolume);
			mSeekBarVolume.setProgress(currentVolume);
			mSeekBarVolume.HandleAfterKeyEvent();
			cancelDelayHide();

			if (!Tools.isPortrait(this)) {

				mLayoutVolume.setVisibility(View.VISIBLE);
			}
			isShareShow = true;

			isSoundShow = false;
			hideControllerDelay();
			if (Tools.isPortrait(this)) {
				return super.onKeyDown(keyCode, event);
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (currentVolume < maxVolume) {
				currentVolume++;
			}
			updateVolume(currentVolume);
			mSeekBarVolume.setProgress(currentVolume);
			mSeekBarVolume.HandleAfterKeyEvent();
			cancelDelayHide();

			if (!Tools.isPortrait(this)) {

				mLayoutVolume.setVisibility(View.VISIBLE);
			}
			isSoundShow = false;
			isShareShow = true;

			hideControllerDelay();
			if (Tools.isPortrait(this)) {
				return super.onKeyDown(keyCode, event);
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			Trace.i("mzw", "the menu button is pressed!!!");

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to doBack; back and menu are consumed by the final return, so the default
			// handling does not finish the activity.
			Trace.i("keycode_back player", "keycode_back_player");
			doBack();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Posts PROGRESS_CHANGED at once and then every 800 ms; the work happens in setProgress on the
	 * UI thread.
	 */
	class MyupdateThread implements Runnable {
		// The thread that ran this last; onPause interrupts it.
		volatile Thread thread;

		public void run() {
			thread = Thread.currentThread();
			while ((!Thread.currentThread().isInterrupted()) && isplaying) {

				myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 0);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag after sleep lets the loop condition see it and
					// exit.
					Thread.currentThread().interrupt();
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * Reads the music stream's range and level into maxVolume and currentVolume and mirrors them
	 * on the volume bar; the enlarge button calls it again.
	 */
	private void initVolumeData() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mSeekBarVolume.setMax(maxVolume);
		mSeekBarVolume.setProgress(currentVolume);
	}

	/**
	 * Sets the sound icon from the current level and wires the volume bar, which sets the stream
	 * volume on every change.
	 */
	private void initVolumebar() {
		initVolumeData();
		if (currentVolume < 1) {
			mSoundButton.setImageResource(R.drawable.ic_sound_ban_no_wave);
		} else {
			mSoundButton.setImageResource(R.drawable.ic_sound_normal);
		}

		mSeekBarVolume
				.setOnSeekBarChangeListener(new SeekBarnew.OnVolumeSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBarnew seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBarnew seekBar) {
						hideControllerDelay();
						if (currentVolume < 1) {
							mSoundButton
									.setImageResource(R.drawable.ic_sound_ban_no_wave);
						} else {
							mSoundButton
									.setImageResource(R.drawable.ic_sound_normal);
						}
					}

					@Override
					public void onProgressChanged(SeekBarnew seekBar,
							int progress, boolean fromUser) {
						cancelDelayHide();
						Trace.i("onProgressChanged", "onProgressChanged"
								+ " to:" + progress);
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
						Trace.i("ght-progress", String.valueOf(progress));

						// currentVolume tracks the bar so the volume keys continue from the
						// dragged level.
						currentVolume = progress;

					}

				});
	}

}
