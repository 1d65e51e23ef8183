/*
 * Binds a main-looper Handler to a notification manager that is fetched once, at construction.
 */
package compat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import services.NotificationUtils;

/**
 * Posts side-channel notifications on the main thread: message 0 carries a NotifyTask.
 */
public class SideChannelManager
{
	public final Handler handler;

	public SideChannelManager(Context context)
	{
		final NotificationManager manager = NotificationUtils.getNotificationService(context);
		handler = new Handler(Looper.getMainLooper(), message ->
		{
			// Every message must carry a NotifyTask in obj, whatever its what value. Returning
			// true marks the message as handled.
			NotifyTask task = (NotifyTask) message.obj;
			manager.notify(null, task.id, task.notification);
			return true;
		});
	}
}
