/*
 * Runs the driver app's main screen, which shows either a login panel or a WebView page built from
 * the stored driver id, token, version, missing-permission codes and GPS state, and keeps the
 * background pieces running. onCreate dumps logcat to files, requests missing permissions,
 * schedules the periodic worker and starts ForegroundService. It also refreshes the FCM token when
 * it is missing or over a week old, and wires the buttons and the page's JavaScript bridge. The
 * static field instance holds the live activity between onCreate and onDestroy, and the static
 * helpers read it to reach views, play sounds or decide whether to post network updates. Values
 * stored in preferences through PrefsHelper are the state shared with the listener, worker and
 * settings classes.
 */
package com.seldaren.drivert.activity;

import channel.ChannelFactory;

import app.AppContextProvider;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import listener.NetworkStatusTask;

import listener.LocationSyncThread;

import listener.LocationCounterLongClickListener;

import listener.MainClickListener;

import listener.PageLoadClient;

import listener.RefreshClickListener;

import prefs.PrefsHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seldaren.drivert.R;
import com.seldaren.drivert.service.ForegroundService;

import workrequest.PeriodicRequestBuilder;
import workrequest.WorkRequestHolder;

import base.CompatActivity;

import workmanager.WorkEnqueuer;
import workmanager.WorkManagerHolder;

import workrunner.WorkManagerTask;

import connectivity.ConnectivityThread;

import task.TaskCompletionHolder;
import task.DefaultExecutors;
import task.TaskHolder;

import util.AppUtils;
import util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import fcm.OnTokenSuccessListener;

import concurrent.FcmCallback;

import executor.ListenerExecutor;

import services.NotificationUtils;

import compat.ContextHelper;
import compat.NotificationBuilder;
import compat.NotificationManagerHelper;
import compat.NotifyTask;
import compat.SideChannelManager;

import servicecompat.ForegroundStarter;

import runnables.TaskRunnable;

public class MainActivity extends CompatActivity
{
	/**
	 * Set at the start of onCreate and cleared in onDestroy. updateNetworkIcon dereferences it
	 * without a check, so it must only run while the activity exists, whereas notifyNetworkChanged
	 * and showNotification test it for null first.
	 */
	public static MainActivity instance;
	/**
	 * Writes error-level logcat output to two files in external storage, each in its own try block
	 * so that a failure on the first still lets the second be written. Both commands use logcat
	 * -d, which dumps the current buffer and exits.
	 */
	public static void saveLogcat(Context context)
	{
		try
		{
			String fileName = "logcat1.txt";
			// Stays u when the package lookup fails; otherwise it holds the numeric version code,
			// which is logged at the end.
			String verStr = "u";
			try
			{
				PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				verStr = String.valueOf(p.versionCode);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e("verStr", "getPackageName error");
				e.printStackTrace();
			}
			File outputFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);

			if (outputFile.exists())
			{
				long fileSize = outputFile.length();

				// The first file is deleted once it passes 100 * 1024 = 102400 bytes, so a fresh
				// one is started. Below that size it is kept, and createNewFile leaves the
				// existing file as it is.
				if (fileSize > 100 * 1024)
				{
					outputFile.delete();
				}
			}

			outputFile.createNewFile();
			String cmd = "logcat -d -f " + outputFile.getAbsolutePath() + " *:E"; //  载入日志输入到指定文件中
			// exec starts the process without waiting for it, so the file may still be filling
			// when this method returns.
			Runtime.getRuntime().exec(cmd);
			Log.e("Program Version", verStr);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			// The rideservice_log directory is made first, since createNewFile does not make it.
			File outputFile = new File(Environment.getExternalStorageDirectory() + "/rideservice_log/logcat.txt");
			outputFile.getParentFile().mkdirs();
			outputFile.createNewFile();
			String cmd = "logcat -d -f " + outputFile.getAbsolutePath() + " *:E"; //  载入日志输入到指定文件中
			Runtime.getRuntime().exec(cmd);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts a notification with the given title, message and raw sound resource, and also plays
	 * that sound through MediaPlayer when the activity is open. Sound is skipped while the stored
	 * silence-end time lies in the future; that time is written in the yyyy/MM/dd HH:mm:ss form
	 * that SettingsActivity also reads.
	 */
	public static void showNotification(Context context, String title, String message, int soundRawId)
	{
		SharedPreferences prefs = PrefsHelper.getPrefs(context);

		boolean allowSound = true;
		String notificationSoundForbiddenDateTimeStr = prefs.getString("NotificationSoundActiveDateTimeStr", "");

		if (notificationSoundForbiddenDateTimeStr != "")
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Calendar notificationSoundForbiddenDateTime = Calendar.getInstance();
				notificationSoundForbiddenDateTime.setTime(sdf.parse(notificationSoundForbiddenDateTimeStr));
				// allowSound becomes true once the stored time is now or already past. For
				// example, a stored time one hour ahead mutes every notification during that hour.
				// A value that fails to parse leaves sound on.
				allowSound = !notificationSoundForbiddenDateTime.after(Calendar.getInstance());
			}
			catch (ParseException e)
			{
				allowSound = true;
			}
		}

