/*
 * Fetches the NotificationManager system service for a context. Callers create channels and post
 * notifications through it.
 */
package services;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Reaches the system's notification service.
 */
public final class NotificationUtils
{
	public static NotificationManager getNotificationService(Context context)
	{
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
