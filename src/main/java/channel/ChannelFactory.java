/*
 * Builds a high-importance notification channel with the given id and name. The caller registers
 * it, as ForegroundService does.
 */
package channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Makes the app's notification channels.
 */
public final class ChannelFactory
{
	public static NotificationChannel createChannel(String id, String name)
	{
		return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
	}
}
