/*
 * Shows a share panel inside a host RelativeLayout and wires each of its buttons to a share
 * target. showView must be called before any button works: it inflates and attaches the panel
 * through initUI, stores the page and picture URLs, and reads the saved Sina, Renren and QZone
 * tokens from preferences. Each share click first checks for a network. Targets that need a login
 * open a bind activity instead of sharing. The ShareToOther made by the latest click is kept so
 * SinaSSoAuthCallback can hand it the Sina SSO result.
 */
package com.sylera.verticalclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weibo.sdk.android.Weibo;
import com.sylera.verticalclient.activity.ActivityShareBind;
import com.sylera.verticalclient.activity.ActivityShareUnbind;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.ShareToOther;
import com.sylera.verticalclient.util.ShareToRenren;
import com.sylera.verticalclient.util.Tools;
import com.sylera.weibojianghu.R;

public class SharePopup {
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	public static final String REDIRECT_URL = "http://www.video.example";
	Activity mContext ;
	Button button;
	LayoutInflater mInflater;
	protected RelativeLayout mLayoutContainer;
	View  sharePop ;
	String web_url;
	String pic_url;
	String renren_token;
	String sina_token;
	String qzone_token;
	/**
	 * Click gates: a value of 1 lets the matching button share once. The handler raises it, and
	 * this class only ever increments it, so later clicks on the same instance just show a toast.
	 */
	int sinaNum = 1;
	int renrenNum = 1;
	int tencentNum = 1;
	int qzoneNum = 1;
	int weixinNum = 1;
	int weixinQuanNum = 1;
	/**
	 * Replaced by a new instance on each Sina, QZone and WeChat share, so it holds the one made by
	 * the latest such click.
	 */
	ShareToOther otherShare;
	int mViewId;
	
	SharePopup(Activity activity, RelativeLayout layoutContainer) {
		mContext = activity ;
		mLayoutContainer = layoutContainer ;
	}
	
	/**
	 * Precondition: a share click must have set otherShare first. The request code, result code
	 * and data pass through unchanged.
	 */
	public void SinaSSoAuthCallback(int requesCode,int resultCode,Intent data){
		//sina 授权结果回调
		otherShare.handleSsoSina(requesCode, resultCode, data);
	}
	
	/**
	 * Inflates without a parent and clears the container first, so the panel replaces whatever the
	 * container showed. The animation is started before the view is attached.
	 */
	protected void initUI(Animation mAnimation_in, boolean needAnimation) {
		 sharePop = mContext.getLayoutInflater().inflate(
				R.layout.layout_share_popo, null);
		mLayoutContainer.removeAllViews();
		if (needAnimation) {
			sharePop.startAnimation(mAnimation_in);
		}
		mLayoutContainer.addView(sharePop);
	}
	void showView(final String webUrl, final String picUrl, final String title,final String description){
		// Must run first, because every findViewById below reads the freshly inflated sharePop.
		initUI(null, false);
		web_url = webUrl ;
		pic_url = picUrl ;
		renren_token = Preference.getPreferenceInfo("sdk", mContext, "renren_access_token");
		// Tokens are read once here, so a bind finished while the panel stays open is not seen
		// until showView runs again.
		sina_token = Preference.getPreferenceInfo("sdk", mContext, "sina_token_bind");
		qzone_token = Preference.getPreferenceInfo("sdk", mContext, "qzone_bind_AccessToken");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//新浪微博
		sharePop.findViewById(R.id.popo_share_sina).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
							.show();
				} else{
					Weibo mWeibo = Weibo.getInstance(SharePopup.CONSUMER_KEY, SharePopup.REDIRECT_URL);
					// A null or empty token means Sina is not bound, so the bind activity opens
					// with share_type 1 instead of sharing; the Renren path uses 0.
					if(sina_token==null||"".equals(sina_token)){
						Intent intent = new Intent(mContext,ActivityShareBind.class);
						intent.putExtra("share_type", 1);
						mContext.startActivity(intent);
					}else {
						// Example: the first click sees 1, raises it to 2 and shares; a second
						// click sees 2 and gets the toast.
						if(sinaNum == 1){
						sinaNum++ ; 
						otherShare = new ShareToOther(mContext);
						otherShare.ShareSina(mWeibo,sina_token, title, "0", web_url, pic_url, "", "",mContext);
						}else {
							Toast.makeText(mContext,"\u521a\u521a\u70b9\u51fb\u8fc7\u5206\u4eab\u65b0\u6d6a\u5fae\u535a\u4e86~", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		
		//qzone
		sharePop.findViewById(R.id.popo_share_qzone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}else{
				otherShare= new ShareToOther(mContext);
				// QZone has no token check and no click counter, so each click with a network
				// shares again.
				otherShare.shareToQQ(mContext, title ,picUrl ,webUrl,description );
				}
			}
			});
		
		//人人
		sharePop.findViewById(R.id.popo_share_renren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
							.show();
				} else{
					ShareToRenren mShareToRenren = ShareToRenren.getInstance(mContext);
					// Renren's bind state comes from ShareToRenren itself rather than the
					// renren_token read above. Only the page URL is shared.
					if(mShareToRenren.isBindValid()){
					
						mShareToRenren.shareUrl(webUrl);
					}else{
							Intent intent = new Intent(mContext,ActivityShareBind.class);
							intent.putExtra("share_type", 0);
							mContext.startActivity(intent);
					}
				}
					
			}
		});
		
		//微信
		sharePop.findViewById(R.id.popo_share_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
							.show();
				}else{
					if(weixinNum == 1){
					weixinNum++;
					otherShare = new ShareToOther(mContext);
					otherShare.ShareWeixinVideo(mContext, web_url, pic_url, title ,description);
					}else {
						Toast.makeText(mContext,"\u521a\u521a\u70b9\u51fb\u8fc7\u5206\u4eab\u5fae\u4fe1\u4e86~", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		//微信圈
		sharePop.findViewById(R.id.popo_share_weixin_quan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Tools.getNetType(mContext) == Tools.NetType.NONE) {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
							.show();
				}else{
					if(weixinQuanNum == 1){
					weixinQuanNum++;
					otherShare = new ShareToOther(mContext);
					// Uses the picUrl parameter where the WeChat button uses the pic_url field;
					// showView sets both to the same value.
					otherShare.ShareWeixinQuanVideo(mContext, web_url, picUrl, title ,description);
					}else {
					Toast.makeText(mContext,"\u521a\u521a\u70b9\u51fb\u8fc7\u5206\u4eab\u5230\u670b\u53cb\u5708\u4e86~", Toast.LENGTH_LONG).show();}
				}
			}
		});
		
		//分享设置
		sharePop.findViewById(R.id.popo_share_settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent	intent = new Intent(mContext,ActivityShareUnbind.class);
					mContext.startActivity(intent);
			
			}
		});
	}
}
