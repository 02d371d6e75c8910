/*
 * Hosts the app's pages inside one activity group and slides the page area sideways to reveal or
 * hide a side menu that is 0.8 of the screen width. Menu buttons and local broadcasts choose a
 * page: doSlideToActivity embeds that activity's window in the content container and closes the
 * menu. Touches go through dispatchTouchEvent, which follows horizontal drags with move() and on
 * release finishes with slidetoRight (open) or slidetoLeft (close). Those two set animParams,
 * place the views with layoutApp() and animate, and onAnimationEnd re-applies the layout and
 * re-enables drag handling. now_state and isMenuShow record whether the menu is open, and isHome
 * records whether the home page is shown.
 */
package com.sylera.verticalclient.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.model.Channel;
import com.sylera.verticalclient.net.UpdateManager;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.ViewUtils;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SliderActivity extends ActivityGroup implements Animation.AnimationListener {

    protected static final String TAG = "SliderActivity";

    /**
     * touch_state is MOVING from a counted ACTION_DOWN until ACTION_UP puts it back to REST.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_MOVING = 1;
    /**
     * In now_state, MOVE_TO_LEFT means the content sits at x=0 with the menu hidden, and
     * MOVE_TO_RIGHT means the content is shifted right by marginLeft with the menu shown. In
     * move_state they give the direction of the current drag.
     */
    private static final int MOVE_TO_LEFT = 0;
    private static final int MOVE_TO_RIGHT = 1;

    LinearLayout menu;
    LinearLayout mContentContainer;
    /**
     * Sits over the shifted content while the menu is open and is laid out at the same left edge
     * as the content, so both move together.
     */
    Button rightContentCover;

    private Button mBtnHome;
    private Button mBtnOffline;
    private Button mBtnSettings;
    private Button mBtnUmeng;
    private Button mBtnMomoRecommend;
    /** 侧边菜单栏布局区域，挡住侧边菜单栏布局，防止点击其中的布局内容 */
    Button mSiderCover;

    LocalBroadcastManager mLocalBroadcastManager;
    SlideReceiver mSlideReceiver;

    /** 用户昵称，若没有设置昵称，使用用户ID */
    private TextView mUserNickView;
    private ImageView mUserPhotoView;
    /** 侧边菜单栏登录按钮 */
    private Button mLoginButton;
    /** 侧边菜单栏注册按钮 */
    private Button mRegisterButton;

    Context mContext;

    public static int DURATION = 200;// 动画的持续持续
    public static int TWO_FINGER_DISTANCE = 100;// 两指
    private int last_x;
    private int last_y; // 上一次的X,Y值
    private int start_x;
    private int start_y; // 初始X,Y值
    /**
     * Reset on each ACTION_DOWN.
     */
    private int move_x_v; // X轴方向移动速度
    private boolean isMoved; // 是否产生了水平方向移动
    private int touch_state = TOUCH_STATE_REST; // touch事件状态
    private int move_state = MOVE_TO_LEFT; // move后 content左移右移？
    /**
     * Set only by slidetoRight and slidetoLeft, so it gives the state the last slide ended in, not
     * the finger's position.
     */
    private int now_state = MOVE_TO_LEFT; // 当前状态，左右
    private int screen_w, screen_h; // 屏幕宽高
    private final float WIDTH_RATE = 0.8f;
    /**
     * Replaced by initScreenSize with a twelfth of the screen width, for example 40 px on a 480 px
     * wide screen.
     */
    private int min_distance = 30; // 最小滑动距离
    /**
     * While true, dispatchTouchEvent passes every event straight on without tracking drags.
     * onAnimationEnd clears it.
     */
    private boolean isAnimationMoving = false;
    /**
     * Width of the open menu and how far the content shifts, set in initUI to 0.8 of the display
     * width (480 px gives 384).
     */
    private int marginLeft = 0;
    private int animTime = 300;

    public static final int MAIN = 0;
    public static final int LEFT = 1;

    /**
     * Action broadcast after each slide through the system-wide sendBroadcast, not through the
     * LocalBroadcastManager that SlideReceiver listens on.
     */
    private final String action = "isShowMenu";

    private List<View> mVerticalViews = new ArrayList<View>();

    private Channel mChannel;
    private TextView mTvOffline, mTvHome, mTvSettings, mTvAllVideo;

    /**
     * isMenuShow starts true in initUI and becomes false once onCreate's doSlideToActivity calls
     * slidetoLeft.
     */
    boolean isSubscribeFold = true, isMoreVideoFold = true, isMyInfoFold = true, isMenuShow = false;

    private ClickListener mClickListener = new ClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.i("player sider create", "player sider create");
        setContentView(R.layout.activity_slider);
        mContext = this;
        initUI();
        initPhoneState();
        doSlideToActivity(ActivityHome.class);
        registerReceiver();

        UpdateManager.checkUpdateAuto(mContext, new UpdateManager.OnForceUpdateListener() {

            @Override
            public void onForceUpdate() {
                // 强制升级，退出应用
                finish();
            }
        }, new UpdateManager.CheckUpListener() {

            @Override
            public void afterCheck() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        Trace.i("player sider resume", "player sider resume");

        setUserInfo();
        setAccountPanel();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Trace.i("player sider pause", "player sider pause");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        mLocalBroadcastManager.unregisterReceiver(mSlideReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewUtils.showExitDialog(this);
            return true;
        }

        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    /**
     * Stores "default_format_qqvga" as true when the portrait width is under 384 or the height is
     * under 512, for example 320x480, and false otherwise. The flag is rewritten on every create.
     */
    public void initPhoneState() {
        int potraitWidth = Application56.getPotraitWidth();
        int portraitHeight = Application56.getPortraitHeight();

        if (potraitWidth < 384 || portraitHeight < 512) {
            SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("default_format_qqvga", true).commit();
        } else {
            SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("default_format_qqvga", false).commit();
        }
    }

    void initMenuViews() {
        mVerticalViews.add(mTvHome);
        mVerticalViews.add(mTvSettings);
        mVerticalViews.add(mTvOffline);
        mVerticalViews.add(mTvAllVideo);
    }

    /**
     * marginLeft must be computed before initMenuButtons and initAccountButtons, because both size
     * their panels with it.
     */
    void initUI() {

        // Display.getWidth and getHeight give the current orientation's size, which feeds both
        // marginLeft and initScreenSize.
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();

        marginLeft = (int) (w * 0.8);

        initMenuButtons();
        initAccountButtons();

        mUserNickView = (TextView) findViewById(R.id.user_nick);
        mUserPhotoView = (ImageView) findViewById(R.id.user_photo);

        menu = (LinearLayout) findViewById(R.id.menu);
        mContentContainer = (LinearLayout) findViewById(R.id.app);
        rightContentCover = (Button) findViewById(R.id.right_content_cover);
        // The content starts at x=0 with the menu hidden, so the content cover is hidden and the
        // menu cover is shown to block the menu.
        rightContentCover.setVisibility(View.INVISIBLE);
        mSiderCover = (Button) findViewById(R.id.sider_cover);
        mSiderCover.setVisibility(View.VISIBLE);

        initScreenSize(w, h);

        isMenuShow = true;
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /** 初始化侧边菜单栏按钮 */
    private void initMenuButtons() {
        // Both menu panels are set to the open-menu width so they exactly fill the area the
        // content leaves when it slides right.
        View menuPanel = findViewById(R.id.menu_panel);
        View menuPanelSecond = findViewById(R.id.menu_panel_extra);
        ViewGroup.LayoutParams params = menuPanel.getLayoutParams();
        ViewGroup.LayoutParams paramsSecond = menuPanelSecond.getLayoutParams();
        params.width = marginLeft;
        paramsSecond.width = marginLeft;

        mBtnHome = (Button) findViewById(R.id.btn_home);
        mBtnOffline = (Button) findViewById(R.id.btn_offline);
        mBtnSettings = (Button) findViewById(R.id.btn_settings);
        mBtnUmeng = (Button) findViewById(R.id.btn_umeng);
        mBtnMomoRecommend = (Button) findViewById(R.id.btn_momo_recommend);

        mBtnUmeng.setOnClickListener(mClickListener);
        mBtnMomoRecommend.setOnClickListener(mClickListener);
        mBtnHome.setOnClickListener(mClickListener);
        mBtnOffline.setOnClickListener(mClickListener);
        mBtnSettings.setOnClickListener(mClickListener);
    }

    /** 初始化帐号布局 */
    private void initAccountButtons() {
        View accountPanel = findViewById(R.id.sidebar_none_login_layout);
        ViewGroup.LayoutParams params = accountPanel.getLayoutParams();
        params.width = marginLeft;

        mLoginButton = (Button) findViewById(R.id.sidebar_login_btn);
        mRegisterButton = (Button) findViewById(R.id.sidebar_register_btn);

        mRegisterButton.setOnClickListener(mClickListener);
        mLoginButton.setOnClickListener(mClickListener);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == mLoginButton) {
                Intent intent = new Intent(SliderActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (v == mRegisterButton) {
                Intent intent = new Intent(SliderActivity.this, RegisterActivity.class);
                startActivity(intent);
            } else if (v == mBtnHome) {
                if (isHome) {
                    slidetoLeft();
                } else {
                    isHome = true;
                    doSlideToActivity(ActivityHome.class);
                }
            } else if (v == mBtnOffline) {
                isHome = false;
                doSlideToActivity(ActivityOffline.class);
            } else if (v == mBtnSettings) {
                isHome = false;
                doSlideToActivity(ActivitySettings.class);
            } else if (v == mBtnMomoRecommend) {
                isHome = false;
                doSlideToActivity(ActivityMoMoCommend.class);
            } else if (v == mBtnUmeng) {
                isHome = false;
                doSlideToActivity(UmengActivity.class);
            }
        }
    }

    /**
     * Sizes the list to show every row without scrolling, counting each row as a fixed 70 px plus
     * the dividers between rows. For example, 5 items with 2 px dividers give 350 + 2*4 = 358.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        Trace.i("listView:", "listView:" + listView.toString());
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        Trace.i("len:", "len:" + listAdapter.getCount());
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            Trace.i("listitem:", "listitem:" + i);
            totalHeight += 70; // 每个子项按固定高度累计
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero items, the divider term is multiplied by -1 and so subtracts one divider
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private void setUserInfo() {
        Trace.i("SliderActivity", "setUserInfo");
        setUserNick();
        setUserPhoto();
    }

    /**
     * The user counts as logged in when the stored "user_hex" value is not an empty string.
     */
    private boolean isLogined() {
        if (!Preference.getUserInfo(this, "user_hex").equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Falls back to the stored user id when the nickname is empty. Logged-out users get no text.
     */
    private void setUserNick() {
        if (!isLogined()) {
            mUserNickView.setText(null);
        } else {
            String userNick = Preference.getUserInfo(this, "nickname");
            if (userNick.equals("")) {
                userNick = Preference.getUserInfo(this, "userid");
            }
            mUserNickView.setText(userNick);
        }
    }

    /** 设置用户头像图片 */
    private void setUserPhoto() {
        if (!isLogined()) {
            mUserPhotoView.setImageResource(R.drawable.sidebar_headpic_notlogged);
        } else {
            String photoUrl = Preference.getUserInfo(this, "ufaceurl");
            Trace.i(TAG, "photoUrl:" + photoUrl);
            if (!photoUrl.equals("")) {
                // AQuery loads the picture with memory and file caching and shows the
                // not-logged-in drawable if loading fails. The same drawable is used when no URL
                // is stored.
                AQuery aq = new AQuery(mUserPhotoView);
                aq.image(photoUrl, true, true, 0, R.drawable.sidebar_headpic_notlogged);
            } else {
                mUserPhotoView.setImageResource(R.drawable.sidebar_headpic_notlogged);
            }
        }
    }

    /** 根据登录情况，设置侧边菜单栏的账户布局显示或隐藏 */
    private void setAccountPanel() {
        View accountPanel = findViewById(R.id.sidebar_none_login_layout);
        // The login/register panel is made invisible rather than gone, so it keeps its space in
        // the layout.
        if (isLogined()) {
            accountPanel.setVisibility(View.INVISIBLE);
        } else {
            accountPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches the first launcher activity that the given package declares. It returns without
     * doing anything when the package is not installed or has no launcher activity.
     */
    public static void openCLD(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 asks only for basic package info. An uninstalled package raises
            // NameNotFoundException, which ends the call.
            pi = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();
        ResolveInfo ri = iterator.hasNext() ? iterator.next() : null;
        if (ri != null) {
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layoutApp();
        if (!isMenuShow) {
            rightContentCover.setVisibility(View.INVISIBLE);
        } else {
            rightContentCover.setVisibility(View.VISIBLE);
        }
        // These synthetic down and up events at (-1,-1) are dispatched while isAnimationMoving is
        // still true, so they go straight to the superclass without changing drag state.
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, -1, -1, 0));
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, -1, -1, 0));
        isAnimationMoving = false;
    }

    /**
     * Target bounds for the content after a slide. Only left is read, by layoutApp().
     */
    static class AnimParams {
        int left;
        int top;
        int right;
        int bottom;

        void init(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    AnimParams animParams = new AnimParams();

    /**
     * Opens the menu. The content is moved to marginLeft at once, and the translation starts at
     * -marginLeft + l so it first draws at its old left and slides to the new one. For example,
     * with l=0 and marginLeft=384 it starts at -384, which shows the content at 0, and ends at 0,
     * which shows it at 384.
     */
    private void slidetoRight() {
        now_state = MOVE_TO_RIGHT;
        rightContentCover.setVisibility(View.VISIBLE);
        mSiderCover.setVisibility(View.INVISIBLE);

        int w = mContentContainer.getMeasuredWidth();
        int h = mContentContainer.getMeasuredHeight();
        int l = mContentContainer.getLeft();

        animParams.init(marginLeft, 0, marginLeft + w, h);

        TranslateAnimation translateAnimation = new TranslateAnimation(-marginLeft + l, 0.0F, // 从下标0开始
                0, 0.0F);
        layoutApp();
        translateAnimation.setDuration(animTime);
        translateAnimation.setAnimationListener(this);
        // Fill-after keeps the final translated frame showing until onAnimationEnd re-applies the
        // layout.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        mContentContainer.startAnimation(translateAnimation);
        isMenuShow = true;
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Closes the menu. The content is moved to x=0 at once and the translation starts at the old
     * left l, so it appears to slide back from where it was. isAnimationMoving blocks drag
     * tracking until onAnimationEnd.
     */
    private void slidetoLeft() {
        isAnimationMoving = true;
        now_state = MOVE_TO_LEFT; // 0屏幕在左
        rightContentCover.setVisibility(View.INVISIBLE);
        mSiderCover.setVisibility(View.VISIBLE);

        int w = mContentContainer.getMeasuredWidth();
        int h = mContentContainer.getMeasuredHeight();
        int l = mContentContainer.getLeft();
        TranslateAnimation translateAnimation = new TranslateAnimation(l, // 下标为之前所在位置
                0, // 下标为0开始
                0, 0.0F);

        animParams.init(0, 0, w, h);
        layoutApp();
        rightContentCover.setVisibility(View.VISIBLE);
        translateAnimation.setDuration(animTime); // 设定执行的时间
        translateAnimation.setAnimationListener(this);
        mContentContainer.startAnimation(translateAnimation);
        isMenuShow = false;
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * All actions are received through the app-local broadcast manager, so only broadcasts sent
     * through LocalBroadcastManager reach SlideReceiver.
     */
    protected void registerReceiver() {
        Trace.i("registerReceiver");
        mSlideReceiver = new SlideReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("slide_to_left");
        filter.addAction("slide_to_right");
        filter.addAction("slide_log_out");
        // 表示关闭滑屏动画
        filter.addAction("slide_no_anim");

        filter.addAction("clip card anim to home");
        filter.addAction("clip card anim to momo");

        mLocalBroadcastManager.registerReceiver(mSlideReceiver, filter);
    }

    protected void unregisterReceiver() {
        if (mSlideReceiver != null) {
            unregisterReceiver(mSlideReceiver);
        }

    }

    private class SlideReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("slide_to_left".equals(action)) {

                if (isMenuShow) {
                    slidetoLeft();
                } else {
                    slidetoRight();
                }
            } else if ("slide_log_out".equals(action)) {
                setUserInfo();
                setAccountPanel();
            } else if ("slide_no_anim".equals(action)) {
                try {
                    String className = intent.getStringExtra("slide_2_class_name");
                    // Without a class name there is no page to switch to.
                    if (className == null) {
                        return;
                    }
                    // isHome is set by comparing the requested class name with ActivityHome's
                    // fully qualified name, so the Home button later knows whether a reload is
                    // needed.
                    String homeName = ActivityHome.class.getName();
                    if (homeName.equals(className)) {
                        isHome = true;
                    } else {
                        isHome = false;
                    }
                    // The class is loaded by name at run time. An unknown name is only logged, and
                    // the current page stays.
                    doSlideToActivity(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if ("clip card anim to home".equals(action)) {
                // These card flips change the page without the slide and without closing the menu,
                // then update isHome.
                doClipCardToActivity(ActivityHome.class, true);
                isHome = true;
            } else if ("clip card anim to momo".equals(action)) {
                doClipCardToActivity(ActivityMoMoCommend.class, true);
                isHome = false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During a slide animation every event goes to the default dispatch, so drags cannot start
        // mid-animation.
        if (isAnimationMoving) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        float touch_x = ev.getX();

        // 触点在内容区左侧（菜单区域）时交给默认处理
        if (touch_x < mContentContainer.getLeft() && action != MotionEvent.ACTION_UP) {
            return super.dispatchTouchEvent(ev);
        }
        float touch_y = ev.getY();
        if (onTouchingButton(touch_x, touch_y) && action != MotionEvent.ACTION_UP) {
            return super.dispatchTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                super.dispatchTouchEvent(ev);
                start_y = (int) touch_y;
                move_x_v = 0;
                // start_x is recorded only when no gesture is in progress, so a second ACTION_DOWN
                // before ACTION_UP keeps the first start point.
                if (touch_state == TOUCH_STATE_REST) {
                    touch_state = TOUCH_STATE_MOVING;
                    start_x = (int) touch_x;
                    isMoved = false;
                    move_state = MOVE_TO_LEFT;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // last_x is not reset between gestures. A jump of at least TWO_FINGER_DISTANCE
                // (100 px) to the right since the previous move is passed to the children and is
                // not treated as a drag.
                if (last_x > 0 && touch_x - last_x >= TWO_FINGER_DISTANCE) {
                    last_y = (int) touch_y;
                    last_x = (int) touch_x;
                    return super.dispatchTouchEvent(ev);
                }

                last_y = (int) touch_y;
                last_x = (int) touch_x;
                if (!isMoved) {
                    // Until the drag is recognised, mostly vertical motion goes to the children
                    // (for example, list scrolling). More than 5 px of horizontal motion marks the
                    // gesture as a horizontal drag.
                    if (Math.abs(last_y - start_y) > Math.abs(last_x - start_x)) {
                        return super.dispatchTouchEvent(ev);
                    } else if (Math.abs(last_x - start_x) > 5)
                        isMoved = true;
                }
                if (isMoved) {
                    if (touch_state == TOUCH_STATE_MOVING && Math.abs(last_x - start_x) > 10) {
                        mContentContainer.getLeft();
                        isMoved = true;
                        int move_x = last_x - start_x;
                        // A drag toward the state the menu is already in clears isMoved and is
                        // ignored. For example, dragging right while the menu is open does not
                        // move anything.
                        if (move_x > 0) {
                            if (now_state == MOVE_TO_RIGHT) {
                                // 右移并且屏幕在右
                                Trace.i("E version", "E version");
                                isMoved = false;
                                break;
                            }

                        } else if (move_x < 0) {
                            if (now_state == MOVE_TO_LEFT) {
                                // 左移并且屏幕在左
                                Trace.i("D version", "D version");
                                isMoved = false;
                                break;
                            }
                        }
                        // Drags past the open-menu width in either direction stop moving the
                        // content, which keeps it between 0 and marginLeft.
                        if (move_x > marginLeft && now_state == MOVE_TO_LEFT) {
                            // 屏幕在左右移超过最大距离
                            isMoved = true;
                            break;
                        } else if (move_x < -marginLeft && now_state == MOVE_TO_RIGHT) {
                            // 屏幕在右左移最大至最左，不再移动
                            isMoved = true;
                            break;
                        } else {
                            move(move_x);
                        }
                    }
                    // While a horizontal drag is in progress, move events are not passed on to the
                    // child views.
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touch_state == TOUCH_STATE_MOVING && isMoved) {
                    last_x = (int) touch_x;
                    // After a real drag, moving more than min_distance switches state: a closed
                    // menu opens (both move_state branches call slidetoRight) and an open menu
                    // closes. A shorter drag snaps back to the current state. For example, on a
                    // 480 px screen a 30 px drag snaps back and a 50 px drag switches.
                    if (Math.abs(last_x - start_x) > min_distance) {
                        if (now_state == MOVE_TO_LEFT) {
                            if (move_state == MOVE_TO_RIGHT) {
                                slidetoRight();
                            } else { // move_state == MOVE_TO_LEFT
                                slidetoRight();
                            }
                        } else {
                            slidetoLeft();
                        }
                    } else {
                        if (now_state == MOVE_TO_LEFT) {
                            slidetoLeft();
                        }
                        if (now_state == MOVE_TO_RIGHT) {
                            slidetoRight();
                        }
                    }
                    move_state = MOVE_TO_LEFT;
                    super.onTouchEvent(ev);
                    touch_state = TOUCH_STATE_REST;
                } else if (touch_state == TOUCH_STATE_MOVING && !isMoved) {
                    super.dispatchTouchEvent(ev);
                    touch_state = TOUCH_STATE_REST;

                    if (mContentContainer.getLeft() > 0 && mContentContainer.getLeft() < marginLeft) {
                        slidetoLeft();
                    }
                    // This synthetic down/up pair at (0,-1) goes back through this method. With
                    // the content at 0 it falls in the top-left button area, and with the content
                    // shifted it lies left of the content, so both events go to the default
                    // dispatch.
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, -1, 0));
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, -1, 0));
                    return false;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                return true;
            default:
                break;
        }

        return true;
    }

    /**
     * start is the horizontal drag offset. With the menu closed it becomes the content's left
     * directly. With the menu open it is added to the open width, computed from the same screen
     * width and 0.8 ratio, so dragging -100 from 384 puts the left at 284.
     */
    public void move(int start) {
        mContentContainer.getLeft();
        if (now_state == MOVE_TO_LEFT) { // left未显示
            // A rightward drag from the closed state records the direction and makes the menu
            // visible under the content.
            if (start > 0) {
                if (move_state != MOVE_TO_RIGHT) {
                    move_state = MOVE_TO_RIGHT;
                }
                menu.setVisibility(View.VISIBLE);
            } else {
                move_state = MOVE_TO_LEFT;
            }
            layoutApp(start, 0, screen_w + start, screen_h);
        } else { // now_state == 1
            start = (int) (screen_w * WIDTH_RATE) + start;
            layoutApp(start, 0, screen_w + start, screen_h);
        }
    }

    /**
     * True for a strip 100 px wide starting at the content's left edge and reaching down to y=120.
     * With the content at 384, that is x from 384 to 484.
     */
    public boolean onTouchingButton(float x, float y) {
        Trace.i("mContentContainer left,x,y:", "mContentContainerleft:" + mContentContainer.getLeft() + " x:" + x + " y:" + y);

        if (x >= mContentContainer.getLeft() && x <= mContentContainer.getLeft() + 100 && y <= 120) {// 若点击区大小为宽*100,上限为标题栏下框
            return true;
        } else
            return false;
    }

    /**
     * The isAnimation flag is not read. Moving "to left" here opens the menu through slidetoRight.
     */
    public void moveToLeft(boolean isAnimation) {
        slidetoRight();
    }

    public void moveToMain(boolean isAnimation) {
        menu.setVisibility(View.VISIBLE);
        slidetoLeft();
    }

    public void initScreenSize(int w, int h) {
        screen_w = w;
        screen_h = h;
        // min_distance is a twelfth of the width, the drag length needed on release to switch
        // between open and closed.
        min_distance = (int) (screen_w / 12.0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only left is applied, to both the content and its cover, whose tops are set to 0. The top,
     * right and bottom arguments are not read.
     */
    void layoutApp(int left, int top, int right, int bottom) {
        AbsoluteLayout.LayoutParams fpApp = (AbsoluteLayout.LayoutParams) mContentContainer.getLayoutParams();
        fpApp.x = left;
        fpApp.y = 0;

        AbsoluteLayout.LayoutParams fpHide = (AbsoluteLayout.LayoutParams) rightContentCover.getLayoutParams();
        fpHide.x = left;
        fpHide.y = 0;

        mContentContainer.setLayoutParams(fpApp);
        rightContentCover.setLayoutParams(fpHide);
    }

    void layoutMenuHide() {
        AbsoluteLayout.LayoutParams fpCover = (AbsoluteLayout.LayoutParams) mSiderCover.getLayoutParams();
        fpCover.x = 0;
        fpCover.y = 0;

        mSiderCover.setLayoutParams(fpCover);
    }

    /**
     * Uses the slide target stored in animParams, and places the cover 50 px below the top, unlike
     * the four-argument version.
     */
    void layoutApp() {
        AbsoluteLayout.LayoutParams fpApp = (AbsoluteLayout.LayoutParams) mContentContainer.getLayoutParams();
        fpApp.x = animParams.left;
        fpApp.y = 0;

        AbsoluteLayout.LayoutParams fpHide = (AbsoluteLayout.LayoutParams) rightContentCover.getLayoutParams();
        fpHide.x = animParams.left;
        fpHide.y = 50;

        mContentContainer.setLayoutParams(fpApp);
        rightContentCover.setLayoutParams(fpHide);

        String trace = String.format("after layoutApp(),app left:%d,right:%d,top:%d,bottom:%d", mContentContainer.getLeft(), mContentContainer.getRight(),
                mContentContainer.getTop(), mContentContainer.getBottom());
        Trace.i("app now location:", trace);
    }

    private boolean isHome = true;

    /**
     * The embedded page's window replaces whatever the container held, keyed by the class's simple
     * name in the local activity manager. Every page change ends with the menu closed.
     */
    private void doSlideToActivity(Class<?> clasz) {
        mContentContainer.removeAllViews();
        Intent intent = new Intent(this, clasz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContentContainer.addView(getLocalActivityManager().startActivity(clasz.getSimpleName(), intent).getDecorView());
        slidetoLeft();
    }

    private Interpolator accelerator;
    private Interpolator decelerator;

    /**
     * A two-part card flip on the Y axis. The content turns from 0 to 90 degrees while speeding
     * up, and when it ends the page is swapped and the content turns from -90 to 0 while slowing
     * down, about one second in all. The interpolators are created once and reused.
     */
    private void doClipCardToActivity(final Class<?> clazz, final boolean isLeftRotate) {
        if (accelerator == null) {
            accelerator = new AccelerateInterpolator();
        }
        if (decelerator == null) {
            decelerator = new DecelerateInterpolator();
        }
        final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(mContentContainer, "rotationY", 0f, 90f);
        visToInvis.setDuration(500);
        visToInvis.setInterpolator(accelerator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(mContentContainer, "rotationY", -90f, 0f);
        invisToVis.setDuration(500);
        invisToVis.setInterpolator(decelerator);
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // The page swap happens at the edge-on point of the flip, so the old page is never
                // seen turning back in.
                invisToVis.start();
                mContentContainer.removeAllViews();
                Intent intent = new Intent(SliderActivity.this, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContentContainer.addView(getLocalActivityManager().startActivity(clazz.getSimpleName(), intent).getDecorView());
            }
        });

        visToInvis.start();
    }

}
