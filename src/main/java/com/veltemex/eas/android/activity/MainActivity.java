/*
 * Hosts the app's three main screens in a horizontal pager: settings at page 0, security at 1 and
 * control at 2. Each page is a vertical pager of fragments, and the security page has a second
 * vertical page for the security more fragment. Two page-change listeners keep the three bottom
 * navigation icons in step with scrolling by swapping dark and white, active and inactive
 * drawables, and they forward pause and resume calls to the fragments through FragmentLifecycle.
 * mCurrentScreen and mIsSecurityMore are the shared state that both listeners and the click
 * handler read. Intents carrying a collapse_key are treated as notifications: they may switch the
 * active panel over REST and open security more, and then their extras are cleared.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.renderscript.RenderScript;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.device.DeviceManager;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.event.GetPanelListEvent;
import com.veltemex.eas.android.fragment.ControlFragment;
import com.veltemex.eas.android.fragment.SecurityFragment;
import com.veltemex.eas.android.fragment.SecurityMoreFragment;
import com.veltemex.eas.android.fragment.SettingsFragment;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.ui.EasVerticalViewPager;
import com.veltemex.eas.android.ui.FragmentLifecycle;
import com.veltemex.eas.android.ui.HorizontalViewPager;
import com.veltemex.eas.android.ui.adapter.HorizontalPagerAdapter;
import com.veltemex.eas.android.ui.adapter.VerticalPagerAdapter;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.RSBlurProcessor;
import com.veltemex.eas.android.util.ToastUtil;
import com.veltemex.eas.android.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "MainActivity";

    /**
     * Horizontal page indexes. onPageSelected compares the pager position with these directly, so
     * they must match the order in which onCreate adds the pages (settings, security, control).
     */
    public static final int SETTINGS_SCREEN = 0;
    public static final int SECURITY_SCREEN = 1;
    public static final int CONTROL_SCREEN = 2;

    /**
     * Vertical page indexes inside the security pager, matching the order of securityList in
     * onCreate.
     */
    private static final int SECURITY_SCREEN_VERTICAL = 0;
    private static final int SECURITY_MORE_SCREEN_VERTICAL = 1;
    
    /**
     * Title bar heights in dp, converted with Util.dip2px: the shorter one is used when no panel
     * name is shown, the taller one when the name line is visible.
     */
    private static final int TITLE_BAR_HEIGHT1 = 44;
    private static final int TITLE_BAR_HEIGHT2 = 52;

    private ImageView mBtnSettings;
    private ImageView mBtnSecurity;
    private ImageView mBtnControl;
    /**
     * Index of the last selected horizontal page. onPageSelected reads it as the old screen to
     * pause and only then overwrites it.
     */
    private int mCurrentScreen;

    private HorizontalViewPager mViewPager;
    private VerticalViewPager mPagerSecurity;
    private VerticalViewPager mPagerSettings;
    private VerticalViewPager mPagerControl;
    private PagerAdapter mPagerAdapter;
    /**
     * True while the security pager shows page 1. It chooses the up-arrow security icon and
     * decides which security fragment gets the pause and resume calls.
     */
    private boolean mIsSecurityMore;
	
	private SecurityMoreFragment mSecurityMoreFragment;
	private SecurityFragment mSecurityFragment;
	private SettingsFragment mSettingsFragment;
	private ControlFragment mControlFragment;

    /**
     * Icon drawables for the nav buttons, loaded once by initDrawableResources: dark (bl) and
     * white (wh) variants for each button, in active and inactive states, with up-arrow and
     * down-arrow forms of the active security icon. Every background change in the listeners picks
     * one of these.
     */
    private Drawable mDrawableSettingsDarkEnable;
	private Drawable mDrawableSettingsDarkDisable;
	private Drawable mDrawableSecurityDarkEnableUp;
	private Drawable mDrawableSecurityDarkEnableDown;
	private Drawable mDrawableSecurityDarkDisable;
	private Drawable mDrawableControlDarkEnable;
	private Drawable mDrawableControlDarkDisable;
	private Drawable mDrawableSettingsWhiteEnable;
	private Drawable mDrawableSettingsWhiteDisable;
	private Drawable mDrawableSecurityWhiteEnableUp;
	private Drawable mDrawableSecurityWhiteEnableDown;
	private Drawable mDrawableSecurityWhiteDisable;
	private Drawable mDrawableControlWhiteEnable;
	private Drawable mDrawableControlWhiteDisable;
    /**
     * Flag key put into SecurityFragment's arguments when the activity is opened from an
     * EventHistory notification.
     */
    public static final String KEY_FROM_NOTIFICATION = "from notification";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The credential fetch is delayed and the panel finder runs on its own thread, so neither
		// holds up the view setup below.
		getPanelCredential();
		startPanelFinderService();

        mViewPager = (HorizontalViewPager) findViewById(R.id.main_view_pager);

        // Pages collected here become the horizontal pager's pages in this order, which must stay
        // settings, security, control to match the screen constants.
        List<View> pages = new ArrayList<>();

        mPagerSettings = new VerticalViewPager(this);
        int idSettings = View.generateViewId();
        mPagerSettings.setId(idSettings);
        pages.add(mPagerSettings);

		mSettingsFragment = new SettingsFragment();
        List<Fragment> settingList = Arrays.asList(mSettingsFragment);
        VerticalPagerAdapter pagerAdapterSettings = new VerticalPagerAdapter(getSupportFragmentManager(), settingList);
        mPagerSettings.setAdapter(pagerAdapterSettings);

		mSecurityMoreFragment = new SecurityMoreFragment();
		mPagerSecurity = new EasVerticalViewPager(this);
        // The security pager's own listener recolours the nav icons during vertical scrolling, but
        // only while the horizontal pager is on the security screen.
        mPagerSecurity.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 0 with an offset means the main security page is being dragged toward
                // security more. Past 10 percent of the way the icons flip to white: offset 0.05
                // keeps dark icons, while 0.3 gives white ones.
                if(position==0 && mCurrentScreen==SECURITY_SCREEN){
                    if(positionOffset < 0.1){
                        mBtnSettings.setBackground(mDrawableSettingsDarkDisable);
    					mBtnControl.setBackground(mDrawableControlDarkDisable);
    					mBtnSecurity.setBackground(mIsSecurityMore ? mDrawableSecurityDarkEnableUp : mDrawableSecurityDarkEnableDown);
                    }else{
                        mBtnSettings.setBackground(mDrawableSettingsWhiteDisable);
                        mBtnControl.setBackground(mDrawableControlWhiteDisable);
                        mBtnSecurity.setBackground(mIsSecurityMore ? mDrawableSecurityWhiteEnableUp : mDrawableSecurityWhiteEnableDown);
                    }
                }
			}

			@Override
			public void onPageSelected(int position) {
				// Updated first so that the icon choices below, and later horizontal callbacks,
				// see the new vertical page.
				mIsSecurityMore = (position == SECURITY_MORE_SCREEN_VERTICAL);
				if (mCurrentScreen == SECURITY_SCREEN) {
					// Moving to security more: the icons turn white with the up arrow, and the
					// main security fragment is paused before the more fragment resumes.
					if (mIsSecurityMore) {
						mBtnSettings.setBackground(mDrawableSettingsWhiteDisable);
						mBtnControl.setBackground(mDrawableControlWhiteDisable);
						mBtnSecurity.setBackground(mIsSecurityMore ? mDrawableSecurityWhiteEnableUp : mDrawableSecurityWhiteEnableDown);
                        if (mSecurityFragment != null) {
                            mSecurityFragment.onPauseFragment();
                        }
                        if (mSecurityMoreFragment != null) {
                            mSecurityMoreFragment.onResumeFragment();
                        }
					} else {
						// Back on the main security page: subscribers are told through
						// onSecurityHomeEvent, the icons turn dark with the down arrow, and the
						// more fragment is paused before the main one resumes.
						EventBus.getDefault().post(new onSecurityHomeEvent());
						mBtnSettings.setBackground(mDrawableSettingsDarkDisable);
						mBtnControl.setBackground(mDrawableControlDarkDisable);
						mBtnSecurity.setBackground(mIsSecurityMore ? mDrawableSecurityDarkEnableUp : mDrawableSecurityDarkEnableDown);
						if (mSecurityMoreFragment != null) {
                            mSecurityMoreFragment.onPauseFragment();
                        }
                        if (mSecurityFragment != null) {
                            mSecurityFragment.onResumeFragment();
                        }
					}
				}

                // This runs whatever the horizontal screen is. Leaving page 1 therefore always
                // calls leave(), including when the horizontal listener resets this pager to page
                // 0 after the user settles on settings or control.
                if(!mIsSecurityMore) {
                    mSecurityMoreFragment.leave();
                }
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
        });
        int idSecurity = View.generateViewId();
        mPagerSecurity.setId(idSecurity);
        pages.add(mPagerSecurity);

		mSecurityFragment = new SecurityFragment();
        // List order sets the vertical positions: the main security fragment is page 0 and the
        // more fragment is page 1, matching SECURITY_SCREEN_VERTICAL and
        // SECURITY_MORE_SCREEN_VERTICAL.
        List<Fragment> securityList = Arrays.asList(mSecurityFragment, (Fragment)mSecurityMoreFragment);
        VerticalPagerAdapter pagerAdapterSecurity = new VerticalPagerAdapter(getSupportFragmentManager(), securityList);
        mPagerSecurity.setAdapter(pagerAdapterSecurity);

        // Launch extras reach SecurityFragment only when both area mode keys are present. Other
        // extras are left for the notification handling at the end of onCreate.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            String KEY_AREA1_MODE = "area1Mode";
            String KEY_AREA2_MODE = "area2Mode";
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(KEY_AREA1_MODE) && bundle.containsKey(KEY_AREA2_MODE)) {
                mSecurityFragment.setArguments(bundle);
            }
        }

        mPagerControl = new VerticalViewPager(this);
        int idControl = View.generateViewId();
        mPagerControl.setId(idControl);
        pages.add(mPagerControl);

		mControlFragment = new ControlFragment();
        List<Fragment> controlList = Arrays.asList(mControlFragment);
        VerticalPagerAdapter pagerAdapterControl = new VerticalPagerAdapter(getSupportFragmentManager(), controlList);
        mPagerControl.setAdapter(pagerAdapterControl);

        mPagerAdapter = new HorizontalPagerAdapter(pages);
        mViewPager.setAdapter((HorizontalPagerAdapter)mPagerAdapter);
        // Starts on the security screen without animation. The listener is added only afterwards,
        // so this first selection runs none of its icon or lifecycle code, and mCurrentScreen is
        // set by hand further down.
        mViewPager.setCurrentItem(1, false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // In onPageScrolled, position is the left page of the pair on screen, and offset 0
                // means that page is fully settled. Settling on settings (0) or control (2)
                // therefore resets the security pager to its main page, so returning to security
                // always starts there.
                if (!(position == 1) && (positionOffset == 0)) {
                    mPagerSecurity.setCurrentItem(0);
                }
                // Horizontal drags do not recolour the icons while security more is shown.
                if (!mIsSecurityMore) {
                    // Dragging between security (1) and control (2), the offset is the fraction
                    // moved toward control. Each icon flips from dark to white at its own
                    // threshold: control at 0.2, security at 0.5, settings at 0.8. At offset 0.6,
                    // control and security are white and settings is still dark. Only the button
                    // of mCurrentScreen uses its active form.
                    if (position == 1 ) {
                        //Security
                        if(positionOffset > 0.2) {
                            mBtnControl.setBackground(mCurrentScreen == CONTROL_SCREEN ? mDrawableControlWhiteEnable : mDrawableControlWhiteDisable);
                        }else{
                            mBtnControl.setBackground(mCurrentScreen == CONTROL_SCREEN ? mDrawableControlDarkEnable : mDrawableControlDarkDisable);
                        }

                        if(positionOffset > 0.8) {
                            mBtnSettings.setBackground(mDrawableSettingsWhiteDisable);
                        }else{
                            mBtnSettings.setBackground(mDrawableSettingsDarkDisable);
                        }

                        if(positionOffset > 0.5) {
                            mBtnSecurity.setBackground(mCurrentScreen == SECURITY_SCREEN ? mDrawableSecurityWhiteEnableDown : mDrawableSecurityWhiteDisable);
                        }else{
                            mBtnSecurity.setBackground(mCurrentScreen == SECURITY_SCREEN ? mDrawableSecurityDarkEnableDown : mDrawableSecurityDarkDisable);
                        }
                    }

                    // Dragging between settings (0) and security (1), an offset near 1 means
                    // security is almost fully shown, so the thresholds run the other way. Below
                    // 0.8 settings is white, below 0.2 control is white, and below 0.5 security is
                    // white. At offset 0.3, settings and security are white and control is dark.
                    if (position == 0) {
                        //setting
                        if(positionOffset < 0.8) {
                            mBtnSettings.setBackground(mCurrentScreen == SETTINGS_SCREEN ? mDrawableSettingsWhiteEnable : mDrawableSettingsWhiteDisable);
                        }else{
                            mBtnSettings.setBackground(mCurrentScreen == SETTINGS_SCREEN ? mDrawableSettingsDarkEnable : mDrawableSettingsDarkDisable);
                        }

                        if(positionOffset < 0.2) {
                            mBtnControl.setBackground(mDrawableControlWhiteDisable);
                        }else{
                            mBtnControl.setBackground(mDrawableControlDarkDisable);
                        }

                        if(positionOffset < 0.5) {
                            mBtnSecurity.setBackground(mCurrentScreen == SECURITY_SCREEN ? mDrawableSecurityWhiteEnableDown : mDrawableSecurityWhiteDisable);
                        }else{
                            mBtnSecurity.setBackground(mCurrentScreen == SECURITY_SCREEN ? mDrawableSecurityDarkEnableDown : mDrawableSecurityDarkDisable);
                        }
                    }
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Button enabled states are set first from the new position. The switch then
				// pauses the fragment of the old screen, because mCurrentScreen still holds it
				// until the last line of this method. Moving that assignment earlier would pause
				// the newly shown fragment instead.
				changeNavButtonsStatus(position);
				switch (mCurrentScreen){
					case SETTINGS_SCREEN:
						if (mSettingsFragment != null) {
							mSettingsFragment.onPauseFragment();
						}
						break;
					case SECURITY_SCREEN:
                        // On the security screen, the fragment paused is whichever vertical page
                        // was showing.
                        FragmentLifecycle lifecycle = mIsSecurityMore ? mSecurityMoreFragment : mSecurityFragment;
                        if (lifecycle != null) {
						    lifecycle.onPauseFragment();
                        }
						break;
					case CONTROL_SCREEN:
						if (mControlFragment != null) {
							mControlFragment.onPauseFragment();
						}
						break;
				}
				// On arriving at security, the main page announces itself with
				// onSecurityHomeEvent. All icons are dark, except that the security icon takes the
				// white up-arrow form when security more is shown.
				if (position == SECURITY_SCREEN) {
					if (!mIsSecurityMore) {
						EventBus.getDefault().post(new onSecurityHomeEvent());
					}
					mBtnSecurity.setBackground(mIsSecurityMore ? mDrawableSecurityWhiteEnableUp : mDrawableSecurityDarkEnableDown);
					mBtnControl.setBackground(mDrawableControlDarkDisable);
					mBtnSettings.setBackground(mDrawableSettingsDarkDisable);
                    FragmentLifecycle lifecycle = mIsSecurityMore ? mSecurityMoreFragment : mSecurityFragment;
                    if (lifecycle != null) {
                        lifecycle.onResumeFragment();
                    }
				} else if (position == CONTROL_SCREEN) {
					if (mControlFragment != null) {
						mControlFragment.onResumeFragment();
					}
					mBtnControl.setBackground(mDrawableControlWhiteEnable);
					mBtnSettings.setBackground(mDrawableSettingsWhiteDisable);
					mBtnSecurity.setBackground(mDrawableSecurityWhiteDisable);
				} else {
					if (mSettingsFragment != null) {
						mSettingsFragment.onResumeFragment();
					}
					mBtnSettings.setBackground(mDrawableSettingsWhiteEnable);
					mBtnControl.setBackground(mDrawableControlWhiteDisable);
					mBtnSecurity.setBackground(mDrawableSecurityWhiteDisable);
				}
				mCurrentScreen = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
        });

		mBtnSettings = (ImageView) findViewById(R.id.btn_setting);
		mBtnSecurity = (ImageView) findViewById(R.id.btn_security);
		mBtnControl = (ImageView) findViewById(R.id.btn_control);
		mBtnSettings.setOnClickListener(this);
		mBtnSecurity.setOnClickListener(this);
		mBtnControl.setOnClickListener(this);
		// The drawables are loaded here, before any scroll or click can pass them to
		// setBackground.
		initDrawableResources();
        mCurrentScreen = SECURITY_SCREEN;

        // When no per-user config is loaded but the shared config records a login, the user config
        // is rebuilt from the stored user name.
        EasCfg easCfg = EasCfg.getUserCfg();
        if (easCfg == null) {
            EasCfg prefs = EasCfg.getEasCfg();
            boolean isLogined = prefs.readBoolean("logined", false);
            if (isLogined) {
                String userName = prefs.readString("user_name", "");
                EasCfg.initUserCfg(userName);
            }
        }
        // An EventHistory notification opens security more. Its extras go to SecurityMoreFragment,
        // and SecurityFragment gets KEY_FROM_NOTIFICATION set to true merged with its existing
        // arguments. putAll runs after the flag is set, so an existing argument with the same key
        // replaces it.
        if (isFromNotification()) {
            String handler = getIntent().getExtras().get("handler") != null ? (String) getIntent().getExtras().get("handler") : "";
            if (handler.equalsIgnoreCase("EventHistory")) {
                mSecurityMoreFragment.setArguments(getIntent().getExtras());
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_FROM_NOTIFICATION, true);
                Bundle bundleSecurityfragment = mSecurityFragment.getArguments();
                if (bundleSecurityfragment != null) {
                    bundle.putAll(bundleSecurityfragment);
                }
                mSecurityFragment.setArguments(bundle);
                switchPanelByNotification();
            }
        }
    }

    /**
     * Makes the panel named by the notification the active one before showing security more.
     * panelId is parsed from a string extra and compared with the stored active_panel, which
     * defaults to -1. A POST with the access token and the id is sent only when the two differ.
     * The local active_panel is updated only on a successful response; a failed or missing
     * response is logged and shown as a toast.
     */
    private void switchPanelByNotification() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            switchToSecurityMore();
            return;
        }
        final int panelId = Integer.valueOf(extras.getString("panelId"));
        if (panelId != EasCfg.getUserCfg().readInt("active_panel", -1)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", EasCfg.getUserCfg().readString("access token", ""));
                jsonObject.put("panelId", panelId);
            } catch (JSONException e) {

            }
            // switchToSecurityMore runs inside the callback rather than after the call, so the
            // screen changes only once the request has finished, whether it succeeded or not.
            RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().switchPanel(), jsonObject,
                    new RestResult(CommonResponse.class) {
                        @Override
                        public void postResult(Object response, Throwable error) {
                            CommonResponse result = (CommonResponse) response;
                            if (result != null) {
                                if (result.isSuccess()) {
                                    EasCfg.getUserCfg().writeInt("active_panel", panelId).apply();
                                } else {
                                    EasLogger.e(TAG, "switchPanel fails. error = " + result.getErrorMessage());
                                    ToastUtil.showToast(getString(R.string.switch_panel_fails));
                                }
                            } else {
                                EasLogger.e(TAG, "switchPanel fails due to network failure");
                                ToastUtil.showToast(getString(R.string.network_error));
                            }
                            switchToSecurityMore();
                        }
                    }
            );
        } else {
            switchToSecurityMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.checkShareTimeout();
        // Notification extras are removed so that a later resume does not treat this intent as a
        // notification again.
        if (isFromNotification()) {
            Set<String> keys = getIntent().getExtras().keySet();
            for (String key : keys) {
                getIntent().removeExtra(key);
            }
        }
        // This registration is paired with the unregistration in onPause, so onPanelListUpdated
        // runs only while this activity is resumed.
        registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both checks run on every stop, and each acts only when EasApplication reports the app as
        // being in the background.
        checkBackground();
        checkAutoLogin();
    }

    /**
     * Hides the main security fragment's views when the app goes to the background while the
     * security screen is selected.
     */
    private void checkBackground() {
        if (EasApplication.isAppAtBackground()) {
            if (mSecurityFragment != null && (mCurrentScreen == SECURITY_SCREEN)) {
                mSecurityFragment.hideAllViews();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    /**
     * Derives the visible screen from the pagers rather than from mCurrentScreen. On the security
     * page, the vertical pager's item picks main or more; any unexpected position falls back to
     * SecurityScreen.
     */
    public ScreenType getScreenType() {
        ScreenType type = ScreenType.SecurityScreen;

        int position = mViewPager.getCurrentItem();
        switch (position) {
            case 0:
                type = ScreenType.SettingScreen;
                break;

            case 1:
                type = mPagerSecurity.getCurrentItem() == 0 ? ScreenType.SecurityScreen : ScreenType.SecurityMoreScreen;
                break;

            case 2:
                type = ScreenType.ControlScreen;
                break;
        }

        return type;
    }

    public enum ScreenType {
        SecurityScreen,
        SecurityMoreScreen,
        SettingScreen,
        ControlScreen
    }
	
	/**
	 * Loads every nav icon once. ResourcesCompat with a null theme returns the plain resource
	 * drawables.
	 */
	private void initDrawableResources() {
		final Resources resources = getResources();

        mDrawableSettingsDarkEnable = ResourcesCompat.getDrawable(resources, R.drawable.nav_settings_bl_active, null);
		mDrawableSettingsDarkDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_settings_bl_inactive, null);
		mDrawableControlDarkEnable = ResourcesCompat.getDrawable(resources, R.drawable.nav_control_bl_active, null);
		mDrawableControlDarkDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_control_bl_inactive, null);

		mDrawableSettingsWhiteEnable = ResourcesCompat.getDrawable(resources, R.drawable.nav_settings_wh_active, null);
		mDrawableSettingsWhiteDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_settings_wh_inactive, null);
		mDrawableControlWhiteEnable = ResourcesCompat.getDrawable(resources, R.drawable.nav_control_wh_active, null);
		mDrawableControlWhiteDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_control_wh_inactive, null);

        //security, up arrow
        mDrawableSecurityDarkEnableUp = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_bl_active_uparrow, null);
        mDrawableSecurityWhiteEnableUp = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_wh_active_uparrow, null);

        //security, down arrow
        mDrawableSecurityDarkEnableDown = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_bl_active_downarrow, null);
        mDrawableSecurityWhiteEnableDown = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_wh_active_downarrow, null);

        mDrawableSecurityDarkDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_bl_inactive, null);
		mDrawableSecurityWhiteDisable = ResourcesCompat.getDrawable(resources, R.drawable.nav_security_wh_inactive, null);
	}
	
	@Override
	public void onClick(View v) {
		// Each button updates the enabled states first and then moves the horizontal pager. That
		// move fires onPageSelected, which sets the icons and makes the lifecycle calls.
		switch (v.getId()) {
			case R.id.btn_setting:
				changeNavButtonsStatus(SETTINGS_SCREEN);
				mViewPager.setCurrentItem(SETTINGS_SCREEN);
				break;
			case R.id.btn_security:
                changeNavButtonsStatus(SECURITY_SCREEN);
                int position = mViewPager.getCurrentItem();
                // Tapping security from another screen only returns to it. Tapping it while
                // already on security toggles the vertical pager between main (0) and more (1).
                if (position==SETTINGS_SCREEN || position==CONTROL_SCREEN) {
                    mViewPager.setCurrentItem(SECURITY_SCREEN);
                } else {
                    mPagerSecurity.setCurrentItem(mIsSecurityMore?0:1);
                }
				break;
			case R.id.btn_control:
				changeNavButtonsStatus(CONTROL_SCREEN);
				mViewPager.setCurrentItem(CONTROL_SCREEN);
				break;
			default:
				break;
		}
	}

    public SecurityMoreFragment getSecurityMoreFragment() {
        return mSecurityMoreFragment;
    }

    /**
     * Disables the button of the screen being shown so it cannot be tapped again. The security
     * case leaves the security button enabled because tapping it on that screen toggles the
     * vertical page; only enableNavButtons(false) disables it.
     */
    private void changeNavButtonsStatus(int position) {
		switch (position) {
			case SETTINGS_SCREEN:
				mBtnSecurity.setEnabled(true);
				mBtnControl.setEnabled(true);
				mBtnSettings.setEnabled(false);
				break;
			case SECURITY_SCREEN:
				mBtnControl.setEnabled(true);
				mBtnSettings.setEnabled(true);
				break;
			case CONTROL_SCREEN:
				mBtnSecurity.setEnabled(true);
				mBtnControl.setEnabled(false);
				mBtnSettings.setEnabled(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Turns swiping on or off for both the horizontal pager and the security pager. The cast holds
	 * because onCreate creates mPagerSecurity as an EasVerticalViewPager.
	 */
	public void setPaging(boolean enabled) {
		if (mViewPager != null) {
			mViewPager.setPaging(enabled);
            ((EasVerticalViewPager)mPagerSecurity).setPaging(enabled);
		}
	}

    /**
     * Empty marker event posted on the EventBus whenever the main security page becomes the shown
     * page.
     */
    public static class onSecurityHomeEvent {}

    private void getPanelCredential() {
        // Requests the cloud panel credential 3000 ms later on the Handler of the calling thread,
        // which is the main thread when called from onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PanelManager.getInstance().getCloudPanel().getPanelCredential(null);
            }
        }, 3000);
    }

    private void startPanelFinderService() {
        // Runs the panel finder on a new background thread so the call does not block onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PanelManager.getInstance().startPanelFinderService();
            }
        }).start();
    }

    /**
     * An intent counts as coming from a notification only when its extras contain collapse_key.
     * Missing extras return false.
     */
    private boolean isFromNotification() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("collapse_key")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The vertical page is set first, so mIsSecurityMore is already true when the horizontal
     * onPageSelected runs; that callback then resumes the more fragment and picks the up-arrow
     * icon. The extras are cleared last so this notification is not handled again.
     */
    private void switchToSecurityMore() {
        mPagerSecurity.setCurrentItem(1, false);
        mViewPager.setCurrentItem(SECURITY_SCREEN,false);
        changeNavButtonsStatus(SECURITY_SCREEN);
        clearIntentData();
    }

    /**
     * clear intent data. Note: the new notification intent may contain
     * "collapse_key", so it is needed to clear the data.
     */
    private void clearIntentData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                intent.removeExtra(key);
            }
        }
    }

    @Override
    protected void checkAutoLogin() {
        if (EasCfg.getUserCfg() != null) {
            long shareTimestamp = EasCfg.getUserCfg().readLong("share_timestamp", -1L);
            boolean autoLogin = EasCfg.getUserCfg().readBoolean("auto_login", true);
            if (shareTimestamp == -1 && !autoLogin && EasApplication.isAppAtBackground()) {
                Util.logout();
                finish();
            }
        }
    }

    /**
     * Switches the title bar between one line and two. A null or empty name gives the 44 dp bar
     * with the name hidden and the title not clickable; any other name gives the 52 dp bar with
     * the name shown and a clickable title. A null titleBar is ignored; otherwise it must be a
     * ViewGroup for the cast. beginDelayedTransition runs before the changes so that they animate.
     */
    private void updateTitleBarContent(View titleBar, String panelName) {
        if (titleBar == null) return;

        TransitionManager.beginDelayedTransition((ViewGroup) titleBar);

        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();

        TextView panelNameTextView = titleBar.findViewById(R.id.panel_name);
        View titleTextContainer = titleBar.findViewById(R.id.title_text_container);

        if (TextUtils.isEmpty(panelName)) {
            layoutParams.height = Util.dip2px(titleBar.getContext(), TITLE_BAR_HEIGHT1);
            panelNameTextView.setVisibility(View.GONE);
            titleTextContainer.setClickable(false);
        } else {
            layoutParams.height = Util.dip2px(titleBar.getContext(), TITLE_BAR_HEIGHT2);
            panelNameTextView.setVisibility(View.VISIBLE);
            panelNameTextView.setText(panelName);
            titleTextContainer.setClickable(true);
        }

        titleBar.setLayoutParams(layoutParams);
    }

    /**
     * The panel name is shown only when PanelManager reports more than one panel; otherwise null
     * selects the short bar.
     */
    public void updateTitleBar(View titleBar) {
        final PanelManager instance = PanelManager.getInstance();
        if (instance.hasMultiPanel()) {
            updateTitleBarContent(titleBar, instance.getActivePanel().getPanelName());
        } else {
            updateTitleBarContent(titleBar, null);
        }
    }

    /**
     * Captures the title bar as a bitmap, blurs it with RSBlurProcessor (arguments 25 and 1) and
     * stores it in PanelListActivity's static field before starting that activity. The title is
     * then made unclickable to stop a second open; updateTitleBarContent makes it clickable again
     * whenever it shows a name.
     */
    public void showPanelList(View titleBar) {
        PanelListActivity.sBackgroundBitmap = new RSBlurProcessor(RenderScript.create(getApplicationContext()))
                .blur(Util.getBitmapFromView(titleBar), 25, 1);
        Intent intent = new Intent(this, PanelListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_down_in_animation, R.anim.no_change_y);
        titleBar.findViewById(R.id.title_text_container).setClickable(false);
    }

    /**
     * Delivered on the main thread. Only the visible screen is refreshed: its title bar, plus the
     * user info, the device list or the control devices. The main security screen does nothing
     * here. updateTitleBarContent ignores a null view, but requireContext throws if the fragment
     * is not attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelListUpdated(GetPanelListEvent event) {
        final ScreenType screenType = getScreenType();

        switch (screenType) {
            case SettingScreen:
                updateTitleBar(mSettingsFragment.getView());
                mSettingsFragment.initUserInfo();
                break;

            case SecurityMoreScreen:
                View titleBar = mSecurityMoreFragment.getView();
                DeviceManager.getInstance().refreshDeviceList(mSecurityMoreFragment.requireContext());
                updateTitleBar(titleBar);
                break;

            case ControlScreen:
                updateTitleBar(mControlFragment.getView());
                mControlFragment.reloadControlDevice();
                break;

            case SecurityScreen:
                break;
        }
    }

    /**
     * Enables or disables all three buttons and swiping together, dimming the buttons to 20
     * percent opacity when disabled. Enabling turns every button on, including the current
     * screen's button that changeNavButtonsStatus had disabled.
     */
    public void enableNavButtons(boolean enable) {
        mBtnSecurity.setEnabled(enable);
        mBtnSettings.setEnabled(enable);
        mBtnControl.setEnabled(enable);

        mBtnSecurity.setAlpha(enable ? 1.0f : 0.2f);
        mBtnSettings.setAlpha(enable ? 1.0f : 0.2f);
        mBtnControl.setAlpha(enable ? 1.0f : 0.2f);

        setPaging(enable);
    }
}
