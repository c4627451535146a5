/*
 * Stand-in for the outside ad / remote-config SDK com.android.client.AndroidSdk, which can't be
 * had here. It shows no ads: each ad or store action writes one log line under the tag AndroidSdk
 * naming the call. The remote config is the system property androidsdk.extra ({} when unset);
 * whether GDPR applies is the system property androidsdk.gdpr (false when unset).
 */
package com.android.client;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class AndroidSdk {

    private static final String TAG = "AndroidSdk";

    public static void onCreate(Application application) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static String getExtraData() {
        return System.getProperty("androidsdk.extra", "{}");
    }

    public static void showFullAd(String position) {
        Log.i(TAG, "showFullAd " + position);
    }

    public static void showBanner(String position, int gravity) {
        Log.i(TAG, "showBanner " + position + " " + gravity);
    }

    public static void closeBanner(String position) {
        Log.i(TAG, "closeBanner " + position);
    }

    public static void rateUs() {
        Log.i(TAG, "rateUs");
    }

    public static boolean hasGDPR() {
        return Boolean.getBoolean("androidsdk.gdpr");
    }

    public static void resetGDPR() {
        Log.i(TAG, "resetGDPR");
    }
}
