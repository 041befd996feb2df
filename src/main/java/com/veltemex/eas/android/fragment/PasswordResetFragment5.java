/*
 * Shows the success screen of the password reset and, about two seconds after its view is created,
 * closes the hosting activity.
 */
package com.veltemex.eas.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordResetFragment5 extends Fragment {
    public static final String TAG = "PasswordResetFragment5";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_pwd_reset_success, container, false);
        // Closing is scheduled as soon as the view is built, so the success screen stays up for
        // the 2000 ms delay.
        finish();
        return view;
    }

    private void gotoLogin(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction trans = fm.beginTransaction();
                        for (int i = 0; i < 4; i ++) {
                            fm.popBackStack();
                        }
                        trans.commit();
                    }
                });
            }
        }, 2000);
    }

    private void finish(){
        // A java.util.Timer runs its task on its own background thread, so the activity work is
        // posted back to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the delay ends; getActivity
                        // then returns null and nothing is finished.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        }, 2000);
    }

}
