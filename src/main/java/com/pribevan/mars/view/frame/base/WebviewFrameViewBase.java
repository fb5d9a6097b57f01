/*
 * Base for frames that show a WebView. The constructor sets SendRequestGold to true, looks up the
 * "webview" component and installs one back-key listener on both the frame view and the WebView.
 * Back dismisses an open dialog if there is one. Otherwise, under the review flag it goes to the
 * previous frame or closes all frames; if the flag is off it asks for confirmation and sets
 * SendRequestGold before closing all frames.
 */
package com.pribevan.mars.view.frame.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public abstract class WebviewFrameViewBase extends FrameViewBase {

	private View.OnKeyListener _keyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Non-down events are reported as handled, so a key release never reaches other
			// handlers.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(UjAlertDialog.Instance().IsShowing())
					UjAlertDialog.Instance().DoDismiss();
				else {
					if (MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
						//給過審核用的邏輯
						if(ViewMgr.Instance().ContainsPreviousFrames()) {
							ViewMgr.Instance().BackToPreviousFrame();
						}
						else {
							ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
						}
						return false;
					}

					UjAlertDialog.Event dialogEvent = new UjAlertDialog.Event() {

						@Override
						public void OnConfirm() {
							// call view to close
							SendRequestGold = true;
							ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
						}

						@Override
						public void OnCancel() {
						}
					};

					UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), dialogEvent);
				}
				// Back is always consumed, while every other key returns false and passes on.
				return true;
			} else
				return false;
		}
	};
	/**
	 * Static, so it is shared by all instances and each constructor overwrites it with the latest
	 * frame's WebView.
	 */
	static WebView _webview;
	String _layoutName;
	/**
	 * Starts false, is set true in the constructor, and is set true again on a confirmed close;
	 * subclasses read it in DoDestroy.
	 */
	public boolean SendRequestGold = false;
	public WebviewFrameViewBase(String prefabName) {
		super(prefabName);
		SendRequestGold = true;
		_layoutName = prefabName;
		_webview = (WebView)GetComponent("webview");
		if( _webview==null )
			UjLog.LogErr("!!!!! webView not found");
		SetOnKeyListener(_keyListener);
	}
	@Override
	protected void DoVisible() {
		
	}

	@Override
	protected void DoHide() {

	}

	@Override
	protected void DoUpdate(Object[] args) {
		
	}
	
	protected String getLayoutName() {
		return _layoutName;
	}
	
	/**
	 * Attaching the same listener to both views handles back whichever of them has focus; a null
	 * listener does nothing.
	 */
	private void SetOnKeyListener(View.OnKeyListener listener) {
		if (listener != null) {
			if (this._view != null)
			{
				_view.setOnKeyListener(listener);
			}
			else
			{
				UjLog.LogErr("Couldn't set key listener to a null webview");
			}
			if( this._webview != null )
			{
				_webview.setOnKeyListener(listener);
			}
		}
	}

	protected void DoDestroy()
	{
	}

	@Override
	public boolean IsProtected() {
		return false;
	}
}
