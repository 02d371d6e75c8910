/*
 * Shows a popup window below an anchor view and fills it with a PlayerVideoListView built each
 * time it is shown. The constructor calls initView, which first calls setWindowLayout to size the
 * window and then creates it. Subclasses that override either method therefore run them before
 * their own constructor body, while their fields are still unset. showView rebuilds the content
 * and places the window from the anchor's screen rectangle, and hideView dismisses it.
 */
package com.sylera.verticalclient.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.sylera.verticalclient.adapter.VideosTitlesAdapter;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownPlayerView {



	protected View mPopupView;

	protected PopupWindow mWindow;

	protected AQuery mAQuery;

	protected RelativeLayout mListContainer;

	protected VideosTitlesAdapter mChannelVideosListAdapter;

	protected List<ChannelVideo> mChannelVideos = new ArrayList<ChannelVideo>();

	// 顺便设置type的默认值为0
	private int type = 0;

	

	protected View mRelatedView;

	protected Context mContext;

	/**
	 * Half of this value shifts the popup's left edge in locateView, and subclasses also use it in
	 * their sizing.
	 */
	protected int mModifier = 20;

	protected int mWindowWidth;
	protected int mWindowHeight;
	
	protected Intent mIntent;

	public DropDownPlayerView(Context context, View relatedView,Intent intent){
		this.mContext = context;
		mRelatedView = relatedView;
		mIntent = intent;
		initView();
	}

	public PopupWindow getVideoSetWindow() {
		return mWindow;
	}

	protected void setWindowLayout(){
		// A portrait width of 720 gives a height of 720 * 5 / 6 = 600.
		mWindowWidth = Application56.getPortraitHeight();
		mWindowHeight =  Application56.getPotraitWidth()*5/6 ;
	}
	protected void initView() {

		setWindowLayout();
		mPopupView = LayoutInflater.from(mContext).inflate(
				R.layout.player_dropdownview, null);


		mWindow = new PopupWindow(mPopupView, mWindowWidth, mWindowHeight);

		mListContainer =  (RelativeLayout) mPopupView.findViewById(R.id.layout_container);
		mWindow.setOutsideTouchable(true);

		mWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			
			}
		});

	}
	/**
	 * Creates a new list view on each call and draws it into mListContainer with no animation.
	 */
	public void prepareViewToShow(){
		
		PlayerVideoListView mPlayerVideoListView = new PlayerVideoListView(mContext, mListContainer,mIntent);
		mPlayerVideoListView.showView(null,false);
	}
	
	/**
	 * The content is rebuilt even when the window is already open. Only a closed window is
	 * positioned, with its left edge at rect.left and its top at the anchor's bottom.
	 */
	public void showView() {
		prepareViewToShow();
		if (!mWindow.isShowing()) {
			Rect rect = locateView();
			
			mWindow.showAtLocation(mRelatedView,
					Gravity.LEFT|Gravity.TOP,rect.left,rect.bottom);
			mWindow.update();
			mWindow.setOutsideTouchable(true);

		}

	}

	/**
	 * Returns null if there is no anchor. Example: an anchor at screen position (100, 50), 200
	 * wide and 40 high, with mModifier 20 gives left 110, top 50, right 310 and bottom 90.
	 */
	public Rect locateView() {
		int[] location = new int[2];
		Rect rect = null;
		if(mRelatedView == null){
			return null;
		}
		try {
			mRelatedView.getLocationOnScreen(location);
		} catch (NullPointerException e) {
			return rect;
		}

		rect = new Rect();
		rect.left = location[0]+mModifier/2;
		rect.top = location[1];
		rect.right = rect.left + mRelatedView.getWidth();
		rect.bottom = rect.top + mRelatedView.getHeight();
		return rect;
	}

	public void hideView() {
		if (mWindow.isShowing()){
			mWindow.dismiss();
		}
	}
	public boolean isShowing(){
		return mWindow.isShowing();
	}
	// 点击监听事件接口
	public interface onDropdownItemClickListener {
		void onItemClick(String title);
	}
}
