/*
 * Drives MainActivity, SettingsActivity and ForegroundService under Robolectric and checks what
 * reaches a RideServer made fresh for each test. startServer points the drivert.server property at
 * that server first, and stopServer shuts it and clears MainActivity.instance afterwards. Helpers
 * launch screens, write preferences through PrefsHelper, log in by calling the server directly,
 * and poll the main looper until a result made off the main thread shows. Server-side effects are
 * read from the lines the server keeps, and phone-side ones from Robolectric shadows of the
 * looper, notifications, toasts, the WebView and location.
 */
package com.seldaren.drivert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.seldaren.drivert.activity.MainActivity;
import com.seldaren.drivert.activity.SettingsActivity;
import com.seldaren.drivert.service.ForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import prefs.PrefsHelper;
import rideservice.RideServer;
import util.AppUtils;
import workmanager.WorkManagerHolder;

/**
 * What the app does, as Robolectric runs it, against the ride service's stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivertTest
{
	/**
	 * Holds when a mute ends, as yyyy/MM/dd HH:mm:ss text, the form the settings test parses back.
	 */
	private static final String MUTE = "NotificationSoundActiveDateTimeStr";

	private final Application app = RuntimeEnvironment.getApplication();
	private RideServer server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port; the account reads cellphone:password:driver id,
		// split on colons by RideServer, so logging in with secret yields driver 42.
		server = new RideServer(0, "09120000000:secret:42");
		// Uses the port actually bound; the /api/ prefix only shapes the path, since RideServer
		// keeps just its last segment as the call name.
		System.setProperty("drivert.server", "http://127.0.0.1:" + server.server.getAddress().getPort() + "/api/");
	}

	@After
	public void stopServer()
	{
		// Clears the static activity reference so a later test cannot find this test's
		// MainActivity.
		server.server.stop(0);
		MainActivity.instance = null;
	}

	private static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static SettingsActivity openSettings()
	{
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private SharedPreferences prefs()
	{
		return PrefsHelper.getPrefs(app);
	}

	private void save(String key, Object value)
	{
		// The type argument is the value's class as toString prints it, e.g. "class
		// java.lang.Long" for 42L.
		PrefsHelper.save(app, key, value, value.getClass().toString());
	}

	private String login() throws Exception
	{
		// Calls the server directly rather than through the login screen, so the server now holds
		// a new token for driver 42 and has one accepted login line, which later line counts
		// include.
		String token = AppUtils.request("login", "cellphone", "09120000000", "password", "secret", "device_id", "d").getString("token");
		save("DriverId", 42L);
		save("Token", token);
		return token;
	}

	private boolean received(String start)
	{
		// Matched by prefix because the rest of a line lists form fields in key order, including
		// values such as the token that change each run.
		return server.lines.stream().anyMatch(line -> line.startsWith(start));
	}

	/** Runs the main looper until the condition holds, for 5 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is tested before each 50 ms sleep, so 100 rounds make the 5 s; the final
		// assert tests it once more.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void freshInstallShowsLoginAndStartsBackgroundJobs() throws Exception
	{
		MainActivity activity = launch();
		assertEquals(View.GONE, activity.panelMain.getVisibility());
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(WorkManagerHolder.getInstance(app).works.containsKey("TheWorker"));
		assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Polled rather than checked once, as the file may still be empty when launch returns.
		File log = new File(Environment.getExternalStorageDirectory(), "rideservice_log/logcat.txt");
		await(() -> log.length() > 0);
	}

	private static MainActivity tryLogin(String password)
	{
		MainActivity activity = launch();
		activity.txtCellPhone.setText("09120000000");
		activity.txtPassword.setText(password);
		activity.btnLogin.performClick();
		return activity;
	}

	@Test
	public void rightPasswordOpensTheList() throws Exception
	{
		MainActivity activity = tryLogin("secret");
		await(() -> activity.panelMain.getVisibility() == View.VISIBLE);
		assertEquals(42L, prefs().getLong("DriverId", -1L));
		String token = prefs().getString("Token", null);
		assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/list/?driver_id=42&token=" + token + "&"));
	}

	@Test
	public void failedLoginsShowAMessage() throws Exception
	{
		// Pairs of password and expected message. The empty one sends nothing; wrong reaches the
		// server and is refused, making its first line, so the server is then stopped and secret
		// finds no server.
		String[][] tries = { { "", "شماره همراه و رمز عبور را وارد کنید" }, { "wrong", "رمز عبور نادرست است" }, { "secret", "سرور در دسترس نیست، دوباره تلاش کنید" } };
		for (String[] attempt : tries)
		{
			MainActivity activity = tryLogin(attempt[0]);
			await(() -> activity.lblLoginError.getText().toString().equals(attempt[1]) && activity.btnLogin.isEnabled());
			if (!server.lines.isEmpty())
			{
				server.server.stop(0);
			}
		}
		// One line proves the empty attempt sent no request and the last never arrived.
		assertEquals(1, server.lines.size());
		assertFalse(prefs().contains("DriverId"));
	}

	@Test
	public void savedDriverSeesTheListAndItsButtons() throws Exception
	{
		String token = login();
		MainActivity activity = launch();
		// With DriverId and Token saved, launch skips login and loads the list at once.
		assertEquals(View.GONE, activity.panelLogin.getVisibility());
		String url = shadowOf(activity.webView).getLastLoadedUrl();
		assertTrue(url.startsWith("https://driver.rideservice.example/list/?driver_id=42&token=" + token + "&version=1&no_grants=_"));
		View progress = activity.findViewById(R.id.progressRefresh);
		activity.btnRefreshNewRequest.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		url = shadowOf(activity.webView).getLastLoadedUrl();
		assertTrue(url.contains("/list/index.php?driver_id=42&"));
		// Robolectric's WebView only records URLs and never calls the client back, so the page end
		// is signalled by hand to see the spinner hidden.
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
		assertEquals(View.GONE, progress.getVisibility());
		activity.btnRefresh.performClick();
		assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/list/?driver_id=42&"));
		// The button and the show_settings command should each open SettingsActivity;
		// getNextStartedActivity removes what it returns, so the loop checks two separate starts.
		activity.btnSettings.performClick();
		activity.androidCommand("show_settings");
		for (int i = 0; i < 2; i++)
		{
			assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private void awaitTokenSent() throws InterruptedException
	{
		// The comma after the token makes the value match whole, so a longer token with the same
		// start would not pass.
		await(() -> received("accepted token {driver_id=42, push_token=" + prefs().getString("FCMToken", null) + ","));
	}

	@Test
	public void launchSendsTheMehrAndFirebaseTokens() throws Exception
	{
		login();
		save("MehrToken", "mehr-1");
		launch();
		// The Mehr token goes out in its own token call, checked with the saved update time; the
		// Firebase one is awaited next.
		await(() -> received("accepted token {driver_id=42, push_token=mehr-1,") && prefs().contains("FCMTokenUpdateTimeStamp"));
		awaitTokenSent();
	}

	@Test
	public void failedTokenTaskTurnsTheFallbackOnUntilItSendsTheToken() throws Exception
	{
		login();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the Firebase stub throws, which must turn into the fallback flag
		// and a toast; the old network info is kept to restore.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = launch();
		await(() -> prefs().getBoolean("FcmFallback", false));
		assertEquals("خطا در دریافت توکن FCM", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// With the network back this command retries, and success removes the flag instead of
		// setting it false.
		activity.androidCommand("renew_fcm");
		awaitTokenSent();
		assertFalse(prefs().contains("FcmFallback"));
	}

	private Notification posted(int id)
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	@Test
	public void notificationsSoundUnlessMutedAndReuseThreeIds()
	{
		// Four posts land on ids 1, 2, 3, 1, so d replaces a while c stays at 3; the 7 ends up as
		// the sound resource in the URI.
		for (String title : new String[] { "a", "b", "c", "d" })
		{
			MainActivity.showNotification(app, title, "m", 7);
		}
		assertEquals("c", posted(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("d", posted(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("کانال اعلانات1", posted(1).getChannelId());
		assertEquals("android.resource://com.seldaren.drivert/7", posted(1).sound.toString());
		// A mute ending far ahead sends the next post, e on id 2, to the silent channel with no
		// sound.
		save(MUTE, "2999/01/01 00:00:00");
		MainActivity.showNotification(app, "e", "m", 7);
		assertEquals("کانال اعلانات سکوت", posted(2).getChannelId());
		assertNull(posted(2).sound);
	}

	@Test
	public void settingsDropAnExpiredMuteThenSetAndClearOne() throws Exception
	{
		// A mute already past when the screen opens is removed and the sound box shown checked.
		save(MUTE, "2020/01/01 10:00:00");
		SettingsActivity settings = openSettings();
		assertTrue(settings.chkSoundActive.isChecked());
		assertFalse(prefs().contains(MUTE));
		settings.btnApply.performClick();
		assertEquals("مدت قطع صدا را انتخاب کنید", ShadowToast.getTextOfLatestToast());
		settings.chkSoundActive.performClick();
		assertEquals(View.VISIBLE, settings.panelDisableOptions.getVisibility());
		settings.rbDisable4Hour.performClick();
		settings.rbDisable8Hour.performClick();
		assertFalse(settings.rbDisable4Hour.isChecked());
		settings.btnApply.performClick();
		long until = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(prefs().getString(MUTE, "")).getTime();
		// Expected 8 × 3600 = 28800 s ahead, with 5 s allowed for time passed since the click;
		// both sides use the default zone.
		assertEquals(8 * 3600, (until - System.currentTimeMillis()) / 1000, 5);
		settings.chkSoundActive.performClick();
		assertFalse(prefs().contains(MUTE));
	}

	/** A mute must lie ahead to be shown, so these are the year's edges in 2032. */
	@Test
	public void muteEndIsShownAsAPersianDate()
	{
		// Each pair is the stored Gregorian day and the day the screen should show; the time keeps
		// hours and minutes only.
		String[][] dates = { { "2032/01/01", "1410/10/11" }, { "2032/03/19", "1410/12/29" }, { "2032/03/20", "1411/01/01" } };
		for (String[] date : dates)
		{
			save(MUTE, date[0] + " 10:30:00");
			assertEquals(date[1] + " 10:30", openSettings().lblSoundStatus.getText().toString());
		}
	}

	private void fix(double lat, double lng)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix goes to the registered listeners, then the looper runs 10 s ahead so main-thread
		// tasks due in that span execute.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void serviceSendsFixesAndTheCounterCountsThem() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = launch();
		// Built directly so the test holds the instance; startCommand passes flags 0 and start id
		// 1.
		ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Sent before login, this fix must be dropped: a count of 2 and three server lines, login
		// plus two locations, prove it.
		fix(1, 1);
		login();
		fix(35.7, 51.4);
		fix(35.8, 51.5);
		await(() -> activity.lblLocationCounter.getText().toString().equals("2"));
		assertTrue(received("accepted location {driver_id=42, lat=35.7, lng=51.4, "));
		assertEquals(3, server.lines.size());
		activity.lblLocationCounter.performLongClick();
		assertEquals("0", activity.lblLocationCounter.getText().toString());
	}

	@Test
	public void workerStartsTheServiceAgainEachInterval() throws Exception
	{
		launch();
		launch();
		CountDownLatch queued = new CountDownLatch(1);
		// Runs a countdown on the serial executor and waits for it, so tasks the two launches
		// queued there earlier have been taken first.
		WorkManagerHolder.getInstance(app).taskExecutor.serialExecutor.execute(queued::countDown);
		queued.await();
		ShadowApplication started = shadowOf(app);
		// Runs pending main-thread work; the loop below then discards every service start recorded
		// so far.
		shadowOf(Looper.getMainLooper()).idle();
		while (started.getNextStartedService() != null);
		// After 15 minutes exactly one more start must follow, though the app was launched twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals(ForegroundService.class.getName(), started.getNextStartedService().getComponent().getClassName());
		assertNull(started.getNextStartedService());
	}

	/** Sends a command as the page does, from the WebView's bridge thread. */
	private static void bridge(MainActivity activity, String command) throws Exception
	{
		// Runs the command off the main thread and blocks until it ends; get rethrows a failure
		// wrapped in ExecutionException, and idling applies what it posted.
		Executors.newSingleThreadExecutor().submit(() -> activity.androidCommand(command)).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iconShowsTheNetworkState() throws Exception
	{
		login();
		MainActivity activity = launch();
		ImageView icon = activity.findViewById(R.id.btnNetworkStatus);
		bridge(activity, "enableMehr");
		assertEquals(View.VISIBLE, icon.getVisibility());
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// The first click, while online, shows connected; the network is then removed, so the
		// second click shows disconnected.
		for (int image : new int[] { R.drawable.network_connected, R.drawable.network_disconnected })
		{
			icon.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
			shadowOf(connectivity).setActiveNetworkInfo(null);
		}
		bridge(activity, "disableMehr");
		assertEquals(View.GONE, icon.getVisibility());
	}
}
