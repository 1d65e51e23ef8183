/*
 * Reacts to the completed token task only when it failed. A success is left to the separate
 * success listener.
 */
package concurrent;

import android.content.Context;
import android.widget.Toast;

import prefs.PrefsHelper;
import task.TaskHolder;
import util.ToastHelper;

/**
 * When the token task fails, the next registration goes through the fallback thread.
 */
public class FcmCallback
{
	private final Context context;

	public FcmCallback(int action, Context context)
	{
		this.context = context;
	}

	public void onComplete(TaskHolder task)
	{
		if (task.exception != null)
		{
			// AppUtils.useFallbackRefresh reads this flag and then routes the next registration
			// through ConnectivityThread.
			PrefsHelper.save(context, "FcmFallback", true, Boolean.class.toString());
			ToastHelper.makeText(context, "خطا در دریافت توکن FCM", Toast.LENGTH_LONG).show();
		}
	}
}
