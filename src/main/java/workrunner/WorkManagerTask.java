/*
 * Scans every stored list while holding the map's lock and starts a main-thread loop for each
 * request not yet running.
 */
package workrunner;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.seldaren.drivert.service.ForegroundService;

import java.util.List;

import servicecompat.ForegroundStarter;
import workmanager.WorkManagerHolder;
import workrequest.WorkRequestHolder;

/**
 * Starts each stored work not yet running: on the main thread, at once and then every interval,
 * it starts the location service, so that a stopped one comes back.
 */
public class WorkManagerTask implements Runnable
{
	private final WorkManagerHolder manager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WorkManagerTask(WorkManagerHolder manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		synchronized (manager.works)
		{
			for (List<WorkRequestHolder> requests : manager.works.values())
			{
				for (final WorkRequestHolder request : requests)
				{
					if (!request.running)
					{
						// Marked while the lock is held, so a later run() skips this request
						// instead of starting a second loop.
						request.running = true;
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								ForegroundStarter.start(manager.context, new Intent(manager.context, ForegroundService.class));
								// Reposts itself. The handler is private, so once started the loop
								// repeats every interval for the life of the process, for example
								// every 900000 ms for 15 minutes.
								handler.postDelayed(this, request.intervalMillis);
							}
						});
					}
				}
			}
		}
	}
}
