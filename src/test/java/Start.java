/*
 * Drives MainActivity under Robolectric against a local RideServer and optionally logs in through
 * the real button. It prints which panel shows, the device id label and the last URL the WebView
 * loaded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.seldaren.drivert.R;
import com.seldaren.drivert.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rideservice.RideServer;

/**
 * Starts the app as the launcher would, against the ride service's stand-in, and prints what the
 * screen shows; -Ddriver=PHONE:PASSWORD:ID logs that driver in first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String driver = System.getProperty("driver", "");
		// Port 0 lets the system pick a free port, which is read back on the next line.
		RideServer server = new RideServer(0, driver);
		// Set before the activity exists, since AppUtils.request reads it on every call.
		System.setProperty("drivert.server", "http://127.0.0.1:" + server.server.getAddress().getPort() + "/api/");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a8c21d7e94b06");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		if (!driver.isEmpty())
		{
			// PHONE:PASSWORD:ID splits into the phone at [0] and the password at [1]. RideServer
			// gets the whole string.
			activity.txtCellPhone.setText(driver.split(":")[0]);
			activity.txtPassword.setText(driver.split(":")[1]);
			activity.btnLogin.performClick();
			// Waits up to 100 × 50 ms = 5 s for showLogin to re-enable the button. Idling the main
			// looper lets the posted showLogin run.
			for (int i = 0; i < 100 && !activity.btnLogin.isEnabled(); i++)
			{
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		TextView deviceId = activity.findViewById(R.id.lblLoginDeviceId);
		System.out.println(activity.panelMain.getVisibility() == View.VISIBLE ? "main panel" : "login panel " + activity.lblLoginError.getText());
		System.out.println("device id: " + deviceId.getText() + "\nlist: " + shadowOf(activity.webView).getLastLoadedUrl());
	}
}
