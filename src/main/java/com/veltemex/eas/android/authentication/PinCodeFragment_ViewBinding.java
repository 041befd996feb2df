/*
 * Hooks a touch listener onto the fragment's required swipe_exit_container view and forwards each
 * touch to exitButtonTouched. unbind removes the listener and clears both references, and a second
 * unbind throws.
 */
package com.veltemex.eas.android.authentication;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class PinCodeFragment_ViewBinding implements Unbinder {
  private PinCodeFragment target;

  private View view2131231592;

  public PinCodeFragment_ViewBinding(final PinCodeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.swipe_exit_container, "method 'exitButtonTouched'");
    view2131231592 = view;
    // The listener returns whatever exitButtonTouched returns, so the fragment decides whether
    // each touch event is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.exitButtonTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231592.setOnTouchListener(null);
    view2131231592 = null;
  }
}
