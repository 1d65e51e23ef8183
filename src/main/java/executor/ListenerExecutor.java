/*
 * Posts each task to the main looper, so the task runs later even when execute is called on the
 * main thread.
 */
package executor;

import java.util.concurrent.Executor;

import util.AppUtils;

/**
 * Runs its tasks on the main thread.
 */
public class ListenerExecutor implements Executor
{
	@Override
	public void execute(Runnable task)
	{
		AppUtils.post(task);
	}
}
