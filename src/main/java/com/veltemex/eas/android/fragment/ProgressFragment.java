/*
 * A single blocking progress dialog showing a line of text and a spinner, driven by static methods
 * that keep at most one instance in sInstance. showProgress does nothing while the app is in the
 * background or while a dialog is already showing; dismissProgress dismisses and forgets it. Text
 * set before the view exists is stored and applied on inflation. The spinner runs from onResume
 * until onStop.
 */
package com.veltemex.eas.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;

public class ProgressFragment extends EasBlurDialogFragment
{
	private View mRootView;
	private TextView mTextView;
	private String mInfoText = "";
	private BusySpinner mBusySpinner;
	/**
	 * Read and written only under the class lock: in both static methods and in onCreate.
	 */
	private static ProgressFragment sInstance = null;

	public static synchronized void showProgress(final FragmentActivity context, final String text)
	{
		if( EasApplication.isAppAtBackground() )
		{
			return;
		}
		// A second call while one is showing keeps the first dialog and drops the new text.
		if( sInstance == null )
		{
			sInstance = new ProgressFragment();
			sInstance.setText( text );
			sInstance.show( context.getSupportFragmentManager(), "ProgressFragment" );
		}
	}

	public static synchronized void dismissProgress()
	{
		if( sInstance != null )
		{
			sInstance.dismiss();
			sInstance = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// A dialog recreated by the fragment manager replaces the detached one as the static instance.
		if( savedInstanceState != null )
		{
			synchronized( ProgressFragment.class )
			{
				sInstance = this;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(
				R.layout.fragment_progress, container, false );

		mTextView = mRootView.findViewById( R.id.info_text );
		mTextView.setText( mInfoText );
		setDialogContentLayout( R.layout.fragment_progress );

		setAnimation( 0 );
		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Looked up again on each resume, so the spinner restarts after the dialog returns to the
		// foreground.
		mBusySpinner = mRootView.findViewById( R.id.image_progress );
		mBusySpinner.show( true );
	}

	@Override
	public void onStop()
	{
		if( mBusySpinner != null )
		{
			mBusySpinner.show( false );
		}
		super.onStop();
	}

	public void setText(String text)
	{
		// Null or empty becomes "", so the text view is never given null.
		if( TextUtils.isEmpty( text ) )
		{
			text = "";
		}

		mInfoText = text;

		// Before onCreateView the text is only stored; onCreateView applies mInfoText to the new
		// view.
		if( mTextView != null )
		{
			mTextView.setText( mInfoText );
		}
	}
}
