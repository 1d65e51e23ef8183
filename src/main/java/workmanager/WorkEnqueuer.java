/*
 * Puts a named list of periodic requests into the shared work map while holding the map's own
 * lock.
 */
package workmanager;

import java.util.List;

import workrequest.WorkRequestHolder;

/**
 * Stores a unique work under its name; with policy 1 an existing work of that name is kept.
 */
public class WorkEnqueuer
{
	private final WorkManagerHolder manager;
	private final String name;
	private final int policy;
	private final List<WorkRequestHolder> requests;

	public WorkEnqueuer(WorkManagerHolder manager, String name, int policy, List<WorkRequestHolder> requests)
	{
		this.manager = manager;
		this.name = name;
		this.policy = policy;
		this.requests = requests;
	}

	public void enqueue()
	{
		synchronized (manager.works)
		{
			// Policy 1 keeps an existing list; any other value replaces it. Requests already
			// started from the old list keep repeating.
			if (policy != 1 || !manager.works.containsKey(name))
			{
				manager.works.put(name, requests);
			}
		}
	}
}
