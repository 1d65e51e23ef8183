/*
 * Keeps one holder per application context, with its map of named request lists and a serial
 * executor. WorkEnqueuer and WorkManagerTask lock the map itself.
 */
package workmanager;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import concurrent.SerialTaskExecutor;
import workrequest.WorkRequestHolder;

/**
 * The app's one work queue: its unique works by name, and the executor its tasks run on.
 */
public class WorkManagerHolder
{
	private static WorkManagerHolder instance;

	public final Context context;
	public final Map<String, List<WorkRequestHolder>> works = new HashMap<>();
	public final TaskExecutor taskExecutor = new TaskExecutor();

	/**
	 * The executors of the queue's tasks.
	 */
	public static class TaskExecutor
	{
		public final SerialTaskExecutor serialExecutor = new SerialTaskExecutor();
	}

	private WorkManagerHolder(Context context)
	{
		this.context = context;
	}

	public static synchronized WorkManagerHolder getInstance(Context context)
	{
		// A different application context replaces the holder, dropping the works stored in the
		// old one.
		if (instance == null || instance.context != context.getApplicationContext())
		{
			instance = new WorkManagerHolder(context.getApplicationContext());
		}
		return instance;
	}
}
