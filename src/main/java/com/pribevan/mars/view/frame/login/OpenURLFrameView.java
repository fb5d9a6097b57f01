/*
 * Opens a URL in a web view inside a frame whose layout is chosen by the caller. The data array
 * carries the URL at index 0, the title at index 1 and the layout name at index 2. The constructor
 * loads the page, then picks a close control based on the layout. Closing removes every frame
 * through ViewMgr.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class OpenURLFrameView extends WebviewFrameViewBase  {
	private WebView _webview = null;
	private ImageButton _close = null;
	private String _customTitle;
	public OpenURLFrameView(Object[] data) {
		super((String)data[2]);
		SendRequestGold = false;
		_webview = (WebView) GetComponent("webview");
		// Without the web view the constructor stops here, so no page, close listener or title is
		// set.
		if(_webview == null){
			UjLog.LogErr("!!!!! webView not found");
		    return;
		}
		
		ReadmeWebViewClient webViewClient = new ReadmeWebViewClient();
		String sUrl = (String) data[0];
		_webview.setWebViewClient(webViewClient);
		_webview.setWebChromeClient(new WebChromeClient());
	    _webview.loadUrl(sUrl);
	    SetFlagHide();
	    
	    // Enable javascripts
	    _webview.getSettings().setJavaScriptEnabled(true);
	    
		// The embedded and fullscreen layouts use the root title bar's close button and title; any
		// other layout falls back to an optional "imageButton", which stays unwired when it is
		// absent.
		if(getLayoutName().equals("view_webview_embedded") || getLayoutName().equals("view_webview_fullscreen")){
			SetRootBtnCloseOnClicklistener(_listenBtnExit);
			_customTitle = (String)data[1];
			SetRootTitleText(_customTitle);
			// An empty title hides the icon with INVISIBLE, so the icon still keeps its space in
			// the layout.
			if(_customTitle.length()>0)
				SetRootUJIconVisibility(View.VISIBLE);
			else
				SetRootUJIconVisibility(View.INVISIBLE);
		}
		else{
			_close = (ImageButton)GetComponent("imageButton");
			if(_close != null){
				_close.setOnClickListener(_listenBtnExit);
			}
		}
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
		DoVisible();
	}
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener() {//用来退出界面
		
		@Override
		public void onClick(View arg0) {
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};

	@Override
	protected void DoDestroy() {
	}

	@Override
	protected void DoHide() {
	}

	@Override
	protected void DoVisible() {
	}

	@Override
	protected void DoUpdate(Object[] data) {
	}

	@Override
	public boolean IsProtected() {
		return false;
	}

}
