/*
 * Binds the views of a MainActivity layout to the activity's fields by resource id, after the base
 * binding has run. Each lookup goes through findRequiredViewAsType, which fails with an error
 * naming the field if the id is missing from the layout or the view has another type. The binding
 * fills fields and returns; all later use of these views happens in MainActivity itself.
 */
package com.dornelor.test.sound.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dornelor.test.sound.R;
import com.dornelor.test.sound.myview.ClockView;
import com.dornelor.test.sound.myview.MyView;
import com.dornelor.test.sound.myview.ProgressView;

/**
 * Generic over T so that a subclass of MainActivity can reuse this binding and still get the same
 * fields filled.
 */
public class MainActivity_ViewBinding<T extends MainActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Runs on the UI thread because it reads and casts views from the inflated hierarchy in source.
   */
  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    // The base class binds its own fields first, so the base part of the target is ready before
    // these assignments run.
    super(target, source);

    // The quoted "field 'main'" text only labels the error if the lookup fails; the id and class
    // arguments decide which view is taken and how it is cast.
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
    target.main_setting = Utils.findRequiredViewAsType(source, R.id.main_setting, "field 'main_setting'", ImageButton.class);
    target.main_day_night = Utils.findRequiredViewAsType(source, R.id.main_day_night, "field 'main_day_night'", ImageButton.class);
    // ClockView, MyView and ProgressView are custom views, so the layout must declare these exact
    // classes at these ids or the typed lookup fails.
    target.clock = Utils.findRequiredViewAsType(source, R.id.clock, "field 'clock'", ClockView.class);
    target.from_view = Utils.findRequiredViewAsType(source, R.id.from_view, "field 'from_view'", MyView.class);
    target.progressview = Utils.findRequiredViewAsType(source, R.id.progressview, "field 'progressview'", ProgressView.class);
    target.current_db = Utils.findRequiredViewAsType(source, R.id.current_db, "field 'current_db'", TextView.class);
    target.min = Utils.findRequiredViewAsType(source, R.id.min, "field 'min'", TextView.class);
    target.avg = Utils.findRequiredViewAsType(source, R.id.avg, "field 'avg'", TextView.class);
    target.max = Utils.findRequiredViewAsType(source, R.id.max, "field 'max'", TextView.class);
    target.mindb = Utils.findRequiredViewAsType(source, R.id.mindb, "field 'mindb'", TextView.class);
    target.avgdb = Utils.findRequiredViewAsType(source, R.id.avgdb, "field 'avgdb'", TextView.class);
    target.maxdb = Utils.findRequiredViewAsType(source, R.id.maxdb, "field 'maxdb'", TextView.class);
    target.environment = Utils.findRequiredViewAsType(source, R.id.environment, "field 'environment'", TextView.class);
    target.title_ad = Utils.findRequiredViewAsType(source, R.id.title_ad, "field 'title_ad'", FrameLayout.class);
    // Both LottieAnimationView lookups require the layout to use that class, not a plain
    // ImageView, at title_ad_iv and main_ad_full.
    target.title_ad_iv = Utils.findRequiredViewAsType(source, R.id.title_ad_iv, "field 'title_ad_iv'", LottieAnimationView.class);
    target.main_ad_full = Utils.findRequiredViewAsType(source, R.id.main_ad_full, "field 'main_ad_full'", LottieAnimationView.class);
    target.main_ad_full_fl = Utils.findRequiredViewAsType(source, R.id.main_ad_full_fl, "field 'main_ad_full_fl'", FrameLayout.class);
  }
}
