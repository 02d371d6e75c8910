/*
 * Subclass of the dropdown popup for sharing. It overrides the sizing and the inflation to use the
 * share layout, and fills the container with a SharePopup built from a web URL, picture URL, title
 * and introduction. The window is aligned from the right edge under the anchor. The superclass
 * constructor runs initView before mActivity and the share fields are assigned. Those fields are
 * only read later in prepareViewToShow, and they stay null when the three-argument constructor is
 * used.
 */
package com.sylera.verticalclient.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.sylera.verticalclient.common.Application56;
import com.sylera.weibojianghu.R;

public class DropDownShareView extends DropDownPlayerView {

	Activity mActivity;
	SharePopup sharePopup;
	String mWebUrl;
	String mPicUrl;
	String mTitle;
	String mIntroduce;
	public DropDownShareView(Activity context, View relatedView,Intent intent) {
		super(context, relatedView,intent);
		mActivity = context;
	}
	public DropDownShareView(Activity context, View relatedView, Intent intent, String webUrl, String picUrl, String title, String introduce) {
		super(context, relatedView, intent);
		mWebUrl = webUrl;
		mPicUrl = picUrl;
		mTitle = title;
		mActivity = context;
		mIntroduce = introduce;
	}
	

	
	protected void setWindowLayout(){
		// With a portrait height of 1280 and a width of 720,
		// the popup is 640 + 60 = 700 wide and 240 - 40 = 200 high.
		mWindowWidth =  Application56.getPortraitHeight()/2+mModifier*3;
		mWindowHeight =  Application56.getPotraitWidth()/3 - 2*mModifier ;
		
	}
	/**
	 * Repeats the superclass setup with the share layout instead of calling super, so no list view
	 * is involved.
	 */
	@Override
	protected void initView(){
		
		setWindowLayout();
		mPopupView = LayoutInflater.from(mContext).inflate(
				R.layout.player_dropdown_shareview, null);
		mWindow = new PopupWindow(mPopupView, mWindowWidth, mWindowHeight);
		mListContainer =  (RelativeLayout) mPopupView.findViewById(R.id.layout_container);
		mWindow.setOutsideTouchable(true);
		
		mWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			
			}
		});
		

			}

			
			public void initShareVideoView() {

				mPopupView = LayoutInflater.from(mContext).inflate(R.layout.player_dropdown_shareview,null);
				

			}

			/**
			 * Builds a new SharePopup on each show. The sharePopup field is null until this runs.
			 */
			public void prepareViewToShow() {
				sharePopup = new SharePopup(mActivity,
						mListContainer);
				sharePopup.showView(mWebUrl, mPicUrl, mTitle,mIntroduce);
			}

			/**
			 * With RIGHT gravity, x is measured from the right edge. Example: a portrait height of
			 * 1280 and an anchor with right 310 and width 200 give 1280 - 310 - 200 = 770.
			 */
			public void showView() {
				prepareViewToShow();
				if (!mWindow.isShowing()) {
					Rect rect = locateView();
					mWindow.showAtLocation(mRelatedView, Gravity.RIGHT|Gravity.TOP,
							Application56.getPortraitHeight()-rect.right-rect.width(),rect.bottom);
					mWindow.update();
					mWindow.setOutsideTouchable(true);

				}

			}

			/**
			 * Forwards the authorization result to the current SharePopup, so showView must have
			 * run at least once before this is called.
			 */
			public void SinaSSoAuthCallback(int requestCode, int resultCode,
					Intent data) {
				sharePopup.SinaSSoAuthCallback(requestCode, resultCode, data);

			}

}
