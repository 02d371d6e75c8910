/*
 * Lists the offline video downloads held in the offline content provider and shows used and free
 * storage in a footer. From each row the user can pause, resume, delete or play a download.
 * onCreate queries the provider into one cursor. The list adapter and checkFilesExit both use that
 * cursor, and onResume and the adapter's filter query requery it. A ContentObserver refreshes the
 * list and footer when provider data changes, and a broadcast receiver refreshes the footer
 * through mHandler two seconds after each broadcast. Row actions call a bound remote offline
 * service, and onDestroy unregisters the observer and receiver, unbinds and closes the cursor.
 */
package com.sylera.verticalclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.service.IOfflineService;
import com.sylera.verticalclient.service.ServiceOffline;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.util.Utils;
import com.sylera.verticalclient.util.ViewUtils;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存界面
 */
public class ActivityOffline extends Activity {

    private Button mBack;
    private TextView mTitle;
    private ListView mOfflineList;
    private CheckBox mEdit;
    private Button mOperate;

    private OfflineAdapter mOfflineAdapter;
    /**
     * The single cursor from onCreate, shared by the adapter, its filter query provider and
     * checkFilesExit; it is requeried in place rather than replaced, and closed in onDestroy.
     */
    private Cursor cursor;

    private TextView mSpaceContentText;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until binding
     * completes.
     */
    private IOfflineService mIOfflineService;

    /**
     * Message code that makes mHandler recompute the footer text.
     */
    private static final int DELETE_UPDATE_SD_SPACE = 0;

    private ContentObserver mOfflineObserver;

    private BroadcastReceiver updateSpaceReceiver;

    private ImageView water_mark_img;
    /**
     * True from onCreate until the end of the first onResume, so the first resume skips a requery
     * of the cursor that onCreate has just queried.
     */
    private boolean isResumeFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        isResumeFirstTime = true;
        // 获取cursor
        cursor = getContentResolver().query(OfflineProvider.OFFLINE_URI,
                new String[]{"_id",
                        "fvid", "title",
                        "filesize", "status",
                        "videoUrl",
                        "completeSize",
                        "pic"}, null, null,
                "_id DESC");

        // 监听cursor的变化
        mOfflineObserver = new OfflineObserver(mHandler);
        // The observer gets mHandler, which was created with the activity on the main thread, so
        // onChange runs there and may touch views; passing true also reports changes to URIs under
        // OFFLINE_URI.
        getContentResolver().registerContentObserver(
                OfflineProvider.OFFLINE_URI, true, mOfflineObserver);

        // 初始化界面
        initUI();
        // The watermark image is the empty-list indicator; the filter query provider toggles it
        // again after each requery.
        if (cursor == null || cursor.getCount() == 0) {
            water_mark_img.setVisibility(View.VISIBLE);
        } else {
            water_mark_img.setVisibility(View.GONE);
        }

