/*
 * Sets the network icon's image from the connected flag. It reads MainActivity.instance when it
 * runs, not when it is made, so it does nothing once no activity exists. It must run on the main
 * thread.
 */
package listener;

import android.widget.ImageView;

import com.seldaren.drivert.R;
import com.seldaren.drivert.activity.MainActivity;

/**
 * Shows the network icon's connected or not-connected image on the live MainActivity.
 */
public class NetworkStatusTask implements Runnable
{
	private final boolean isConnected;

	public NetworkStatusTask(boolean isConnected)
	{
		this.isConnected = isConnected;
	}

	@Override
	public void run()
	{
		MainActivity activity = MainActivity.instance;
		if (activity != null)
		{
			ImageView icon = activity.findViewById(R.id.btnNetworkStatus);
			icon.setImageResource(isConnected ? R.drawable.network_connected : R.drawable.network_disconnected);
		}
	}
}
