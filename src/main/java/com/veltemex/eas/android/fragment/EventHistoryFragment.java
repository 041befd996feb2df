/*
 * Shows the event history for the current month and the two before it in a dialog list, with three
 * month buttons and pull-to-refresh to move between months. On its first resume it requests all
 * three months one after another, oldest first, enables the buttons of months that returned
 * events, and fills the list with the current month. Every load goes through getEvent, which posts
 * a request for one month's time range and passes the events to a listener; insertTimeStamp then
 * adds a null before each day's first event before the adapter gets the list. Finished months
 * other than the current one are written to per-panel files in app storage, and files more than
 * three months away are removed. Results that arrive while the fragment is paused are dropped, and
 * tapping an event that has details opens a detail dialog over a blurred snapshot of this view.
 */
package com.veltemex.eas.android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.renderscript.RenderScript;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.Event;
import com.veltemex.eas.android.rest.entity.GetEventHistoryResponse;
import com.veltemex.eas.android.ui.adapter.EventHistoryAdapter;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog fragment whose state is shared between lifecycle callbacks, button and pull handlers,
 * and network callbacks that run later; the pause flag and the refresh flags below keep these from
 * acting on a paused screen or starting overlapping loads.
 */
public class EventHistoryFragment extends EasBlurDialogFragment {
    public static final String ANIMATION_ID = "animation_id";
    /**
     * Indexes into mMonthInfoList and into the button tags: 0 is the current month, 1 the month
     * before it and 2 the month before that.
     */
    private static final int CURRENT_MONTH = 0;
    /**
     * Shortest time, in milliseconds, that the refresh indicator stays up after a month load
     * starts, so a fast reply does not make it flicker.
     */
    private static final long MIN_LOADING_DURATION = 1000;
    private static final int MONTH_BEFORE = 2;
    private static final int NONE = -1;
    private static final int NUM_OF_MONTH = 3;
    private static final int PREVIOUS_MONTH = 1;
    public static final String TAG = "EventHistoryFragment";
    EventDetailFragment mDetailFragment;
    @BindView(R.id.history_list_view)
    PullToRefreshListView mListView;
    @BindView(R.id.btn_month_1)
    TextView mMonthButton1;
    @BindView(R.id.btn_month_2)
    TextView mMonthButton2;
    @BindView(R.id.btn_month_3)
    TextView mMonthButton3;
    private EventHistoryAdapter mAdapter;
    /**
     * -1 means no background was set; a value set before the view exists is kept here and applied
     * in onCreateView.
     */
    private int mBackgroundResourceId = -1;
    /**
     * Index of the month now in the list, or -1 until a load has filled it; the pull handlers read
     * it to choose the next month.
     */
    private int mCurrentMonth = -1;
    private List<TextView> mMonthButtonList;
    private List<MonthInfo> mMonthInfoList;
    private Drawable mMonthBtnDisabledBackground;
    private Drawable mMonthBtnNormalBackground;
    private Drawable mMonthBtnSelectedBackground;
    private View mRootView;
    /**
     * Handle of the last request started by getEvent; the next call asks it to cancel before
     * starting a new one.
     */
    private RestApiCaller.Cancellable mServerCallHandler;
    private Unbinder mUnbinder;
    /**
     * Set only when the three-month chain in downloadAll reaches its last step, so each resume
     * retries the chain until it has finished once.
     */
    private boolean isDataDownloadedOnce = false;
    /**
     * True while a load started by a month button is running; the pull handlers check it so they
     * don't start a second load at the same time.
     */
    boolean mMonthButtonClicked;
    /**
     * Set in onPause and cleared in onResume; delayed tasks and network callbacks check it and
     * stop, so they don't touch the list while the fragment is paused.
     */
    private boolean mIsFragmentPaused;
    /**
     * Makes sure the exit button calls dismiss at most once per resume.
     */
    private boolean isSwipeExitButtonBusy;

