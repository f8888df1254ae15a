/*
 * Shows a web page whose URL comes from the starting Intent, under an action bar titled from an
 * optional caption resource extra.
 */
package no.prisarix.app1881.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewActionBar1881;

public class ActivityWebView extends Activity {

	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load followed links itself instead of handing them
			// to another app.
			return false;
		}
	}

	private void setupActionBar(int titleResource) {

		// The layout is set here, so this must run before loadPage looks up the browser view.
		setContentView(R.layout.activity_web_view);

		ViewActionBar1881 abar = (ViewActionBar1881) findViewById(R.id.idActionBar);
		if (abar != null) {
			Application1881 app = (Application1881) getApplication();

			abar.setTitle(titleResource);
			abar.addAction((byte) 0);
			if (!app.isTablet())
				abar.addAction((byte) 4);
		}
	}
	
	private void loadPage(String url) {
		// A missing url extra leaves the page empty.
		if (url != null) {

			WebView browser = (WebView) findViewById(R.id.webBrowser);
			browser.getSettings().setBuiltInZoomControls(true);
			browser.setWebViewClient(new PageClient());
			browser.loadUrl(url);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Without a cap extra, the title falls back to capInfoWin.
		int captionResource = intent.getIntExtra("cap", R.string.capInfoWin);

		setupActionBar(captionResource);
		loadPage(url);
	}
}
