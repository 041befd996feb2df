package com.veltemex.eas.android.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.util.Util;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

/**
 * Extend this class if you'd like to apply blur effect to system colors background when your
 * fragment is being displayed.
 *
 */
public class EasBlurDialogFragment extends DialogFragment
{
    private static final String TAG = "EasBlurDialogFragment";
    /**
     * Read in onCreate, so it only takes effect if changed before the fragment is created; see
     * enableBlur.
     */
    private boolean isSupportBlur = true;
    private BlurDialogEngine mBlurEngine;
    private boolean mIsCreated = false;
    /**
     * Set on the first back release and reset only when the close animation ends in background, so
     * only the first back press starts the close animation.
     */
    private boolean mIsBackButtonBusy = false;
    /**
     * Guards dismiss() so a second call while the close animation runs does not start it again;
     * reset on every resume.
     */
    protected boolean isDismissed;
    /**
     * Zero means no window animation; dismiss() then closes at once instead of sliding down.
     */
    protected int mAnimationId;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // mBlurEngine exists only when blur is on, so every later use checks isSupportBlur first.
        if (isSupportBlur)
        {
            mBlurEngine = new BlurDialogEngine(getActivity());
            mBlurEngine.setBlurRadius(20);
            // A down-scale of 8 blurs a bitmap with 1/64 of the pixels, which keeps the blur
            // cheap.
            mBlurEngine.setDownScaleFactor(8.0f);
            mBlurEngine.debug(false);
            mBlurEngine.setBlurActionBar(true);
            mBlurEngine.setUseRenderScript(false);
        }
        mIsCreated = true;
    }

    /**
     * Enable/disable the blur support.
     *
     * You must call this method before showing your blur dialog fragment!
     * Otherwise illegal state exception will be thrown.
     *
     * @param supportBlur Boolean to enable/disable the blur support.
     * @exception java.lang.IllegalStateException If the dialog fragment has already been created.
     */
    public void enableBlur(boolean supportBlur){

        if (mIsCreated) {
            throw new IllegalStateException("Hey, call EasBlurDialogFragment.enableBlur() before showing it!");
        } else {
            isSupportBlur = supportBlur;
        }
    }

    /**
     * Return blur support status.
     *
     * @return True if blur enabled, false otherwise.
     */
    public boolean isBlurEnabled(){
        return isSupportBlur;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(isSupportBlur) {
            mBlurEngine.onResume(getRetainInstance());
        }

        initDialogLayout();
        initBackKeyListener();

        isDismissed = false;
        // After 500 ms the enter animation has run, so the window animation is cleared; otherwise
        // it would replay when the window is restored, for example after returning from
        // background.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isVisible()) {
                    EasLogger.i(TAG, "after blurfragment dialog is full shown, set animation to null");
                    applyAnimation(0);
                }
            }
        }, 500);


    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(isSupportBlur) {
            mBlurEngine.onDismiss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(isSupportBlur) {
            mBlurEngine.onDetach();
        }
    }

    @Override
    public void onDestroyView() {
        if(isSupportBlur) {
            if (getDialog() != null) {
                // Clearing the dismiss message keeps the dialog from posting a dismiss for a view
                // that is being destroyed.
                getDialog().setDismissMessage(null);
            }
        }
        super.onDestroyView();
    }

    /**
     * Apply transparency to dialog layout.
     */
    private void initDialogLayout() {


        Window window = getDialog().getWindow();
        // A fully transparent background and zero dim leave only the blurred screenshot behind the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));

        final WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);

    }

    /**
     * Sets the dialog content from a layout resource, without a title and filling the screen.
     *
     * @param layoutRes the layout resource id
     */
    protected void setDialogContentLayout(int layoutRes) {

        final Dialog dialog = getDialog();
        // Must be called before setContentView, as Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * set animation to dialog
     * @param animationResId animation resourceID
     */
    protected void setAnimation(int animationResId) {

        mAnimationId = animationResId;
        applyAnimation(animationResId);
    }

    /**
     * apply animation to dialog
     * @param animationResId animation resourceID
     */
    private void applyAnimation(int animationResId) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = animationResId;
        window.setAttributes(windowParams);
    }

    /**
     * close dialog with animation
     */
    protected void closeWithAnimation() {

        View decorView = getDialog().getWindow().getDecorView();

        // Slides the whole window from its place down by its own height, so it leaves the screen
        // at the bottom.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("Y", 0, decorView.getHeight());

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(decorView, holder);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // When the app is in background the dismiss is skipped, as a fragment transaction
                // then could fail after state is saved; the dialog stays open.
                if(EasApplication.isAppAtBackground()) {
                    decorView.setY(0);
                    mIsBackButtonBusy = false;
                    return;
                }

                // Calls the base dismiss directly, since this class's dismiss() would start the
                // animation again.
                EasBlurDialogFragment.super.dismiss();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });

        animator.setDuration(400);
        animator.start();

    }

    protected void initBackKeyListener(){

        getDialog().setOnKeyListener(mBackKeyListener);
    }

    //This is back key listener implementation for whole prompt

    DialogInterface.OnKeyListener mBackKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {

            if ((i == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

                if(!mIsBackButtonBusy) {
                    closeWithAnimation();
                    mIsBackButtonBusy = true;
                }

            }

            // Returns true for every key, so the dialog never handles back or any other key
            // itself.
            return true;
        }
    };


    @Override
    public void dismiss()
    {
        if(isDismissed) {
            return;
        }

        if(mAnimationId != 0)
            closeWithAnimation();
        else
            super.dismiss();

        isDismissed = true;
    }

    public void dismissImmediately() {
        // Skipped when detached from an activity, where the base dismiss has nothing to remove;
        // the flag is still set.
        if(getActivity() != null) {
            super.dismiss();
        }

        isDismissed = true;

    }
}
