/*
 * Chooses which list page to load, shows the progress bar and reloads the WebView.
 */
package listener;

import android.view.View;
import android.widget.ProgressBar;

import com.seldaren.drivert.activity.MainActivity;

/**
 * Reloads the request list: action 0 the list page, 1 the new requests (list/index.php).
 */
public class RefreshClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	private final ProgressBar progress;
	private final int action;

	public RefreshClickListener(MainActivity activity, ProgressBar progress, int action)
	{
		this.activity = activity;
		this.progress = progress;
		this.action = action;
	}

	@Override
	public void onClick(View view)
	{
		// Set before buildWebUrl so the URL reflects the choice. Any action other than 1 picks the
		// list page.
		activity.useIndexPage = action == 1;
		progress.setVisibility(View.VISIBLE);
		activity.webView.loadUrl(activity.buildWebUrl());
	}
}
