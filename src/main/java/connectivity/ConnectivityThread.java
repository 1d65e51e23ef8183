/*
 * Fetches the push token on its own thread, clears the fallback flag, and finishes registration on
 * the main thread.
 */
package connectivity;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seldaren.drivert.activity.MainActivity;

import java.io.IOException;

import app.AppContextProvider;
import fcm.OnTokenSuccessListener;
import prefs.PrefsHelper;
import util.AppUtils;

/**
 * The fallback token refresh: gets the token on this thread, then leaves the fallback.
 */
public class ConnectivityThread extends Thread
{
	private final MainActivity activity;

	public ConnectivityThread(int action, MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		try
		{
			// Blocks until a token arrives, which is why this runs on a thread of its own. It
			// needs AppContextProvider.onCreate to have run first.
			final String token = FirebaseMessaging.getInstance(AppContextProvider.getDefaultApp()).blockingGetToken();
			// Cleared before the hand-off, so the next registration takes the normal route.
			PrefsHelper.remove(activity, "FcmFallback", Boolean.class.toString());
			AppUtils.post(() -> new OnTokenSuccessListener(activity, AppUtils.getDriverId(activity)).onSuccess(token));
		}
		catch (IOException e)
		{
			// On failure the flag stays set, so the next registration tries this thread again.
			Log.e("ConnectivityThread", "FCM token: " + e.getMessage());
		}
	}
}
