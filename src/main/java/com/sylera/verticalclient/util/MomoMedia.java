/*
 * Keeps one shared MediaPlayer and plays bundled sound resources through it. getInstance must be
 * called first to set the context and create the player, and after release the next getInstance
 * creates a new one.
 */
package com.sylera.verticalclient.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 
 *声音播放对象
 */
public class MomoMedia {	
	private static MomoMedia momoMedia;
	private static Context mContext;
	private static MediaPlayer mp;

	private MomoMedia() {}

	public static MomoMedia getInstance(Context context) {

		// Each call replaces the stored context, so play uses whichever context was passed last.
		mContext = context;

		if (null == momoMedia) {
			momoMedia = new MomoMedia();
		}
		if (mp == null) {
			mp = new MediaPlayer();
		}
		return momoMedia;
	}

	public void play(Integer id) {
		Uri uri = Uri.parse(("android.resource://" + mContext.getPackageName() + "/" + id));
		if (mp != null) {
			try {
				// reset returns the player to its idle state, so a new data source can be set even
				// while a previous sound is still playing or has finished.
				mp.reset();
				mp.setDataSource(mContext, uri);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		
	}
	
	public MediaPlayer getMediaPlayer(){
		return mp;
	}
}
