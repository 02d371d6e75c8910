/*
 * Shows a list in a PopupWindow anchored just below a related view and reports the chosen item's
 * text to a listener. The constructor sizes and builds the window, then wires the list's click
 * handler. setAdapter supplies the rows. showView and hideView open and close the window, and each
 * does nothing if the window is already in that state. A click marks the row, closes the window
 * and only then calls the listener.
 */
package com.sylera.verticalclient.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sylera.verticalclient.adapter.DropdownListAdapter;
import com.sylera.verticalclient.common.Application56;
import com.sylera.weibojianghu.R;

public class DropDownView {
	private static final String TAG = "DropDownView";

	/**
	 * Receives the clicked item's toString() text after the popup has already been dismissed.
	 */
	public interface onDropdownItemClickListener {
		public void onItemClick(String str);
	}

	private onDropdownItemClickListener mClick;

	private View mRelatedView;

	private Context mContext;
	private View mPopView;
	private OverScrollListView mPopList;
	private PopupWindow mWindow;
	private int mWindowWidth;
	private int mWindowHeight;

	/**
	 * Pixel margin: twice its value is added to the window width, it is subtracted from the
	 * height, and half of it shifts the popup to the right.
	 */
	private int mModifier = 20;

	/** 构造 */
	public DropDownView(Context context, View related,
			onDropdownItemClickListener click) {
		mContext = context;
		mRelatedView = related;
		mClick = click;
		initView();
		registerEvent();
	}

	private void registerEvent() {
		mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Each row layout must contain a dropdown_img view; it is made visible on the
				// clicked row.
				ImageView imgHook = (ImageView) v.findViewById(R.id.dropdown_img);
				imgHook.setVisibility(View.VISIBLE);
				String item = parent.getItemAtPosition(pos).toString();
				hideView();
				mClick.onItemClick(item);
			}
		});
	}

	private void setWindowLayout() {
		int width = Application56.getWidth();
		int height = Application56.getHeight();
		// Example: a width of 720 and a height of 1280 from Application56 give a window 720/3+40 =
		// 280 wide and 1280-720-20 = 540 high.
		mWindowWidth = width / 3 + mModifier * 2;
		mWindowHeight = height - width - mModifier;
	}

	private void initView() {

		// Must run before the PopupWindow is built, because the window takes its size from these
		// fields.
		setWindowLayout();

		mPopView = LayoutInflater.from(mContext).inflate(
				R.layout.dropdown_listview, null);

		mWindow = new PopupWindow(mPopView, mWindowWidth, mWindowHeight);

		mPopList = (OverScrollListView) mPopView
				.findViewById(R.id.dropdown_list);

		Drawable dropdownBg = mContext.getResources().getDrawable(
				R.drawable.channel_all_bg);
		mWindow.setBackgroundDrawable(dropdownBg);
		mWindow.setFocusable(true);
		// With a background set, the focusable and outside-touchable flags let a tap outside the
		// popup close it.
		mWindow.setOutsideTouchable(true);

		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	public void setAdapter(DropdownListAdapter adapter) {
		// A null adapter is ignored, and the list keeps whatever adapter it already had.
		if (adapter == null) {
			return;
		}
		mPopList.setAdapter(adapter);
	}

	public void showView() {
		if (!mWindow.isShowing()) {
			Rect rect = locateView();
			// Placed from the top-left at the related view's left edge plus 10 and at its bottom
			// edge, so the popup opens right under it.
			mWindow.showAtLocation(mRelatedView, Gravity.LEFT | Gravity.TOP,
					rect.left, rect.bottom);
			mWindow.update();
		}
	}

	private Rect locateView() {
		int location[] = new int[2];
		Rect rect = null;
		if (this.mRelatedView != null) {
			try {
				this.mRelatedView.getLocationOnScreen(location);
			} catch (final NullPointerException nullException) {
				// rect is still null at this point, so a failed lookup returns null, the same as a
				// missing related view.
				return rect;
			}
			rect = new Rect();
			rect.left = location[0] + mModifier / 2;
			rect.top = location[1];
			rect.right = rect.left + this.mRelatedView.getWidth();
			rect.bottom = rect.top + this.mRelatedView.getHeight();
		}
		return rect;
	}

	public void hideView() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
