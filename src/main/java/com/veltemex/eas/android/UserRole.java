/*
 * Defines the numeric user role codes, from 0 for no role through 7 for PIN-only, with helpers to
 * show a role's name and to test it. startActivityForRole opens MainActivity, copying the given
 * extras into the intent. isRoleLegal accepts only the master user and user roles.
 */
package com.veltemex.eas.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltemex.eas.android.activity.MainActivity;

public class UserRole
{
	public static final int ROLE_NONE = 0;
	public static final int ROLE_MANUFACTURE = 1;
	public static final int ROLE_DISTRIBUTOR = 2;
	public static final int ROLE_MASTER_INSTALLER = 3;
	public static final int ROLE_INSTALLER = 4;
	public static final int ROLE_MASTER_USER = 5;
	public static final int ROLE_USER = 6;
	public static final int ROLE_PIN_ONLY = 7;

	private static final String TAG = UserRole.class.getSimpleName();

	/**
	 * The context must be an Activity because it is cast for the fade transition; another context
	 * type throws ClassCastException.
	 */
	public static void startActivityForRole(Context context, int role, Bundle extras)
	{
		Intent activity = new Intent(context, MainActivity.class);
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				Object value = extras.get(key);
				if (value != null)
				{
					if (value instanceof Integer)
					{
						// Integers keep their type; every other value becomes text through
						// toString, so a Long 5 arrives as the String "5".
						activity.putExtra(key, (int) value);
					}
					else
					{
						activity.putExtra(key, value.toString());
					}
				}
				else
				{
					// A null extra is kept as a null String so the key is still present in the
					// intent.
					activity.putExtra(key, (String) null);
				}
			}
		}
		context.startActivity(activity);
		((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static String toText(Context context, int role)
	{
		// ROLE_NONE and any unknown code fall through the switch and return this empty string.
		String roleText = "";

		switch (role)
		{
			case ROLE_MANUFACTURE:
				roleText = context.getString(R.string.role_manufacturer);
				break;
			case ROLE_DISTRIBUTOR:
				roleText = context.getString(R.string.role_distributor);
				break;
			case ROLE_MASTER_INSTALLER:
				roleText = context.getString(R.string.role_master_installer);
				break;
			case ROLE_INSTALLER:
				roleText = context.getString(R.string.role_installer);
				break;
			case ROLE_MASTER_USER:
				roleText = context.getString(R.string.role_master);
				break;
			case ROLE_USER:
				roleText = context.getString(R.string.role_user);
				break;
			case ROLE_PIN_ONLY:
				roleText = context.getString(R.string.role_pin_only_user);
				break;
		}
		return roleText;
	}

	public static boolean isRoleLegal(int role)
	{
		// True only for 5 (master user) and 6 (user); all installer, distributor, manufacturer and
		// PIN-only roles return false.
		return (role == UserRole.ROLE_MASTER_USER || role == UserRole.ROLE_USER);

	}
}
