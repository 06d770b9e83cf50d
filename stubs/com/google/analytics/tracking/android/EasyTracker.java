/*
 * Stand-in for the analytics tracker of the app's screens (an outside tracking service that no
 * registry serves). It keeps the calls the activities make and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker
{
	private static final EasyTracker instance = new EasyTracker ();

	public static EasyTracker getInstance ()
	{
		return instance;
	}

	public void activityStart ( Activity activity )
	{
	}

	public void activityStop ( Activity activity )
	{
	}
}
