/*
 * Gathers the title, text and content intent, plus the icon, sound and flags held in a bare
 * Notification. build then copies them into a Notification.Builder for the channel given at
 * construction.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Collects a notification's parts (icon, flags and sound in notification) for its channel.
 */
public class NotificationBuilder
{
	public CharSequence contentTitle;
	public CharSequence contentText;
	public PendingIntent contentIntent;
	public final Notification notification = new Notification();

	private final Context context;
	private final String channelId;

	public NotificationBuilder(Context context, String channelId)
	{
		this.context = context;
		this.channelId = channelId;
	}

	/**
	 * Cuts text to 5120 characters.
	 */
	public static CharSequence limitLength(CharSequence text)
	{
		// Null passes through unchanged. A 6000-character text comes back as its first 5120
		// characters.
		return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
	}

	public void setFlag(int mask, boolean on)
	{
		// For example, with flags FLAG_ONGOING_EVENT | FLAG_AUTO_CANCEL, clearing
		// FLAG_ONGOING_EVENT leaves only FLAG_AUTO_CANCEL.
		notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
	}

	public void setSound(Uri uri)
	{
		notification.sound = uri;
	}

	public Notification build()
	{
		Notification built = new Notification.Builder(context, channelId)
				.setSmallIcon(notification.icon)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.setSound(notification.sound)
				.build();
		// Overwrites whatever flags the builder set, so the flags chosen through setFlag are the
		// final ones.
		built.flags = notification.flags;
		return built;
	}
}
