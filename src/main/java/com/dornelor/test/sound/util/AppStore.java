/*
 * Sends the user to an app's store listing by starting a view intent for a market details link.
 */
package com.dornelor.test.sound.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store's page of an app.
 */
public class AppStore {

    public static void openAppPage(Activity activity, String packageName) {
        // The package name becomes the id query value, and the given activity starts the intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }
}
