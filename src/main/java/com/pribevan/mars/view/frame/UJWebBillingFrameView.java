/*
 * Hosts a web page inside a frame built from the "view_webview_embedded" layout. The constructor
 * reads the URL, an optional redirect code and optional character details from its arguments, then
 * picks the title from the redirect code. It installs UJWebBillingWebViewClient and a chrome
 * client, and then loads the URL. When the page asks for a file, the chrome client stores the
 * WebView's callback in a static field and starts UJFileChooserActivity on the UI thread; the
 * static getters and clear methods let other code answer or drop that pending callback. When the
 * frame is destroyed with redirect code "3" and SendRequestGold still set, it transmits command 12
 * to MarsAgent.
 */
package com.pribevan.mars.view.frame;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

public class UJWebBillingFrameView extends WebviewFrameViewBase{

	/**
	 * Static, so a pending callback outlives this frame instance and can be reached through the
	 * getter; each kind holds at most one callback at a time.
	 */
	private static ValueCallback<Uri> uploadMessage;
	public static ValueCallback<Uri> GetUploadMsg() { return uploadMessage; }
	public static void ClearUploadMsg() { uploadMessage = null; }
	private static ValueCallback<Uri[]> filePaths;
	public static ValueCallback<Uri[]> GetFilePaths() { return filePaths; }
	public static void ClearFilePaths() { filePaths = null; }
	private static ValueCallback<String[]> filePaths2;
	public static ValueCallback<String[]> GetFilePaths2() { return filePaths2; }
	public static void ClearFilePaths2() { filePaths2 = null; }
    /**
     * Holds the chooser intent built from the WebView's FileChooserParams, so it can be read
     * through GetFilePathsIntent.
     */
    private static Intent filePathsIntent;
    public static Intent GetFilePathsIntent() { return filePathsIntent; }
    public static void ClearFilePathsIntent() { filePathsIntent = null; }
	/**
	 * Separate from the base class's static _webview of the same name, although both are looked up
	 * by the "webview" component id.
	 */
	private WebView _webview = null;
	private String _webUrl =  "";
	/**
	 * Stays empty when no redirect code is passed, and empty matches none of the titled cases
	 * below.
	 */
	private String _redirectno = "";
	private String _setid = "";
	private String _characterID = "";
	private String _characterName = "";

	private ImageButton _close = null;

	/**
	 * Clearing SendRequestGold means leaving through this listener never triggers the command in
	 * DoDestroy.
	 */
	View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ViewMgr.Instance().ContainsPreviousFrames()) {
				ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
			} else {
				ViewMgr.Instance().BackToPreviousFrame();
			}
			SendRequestGold = false;
			WaitProgress.Instance().DismissProgress();
		}
	};

	private UJWebBillingWebViewClient _webviewClient;

	/**
	 * args[0] must be a String URL; args[1] is read when there are at least 2 entries, and
	 * args[2..4] only when there are at least 5. For example, {url, "3"} leaves _characterID
	 * empty, so DoDestroy sends three empty strings.
	 */
	public UJWebBillingFrameView(Object[] args) {
		super("view_webview_embedded");
		_webUrl = (String)args[0];
		_webview = (WebView)GetComponent("webview");
		// Returning here leaves the title, the clients and the page load all unset.
		if(_webview==null) { UjLog.LogErr("!!!!! webView not found");return;}
		if(args.length > 1)
		{
			_redirectno = args[1].toString();
		}
		if(args.length > 4)
		{
			_setid = args[2].toString();
			_characterID = args[3].toString();
			_characterName = args[4].toString();
		}

		if( _redirectno.equals("5") )
		{
			SingleUserCenterItem item= new SingleUserCenterItem(4);
			SetRootTitleText(item.getMenuTitle());
		}
		else if( _redirectno.equals("2") )
		{
			SingleUserCenterItem item= new SingleUserCenterItem(2);
			SetRootTitleText(item.getMenuTitle());
		}
		else if( _redirectno.equals("3") )
		{
			SetRootTitleText(UjTools.GetStringResource("title_web_billing"));
		}
		else if( _redirectno.equals("8") )
		{
			SetRootTitleText(UjTools.GetStringResource("title_question_and_answer"));
		}
		else
		{
			SetRootTitleVisibility(View.INVISIBLE);
		}

		// Constructing the client already shows the page-loading progress, and the client's
		// handlers dismiss it.
		_webviewClient = new UJWebBillingWebViewClient();
		_webview.setWebViewClient(_webviewClient);

		// Every file chooser hook stores its callback and opens UJFileChooserActivity
		_webview.setWebChromeClient(new WebChromeClient() {
			// Any earlier pending callback is answered with null before it is replaced, so the
			// page is not left waiting on it.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				uploadMessage = uploadMsg;

				// Starts the chooser activity on the UI thread, since this hook may be invoked off
				// it.
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(),
								UJFileChooserActivity.class);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				uploadMessage = uploadMsg;

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(),
								UJFileChooserActivity.class);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
            }

            // Uses its own slot, filePaths2, which is cleared and replaced the same way as
            // uploadMessage.
            public void showFileChooser(ValueCallback<String[]> filePathCallback, String fileType, boolean switchCapture) {

				UjLog.LogInfo("showFileChooser 4.4.2  --- 1");

					if (filePaths2 != null) {
						filePaths2.onReceiveValue(null);
						filePaths2 = null;
					}
					filePaths2 = filePathCallback;

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(),
								UJFileChooserActivity.class);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
            }

			public void showFileChooser(ValueCallback<String[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

				UjLog.LogInfo("showFileChooser 4.4.2  --- 2");

				if (filePaths2 != null) {
					filePaths2.onReceiveValue(null);
					filePaths2 = null;
				}
				filePaths2 = filePathCallback;

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(),
								UJFileChooserActivity.class);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
			}

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

				// Clears uploadMessage rather than filePaths, then overwrites filePaths with the
				// new callback.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

                filePaths = filePathCallback;
				filePathsIntent = fileChooserParams.createIntent();

				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MarsMain.Instance().GetActivity(),
								UJFileChooserActivity.class);
						MarsMain.Instance().GetActivity().startActivity(intent);
					}
				});
                // Returning true tells the WebView that filePathCallback will be answered later.
                return true;
            }

	    });

		_webview.loadUrl(_webUrl);

		SetFlagHide();
		_webview.getSettings().setJavaScriptEnabled(true);
		_webviewClient.EXitButton = _close;
		DoVisible();
	}

	@Override
	protected void DoDestroy() {

		// Only the billing redirect ("3") sends the command, and only while SendRequestGold is
		// still true. The flag is reset first so the command is sent once.
		if( _redirectno.equals("3") )
		{
			if(SendRequestGold == true)
			{
				SendRequestGold = false;

				// No character was passed, so three empty fields are sent in place of set id,
				// character id and name.
				if( _characterID.equals("") )
				{
					NetMgr.Instance().TransmitCmd(
							NetworkDefine.AgentID.MarsAgent,
							12, new String[]{"","",""});
				}
				else
				{
					NetMgr.Instance().TransmitCmd(
							NetworkDefine.AgentID.MarsAgent,
							12, new String[]{_setid,_characterID,_characterName});
				}
			}
		}
	}

	@Override
	protected void DoVisible() {
	}

	@Override
	protected void DoUpdate(Object[] args) {
	}

	@Override
	protected void DoHide() {

	}

	@Override
	public boolean IsProtected() {
		return false;
	}
}
