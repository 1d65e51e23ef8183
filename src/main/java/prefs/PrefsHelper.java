/*
 * Reads and writes the private preferences file "drivert". save picks the typed put method from a
 * type-name string.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public final class PrefsHelper
{
	public static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences("drivert", Context.MODE_PRIVATE);
	}

	/**
	 * typeName, X.class.toString() of int, Boolean, Long or String, picks the put method.
	 */
	public static void save(Context context, String key, Object value, String typeName)
	{
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// For example, Long.class.toString() is "class java.lang.Long", which selects putLong. The
		// value must match the type or the cast throws ClassCastException, and any other name
		// stores a String.
		switch (typeName)
		{
			case "int":
				editor.putInt(key, (Integer) value);
				break;
			case "class java.lang.Boolean":
				editor.putBoolean(key, (Boolean) value);
				break;
			case "class java.lang.Long":
				editor.putLong(key, (Long) value);
				break;
			default:
				editor.putString(key, (String) value);
				break;
		}
		editor.apply();
	}

	public static void remove(Context context, String key, String typeName)
	{
		getPrefs(context).edit().remove(key).apply();
	}

	/**
	 * Throws ClassCastException if key holds a non-long value, so DriverId must always be saved as
	 * Long.
	 */
	public static long getLong(Context context, String key, long defaultValue)
	{
		return getPrefs(context).getLong(key, defaultValue);
	}
}
