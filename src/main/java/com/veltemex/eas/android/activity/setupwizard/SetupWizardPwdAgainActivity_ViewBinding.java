/*
 * Binds SetupWizardPwdAgainActivity's annotated fields to the views found under source. It sends
 * clicks on btn_next to nextClicked and clicks on back_button_container to backClicked, both
 * through debouncing listeners. unbind nulls those fields, detaches both listeners and throws if
 * it is called a second time.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.PasswordEditText;

public class SetupWizardPwdAgainActivity_ViewBinding implements Unbinder {
    private SetupWizardPwdAgainActivity target;

    private View view7f0800e2;
    private View view7f0800b1;

    public SetupWizardPwdAgainActivity_ViewBinding(SetupWizardPwdAgainActivity target) {
        // The decor view is the search root, so setContentView must already have run or the
        // required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public SetupWizardPwdAgainActivity_ViewBinding(final SetupWizardPwdAgainActivity target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
        target.mStep = Utils.findRequiredViewAsType(source, R.id.step, "field 'mStep'", TextView.class);
        target.mSecondTitle = Utils.findRequiredViewAsType(source, R.id.second_title, "field 'mSecondTitle'", TextView.class);
        target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordEdit'", PasswordEditText.class);
        // btn_next is looked up once and used for both the field and the click handler; castView
        // checks that it is a CenteredDrawableButton.
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'nextClicked'");
        target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
        view7f0800e2 = view;
        // Debouncing means quick repeat taps on next reach nextClicked once, which limits
        // duplicate submissions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextClicked();
            }
        });
        target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.image_logining, "field 'mLoadingImage'", BusySpinner.class);
        target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_button_container, "method 'backClicked'");
        view7f0800b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SetupWizardPwdAgainActivity target = this.target;
        // target is nulled right after this check, so only the first unbind gets past it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mTitleIcon = null;
        target.mStep = null;
        target.mSecondTitle = null;
        target.mPasswordEdit = null;
        // Clearing the field does not remove the button's listener, which is why the two view
        // fields below are detached separately.
        target.mNextButton = null;
        target.mLoadingImage = null;
        target.mErrorNote = null;

        // Detaching releases the listener's hold on the final target, so the view no longer keeps
        // the activity reachable.
        view7f0800e2.setOnClickListener(null);
        view7f0800e2 = null;
        view7f0800b1.setOnClickListener(null);
        view7f0800b1 = null;
    }
}
