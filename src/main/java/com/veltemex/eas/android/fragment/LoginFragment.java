/*
 * Runs the sign-in screen. It animates the form in, enables the login button only when both fields
 * qualify, hands the credentials to a worker fragment and acts on the result reported back. On
 * each resume a short-delayed scene transition swaps in the shown layout. Its end listener binds
 * the views again, because entering a scene inflates fresh views under the root, and fills in the
 * saved user name. Each click that leaves the screen records an action in mCurrentAction and plays
 * a fade-out whose end listener reads that action to choose the next activity. A successful login
 * stores flags, tokens and role before fading out; a failure restores the form, and one error code
 * schedules an automatic retry instead.
 */
package com.veltemex.eas.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.UserRole;
import com.veltemex.eas.android.activity.PasswordResetActivity;
import com.veltemex.eas.android.activity.SwitchEnvironmentActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardMainActivity;
import com.veltemex.eas.android.config.Config;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.entity.ErrorCode;
import com.veltemex.eas.android.rest.entity.LoginResponse;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EasAlertDialogBuilder;
import com.veltemex.eas.android.ui.EmailAddressEditor;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import java.util.Date;

/**
 * LoginFragment class for using login
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = "LoginFragment";

    /**
     * Sentinel meaning no role has been recorded; mUserRole holds it until a successful login
     * stores the role from the response.
     */
    private static final int INVALID_USER_ROLE = -100;

    /**
     * Base transition length in milliseconds: 500 scaled by the slowness factor and truncated to
     * int, so a factor of 2 gives 1000 ms.
     */
    private final static int ANIMATION_DURATION = (int) (Config.ANIMATION_SPEED_SLOWNESS_FACTOR * 500);
    /**
     * Values for mCurrentAction; the fade-out end listener switches on them to pick the next
     * screen, and playFadeOutAnimation uses them to pick one extra view to fade.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_LOGIN = 1;
    private static final int ACTION_FORGET_PASSWORD = 2;
    private static final int ACTION_CREATE_NEW_USER = 3;
    /**
     * Checked by both text watchers: a 5-character password such as "abcde" keeps the login button
     * disabled, while "abcdef" enables it if a user name is present.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Scene root for both transitions; the view fields below are looked up again under it after
     * every fade-in because the scene replaces the child views.
     */
    private ViewGroup mRootView;
    private EmailAddressEditor mUsernameView;
    private EditText mPasswordView;
    private TextView mAccountErrorHint;
    private CenteredDrawableButton mLoginButton;
    private View mForgetPassword;
    private TextView mCreateNewAccount;
    private TextView mSwitchEnvironment;

    /**
     * Reset to none on every resume, so a value left from an earlier visit cannot steer the next
     * fade-out.
     */
    private int mCurrentAction = ACTION_NONE;
    /**
     * Cleared when an attempt starts and set only on success, just before fade-out, so the end
     * listener can pass it on as a bundle.
     */
    private LoginResponse mLoginResponse;

    private int mUserRole = INVALID_USER_ROLE;

    private int mClickedViewId;

    // Set while a fade transition is running
    private boolean isFadeAnimationInProgress = false;

    /**
     * True from the end of fade-in until the end of fade-out; the keyboard listener ignores layout
     * passes outside that window.
     */
    private boolean isContentShown = false;

    /**
     * Binds fields and listeners under the given root, or under the fragment's current view when
     * passed null, and returns unchanged if neither exists. It is called from onCreateView and
     * again after each fade-in, so the listeners attach to the views the scene just inflated.
     */
    private void findViews(View view){
        if(view !=null) {
            mRootView = (ViewGroup)view;
        } else {
            view = getView();
            if(view == null) {
                return;
            }
            mRootView = (ViewGroup) view;
        }

        // Lets the visibility of the secondary links follow the soft keyboard on every layout pass
        // of this root.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        mLoginButton = view.findViewById(R.id.btn_login);
        // Disabled until one of the text watchers finds both fields valid.
        mLoginButton.setEnabled(false);
        mForgetPassword = view.findViewById(R.id.forgot_password);

        mUsernameView = view.findViewById(R.id.email_address);
        mPasswordView = view.findViewById(R.id.password);
        mAccountErrorHint = view.findViewById(R.id.error_hint);

        mCreateNewAccount = view.findViewById(R.id.create_new_account);
        mSwitchEnvironment = view.findViewById(R.id.switch_environment);

        mLoginButton.setOnClickListener(this);
        mCreateNewAccount.setOnClickListener(this);
        mSwitchEnvironment.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);

        // Email edits are watched on the inner front_edit field; the failure path later finds the
        // same id inside the username editor to place the cursor.
        EditText frontEdit = view.findViewById(R.id.front_edit);
        frontEdit.addTextChangedListener(mEmailTextWatcher);

        mUsernameView.setAutoCompleteListener(mEmailAutoCompletionListener);

        mPasswordView.addTextChangedListener(mPasswordTextWatcher);

        // Every visibility change in this class, including both keyboard branches, keeps the
        // environment switch link hidden.
        mSwitchEnvironment.setVisibility(View.GONE);
    }

    /**
     * Infers the keyboard from the visible frame. Example: root height 2000 and r.bottom 1200 give
     * 800, which exceeds 300 (15%), so it is treated as open and the links are hidden; r.bottom
     * 1900 gives 100, treated as closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // During a transition, or before fade-in has finished, the fields may still point at
            // views that are animating or about to be replaced.
            if(isFadeAnimationInProgress || !isContentShown) {
                return;
            }

            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRootView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                mCreateNewAccount.setVisibility(View.GONE);
                mForgetPassword.setVisibility(View.GONE);
                mSwitchEnvironment.setVisibility(View.GONE);
            }
            else {
                // keyboard is closed
                mCreateNewAccount.setVisibility(View.VISIBLE);
                mForgetPassword.setVisibility(View.VISIBLE);
                mSwitchEnvironment.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Enables login only when the password has at least MIN_PASSWORD_LEN characters and the user
     * name is not empty. The email watcher checks the same pair, so an edit in either field
     * re-evaluates both conditions.
     */
    private TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mLoginButton.setEnabled(s.toString().length() >= MIN_PASSWORD_LEN
                    && !TextUtils.isEmpty(mUsernameView.getText()));
        }
    };

    private TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Mirror of the password watcher: a non-empty address plus a password of at least
            // MIN_PASSWORD_LEN characters.
            mLoginButton.setEnabled(!TextUtils.isEmpty(s.toString())
                    && mPasswordView.getText().length() >= MIN_PASSWORD_LEN);
        }
    };

    /**
     * Moves focus to the password field once the address editor reports a completed address.
     */
    private EmailAddressEditor.OnAutoCompletionListener mEmailAutoCompletionListener
            = new EmailAddressEditor.OnAutoCompletionListener() {
        @Override
        public void onCompleted() {
            // After auto-completion, if user continue input in password edittext,
            // the cursor should be right in front of last AutoCompletion char.
            // To improve this alien behavior, after an email address is completed,
            // we focus on the next password edittext.
            mPasswordView.requestFocus();
        }
    };

    /**
     * Inflates without attaching, since the container adds the returned view, then binds the views
     * of the initial layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mRootView = (ViewGroup)view;
        findViews(view);
        return view;
    }

    /**
     * automatically fill username
     */
    private void autoFillUserName() {
        // Reads the name written by the last successful login; the empty default leaves the field
        // as it is.
        String user_name = EasCfg.getEasCfg().readString("user_name", "");
        if (!TextUtils.isEmpty(user_name)) {
            mUsernameView.setText(user_name);
        }
    }

    /**
     * Returning from password reset or the setup wizard, which left the hidden scene in place,
     * brings the form back through a fresh fade-in.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCurrentAction = ACTION_NONE;
        playFadeInAnimation();
    }

    @Override
    public void onClick(View v) {
        // Also reached from the delayed retry in onLoginFinished, which passes the login button.
        switch (v.getId()) {
            case R.id.btn_login:
                // The button and the forgot-password link give way to the spinner, and the
                // keyboard is closed before the worker starts.
                showLoginSpinner(true);
                hideKeyboard();
                mCurrentAction = ACTION_LOGIN;

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Clears the previous hint and response so stale data cannot reach the fade-out
                // listener.
                mAccountErrorHint.setVisibility(View.INVISIBLE);
                mLoginResponse = null;
                // The worker receives the credentials as arguments and this fragment as its
                // target; no request code is used.
                Fragment fragment = new LoginWorkerFragment();
                fragment.setTargetFragment(this, 0/*code is not needed*/);
                Bundle args = new Bundle();
                args.putString("username", mUsernameView.getText());
                args.putString("password", mPasswordView.getText().toString());
                fragment.setArguments(args);

                ft.add(R.id.fragment_container, fragment);
                // Recorded on the back stack under "LoginWorker", so Back pops this transaction.
                ft.addToBackStack("LoginWorker");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                break;
            case R.id.forgot_password:
                // Set before fading out, because the fade-out reads it to add the login button's
                // fade and its end listener to start PasswordResetActivity.
                mCurrentAction = ACTION_FORGET_PASSWORD;
                playFadeOutAnimation();
                break;
            case R.id.switch_environment:
                // Opens at once, with no fade-out and no change to mCurrentAction.
                getActivity().startActivity(new Intent(getActivity(), SwitchEnvironmentActivity.class));
                break;
            case R.id.create_new_account:
                // Same path as forgot-password, but the fade-out end listener starts the setup
                // wizard.
                mCurrentAction = ACTION_CREATE_NEW_USER;
                playFadeOutAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the username field's window token; the whole window's keyboard is hidden, not only for
     * that field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsernameView.getWindowToken(), 0);
    }

    /**
     * INVISIBLE keeps the layout space, so nothing shifts while the spinner shows. The spinner is
     * looked up on every call because each scene change replaces it.
     */
    private void showLoginSpinner(boolean show) {
        mLoginButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mForgetPassword.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        BusySpinner spinner = getView().findViewById(R.id.image_logining);
        spinner.show(show);
    }

    /**
     * on Login finished
     * @param result Activity's result code
     * @param loginResponse LoginResponse to analyze
     */
    void onLoginFinished(int result, LoginResponse loginResponse) {
        // Runs before the result is examined, so it happens for every outcome, including a cancel.
        EasApplication.getInstance().reportFirebaseNotificationToken();
        if(result == Activity.RESULT_CANCELED) {
            // user may cancel the login dialog
            EasLogger.i(TAG, "User cancelled the login");
            showLoginSpinner(false);
            return;
        }

        // A missing response is reported as a connection failure, and the form stays as it is.
        if(loginResponse == null) {
            AlertDialog builder = EasAlertDialogBuilder.createDialog(getContext());
            builder.setMessage(getResources().getString(R.string.connect_failure));
            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
            builder.show();
            showLoginSpinner(false);
            return;
        }
        int user_role = loginResponse.getUserRole();
        if(loginResponse.isSuccess()) {
            int panelCount = loginResponse.getPanelCount();
            // A successful login with zero panels stores nothing and stays on this screen; the
            // message depends only on whether the role is legal.
            if(panelCount == 0) {
                String msg;
                if (UserRole.isRoleLegal(user_role)) {
                    msg = getResources().getString(R.string.role_legal_without_panel);
                } else {
                    msg = getResources().getString(R.string.role_illegal_without_panel);
                }
                AlertDialog builder = EasAlertDialogBuilder.createDialog(getContext());
                builder.setMessage(msg);
                builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
                builder.show();
                showLoginSpinner(false);
                return;
            }

            // Records the verification time as milliseconds since the epoch.
            EasApplication.getInstance().setLastPasswordVerificationTime(new Date().getTime());

            // Save the access token and refresh token persistently
            String username = mUsernameView.getText();
            EasCfg cfg = EasCfg.getEasCfg();
            // Global settings: the logged-in flag, the name used by autoFillUserName, and the
            // cleared first-use flag.
            cfg.writeBoolean("logined", true)
                    .writeString("user_name", username)
                    .writeBoolean("first_time_use", false)
                    .apply();

            // The per-user store is initialised for this name before getUserCfg, so the tokens and
            // role land in that user's settings.
            EasCfg.initUserCfg(username);
            EasCfg.getUserCfg().writeString("access token", loginResponse.getAccessToken())
                    .writeString("refresh token", loginResponse.getRefreshToken())
                    .writeInt("user_role", user_role)
                    .apply();

            // Kept for the fade-out end listener; mCurrentAction is still ACTION_LOGIN from the
            // click, so that listener launches the role's activity.
            mUserRole = user_role;
            mLoginResponse = loginResponse;
            playFadeOutAnimation();
            return;
        }

        // failed to login
        showLoginSpinner(false);
        // error handling procedure, first handle ACCOUNT ERROR
        int error_code = loginResponse.getErrorCode();
        // These codes show the inline hint instead of a dialog, then fall through to clearing the
        // password.
        if((error_code == 1101) || (error_code == 1108)) {
            mAccountErrorHint.setVisibility(View.VISIBLE);
        } else if (error_code == 1109){
            // Report the terminal id, then retry the login after a delay
            showLoginSpinner(true);
            Util.reportTerminalId(getContext());
            // A handler bound to the main looper, so the retried click touches the views on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 5000 ms the click handler runs again, which starts a new worker with
                    // the current field text. The early return keeps the password for that retry.
                    // A screen left meanwhile is shown afresh when it resumes, so no retry then.
                    if (isResumed()) {
                        onClick(mLoginButton);
                    }
                }
            }, 5000);
            return;
        } else {
            // Any other code shows the text ErrorCode gives for it and logs the whole response as
            // a warning.
            AlertDialog builder = EasAlertDialogBuilder.createDialog(getContext());
            builder.setMessage(ErrorCode.getErrorText(error_code));
            builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
            builder.show();
            EasLogger.w(TAG, "login failed. success is false. response = " + loginResponse.toString());
        }

        // Clearing the password fires its watcher, and a length of 0 disables the login button.
        mPasswordView.setText("");
        // Only when focus moves does it request the keyboard for the inner edit field and put the
        // cursor after the last character.
        if(mUsernameView.requestFocus()) {
            EditText frontView = mUsernameView.findViewById(R.id.front_edit);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mUsernameView.findViewById(R.id.front_edit), InputMethodManager.SHOW_IMPLICIT);
            // put cursor to the end
            frontView.setSelection(frontView.getText().length());
        }
    }

    /**
     * At the end it marks the content shown, binds the views the scene inflated and fills in the
     * saved name. playFadeInAnimation also calls it directly with null, which works because the
     * transition argument is never read.
     */
    private Transition.TransitionListener mFadeInTransitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            isFadeAnimationInProgress = false;
            isContentShown = true;
            findViews(null);
            autoFillUserName();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
            // Only the progress flag is cleared, so isContentShown stays false and the keyboard
            // listener remains idle.
            isFadeAnimationInProgress = false;
        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    /**
     * Marks the content hidden, then dispatches on the action recorded by the last click.
     */
    private Transition.TransitionListener mFadeOutTransitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            isContentShown = false;
            switch (mCurrentAction) {
                case ACTION_LOGIN:
                    // Launches the activity for the stored role with the response as extras, then
                    // finishes the host so Back cannot return to this screen.
                    final Activity activity = getActivity();
                    // Launch the Activity matching the user's role.
                    UserRole.startActivityForRole(activity, mUserRole, mLoginResponse.toBundle());
                    activity.finish();
                    break;
                case ACTION_FORGET_PASSWORD:
                    // Starts the activity on top; when this fragment resumes, onResume resets the
                    // action and replays the fade-in.
                    startActivity(new Intent(getActivity(), PasswordResetActivity.class));
                    break;
                case ACTION_CREATE_NEW_USER:
                    startActivity(new Intent(getActivity(), SetupWizardMainActivity.class));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    /**
     * Outside portrait the shown scene is entered at once and the end listener is called by hand,
     * so views are bound and the name is filled with no transition.
     */
    private void playFadeInAnimation() {
        // Skip the animation when not in portrait mode: the shown scene is put in at once
        if((getResources() != null) && (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            Scene.getSceneForLayout(mRootView, R.layout.scene_login_shown, getContext()).enter();
            mFadeInTransitionListener.onTransitionEnd(null);
            return;
        }
        // Asynchronously start the process. Give a short break before new transition simulation.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Scene scene = Scene.getSceneForLayout(mRootView,
                        R.layout.scene_login_shown, getContext());

                // All transitions start together, and the stagger comes from start delays. With a
                // factor of 1, the email row starts at 100 ms, password at 200, login button at
                // 300, forgot link at 400 and create-account at 500, ending at 1000 ms.
                TransitionSet set = new TransitionSet();
                set.setOrdering(TransitionSet.ORDERING_TOGETHER);
                set.addTransition(new ChangeBounds().addTarget(R.id.app_title_bkg).setDuration(ANIMATION_DURATION))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.app_title_bkg).setDuration(ANIMATION_DURATION))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.login_wallpaper_id).setDuration(ANIMATION_DURATION))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.app_title_textview).setDuration((long) (250 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)).setStartDelay((long) (250 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.email_address).setDuration(ANIMATION_DURATION).setStartDelay((long) (100 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new ChangeBounds().addTarget(R.id.email_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (100 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.email_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (100 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.password).setDuration(ANIMATION_DURATION).setStartDelay(ANIMATION_DURATION).setStartDelay((long) (200 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new ChangeBounds().addTarget(R.id.password_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (200 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.password_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay(200))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.btn_login).setDuration(ANIMATION_DURATION).setStartDelay((long) (300 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.forgot_password).setDuration(ANIMATION_DURATION).setStartDelay((long) (400 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.IN).addTarget(R.id.create_new_account).setDuration(ANIMATION_DURATION).setStartDelay((long) (500 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)));

                set.addListener(mFadeInTransitionListener);
                // Set before the transition starts, so layout passes during the animation skip the
                // keyboard logic.
                isFadeAnimationInProgress = true;
                TransitionManager.go(scene, set);
            }
        }, 10);
    }

    /**
     * Same timing scheme as the fade-in, in reverse: create-account fades at 0 ms, forgot at 100,
     * password at 300, email at 400 and the title at 500, all scaled by the slowness factor.
     */
    private void playFadeOutAnimation() {
        // Asynchronously start the process. Give a short break before new transition simulation.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Scene scene = Scene.getSceneForLayout(mRootView,
                        R.layout.scene_login_hidden, getContext());
                TransitionSet set = new TransitionSet();
                set.setOrdering(TransitionSet.ORDERING_TOGETHER);
                set.addTransition(new Fade(Fade.OUT).addTarget(R.id.create_new_account).setDuration(ANIMATION_DURATION).setStartDelay(0))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.forgot_password).setDuration(ANIMATION_DURATION).setStartDelay((long) (100 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.password_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (300 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new ChangeBounds().addTarget(R.id.password_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (300 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.password).setDuration(ANIMATION_DURATION).setStartDelay((long) (300 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.email_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (400 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new ChangeBounds().addTarget(R.id.email_bottom_line).setDuration(ANIMATION_DURATION).setStartDelay((long) (400 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.email_address).setDuration(ANIMATION_DURATION).setStartDelay((long) (400 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.app_title_textview).setDuration((long) (250 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)).setStartDelay((long) (500 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.app_title_bkg).setDuration(ANIMATION_DURATION).setStartDelay((long) (500 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new ChangeBounds().addTarget(R.id.app_title_bkg).setDuration(ANIMATION_DURATION).setStartDelay((long) (500 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)))
                        .addTransition(new Fade(Fade.OUT).addTarget(R.id.login_wallpaper_id).setDuration(ANIMATION_DURATION).setStartDelay((long) (500 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)));
                // For reset or account creation the visible login button also fades; for login the
                // spinner fades instead, since the button was hidden when the attempt began.
                if ((mCurrentAction == ACTION_CREATE_NEW_USER) || (mCurrentAction == ACTION_FORGET_PASSWORD)) {
                    set.addTransition(new Fade(Fade.OUT).addTarget(R.id.btn_login).setDuration(ANIMATION_DURATION).setStartDelay((long) (200 * Config.ANIMATION_SPEED_SLOWNESS_FACTOR)));
                } else if (mCurrentAction == ACTION_LOGIN) {
                    set.addTransition(new Fade(Fade.OUT).addTarget(R.id.image_logining).setDuration(ANIMATION_DURATION));
                }
                // When the fade finishes, the end listener leaves the screen according to
                // mCurrentAction.
                set.addListener(mFadeOutTransitionListener);
                isFadeAnimationInProgress = true;
                TransitionManager.go(scene, set);
            }
        }, 10);
    }
}
