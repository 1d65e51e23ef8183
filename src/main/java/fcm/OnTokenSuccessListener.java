/*
 * Stores a received token and the time it arrived, then sends it to the server with type "fcm".
 */
package fcm;

import android.content.Context;

import prefs.PrefsHelper;
import util.AppUtils;

/**
 * Keeps a new FCM token with its time and sends it to the server.
 */
public class OnTokenSuccessListener
{
	private final Context context;

	public OnTokenSuccessListener(Context context, Long driverId)
	{
		this.context = context;
	}

	public void onSuccess(String token)
	{
		PrefsHelper.save(context, "FCMToken", token, String.class.toString());
		// Milliseconds since the epoch, boxed to Long so the "class java.lang.Long" case in save
		// calls putLong.
		PrefsHelper.save(context, "FCMTokenUpdateTimeStamp", System.currentTimeMillis(), Long.class.toString());
		AppUtils.sendToken(context, token, "fcm");
	}
}
