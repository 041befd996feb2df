/*
 * Binds PasswordResetFragment2's twelve annotated view fields and unbinds them. The constructor
 * finds each id in the inflated source view and assigns the result straight into the fragment's
 * package-visible fields. unbind sets them all back to null.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class PasswordResetFragment2_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to refuse a second call.
     */
    private PasswordResetFragment2 target;

    public PasswordResetFragment2_ViewBinding(PasswordResetFragment2 target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType fails when the id is absent or of another type,
        // naming the quoted field in its message.
        target.mCode1 = Utils.findRequiredViewAsType(source, R.id.code_1, "field 'mCode1'", TextView.class);
        target.mCode2 = Utils.findRequiredViewAsType(source, R.id.code_2, "field 'mCode2'", TextView.class);
        target.mCode3 = Utils.findRequiredViewAsType(source, R.id.code_3, "field 'mCode3'", TextView.class);
        target.mCode4 = Utils.findRequiredViewAsType(source, R.id.code_4, "field 'mCode4'", TextView.class);
        target.mCode5 = Utils.findRequiredViewAsType(source, R.id.code_5, "field 'mCode5'", TextView.class);
        target.mCode6 = Utils.findRequiredViewAsType(source, R.id.code_6, "field 'mCode6'", TextView.class);
        target.mResendButton = Utils.findRequiredViewAsType(source, R.id.btn_resend, "field 'mResendButton'", CenteredDrawableButton.class);
        // The two fields declared as plain View use the untyped lookup, which needs no cast.
        target.mPinContainer = Utils.findRequiredView(source, R.id.editor_box, "field 'mPinContainer'");
        target.mHiddenEdit = Utils.findRequiredViewAsType(source, R.id.hiddenEdit, "field 'mHiddenEdit'", EditText.class);
        target.mPhoneNum = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'mPhoneNum'", TextView.class);
        target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
        target.mBackButton = Utils.findRequiredView(source, R.id.back_button_container, "field 'mBackButton'");
    }

    @Override
    public void unbind() {
        PasswordResetFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so a later unbind fails at the
        // check above.
        this.target = null;

        target.mCode1 = null;
        target.mCode2 = null;
        target.mCode3 = null;
        target.mCode4 = null;
        target.mCode5 = null;
        target.mCode6 = null;
        target.mResendButton = null;
        target.mPinContainer = null;
        target.mHiddenEdit = null;
        target.mPhoneNum = null;
        target.mErrorNote = null;
        target.mBackButton = null;
    }
}
