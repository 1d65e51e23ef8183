/*
 * Resets the main screen's location counter and its label to 0.
 */
package listener;

import android.view.View;

import com.seldaren.drivert.activity.MainActivity;

/**
 * A long press on the location counter sets it back to 0.
 */
public class LocationCounterLongClickListener implements View.OnLongClickListener
{
	private final MainActivity activity;

	public LocationCounterLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view)
	{
		activity.counter = 0;
		activity.lblLocationCounter.setText(String.valueOf(activity.counter));
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
