/*
 * Binds the five SettingActivity view fields by id after the base binding; each typed lookup fails
 * with an error naming the field if the view is absent or of another class.
 */
package com.dornelor.test.sound.myactivity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.dornelor.test.sound.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    // Base fields are bound first, so the whole target is filled before onCreate goes on to use
    // bar_switch and eu.
    super(target, source);

    target.title_back = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.setting_progressview = Utils.findRequiredViewAsType(source, R.id.setting_progressview, "field 'setting_progressview'", FrameLayout.class);
    // bar_switch is bound even though it gets no listener; SettingActivity only changes its image.
    target.bar_switch = Utils.findRequiredViewAsType(source, R.id.bar_switch, "field 'bar_switch'", ImageView.class);
    target.setting_rate = Utils.findRequiredViewAsType(source, R.id.setting_rate, "field 'setting_rate'", LinearLayout.class);
    target.eu = Utils.findRequiredViewAsType(source, R.id.eu, "field 'eu'", LinearLayout.class);
  }
}
