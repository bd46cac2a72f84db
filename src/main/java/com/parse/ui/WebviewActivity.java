/*
 * Opens a URL for viewing: the static launcher hands it to whichever app handles ACTION_VIEW, and
 * the activity, when started with a "Url" extra, loads that URL into its layout's WebView and tags
 * its screen with Localytics on each resume.
 */
package com.parse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.localytics.android.Localytics;

public class WebviewActivity extends Activity {
	private String url;
	private String type;

	public static void startWebViewWithUrlNType(Activity startingActivity, String url, String type) {

		Intent intent = new Intent(startingActivity, WebviewActivity.class);
		intent.putExtra("Url", url);
		intent.putExtra("Type", type);

		// The URL is opened in an external browser; the intent above is not started.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no app can handle the URI, startActivity throws ActivityNotFoundException.
		startingActivity.startActivity(browserIntent);
	}

	@Override
	protected void onResume()
	{
		Localytics.tagScreen(WebviewActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_parse);

		url = getIntent().getStringExtra("Url");
		type = getIntent().getStringExtra("Type");

		WebView wb = (WebView) findViewById(R.id.webViewParse);
		wb.loadUrl(url);
	}
}
