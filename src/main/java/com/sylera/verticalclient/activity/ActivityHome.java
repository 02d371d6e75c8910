/*
 * Shows the home list of channel videos, loads it page by page from a server URL, and lets the
 * user filter it by month through a drop-down. bindData2List builds the request URL, disables the
 * month picker and asks ResourceManager for JSON. Its callback stores the response in mJson and
 * posts CHECK_UPDATE to mHandler, which waits for UpdateManager's update check before calling
 * processResult. processResult re-enables the picker, replaces or appends the adapter data,
 * refreshes the month list when unfiltered and sets the header text, or else shows the no-network
 * panel or a toast. Pull-down, pull-up, the refresh button and drop-down picks all lead into
 * bindData2List, and initUI must run before the first request because that path uses the views it
 * looks up.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.adapter.DropdownListAdapter;
import com.sylera.verticalclient.adapter.HomeVideosAdapter;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.net.UpdateManager;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.VVStatisticUtil;
import com.sylera.verticalclient.util.ViewUtils;
import com.sylera.verticalclient.view.DropDownView;
import com.sylera.verticalclient.view.Go2TopButton;
import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends Activity
{
    /** 等待更新检查完成后再处理请求结果 */
    private static final int CHECK_UPDATE = 0x0001;
    protected List<ChannelVideo> channelVideos = new ArrayList<ChannelVideo>();
    /**
     * Latest response from ResourceManager, kept here so mHandler can hand it to processResult
     * once the update check is done; a newer response overwrites it.
     */
    private Object mJson;
    /**
     * Month of the most recent request, set in bindData2List; unlike mCurMonth, which is the
     * user's filter choice reused by refresh and pull actions.
     */
    private String mMonth;

    private HomeVideosAdapter mHomeVideosAdapter;
    private DropdownListAdapter mDropdownAdapter;
    /**
     * Maps each drop-down label to its month value; starts empty in initUI, so a pick made before
     * any data arrives matches no key and is ignored.
     */
    private HashMap<String, String> mDropdownData;


    // 上次筛选日期
    private String mCurMonth = "";

    // activity_channel控件
    private LinearLayout mChannelDataLoading;
    private RelativeLayout mChannelDataContent;
    private PullToRefreshListView mChannelVideoList;
    private RelativeLayout mNoNetwork;
    private Button mOperate;
    private Button mPickerBtn;
    private ImageButton mGo2Offline;
    private ImageButton mRefreshBtn;
    private TextView mTitle;
    private Button mBack;
    private Button mBtnJumpToMomo;
    private DropDownView mDropdownView;
    private TextView mChannelPeriodTxtV;
    private TextView mClockTimeTxtV;
    /**
     * Fetched on the first scroll callback and reused, so each later scroll only changes the top
     * margin.
     */
    private ViewGroup.MarginLayoutParams mClocklayoutParams;
    /**
     * Passed to ResourceManager as its cache flag on every request.
     */
    private boolean mUseCache = true;


    Go2TopButton mGo2TopBtn;
    private AlertDialog mDialog;


    // 流量提醒
    private SharedPreferences mSettingPreference;
    /**
     * Single Toast reused by showToast, so a new message replaces the visible text instead of
     * queueing another toast behind it.
     */
    private Toast mToast;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case CHECK_UPDATE:
                    // 更新检查未完成时每100ms重试一次，最多重试约500次
                    if (!UpdateManager.updateHasChecked && msg.arg1 <= 500)
                    {
                        Message newMsg = mHandler.obtainMessage(CHECK_UPDATE, msg.arg1 + 1, msg.arg2);
                        mHandler.sendMessageDelayed(newMsg, 100L);
                        break;
                    }
                    // mJson and mMonth are read when the message is handled, not when it was
                    // posted, so they hold the last response received and the month of the last
                    // request started.
                    processResult(mJson, mMonth, msg.arg2 == 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        checkMobileNetwork();
        initUI();
        // Runs after initUI because bindData2List disables mPickerBtn and processResult updates
        // the views initUI looks up; the empty mCurMonth asks for all months.
        bindData2List(0, Constants.NUM_VIDEO_PAGE, mCurMonth, false);

        checkShortCut();
    }
    private void checkMobileNetwork()
    {
        Tools.NetType netType = Tools.getNetType(this);
        // Statistics reporting starts only when some network type is available.
        if(!netType.equals(Tools.NetType.NONE))
        {
            VVStatisticUtil.getInstance().work(this);
        }

        mSettingPreference = getSharedPreferences("setting", MODE_PRIVATE);
        // The cellular warning setting defaults to true when it has never been saved.
        final boolean flag = mSettingPreference.getBoolean("net2G3Gwarn", true);
        if (flag && netType == Tools.NetType.CELLULAR)
        {
            if (mDialog != null && !mDialog.isShowing())
            {
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Tools.NetType netType = Tools.getNetType(this);
        // Checked on every resume, so coming back to the screen while offline shows the dialog
        // again unless one is still on screen.
        if (netType == Tools.NetType.NONE)
        {
            processNoNetwork();
        }
        MobclickAgent.onResume(this);
        // The go-to-top button is hidden each time the screen comes back.
        mGo2TopBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * 检查是快捷方式
     */
    private void checkShortCut()
    {
        String phoneMode = Build.MODEL;
        // These two device models skip the shortcut prompt entirely and never clear FIRST_START.
        if (phoneMode.equals("MI-ONE Plus") || phoneMode.equals("MI-ONE C1"))
        {
            return;
        }
        SharedPreferences setting = getSharedPreferences("silent.preferences", MODE_PRIVATE);
        boolean firstStart = setting.getBoolean("FIRST_START", true);
        if (firstStart)
        {
            // The flag is cleared right after the dialog is shown, whatever the user picks, so the
            // prompt appears only on the first start; commit writes it synchronously.
            showAddDialog();
            SharedPreferences.Editor editor = setting.edit();
            editor.putBoolean("FIRST_START", false);
            editor.commit();
        }
    }
    /**
     * 显示加快捷方式的dialog
     */
    private void showAddDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.shortcut);
        dialog.setTitle(R.string.warning);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                addShortCut();
            }
        });
        dialog.create().show();
    }
    /**
     * 添加快捷方式
     */
    private void addShortCut()
    {
        // The launcher broadcast carries the name, icon and the intent the shortcut will launch.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 是否允许重复创建
        shortcut.putExtra("duplicate", false);

        // 设置相应事件
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.setComponent(new ComponentName(getPackageName(), ".Splash"));
        intent2.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        // setClass replaces the component set above, so the shortcut opens LogoActivity in this
        // package.
        intent2.setClass(this, LogoActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        sendBroadcast(shortcut);
    }

    /**
     * 无网络，弹Dialog
     */
    private void processNoNetwork()
    {
        // A new dialog is created only when none is on screen, so repeated resumes or taps don't
        // stack dialogs.
        if (mDialog == null || !mDialog.isShowing())
        {
            mDialog = ViewUtils.showNoNetworkDialog(this);
        }
    }

    /**
     * 请求服务器端，绑定数据源
     * 
     * @param start
     *            video开始位置
     * @param num
     *            请求video数量
     * @param month
     *            筛选月份,""全部
     * @param getMore
     *            获取更多
     */
    private void bindData2List(final int start, final int num, final String month, final boolean getMore)
    {
        mMonth = month;
        // start and num choose the page: pull-down and refresh pass 0, while pull-up passes the
        // adapter's current count so the next page continues after the shown items.
        final String commendUrl = ProtocolManager.getCZWBJHVideoDataUrl(this, month, start, num);
        Trace.i("hao", "hao:home commendUrl:" + commendUrl);
        // Stays disabled until processResult re-enables it, so no month can be picked while a
        // request is still pending.
        mPickerBtn.setEnabled(false);
        ResourceManager.getJSONObject(this, commendUrl, mUseCache, new ResourceCallback()
        {
            @Override
            public void GetResourceCallback(Object json)
            {
                mJson = json;
                final int more = getMore ? 1 : 0;
                // arg1 = 1 begins the attempt count the handler increments on each repost; arg2
                // encodes getMore because Message carries only ints.
                Message msg = mHandler.obtainMessage(CHECK_UPDATE, 1, more);
                mHandler.sendMessage(msg);
            }
        });
    }



    /**
     * 处理请求的服务器端数据
     * 
     * @param json
     *            返回值
     * @param month
     *            筛选月份
     * @param getMore
     *            获取更多
     */
    private void processResult(Object json, String month, boolean getMore)
    {
        mPickerBtn.setEnabled(true);

        // The response is cast to JSONObject and isDataAccess chooses between the success branch
        // and the two failure branches below.
        if (Tools.isDataAccess((JSONObject) json))
        {
            JSONArray data = ((JSONObject) json).optJSONObject("data").optJSONArray("data");
            // A missing inner data array while items are already listed means there is no further
            // page, e.g. a pull-up after the last video; the panels are still switched and parsing
            // still runs.
            if (mHomeVideosAdapter.getCount() > 0 && data == null)
            {
                final String alert = getString(R.string.the_last_one);
                showToast(alert);
            }
            mChannelDataLoading.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.GONE);
            mChannelDataContent.setVisibility(View.VISIBLE);
            try
            {
                // Ends the pull indicator before parsing, so the list stops refreshing even if
                // parsing throws.
                mChannelVideoList.onRefreshComplete();
                // channelVideos holds only the latest parsed page, not the whole list. The failure
                // branch below uses the adapter's count to decide whether anything has been shown.
                channelVideos = JsonParser.parserChannelVideos(json);
                if (getMore)
                {
                    // Pull-up results are added after the existing rows; any other request
                    // replaces the whole list.
                    mHomeVideosAdapter.appendData(channelVideos);
                }
                else
                {
                    mHomeVideosAdapter.setData(channelVideos);
                }
                mHomeVideosAdapter.setMonth(month);
                // The month list is refreshed only from unfiltered responses, so after picking a
                // month the drop-down still offers every choice.
                if ("".equals(mMonth))
                {
                    mDropdownData = Tools.getDropdownData(this, json);
                    mDropdownAdapter.setDataSrc(mDropdownData);
                }
                getLogo(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (mHomeVideosAdapter.getCount() == 0)
        {
            mChannelDataLoading.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.VISIBLE);
            mChannelDataContent.setVisibility(View.GONE);

        }
        else
        {
            mChannelVideoList.onRefreshComplete();
            mChannelDataLoading.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.GONE);
            mChannelDataContent.setVisibility(View.VISIBLE);
            final String alert = getString(R.string.home_no_data);
            showToast(alert);
        }
    }

    /**
     * 设置channel_header中的说明
     * 
     * @param json
     */
    protected void getLogo(Object json)
    {
        // Reads data.category.content from the same response and trims it before placing it in the
        // header's directions text view.
        JSONObject category = ((JSONObject) json).optJSONObject("data").optJSONObject("category");
        String content = category.optString("content").trim();
        new AQuery(this).id(R.id.channel_directions).text(content);
    }

    /**
     * Toast提示信息
     */
    private void showToast(String msg)
    {
        if (mToast == null)
        {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        View.OnClickListener click = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // One listener serves four buttons and tells them apart by identity.
                if (v == mGo2Offline)
                {
                    // The offline screen is requested through a local broadcast that names the
                    // target class rather than by starting it here.
                    Intent intent = new Intent("slide_no_anim");
                    intent.putExtra("slide_2_class_name", ActivityOffline.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
                else if (v == mRefreshBtn)
                {
                    if (Tools.getNetType(ActivityHome.this) == Tools.NetType.NONE)
                    {
                        final String alert = getString(R.string.network_error);
                        showToast(alert);
                    }
                    else
                    {
                        // The loading panel is shown first because processResult hides it when the
                        // result arrives.
                        mChannelDataLoading.setVisibility(View.VISIBLE);
                        bindData2List(0, Constants.NUM_VIDEO_PAGE, mCurMonth, false);
                    }
                }
                else if (v == mBack)
                {
                    Intent intent = new Intent();
                    intent.setAction("slide_to_left");
                    // Back and the momo button only broadcast an action string; this activity does
                    // no navigation itself.
                    LocalBroadcastManager.getInstance(ActivityHome.this).sendBroadcast(intent);
                }
                else if (v == mBtnJumpToMomo)
                {
                    Intent intent = new Intent();
                    intent.setAction("clip card anim to momo");
                    LocalBroadcastManager.getInstance(ActivityHome.this).sendBroadcast(intent);
                }

            }
        };
        // 上部标题栏-返回键Button
        mBack = (Button) findViewById(R.id.action_bar_back);
        mBack.setBackgroundResource(R.drawable.btn_slide);

        mNoNetwork = (RelativeLayout) findViewById(R.id.no_network);

        mGo2Offline = (ImageButton) findViewById(R.id.go_2_offline);

        mRefreshBtn = (ImageButton) findViewById(R.id.no_network_refresh);

        // 设置OnClickListener
        mGo2Offline.setOnClickListener(click);
        mRefreshBtn.setOnClickListener(click);
        mBack.setOnClickListener(click);
        mBtnJumpToMomo = (Button) findViewById(R.id.btn_jump_to_momo);
        mBtnJumpToMomo.setOnClickListener(click);
        // 上部标题栏-Title
        mTitle = (TextView) findViewById(R.id.action_bar_title);
        // 上部标题栏-右侧功能键Button
        mOperate = (Button) findViewById(R.id.action_bar_operate);

        mTitle.setText(getResources().getString(R.string.app_name));

        /*
         * 底部展示list
         */

        // 设置数据源
        mHomeVideosAdapter = new HomeVideosAdapter(this);

        // 设置数据源绑定对象
        mChannelVideoList = (PullToRefreshListView) findViewById(R.id.channel_video_list);

        // 设置下拉刷新可用，模式是刷新最新和更多
        mChannelVideoList.setMode(PullToRefreshBase.Mode.BOTH);

        // 初始化ListView头部控件
        View header = getLayoutInflater().inflate(R.layout.channel_header, null);

        // 控件加到listview上方
        mChannelVideoList.addHeaderView(header);
        mChannelVideoList.setScrollingWhileRefreshingEnabled(false);

        // 设置listview绑定数据源
        mChannelVideoList.setAdapter(mHomeVideosAdapter);

        /**** scrollbar clock start *****/
        final View clock = findViewById(R.id.layout_clock);
        mClockTimeTxtV = (TextView) clock.findViewById(R.id.clock_digital_date);
        // The clock view follows the scroll bar and shows the publish time of the video at the top
        // of the screen.
        mChannelVideoList.setScrollBarPanel(clock);
        /**** 为ListView自定义Scrollbar时钟 end *****/

        // 设置刷新时候获取数据的监听(下拉刷新)
        mChannelVideoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                bindData2List(0, Constants.NUM_VIDEO_PAGE, mCurMonth, false);


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The next page starts at the number of items already loaded: with 20 rows shown,
                // start is 20 and the result is appended.
                int start = mHomeVideosAdapter.getCount();
                bindData2List(start, Constants.NUM_VIDEO_PAGE, mCurMonth, true);
            }

        });
        mChannelVideoList.setOnPositionChangedListener(new PullToRefreshListView.OnPositionChangedListener()
        {
            @Override
            public void onPositionChanged(int firstVisiblePosition, View homeClock, boolean reset)
            {
                int count = mHomeVideosAdapter.getCount();
                final int headerViews = 2;
                int videoIndex = firstVisiblePosition - headerViews;
                // Positions are shifted by two: firstVisiblePosition 5 maps to video index 3,
                // while 0 or 1 gives a negative index and hides the clock, as do a reset and
                // positions past the loaded videos.
                if (reset || videoIndex < 0 || videoIndex >= count)
                {
                    clock.setVisibility(View.GONE);
                }
                else
                {
                    if (!clock.isShown())
                    {
                        clock.setVisibility(View.VISIBLE);
                    }
                    ChannelVideo channelVideo = (ChannelVideo) mHomeVideosAdapter.getItem(videoIndex);
                    String tmpDate = channelVideo.video_pub_time;
                    // Text is compared first so the view is only updated when the date actually
                    // changes.
                    String curDate = mClockTimeTxtV.getText().toString();
                    if (!curDate.equals(tmpDate))
                    {
                        mClockTimeTxtV.setText(tmpDate);
                    }
                }
            }

            @Override
            public void onScollPositionChanged(View homeClock, int padding)
            {
                if (null == mClocklayoutParams)
                {
                    mClocklayoutParams = (ViewGroup.MarginLayoutParams) clock.getLayoutParams();
                }
                // The padding reported by the list becomes the clock's top margin, moving it along
                // with the scroll bar.
                mClocklayoutParams.setMargins(0, padding, 0, 0);
                clock.setLayoutParams(mClocklayoutParams);
            }

        });
        // 进入页面,列表loading
        mChannelVideoList.setRefreshing(false);
        mChannelDataLoading = (LinearLayout) findViewById(R.id.channel_data_loading);
        mChannelDataContent = (RelativeLayout) findViewById(R.id.channel_data_content);

        /*
         * 拨动按钮(快速返回头)
         */
        mGo2TopBtn = (Go2TopButton) findViewById(R.id.go_top);
        // 设置listview，拨动按钮收放
        mGo2TopBtn.setView(mChannelVideoList);

        // 日历选择按钮
        mPickerBtn = (Button) findViewById(R.id.period_picker);
        mChannelPeriodTxtV = (TextView) findViewById(R.id.channel_period_txtv);
        mPickerBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mDropdownView.showView();
            }
        });

        // 筛选时间控件点击监听
        DropDownView.onDropdownItemClickListener dropdownItemClickListener = new DropDownView.onDropdownItemClickListener()
        {

            @Override
            public void onItemClick(String model)
            {
                if (Tools.getNetType(ActivityHome.this) == Tools.NetType.NONE)
                {
                    final String alert = getString(R.string.network_error);
                    showToast(alert);
                }
                else if (mDropdownData.containsKey(model))
                {
                    // model is the label shown in the drop-down; the map gives the month value
                    // sent to the server.
                    mCurMonth = mDropdownData.get(model);
                    final String allStr = getString(R.string.channel_time_picker_all);
                    // 选择“全部”时请求12个，其他月份请求数为0
                    int num = 0;
                    if (model.equals(allStr))
                    {
                        mChannelPeriodTxtV.setText(getString(R.string.app_name));
                        // The all entry clears the filter, so later refreshes and pull-ups also
                        // request every month.
                        mCurMonth = "";

                        num = 12;
                    }
                    else
                    {
                        // 展示点击的item
                        mChannelPeriodTxtV.setText(model);
                    }
                    // Scrolls to the top and shows the refresh state before the first-page
                    // request, whose result replaces the list.
                    mChannelVideoList.go2Top();
                    mChannelVideoList.setRefreshing(false);
                    bindData2List(0, num, mCurMonth, false);
                }
            }
        };
        mDropdownView = new DropDownView(this, mPickerBtn, dropdownItemClickListener);

        // 初始化筛选时间控件
        mDropdownAdapter = new DropdownListAdapter(this);
        mDropdownView.setAdapter(mDropdownAdapter);
        // Filled by processResult from the first unfiltered response; until then drop-down picks
        // are ignored.
        mDropdownData = new HashMap<String, String>();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is forwarded to the hosting parent, if any, and always reported as handled, so this
        // activity does not run the default back handling itself.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final Activity parentActivity = getParent();
            if (parentActivity != null)
            {
                parentActivity.onKeyDown(keyCode, event);
            }
            return true;
        }
        // Other keys return false without calling super, leaving them unhandled by this activity.
        return false;
    }

}
