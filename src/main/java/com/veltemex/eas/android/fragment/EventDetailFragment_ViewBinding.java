/*
 * Wires EventDetailFragment's view fields to views in its layout by id, and routes touches on the
 * swipe-exit container to exitButtonTouched. unbind reverses both, and the fragment calls it from
 * onDestroyView.
 */
package com.veltemex.eas.android.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class EventDetailFragment_ViewBinding implements Unbinder {
  private EventDetailFragment target;

  /**
   * Kept so unbind can remove the touch listener it set.
   */
  private View viewSwipeExitContainer;

  public EventDetailFragment_ViewBinding(final EventDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that message.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.imageView_icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'mTitle'", TextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.mIndicatorText = Utils.findRequiredViewAsType(source, R.id.textView_indicator, "field 'mIndicatorText'", TextView.class);
    target.mIndicatorImage = Utils.findRequiredViewAsType(source, R.id.imageView_indicator, "field 'mIndicatorImage'", ImageView.class);
    target.mIndicatorImageBkg = Utils.findRequiredViewAsType(source, R.id.imageView_indicator_bkg, "field 'mIndicatorImageBkg'", ImageView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.textView_subtitle, "field 'mSubtitle'", TextView.class);
    target.mCamera = Utils.findRequiredViewAsType(source, R.id.textView_camera, "field 'mCamera'", TextView.class);
    target.mVideoViewBackground = Utils.findRequiredView(source, R.id.video_view_background, "field 'mVideoViewBackground'");
    view = Utils.findRequiredView(source, R.id.swipe_exit_container, "method 'exitButtonTouched'");
    viewSwipeExitContainer = view;
    // The touch result is passed straight back, so exitButtonTouched returning true consumes the
    // stream.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.exitButtonTouched(v, event);
      }
    });
  }

  @Override
  public void unbind() {
    EventDetailFragment target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's bound fields are null, so it must not touch them once
    // onDestroyView has run.
    target.mIcon = null;
    target.mTitle = null;
    target.mVideoView = null;
    target.mIndicatorText = null;
    target.mIndicatorImage = null;
    target.mIndicatorImageBkg = null;
    target.mImageView = null;
    target.mSubtitle = null;
    target.mCamera = null;
    target.mVideoViewBackground = null;

    viewSwipeExitContainer.setOnTouchListener(null);
    viewSwipeExitContainer = null;
  }
}
