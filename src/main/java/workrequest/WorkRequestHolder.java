/*
 * WorkManagerTask sets running once it starts the request, so a request never starts twice.
 */
package workrequest;

/**
 * A periodic work: it runs at once, then every intervalMillis.
 */
public class WorkRequestHolder
{
	public final long intervalMillis;
	public boolean running;

	public WorkRequestHolder(long intervalMillis)
	{
		this.intervalMillis = intervalMillis;
	}
}
