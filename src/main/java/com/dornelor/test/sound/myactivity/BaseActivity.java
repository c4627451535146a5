/*
 * Base screen for the app's activities: it makes the status bar translucent, hides the navigation
 * bar in sticky immersive mode where the device has one, and sizes a status_view placeholder to
 * the status bar height once views are bound. Each lifecycle callback forwards to AndroidSdk, and
 * creation and destruction register and unregister the activity with MyApp and a static list.
 * showAdIfDue throttles full-screen ads per position, using a timestamp kept in Prefs and an
 * interval in seconds taken from AndroidSdk.getExtraData(). requestRecordPermission asks for the
 * microphone with request code 1, which subclasses match in onRequestPermissionsResult.
 */
package com.dornelor.test.sound.myactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.client.AndroidSdk;
import com.dornelor.test.sound.R;
import com.dornelor.test.sound.util.Prefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    @BindView(R.id.status_view)
    View status_view;

    /**
     * Shared by all instances; holds each BaseActivity between its onCreate and its onDestroy.
     */
    private static List<BaseActivity> activities = new ArrayList<>();

    public int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the visible frame is used as the bar height; when it is 0, the framework
        // dimension is read instead, and if that lookup throws, 0 is returned.
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            // Fall back to the framework's status_bar_height dimension
            try {
                // Reflection on the internal resource class yields the id of status_bar_height,
                // which getDimensionPixelSize then turns into pixels for this activity.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = Integer.parseInt(field.get(obj).toString());
                return activity.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        AndroidSdk.onCreate(this);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; older versions instead let the window
        // extend beyond the screen limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Immersive mode is set here only when hasNavigationBar reports a bar, but the listener
        // set in onResume reapplies it on any visibility change regardless.
        if (hasNavigationBar(this)) {
            setImmersiveMode(getWindow());
        }
        activities.add(this);
    }

    // Lays content out under the bars and hides the navigation bar; sticky immersive mode from
    // KitKat on
    public void setImmersiveMode(Window window) {
        // Before KitKat, LOW_PROFILE takes the place of IMMERSIVE_STICKY; it dims the system bars
        // rather than keeping them hidden.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The framework bool config_showNavigationBar gives the default; an id of 0 means it was
        // not found, and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property qemu.hw.mainkeys overrides that default: "1" forces false, "0"
            // forces true, and any other value or a failed reflective call leaves it unchanged.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Needs status_view to be bound, so it runs only from setContentView after ButterKnife.bind.
     */
    private void adjustStatusViewHeight() {
        ViewGroup.LayoutParams layoutParams = status_view.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        status_view.setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding here serves every subclass that calls setContentView(int), so their @BindView
        // fields are ready once this returns; each such layout needs a status_view, because the
        // generated binding requires it.
        ButterKnife.bind(this);
        adjustStatusViewHeight();
    }

    /**
     * Reads the window attributes, sets or clears FLAG_TRANSLUCENT_STATUS, and writes them back
     * with setAttributes, which is what makes the window apply the change.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidSdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
        // Set again on every resume, replacing the previous listener; whenever the system UI
        // visibility changes, for example when a swipe brings the bars back, immersive mode is
        // requested again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setImmersiveMode(getWindow());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.getInstance().removeActivity(this);
        AndroidSdk.onDestroy();
        activities.remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // Shows a full-screen ad once the interval from the remote config has elapsed
    public void showAdIfDue(String adPosition, String time) {
        // A completed payment, stored under paymentsuccess, turns these ads off entirely.
        boolean isMoneyTime = Prefs.getBoolean(this, "paymentsuccess", false);
        if (isMoneyTime) {
            return;
        }
        // time is both the Prefs key for the last show time in milliseconds and the extra-data key
        // for the interval. A stored -1 skips this call and resets the key to 0, so the next call
        // shows an ad at once.
        long lastPopAdTime = Prefs.getLong(this, time, 0L);
        if (lastPopAdTime == -1) {
            Prefs.put(this, time, 0L);
            return;
        }
        long now = System.currentTimeMillis();
        Log.e("chfq", "====lastPopAdTime====" + lastPopAdTime);
        // Never shown: one ad is due now, and the interval counts from it.
        if (lastPopAdTime == 0) {
            AndroidSdk.showFullAd(adPosition);
            Prefs.put(this, time, now);
            return;
        }
        long intervalSeconds;
        // If the extra data cannot be parsed as JSON, the catch below ends the call without
        // showing an ad or changing the timestamp.
        try {
            JSONObject json = new JSONObject(AndroidSdk.getExtraData());
            // optLong returns 0 for an absent key, which makes every call due. Example: with an
            // interval of 60 and the last ad 90000 ms ago, 90000 >= 60000, so the ad shows and the
            // timestamp moves to now; at 45000 ms nothing happens and the old timestamp stays.
            intervalSeconds = json.optLong(time);
            long realTime = now - lastPopAdTime;
            Log.e("chfq", "minute=" + intervalSeconds + "=time=" + realTime);
            if (realTime >= (intervalSeconds * 1000L)) {
                Log.e("chfq", "====l - lastPopAdTime=====");
                AndroidSdk.showFullAd(adPosition);
                Prefs.put(this, time, now);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Request code 1 is what LoadingActivity and MainActivity check; the outcome arrives later in
     * onRequestPermissionsResult, not as a return value.
     */
    public void requestRecordPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

}
