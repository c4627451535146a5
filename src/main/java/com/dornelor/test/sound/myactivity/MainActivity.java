/*
 * Sound level meter screen. SoundRecorder calls onDbChanged with each reading, and the method
 * moves onto the UI thread to update the running minimum, maximum and average, the clock gauge,
 * the progress view, from_view, the current reading and an environment label. A persisted
 * day/night flag picks one of two color sets in applyTheme. The settings and theme buttons, and
 * the closing of the lottie overlay, may call showAdIfDue, gated by the control flags
 * LoadingActivity stored in Prefs. onCreate can show an update or rate dialog, and the lifecycle
 * methods pause, resume and release the recorder and animations.
 */
package com.dornelor.test.sound.myactivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AndroidSdk;
import com.dornelor.test.sound.R;
import com.dornelor.test.sound.util.AppStore;
import com.dornelor.test.sound.util.Prefs;
import com.dornelor.test.sound.util.SoundRecorder;
import com.dornelor.test.sound.myview.ClockView;
import com.dornelor.test.sound.myview.MyView;
import com.dornelor.test.sound.myview.ProgressView;

public class MainActivity extends BaseActivity implements View.OnClickListener, SoundRecorder.DbListener {
    @BindView(R.id.from_view)
    MyView from_view;
    @BindView(R.id.min)
    TextView min;
    @BindView(R.id.avg)
    TextView avg;
    @BindView(R.id.max)
    TextView max;
    @BindView(R.id.mindb)
    TextView mindb;
    @BindView(R.id.avgdb)
    TextView avgdb;
    @BindView(R.id.maxdb)
    TextView maxdb;
    @BindView(R.id.clock)
    ClockView clock;
    @BindView(R.id.environment)
    TextView environment;
    @BindView(R.id.current_db)
    TextView current_db;
    @BindView(R.id.main_setting)
    ImageButton main_setting;
    @BindView(R.id.main_day_night)
    ImageButton main_day_night;
    @BindView(R.id.progressview)
    ProgressView progressview;
    @BindView(R.id.main_ad_full)
    LottieAnimationView main_ad_full;
    @BindView(R.id.title_ad_iv)
    LottieAnimationView title_ad_iv;
    @BindView(R.id.main_ad_full_fl)
    FrameLayout main_ad_full_fl;
    @BindView(R.id.title_ad)
    FrameLayout title_ad;
    @BindView(R.id.main)
    LinearLayout main;
    private SoundRecorder recorder;
    /**
     * minDb, maxDb, sumDb and sampleCount are statistics for this screen's lifetime, kept only in
     * memory; a minDb of 0 means no reading has been taken yet.
     */
    private float minDb;
    private float maxDb;
    private int sampleCount;
    private float sumDb;
    /**
     * The previous reading, used as the start point of the gauge and progress animations.
     */
    private float lastDb;
    private boolean dayNight;
    private String dbText;
    private Spannable dbSpannable;
    private Handler handler;
    /**
     * Set in onPause so that onResume resumes the recorder only after a real pause; the first
     * onResume after onCreate skips it, because onCreate already started recording.
     */
    private boolean paused;
    private boolean showProgress;
    /**
     * The most recently shown dialog; each show method replaces it, and onDestroy dismisses
     * whichever one is current.
     */
    private AlertDialog dialog;
    /**
     * Posted 3000 ms after the overlay opens; onBackPressed removes it when the overlay is closed
     * early, which also skips the gift ad check.
     */
    private Runnable hideAdTask = new Runnable() {
        @Override
        public void run() {
            hideFullAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView in BaseActivity also binds every @BindView field, so the views can be
        // used from here on.
        setContentView(R.layout.activity_main);
        handler = new Handler();
        dayNight = Prefs.getBoolean(this, "dayNight", true);
        applyTheme(dayNight);
        initListeners();
        recorder = new SoundRecorder();
        // Without permission, recording starts later in onRequestPermissionsResult once the grant
        // arrives.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            recorder.start();
        } else {
            requestRecordPermission();
        }
        recorder.setListener(this);
        // The update dialog takes precedence, and those launches are not counted. Otherwise
        // isComment counts launches: stored values 0 and 1 show nothing, and 2 through 5 show the
        // rate dialog unless isHasComment is set, so it can appear on the third to sixth counted
        // launch.
        if (Prefs.getBoolean(this, "isAppUpdate", false)) {
            showUpdateDialog();
        } else {
            int launchCount = Prefs.getInt(this, "isComment", 0);
            boolean hasComment = Prefs.getBoolean(this, "isHasComment", false);
            if (launchCount > 1 && launchCount <= 5 && !hasComment) {
                showRateDialog();
            }
            Prefs.put(this, "isComment", launchCount + 1);
        }
        title_ad_iv.setImageAssetsFolder("images/");
        title_ad_iv.setAnimation("data.json");
        title_ad_iv.loop(true);
        title_ad_iv.playAnimation();
        // The banner is posted 300 ms later, and only when LoadingActivity stored default_control
        // as 1.
        if (Prefs.getInt(this, "default_control", 0) == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidSdk.showBanner("default", 4);
                }
            }, 300);
        }
    }

    private void initListeners() {
        main_setting.setOnClickListener(this);
        main_day_night.setOnClickListener(this);
        title_ad.setOnClickListener(this);
    }

    /**
     * true selects the day set and false the night set; both branches set the same views, so a
     * toggle fully replaces the previous colors and images.
     */
    private void applyTheme(boolean dayNight) {
        if (dayNight) {
            main.setBackgroundColor(ContextCompat.getColor(this, R.color.A0));
            clock.setPointerBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.speed_pointer));
            progressview.setColors(ContextCompat.getColor(this, R.color.A2),
                    ContextCompat.getColor(this, R.color.A00));
            main_day_night.setImageResource(R.drawable.day_normal_day_night);
            main_day_night.setBackgroundResource(R.drawable.day_selector);
            main_setting.setImageResource(R.drawable.day_normal_setting);
            main_setting.setBackgroundResource(R.drawable.day_selector);
            min.setTextColor(ContextCompat.getColor(this, R.color.A1));
            avg.setTextColor(ContextCompat.getColor(this, R.color.A1));
            max.setTextColor(ContextCompat.getColor(this, R.color.A1));
            mindb.setTextColor(ContextCompat.getColor(this, R.color.A1));
            avgdb.setTextColor(ContextCompat.getColor(this, R.color.A1));
            maxdb.setTextColor(ContextCompat.getColor(this, R.color.A1));
            environment.setTextColor(ContextCompat.getColor(this, R.color.A1));
            from_view.setColors(ContextCompat.getColor(this, R.color.A2), ContextCompat.getColor(this, R.color.A1));
        } else {
            main.setBackgroundColor(ContextCompat.getColor(this, R.color.A1));
            clock.setPointerBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.speed_pointer2));
            progressview.setColors(ContextCompat.getColor(this, R.color.A3),
                    ContextCompat.getColor(this, R.color.A0));
            main_day_night.setImageResource(R.drawable.day_normal_day_night2);
            main_day_night.setBackgroundResource(R.drawable.day_selector2);
            main_setting.setImageResource(R.drawable.day_normal_setting2);
            main_setting.setBackgroundResource(R.drawable.day_selector2);
            min.setTextColor(ContextCompat.getColor(this, R.color.A0));
            avg.setTextColor(ContextCompat.getColor(this, R.color.A0));
            max.setTextColor(ContextCompat.getColor(this, R.color.A0));
            mindb.setTextColor(ContextCompat.getColor(this, R.color.A0));
            avgdb.setTextColor(ContextCompat.getColor(this, R.color.A0));
            maxdb.setTextColor(ContextCompat.getColor(this, R.color.A0));
            environment.setTextColor(ContextCompat.getColor(this, R.color.A0));
            from_view.setColors(ContextCompat.getColor(this, R.color.A3), ContextCompat.getColor(this, R.color.A0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_setting:
                startActivity(new Intent(this, SettingActivity.class));
                if (Prefs.getInt(this, "full_setting_control", 0) == 1) {
                    showAdIfDue("full_setting", "full_setting_interval");
                }
                break;
            case R.id.main_day_night:
                // Flips the theme, saves it for the next launch and repaints at once.
                if (dayNight) {
                    dayNight = false;
                } else {
                    dayNight = true;
                }
                Prefs.put(this, "dayNight", dayNight);
                applyTheme(dayNight);
                if (Prefs.getInt(this, "full_change_control", 0) == 1) {
                    showAdIfDue("full_change", "full_change_interval");
                }
                break;
            case R.id.title_ad:
                // Shows the lottie overlay at half scale; hideAdTask closes it 3000 ms later.
                main_ad_full_fl.setVisibility(View.VISIBLE);
                main_ad_full.setImageAssetsFolder("images/");
                main_ad_full.setAnimation("data.json");
                main_ad_full.loop(true);
                main_ad_full.setScale(0.5f);
                main_ad_full.playAnimation();
                handler.postDelayed(hideAdTask, 3000);
                break;
        }
    }

    /**
     * The gift ad check runs first, and the overlay is hidden 500 ms afterwards.
     */
    private void hideFullAd() {
        if (Prefs.getInt(this, "gift_control", 0) == 1) {
            showAdIfDue("gift", "gift_interval");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main_ad_full.cancelAnimation();
                main_ad_full_fl.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            recorder.pause();
        }
        if (clock != null) {
            clock.cancelAnimation();
        }
        if (progressview != null) {
            progressview.cancelAnimation();
        }
        // The overlay is hidden on pause, so it is not showing when the user returns.
        if (main_ad_full_fl.getVisibility() == View.VISIBLE) {
            main_ad_full_fl.setVisibility(View.GONE);
        }
        if (main_ad_full != null) {
            main_ad_full.pauseAnimation();
        }
        if (title_ad_iv != null) {
            title_ad_iv.pauseAnimation();
        }
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            if (recorder != null) {
                recorder.resume();
            }
            if (title_ad_iv != null) {
                title_ad_iv.resumeAnimation();
            }
        }
        // Read on every resume, so a changed progressVisibility preference takes effect on return;
        // INVISIBLE keeps the view's layout space, and onDbChanged skips progress updates while it
        // is off.
        showProgress = Prefs.getBoolean(this, "progressVisibility", true);
        if (showProgress) {
            progressview.setVisibility(View.VISIBLE);
        } else {
            progressview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (main_ad_full != null) {
            main_ad_full.cancelAnimation();
        }
        if (title_ad_iv != null) {
            title_ad_iv.cancelAnimation();
        }
        if (recorder != null) {
            recorder.release();
        }
        if (clock != null) {
            clock.cancelAnimation();
        }
        if (progressview != null) {
            progressview.cancelAnimation();
        }
        if (handler != null) {
            // Clears pending posts, including hideAdTask and the banner post, so none of them runs
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        AndroidSdk.closeBanner("default");
    }

    @Override
    public void onDbChanged(final float db) {
        // Negative readings are dropped before they reach the UI.
        if (db < 0) {
            return;
        }
        // Whatever thread calls this, the statistics fields are read and written only inside this
        // runnable on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // minDb starts at 0, which no accepted reading can undercut, so the first reading
                // is taken through the minDb == 0 branch.
                if (minDb > db) {
                    minDb = db;
                    // Math.round(x * 10) / 10f keeps one decimal: 43.27 becomes 432.7, rounds to
                    // 433 and shows as 43.3 dB.
                    mindb.setText(Math.round(minDb * 10) / 10f + " dB");
                } else {
                    if (minDb == 0f) {
                        minDb = db;
                        mindb.setText(Math.round(minDb * 10) / 10f + " dB");
                    }
                }
                if (db > maxDb) {
                    maxDb = db;
                    maxdb.setText(Math.round(maxDb * 10) / 10f + " dB");
                }
                sampleCount++;
                sumDb += db;
                // The rounded int is divided by sampleCount in integer arithmetic before the /10f:
                // a sumDb of 100.57 over 3 samples gives round(1005.7) = 1006, then 1006 / 3 =
                // 335, shown as 33.5 dB.
                avgdb.setText(Math.round(sumDb * 10) / sampleCount / 10f + " dB");
                from_view.setData(db);
                clock.animateTo(lastDb, db, 0, 100);
                if (showProgress) {
                    progressview.setProgress(lastDb, db, 0, 100);
                }
                lastDb = db;
                dbText = Math.round(db * 10) / 10f + " dB";
                dbSpannable = new SpannableString(dbText);
                // For "43.3 dB" (length 7) the span runs from index 2 to 4 and covers ".3", so the
                // decimal part is drawn at the s19 size.
                dbSpannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.s19),
                        false), dbText.length() - 5, dbText.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                current_db.setText(dbSpannable);
                updateEnvironmentLabel(db);
            }
        });
    }

    /**
     * Up to 20, over 20 to 40, over 40 to 60, over 60 to 70 and over 70 map to environment1
     * through environment5. Each boundary value belongs to the lower band.
     */
    private void updateEnvironmentLabel(float db) {
        if (db <= 20) {
            environment.setText(getString(R.string.environment1));
        } else if (db > 20 && db <= 40) {
            environment.setText(getString(R.string.environment2));
        } else if (db > 40 && db <= 60) {
            environment.setText(getString(R.string.environment3));
        } else if (db > 60 && db <= 70) {
            environment.setText(getString(R.string.environment4));
        } else {
            environment.setText(getString(R.string.environment5));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super here: it closes the overlay if it is open, and otherwise asks
        // through the exit dialog.
        if (main_ad_full_fl.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideAdTask);
            main_ad_full.cancelAnimation();
            main_ad_full_fl.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        View view = View.inflate(this, R.layout.exit_dialog, null);
        TextView dialog_ok = view.findViewById(R.id.dialog_ok);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        // dialog_ok only dismisses; dialog_cancel dismisses and also finishes the activity.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.add_dialog)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        // setContentView follows show() because showing an AlertDialog installs its default
        // layout, which would replace a view set earlier; the other two dialogs use the same
        // order.
        dialog.show();
        dialog.setContentView(view);
    }

    private void showRateDialog() {
        View view = View.inflate(this, R.layout.dialog_rotate, null);
        TextView dialog_ok = view.findViewById(R.id.dialog_ok);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        // Both buttons set isHasComment, so the rate dialog is not offered again once either is
        // tapped; dialog_ok also calls AndroidSdk.rateUs.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.put(MainActivity.this, "isHasComment", true);
                AndroidSdk.rateUs();
                dialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.put(MainActivity.this, "isHasComment", true);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.add_dialog)
                .create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }

    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.update_dialog, null);
        TextView dialog_ok = view.findViewById(R.id.dialog_ok);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this app's package name to AppStore.openAppPage; isAppUpdate is not
                // changed here.
                AppStore.openAppPage(MainActivity.this, getPackageName());
                dialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this, R.style.add_dialog)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from requestRecordPermission. A grant starts recording, with the listener
        // already set in onCreate, while a denial leaves the recorder unstarted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recorder.start();
            }
        }
    }
}
