/*
 * Runs the step of a password reset where the user types a new password, shows live which of four
 * format rules it meets, and passes it on. Each text change is scored by PasswordFormatVerifier
 * into a bit mask held in mPasswordValidity. The rule rows whose bits changed are repainted, and
 * the next button's look follows the mask. The next button is driven by raw touch events rather
 * than clicks. A release that is still inside the button either opens PasswordResetFragment4 with
 * the password added to the bundle from setData, or flashes the rules that still fail.
 */
package com.veltemex.eas.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.util.PasswordFormatVerifier;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetFragment3 extends Fragment implements View.OnClickListener {
    public static final String TAG = "PasswordResetFragment3";

    CenteredDrawableButton mNextButton;

    EditText mPasswordEdit;

    /**
     * Each checkbox and text pair is one rule row: bit 0x01 drives the length row, 0x02 lowercase,
     * 0x04 uppercase and 0x08 symbol, as wired in validatePasswordFormat and
     * highlightFailedPolicy.
     */
    private ImageView mCheckbox1;
    private ImageView mCheckbox2;
    private ImageView mCheckbox3;
    private ImageView mCheckbox4;
    private TextView  mTextView1;
    private TextView  mTextView2;
    private TextView  mTextView3;
    private TextView  mTextView4;

    private View      mBackButton;
    private TextView mSecondTitle;
    /**
     * Button bounds captured at ACTION_DOWN in the parent's coordinates; ACTION_MOVE tests against
     * them to detect the finger leaving the button.
     */
    private Rect mNextButtonRect;

    private Bundle mData;

    /**
     * Kept in step with the button's look by setButtonState; mIsNextButtonPressed also marks a
     * touch that began on the button and has not yet left it.
     */
    private boolean mIsNextButtonEnabled;
    private boolean mIsNextButtonPressed;
    /**
     * Bit mask last returned by PasswordFormatVerifier.verifyPassword; starting at 0 means every
     * row begins unmet, so the first scored change repaints only the rows whose bits are set.
     */
    private int     mPasswordValidity = 0;

    /**
     * Static, so they are reassigned on every onCreateView and shared by all instances; they are
     * read only from listeners and animations, which run after onCreateView fills them.
     */
    private static int TEXT_COLOR_DISABLED;
    private static int TEXT_COLOR_ENABLED;
    private static int TEXT_COLOR_HIGHLIGHT;

    private static int CHECKBOX_DISABLED  = R.drawable.list_circle_grey;
    private static int CHECKBOX_ENABLED   = R.drawable.list_circle_tick_green;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_pwd_reset_input_pwd, container, false);
        mNextButton = view.findViewById(R.id.btn_next);
        mPasswordEdit = view.findViewById(R.id.password);

        mCheckbox1 = view.findViewById(R.id.checkbox_length);
        mCheckbox2 = view.findViewById(R.id.checkbox_lowercase);
        mCheckbox3 = view.findViewById(R.id.checkbox_uppercase);
        mCheckbox4 = view.findViewById(R.id.checkbox_symbol);
        mTextView1 = view.findViewById(R.id.rule_length);
        mTextView2 = view.findViewById(R.id.rule_lowercase);
        mTextView3 = view.findViewById(R.id.rule_uppercase);
        mTextView4 = view.findViewById(R.id.rule_symbol);

        mBackButton = view.findViewById(R.id.back_button_container);
        mBackButton.setOnClickListener(this);

        mSecondTitle = view.findViewById(R.id.second_title);

        // Starts disabled and unpressed because mPasswordValidity is 0 until the first keystroke
        // is scored.
        setButtonState(false, false);
        initListener();
        // Resolved after initListener is attached, which is enough because the callbacks reading
        // these colours only fire on later user input.
        TEXT_COLOR_DISABLED = ContextCompat.getColor(getActivity(), R.color.textColorListDisabled);
        TEXT_COLOR_ENABLED = ContextCompat.getColor(getActivity(), R.color.textColorListEnabled);
        TEXT_COLOR_HIGHLIGHT = ContextCompat.getColor(getActivity(), R.color.textColorListHighlight);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes to the password field each time the step returns to the foreground.
        mPasswordEdit.requestFocus();
    }

    /**
     * gotoNextPage copies this bundle into the arguments handed to PasswordResetFragment4.
     */
    public void setData(Bundle data) {
        mData = data;
    }

    private void initListener() {
        // The listener returns true for every event, so it consumes the whole gesture and the
        // button's own click handling never runs; all next-button behaviour lives here.
        mNextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Recorded in the parent's coordinates, the same frame as the point tested
                        // on ACTION_MOVE.
                        mNextButtonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        setButtonState(mIsNextButtonEnabled, true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to the button, so adding its left and top
                        // moves the point into the rect's frame. Example: a 200-wide button at
                        // left 40 touched at x 300 tests 340 against 40..240 and loses its pressed
                        // state, which moving back in does not restore.
                        if (!mNextButtonRect.contains(
                                v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            setButtonState(mIsNextButtonEnabled, false);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Acts only if the press survived, so a gesture that slid off the button
                        // releases without effect; the verifier decides here rather than the
                        // enabled flag, though both come from the same mask.
                        if (mIsNextButtonPressed) {
                            setButtonState(mIsNextButtonEnabled, false);
                            if (PasswordFormatVerifier.isValidPassword(mPasswordValidity)) {
                                gotoNextPage();
                            } else {
                                // A disabled button still takes the tap, so the user is shown
                                // which rules fail.
                                highlightFailedPolicy();
                            }
                        }
                        break;

                    default:
                        break;

                }
                return true;
            }
        });

        if (mPasswordEdit != null) {
            mPasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Scored on every edit, but the work below runs only when the mask changes, so
                    // typing that meets the same rules repaints nothing.
                    int validity = PasswordFormatVerifier.verifyPassword(s.toString());
                    if (validity != mPasswordValidity) {
                        // Must run before mPasswordValidity is overwritten, because
                        // validatePasswordFormat diffs the new mask against the stored one.
                        validatePasswordFormat(validity);
                        mPasswordValidity = validity;
                        // The pressed flag is passed back unchanged so a change during a press
                        // keeps the pressed look.
                        setButtonState(PasswordFormatVerifier.isValidPassword(mPasswordValidity), mIsNextButtonPressed);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Pressed wins over enabled: a pressed but disabled button shows the blue pressed look, and
     * only unpressed buttons show enabled versus disabled.
     */
    private void setButtonState(boolean enable, boolean pressed) {
        mIsNextButtonEnabled = enable;
        mIsNextButtonPressed = pressed;

        if (mIsNextButtonPressed) {
            mNextButton.setBackground(getActivity().getDrawable(R.drawable.largebutton_blue_down));
            mNextButton.setDrawableLeft(R.drawable.arrow_right_up);
            mNextButton.setTextColor(R.color.textColorButtonPressed);
        } else if (mIsNextButtonEnabled) {
            mNextButton.setBackground(getActivity().getDrawable(R.drawable.largebutton_blue_up));
            mNextButton.setDrawableLeft(R.drawable.arrow_right);
            mNextButton.setTextColor(R.color.textColorPrimary2);
        } else {
            mNextButton.setBackground(getActivity().getDrawable(R.drawable.largebutton_bluegrey_up));
            mNextButton.setDrawableLeft(R.drawable.arrow_right_grey);
            mNextButton.setTextColor(R.color.textColorButtonDisabled);
        }
    }

    /**
     * Repaints only rows whose bit differs between the new mask and mPasswordValidity, which must
     * still hold the old mask. Example: old 0x05 and new 0x07 differ only in 0x02, so only the
     * lowercase row turns to the tick and the enabled colour.
     */
    private void validatePasswordFormat(int validity) {
        int mask = 0x01;
        int v1 = validity & mask;
        int p1 = mPasswordValidity & mask;

        if (v1 != p1) {
            if (v1 == mask) {
                mCheckbox1.setImageResource(CHECKBOX_ENABLED);
                mTextView1.setTextColor(TEXT_COLOR_ENABLED);
            } else {
                mCheckbox1.setImageResource(CHECKBOX_DISABLED);
                mTextView1.setTextColor(TEXT_COLOR_DISABLED);
            }
        }

        int v2 = validity & 0x02;
        int p2 = mPasswordValidity & 0x02;

        if (v2 != p2) {
            if (v2 == 0x02) {
                mCheckbox2.setImageResource(CHECKBOX_ENABLED);
                mTextView2.setTextColor(TEXT_COLOR_ENABLED);
            } else {
                mCheckbox2.setImageResource(CHECKBOX_DISABLED);
                mTextView2.setTextColor(TEXT_COLOR_DISABLED);
            }
        }

        int v3 = validity & 0x04;
        int p3 = mPasswordValidity & 0x04;

        if (v3 != p3) {
            if (v3 == 0x04) {
                mCheckbox3.setImageResource(CHECKBOX_ENABLED);
                mTextView3.setTextColor(TEXT_COLOR_ENABLED);
            } else {
                mCheckbox3.setImageResource(CHECKBOX_DISABLED);
                mTextView3.setTextColor(TEXT_COLOR_DISABLED);
            }
        }

        int v4 = validity & 0x08;
        int p4 = mPasswordValidity & 0x08;

        if (v4 != p4) {
            if (v4 == 0x08) {
                mCheckbox4.setImageResource(CHECKBOX_ENABLED);
                mTextView4.setTextColor(TEXT_COLOR_ENABLED);
            } else {
                mCheckbox4.setImageResource(CHECKBOX_DISABLED);
                mTextView4.setTextColor(TEXT_COLOR_DISABLED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back leaves through the activity's back handling, which pops this step if it is on the
        // back stack.
        if (v.getId() == R.id.back_button_container) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds one colour animation per unmet rule, a rule being unmet when its bit is 0, and plays
     * them together. Example: mask 0x0B leaves only 0x04 clear, so only the uppercase text
     * flashes.
     */
    private void highlightFailedPolicy() {
        List<Animator> items = new ArrayList<>();
        int validity = mPasswordValidity;
        if ((validity & 0x01) == 0) {
            // Five evenly spaced keyframes over 1000 ms: the colour reaches the highlight by 250
            // ms, holds until 750 ms and returns at 1000 ms to the disabled colour that every
            // unmet row already shows.
            ObjectAnimator anim = ObjectAnimator.ofInt(mTextView1,
                    "textColor", TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
            anim.setDuration(1000);
            // ArgbEvaluator blends each colour channel separately, whereas plain integer
            // interpolation of packed colour ints would pass through unrelated colours.
            anim.setEvaluator(new ArgbEvaluator());
            items.add(anim);
        }
        if ((validity & 0x02) == 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(mTextView2,
                    "textColor", TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
            anim.setDuration(1000);
            anim.setEvaluator(new ArgbEvaluator());
            items.add(anim);
        }
        if ((validity & 0x04) == 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(mTextView3,
                    "textColor", TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
            anim.setDuration(1000);
            anim.setEvaluator(new ArgbEvaluator());
            items.add(anim);
        }
        if ((validity & 0x08) == 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(mTextView4,
                    "textColor", TEXT_COLOR_DISABLED, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_HIGHLIGHT, TEXT_COLOR_DISABLED);
            anim.setDuration(1000);
            anim.setEvaluator(new ArgbEvaluator());
            items.add(anim);
        }

        // No set is started when all four bits are set.
        if (!items.isEmpty()) {
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(items);
            animSet.start();
        }
    }

    /**
     * Adds PasswordResetFragment4 over this step rather than replacing it and records it on the
     * back stack under its TAG, so back returns to this step.
     */
    private void gotoNextPage() {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PasswordResetFragment4 fragment = new PasswordResetFragment4();
        Bundle args = new Bundle();
        // A fresh bundle leaves mData itself unchanged and gets all earlier values plus the typed
        // password under "pwd", which PasswordResetFragment4.submit compares with the re-entry and
        // sends.
        args.putAll(mData);
        args.putString("pwd", mPasswordEdit.getText().toString());
        fragment.setData(args);
        trans.add(R.id.fragment_container, fragment);
        trans.addToBackStack(PasswordResetFragment4.TAG);
        trans.commit();
    }

}
