/*
 * Application subclass that publishes its own instance and context through static fields and
 * starts the app's services when the process starts. The constructor stores the instance so
 * getInstance() works before onCreate, which DeviceIconManager relies on for its assets and files
 * folder. onCreate then sets up encryption, fonts and logging, reports the messaging token,
 * creates notification channels, registers a network receiver and starts icon loading. It also
 * holds an in-memory maintenance-page flag and the last password verification time stored in the
 * user config.
 */
package com.veltemex.eas.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.veltemex.eas.android.diagnostic.EasLogLevel;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.diagnostic.LogUploader;
import com.veltemex.eas.android.notification.EasFirebaseMessagingService;
import com.veltemex.eas.android.util.Cryptographic;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Network;
import com.veltemex.eas.android.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class EasApplication extends Application
{
	/**
	 * Set in the constructor, so it is available as soon as the process creates the application.
	 */
	public static EasApplication sInstance;
	public static Context sContext;
	public static final String TAG = EasApplication.class.getSimpleName();
	private boolean isShowMaintenance = false;
	/**
	 * Starts as true until setAppAtBackground changes it.
	 */
	private static boolean sIsAppAtBackground = true;

	public EasApplication()
	{
		sInstance = this;
		EasLogger.sModule = "Security";
	}

	public static EasApplication getInstance()
	{
		return sInstance;
	}

	public static boolean isAppAtBackground()
	{
		return sIsAppAtBackground;
	}

	public static void setAppAtBackground(boolean isAppAtBackground)
	{
		sIsAppAtBackground = isAppAtBackground;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Assigned first because the receiver registration and terminal id report below use it.
		sContext = getApplicationContext();

		Cryptographic.initCryptographic(this);

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Lato-Medium.ttf")
				.setFontAttrId(R.attr.fontPath)
				.disableCustomViewInflation()
				.build());

		// Log levels are refreshed before the logger is initialised, and both come before the log
		// uploader is scheduled.
		EasLogLevel.refreshLevels();
		EasLogger.init();
		LogUploader.getInstance().dailyUpload();
		LogUploader.getInstance().setUploadIfFull();

		reportFirebaseNotificationToken();
		initFireBaseNotificationChannel();

		sContext.registerReceiver(new Network.NetworkReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		//Initialize the device icon manager
		DeviceIconManager.getInstance();

		Util.reportTerminalId(sContext);

		// Fetches the token again only to write a log line on success; a failure is logged as a
		// warning with its exception.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>()
				{
					@Override
					public void onComplete(Task<String> task)
					{
						if (!task.isSuccessful())
						{
							EasLogger.w(TAG, "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						EasLogger.i(TAG, "FireBase notification token= FIREBASE_TOKEN");
					}
				});
	}

	/**
	 * Runs on a new thread that first pauses with Util.sleep(5000), then requests the token; on
	 * success it is sent to the server, and on failure a warning is logged and nothing is sent.
	 */
	public void reportFirebaseNotificationToken()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Util.sleep(5000);
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>()
						{
							@Override
							public void onComplete(Task<String> task)
							{
								if (!task.isSuccessful())
								{
									EasLogger.w(TAG, "Fetching FCM registration token failed", task.getException());
									return;
								}

								// Get new FCM registration token
								String token = task.getResult();

								EasFirebaseMessagingService.sendNotificationTokenToServer(token);
							}
						});
			}
		}).start();
	}

	private void initFireBaseNotificationChannel()
	{
		// Notification channels exist only from Android 8.0 (API 26), so older versions skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Create channel to show notifications.
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(
					new NotificationChannel(channelId,
							channelName, NotificationManager.IMPORTANCE_HIGH));

			// Create channel to play alarm sound from notification.
			final Uri alarmSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.alarm);
			final String alarmChannelId =  getString(R.string.alarm_notification_channel_id);
			final NotificationChannel alarmChannel = new NotificationChannel(alarmChannelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
			// The alarm channel plays that sound as a notification sonification; the first channel
			// keeps the system default sound with high importance.
			alarmChannel.setSound(alarmSoundUri, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build());
			notificationManager.createNotificationChannel(alarmChannel);
		}
	}

	public boolean getIsShownMaintenancePage()
	{
		return isShowMaintenance;
	}

	public void setIsOpenMaintenancePage(boolean isShownMaintenance)
	{
		isShowMaintenance = isShownMaintenance;
	}

	/**
	 * Reads the time from the user config under "sLastPasswordVerificationTime", defaulting to 0;
	 * with no user config it also returns 0.
	 */
	public long getLastPasswordVerificationTime()
	{
		if(EasCfg.getUserCfg() != null)
		{
			return EasCfg.getUserCfg().readLong("sLastPasswordVerificationTime", 0L);
		}
		return 0;
	}

	/**
	 * Without a user config the value is not stored anywhere.
	 */
	public void setLastPasswordVerificationTime(long verifiedTime)
	{
		if(EasCfg.getUserCfg() != null)
		{
			EasCfg.getUserCfg().writeLong("sLastPasswordVerificationTime", verifiedTime);
		}
	}

	public void deleteFcmToken()
	{
		FirebaseMessaging.getInstance().deleteToken();
	}
}
