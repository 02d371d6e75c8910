/*
 * Shows a pull-to-refresh list of recommended videos loaded as JSON pages. onCreate builds the
 * views, then requests the first page. bindData builds the request URL and fetches through
 * ResourceManager, and its callback hands the result to processResult. processResult switches
 * between the loading, no-network and content panels and replaces or appends the adapter's data.
 * Pulling down reloads from index 0, and pulling up asks for the next page. Buttons and the back
 * key are passed to the hosting container through local broadcasts or the parent activity.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylera.verticalclient.adapter.MomoRecommendVideosAdapter;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.view.Go2TopButton;
import com.sylera.weibojianghu.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMoMoCommend extends ActivityHome {
    /**
     * Passed as the cache flag on every ResourceManager request; nothing here changes it.
     */
    private boolean mUseCache = true;
    
    private TextView mTitle;
    private Button mBack;
    private Button mBtnJumpToHome;

    private ImageButton mGo2Offline;
    private RelativeLayout mNoNetwork;
    private LinearLayout mChannelDataLoading;
    private RelativeLayout mChannelDataContent;

    private ImageButton mRefreshBtn;

    private PullToRefreshListView mChannelVideoList = null;
    private MomoRecommendVideosAdapter mHomeVideosAdapter;

    private RelativeLayout mWaterMark;
    private Toast mToast;
    /**
     * Holds the last response delivered to the request callback.
     */
    private Object mJson;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.i("player momo create", "player momo create");
        setContentView(R.layout.activity_momo_recommend);

        initUI();

        // Starts at index 0 with getMore false, so the adapter's data is replaced rather than
        // appended.
        bindData(0, Constants.NUM_VIDEO_PAGE, false);
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        Trace.i("player momo resume", "player momo resume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Trace.i("player momo pause", "player momo pause");
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Trace.i("player momo destroy", "player momo destroy");
    }

    /**
     * startIndex is the item offset sent to the server and count is the page size; getMore is
     * final because the anonymous callback captures it to choose between append and replace.
     */
    private void bindData(int startIndex, int count,  final boolean getMore) {
        String commendUrl = ProtocolManager.getMOMORecommendUrl(this, startIndex, count);
        Trace.i("home json:", "home json url:" + commendUrl.toString());
        
        ResourceManager.getJSONObject(this, commendUrl, mUseCache, new ResourceCallback() {
            @Override
            public void GetResourceCallback(Object json) {
                mJson = json;
                Trace.i("home json:", "home json:" + mJson.toString());
                // processResult casts the result to JSONObject, so the callback is expected to
                // deliver one.
                processResult(mJson, getMore);
            }
        });
    }

    private void processResult(Object json, final boolean getMore) {
        // The first branch handles a usable response; the other two branches split failures by
        // whether channelVideos, a field inherited from ActivityHome, already holds videos.
        if (Tools.isBriefDataAccess((JSONObject) json)) {
            JSONArray data = ((JSONObject) json).optJSONArray("data");

            // Nothing more to load after a non-empty list
            if (mHomeVideosAdapter.getCount() > 0 && data == null) {
                String alert = getString(R.string.the_last_one);
                showToast(alert);
            }
            // Pulling stays DISABLED from initUI until the first result arrives; this re-enables
            // both directions.
            mChannelVideoList.setMode(PullToRefreshBase.Mode.BOTH);
            mChannelDataLoading.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.GONE);
            mChannelDataContent.setVisibility(View.VISIBLE);

            // Ends the pull indicator so the list can be pulled again.
            mChannelVideoList.onRefreshComplete();

            // channelVideos keeps the last parsed page, and the failure branches below read it to
            // decide what to show.
            channelVideos = JsonParser.parserChannelVideosByJsonArray(json);
            // A pull-up with 20 rows shown sends startIndex 20, and that page is appended; a
            // pull-down or refresh replaces the whole list.
            if (getMore) {
                mHomeVideosAdapter.appendData(channelVideos);
            } else {              
                mHomeVideosAdapter.setData(channelVideos);
            }

            mHomeVideosAdapter.setMonth("");
            mHomeVideosAdapter.setDetailType(Constants.DETAIL_TYPE_MOMO_RECOMMEND);
            // The watermark stays visible only while the list is still empty.
            if (mHomeVideosAdapter.getCount() != 0) mWaterMark.setVisibility(View.GONE);

        } else if (channelVideos == null || channelVideos.size() == 0) {
            // A failure before any videos were shown leaves only the no-network panel, with its
            // refresh button, on screen.
            mChannelVideoList.setMode(PullToRefreshBase.Mode.BOTH);
            mChannelDataLoading.setVisibility(View.GONE);
            mWaterMark.setVisibility(View.GONE);
            mChannelDataContent.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.VISIBLE);
        } else {
            // A failure after videos were shown keeps the existing list visible and only shows a
            // toast.
            mChannelVideoList.onRefreshComplete();
            mChannelVideoList.setMode(PullToRefreshBase.Mode.BOTH);
            mChannelDataLoading.setVisibility(View.GONE);
            mWaterMark.setVisibility(View.GONE);
            mNoNetwork.setVisibility(View.GONE);
            mChannelDataContent.setVisibility(View.VISIBLE);

            String alert = getString(R.string.home_no_data);
            showToast(alert);
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current one instead of queueing
     * another toast.
     */
    private void showToast(String alert) {
        if (mToast == null)
            mToast = Toast.makeText(this, alert, Toast.LENGTH_SHORT);
        else {
            mToast.setText(alert);
        }
        mToast.show();
    }

    private void initUI() {
        // One listener serves all four buttons and dispatches on the identity of the clicked view.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (v == mGo2Offline) {
                    // Asks the host, through a local broadcast, to switch to ActivityOffline
                    // without animation.
                    intent = new Intent("slide_no_anim");
                    intent.putExtra("slide_2_class_name", ActivityOffline.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (v == mRefreshBtn) {
                    // With no network, the user gets a toast and no request is sent.
                    if (Tools.getNetType(ActivityMoMoCommend.this) == Tools.NetType.NONE) {
                        String alert = getString(R.string.network_error);
                        showToast(alert);
                    } else {
                        // The loading panel is shown before the request, and processResult hides
                        // it when the result arrives.
                        mChannelDataLoading.setVisibility(View.VISIBLE);
                        bindData(0, Constants.NUM_VIDEO_PAGE, false);
                    }
                } else if (v == mBack) {
                    intent = new Intent();
                    // The host receives this broadcast and slides back; this activity does not
                    // finish itself.
                    intent.setAction("slide_to_left");
                    LocalBroadcastManager.getInstance(ActivityMoMoCommend.this).sendBroadcast(intent);
                } else if(v==mBtnJumpToHome){
                    intent = new Intent();
                    // Asks the host to run its card animation back to the home screen.
                    intent.setAction("clip card anim to home");
                    LocalBroadcastManager.getInstance(ActivityMoMoCommend.this).sendBroadcast(intent);
                }
            }
        };

        mBack = (Button) findViewById(R.id.action_bar_back);
        mBack.setBackgroundResource(R.drawable.btn_slide);

        mNoNetwork = (RelativeLayout) findViewById(R.id.no_network);
        mGo2Offline = (ImageButton) findViewById(R.id.go_2_offline);
        mRefreshBtn = (ImageButton) findViewById(R.id.no_network_refresh);
        mGo2Offline.setOnClickListener(click);
        mRefreshBtn.setOnClickListener(click);
        mBack.setOnClickListener(click);
        mBtnJumpToHome = (Button) findViewById(R.id.btn_jump_to_home);   
        mBtnJumpToHome.setOnClickListener(click);
        
        mTitle = (TextView) findViewById(R.id.action_bar_title);
        mTitle.setText(getResources().getString(R.string.momo_recommend));
        // ListView
        mHomeVideosAdapter = new MomoRecommendVideosAdapter(ActivityMoMoCommend.this);

        mChannelVideoList = (PullToRefreshListView) findViewById(R.id.channel_video_list);
        // This mode is overridden by the DISABLED setting below once the listener is attached.
        mChannelVideoList.setMode(PullToRefreshBase.Mode.BOTH);
        mChannelVideoList.setScrollingWhileRefreshingEnabled(false);
        mChannelVideoList.setAdapter(mHomeVideosAdapter);
        View clock  = findViewById(R.id.layout_clock);
        mChannelVideoList.setScrollBarPanel(clock);
        mChannelVideoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                bindData(0, Constants.NUM_VIDEO_PAGE, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter count is the offset for the next page, so pages follow on without
                // overlap as long as the server keeps a stable order.
                bindData(mHomeVideosAdapter.getCount(), Constants.NUM_VIDEO_PAGE, true);
            }
        });
        // Blocks pulling while the first page loads; processResult sets BOTH when any result
        // arrives.
        mChannelVideoList.setMode(PullToRefreshBase.Mode.DISABLED);

        mWaterMark = (RelativeLayout) findViewById(R.id.water_mark_rl);
        // The watermark is shown until a non-empty result hides it.
        mWaterMark.setVisibility(View.VISIBLE);
        mChannelDataLoading = (LinearLayout) findViewById(R.id.channel_data_loading);
        mChannelDataContent = (RelativeLayout) findViewById(R.id.channel_data_content);
        Go2TopButton go2TopBtn = (Go2TopButton) findViewById(R.id.go_top);
        // The go-to-top button scrolls this list.
        go2TopBtn.setView(mChannelVideoList);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed. Other keys return false, and super.onKeyDown is not
        // called for them.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed to the hosting activity
            Activity parentActivity = getParent();
            if (null != parentActivity) {
                // The parent's return value is ignored, and the back key counts as consumed even
                // when there is no parent.
                parentActivity.onKeyDown(keyCode, event);
            }
            consumed = true;
        }
        return consumed;
    }
}
