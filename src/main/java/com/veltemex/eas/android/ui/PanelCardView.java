/*
 * Renders one alarm panel as a card with its name, icon, one or two area arm-status rows and a
 * background chosen by mode, plus a delete button that a horizontal swipe reveals. setArmMode is
 * the entry point: it stores the CloudPanelInfo and picks the offline, single-status or two-area
 * layout. The two-area path reduces both area modes to a major and a minor mode for the
 * backgrounds. The switches map mode numbers to strings and drawables as 0 disarmed, 1 armed, 2
 * sleep arm, 3 alarm and 4 offline, and they treat -1 as missing. The delete click and the touch
 * handler both pass the stored panel info to the listener.
 */
package com.veltemex.eas.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.PanelCardViewInterface;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.panel.PanelInCloud;
import com.veltemex.eas.android.rest.entity.AreaMode;
import com.veltemex.eas.android.rest.entity.CloudPanelInfo;

public class PanelCardView extends ConstraintLayout {

    private static final boolean supportMultiArea = false;

    private static final String TAG = PanelCardView.class.getSimpleName();
    /**
     * ButterKnife.bind in initViews fills these fields through PanelCardView_ViewBinding, so every
     * constructor has set them before it returns. An id missing from view_panel fails at bind
     * time.
     */
    @BindView(R.id.panel_name)
    TextView mPanelName;
    @BindView(R.id.panel_icon_content)
    ImageView mPanelIcon;
    @BindView(R.id.major_arm_mode_status)
    TextView mMajorArmStatus;
    @BindView(R.id.minor_arm_mode_status)
    TextView mMinorArmStatus;
    @BindView(R.id.minor_arm_mode_bkg)
    View mMinorArmBackground;
    @BindView(R.id.major_container)
    View mMajorContainer;
    @BindView(R.id.minor_container)
    View mMinorContainer;
    @BindView(R.id.major_area_name)
    TextView mMajorAreaName;
    @BindView(R.id.minor_area_name)
    TextView mMinorAreaName;
    @BindView(R.id.panel_card_root_view)
    View mRootView;
    @BindView(R.id.background_img)
    ImageView mBackgroundImage;
    @BindView(R.id.content_container)
    View mContentContainer;
    @BindView(R.id.btn_delete)
    View mDelete;

    /**
     * setArmMode sets this, and it goes unchanged to the listener on delete and on tap. It is null
     * until setArmMode has run.
     */
    private CloudPanelInfo currentPanelInfo;
    /**
     * Only the (Context, PanelCardViewInterface) constructor sets this; the attribute-based
     * constructors leave it null. Both onClick and the tap branch of handleTouch call methods on
     * it.
     */
    private PanelCardViewInterface listener;

    public PanelCardView(Context context, PanelCardViewInterface panelCardViewInterface) {
        super(context);
        listener = panelCardViewInterface;
        initViews();
    }


