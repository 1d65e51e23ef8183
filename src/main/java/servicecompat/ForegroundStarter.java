/*
 * The started service must call startForeground promptly, as ForegroundService.onStartCommand does
 * first.
 */
package servicecompat;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service that runs in the foreground.
 */
public final class ForegroundStarter
{
	public static void start(Context context, Intent intent)
	{
		context.startForegroundService(intent);
	}
}
