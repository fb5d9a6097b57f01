/*
 * Asks the player to accept the user agreement and/or privacy policy before a pending login goes
 * ahead. Two flags and two URLs from data decide which documents are shown: the agreement comes
 * first, and agreeing to it moves on to the privacy policy when that is also flagged. The OK
 * button stays disabled until a countdown, started when the page finishes loading, runs out or the
 * player scrolls to the bottom. Agreeing to the last document returns to the previous frame and
 * resumes login with the last platform. Declining resets the stored update time for that document
 * and clears the last platform.
 */
package com.pribevan.mars.view.frame.login;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

import java.util.Locale;

public class ReadmeFrameView extends WebviewFrameViewBase  {
    private final int MAX_COUNTDOWN_TIME=5;
	
	private enum eShowType{
		None,
		Agreement,
		Privacy
	}
	
	private boolean _isNeedUpdateUserRule = false;
	private boolean _isNeedUpdatePrivacy = false;
	private String _userRuleURLFromServer = "";
	private String _privacyURLFromServer = "";
	private UJWebViewBase _webview = null;
	private Button _btnOK = null;
	private Button _btnCancel = null;
	private TextView _textTime = null;
	private eShowType _curShowType = eShowType.None;
	public ReadmeFrameView(Object[] data) {
		super("view_reconfirm_agreement");
		SendRequestGold = false;
		// Each index is optional and missing entries keep the defaults, so a data of {true} alone
		// shows the agreement loaded from the SDK-language setting.
		if(data != null){
			if(data.length > 0)
				_isNeedUpdateUserRule = (boolean)(data[0]);
			if(data.length > 1)
				_isNeedUpdatePrivacy = (boolean)(data[1]);
			if(data.length > 2)
				_userRuleURLFromServer = (String)(data[2]);
			if(data.length > 3)
				_privacyURLFromServer = (String)(data[3]);
		}
		UjLog.LogInfo("ReadmeFrameView : , "+_isNeedUpdateUserRule+", "+_isNeedUpdatePrivacy);
		_webview = (UJWebViewBase) GetComponent("webview");
		if(_webview == null){
			UjLog.LogErr("!!!!! webView not found");
		}
		
	    // Enable javascripts
	    _webview.getSettings().setJavaScriptEnabled(true);
	    _btnOK = (Button)GetComponent("readme_ask_agree");
	    _btnCancel = (Button)GetComponent("readme_ask_decline");
	    _textTime = (TextView) GetComponent("text_countdown");
	    _textTime.setVisibility(View.VISIBLE);
	    _btnOK.setEnabled(false);
	    SetRootBtnCloseVisibility(View.INVISIBLE);
	    
		SetRootBtnBackOnClicklistener(_btnDeclinelistener);
		
	    // The agree/decline buttons, the bottom-reached listener and the back-key handler are
	    // attached only when at least one document needs confirming; with both flags false no page
	    // is loaded and OK stays disabled.
	    if(_isNeedUpdateUserRule || _isNeedUpdatePrivacy){
			_btnOK.setOnClickListener(_btnAgreelistener);		
			_btnCancel.setOnClickListener(_btnDeclinelistener);
			_btnOK.setEnabled(false);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
			_webview.setOnBottomReachedListener(_onBottomReachedListener,10);
			_webview.setOnKeyListener(_keyAskReamdeListener);
	    }
	    
	    {
		    UjLog.LogDebug("ReadmeFrameView: "+String.valueOf(_isNeedUpdateUserRule)+", "+String.valueOf(_isNeedUpdatePrivacy));
			
			if(_isNeedUpdateUserRule){
				RequestShowPanel(eShowType.Agreement);
		    }
			else if(_isNeedUpdatePrivacy){
				RequestShowPanel(eShowType.Privacy);
			}
	    }
	    
		DoVisible();
		SetFlagHide();
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
	}
	
