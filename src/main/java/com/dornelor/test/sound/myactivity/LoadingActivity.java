/*
 * Splash screen that waits for a delay and then hands off to MainActivity. With microphone
 * permission already granted, startMain runs after 4000 ms; otherwise permission is requested and
 * startMain runs 1000 ms after any result. startMain copies five integer ad-control flags from
 * AndroidSdk.getExtraData() into Prefs, where MainActivity reads them. It then opens MainActivity,
 * finishes, and may show the entry ad.
 */
package com.dornelor.test.sound.myactivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.android.client.AndroidSdk;
import com.dornelor.test.sound.R;
import com.dornelor.test.sound.util.Prefs;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    /**
     * Holds the delayed startMain posts so that onBackPressed can cancel them.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        handler = new Handler();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 没有授权，编写申请权限代码
            requestRecordPermission();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMain();
                }
            }, 4000);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; removing the pending callbacks then keeps startMain
        // from opening MainActivity after the user has left.
        super.onBackPressed();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Every path, whether granted, denied or another request code, posts startMain after 1000
        // ms, so the splash always moves on; MainActivity checks the permission again itself.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMain();
                    }
                }, 1000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMain();
                    }
                }, 1000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMain();
                }
            }, 1000);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startMain() {
        try {
            // Each flag is copied only when present, so an absent key keeps its earlier stored
            // value. If parsing fails or a value is not an int, the catch skips that key and every
            // one after it, and the app still goes on to MainActivity.
            JSONObject jsonObject = new JSONObject(AndroidSdk.getExtraData());
            if (jsonObject.has("default_control")) {
                Prefs.put(this, "default_control", jsonObject.getInt("default_control"));
            }
            if (jsonObject.has("full_change_control")) {
                Prefs.put(this, "full_change_control", jsonObject.getInt("full_change_control"));
            }
            if (jsonObject.has("full_setting_control")) {
                Prefs.put(this, "full_setting_control", jsonObject.getInt("full_setting_control"));
            }
            if (jsonObject.has("gift_control")) {
                Prefs.put(this, "gift_control", jsonObject.getInt("gift_control"));
            }
            if (jsonObject.has("full_enter_control")) {
                Prefs.put(this, "full_enter_control", jsonObject.getInt("full_enter_control"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // The entry ad check runs after finish(), reads the full_enter_control value just stored,
        // and uses full_enter_interval as its throttle key.
        if (Prefs.getInt(this, "full_enter_control", 0) == 1) {
            showAdIfDue("full_enter", "full_enter_interval");
        }
    }
}
