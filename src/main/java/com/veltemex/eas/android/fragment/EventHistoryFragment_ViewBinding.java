/*
 * Wires EventHistoryFragment's three month buttons, its pull-to-refresh list and its swipe-exit
 * container to views in the layout by id. Each month button is stored as a TextView field and also
 * routes clicks to monthButtonClicked, and touches on the exit container go to exitButtonTouched.
 * unbind clears the fields and removes every listener it set.
 */
package com.veltemex.eas.android.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class EventHistoryFragment_ViewBinding implements Unbinder {
  private EventHistoryFragment target;

  /**
   * The views are stored here so unbind can remove the listeners even after the fragment's fields
   * are nulled.
   */
  private View viewMonthButton1;

  private View viewMonthButton2;

  private View viewMonthButton3;

  private View viewSwipeExitContainer;

  public EventHistoryFragment_ViewBinding(final EventHistoryFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView then checks the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.btn_month_1, "field 'mMonthButton1' and method 'monthButtonClicked'");
    target.mMonthButton1 = Utils.castView(view, R.id.btn_month_1, "field 'mMonthButton1'", TextView.class);
    viewMonthButton1 = view;
    // The debouncing listener suppresses rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three buttons call the same method with the clicked view cast to TextView, so the
        // handler tells them apart by the view it receives.
        target.monthButtonClicked(Utils.castParam(v, "doClick", 0, "monthButtonClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_month_2, "field 'mMonthButton2' and method 'monthButtonClicked'");
    target.mMonthButton2 = Utils.castView(view, R.id.btn_month_2, "field 'mMonthButton2'", TextView.class);
    viewMonthButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.monthButtonClicked(Utils.castParam(v, "doClick", 0, "monthButtonClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_month_3, "field 'mMonthButton3' and method 'monthButtonClicked'");
    target.mMonthButton3 = Utils.castView(view, R.id.btn_month_3, "field 'mMonthButton3'", TextView.class);
    viewMonthButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.monthButtonClicked(Utils.castParam(v, "doClick", 0, "monthButtonClicked", 0, TextView.class));
      }
    });
    // The list is bound only as a field and gets no listener here.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.history_list_view, "field 'mListView'", PullToRefreshListView.class);
    view = Utils.findRequiredView(source, R.id.swipe_exit_container, "method 'exitButtonTouched'");
    viewSwipeExitContainer = view;
    // Same exit routing as the detail dialog; the handler's return value decides whether the touch
    // stream is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.exitButtonTouched(v, event);
      }
    });
  }

  @Override
  public void unbind() {
    EventHistoryFragment target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonthButton1 = null;
    target.mMonthButton2 = null;
    target.mMonthButton3 = null;
    target.mListView = null;

    // Removing the listeners stops the buttons and the container from holding references to the
    // fragment.
    viewMonthButton1.setOnClickListener(null);
    viewMonthButton1 = null;
    viewMonthButton2.setOnClickListener(null);
    viewMonthButton2 = null;
    viewMonthButton3.setOnClickListener(null);
    viewMonthButton3 = null;
    viewSwipeExitContainer.setOnTouchListener(null);
    viewSwipeExitContainer = null;
  }
}