	private View.OnClickListener _btnCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};
	
	View.OnKeyListener _keyListener = new View.OnKeyListener()  //用于退出此视窗
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() != KeyEvent.ACTION_DOWN){
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK){
				UjAlertDialog.Event confirmEvent = new UjAlertDialog.Event() {
					@Override public void OnConfirm() {
						GoBackLastFrame();
					}
					@Override public void OnCancel() {
					}
				};
				UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), confirmEvent);
				return true;
			}
			return false;
		}
	};
	
	View.OnClickListener _btnAgreelistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			OnClickBtnAskGroup(true);
		}
	};
	View.OnClickListener _btnDeclinelistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			OnClickBtnAskGroup(false);
		}
	};
	
	View.OnKeyListener _keyAskReamdeListener = new View.OnKeyListener()  //用于退出此视窗
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Events other than key-down are consumed, so one back press declines once instead of
			// firing on both down and up.
			if(event.getAction() != KeyEvent.ACTION_DOWN){
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK){
				OnClickBtnAskGroup(false);
				return true;
			}
			return false;
		}
	};
	
	UJWebViewBase.OnBottomReachedListener _onBottomReachedListener = new UJWebViewBase.OnBottomReachedListener() {
		@Override
		public void onBottomReached(WebView webView) {
			UjLog.LogDebug("onBottomReached");
			// Reaching the bottom cancels the countdown and enables OK immediately, skipping the
			// rest of the wait.
			_countDowntimer.cancel();
			_btnOK.setEnabled(true);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
		}
	};
	
	@Override
	protected void DoDestroy() {
		// Resetting both flags means a reused instance shows nothing until DoUpdate supplies new
		// flags.
		_countDowntimer.cancel();
		_isNeedUpdatePrivacy = false;
		_isNeedUpdateUserRule = false;
	}

	@Override
	protected void DoUpdate(Object[] data) {
		// Parses the same optional indexes as the constructor, but absent entries keep the values
		// from the previous call instead of the defaults. The first flagged document is then shown
		// again, which restarts its countdown.
		if(data != null){
			if(data.length > 0)
				_isNeedUpdateUserRule = (boolean)(data[0]);
			if(data.length > 1)
				_isNeedUpdatePrivacy = (boolean)(data[1]);
			if(data.length > 2)
				_userRuleURLFromServer = (String)(data[2]);
			if(data.length > 3)
				_privacyURLFromServer = (String)(data[3]);
		}
		
		if(_isNeedUpdateUserRule){
			RequestShowPanel(eShowType.Agreement);
        }
		else if(_isNeedUpdatePrivacy){
			RequestShowPanel(eShowType.Privacy);
		}

	}
    @Override
    public boolean IsProtected() { return false; }
    
    /**
     * Field initializers run before the constructor body, so the timer already exists when the
     * constructor calls RequestShowPanel. The timer ticks every second, and the label shows whole
     * seconds by integer division: 4300 ms left displays "(4s)".
     */
    private CountDownTimer _countDowntimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN*1000, 1000) {
	     public void onTick(long millisUntilFinished) {
	         _textTime.setText(String.format(Locale.getDefault(), "(%ds)",millisUntilFinished / 1000));
	     }
	     // On finish, OK is enabled and the label is hidden; RequestShowPanel makes the label
	     // visible again for the next document.
	     public void onFinish() {
			_btnOK.setEnabled(true);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
			_textTime.setVisibility(View.INVISIBLE);
	     }
  };
	
	private void RequestShowPanel(eShowType type){
		UjLog.LogDebug("RequestShowPanel: "+type.toString());
		_curShowType = type;
		// Cancelling the timer and disabling OK resets the gate, so moving from the agreement to
		// the privacy policy needs a fresh wait or scroll.
		_countDowntimer.cancel();
		_btnOK.setText(UjTools.GetStringResource("readme_agree"));
		_btnOK.setEnabled(false);
		_textTime.setVisibility(View.VISIBLE);
		
		if(type == eShowType.Agreement){
			// An empty server URL falls back to the language-specific setting; any non-empty
			// server URL is used as is.
			String url = _userRuleURLFromServer.equals("")? UjTools.GetMarsSettingWithSDKLanguage("UserRule") : _userRuleURLFromServer;
			_webview.loadUrl(url);
			SetRootTitleText(UjTools.GetStringResource("readmetitle_agreement"));
		}
		else if(type == eShowType.Privacy){
			String url = _privacyURLFromServer.equals("")? UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy") : _privacyURLFromServer;
			_webview.loadUrl(url);
			SetRootTitleText(UjTools.GetStringResource("readmetitle_privacy"));
		}
		
		ReadmeWebViewClient webViewClient = new ReadmeWebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// This check stops a late page-finished event from restarting the countdown after
				// the player has already reached the bottom or the timer has finished.
				if(!_btnOK.isEnabled())
					_countDowntimer.start();
			}
		};
		_webview.setWebViewClient(webViewClient);
		_webview.setWebChromeClient(new WebChromeClient());
	}
	
	private void ClearLastUserRuleUpdateTime(){
		Prefs.Instance().SetValue("UserRuleUpdateTime",Long.valueOf("0"));
	}
	
	private void ClearLastPrivacyUpdateTime(){
		Prefs.Instance().SetValue("PrivacyUpdateTime",Long.valueOf("0"));
	}
	
	private void GoBackLastFrame(){
		// When there is no earlier frame to return to, all frames are removed instead.
		if(!ViewMgr.Instance().ContainsPreviousFrames()){
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}else{
			ViewMgr.Instance().BackToPreviousFrame();
		}
	}
	
	private void OnClickBtnAskGroup(boolean agree){
		if(_curShowType == eShowType.Agreement){
			if(agree){
				if(_isNeedUpdatePrivacy){
					RequestShowPanel(eShowType.Privacy);
				}
				else{
					GoBackLastFrame();
					// Platform ID 9 resumes login through the one-click path; any other ID is
					// looked up in PlatformMgr and logged in with the saved arguments.
					if(LoginMgr.Instance().get_lastPlatformID()==9)
						LoginMgr.Instance().InnerLoginByOneClick();
					else
						PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
				}
			}
			else{//Decline
				GoBackLastFrame();
				ClearLastUserRuleUpdateTime();
				LoginMgr.Instance().ClearLastPlatform();
			}
		}
		else if(_curShowType == eShowType.Privacy){
			if(agree){
				GoBackLastFrame();
				if(LoginMgr.Instance().get_lastPlatformID()==9)
					LoginMgr.Instance().InnerLoginByOneClick();
				else
					PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
			}
			else{//Decline
				GoBackLastFrame();
				ClearLastPrivacyUpdateTime();
				LoginMgr.Instance().ClearLastPlatform();
			}
		}
	}
}
