/*
 * Gives a background runnable the TaskHolder that it completes and that others listen on.
 */
package task;

/**
 * Holds the task that a background runnable completes.
 */
public class TaskCompletionHolder
{
	public final TaskHolder task = new TaskHolder();
}
