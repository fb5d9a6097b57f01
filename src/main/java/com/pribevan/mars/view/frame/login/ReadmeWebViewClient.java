/*
 * Loads each navigated URL in the same WebView and returns true, so links never leave it.
 */
package com.pribevan.mars.view.frame.login;

import android.webkit.WebView;

import com.pribevan.mars.core.view.UJWebViewClientBase;

public class ReadmeWebViewClient extends UJWebViewClientBase
{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
