/*
 * Binds NewSystemPinActivity's subtitle, error note, indicator container, keypad container and
 * spinner fields. It sends clicks from the ten digit buttons, backspace and the back container to
 * the activity's onClick, which tells them apart by view id. Each clicked view is held in a field
 * only so unbind can detach its listener. unbind nulls the activity fields, removes the twelve
 * listeners and throws if called a second time.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;

public class NewSystemPinActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private NewSystemPinActivity target;

  private View btnNum1;

  private View btnNum2;

  private View btnNum3;

  private View btnNum4;

  private View btnNum5;

  private View btnNum6;

  private View btnNum7;

  private View btnNum8;

  private View btnNum9;

  private View btnNum0;

  private View btnBackspace;

  private View backButtonContainer;

  public NewSystemPinActivity_ViewBinding(NewSystemPinActivity target) {
    // Lookups start from the decor view, so the content view must be set first, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  public NewSystemPinActivity_ViewBinding(final NewSystemPinActivity target, View source) {
    this.target = target;

    View view;
    // Field bindings come before click bindings. findRequiredViewAsType throws if the view is
    // absent or is not a TextView, and the message names the field.
    target.mSubtitle2 = Utils.findRequiredViewAsType(source, R.id.subtitle2, "field 'mSubtitle2'", TextView.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    // mPinResultContainer and mKeyPadContainer are bound as plain Views, so any view class is
    // accepted.
    target.mPinResultContainer = Utils.findRequiredView(source, R.id.pin_result_container, "field 'mPinResultContainer'");
    target.mKeyPadContainer = Utils.findRequiredView(source, R.id.keyPadContainer, "field 'mKeyPadContainer'");
    // Typed as BusySpinner so the activity can call show(boolean) on it.
    target.mLoadImage = Utils.findRequiredViewAsType(source, R.id.loadImage, "field 'mLoadImage'", BusySpinner.class);
    // All twelve click bindings below route to the same onClick, and the activity maps each view
    // id to a digit or an action.
    view = Utils.findRequiredView(source, R.id.btn_num1, "method 'onClick'");
    btnNum1 = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a rapid double tap on a digit is not counted twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num2, "method 'onClick'");
    btnNum2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num3, "method 'onClick'");
    btnNum3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num4, "method 'onClick'");
    btnNum4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num5, "method 'onClick'");
    btnNum5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num6, "method 'onClick'");
    btnNum6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num7, "method 'onClick'");
    btnNum7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num8, "method 'onClick'");
    btnNum8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num9, "method 'onClick'");
    btnNum9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num0, "method 'onClick'");
    btnNum0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backspace, "method 'onClick'");
    btnBackspace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back container also goes through onClick, which still lets it through while the activity
    // is busy.
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'onClick'");
    backButtonContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewSystemPinActivity target = this.target;
    // Guards against a double unbind; target is read into a local so the field can be cleared
    // before the local is used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity's view fields are null, so code that runs in the activity
    // later must not touch them.
    target.mSubtitle2 = null;
    target.mErrorNote = null;
    target.mPinResultContainer = null;
    target.mKeyPadContainer = null;
    target.mLoadImage = null;

    // Removing each listener drops the listener's path to the activity through target.
    btnNum1.setOnClickListener(null);
    btnNum1 = null;
    btnNum2.setOnClickListener(null);
    btnNum2 = null;
    btnNum3.setOnClickListener(null);
    btnNum3 = null;
    btnNum4.setOnClickListener(null);
    btnNum4 = null;
    btnNum5.setOnClickListener(null);
    btnNum5 = null;
    btnNum6.setOnClickListener(null);
    btnNum6 = null;
    btnNum7.setOnClickListener(null);
    btnNum7 = null;
    btnNum8.setOnClickListener(null);
    btnNum8 = null;
    btnNum9.setOnClickListener(null);
    btnNum9 = null;
    btnNum0.setOnClickListener(null);
    btnNum0 = null;
    btnBackspace.setOnClickListener(null);
    btnBackspace = null;
    // The back container's listener is removed last, the same as the other eleven click bindings.
    backButtonContainer.setOnClickListener(null);
    backButtonContainer = null;
  }
}