		String notificationChannelId = prefs.getString("NOTIFICATION_CHANNEL_ID_Str", "1");
		// Each channel id stored in preferences gives its own channel name, built from a fixed
		// title plus that id. A muted notification instead goes to a separate fixed channel that
		// is created without a sound.
		String channelTitle = "کانال اعلانات" + notificationChannelId;
		String channelTitleEx = channelTitle;
		if (!allowSound)
		{
			channelTitle = "کانال اعلانات سکوت";
			channelTitleEx = channelTitle;
		}

		Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundRawId);

		// Channels exist only from Android O. The channel's sound is set only when sound is
		// allowed, which is why the silent channel has none.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel =  ChannelFactory.createChannel(channelTitleEx, channelTitle);
			if (allowSound)
			{
				channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
			}

			NotificationUtils.getNotificationService(context).createNotificationChannel(channel);
		}


		// Title and text pass through limitLength first. The notification auto-cancels on tap and
		// opens MainActivity through a one-shot, immutable PendingIntent.
		NotificationBuilder builder = new NotificationBuilder(context, channelTitleEx);
		builder.contentTitle = NotificationBuilder.limitLength(title);
		builder.contentText = NotificationBuilder.limitLength(message);
		builder.notification.icon = R.drawable.logo_512;
		builder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
		builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
		if (allowSound)
		{
			builder.setSound(soundUri);
		}
		Intent intentMain = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		builder.contentIntent = pendingIntent;

		// Get an instance of the NotificationManager service
		NotificationManagerHelper notificationManagerCompat = new NotificationManagerHelper(context);

		// Notification ids cycle through 1..3
		int lastId = prefs.getInt("NextNotificaionId", 0);
		// Example: a stored 0 gives id 1 and saves 1, a stored 1 gives id 2 and saves 2, and a
		// stored 2 gives id 3 and saves 0, so the fourth notification replaces the first.
		PrefsHelper.save(context, "NextNotificaionId", lastId >= 2 ? 0 : lastId + 1, int.class.toString());
		int id = lastId + 1;

		// Build the notification and issues it with notification manager.
		Notification notification = builder.build();
		Bundle extras = notification.extras;
		// When the built notification asks for the side channel, it is queued as a NotifyTask on a
		// shared SideChannelManager that is created on first use under its lock, and any
		// notification under the same id is cancelled. Otherwise it is posted directly.
		if (extras != null && extras.getBoolean("android.support.useSideChannel"))
		{
			NotifyTask notifyTask = new NotifyTask(context.getPackageName(), id, notification);
			synchronized (NotificationManagerHelper.sideChannelLock)
			{
				if (NotificationManagerHelper.sideChannelManager == null)
				{
					NotificationManagerHelper.sideChannelManager = new SideChannelManager(context.getApplicationContext());
				}
				NotificationManagerHelper.sideChannelManager.handler.obtainMessage(0, notifyTask).sendToTarget();
			}
			notificationManagerCompat.notificationManager.cancel(null, id);
		}
		else
		{
			notificationManagerCompat.notificationManager.notify(null, id, notification);
		}

		MainActivity activity = instance;
		if ((activity != null) && allowSound)
		{
			// The sound plays in-app in addition to the notification's own sound, and the player
			// releases itself when playback completes.
			MediaPlayer mp = MediaPlayer.create(activity, soundRawId);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();//Playing sound.
		}

	}

	/**
	 * Shows and raises the network status icon when MehrEnabled is stored as true, and hides it
	 * otherwise. Because it touches views, callers off the main thread go through runOnUiThread,
	 * as androidCommand does.
	 */
	public static void updateNetworkIcon()
	{
		ImageView imgNetworkStatus = instance.findViewById(R.id.btnNetworkStatus);
		SharedPreferences prefs = PrefsHelper.getPrefs(instance);
		Boolean MehrEnabled = prefs.getBoolean("MehrEnabled", false);
		if (MehrEnabled)
		{
			imgNetworkStatus.setVisibility(View.VISIBLE);
			imgNetworkStatus.bringToFront();
		}
		else
		{
			imgNetworkStatus.setVisibility(View.GONE);
		}
	}

	public static void notifyNetworkChanged(boolean isConnected)
	{
		if (MainActivity.instance == null)
		{
			return;
		}
		// The status change is handed to AppUtils.post as a NetworkStatusTask rather than applied
		// here, and it is dropped when no activity is open.
		AppUtils.post(new NetworkStatusTask(isConnected));
	}

	public long lastRequestTime = 0L;
	public int loginAttempts = 0;
	
	/**
	 * Enqueues the periodic worker under the unique name TheWorker, then runs a WorkManagerTask on
	 * the work manager's serial executor.
	 */
	public static void scheduleSyncWorker(Context context)
	{
		WorkManagerHolder workManager = WorkManagerHolder.getInstance(context);

		// Define a periodic work request for the worker
		WorkRequestHolder periodicWorkRequest = new PeriodicRequestBuilder(TimeUnit.MINUTES).build();

		// Enqueue the periodic work request under a unique name
		new WorkEnqueuer(workManager, "TheWorker", 1, Collections.singletonList(periodicWorkRequest)).enqueue();

		// Run the follow-up task on the work manager's serial executor
		WorkManagerTask workManagerTask = new WorkManagerTask(workManager);
		workManager.taskExecutor.serialExecutor.execute(workManagerTask);
	}

	/**
	 * Exposed to the page's JavaScript as Android (see onCreate). WebView calls it off the main
	 * thread, which is why the icon updates go through runOnUiThread. Unknown commands do nothing.
	 */
	@JavascriptInterface
	public void androidCommand(String cmd)
	{
		switch(cmd)
		{
			case "show_settings":
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				break;
			case "renew_fcm":
				MainActivity.this.registerFcmToken();
				break;
			case "enableMehr":
				PrefsHelper.save(getApplicationContext(),
						"MehrEnabled",
						true,
						Boolean.class.toString());
				runOnUiThread(MainActivity::updateNetworkIcon);
				break;
			case "disableMehr":
				PrefsHelper.save(getApplicationContext(),
						"MehrEnabled",
						false,
						Boolean.class.toString());
				runOnUiThread(MainActivity::updateNetworkIcon);
			default:
				break;
		}
	}

	public TextView lblLocationCounter = null;

	public WebView  webView;
	public CoordinatorLayout panelMain;
	public LinearLayout panelLogin;

	public EditText txtCellPhone;
	public EditText txtPassword;
	public Button   btnLogin;
	public ProgressBar progressLogin;
	public TextView     lblLoginError;
	
	public ImageView btnRefresh;
	public ImageView btnSettings;
	public ImageView btnRefreshNewRequest;

	public boolean useIndexPage = false;
	/**
	 * Returns true when the permission is already held. Otherwise it starts a request under the
	 * given request code and returns false at once; the user's answer arrives later in
	 * onRequestPermissionsResult.
	 */
	public final boolean checkPermission(int requestCode, String permissionString)
	{
		// Check if the permission is already granted or not.

		if (!(ContextHelper.checkPermission(this, permissionString) == PackageManager.PERMISSION_GRANTED))
		{
			ContextHelper.requestPermissions(this, new String[]{ permissionString }, requestCode);
			return false;
		}

		return true;
	}

	public int counter = 0;
	/**
	 * Sends the stored MehrToken when there is one, then returns early unless a Token is stored.
	 * The refresh runs either on a ConnectivityThread or through Firebase, as
	 * AppUtils.useFallbackRefresh decides.
	 */
	public final void registerFcmToken()
	{
		//updateMehrToken
		SharedPreferences prefs = PrefsHelper.getPrefs(getApplicationContext());
		String deviceToken = prefs.getString("MehrToken", "");
		if (!deviceToken.isEmpty()) {
			AppUtils.sendToken(MainActivity.instance, deviceToken, "mehr");
		}

		// 1. update token
		deviceToken = prefs.getString("Token", null);
		if ((deviceToken == null) || deviceToken.isEmpty())
		{
			return;
		}

		// 2. fcm register
		Long driverId = PrefsHelper.getLong(getApplicationContext(),
				"DriverId",
				-1L);

		try
		{
			// Refresh the token on a separate thread when requested, otherwise through Firebase
			if (AppUtils.useFallbackRefresh(this))
			{
				ConnectivityThread t = new ConnectivityThread(1, MainActivity.this);
				t.start();
			}
			else
			{
				final FirebaseMessaging messaging;
				synchronized (FirebaseMessaging.class)
				{
					messaging = FirebaseMessaging.getInstance(AppContextProvider.getDefaultApp());
				}
				TaskCompletionHolder taskCompletionHolder = new TaskCompletionHolder();
				// The token fetch runs as a TaskRunnable on Firebase's token executor and
				// completes taskCompletionHolder. FcmCallback and OnTokenSuccessListener are
				// attached to its task on the default executor, the latter with the stored driver
				// id, which is -1 when none is stored.
				messaging.tokenExecutor.execute(new TaskRunnable(5, messaging, taskCompletionHolder));
				TaskHolder tokenTask = taskCompletionHolder.task;
				FcmCallback fcmCallback = new FcmCallback(19, this);
				ListenerExecutor taskExecutor = DefaultExecutors.defaultExecutor;
				tokenTask.addCallback(taskExecutor, fcmCallback);
				tokenTask.addSuccessListener(taskExecutor, new OnTokenSuccessListener(MainActivity.this, driverId));
			}
		}
		catch(Exception ex)
		{
			// Any exception while starting the refresh is reported as a long toast instead of
			// propagating.
			ToastHelper.makeText(getApplicationContext(), "خطا در ارسال بروز رسانی FCM", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a string that starts with an underscore and adds one code for each denied permission,
	 * plus G_ when GPS is off. For example, with every check failing on Android 13 the result is
	 * _NT_FL_CL_BGL_G_, and with everything granted it is just _. Each check also requests its
	 * missing permission, so calling this prompts the user.
	 */
	public final String getPermissionFlags()
	{
		String noPermissionStr = "_";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			noPermissionStr += checkPermission(111, Manifest.permission.POST_NOTIFICATIONS)   ? ""   : "NT_";
		}

		noPermissionStr += checkPermission(101, Manifest.permission.ACCESS_FINE_LOCATION) ? ""   : "FL_";
		noPermissionStr += checkPermission(102, Manifest.permission.ACCESS_COARSE_LOCATION) ? ""   : "CL_";


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			noPermissionStr += checkPermission(103, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ? ""   : "BGL_";
		}

		String gpsStatus = "";
		//gps
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			gpsStatus += "G_";
		}

		noPermissionStr += gpsStatus;
		return noPermissionStr;
	}
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Set before anything else so that the static helpers called below, such as
		// scheduleSyncWorker and updateNetworkIcon, can reach this activity.
		instance = this;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		saveLogcat(this);
		
		// Called for its side effect of requesting missing permissions; the returned string is not
		// kept.
		getPermissionFlags();
		
		scheduleSyncWorker(MainActivity.instance);
		
		Intent foregroundServiceIntent = new Intent(this, ForegroundService.class);
		// From Android O the service is started through ForegroundStarter; older versions use a
		// plain startService.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			ForegroundStarter.start(this, foregroundServiceIntent);
		}
		else
		{
			startService(foregroundServiceIntent);
		}

		// Must come after setContentView, since it looks up the status icon in the loaded layout.
		updateNetworkIcon();

		lblLocationCounter = findViewById(R.id.lblLocationCounter);
		lblLocationCounter.setOnLongClickListener(new LocationCounterLongClickListener(this));

		ImageView imgNetworkStatus = findViewById(R.id.btnNetworkStatus);
		imgNetworkStatus.setOnClickListener(new MainClickListener(this, 0));

		panelMain = findViewById(R.id.panelMain);

		panelLogin  = findViewById(R.id.panelLogin);

		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		TextView lblDeviceId = findViewById(R.id.lblLoginDeviceId);
		lblDeviceId.setText(deviceId);

		SharedPreferences prefs = PrefsHelper.getPrefs(getApplicationContext());

		Long driverId = PrefsHelper.getLong(getApplicationContext(),
				"DriverId",
				-1L);

		// A stored DriverId above -1 means a logged-in driver, who sees the main panel. Otherwise
		// the login panel shows, and only then are the login fields looked up, so those fields
		// stay null for a logged-in driver.
		if (driverId > -1)
		{
			panelLogin.setVisibility(View.GONE);
			panelMain.setVisibility(View.VISIBLE);
		}
		else
		{
			panelMain.setVisibility(View.GONE);
			panelLogin.setVisibility(View.VISIBLE);


			txtCellPhone  = findViewById(R.id.txtCellPhone);
			txtPassword	  = findViewById(R.id.txtPassword);

			btnLogin				= findViewById(R.id.btnLogin);
			progressLogin	= findViewById(R.id.progressLogin);
			lblLoginError	= findViewById(R.id.lblLoginError);

			progressLogin.setVisibility(View.GONE);

			btnLogin.setOnClickListener(new MainClickListener(this, 1));
		}

		Long timeNow = (new Date()).getTime();
		// 7 * 24 * 60 * 60 * 1000 = 604800000 ms, one week, which still fits in int arithmetic
		// before boxing.
		Long minTokenTime = timeNow - (7 * 24 * 60 * 60 * 1000);

		String fcmToken = prefs.getString("FCMToken", null);
		Long fcmTokenTime = PrefsHelper.getLong(this,
				"FCMTokenUpdateTimeStamp",
				0L);

		// A token older than a week counts as missing. So a timestamp of 0 (never updated) and one
		// eight days old both lead to registerFcmToken.
		if (fcmTokenTime < minTokenTime)
		{
			fcmToken = null;
		}
		if (fcmToken == null)
		{
			registerFcmToken();
		}
		
		webView = findViewById(R.id.webView);
		btnRefresh				= findViewById(R.id.btnRefresh);
		btnSettings			= findViewById(R.id.btnSettings);
		btnRefreshNewRequest = findViewById(R.id.btnRefreshNewRequest);

		ProgressBar progressRefresh = findViewById(R.id.progressRefresh);

		// JavaScript must be enabled for the page to call androidCommand through the Android
		// bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.addJavascriptInterface(MainActivity.this, "Android");

		webView.setWebViewClient(new PageLoadClient(this, progressRefresh));

		Long currentDriverId = AppUtils.getDriverId(this);
		// Without a driver, the page is not loaded at all.
		if (currentDriverId != -1)
		{
			webView.loadUrl(buildWebUrl());
		}

		progressRefresh.setVisibility(View.GONE);

		// Both refresh buttons share one listener class and differ only in the mode argument 0 or
		// 1. The MainClickListener instances are likewise told apart by 0, 1 and 2.
		btnRefresh.setOnClickListener(new RefreshClickListener(this, progressRefresh, 0));

		btnSettings.setOnClickListener(new MainClickListener(this, 2));

		btnRefreshNewRequest.setOnClickListener(new RefreshClickListener(this, progressRefresh, 1));

		AppUtils.attach(this, null);
	}

	/**
	 * Returns about:blank when no driver is stored. Otherwise it returns the list page URL
	 * carrying driver_id, token, version code, the getPermissionFlags string and gps, for example
	 * ...?driver_id=42&token=abc&version=7&no_grants=_&gps=1. Calling it also requests any missing
	 * permissions through getPermissionFlags.
	 */
	public final String buildWebUrl()
	{
		// 1. DRIVER-ID
		Long driverId = PrefsHelper.getLong(this,
				"DriverId",
				-1L);

		if (driverId == -1)
		{
			return "about:blank";
		}

		//2 TOKEN
		SharedPreferences prefs	= PrefsHelper.getPrefs(this);
		String CurrentToken	= prefs.getString("Token", null);

		// 3. VERSION
		int currentProgramVersionCode = AppUtils.getVersionInfo(this).versionCode;

		String noPermissionStr = getPermissionFlags();

		// Build WEB URL
		String lastRequestIdStr = "";
		long lastRequestTime = PrefsHelper.getLong(this,
				"last_request_time",
				0L);

		// The last request id is appended only when last_request_time falls within the last 10 *
		// 60 * 1000 = 600000 ms. An older time is removed from the preferences instead.
		if (lastRequestTime > 0)
		{
			long timeNow = System.currentTimeMillis();
			long limitTime = timeNow - 10*60*1000;
			if (lastRequestTime >= limitTime)
			{
				String lastRequestId = prefs.getString("last_request_id", String.class.toString());
				lastRequestIdStr = "&last_id=" + lastRequestId;
			}
			else
			{
				PrefsHelper.remove(this,
						"last_request_time",
						Long.class.toString());
			}
		}


		// 4. GPS
		int gpsOn = 0;
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			gpsOn = 1;
		}

		String address = "https://driver.rideservice.example/list/";
		// useIndexPage switches the address from the list directory to its index.php.
		if (useIndexPage)
			address += "index.php";

		return
				address
						+ "?driver_id="	+ driverId
						+ "&token="			+ CurrentToken
						+ "&version="		+ currentProgramVersionCode
						+ "&no_grants="		+ noPermissionStr
						+ "&gps="			+ gpsOn
						+ lastRequestIdStr
				;
	}

	/**
	 * Hands a LocationSyncThread to AppUtils.post instead of doing the work on the calling thread.
	 */
	public final void refreshLocation()
	{
		AppUtils.post(new LocationSyncThread(this, 3));
	}

	/**
	 * Same start logic as in onCreate. The View parameter matches the signature of a view click
	 * handler and is not used.
	 */
	public void startFGService(View view)
	{
		Intent foregroundServiceIntent = new Intent(this, ForegroundService.class);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ForegroundStarter.start(this, foregroundServiceIntent);
		} else {
			startService(foregroundServiceIntent);
		}
	}
	public void stopFGService(View view){
		stopService(new Intent(this,ForegroundService.class));
	}


	@Override
	public final void onDestroy()
	{
		// Cleared before super.onDestroy so that static helpers stop reaching this activity once
		// it is going away.
		instance = null;
		super.onDestroy();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] perm, int[] grantRes)
	{
		// call super

		super.onRequestPermissionsResult(requestCode, perm, grantRes);
		// Only the first result is checked. When it is granted, the flags are rebuilt, which
		// requests any permission still missing.
		if ((grantRes.length > 0) && (grantRes[0] == PackageManager.PERMISSION_GRANTED))
		{
			getPermissionFlags();
		}
	}
}
