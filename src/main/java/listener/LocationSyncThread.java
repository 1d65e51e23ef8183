/*
 * Increments the main screen's location counter and shows the new value. It must run on the main
 * thread because it sets a view's text.
 */
package listener;

import com.seldaren.drivert.activity.MainActivity;

/**
 * Counts one more location sent and shows the count.
 */
public class LocationSyncThread implements Runnable
{
	private final MainActivity activity;

	public LocationSyncThread(MainActivity activity, int action)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.counter++;
		activity.lblLocationCounter.setText(String.valueOf(activity.counter));
	}
}
