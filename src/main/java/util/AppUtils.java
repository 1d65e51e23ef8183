/*
 * Groups main-thread posting, stored-driver lookups, right-to-left layout and token upload around
 * request. request POSTs form fields to the server and parses its JSON answer. Every network call
 * here runs on a thread the caller creates.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import prefs.PrefsHelper;

/**
 * Shared helpers, and the one place that calls the ride service's driver API.
 */
public final class AppUtils
{
	public static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static long getDriverId(Context context)
	{
		// Returns -1 when no driver has been stored, the value callers treat as logged out.
		return PrefsHelper.getLong(context, "DriverId", -1L);
	}

	public static PackageInfo getVersionInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lays view, or the whole window when it is null, out right to left for the Persian screens.
	 */
	public static void attach(Activity activity, View view)
	{
		(view == null ? activity.getWindow().getDecorView() : view).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}

	/**
	 * Sends a push token of type "fcm" or "mehr" for the stored driver, on a background thread.
	 */
	public static void sendToken(Context context, final String pushToken, final String type)
	{
		final SharedPreferences prefs = PrefsHelper.getPrefs(context);
		// The driver id and preferences are captured now. Token is read on the worker thread when
		// the request is sent.
		final String driverId = String.valueOf(getDriverId(context));
		new Thread(() ->
		{
			try
			{
				// The answer, including a refusal, is ignored; only an IOException is logged.
				request("token", "driver_id", driverId, "token", prefs.getString("Token", ""), "push_token", pushToken, "type", type);
			}
			catch (IOException e)
			{
				Log.e("sendToken", type + ": " + e.getMessage());
			}
		}).start();
	}

	public static boolean useFallbackRefresh(Context context)
	{
		// True after FcmCallback saw a failed token task, until ConnectivityThread gets a token.
		return PrefsHelper.getPrefs(context).getBoolean("FcmFallback", false);
	}

	/**
	 * POSTs the form fields, given as name, value, ..., to the API call and returns its JSON answer. A
	 * refusal answers {"error": message}; a failed call throws.
	 */
	public static JSONObject request(String call, String... fields) throws IOException
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
		{
			// Names go out raw and values are URL-encoded, so ("password", "a b&c") becomes
			// password=a+b%26c. Fields must come in pairs, or fields[i + 1] is out of range.
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// The base comes from the drivert.server system property, read on every call; the test
		// points it at its local server. The base must end in / because the call name is appended.
		URL url = new URL(System.getProperty("drivert.server", "https://driver.rideservice.example/api/") + call);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// getInputStream throws IOException for 4xx and 5xx codes, so a 403 reads its JSON from
		// the error stream. Other error codes surface as IOException.
		boolean refused = connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN;
		try (Scanner answer = new Scanner(refused ? connection.getErrorStream() : connection.getInputStream(), "UTF-8"))
		{
			// \A matches only at the start of input, so the whole body is read as one token.
			return new JSONObject(answer.useDelimiter("\\A").next());
		}
		catch (JSONException e)
		{
			// Wrapped so callers handle a single exception type.
			throw new IOException(e);
		}
	}
}