        // Registered on the activity context with a plain action string and unregistered in
        // onDestroy.
        updateSpaceReceiver = new UpdateSpaceReceiver();
        IntentFilter filter = new IntentFilter("com.wbjh.offline_action_update_space");
        registerReceiver(updateSpaceReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes requery so rows changed while the activity was in the background are
        // shown.
        if (!isResumeFirstTime) {
            cursor.requery();
        }
        // The list, told of the requery, may have moved the cursor; checkFilesExit walks from before
        // the first row, so every row is checked.
        checkFilesExit(cursor);
        // Reports the page resume to the analytics library; onPause sends the matching pause.
        MobclickAgent.onResume(this);
        isResumeFirstTime = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 1描述:初始化界面
     */
    private void initUI() {
    	 // Runs after setContentView and after the cursor is queried, because the adapter built
    	 // below takes that cursor.
    	 water_mark_img = (ImageView) findViewById(R.id.water_mark_img);
        // 返回btn
        mBack = (Button) findViewById(R.id.action_bar_back);
        mBack.setBackgroundResource(R.drawable.btn_slide);
        // The back button does not finish the activity; it only sends a local broadcast with
        // action slide_to_left.
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("slide_to_left");
                LocalBroadcastManager.getInstance(ActivityOffline.this).sendBroadcast(intent);
            }

        });
        // title
        mTitle = (TextView) findViewById(R.id.action_bar_title);
        // 编辑btn
        mEdit = (CheckBox) findViewById(R.id.action_bar_checkbox);
        // 完成btn
        mOperate = (Button) findViewById(R.id.action_bar_operate);
        // Only the edit checkbox is shown in the action bar; the operate button stays hidden.
        mEdit.setVisibility(View.VISIBLE);
        mOperate.setVisibility(View.GONE);
        mTitle.setText(getResources().getString(R.string.detail_cache));
        // 离线列表
        mOfflineList = (ListView) findViewById(R.id.offline_list);
        // 底部占用容量
        mSpaceContentText = (TextView) findViewById(R.id.space_content_text);
        // Needs mSpaceContentText, so it must follow the lookup above.
        setFootContent();

        // An empty ImageView is added as a footer row, before setAdapter as older ListView
        // versions require.
        ImageView footView = new ImageView(this);
        mOfflineList.addFooterView(footView);

        // listview adapter
        mOfflineAdapter = new OfflineAdapter(this, cursor, false);
        mOfflineList.setAdapter(mOfflineAdapter);

        // 开始bind service
        Intent service = new Intent(this, ServiceOffline.class);
        // Bound and later unbound through the application context, so both calls use the same
        // context; BIND_AUTO_CREATE creates the service if it is not running.
        getApplicationContext().bindService(service, conn,
                Context.BIND_AUTO_CREATE);

        // 编辑按钮事件
        mEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // notifyDataSetChanged makes bindView run again for visible rows, which swaps
                // their buttons for the new mode.
                mOfflineAdapter.setEdit(isChecked);
                mOfflineAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 2描述:设置已用/总容量文字
     */
    private void setFootContent() {
        // Free space is read in GB first, so e.g. a GB reading of 0 and an MB reading of 512 gives
        // "已用<used>/可用512M".
        long availableBlocks = Tools.readSDCard("GB");
        StringBuilder sb = new StringBuilder("已用");
        String unit = "G";
        // When the GB figure is 0, it is read again in MB so the footer does not show 0G, and
        // when that is 0 too, in KB.
        if (availableBlocks == 0) {
            unit = "M";
            availableBlocks = Tools.readSDCard("MB");
        }
        if (availableBlocks == 0) {
            unit = "K";
            availableBlocks = Tools.readSDCard("KB");
        }

        String size = null;
        // A failure here is only printed and the footer is still written.
        try {
            size = Tools.getAllDownloadSizes(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sb.append(size).append("/可用").append(availableBlocks).append(unit);
        mSpaceContentText.setText(sb.toString());
    }

    /**
     * 3描述:检查文件是否存在，若已删除或大小为0则重置数据库中的缓存大小和状态
     *
     * @param fileCursor
     */
    private void checkFilesExit(Cursor fileCursor) {

        // For each row, the file checked is <save path>/<fvid>.mp4; when it is missing or empty
        // while the database records downloaded bytes, the row is reset to completeSize 0 and
        // status 暂停, so it shows the continue button.
        ContentValues values;
        if (fileCursor != null && fileCursor.getCount() > 0) {
            fileCursor.moveToPosition(-1);
            while (fileCursor.moveToNext()) {
                String fvid = fileCursor.getString(fileCursor
                        .getColumnIndex("fvid"));
                long completeSize = fileCursor.getLong(fileCursor
                        .getColumnIndex("completeSize"));
                File file = new File(Tools.getSavePath(), fvid + ".mp4");
                // Example: fvid abc with completeSize 2048 and no abc.mp4 is reset; a row with
                // completeSize 0 is left alone whether or not a file exists.
                if (!file.exists() && completeSize != 0) {
                    values = new ContentValues();
                    values.put("completeSize", 0);
                    values.put("status", "暂停");
                    // Each update changes the provider and so fires OfflineObserver, which later
                    // requeries the cursor; the loop itself keeps reading the rows it already
                    // holds.
                    getContentResolver().update(OfflineProvider.OFFLINE_URI, values,
                            "fvid = ?",
                            new String[]{fvid});
                }

                // Exclusive with the check above, since one needs the file to exist and the other
                // needs it absent, so at most one update runs per row.
                if (file.exists() && file.length() == 0
                        && completeSize != 0) {
                    Trace.d("offline", "本地文件存在且大小为0，但是数据库中下载的该数据大小不为0，重置数据库该数值");
                    values = new ContentValues();
                    values.put("completeSize", 0);
                    values.put("status", "暂停");
                    getContentResolver().update(OfflineProvider.OFFLINE_URI, values,
                            "fvid = ?",
                            new String[]{fvid});
                }
            }
        }
    }

    // 连接服务的链接
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIOfflineService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL interface used by the pause, start and remove calls.
            mIOfflineService = IOfflineService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除
        getContentResolver().unregisterContentObserver(mOfflineObserver);
        // Must use the same application context the bind used.
        getApplicationContext().unbindService(conn);

        if (updateSpaceReceiver != null) {
            unregisterReceiver(updateSpaceReceiver);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * listview的适配器类
     */
    class OfflineAdapter extends CursorAdapter {

        /**
         * Loads row thumbnails from the pic column.
         */
        private AQuery mAQuery;
        private LayoutInflater mInflater;
        /**
         * Edit mode flag; inside the adapter it hides the activity's mEdit checkbox field of the
         * same name.
         */
        private boolean mEdit;

        /**
         * c is the activity's cursor, captured by the filter provider below.
         */
        public OfflineAdapter(Context context, final Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mAQuery = new AQuery(context);
            mInflater = getLayoutInflater();
            // Ignores the constraint; requeries the same cursor, which notifies the adapter
            // through the cursor's data set observers, updates the watermark, and returns the same
            // cursor. OfflineObserver drives it with runQueryOnBackgroundThread(null).
            setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    c.requery();
                    if (c == null || c.getCount() == 0)
                        water_mark_img.setVisibility(View.VISIBLE);
                    else {
                        water_mark_img.setVisibility(View.GONE);
                    }
                    return c;
                }
            });
        }

        public void setEdit(boolean edit) {
            mEdit = edit;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();

            View view = mInflater.inflate(R.layout.offline_list_item, null);
            holder.offlinePic = (ImageView) view.findViewById(R.id.offline_pic);
            // Integer arithmetic on the portrait height; for a height of 1280 the width is
            // 1280/9=142, then 142*92/78=167, and the height is 1280/12=106.
            int width = Application56.getPortraitHeight() / 9 * 92 / 78;
            int height = Application56.getPortraitHeight() / 12;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            holder.offlinePic.setLayoutParams(params);
            holder.offlineTitle = (TextView) view
                    .findViewById(R.id.offline_title);
            holder.offlineComplete = (TextView) view
                    .findViewById(R.id.offline_complete_size);
            holder.offlineFileSize = (TextView) view
                    .findViewById(R.id.offline_file_size);
            holder.offlineProgress = (TextView) view
                    .findViewById(R.id.offline_progress);
            holder.offlineStatusComplete = (Button) view
                    .findViewById(R.id.offline_status_complete);
            holder.offlineStatusDelete = (Button) view
                    .findViewById(R.id.offline_status_delete);
            holder.offlineStatusDownload = (Button) view
                    .findViewById(R.id.offline_status_download);
            holder.offlineStatusPause = (Button) view
                    .findViewById(R.id.offline_status_pause);
            holder.offlineProgressBar = (ProgressBar) view
                    .findViewById(R.id.offline_progress_bar);

            holder.offlineBg = (LinearLayout) view.findViewById(R.id.offline_bg);
            // The progress bar only displays progress.
            holder.offlineProgressBar.setEnabled(false);
            // All four buttons share one listener that dispatches on view id and reads the fvid
            // that bindView stores in each button's tag.
            holder.offlineStatusDelete.setOnClickListener(clickListener);
            holder.offlineStatusComplete.setOnClickListener(clickListener);
            holder.offlineStatusDownload.setOnClickListener(clickListener);
            holder.offlineStatusPause.setOnClickListener(clickListener);
            // The holder is kept as the tag so bindView can reuse the child views of recycled
            // rows.
            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            ImageView offlinePic;
            TextView offlineTitle;
            TextView offlineFileSize;
            TextView offlineComplete;
            TextView offlineProgress;
            // offline_status_complete
            Button offlineStatusComplete;
            // offline_status_delete
            Button offlineStatusDelete;
            // offline_status_download
            Button offlineStatusDownload;
            // offline_status_pause
            Button offlineStatusPause;
            // offline_progress_bar
            ProgressBar offlineProgressBar;

            LinearLayout offlineBg;
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {

            final ViewHolder holder = (ViewHolder) view.getTag();
            final String status = cursor.getString(cursor
                    .getColumnIndex("status"));
            // completeSize is held as a double so the division below is floating point, not
            // integer.
            double completeSize = cursor.getInt(cursor
                    .getColumnIndex("completeSize"));
            int fileSize = cursor.getInt(cursor
                    .getColumnIndex("filesize"));

            // 加载缩略图
            mAQuery.id(holder.offlinePic).image(
                    cursor.getString(cursor
                            .getColumnIndex("pic")), true, true, 130,
                    R.drawable.ic_action_search);

            final String title = cursor.getString(cursor
                    .getColumnIndex("title"));
            holder.offlineTitle.setText(title);
            final String fvid = cursor.getString(cursor
                    .getColumnIndex("fvid"));
            // Example: completeSize 5242880 and filesize 10485760 give 50.0.
            final double percent = completeSize / fileSize * 100;
            // 监听item
            holder.offlineBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEdit) {
                        doDeleteClicked(view, fvid);
                    } else if (percent != 100) {
                        if (Tools.getNetType(ActivityOffline.this) == Tools.NetType.NONE) {
                            Toast.makeText(ActivityOffline.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // isShown reflects the visibility this bindView sets below, so the tap
                        // follows the button the row shows.
                        if (holder.offlineStatusDownload.isShown()) {
                            try {
                                doContinueDownloadClicked(view, fvid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (holder.offlineStatusPause.isShown()) {
                            try {
                                doPauseClicked(view, fvid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        startActivityVideoPlayer(fvid, title);
                    }
                }
            });

            // file_size
            if (fileSize != 0) {
                // Example: 3500000 bytes is 3.3378 MB and shows 3.34M; 512000 bytes is under 1 MB
                // and shows 500K; exactly 1 MB is not above 1 and shows 1024K.
                float length = (float) fileSize / 1024 / 1024;
                if (length > 1) {
                    BigDecimal rounded = new BigDecimal(length).setScale(2,
                            BigDecimal.ROUND_HALF_UP);
                    float f = rounded.floatValue();
                    holder.offlineFileSize.setText(f + "M");
                } else {
                    int flength = fileSize / 1024;
                    holder.offlineFileSize.setText(flength + "K");
                }
            } else {
                holder.offlineFileSize.setText("0K");
            }

            // A completed status forces 100% and copies the file size text, whatever completeSize
            // holds.
            if ("缓存完成".equals(status)) {
                // offline_progress
                holder.offlineProgress.setText("100%");
                // offline_complete_size
                holder.offlineComplete.setText(holder.offlineFileSize.getText()
                        .toString());
                // offline_progress_bar
                holder.offlineProgressBar.setProgress(100);
            } else {
                // offline_progress
                holder.offlineProgress.setText((int) percent + "%");
                // offline_complete_size
                if (completeSize != 0) {
                    float length = (float) completeSize / 1024 / 1024;
                    if (length > 1) {
                        BigDecimal rounded = new BigDecimal(length).setScale(2,
                                BigDecimal.ROUND_HALF_UP);
                        float f = rounded.floatValue();
                        holder.offlineComplete.setText(f + "M");
                    } else {
                        int flength = (int) completeSize / 1024;
                        holder.offlineComplete.setText(flength + "K");
                    }
                } else {
                    holder.offlineComplete.setText("0K");
                }

                // The cast truncates, so 49.9 shows as 49.
                holder.offlineProgressBar.setProgress((int) percent);
            }

            // Tags are reset on every bind because recycled views may have held another row's
            // fvid.
            holder.offlineStatusComplete.setTag(fvid);
            holder.offlineStatusDelete.setTag(fvid);
            holder.offlineStatusDownload.setTag(fvid);
            holder.offlineStatusPause.setTag(fvid);
            // 设置可见性
            if (mEdit) {
                holder.offlineStatusDelete.setVisibility(View.VISIBLE);
                holder.offlineStatusComplete.setVisibility(View.GONE);
                holder.offlineStatusDownload.setVisibility(View.GONE);
                holder.offlineStatusPause.setVisibility(View.GONE);
            } else {
                if ("缓存完成".equals(status)) {
                    holder.offlineStatusDelete.setVisibility(View.GONE);
                    holder.offlineStatusComplete.setVisibility(View.VISIBLE);
                    holder.offlineStatusDownload.setVisibility(View.GONE);
                    holder.offlineStatusPause.setVisibility(View.GONE);
                } else if ("缓存中...".equals(status) || "等待缓存".equals(status)) {
                    holder.offlineStatusDelete.setVisibility(View.GONE);
                    holder.offlineStatusComplete.setVisibility(View.GONE);
                    holder.offlineStatusDownload.setVisibility(View.GONE);
                    holder.offlineStatusPause.setVisibility(View.VISIBLE);
                } else if ("暂停 ".equals(status) || "暂停".equals(status) || "暂停(空间不足)".equals(status)) {
                    holder.offlineStatusDelete.setVisibility(View.GONE);
                    holder.offlineStatusComplete.setVisibility(View.GONE);
                    holder.offlineStatusDownload.setVisibility(View.VISIBLE);
                    holder.offlineStatusPause.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 父listview item内部按钮的点击事件
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The fvid comes from the tag set in bindView.
                String fvid = (String) v.getTag();
                try {
                    switch (v.getId()) {
                        // The title is looked up again in the provider because the listener is
                        // shared and holds no row data.
                        case R.id.offline_status_complete:
                            // 缓存完成
                            Cursor query = getContentResolver().query(OfflineProvider.OFFLINE_URI,
                                    new String[]{"title"},
                                    "fvid = ?", new String[]{fvid}, null);
                            if (query != null && query.getCount() > 0) {
                                query.moveToFirst();
                                String title = query
                                        .getString(query
                                                .getColumnIndex("title"));
                                startActivityVideoPlayer(fvid, title);
                            }
                            if (query != null) {
                                query.close();
                            }
                            break;
                        case R.id.offline_status_delete:
                            // 删除
                            doDeleteClicked(v, fvid);
                            break;
                        case R.id.offline_status_download:
                            // 继续
                            if (Tools.getNetType(ActivityOffline.this) == Tools.NetType.NONE) {
                                Toast.makeText(ActivityOffline.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            doContinueDownloadClicked(v, fvid);
                            break;
                        case R.id.offline_status_pause:

                            // 暂停
                            if (Tools.getNetType(ActivityOffline.this) == Tools.NetType.NONE) {
                                Toast.makeText(ActivityOffline.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            doPauseClicked(v, fvid);
                            break;
                        default:
                            break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private void startActivityVideoPlayer(String fvid, String title) {
        // Plays the local file <save path>/<fvid>.mp4 always in full screen, with percent 100 and
        // play_type 1.
        Intent intent = new Intent(this, ActivityVideoPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_uri",
                Uri.parse(new File(Tools.getSavePath(),
                                fvid + ".mp4")
                                .getAbsolutePath()));
        bundle.putInt("play_mode", Constants.FULL_SCREEN_ALWAYS);
        bundle.putInt("video_percent", 100);
        bundle.putString("flv_id", fvid);
        bundle.putString("video_title", title);
        bundle.putString("play_type", "1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void doDeleteClicked(final View v, final String fvid) {
        // Shows a confirmation only when the fvid has a row; the title is shortened by
        // Tools.getBriefTitle and formatted into the confirm_delete string.
        Cursor query = getContentResolver().query(
                OfflineProvider.OFFLINE_URI,
                new String[]{"title"},
                "fvid = ?", new String[]{fvid}, null);

        if (query != null && query.getCount() != 0) {
            query.moveToFirst();

            String title = query.getString(query
                    .getColumnIndex("title"));
            title = Tools.getBriefTitle(title);
            query.close();
            //弹出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOffline.this);
            builder.setIcon(R.drawable.icon_clear_cache);
            builder.setTitle(R.string.app_name);
            String deleteMsg = String.format(getResources().getString(
                    R.string.confirm_delete), title);
            // The formatted message passes through Utils.ToDBC before display.
            deleteMsg = Utils.ToDBC(deleteMsg);
            builder.setMessage(deleteMsg);
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped view is disabled for the duration of the remove call and
                            // enabled afterwards even if it throws RemoteException.
                            v.setEnabled(false);
                            try {
                                mIOfflineService.offlineRemove(fvid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            v.setEnabled(true);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();

        }

    }

    private void doPauseClicked(final View v, final String fvid) throws RemoteException {
        // The tapped view is disabled around the pause call; a RemoteException leaves it disabled
        // and reaches the caller.
        v.setEnabled(false);
        mIOfflineService.offlinePause(fvid);
        v.setEnabled(true);
    }

    private void doContinueDownloadClicked(final View v, final String fvid) throws RemoteException {
        v.setEnabled(false);
        // 56*1024*1024 is 58720256 bytes; with less free space, the no-space dialog opens instead
        // of the service call.
        if (Tools.readSDCard("Byte") < 56 * 1024 * 1024) {// 如果小于56MB就不下载
            Intent intent = new Intent(this, ActivityNoSpaceDialog.class);
            // NEW_TASK lets the dialog activity start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            v.setEnabled(true);//可以继续下载
        } else {// 否则开始下载
            mIOfflineService.offlineStart(fvid);
            v.setEnabled(true);
        }
    }

    class OfflineObserver extends ContentObserver {

        public OfflineObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reruns the filter query, which requeries the shared cursor and updates the
            // watermark, then recomputes the footer.
            mOfflineAdapter.runQueryOnBackgroundThread(null);
            setFootContent();
        }

    }

    /**
     * The lint warning is suppressed because this anonymous Handler holds a reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_UPDATE_SD_SPACE:
                    setFootContent();
                    break;

                default:
                    break;
            }
        }
    };

    class UpdateSpaceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast posts its own delayed message, so several broadcasts within two
            // seconds refresh the footer several times.
            mHandler.sendEmptyMessageDelayed(DELETE_UPDATE_SD_SPACE, 2000);
        }

    }

    @Override
    public void onBackPressed() {
        // Back shows the app exit dialog instead of finishing the activity.
        ViewUtils.showExitDialog(this);
    }
}
