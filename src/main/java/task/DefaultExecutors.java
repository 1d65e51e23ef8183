/*
 * Shares one ListenerExecutor, so listeners given it run on the main thread.
 */
package task;

import executor.ListenerExecutor;

/**
 * The executors that task listeners run on by default.
 */
public final class DefaultExecutors
{
	public static final ListenerExecutor defaultExecutor = new ListenerExecutor();
}
