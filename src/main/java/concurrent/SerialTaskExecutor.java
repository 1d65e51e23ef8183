/*
 * Hands every task to a single-thread executor, so tasks run in submission order and never
 * overlap.
 */
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs its tasks one at a time, in order, on one background thread.
 */
public class SerialTaskExecutor implements Executor
{
	private final Executor thread = Executors.newSingleThreadExecutor();

	@Override
	public void execute(Runnable task)
	{
		thread.execute(task);
	}
}