    public PanelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PanelCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true adds view_panel's children to this card and returns the
        // card itself, which ButterKnife then searches for the annotated ids.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.view_panel, this, true));
        // The delete button starts collapsed, at width 0 and GONE, so a swipe grows it from
        // nothing. The cast is to ConstraintLayout.LayoutParams, so the button's parent must be a
        // ConstraintLayout.
        LayoutParams deleteParams = (LayoutParams) mDelete.getLayoutParams();
        deleteParams.width = 0;
        mDelete.setLayoutParams(deleteParams);
        mDelete.setVisibility(GONE);
    }

    /**
     * Offline is checked first. Then an alarm in any area forces mode 3. One area, or two areas
     * with equal modes, gives a single status, and two different modes give the two-row layout.
     * With a list of any other size nothing is redrawn, though currentPanelInfo is still replaced.
     * Example: two areas with modes 1 and 2 and no alarm reach setupPanelUIWithMultiStatus.
     */
    public void setArmMode(CloudPanelInfo panelInfo, boolean isSelectedForTablet) {
        currentPanelInfo = panelInfo;
        if (panelInfo.getOnline() == 0) {
            setupOfflineUI(isSelectedForTablet);
        } else if (panelInfo.getAreas().size() == 1) {
            AreaMode areaMode = panelInfo.getAreas().get(0);
            // An alarm outranks the arm mode, so an armed area that is in alarm shows status 3.
            if (PanelInCloud.isAlarm(areaMode.getAlarmStatus())) {
                setupPanelUIWithSingleStatus(3, isSelectedForTablet);
            } else {
                setupPanelUIWithSingleStatus(panelInfo.getAreas().get(0).getMode(), isSelectedForTablet);
            }
        } else if (panelInfo.getAreas().size() == 2) {
            AreaMode areaMode1 = panelInfo.getAreas().get(0);
            AreaMode areaMode2 = panelInfo.getAreas().get(1);
            if (PanelInCloud.isAlarm(areaMode1.getAlarmStatus()) || PanelInCloud.isAlarm(areaMode2.getAlarmStatus())) {
                setupPanelUIWithSingleStatus(3, isSelectedForTablet);
            } else {
                // Equal modes, such as 2 and 2, collapse to one row because a second row would
                // only repeat the first.
                if (areaMode1.getMode() == areaMode2.getMode()) {
                    setupPanelUIWithSingleStatus(areaMode1.getMode(), isSelectedForTablet);
                } else {
                    // The two-row path reads getArea1Mode and getArea2Mode, not the AreaMode
                    // entries compared here.
                    setupPanelUIWithMultiStatus(panelInfo, isSelectedForTablet);
                }
            }
        }
    }

    /**
     * Reduces the two area modes to the card's headline mode, favouring the most armed state.
     * Offline gives 4. When area 1 holds 0, 1 or 2, armed wins if either area is 1, then sleep arm
     * if either is 2, and otherwise disarmed. The values -1, 3 and 4 in area 1 pass through, and
     * any other value becomes -1. Example: area1 0 and area2 1 give 1; area1 2 and area2 0 give 2.
     */
    private int getMajorMode(CloudPanelInfo panelInfo) {
        int area1Mode = panelInfo.getArea1Mode();
        int area2Mode = panelInfo.getArea2Mode();
        if (panelInfo.getOnline() == 0) {
            return 4;
        }
        if (area1Mode != -1) {
            if (area1Mode == 0 || area1Mode == 1 || area1Mode == 2) {
                if (area1Mode == 1 || area2Mode == 1) {
                    area1Mode = 1;
                } else if (area1Mode == 2 || area2Mode == 2) {
                    area1Mode = 2;
                } else {
                    area1Mode = 0;
                }
            } else if (area1Mode != 3 && area1Mode != 4) {
                area1Mode = -1;
            }

        }
        return area1Mode;
    }

    /**
     * Paints the card background for the major mode. A tablet selection draws into
     * mBackgroundImage at full opacity with a 48dp minor strip. Otherwise the content container
     * carries the background at 0.7 opacity with a 52dp strip. Both targets are cleared first so a
     * drawable from the previous state never stays under the new one.
     */
    private void updateMajorBackground(CloudPanelInfo panelInfo, boolean isSelectedForTablet) {
        mBackgroundImage.setImageDrawable(null);
        mContentContainer.setBackground(null);
        // The cast needs the minor strip to sit in a RelativeLayout. The height is changed on this
        // object and then applied with setLayoutParams below.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMinorArmBackground.getLayoutParams();

        if (isSelectedForTablet) {
            mBackgroundImage.setAlpha(1.0f);
            // Converts 48dp to pixels for the current density and truncates the result; at density
            // 2.0 this gives 96 pixels.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        } else {
            mContentContainer.setAlpha(0.7f);
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        }
        mMinorArmBackground.setLayoutParams(layoutParams);
        // A result of -1 leaves both backgrounds empty and only logs. A value outside -1 to 4 also
        // leaves them empty, but it skips the log and still hides the minor row.
        int _majorArmStatus = getMajorMode(panelInfo);
        if (_majorArmStatus != -1) {
            switch (_majorArmStatus) {
                case 0:
                    if (isSelectedForTablet) {
                        mBackgroundImage.setImageResource(R.drawable.panel_disarmed_selected);
                    } else {
                        mContentContainer.setBackgroundResource(R.drawable.panel_disarmed_background);
                    }
                    break;
                case 1:
                    if (isSelectedForTablet) {
                        mBackgroundImage.setImageResource(R.drawable.panel_armed_selected);
                    } else {
                        mContentContainer.setBackgroundResource(R.drawable.panel_armed_background);

                    }
                    break;
                case 2:
                    if (isSelectedForTablet) {
                        mBackgroundImage.setImageResource(R.drawable.panel_sleep_armed_selected);
                    } else {
                        mContentContainer.setBackgroundResource(R.drawable.panel_sleep_armed_background);
                    }
                    break;
                case 3:
                    if (isSelectedForTablet) {
                        mBackgroundImage.setImageResource(R.drawable.panel_alarm_selected);
                    } else {
                        mContentContainer.setBackgroundResource(R.drawable.panel_status_alarm);
                    }
                    break;
                case 4:
                    if (isSelectedForTablet) {
                        mBackgroundImage.setImageResource(R.drawable.panel_offline_selected);
                    } else {
                        mContentContainer.setBackgroundResource(R.drawable.panel_offline_background);
                    }
                    break;
            }

            // Hides the minor row. setupPanelUIWithMultiStatus then calls updateMinorBackground,
            // which shows the row again when the minor mode has a drawable.
            mMinorContainer.setVisibility(View.GONE);
        } else {
            EasLogger.e(TAG, "major arm mode status can't be empty");
        }

    }

    /**
     * Does the same reduction as getMajorMode for the second row, but favours the least armed
     * state. When area 2 holds 0, 1 or 2, disarmed wins if either area is 0, then sleep arm if
     * either is 2, and otherwise armed. Example: area1 0 and area2 1 give 0, so that pair shows
     * armed on the major row and disarmed on the minor row.
     */
    private int getMinorMode(CloudPanelInfo panelInfo) {
        int area1Mode = panelInfo.getArea1Mode();
        int area2Mode = panelInfo.getArea2Mode();
        if (panelInfo.getOnline() == 0) {
            return 4;
        }
        if (area2Mode != -1) {
            if (area2Mode == 0 || area2Mode == 1 || area2Mode == 2) {
                if (area1Mode == 0 || area2Mode == 0) {
                    area2Mode = 0;
                } else if (area1Mode == 2 || area2Mode == 2) {
                    area2Mode = 2;
                } else {
                    area2Mode = 1;
                }
            } else if (area2Mode != 3 && area2Mode != 4) {
                area2Mode = -1;
            }
        }
        return area2Mode;
    }

    private void updateMinorBackground(CloudPanelInfo panelInfo) {
        int _minorArmStatus = getMinorMode(panelInfo);
        int _resID;
        // Mode 3 reuses the armed minor drawable. Offline 4, -1 and any other value hide the whole
        // minor row and return before the visibility calls below.
        switch (_minorArmStatus) {
            case 0:
                _resID = R.drawable.panel_disarmed_background_minor;
                break;
            case 1:
                _resID = R.drawable.panel_armed_background_minor;
                break;
            case 2:
                _resID = R.drawable.panel_sleep_armed_background_minor;
                break;
            case 3:
                _resID = R.drawable.panel_armed_background_minor;
                break;
            default:
                mMinorContainer.setVisibility(View.GONE);
                mMinorArmBackground.setVisibility(View.GONE);
                return;
        }
        mMinorContainer.setVisibility(View.VISIBLE);
        mMinorArmBackground.setVisibility(View.VISIBLE);
        mMinorArmBackground.setBackground(ResourcesCompat.getDrawable(
                getContext().getResources(),
                _resID,
                null));
    }

    /**
     * Glide fetches the URL asynchronously and center-crops the result into mPanelIcon.
     */
    public void setIconURL(String headURL) {
        Glide.with(getContext())
                .load(headURL)
                .centerCrop()
                .into(mPanelIcon);
    }

    public void setPanelName(String panelName) {
        mPanelName.setText(panelName);
    }

    /**
     * Clears both backgrounds, sizes the minor strip the same way as updateMajorBackground, shows
     * the offline status with no area name, and hides the minor row.
     */
    private void setupOfflineUI(boolean isSelectedForTablet) {
        mBackgroundImage.setImageDrawable(null);
        mContentContainer.setBackground(null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMinorArmBackground.getLayoutParams();
        if (isSelectedForTablet) {
            mBackgroundImage.setAlpha(1.0f);
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        } else {
            mContentContainer.setAlpha(0.7f);
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        }

        final String status = getContext().getString(R.string.status_offline);
        mMajorAreaName.setText("");
        mMajorArmStatus.setText(status);
        if (isSelectedForTablet) {
            mBackgroundImage.setImageResource(R.drawable.panel_offline_selected);
        } else {
            mContentContainer.setBackgroundResource(R.drawable.panel_offline_background);

        }
        mMinorAreaName.setText("");
        mMinorArmStatus.setText("");
        mMinorArmBackground.setVisibility(View.GONE);
        mMinorContainer.setVisibility(View.GONE);
        // This offline layout attaches the swipe-to-delete handler to the content container.
        mContentContainer.setOnTouchListener(handleTouch);
    }

    /**
     * Draws one status row for the given mode. Status text exists only for modes 0 to 3, so mode 4
     * gets the offline drawable with an empty status, and -1 gets no drawable and a log entry. The
     * area names and the minor row are cleared because one row stands for the whole panel.
     */
    private void setupPanelUIWithSingleStatus(int armReadyMode, boolean isSelectedForTablet) {
        String statusString = "";
        switch (armReadyMode) {
            case 0:
                statusString = getContext().getString(R.string.status_disarmed);
                break;
            case 1:
                statusString = getContext().getString(R.string.status_armed);
                break;
            case 2:
                statusString = getContext().getString(R.string.status_sleep_arm);
                break;
            case 3:
                statusString = getContext().getString(R.string.status_alarm);
                break;
        }
        mMajorAreaName.setText("");
        mMajorArmStatus.setText(statusString);

        mBackgroundImage.setImageDrawable(null);
        mContentContainer.setBackground(null);
        switch (armReadyMode) {
            case -1:
                EasLogger.e(TAG, "major arm mode status can't be empty");
                break;
            case 0:
                if (isSelectedForTablet) {
                    mBackgroundImage.setImageResource(R.drawable.panel_disarmed_selected);
                } else {
                    mContentContainer.setBackgroundResource(R.drawable.panel_disarmed_background);
                }
                break;
            case 1:
                if (isSelectedForTablet) {
                    mBackgroundImage.setImageResource(R.drawable.panel_armed_selected);
                } else {
                    mContentContainer.setBackgroundResource(R.drawable.panel_armed_background);

                }
                break;
            case 2:
                if (isSelectedForTablet) {
                    mBackgroundImage.setImageResource(R.drawable.panel_sleep_armed_selected);
                } else {
                    mContentContainer.setBackgroundResource(R.drawable.panel_sleep_armed_background);
                }
                break;
            case 3:
                if (isSelectedForTablet) {
                    mBackgroundImage.setImageResource(R.drawable.panel_alarm_selected);
                } else {
                    mContentContainer.setBackgroundResource(R.drawable.panel_status_alarm);
                }
                break;
            case 4:
                if (isSelectedForTablet) {
                    mBackgroundImage.setImageResource(R.drawable.panel_offline_selected);
                } else {
                    mContentContainer.setBackgroundResource(R.drawable.panel_offline_background);
                }
                break;
        }

        mMinorAreaName.setText("");
        mMinorArmStatus.setText("");

        mMinorArmBackground.setVisibility(View.GONE);
        mMinorContainer.setVisibility(View.GONE);
    }

    /**
     * Each row shows its area name and the status text for that area's own mode. The backgrounds
     * use the combined modes from getMajorMode and getMinorMode.
     */
    private void setupPanelUIWithMultiStatus(CloudPanelInfo panelInfo, boolean isSelectedForTablet) {
        int majorStatus = panelInfo.getArea1Mode();
        String statusString = "";
        switch (majorStatus) {
            case 0:
                statusString = getContext().getString(R.string.status_disarmed);
                break;
            case 1:
                statusString = getContext().getString(R.string.status_armed);
                break;
            case 2:
                statusString = getContext().getString(R.string.status_sleep_arm);
                break;
            case 3:
                statusString = getContext().getString(R.string.status_alarm);
                break;
        }
        // Sentence-cases the name, so "LIVING room" becomes "Living room". An empty area name
        // is shown as is.
        mMajorAreaName.setText(toSentenceCase(panelInfo.getArea1Name()));
        // Capitalises only the first letter, so a status such as "ARMED" is shown as "Armed". A
        // mode outside 0 to 3 leaves the status empty, and substring(0, 1) then throws
        // StringIndexOutOfBoundsException.
        mMajorArmStatus.setText(statusString.substring(0, 1).toUpperCase() + statusString.substring(1).toLowerCase());
        int minorStatus = panelInfo.getArea2Mode();
        statusString = "";
        switch (minorStatus) {
            case 0:
                statusString = getContext().getString(R.string.status_disarmed);
                break;
            case 1:
                statusString = getContext().getString(R.string.status_armed);
                break;
            case 2:
                statusString = getContext().getString(R.string.status_sleep_arm);
                break;
            case 3:
                statusString = getContext().getString(R.string.status_alarm);
                break;
        }
        mMinorAreaName.setText(toSentenceCase(panelInfo.getArea2Name()));
        mMinorArmStatus.setText(statusString.substring(0, 1).toUpperCase() + statusString.substring(1).toLowerCase());
        // The major background must come first because it hides the minor row, and
        // updateMinorBackground shows that row again afterwards.
        updateMajorBackground(panelInfo, isSelectedForTablet);
        updateMinorBackground(panelInfo);
    }

    /**
     * A null name throws NullPointerException at isEmpty.
     */
    private static String toSentenceCase(String name) {
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    /**
     * PanelCardView_ViewBinding wires this through its debouncing listener. It hands the panel
     * last given to setArmMode to the listener's deleteItem.
     */
    @OnClick(R.id.btn_delete)
    public void onClick(final View view) {
        listener.deleteItem(currentPanelInfo);
    }

    /**
     * Holds the raw screen X of the last ACTION_DOWN, which each MOVE event measures against.
     */
    private int startX;
    /**
     * Becomes true once the finger is at least 5 pixels from startX, and decides between tap and
     * swipe on release.
     */
    private boolean isMoving;
    /**
     * Sets the largest delete button width in pixels, because it is written straight into
     * LayoutParams.width. Half of it, 50, is the snap point on release.
     */
    public static final int maxDeleteButtonWidth = 100;
    /**
     * Returns true to keep receiving the gesture; only a tap returns false, after the listener has
     * been called.
     */
    private OnTouchListener handleTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen positions, so the card's own layout position does
                    // not affect them.
                    startX = (int) event.getRawX();
                    isMoving = false;
                    Log.i("TAG", "touched down");
                    break;
                case MotionEvent.ACTION_MOVE:
                    LayoutParams deleteParams = (LayoutParams) mDelete.getLayoutParams();
                    // Update the width of the delete button based on the movement
                    int currentX = (int) event.getRawX();
                    // deltaX is positive when the finger moves left. Because startX is kept from
                    // ACTION_DOWN, each MOVE adds the whole distance since the touch began.
                    // Example: with width 1 and the finger down at 300, moves to 290 and then 280
                    // add 10 and then 20, giving widths 11 and 31.
                    int deltaX = startX - currentX;

                    // Moves under 5 pixels change nothing, and a finger drifting back near startX
                    // sets isMoving to false again.
                    isMoving = Math.abs(deltaX) >= 5;

                    if(isMoving) {
                        mDelete.setVisibility(View.VISIBLE);
                        Log.i("TAG", "moving: (" + deltaX + ")");
                        int newWidth = deltaX + deleteParams.width;
                        Log.i("TAG", "newWidth: (" + newWidth + ")");

                        // Growth stops at maxDeleteButtonWidth, and shrinking stops at 1 pixel.
                        if (deltaX > 0) {
                            newWidth = Math.min(newWidth, maxDeleteButtonWidth);
                        } else {
                            newWidth = Math.max(newWidth, 1);
                        }
                        // A width of 1 pixel or less counts as closed, so the button is hidden and
                        // held at 1.
                        if (newWidth <= 1) {
                            deleteParams.width = 1;
                            mDelete.setVisibility(GONE);

                        } else {
                            deleteParams.width = newWidth;
                            mDelete.setVisibility(View.VISIBLE);
                        }

                        mDelete.setLayoutParams(deleteParams);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                // Cancel and every other action are handled like a finger lift, except that a
                // cancel is never treated as a tap.
                default:
                    Log.i("TAG", "touched up");
                    // No movement and no cancel means a tap. The delete button is hidden,
                    // onclickAdapter receives this panel's info, and returning false leaves the
                    // event unconsumed.
                    if (!isMoving && event.getAction() != MotionEvent.ACTION_CANCEL) {
                        mDelete.setVisibility(GONE);
                        Log.i("TAG", "CLICK");
                        Log.i("TAG", "PARENT View: " + getParent());
                        listener.onclickAdapter(currentPanelInfo);
                        return false;
                    }else{
                        deleteParams = (LayoutParams) mDelete.getLayoutParams();
                        // Snaps the button fully open or closed. Below 50 pixels it collapses to 1
                        // pixel and hides; from 50 up it opens to 100. For example, 49 closes and
                        // 60 opens.
                        if (deleteParams.width < (maxDeleteButtonWidth / 2)) {
                            deleteParams.width = 1;
                            mDelete.setVisibility(GONE);
                        } else {
                            deleteParams.width = maxDeleteButtonWidth;
                            mDelete.setVisibility(View.VISIBLE);
                        }
                        mDelete.setLayoutParams(deleteParams);
                    }
                    break;
            }
            return true;
        }
    };
}
