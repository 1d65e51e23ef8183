/*
 * Pairs a notification id with its Notification. SideChannelManager posts it under that id with a
 * null tag.
 */
package compat;

import android.app.Notification;

/**
 * A notification waiting for the side channel, with the id to post it under.
 */
public class NotifyTask
{
	public final int id;
	public final Notification notification;

	public NotifyTask(String packageName, int id, Notification notification)
	{
		this.id = id;
		this.notification = notification;
	}
}
