/*
 * Holds at most one MediaPlayer at a time: openVideo releases any old one, builds a new one and
 * prepares it asynchronously. A start or seekTo made before preparation is kept in
 * mStartWhenPrepared and mSeekWhenPrepared and replayed in onPrepared, which seeks first, then
 * notifies the caller's listener, then starts. release resets every per-video field, so duration,
 * position and size read as unloaded afterwards. onMeasure fits the view to the video's aspect
 * ratio using the size the player reports.
 */
package com.sylera.verticalclient.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sylera.verticalclient.activity.ActivityVideoPlayer;
import com.sylera.verticalclient.util.Trace;

/**
 * Video surface of the player, playing through MediaPlayer. A video is loaded as soon as its
 * uri is set and shown once the surface exists. When the surface goes the player is released
 * (and the player page told so); a new surface loads the same video again.
 */
public class VideoView extends SurfaceView {
	/**
	 * doMyThings runs after each video size change, once requestLayout has been asked for.
	 */
	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	/** True once start has made the video play, false while paused or not loaded. */
	public boolean isStart;
	/** Position in ms reached when the surface went. */
	public int mPositionPlayed;

	private ActivityVideoPlayer mPlayer;
	private MySizeChangeLinstener mSizeChangeLinstener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private Uri mUri;
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	/**
	 * -1 means no pending seek; any value of 0 or more is applied in onPrepared.
	 */
	private int mSeekWhenPrepared = -1;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mBufferPercentage;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				// A player still alive only needs the new surface; otherwise the video is loaded
				// again from mUri, and openVideo returns at once if stopPlayback cleared it.
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				} else {
					openVideo();
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				// Read before release, because release clears mPrepared and getCurrentPosition
				// would then return 0.
				mPositionPlayed = getCurrentPosition();
				release();
				if (mPlayer != null) {
					mPlayer.mIsSurfaceDestroy = true;
				}
			}
		});
	}

	public void setPlayer(ActivityVideoPlayer player) {
		mPlayer = player;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mSizeChangeLinstener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnSeekCompleteListener(l);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new video drops the pending start and seek of the previous one.
		mStartWhenPrepared = false;
		mSeekWhenPrepared = -1;
		openVideo();
	}

	private void openVideo() {
		release();
		if (mUri == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				// The seek is issued before the listener and start, so playback begins at the
				// stored position.
				if (mSeekWhenPrepared >= 0) {
					mp.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = -1;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mVideoWidth = width;
				mVideoHeight = height;
				// requestLayout makes onMeasure run again with the new video size.
				requestLayout();
				if (mSizeChangeLinstener != null) {
					mSizeChangeLinstener.doMyThings();
				}
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferPercentage = percent;
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				isStart = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isStart = false;
				// Returning false, or having no listener, lets MediaPlayer go on to call its
				// completion listener.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		// Set here too because setOnSeekCompleteListener only reaches the player that exists when
		// it is called.
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			// mSurfaceHolder is null when the uri is set before the surface exists; surfaceCreated
			// attaches the display later.
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Trace.e("VideoView", "cannot open " + mUri + ": " + e);
			// Kept because release nulls mMediaPlayer; the error listener receives the released
			// player, with MEDIA_ERROR_UNKNOWN and extra 0.
			MediaPlayer failed = mMediaPlayer;
			release();
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// With mPrepared false, getDuration returns -1, getCurrentPosition returns 0 and isPlaying
		// returns false.
		mPrepared = false;
		isStart = false;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mBufferPercentage = 0;
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
			isStart = true;
			mStartWhenPrepared = false;
		} else {
			// Before preparation the request is only remembered; onPrepared calls start again.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		// Before preparation this only cancels a pending start.
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		isStart = false;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/** Stops and drops the video; a new surface does not load it again. */
	public void stopPlayback() {
		mUri = null;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = -1;
		release();
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	/** Length in ms, -1 until the video is loaded. */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		// 0 until the video is prepared.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** Gives the view this size; the picture keeps its shape inside it. */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		// setLayoutParams triggers a new layout, and onMeasure then fits the picture inside the
		// new box.
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the video size only for an UNSPECIFIED spec, otherwise the spec's
		// size.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Cross-multiplying compares aspect ratios in integers: for a 1280x720 video in
			// 1080x1920, 1280*1920 exceeds 1080*720, so height becomes 1080*720/1280 = 607 and
			// width stays 1080.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}
}
