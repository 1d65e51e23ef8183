/*
 * Wraps the system NotificationManager for a context. The static side-channel manager and its lock
 * are shared by every instance, and the manager stays null until something assigns it.
 */
package compat;

import android.app.NotificationManager;
import android.content.Context;

import services.NotificationUtils;

/**
 * The notification manager, and the side channel that notifications flagged for it go through.
 */
public class NotificationManagerHelper
{
	public static final Object sideChannelLock = new Object();
	public static SideChannelManager sideChannelManager;

	public final NotificationManager notificationManager;

	public NotificationManagerHelper(Context context)
	{
		notificationManager = NotificationUtils.getNotificationService(context);
	}
}
