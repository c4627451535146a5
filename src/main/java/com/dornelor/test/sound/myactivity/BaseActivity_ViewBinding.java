/*
 * ButterKnife binding for BaseActivity: the constructor assigns status_view from the source view,
 * and unbind clears that field and the target.
 */
package com.dornelor.test.sound.myactivity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dornelor.test.sound.R;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws when the layout has no status_view.
    target.status_view = Utils.findRequiredView(source, R.id.status_view, "field 'status_view'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.status_view = null;

    this.target = null;
  }
}
