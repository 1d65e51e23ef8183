/*
 * Runs a foreground service that sends each GPS fix of the logged-in driver to the server's
 * location call. onStartCommand posts the ongoing notification and registers for GPS updates, but
 * only when fine location is granted. onLocationChanged then sends each fix on its own thread and
 * tells the live MainActivity when the fix is accepted. Each restart, such as the periodic one
 * from WorkManagerTask, runs this setup again.
 */
package com.seldaren.drivert.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.seldaren.drivert.R;
import com.seldaren.drivert.activity.MainActivity;

import org.json.JSONObject;

import java.io.IOException;

import channel.ChannelFactory;
import compat.ContextHelper;
import compat.NotificationBuilder;
import prefs.PrefsHelper;
import services.NotificationUtils;
import util.AppUtils;

/**
 * Sends each GPS fix of the logged-in driver to the server; without the permission it waits for
 * the next start.
 */
public class ForegroundService extends Service implements LocationListener
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Creating a channel whose id already exists with the same values does nothing, so
		// repeated starts are harmless here.
		NotificationUtils.getNotificationService(this).createNotificationChannel(ChannelFactory.createChannel("location", "سرویس موقعیت"));
		NotificationBuilder builder = new NotificationBuilder(this, "location");
		builder.contentTitle = "Drivert";
		builder.contentText = "ارسال موقعیت فعال است";
		builder.notification.icon = R.drawable.logo_512;
		builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
		// startForeground must follow startForegroundService promptly, which is why it comes
		// before any other work. The ongoing notification uses id 1.
		startForeground(1, builder.build());
		if (ContextHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// Asks for a fix at most every 10000 ms with no minimum distance. Callbacks arrive on
			// the looper of the thread that made this call, the main thread here.
			getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(final Location location)
	{
		final long driverId = AppUtils.getDriverId(this);
		// -1 is what getDriverId returns when no driver has logged in, so fixes are dropped until
		// login.
		if (driverId == -1)
		{
			return;
		}
		final String token = PrefsHelper.getPrefs(this).getString("Token", "");
		// The request runs off the main thread because Android forbids network access there.
		new Thread(() ->
		{
			try
			{
				JSONObject answer = AppUtils.request("location", "driver_id", String.valueOf(driverId), "token", token, "lat", String.valueOf(location.getLatitude()), "lng", String.valueOf(location.getLongitude()));
				MainActivity activity = MainActivity.instance;
				// A refusal comes back as an {"error": ...} answer, not an exception. Only
				// accepted fixes reach the screen, and only while a MainActivity exists.
				if (!answer.has("error") && activity != null)
				{
					activity.refreshLocation();
				}
			}
			catch (IOException e)
			{
				Log.e("ForegroundService", "location: " + e.getMessage());
			}
		}).start();
	}

	// Below API 30 these three have no default body.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.i("ForegroundService", provider + " status " + status);
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Log.i("ForegroundService", provider + " enabled");
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.i("ForegroundService", provider + " disabled");
	}

	@Override
	public void onDestroy()
	{
		// Stops location callbacks to this service once it is destroyed.
		getSystemService(LocationManager.class).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
