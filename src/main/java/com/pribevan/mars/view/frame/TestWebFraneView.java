/*
 * Frame built from the component set named "webview" that wires up a URL text field, two buttons
 * and a WebView. The connect button loads the typed address over http. The other button sends a
 * fixed test message to the platform agent through MarsMain. Page loads go through
 * TestUJWebViewClient, the lifecycle hooks are empty, and IsProtected reports false.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;

public class TestWebFraneView extends FrameViewBase{
	public TestWebFraneView(){
		// The superclass constructor must run first so that GetComponent can find the named
		// widgets. The casts assume each name refers to a widget of that type. Field initializers,
		// including the listeners, run after super and before the lines below, so
		// setOnClickListener receives non-null listeners.
		super("webview");
	     editUrl = (EditText)GetComponent("editText");
		_btnConnect = (Button) GetComponent("buttonConnect");
		_btnConnect.setOnClickListener(_connectBtnLogin);
		_btnSendMsgToUnity = (Button)GetComponent("buttonSendMsgToUnity");
		_btnSendMsgToUnity.setOnClickListener(_sendMsgToUnityBtn);
		_webview = (WebView)GetComponent("webView");
		_testWebView = new TestUJWebViewClient();
		_webview.setWebViewClient(_testWebView);
	}

	EditText editUrl = null;
	Button _btnConnect = null;
	Button _btnSendMsgToUnity = null;
	WebView _webview = null;
	
	View.OnClickListener _connectBtnLogin = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_webview.loadUrl("http://" + editUrl.getText().toString());
		}
	};

	View.OnClickListener _sendMsgToUnityBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				// Any exception from sending is caught and its stack trace printed, so it never
				// leaves the click handler.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_TEST_MSG,new String[]{"value5","value6","value7"});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void DoUpdate(Object[] paras) {}

	TestUJWebViewClient _testWebView;

	@Override
	public void DoVisible() {}

	@Override
	public void DoHide() {}

	@Override
	public void DoDestroy() {}

	@Override
	public boolean IsProtected() {
		return false;
	}
}
