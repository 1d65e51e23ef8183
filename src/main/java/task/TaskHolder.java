/*
 * setResult or setException completes the task. Until then, listener actions wait in a list, and
 * each one hands its work to an executor.
 */
package task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import concurrent.FcmCallback;
import fcm.OnTokenSuccessListener;

/**
 * A background task's result or exception. Each listener runs once, on its executor, whether it
 * is added before or after completion.
 */
public class TaskHolder
{
	public String result;
	public Exception exception;

	private boolean complete;
	private final List<Runnable> waiting = new ArrayList<>();

	public void setResult(String result)
	{
		this.result = result;
		complete();
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
		complete();
	}

	public void addCallback(Executor executor, FcmCallback callback)
	{
		// Runs on both success and failure. The callback reads exception from the holder.
		whenComplete(() -> executor.execute(() -> callback.onComplete(this)));
	}

	/**
	 * The listener runs only when the task succeeded.
	 */
	public void addSuccessListener(Executor executor, OnTokenSuccessListener listener)
	{
		whenComplete(() ->
		{
			if (exception == null)
			{
				executor.execute(() -> listener.onSuccess(result));
			}
		});
	}

	/**
	 * Synchronized with whenComplete, so an action added during completion is either already in
	 * waiting or sees complete set. Actions run on the completing thread and only hand off to
	 * executors.
	 */
	private synchronized void complete()
	{
		complete = true;
		for (Runnable action : waiting)
		{
			action.run();
		}
		// Cleared so each action runs once, even if the task is completed again.
		waiting.clear();
	}

	private synchronized void whenComplete(Runnable action)
	{
		if (complete)
		{
			action.run();
		}
		else
		{
			waiting.add(action);
		}
	}
}
