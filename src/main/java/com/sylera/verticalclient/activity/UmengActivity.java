/*
 * Shows the recommended-app list as a page inside the slider: ExchangeService fills the list view,
 * the back button asks the host to slide over with a local "slide_to_left" broadcast, and the
 * hardware back key is passed to the parent activity.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylera.weibojianghu.R;
import com.umeng.xp.ExchangeService;

/**
 * Embedded page of SliderActivity: the apps recommended by the app-recommendation ad service.
 */
public class UmengActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umeng);

        Button back = (Button) findViewById(R.id.action_bar_back);
        // The slide icon replaces the usual back look, as on the settings page that is also
        // embedded in the slider.
        back.setBackgroundResource(R.drawable.btn_slide);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("slide_to_left");
                LocalBroadcastManager.getInstance(UmengActivity.this).sendBroadcast(intent);
            }
        });
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.umeng_recommend);

        ExchangeService.fillList((ListView) findViewById(R.id.lv_umeng_ad));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the hosting activity, as on the other embedded pages.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity parentActivity = getParent();
            if (null != parentActivity) {
                parentActivity.onKeyDown(keyCode, event);
            }
            // Returning true consumes back even with no parent, so the embedded page never closes
            // on its own.
            return true;
        }
        // Other keys return false without calling super, so this activity does nothing with them.
        return false;
    }
}
