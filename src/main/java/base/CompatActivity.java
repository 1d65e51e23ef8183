package base;

import android.app.Activity;

/**
 * Base of the app's screens: a plain Activity.
 */
public class CompatActivity extends Activity
{
}
