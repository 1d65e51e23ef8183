/*
 * Keeps the running Application in a static field once onCreate has run. Before that,
 * getDefaultApp returns null.
 */
package app;

import android.app.Application;

/**
 * The app's Application; it keeps the running one for code that has no Context of its own.
 */
public class AppContextProvider extends Application
{
	private static AppContextProvider defaultApp;

	@Override
	public void onCreate()
	{
		super.onCreate();
		defaultApp = this;
	}

	public static AppContextProvider getDefaultApp()
	{
		return defaultApp;
	}
}
