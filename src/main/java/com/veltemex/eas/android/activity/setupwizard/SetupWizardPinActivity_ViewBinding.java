/*
 * Connects a SetupWizardPinActivity to its views. The constructor finds five required views under
 * source and stores them in the activity's fields. It then gives the ten digit buttons, the
 * backspace button and the back container debouncing click listeners, and every one of them calls
 * the activity's single onClick(View). unbind() undoes this: it nulls the activity fields and
 * detaches each listener. It may run only once per binding, because the first call clears target
 * and a second call throws.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;

public class SetupWizardPinActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, so a null here marks a binding that is already
     * cleared.
     */
    private SetupWizardPinActivity target;

    /**
     * Each view field keeps the view whose listener was set, so unbind can detach it without
     * looking it up again.
     */
    private View view7f0800e5;
    private View view7f0800e6;
    private View view7f0800e7;
    private View view7f0800e8;
    private View view7f0800e9;
    private View view7f0800ea;
    private View view7f0800eb;
    private View view7f0800ec;
    private View view7f0800ed;
    private View view7f0800e4;
    private View view7f0800ce;
    private View view7f0800b1;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set or the required lookups below will fail.
     */
    public SetupWizardPinActivity_ViewBinding(SetupWizardPinActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SetupWizardPinActivity_ViewBinding(final SetupWizardPinActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the exception that Utils throws when the id is
        // missing from source or the view has the wrong type.
        target.mSubtitle2 = Utils.findRequiredViewAsType(source, R.id.subtitle2, "field 'mSubtitle2'", TextView.class);
        target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
        target.mPinResultContainer = Utils.findRequiredView(source, R.id.pin_result_container, "field 'mPinResultContainer'");
        target.mKeyPadContainer = Utils.findRequiredView(source, R.id.keyPadContainer, "field 'mKeyPadContainer'");
        target.mLoadImage = Utils.findRequiredViewAsType(source, R.id.loadImage, "field 'mLoadImage'", BusySpinner.class);
        // The local view is scratch space that each lookup reuses, so each result is copied into
        // its own field before the next lookup overwrites it.
        view = Utils.findRequiredView(source, R.id.btn_num1, "method 'onClick'");
        view7f0800e5 = view;
        // A DebouncingOnClickListener forwards a click to doClick only when no recent click is
        // still being debounced, so rapid repeat taps reach the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every button passes its own view as p0, so onClick has to tell the digits,
                // backspace and back apart by the view's id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num2, "method 'onClick'");
        view7f0800e6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num3, "method 'onClick'");
        view7f0800e7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num4, "method 'onClick'");
        view7f0800e8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num5, "method 'onClick'");
        view7f0800e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num6, "method 'onClick'");
        view7f0800ea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num7, "method 'onClick'");
        view7f0800eb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num8, "method 'onClick'");
        view7f0800ec = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_num9, "method 'onClick'");
        view7f0800ed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Zero is bound after nine, but each button has its own field and listener, so the order
        // of these blocks does not change behaviour.
        view = Utils.findRequiredView(source, R.id.btn_num0, "method 'onClick'");
        view7f0800e4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_backspace, "method 'onClick'");
        view7f0800ce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back container shares onClick with the keypad, so that method also has to handle the
        // back action.
        view = Utils.findRequiredView(source, R.id.back_button_container, "method 'onClick'");
        view7f0800b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SetupWizardPinActivity target = this.target;
        // Calling unbind a second time ends here with an exception, since the first call nulled
        // target on the next line.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so activity code that runs after unbind
        // must not touch them.
        target.mSubtitle2 = null;
        target.mErrorNote = null;
        target.mPinResultContainer = null;
        target.mKeyPadContainer = null;
        target.mLoadImage = null;

        // Each listener holds the final target, so setting it to null releases the activity from
        // the view before the field reference is dropped.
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
        view7f0800e4.setOnClickListener(null);
        view7f0800e4 = null;
        view7f0800ce.setOnClickListener(null);
        view7f0800ce = null;
        view7f0800b1.setOnClickListener(null);
        view7f0800b1 = null;
    }
}
