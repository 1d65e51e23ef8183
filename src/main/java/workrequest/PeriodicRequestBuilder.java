/*
 * Makes a request whose interval is 15 of the given unit, so MINUTES gives 900000 ms.
 */
package workrequest;

import java.util.concurrent.TimeUnit;

/**
 * Builds a periodic work of 15 units.
 */
public class PeriodicRequestBuilder
{
	private final TimeUnit unit;

	public PeriodicRequestBuilder(TimeUnit unit)
	{
		this.unit = unit;
	}

	public WorkRequestHolder build()
	{
		return new WorkRequestHolder(unit.toMillis(15));
	}
}
