/*
 * Handles the four mute-duration buttons and the apply button in one loop that pairs each button
 * with its hours.
 */
package listener;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldaren.drivert.activity.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import prefs.PrefsHelper;
import util.ToastHelper;

/**
 * The settings buttons: action 0 a mute duration, 1 apply.
 */
public class SettingsClickListener implements View.OnClickListener
{
	private final SettingsActivity settings;
	private final int action;

	public SettingsClickListener(SettingsActivity settings, int action)
	{
		this.settings = settings;
		this.action = action;
	}

	@Override
	public void onClick(View view)
	{
		RadioButton[] durations = { settings.rbDisable1Hour, settings.rbDisable4Hour, settings.rbDisable8Hour, settings.rbDisable24Hour };
		int[] hours = { 1, 4, 8, 24 };
		for (int i = 0; i < durations.length; i++)
		{
			if (action == 0)
			{
				// Keeps exactly one duration checked: the view that was clicked.
				durations[i].setChecked(durations[i] == view);
			}
			else if (durations[i].isChecked())
			{
				Calendar until = Calendar.getInstance();
				// For example, the 4-hour button pressed at 10:30 gives 14:30. The 24-hour button
				// pressed at 23:00 rolls over into the next day.
				until.add(Calendar.HOUR_OF_DAY, hours[i]);
				// Formatted in the default time zone. The stored string marks when the mute ends.
				PrefsHelper.save(settings, "NotificationSoundActiveDateTimeStr", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(until.getTime()), String.class.toString());
				settings.refreshSoundStatus();
				return;
			}
		}
		// On apply this is reached only when no duration is checked, because a checked one returns
		// early.
		if (action == 1)
		{
			ToastHelper.makeText(settings, "مدت قطع صدا را انتخاب کنید", Toast.LENGTH_SHORT).show();
		}
	}
}
