/*
 * Connects BasePinActivity's bound fields and click handlers to views in its layout, and undoes
 * this in unbind. The constructor looks up each required view under source, writes it into the
 * activity's fields, and gives each of the ten digit buttons, the backspace button and the back
 * container a DebouncingOnClickListener. The button views are kept in fields only so that unbind
 * can detach their listeners later. unbind works once; after it has cleared target, a second call
 * throws IllegalStateException. All digit buttons and the backspace button call onNumPadPressed,
 * which tells them apart by view id.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class BasePinActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null, which also marks the bindings as cleared.
   */
  private BasePinActivity target;

  /**
   * These fields keep the clicked views only so that unbind can remove their listeners.
   */
  private View view2131230948;
  private View view2131230949;
  private View view2131230950;
  private View view2131230951;
  private View view2131230952;
  private View view2131230953;
  private View view2131230954;
  private View view2131230955;
  private View view2131230956;
  private View view2131230957;
  private View view2131230926;
  private View view2131230896;

  public BasePinActivity_ViewBinding(BasePinActivity target) {
    // With no source view given, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BasePinActivity_ViewBinding(final BasePinActivity target, View source) {
    this.target = target;

    // Reused as a temporary for each button before the view is stored in its field.
    View view;
    // These lookups are required: a missing id or a wrong view type fails here, and the quoted
    // text names the field in the error, so a field is never left null for later code to find.
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.enterPinTextView, "field 'mSubtitleText'", TextView.class);
    target.mErrorNoteTextView = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNoteTextView'", TextView.class);
    target.mProgressImage = Utils.findRequiredViewAsType(source, R.id.progressImage, "field 'mProgressImage'", ImageView.class);
    target.mProgressImageBk = Utils.findRequiredViewAsType(source, R.id.progressImageBkg, "field 'mProgressImageBk'", ImageView.class);
    target.mPinResultContainer = Utils.findRequiredView(source, R.id.pin_result_container, "field 'mPinResultContainer'");
    target.mKeyPadContainer = Utils.findRequiredView(source, R.id.keyPadContainer, "field 'mKeyPadContainer'");
    view = Utils.findRequiredView(source, R.id.btn_num0, "method 'onNumPadPressed'");
    view2131230948 = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come too fast after another bound
    // click, so a quick double tap does not enter two digits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num1, "method 'onNumPadPressed'");
    view2131230949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num2, "method 'onNumPadPressed'");
    view2131230950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num3, "method 'onNumPadPressed'");
    view2131230951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num4, "method 'onNumPadPressed'");
    view2131230952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num5, "method 'onNumPadPressed'");
    view2131230953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num6, "method 'onNumPadPressed'");
    view2131230954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num7, "method 'onNumPadPressed'");
    view2131230955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num8, "method 'onNumPadPressed'");
    view2131230956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num9, "method 'onNumPadPressed'");
    view2131230957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    // Backspace goes through onNumPadPressed as well, which sends it to enterBackspace.
    view = Utils.findRequiredView(source, R.id.btn_backspace, "method 'onNumPadPressed'");
    view2131230926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNumPadPressed(clicked);
      }
    });
    // The back container calls backButtonPressed, which takes no view argument.
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backButtonPressed'");
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    BasePinActivity target = this.target;
    // Guards against a second unbind, because target is null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched so that the guard above fails on any later call.
    this.target = null;

    // Nulling these fields means the activity no longer holds the views, and its null-checking
    // setters then do nothing.
    target.mTitleBarText = null;
    target.mHelpContainer = null;
    target.mSubtitleText = null;
    target.mErrorNoteTextView = null;
    target.mProgressImage = null;
    target.mProgressImageBk = null;
    target.mPinResultContainer = null;
    target.mKeyPadContainer = null;

    // Removing each listener stops the button from holding the activity through the anonymous
    // listener, which refers to target.
    view2131230948.setOnClickListener(null);
    view2131230948 = null;
    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131230950.setOnClickListener(null);
    view2131230950 = null;
    view2131230951.setOnClickListener(null);
    view2131230951 = null;
    view2131230952.setOnClickListener(null);
    view2131230952 = null;
    view2131230953.setOnClickListener(null);
    view2131230953 = null;
    view2131230954.setOnClickListener(null);
    view2131230954 = null;
    view2131230955.setOnClickListener(null);
    view2131230955 = null;
    view2131230956.setOnClickListener(null);
    view2131230956 = null;
    view2131230957.setOnClickListener(null);
    view2131230957 = null;
    view2131230926.setOnClickListener(null);
    view2131230926 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
  }
}