    public EventHistoryFragment() {
        mServerCallHandler = null;
        mMonthInfoList = new ArrayList();
        mMonthButtonList = new ArrayList();
        mMonthButtonClicked = false;
        mIsFragmentPaused = false;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // The month labels come from initMonthList, so it must run before the button texts are
        // set.
        mRootView = layoutinflater.inflate(R.layout.fragment_event_history, viewgroup, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        initMonthList();
        mMonthButtonList.add(mMonthButton1);
        mMonthButtonList.add(mMonthButton2);
        mMonthButtonList.add(mMonthButton3);
        mMonthButton1.setText(mMonthInfoList.get(0).monthString);
        mMonthButton2.setText(mMonthInfoList.get(1).monthString);
        mMonthButton3.setText(mMonthInfoList.get(2).monthString);
        // These tags are the month indexes that monthButtonClicked reads to find the chosen
        // MonthInfo.
        mMonthButton1.setTag(Integer.valueOf(0));
        mMonthButton2.setTag(Integer.valueOf(1));
        mMonthButton3.setTag(Integer.valueOf(2));
        mMonthBtnNormalBackground = getResources().getDrawable(R.drawable.minibutton_blue_down);
        mMonthBtnSelectedBackground = getResources().getDrawable(R.drawable.event_history_button_selected);
        mMonthBtnDisabledBackground = getResources().getDrawable(R.drawable.minibutton_blue_down_disabled);
        mAdapter = new EventHistoryAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        initListViewListener();
        initGestureDetector(mRootView);
        // Applies a background that setBackgroundResourceId stored before the view existed.
        if (mBackgroundResourceId != -1) {
            mRootView.setBackgroundResource(mBackgroundResourceId);
        }
        setDialogContentLayout(R.layout.fragment_event_history);
        Bundle bundle1 = getArguments();
        // The caller can pass a dialog animation style under ANIMATION_ID; otherwise the default
        // in-and-out animation is used.
        if (bundle1 != null && bundle1.containsKey(ANIMATION_ID)) {
            setAnimation(bundle1.getInt(ANIMATION_ID));
        } else {
            setAnimation(R.style.DialogAnimationInOut);
        }
        return mRootView;
    }

    public void onResume() {

        EasLogger.i(TAG, "onResume");
        super.onResume();
        // Both flags are reset here so the delayed task below and the exit button work again after
        // a pause.
        mIsFragmentPaused = false;
        isSwipeExitButtonBusy = false;
        // Runs one second later and checks the pause flag again, since the fragment may have been
        // paused during the delay.
        Util.runOnUiThread(new Runnable() {
            public void run() {
                if(!mIsFragmentPaused) {
                    // downloadAll sets isDataDownloadedOnce only when its chain finishes, so a
                    // chain cut short by a pause starts over on the next resume.
                    if(!isDataDownloadedOnce) {
                        downloadAll();
                    }
                    // Opened from a notification: the notified event's detail opens on top.
                    if (isFromNotification()) {
                        showEventDetail(null);
                    }
                }
            }
        }, 1000);
    }

    public void onPause() {
        EasLogger.i(TAG, "onPause");
        super.onPause();
        // Network callbacks and delayed tasks see this flag and drop their results, so a refresh
        // running now would never be ended by them.
        mIsFragmentPaused = true;
        // Because those results will be dropped, the indicator is ended here and the month-button
        // state is restored: the mode goes back to both directions and the older-month buttons
        // become clickable.
        if(mListView.isRefreshing()) {
            mListView.onRefreshComplete();
            mMonthButtonClicked = false;
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mMonthButton2.setClickable(true);
            mMonthButton3.setClickable(true);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; bound fields must not be used after this.
        mUnbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EasLogger.i(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EasLogger.i(TAG, "onDetach");
    }

    /**
     * Loads the month whose index is stored in the tapped button's tag; the tap is ignored while
     * any refresh is running.
     */
    @OnClick({R.id.btn_month_1, R.id.btn_month_2, R.id.btn_month_3})
    protected void monthButtonClicked(TextView textview) {
        if(mListView.isRefreshing()) {
            return;
        }

        final int newMonth = ((Integer)textview.getTag()).intValue();
        mMonthButtonClicked = true;
        // Only pulling from the top is allowed while this load runs, so the indicator shows at the
        // top of the list; the mode goes back to both directions when the result arrives.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setSelection(0);

        // The refresh indicator starts 200 ms later, and the load begins in the same step.
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
                final long startTimestamp = new Date().getTime();
                MonthInfo info = mMonthInfoList.get(newMonth);
                getEvent(info.year, info.month, new EventHistoryResultListener() {
                    @Override
                    public void onComplete(List<Event> events) {
                        // If the reply came faster than MIN_LOADING_DURATION, the rest of the time
                        // is waited before the list is updated; for example a reply after 300 ms
                        // is applied after another 1000 - 300 = 700 ms.
                        long duration = new Date().getTime() - startTimestamp;
                        if (duration < MIN_LOADING_DURATION) {
                            Util.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // The pause check is made when the delayed step runs, since
                                       // the fragment may have been paused during the wait.
                                       if(mIsFragmentPaused) {
                                           return;
                                       }
                                       mListView.onRefreshComplete();
                                       updateButtonUi(mCurrentMonth);
                                       mMonthButtonClicked = false;
                                       mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                       mAdapter.setEventList(insertTimeStamp(events));
                                   }
                               }, (int) (MIN_LOADING_DURATION - duration)
                            );
                        } else {
                            mListView.onRefreshComplete();
                            updateButtonUi(newMonth);
                            mMonthButtonClicked = false;
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            mAdapter.setEventList(insertTimeStamp(events));
                        }

                        // The list now shows the tapped month, so the pull handlers work from this
                        // index; when getEvent fails, events is null and this still runs.
                        mCurrentMonth = ((Integer) textview.getTag()).intValue();
                    }
                });
            }
        }, 200);
    }

    /**
     * Any touch on the exit button closes the dialog; returning true consumes the event.
     */
    @OnTouch({R.id.button_exit})
    protected boolean exitButtonTouched(View view, MotionEvent motionevent) {
        // Later touch events of the same gesture would call dismiss again; the flag stops that
        // until the next resume.
        if(!isSwipeExitButtonBusy) {
            dismiss();
            isSwipeExitButtonBusy = true;
        }
        return true;
    }

    /**
     * Can be called before or after the view is created: the id is always stored and is applied at
     * once only if the root view already exists.
     */
    public void setBackgroundResourceId(int i) {
        mBackgroundResourceId = i;
        if (mRootView != null) {
            mRootView.setBackgroundResource(i);
        }
    }

    /**
     * Opens the detail dialog for one event, or, when event is null, for the event named in this
     * fragment's notification arguments; nothing opens while a detail dialog is already visible.
     */
    private void showEventDetail(Event event) {
        if (mDetailFragment == null || !mDetailFragment.isVisible()) {
            mDetailFragment = new EventDetailFragment();

            // The detail dialog gets a blurred copy of the current view as its background, blurred
            // with radius 15.
            Bitmap src = Util.getBitmapFromView(this.getView());
            Bitmap blurredBitmap = new RSBlurProcessor(RenderScript.create(getContext())).blur(src, 15.0f, 1);
            mDetailFragment.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
            mDetailFragment.enableBlur(false);

            Bundle arg = new Bundle();
            if (event != null) {
                arg.putParcelable("event_data", event);
            } else {
                // The notification arguments are copied into the detail dialog's arguments and
                // then cleared here, so isFromNotification is false on the next resume and the
                // same detail does not open again.
                arg.putAll(new Bundle(getArguments()));
                clearArgumentData();
            }

            mDetailFragment.setArguments(arg);
            mDetailFragment.show(getActivity().getSupportFragmentManager(), "EventDetailFragment");
        }
    }

    /**
     * True only when the arguments hold both the collapse_key and eventId keys, which is how an
     * opening from a notification is recognized.
     */
    private boolean isFromNotification() {
        Bundle argument = getArguments();
        return (argument != null) &&
                argument.containsKey("collapse_key") &&
                argument.containsKey("eventId");
    }

    private void clearArgumentData() {
        Bundle argument = getArguments();
        if (argument != null) {
            argument.clear();
        }
    }

    /**
     * Lets a downward swipe on the root view close the dialog.
     */
    private void initGestureDetector(View v) {
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true for the first touch makes the touch listener keep getting
                        // the rest of the gesture, which onFling needs.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                    {
                        float SWIPE_MIN = 120;
                        float VELOCITY_MIN = 200;
                        // The swipe must move down more than 120 pixels at a vertical speed above
                        // 200 pixels per second; upward or sideways swipes are ignored.
                        if ((e2.getY() - e1.getY()) > SWIPE_MIN && Math.abs(velocityY) > VELOCITY_MIN)
                        {
                            dismiss();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
    }

    /**
     * Highlights the button of the given month index and resets the others to the normal look; a
     * button that is not clickable keeps whatever look it has, and any index outside 0 to 2, such
     * as -1, changes nothing.
     */
    private void updateButtonUi(int selectedMonth) {
        switch (selectedMonth) {
            case 0:
                mMonthButton1.setBackground(mMonthBtnSelectedBackground);
                mMonthButton1.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventHistoryMonthSelected));
                if (mMonthButton2.isClickable()) {
                    mMonthButton2.setBackground(mMonthBtnNormalBackground);
                    mMonthButton2.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                if (mMonthButton3.isClickable()) {
                    mMonthButton3.setBackground(mMonthBtnNormalBackground);
                    mMonthButton3.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                break;

            case 1:
                if (mMonthButton3.isClickable()) {
                    mMonthButton3.setBackground(mMonthBtnNormalBackground);
                    mMonthButton3.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                mMonthButton2.setBackground(mMonthBtnSelectedBackground);
                mMonthButton2.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventHistoryMonthSelected));
                if (mMonthButton1.isClickable()) {
                    mMonthButton1.setBackground(mMonthBtnNormalBackground);
                    mMonthButton1.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                break;

            case 2:
                if (mMonthButton1.isClickable()) {
                    mMonthButton1.setBackground(mMonthBtnNormalBackground);
                    mMonthButton1.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                if (mMonthButton2.isClickable()) {
                    mMonthButton2.setBackground(mMonthBtnNormalBackground);
                    mMonthButton2.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventPrimary));
                }
                mMonthButton3.setBackground(mMonthBtnSelectedBackground);
                mMonthButton3.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorEventHistoryMonthSelected));
                break;

            default:
                break;
        }
    }

    /**
     * Loads the given month after a pull; unlike a month-button load, mCurrentMonth is changed at
     * once, before the result arrives.
     */
    private void selectMonth(final int month) {
        mCurrentMonth = month;
        final long startTimestamp = new Date().getTime();

        MonthInfo info = mMonthInfoList.get(month);
        getEvent(info.year, info.month, new EventHistoryResultListener() {
            @Override
            public void onComplete(List<Event> events) {
                long duration = new Date().getTime() - startTimestamp;
                // Same minimum indicator time as in monthButtonClicked: a reply after 400 ms is
                // applied after another 600 ms.
                if (duration < MIN_LOADING_DURATION) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mIsFragmentPaused) {
                                return;
                            }
                            mListView.onRefreshComplete();
                            updateButtonUi(month);
                            mAdapter.setEventList(insertTimeStamp(events));
                            mMonthButtonClicked = false;
                            // Jumps back to the top so the new month is shown from its first row.
                            mListView.setSelection(0);
                        }
                    }, (int) (MIN_LOADING_DURATION - duration));
                } else {
                    mListView.onRefreshComplete();
                    updateButtonUi(month);
                    mAdapter.setEventList(insertTimeStamp(events));
                    mMonthButtonClicked = false;
                    mListView.setSelection(0);
                }
            }
        });
    }

    /**
     * Builds three entries, newest first: index 0 is this month and each next entry is one month
     * earlier.
     */
    private void initMonthList() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
        for(int i=0; i<NUM_OF_MONTH; ++i) {
            MonthInfo info = new MonthInfo();
            info.monthString = format.format(calendar.getTime()).toUpperCase();
            // Calendar months start at 0, so 1 is added to give the 1-based month that getEvent
            // and the file names use.
            info.month = calendar.get(Calendar.MONTH) + 1;
            info.year = calendar.get(Calendar.YEAR);
            mMonthInfoList.add(info);
            // Calendar.add also changes the year, so if the current month is January the next
            // entry is December of the year before.
            calendar.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Returns a new list with a null put before the first event of each day, so events on days A,
     * A, B give [null, A1, A2, null, B1]; same-day events are grouped only when they are next to
     * each other in the input.
     */
    protected List<Event> insertTimeStamp(List<Event> list) {
        // A null list, as passed after a failed load, stays null.
        if (list == null) {
            return null;
        }
        List<Event> result = new ArrayList<>();
        Date prevDate = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Event event = list.get(i);
            Date currentDate = new Date(event.getTime());
            // prevDate is the date of the first event in the current day group; a new null is
            // added only when the calendar day changes.
            if (prevDate == null || isSameDay(prevDate, currentDate) == false) {
                result.add(null);
                prevDate = currentDate;
            }
            result.add(event);
        }
        // The input list is emptied, so callers must use only the returned list.
        list.clear();
        return result;
    }

    /**
     * Two dates count as the same day when their year, month and day, formatted in the default
     * time zone, are equal.
     */
    private boolean isSameDay(Date date1, Date date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String dateString1 = format.format(date1);
        String dateString2 = format.format(date2);
        if (!dateString1.equals(dateString2)) {
            return false;
        }
        return true;
    }

    /**
     * True when year and the 1-based month match the current date; such a month can still gain
     * events, so it is neither cached nor read from a file.
     */
    private boolean isCurrentMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.YEAR) == year &&
                c.get(Calendar.MONTH) + 1 == month) {
            return true;
        }
        return false;
    }

    /**
     * Requests the events from the first instant of the month to the first instant of the next
     * month and gives the listener the event list on success or null on any failure.
     */
    private void getEvent(final int year, final int month, final EventHistoryResultListener listener) {
        // Asks the earlier request, if any, to cancel, so the most recent call is the one that
        // hands back results.
        if (mServerCallHandler != null) {
            mServerCallHandler.cancel();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
            json.put("year", year);
            json.put("startTimestamp", Util.getStartOfMonth(year, month));
            json.put("endTimestamp", Util.getStartOfNextMonth(year, month));
        } catch (JSONException e) {
            // do nothing
        }

        mServerCallHandler = RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().getEventHistory(), json, new RestResult(GetEventHistoryResponse.class) {
            @Override
            public void postResult(Object obj, Throwable e) {
                // While paused the result is dropped and the listener is not called, which also
                // stops a downloadAll chain midway.
                if(mIsFragmentPaused) {
                    return;
                }

                if (obj != null) {
                    GetEventHistoryResponse response = (GetEventHistoryResponse)obj;
                    if (response.isSuccess()) {
                        // Only a successful reply is written to a file.
                        save(response, year, month);
                        if (listener != null) {
                            listener.onComplete(response.getAllEvents());
                            return;
                        }
                    } else {
                        ToastUtil.showToast(response.getErrorMessage());
                        EasLogger.e(TAG, "getEventHistory failed. errCode=" + response.getErrorCode() + ", errMsg=" + response.getErrorMessage());
                    }
                } else {
                    Util.logException(TAG, e, "getEventHistory failed");
                }

                // An error reply and a failed call both end here, so the listener always gets an
                // answer unless the fragment is paused.
                if (listener != null) {
                    listener.onComplete(null);
                }
            }
        });
    }

    private void initListViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions count one leading row before the adapter's first item, so
                // one is subtracted; null day-marker rows and events without details open nothing.
                int itemPosition = position - 1;
                if (mAdapter.getCount() != 0 && itemPosition < mAdapter.getCount()) {
                    Event event = (Event)mAdapter.getItem(itemPosition);
                    if (event != null && event.hasDetail()) {
                        showEventDetail(event);
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a month-button load is running, a pull is ignored.
                if (mMonthButtonClicked) {
                    return;
                }

                // A pull down moves toward newer months: from the current or previous month it
                // loads the current month, and from the month before it goes to the previous month
                // when its button is enabled, otherwise to the current month.
                switch (mCurrentMonth) {
                    case CURRENT_MONTH:
                    case PREVIOUS_MONTH:
                        selectMonth(CURRENT_MONTH);
                        break;
                    case MONTH_BEFORE:
                        if (mMonthButton2.isClickable()) {
                            selectMonth(PREVIOUS_MONTH);
                        } else {
                            selectMonth(CURRENT_MONTH);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mMonthButtonClicked) {
                    return;
                }

                // A pull up moves toward older months, skipping months whose buttons are not
                // clickable; when no older month is available it reloads the month now shown.
                switch (mCurrentMonth) {
                    case CURRENT_MONTH:
                        if (mMonthButton2.isClickable()) {
                            selectMonth(PREVIOUS_MONTH);
                        } else if (mMonthButton3.isClickable()) {
                            selectMonth(MONTH_BEFORE);
                        } else {
                            selectMonth(mCurrentMonth);
                        }
                        break;
                    case PREVIOUS_MONTH:
                    case MONTH_BEFORE:
                        if (mMonthButton3.isClickable()) {
                            selectMonth(MONTH_BEFORE);
                        } else {
                            selectMonth(mCurrentMonth);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // Scrolling is blocked while a refresh runs, and the pull labels are set to empty strings
        // so the indicator shows no text.
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.setShowIndicator(false);

        ILoadingLayout layout = mListView.getLoadingLayoutProxy();
        layout.setPullLabel("");
        layout.setRefreshingLabel("");
        layout.setReleaseLabel("");
    }

    /**
     * Reads a cached month from its per-panel file; it gives null for the current month, for a
     * missing file or for a read error, and an empty list when the file holds no events.
     */
    private List<Event> load(int year, int month) {
        if (isCurrentMonth(year,month)) {
            return null;
        }

        int panelId = EasCfg.getUserCfg().readInt("active_panel", -1);
        // File names join the year, the two-digit month and the active panel id, so each panel has
        // its own cache file for each month.
        String fileName = String.format(Locale.ENGLISH, "event_%4d%02d_%d.dat", year, month, panelId);
        String path = getActivity().getFilesDir() + "/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                GetEventHistoryResponse obj = mapper.readValue(file, GetEventHistoryResponse.class);
                if (obj.getAllEvents() == null || obj.getAllEvents().isEmpty()) {
                    return new ArrayList<Event>();
                }
                return obj.getAllEvents();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Caches a successful reply for a past month in app storage; the current month is never
     * written.
     */
    private void save(GetEventHistoryResponse response, int year, int month) {
        if (isCurrentMonth(year,month)) {
            return;
        }

        // cleanup
        cleanUpOldHistory();

        int panelId = EasCfg.getUserCfg().readInt("active_panel", -1);
        String fileName = String.format(Locale.ENGLISH, "event_%4d%02d_%d.dat", year, month, panelId);
        String path = getActivity().getFilesDir() + "/" + fileName;
        File file = new File(path);
        // An existing file is left untouched, so the first saved reply for a month and panel is
        // kept.
        if (file.exists() == false) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                mapper.writeValue(file, response);
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Deletes cache files whose month is more than three months away from today; a file three
     * months back gives a distance of 3 and is kept, one four months back gives 4 and is deleted.
     */
    private void cleanUpOldHistory() {
        File f = getActivity().getFilesDir();
        for (File file : f.listFiles()) {
            String fn = file.getName();
            // Only files named like the cache files are looked at; other files in the same folder
            // are left alone.
            if (fn.startsWith("event_") && fn.endsWith(".dat")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
                    // Characters 6 to 11 hold the year and month right after the "event_" prefix;
                    // a name whose month cannot be parsed is deleted as well.
                    Date date = format.parse(fn.substring(6, 12));
                    Date now = new Date();
                    // Each date becomes a count of months, year times 12 plus month, and the
                    // distance between the two counts is compared with 3.
                    if (Math.abs((now.getYear()*12+now.getMonth())- (date.getYear()*12+date.getMonth())) > 3) {
                        EasLogger.i(TAG, "delete old event file - " + file.getName());
                        file.delete();
                    }
                } catch (ParseException e) {
                    EasLogger.i(TAG, "delete unknown file - " + file.getName());
                    file.delete();
                }
            }
        }
    }

    /**
     * Loads the three months in a chain, oldest first, each request starting inside the callback
     * of the one before, so only one is ever running.
     */
    private void downloadAll() {
        mListView.setRefreshing();
        MonthInfo info = mMonthInfoList.get(2);
        getEvent(info.year, info.month, new EventHistoryResultListener() {
            @Override
            public void onComplete(List<Event> events) {
                // A month that returned nothing, or whose load failed, does not get its button
                // enabled here; a month with events gets its button made clickable.
                if (events == null || events.isEmpty()) {
                    disableButton(2);
                } else {
                    mMonthButton3.setClickable(true);
                }

                MonthInfo info = mMonthInfoList.get(1);
                getEvent(info.year, info.month, new EventHistoryResultListener() {
                    @Override
                    public void onComplete(List<Event> events) {
                        if (events == null || events.isEmpty()) {
                            disableButton(1);
                        } else {
                            mMonthButton2.setClickable(true);
                        }

                        MonthInfo info = mMonthInfoList.get(0);
                        getEvent(info.year, info.month, new EventHistoryResultListener() {
                            @Override
                            public void onComplete(List<Event> events) {
                                // The list is filled and the first button highlighted only when
                                // the current month has events; otherwise the list keeps what it
                                // had.
                                if (events == null || events.isEmpty()) {
                                    disableButton(0);
                                } else {
                                    mAdapter.setEventList(insertTimeStamp(events));
                                    updateButtonUi(0);
                                    mCurrentMonth = 0;
                                    mMonthButton1.setClickable(true);
                                }
                                // The indicator is ended and the chain marked done whatever the
                                // result of the last step, so onResume will not start it again.
                                mListView.onRefreshComplete();
                                isDataDownloadedOnce = true;
                            }
                        });
                    }
                });
            }
        });
    }

    private void disableButton(int i) {
    }

    /**
     * One month shown by a button: its 1-based month, its year and its upper-case short name in
     * the default locale.
     */
    private class MonthInfo {
        int month;
        String monthString;
        int year;

        private MonthInfo() {
        }

        public String toString() {
            return (new StringBuilder()).append("MonthInfo{month=").append(month).append(", year=").append(year).append(", monthString='").append(monthString).append('\'').append('}').toString();
        }
    }

    /**
     * Receives the events of one month from getEvent, or null when the load failed.
     */
    private interface EventHistoryResultListener {
        void onComplete(List<Event> events);
    }

}
