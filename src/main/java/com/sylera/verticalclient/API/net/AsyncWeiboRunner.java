package com.sylera.verticalclient.API.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	/**
	 * Request with the specified parameters asynchronously.
	 *               
	 * @param context The Context to open connections.
	 * @param url The URL to request.
	 * @param params The request parameters. 
	 * @param httpMethod HTTP verb like GET, POST.
	 * @param listener The implemented RequestListener for receiving the response.
	 */
	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		// Each call starts its own thread, so the listener methods run off the UI thread. Any view
		// work in them has to be posted back to the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// The access token is read when the thread runs, not when request() is called.
					String resp = mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	/**
	 * The interface that the WeiboRunner uses to communicate with the WeiboUtility asynchronously.
	 *
	 */
	public interface RequestListener {
		public void onComplete(String response);
		public void onIOException(IOException e);
		public void onError(WeiboException e);
	}

}
