/*
 * Connects SetupWizardSmsCodeActivity to its layout: the constructor looks up each annotated view
 * by id and casts it into the activity's field, failing with the quoted field name when a view is
 * missing or of the wrong type. It also attaches debounced click listeners to the resend button,
 * the digit area and the back container, keeping those three views so unbind can detach them.
 * unbind nulls every field and listener and may run only once per binding.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class SetupWizardSmsCodeActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to detect a second call.
     */
    private SetupWizardSmsCodeActivity target;

    /**
     * These three are kept only so unbind can remove the listeners from the resend button, the
     * editor box and the back container respectively.
     */
    private View view7f0800f1;
    private View view7f080193;
    private View view7f0800b1;

    /**
     * Binds against the window's decor view, so it has to run after setContentView, as the
     * activity's onCreate does.
     */
    public SetupWizardSmsCodeActivity_ViewBinding(SetupWizardSmsCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SetupWizardSmsCodeActivity_ViewBinding(final SetupWizardSmsCodeActivity target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
        target.mCode1 = Utils.findRequiredViewAsType(source, R.id.code_1, "field 'mCode1'", TextView.class);
        target.mCode2 = Utils.findRequiredViewAsType(source, R.id.code_2, "field 'mCode2'", TextView.class);
        target.mCode3 = Utils.findRequiredViewAsType(source, R.id.code_3, "field 'mCode3'", TextView.class);
        target.mCode4 = Utils.findRequiredViewAsType(source, R.id.code_4, "field 'mCode4'", TextView.class);
        target.mCode5 = Utils.findRequiredViewAsType(source, R.id.code_5, "field 'mCode5'", TextView.class);
        target.mCode6 = Utils.findRequiredViewAsType(source, R.id.code_6, "field 'mCode6'", TextView.class);
        // findRequiredView followed by castView, rather than a typed lookup, because the raw view
        // is also needed to attach the listener.
        view = Utils.findRequiredView(source, R.id.btn_resend, "field 'mResendButton' and method 'onClick'");
        target.mResendButton = Utils.castView(view, R.id.btn_resend, "field 'mResendButton'", CenteredDrawableButton.class);
        view7f0800f1 = view;
        // The debounced listener forwards to onClick, which dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.editor_box, "field 'mPinContainer' and method 'onClick'");
        target.mPinContainer = view;
        view7f080193 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mHiddenEdit = Utils.findRequiredViewAsType(source, R.id.hiddenEdit, "field 'mHiddenEdit'", EditText.class);
        target.mPhoneNumTextView = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'mPhoneNumTextView'", TextView.class);
        target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
        // Two annotated methods share this id, so one listener calls both, backButtonPressed
        // first; each of them runs onBackPressed.
        view = Utils.findRequiredView(source, R.id.back_button_container, "field 'mBackButton', method 'backButtonPressed', and method 'onClick'");
        target.mBackButton = view;
        view7f0800b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backButtonPressed();
                target.onClick(p0);
            }
        });
        target.mLoadingIcon = Utils.findRequiredViewAsType(source, R.id.image_logining, "field 'mLoadingIcon'", BusySpinner.class);
        target.mStep = Utils.findRequiredViewAsType(source, R.id.step, "field 'mStep'", TextView.class);
    }

    @Override
    public void unbind() {
        SetupWizardSmsCodeActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields makes the activity drop its references to the views once unbound.
        target.mTitle = null;
        target.mTitleIcon = null;
        target.mCode1 = null;
        target.mCode2 = null;
        target.mCode3 = null;
        target.mCode4 = null;
        target.mCode5 = null;
        target.mCode6 = null;
        target.mResendButton = null;
        target.mPinContainer = null;
        target.mHiddenEdit = null;
        target.mPhoneNumTextView = null;
        target.mErrorNote = null;
        target.mBackButton = null;
        target.mLoadingIcon = null;
        target.mStep = null;

        // The listeners are removed because the anonymous listeners hold the target activity, and
        // the views would otherwise keep it reachable.
        view7f0800f1.setOnClickListener(null);
        view7f0800f1 = null;
        view7f080193.setOnClickListener(null);
        view7f080193 = null;
        view7f0800b1.setOnClickListener(null);
        view7f0800b1 = null;
    }
}
