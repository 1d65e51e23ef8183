/*
 * Dispatches the main screen's clicks by the action fixed at construction. Login checks the two
 * fields, locks the button and sends the credentials on a worker thread. The answer goes back to
 * the main thread, where showLogin either shows the error or stores the session and switches to
 * the main panel.
 */
package listener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.seldaren.drivert.R;
import com.seldaren.drivert.activity.MainActivity;
import com.seldaren.drivert.activity.SettingsActivity;

import org.json.JSONObject;

import java.io.IOException;

import prefs.PrefsHelper;
import util.AppUtils;

/**
 * The main screen's buttons: action 0 the network icon, 1 login, 2 settings.
 */
public class MainClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	private final int action;

	public MainClickListener(MainActivity activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(View view)
	{
		switch (action)
		{
			case 0:
				NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// The result is true only when an active network exists and reports itself
				// connected; no network gives false.
				MainActivity.notifyNetworkChanged(network != null && network.isConnected());
				break;
			case 1:
				login();
				break;
			case 2:
				activity.startActivity(new Intent(activity, SettingsActivity.class));
				break;
		}
	}

	/**
	 * Sends the phone and password on a background thread and shows the answer on the main thread.
	 */
	private void login()
	{
		final String cellPhone = activity.txtCellPhone.getText().toString();
		final String password = activity.txtPassword.getText().toString();
		if (cellPhone.isEmpty() || password.isEmpty())
		{
			activity.lblLoginError.setText("شماره همراه و رمز عبور را وارد کنید");
			return;
		}
		final String deviceId = ((TextView) activity.findViewById(R.id.lblLoginDeviceId)).getText().toString();
		activity.lblLoginError.setText("");
		activity.progressLogin.setVisibility(View.VISIBLE);
		// Stays disabled until showLogin runs, so a second login cannot start while one is in
		// flight.
		activity.btnLogin.setEnabled(false);
		new Thread(() ->
		{
			JSONObject answer;
			try
			{
				answer = AppUtils.request("login", "cellphone", cellPhone, "password", password, "device_id", deviceId);
			}
			catch (IOException e)
			{
				answer = null;
			}
			// answer is assigned in both try and catch, so it is not effectively final. This copy
			// lets the lambda capture it.
			final JSONObject result = answer;
			// showLogin touches views, so it must run on the main thread.
			AppUtils.post(() -> showLogin(result));
		}).start();
	}

	private void showLogin(JSONObject answer)
	{
		activity.progressLogin.setVisibility(View.GONE);
		activity.btnLogin.setEnabled(true);
		if (answer == null || answer.has("error"))
		{
			// null means the request threw an IOException. Otherwise the server's own error text
			// is shown.
			activity.lblLoginError.setText(answer == null ? "سرور در دسترس نیست، دوباره تلاش کنید" : answer.optString("error"));
		}
		else
		{
			// Saved before registerFcmToken, because sendToken reads DriverId and Token back from
			// the preferences, and apply updates them in memory at once. A missing driver_id
			// stores 0, not -1, so ForegroundService starts sending fixes.
			PrefsHelper.save(activity, "DriverId", answer.optLong("driver_id"), Long.class.toString());
			PrefsHelper.save(activity, "Token", answer.optString("token"), String.class.toString());
			activity.panelLogin.setVisibility(View.GONE);
			activity.panelMain.setVisibility(View.VISIBLE);
			activity.webView.loadUrl(activity.buildWebUrl());
			activity.registerFcmToken();
		}
	}
}
