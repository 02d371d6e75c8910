/*
 * Floating button that appears while a PullToRefreshListView is scrolled upward, scrolls the list
 * to the top when pressed, and fades itself out after a pause. setView installs the scroll
 * listener, which shows the button and posts a delayed message to mHandler. The handler starts the
 * fade, and the end of the fade sets the button to GONE. Until setView receives a
 * PullToRefreshListView, a click does nothing.
 */
package com.sylera.verticalclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class Go2TopButton extends Button {
	private PullToRefreshListView mPullToRefreshListView;
	private static final int BUTTON_DISMISS_MSG_ID = 1;
	public Animation mFadeOut;

	public Go2TopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts hidden and only appears once an upward scroll is detected.
		this.setVisibility(View.GONE);
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.go2Top();
				}
			}
		});
		mFadeOut = new AlphaAnimation(1.0f, 0.0f); // hide button by fading out
		mFadeOut.setInterpolator(new AccelerateInterpolator());
		mFadeOut.setDuration(500);
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

	}

	public void setView(View view) {
		if (view instanceof PullToRefreshListView) {
			mPullToRefreshListView = (PullToRefreshListView) view;
			mPullToRefreshListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						// Starts at 0, so the first onScroll call never counts as an upward move.
						private int oldFirstVisibleItem;

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								if (isShown()) {
									// start dismiss delayed after 1500 ms
									mHandler.sendEmptyMessageDelayed(
											BUTTON_DISMISS_MSG_ID, 1500);
								}
							} else if (scrollState == SCROLL_STATE_FLING) {
								// A fling stops any fade that is running on the button.
								clearAnimation();
							}
						}

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Upward scroll away from the top: the first visible item going from 8
							// to 6 shows the button, but going from 1 to 0 does not. Any pending
							// dismissal is removed first, so the 1500 ms delay starts over.
							if (firstVisibleItem != 0
									&& firstVisibleItem < oldFirstVisibleItem) {
								mHandler.removeMessages(BUTTON_DISMISS_MSG_ID);
								setVisibility(View.VISIBLE);
								mHandler.sendEmptyMessageDelayed(
										BUTTON_DISMISS_MSG_ID, 1500);
							}
							oldFirstVisibleItem = firstVisibleItem;
						}

					});
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BUTTON_DISMISS_MSG_ID:
				// Skips the fade if the button is already hidden.
				if (getVisibility() == View.VISIBLE) {
					startAnimation(mFadeOut);
				}
				break;
			default:
				break;
			}
		}
	};
}
