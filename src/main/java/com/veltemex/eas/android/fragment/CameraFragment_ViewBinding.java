/*
 * Connects two views of a CameraFragment layout to its annotated methods: clicks on the share
 * button call startShare through a debouncing click listener, and every touch on the swipe-exit
 * container goes to exitButtonTouched, whose return value decides whether the touch is consumed.
 * unbind clears both listeners and drops the references.
 */
package com.veltemex.eas.android.fragment;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  private View view7f0800f5;

  private View view7f080368;

  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'startShare'");
    view7f0800f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.swipe_exit_container, "method 'exitButtonTouched'");
    view7f080368 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.exitButtonTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0800f5.setOnClickListener(null);
    view7f0800f5 = null;
    view7f080368.setOnTouchListener(null);
    view7f080368 = null;
  }
}
