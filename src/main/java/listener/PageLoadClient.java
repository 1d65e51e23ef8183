/*
 * Hides the given progress bar whenever the WebView finishes a page. This is the bar
 * RefreshClickListener shows before each load.
 */
package listener;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seldaren.drivert.activity.MainActivity;

/**
 * Hides the list's progress bar once a page has loaded.
 */
public class PageLoadClient extends WebViewClient
{
	private final ProgressBar progress;

	public PageLoadClient(MainActivity activity, ProgressBar progress)
	{
		this.progress = progress;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		progress.setVisibility(View.GONE);
	}
}
