/*
 * Reacts to the sound check box: checking it clears the stored mute end, and unchecking it only
 * shows the duration choices.
 */
package settings;

import android.view.View;
import android.widget.CompoundButton;

import com.seldaren.drivert.activity.SettingsActivity;

import prefs.PrefsHelper;

/**
 * The sound box: checked removes the mute, unchecked shows the mute durations.
 */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private final SettingsActivity settings;

	public CheckedChangeListener(SettingsActivity settings, int action)
	{
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		if (isChecked)
		{
			PrefsHelper.remove(settings, "NotificationSoundActiveDateTimeStr", String.class.toString());
			settings.refreshSoundStatus();
		}
		else
		{
			// Nothing is saved here. The mute starts only when the apply action of
			// SettingsClickListener stores an end time.
			settings.panelDisableOptions.setVisibility(View.VISIBLE);
		}
	}
}
