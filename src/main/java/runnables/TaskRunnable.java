/*
 * Blocks on the push token, so it belongs on a background executor. It completes the holder with
 * the token or the exception.
 */
package runnables;

import com.google.firebase.messaging.FirebaseMessaging;

import task.TaskCompletionHolder;

/**
 * Gets the push token and completes the holder's task with it, or with what stopped it.
 */
public class TaskRunnable implements Runnable
{
	private final FirebaseMessaging messaging;
	private final TaskCompletionHolder holder;

	public TaskRunnable(int action, FirebaseMessaging messaging, TaskCompletionHolder holder)
	{
		this.messaging = messaging;
		this.holder = holder;
	}

	@Override
	public void run()
	{
		try
		{
			holder.task.setResult(messaging.blockingGetToken());
		}
		catch (Exception e)
		{
			holder.task.setException(e);
		}
	}
}
