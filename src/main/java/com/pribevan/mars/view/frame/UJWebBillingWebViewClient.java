package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.UJWebViewClientBase;
import com.pribevan.mars.view.ViewMgr;

import java.util.Map;

public class UJWebBillingWebViewClient  extends UJWebViewClientBase
{
	/**
	 * Overwritten by each new instance, so it refers to the most recently created client.
	 */
	public static UJWebBillingWebViewClient webClient;

	public static final String ACTION_CLOSE = "close://";
	public static final String ACTION_BROWSER = "browser://";
	public static final String ACTION_FINAL_URL = "m_PointBuy";//最終會回去到的網址

	public static final String ACTION_SUPPORT_URL = "support";//進入會員中心(支援)
	public static final String ACTION_NEWLIST_URL = "news_list";//進入遊戲公告
	public static final String ACTION_GAMELIST_URL = "games_list";//進入遊戲清單

	public static final String ACTION_MAIN_URL = "main";//WEB首頁
	public static final String ACTION_ACCOUNT_URL = "account_main";//會員中心主要問題清單
	public static final String ACTION_NEWS_URL = "news";//公告專區
	public static final String ACTION_SERVICE_FAQ_URL = "service";//常見問題

	/**
	 * Set by the owning frame after construction; null leaves the final-URL handler with only the
	 * progress dismissal.
	 */
	public ImageButton EXitButton = null;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 100;

	public UJWebBillingWebViewClient()
	{
		webClient = this;
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("PageLoading"));
		WaitProgress.Instance().ShowProgress();

		// The handler fields are initialised before this constructor body runs, so the registered
		// objects are never null here.
		AddLoadingProcess(ACTION_CLOSE, webActClose);
		AddLoadingProcess(ACTION_BROWSER, webActBrowser);
		AddLoadingProcess(ACTION_FINAL_URL, webActFinalURL);
		AddLoadingProcess(ACTION_SUPPORT_URL, webActFinalURL);
		AddLoadingProcess(ACTION_NEWLIST_URL, webActFinalURL);
		AddLoadingProcess(ACTION_GAMELIST_URL, webActFinalURL);
		AddLoadingProcess(ACTION_MAIN_URL, webActFinalURL);
		AddLoadingProcess(ACTION_ACCOUNT_URL, webActFinalURL);
		AddLoadingProcess(ACTION_NEWS_URL, webActFinalURL);
		AddLoadingProcess(ACTION_SERVICE_FAQ_URL, webActFinalURL);
	}

	public UrlLoadingProcesser webActClose = new UrlLoadingProcesser() {
		public void DoProcess( Map<String,String> urlMap)
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};

	// Browser links are registered but need no handling here
	public UrlLoadingProcesser webActBrowser = new UrlLoadingProcesser() {
		public void DoProcess( Map<String,String> urlMap) 
		{
		}
	};

	public UrlLoadingProcesser webActFinalURL = new UrlLoadingProcesser() {
		public void DoProcess( Map<String,String> urlMap)
		{
			// Logs at error level on every match, including ordinary page keys such as "main".
			UjLog.LogErr("!!!!! ACTION_FINAL_URL");
			// hide 關閉按鈕
			if(EXitButton != null && EXitButton.getVisibility() == View.VISIBLE)
				EXitButton.setVisibility(View.GONE);
			WaitProgress.Instance().DismissProgress();
		}
	};

}
