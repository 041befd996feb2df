/*
 * Connects DisarmSecurityPinCodeActivity to its layout: each annotated field is looked up under a
 * root view and assigned, and click listeners route the ten digit keys and backspace to
 * onNumPadPressed and the back container to backButtonPressed. The constructor does every lookup
 * at once, so a missing view fails there rather than on first use. Each clickable view is also
 * kept in its own field so unbind can detach its listener, and unbind clears the activity's view
 * fields, after which this binding cannot be used again.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class DisarmSecurityPinCodeActivity_ViewBinding implements Unbinder {
    /**
     * Activity receiving the views; set to null by unbind, which is how a second unbind is
     * detected.
     */
    private DisarmSecurityPinCodeActivity target;

    /**
     * Clickable views held only so unbind can remove their listeners.
     */
    private View view7f0800e4;
    private View view7f0800e5;
    private View view7f0800e6;
    private View view7f0800e7;
    private View view7f0800e8;
    private View view7f0800e9;
    private View view7f0800ea;
    private View view7f0800eb;
    private View view7f0800ec;
    private View view7f0800ed;
    private View view7f0800ce;
    private View view7f0800b0;

    /**
     * Uses the window's decor view as the root, so lookups search the whole activity layout.
     */
    public DisarmSecurityPinCodeActivity_ViewBinding(DisarmSecurityPinCodeActivity target) {
        this(target, target.getWindow()
                .getDecorView());
    }

    public DisarmSecurityPinCodeActivity_ViewBinding(final DisarmSecurityPinCodeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has the wrong type; the
        // quoted text names the field in that error.
        target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
        // Views bound without a type check keep the plain View type of their fields.
        target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
        target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.enterPinTextView, "field 'mSubtitleText'", TextView.class);
        target.mErrorNoteTextView = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNoteTextView'", TextView.class);
        target.mProgressImage = Utils.findRequiredViewAsType(source, R.id.progressImage, "field 'mProgressImage'", ImageView.class);
        target.mProgressImageBkg = Utils.findRequiredViewAsType(source, R.id.progressImageBkg, "field 'mProgressImageBkg'", ImageView.class);
        target.mPinResultContainer = Utils.findRequiredView(source, R.id.pin_result_container, "field 'mPinResultContainer'");
        target.mKeyPadContainer = Utils.findRequiredView(source, R.id.keyPadContainer, "field 'mKeyPadContainer'");
        // All eleven keypad buttons share onNumPadPressed, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.btn_num0, "method 'onNumPadPressed'");
        view7f0800e4 = view;
        // DebouncingOnClickListener ignores a click that comes before the main thread has
        // re-enabled clicks after the previous one, so a fast double tap does not enter a digit
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num1, "method 'onNumPadPressed'");
        view7f0800e5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num2, "method 'onNumPadPressed'");
        view7f0800e6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num3, "method 'onNumPadPressed'");
        view7f0800e7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num4, "method 'onNumPadPressed'");
        view7f0800e8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num5, "method 'onNumPadPressed'");
        view7f0800e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num6, "method 'onNumPadPressed'");
        view7f0800ea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num7, "method 'onNumPadPressed'");
        view7f0800eb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num8, "method 'onNumPadPressed'");
        view7f0800ec = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num9, "method 'onNumPadPressed'");
        view7f0800ed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_backspace, "method 'onNumPadPressed'");
        view7f0800ce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumPadPressed(p0);
            }
        });
        // The back container calls backButtonPressed without passing the view.
        view = Utils.findRequiredView(source, R.id.backContainer, "method 'backButtonPressed'");
        view7f0800b0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        DisarmSecurityPinCodeActivity target = this.target;
        // A second unbind fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's own null checks, as in setErrorNote, guard against these cleared fields.
        target.mTitleBarText = null;
        target.mHelpContainer = null;
        target.mSubtitleText = null;
        target.mErrorNoteTextView = null;
        target.mProgressImage = null;
        target.mProgressImageBkg = null;
        target.mPinResultContainer = null;
        target.mKeyPadContainer = null;

        // Removing each listener drops the reference that leads from the view back to target.
        view7f0800e4.setOnClickListener(null);
        view7f0800e4 = null;
        view7f0800e5.setOnClickListener(null);
        view7f0800e5 = null;
        view7f0800e6.setOnClickListener(null);
        view7f0800e6 = null;
        view7f0800e7.setOnClickListener(null);
        view7f0800e7 = null;
        view7f0800e8.setOnClickListener(null);
        view7f0800e8 = null;
        view7f0800e9.setOnClickListener(null);
        view7f0800e9 = null;
        view7f0800ea.setOnClickListener(null);
        view7f0800ea = null;
        view7f0800eb.setOnClickListener(null);
        view7f0800eb = null;
        view7f0800ec.setOnClickListener(null);
        view7f0800ec = null;
        view7f0800ed.setOnClickListener(null);
        view7f0800ed = null;
        view7f0800ce.setOnClickListener(null);
        view7f0800ce = null;
        view7f0800b0.setOnClickListener(null);
        view7f0800b0 = null;
    }
}
