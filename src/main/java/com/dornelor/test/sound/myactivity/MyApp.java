/*
 * Sets up the AndroidSdk client when the application process starts, then compares the installed
 * version code with a "version" number in the client's extra data. The result is saved as the
 * boolean preference "isAppUpdate" for other screens to read. A static list also records the open
 * activities; add and remove keep each one in it at most once.
 */
package com.dornelor.test.sound.myactivity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.android.client.AndroidSdk;
import com.dornelor.test.sound.util.Prefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends MultiDexApplication {
    public static MyApp instance;
    /**
     * Static, so it is shared by the whole process; it keeps a reference to each added activity
     * until removeActivity is called for it.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A NullPointerException from the client setup is printed and ignored, so the rest of
            // onCreate still runs.
            AndroidSdk.onCreate(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        String extraData = AndroidSdk.getExtraData();
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            // Example: installed code 5 and "version" 7 store true; codes 7 or 9 store false. Bad
            // JSON or a missing "version" throws JSONException, and the preference keeps its old
            // value.
            if (getAppVersionCode() < jsonObject.getInt("version")) {
                Prefs.put(this, "isAppUpdate", true);
            } else {
                Prefs.put(this, "isAppUpdate", false);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PackageManager for this package's info; if the lookup fails, it returns 0.
     */
    public int getAppVersionCode() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int code = 0;
        if (info != null) {
            code = info.versionCode;
        }
        return code;
    }

    public static MyApp getInstance() {
        if (instance == null) {
            synchronized (MyApp.class) {
                if (instance == null) {
                    instance = new MyApp();

                }

            }
        }
        return instance;

    }

    public void addActivity(Activity activity) {
        // The contains check stops an activity from being added twice if it registers again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
    /**
     * Removing an activity that was never added does nothing.
     */
    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);

        }
    }
}
