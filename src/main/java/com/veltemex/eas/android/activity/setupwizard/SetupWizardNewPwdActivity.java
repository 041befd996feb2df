/*
 * Shows the new-password step of the setup wizard. On every text change, PasswordFormatVerifier
 * scores the password into a bit mask of met rules (length, lowercase, uppercase, symbol), and
 * only the rules whose bits changed get their tick icon and text colour swapped. The Next button
 * and the keyboard's Done action both check the stored mask. When
 * PasswordFormatVerifier.isValidPassword accepts it, the typed password and all incoming extras go
 * to SetupWizardPwdAgainActivity; otherwise the unmet rules flash. The soft keyboard is shown on
 * resume and hidden on pause and before leaving.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.BaseActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.PasswordFormatVerifier;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardNewPwdActivity extends BaseActivity {
    private static final String TAG = "SetupWizardNewPwdActivity";

    private String mUserName;
    private String mPasswordResetToken;

    /**
     * Bit mask from the last check: 0x01 length, 0x02 lowercase, 0x04 uppercase, 0x08 symbol. It
     * starts at 0, meaning no rule met, and is only replaced after validatePasswordFormat has
     * compared it with the new mask.
     */
    private int mPasswordValidity=0;//for new password validation
    /**
     * Static colours are loaded from resources in onCreate, and the rule views and the highlight
     * animation read them, so they only hold real colours after onCreate has run.
     */
    private static int TEXT_COLOR_DISABLED;
    private static int TEXT_COLOR_ENABLED;
    private static int TEXT_COLOR_HIGHLIGHT;

    @BindView(R.id.step)
    TextView mStep;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.title_icon)
    ImageView mTitleIcon;
    @BindView(R.id.password)
    EditText mPasswordEdit;
    @BindView(R.id.btn_next) CenteredDrawableButton mNextButton;

    // Password rule list
    @BindView(R.id.rule_length) TextView mTextView1;
    @BindView(R.id.rule_lowercase) TextView mTextView2;
    @BindView(R.id.rule_uppercase) TextView mTextView3;
    @BindView(R.id.rule_symbol) TextView mTextView4;
    @BindView(R.id.checkbox_length) ImageView mCheckbox1;
    @BindView(R.id.checkbox_lowercase) ImageView mCheckbox2;
    @BindView(R.id.checkbox_uppercase) ImageView mCheckbox3;
    @BindView(R.id.checkbox_symbol) ImageView mCheckbox4;

    private static final int CHECKBOX_ENABLED = R.drawable.list_circle_tick_green;
    private static final int CHECKBOX_DISABLED = R.drawable.validation_circle_grey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pwd_reset_input_pwd);
        ButterKnife.bind(this);
        mStep.setVisibility(View.VISIBLE);

        mTitle.setText(getString(R.string.login_setup));
        mTitleIcon.setImageResource(R.drawable.loginsetup);
        mStep.setVisibility(View.VISIBLE);

        mPasswordEdit.setOnEditorActionListener(mEditorActionListener);

        //password validation color
        TEXT_COLOR_DISABLED = ContextCompat.getColor(this,
                R.color.textColorListDisabled);
        TEXT_COLOR_ENABLED = ContextCompat.getColor(this,
                R.color.textColorListEnabled);
        TEXT_COLOR_HIGHLIGHT = ContextCompat.getColor(this,
                R.color.textColorListHighlight);

        if(mPasswordEdit!=null){
            mPasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The whole text is checked again on every change, so a paste or a deletion is
                    // handled the same way as a single keystroke.
                    int validity = PasswordFormatVerifier.verifyPassword(s.toString());
                    // View work is skipped when no rule changed. validatePasswordFormat must run
                    // before the assignment, because it compares against the old mask still held
                    // in mPasswordValidity.
                    if( validity!= mPasswordValidity ) {
                        validatePasswordFormat(validity);
                        mPasswordValidity = validity;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Both values come from the launching intent and are also forwarded unchanged with the
        // other extras in gotoNextPage.
        mPasswordResetToken = getIntent().getStringExtra("passwordResetToken");
        mUserName = getIntent().getStringExtra("username");
    }

    @OnClick(R.id.back_button_container)
    void backPressed() {
        onBackPressed();
    }

    @OnClick(R.id.btn_next)
    void next(){

        // Decides on the mask stored by the last text change rather than reading the field again.
        if( PasswordFormatVerifier.isValidPassword(mPasswordValidity) ){
            //password format verify success; goto next page
            gotoNextPage();
        }
        else{
            //show error; highlight the unmatched rules
            highlightFailedPolicy();
        }
    }

    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only the soft keyboard's Done action with no key event submits; events that carry a
            // KeyEvent are ignored here. Returning false leaves the event unconsumed, so the
            // editor's default handling still runs.
            if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                next();
            }
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens each time the activity resumes, including on return from the
        // confirm-password screen, and onPause hides it again.
        showKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than setting it, so the outcome depends
        // on whether the keyboard was already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the password field's window token, so mPasswordEdit must still be bound when
        // onPause runs.
        imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
    }

    /**
     * Updates only the rules whose bit differs between the new mask and the old one still in
     * mPasswordValidity. diff holds the bits that were newly set, so a changed bit present in diff
     * was just met and one absent from it was just lost. Example: old 0x03 and new 0x06 give diff
     * 0x04. The lowercase bit 0x02 is unchanged and left alone, the length bit 0x01 turns grey,
     * and the uppercase bit 0x04 gets a tick.
     */
    private void validatePasswordFormat(int validity){
        int diff = validity & (~mPasswordValidity);

        //update view with new validation state
        if( (validity&0x01)!=(mPasswordValidity&0x01) ){
            //length rule
            if( (diff&0x01)==0x01 ){
                //now matched
                mCheckbox1.setImageResource( CHECKBOX_ENABLED);
                mTextView1.setTextColor( TEXT_COLOR_ENABLED);
            }
            else{
                mCheckbox1.setImageResource( CHECKBOX_DISABLED);
                mTextView1.setTextColor( TEXT_COLOR_DISABLED);
            }
        }

        if( (validity&0x02)!=(mPasswordValidity&0x02) ){
            //at least one lowercase
            if( (diff&0x02)==0x02 ){
                //now matched
                mCheckbox2.setImageResource( CHECKBOX_ENABLED);
                mTextView2.setTextColor( TEXT_COLOR_ENABLED);
            }
            else{
                mCheckbox2.setImageResource( CHECKBOX_DISABLED);
                mTextView2.setTextColor( TEXT_COLOR_DISABLED);
            }
        }

        if( (validity&0x04)!=(mPasswordValidity&0x04) ){
            //at least one uppercase
            if( (diff&0x04)==0x04 ){
                //now matched
                mCheckbox3.setImageResource( CHECKBOX_ENABLED);
                mTextView3.setTextColor( TEXT_COLOR_ENABLED);
            }
            else{
                mCheckbox3.setImageResource( CHECKBOX_DISABLED);
                mTextView3.setTextColor( TEXT_COLOR_DISABLED);
            }
        }

        if( (validity&0x08)!=(mPasswordValidity&0x08) ){
            //at least one symbol
            if( (diff&0x08)==0x08 ){
                //now matched
                mCheckbox4.setImageResource( CHECKBOX_ENABLED);
                mTextView4.setTextColor( TEXT_COLOR_ENABLED);
            }
            else{
                mCheckbox4.setImageResource( CHECKBOX_DISABLED);
                mTextView4.setTextColor( TEXT_COLOR_DISABLED);
            }
        }
    }

    /**
     * Flashes the text colour of each rule whose bit is 0 in the stored mask. The five evenly
     * spaced keyframes over 1000 ms make the colour rise to the highlight in the first 250 ms,
     * hold it until 750 ms, then return to the disabled colour by 1000 ms.
     */
    private void highlightFailedPolicy()
    {
        List<Animator> animList = new ArrayList<Animator>();
        if( (mPasswordValidity&0x01)==0 ) {
            // The animator drives the "textColor" property by calling the TextView's
            // setTextColor(int).
            String property = "textColor";
            int[] keyFrame = new int[] { TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED, };
            ObjectAnimator animator = ObjectAnimator.ofInt(mTextView1, property, keyFrame);

            animator.setDuration(1000);
            // ArgbEvaluator blends each colour channel separately; ofInt alone would interpolate
            // the packed colour integers and pass through unrelated colours.
            animator.setEvaluator(new ArgbEvaluator());
            animList.add(animator);
        }

        if( (mPasswordValidity&0x02)==0 ) {
            String property = "textColor";
            int[] keyFrame = new int[] { TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED };
            ObjectAnimator animator = ObjectAnimator.ofInt(mTextView2, property, keyFrame);

            animator.setDuration(1000);
            animator.setEvaluator(new ArgbEvaluator());
            animList.add(animator);
        }

        if( (mPasswordValidity&0x04)==0 ) {
            String property = "textColor";
            int[] keyFrame = new int[] { TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED };
            ObjectAnimator animator = ObjectAnimator.ofInt(mTextView3, property, keyFrame);

            animator.setDuration(1000);
            animator.setEvaluator(new ArgbEvaluator());
            animList.add(animator);
        }

        if( (mPasswordValidity&0x08)==0 ) {
            String property = "textColor";
            int[] keyFrame = new int[] { TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED };
            ObjectAnimator animator = ObjectAnimator.ofInt(mTextView4, property, keyFrame);

            animator.setDuration(1000);
            animator.setEvaluator(new ArgbEvaluator());
            animList.add(animator);
        }

        // All unmet rules animate in step through one AnimatorSet, and nothing starts when every
        // bit is set.
        if( !animList.isEmpty() ) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animList);
            animatorSet.start();
        }
    }

    /**
     * Both branches hide the keyboard and open the confirm screen in the same way, passing the
     * typed text as newPassword.
     */
    private void  gotoNextPage(){

        if( Config.DEBUG_SETUP_WIZARD ) {
            hideKeyboard();

            Intent intent = new Intent(this, SetupWizardPwdAgainActivity.class);
            intent.putExtra("newPassword", mPasswordEdit.getText().toString() );
            // Incoming extras are added after newPassword, so an incoming extra with that same key
            // would replace the typed value.
            intent.putExtras(getIntent().getExtras());
            startActivityForResult(intent, 0);
        }
        else{

            hideKeyboard();

            Intent intent = new Intent(this, SetupWizardPwdAgainActivity.class);
            intent.putExtra("newPassword", mPasswordEdit.getText().toString() );
            intent.putExtras( getIntent().getExtras() );
            startActivityForResult(intent, 0);

        }
    }

}
