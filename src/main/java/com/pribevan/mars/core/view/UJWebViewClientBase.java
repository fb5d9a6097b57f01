/*
 * WebView client that, when a page finishes loading, matches the URL against registered substrings
 * and passes the URL's query parameters to each matching processor, then hides the soft keyboard
 * if the input method is active. Processors are registered by key with AddLoadingProcess; the
 * query is parsed at most once per finished page, and the same map goes to every matching
 * processor. Most other callbacks only defer to the default WebViewClient behavior, and a few also
 * log the URL.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UJWebViewClientBase extends WebViewClient
{
    public interface UrlLoadingProcesser
    {
        void DoProcess(Map<String, String> data);
    }

    private Map<String, UrlLoadingProcesser> _UrlLoadingProcessers = null;

    public UJWebViewClientBase()
    {
        _UrlLoadingProcessers = new HashMap<String, UrlLoadingProcesser>();
    }

    public void AddLoadingProcess(String nType, UrlLoadingProcesser process)
    {
        // A second processor under the same key replaces the first.
        _UrlLoadingProcessers.put(nType, process);
    }

    void DoUrlLoadingByProcesser(String url)
    {
        Iterator it = _UrlLoadingProcessers.entrySet().iterator();
        Map<String, String> urlData = new HashMap<String, String>();
        while(it.hasNext())
        {
            Map.Entry map = (Map.Entry)it.next();
            if(map == null)
                continue;

            String key = (String) map.getKey();
            // An empty key would match every URL, so it is skipped.
            if(key.equals(""))
                continue;
            // Matching is by plain substring, so several keys can fire for one URL, in hash-map
            // order.
            if(url.contains(key) == true)
            {
                UrlLoadingProcesser process = _UrlLoadingProcessers.get(key);
                // Parsing happens at most once, because after the first parse the map always holds
                // at least the url entry.
                if(urlData.size() <= 0)
                    GetDataFromUrl(urlData, url);
                if(process != null)
                    process.DoProcess(urlData);
            }
        }
    }

    /**
     * Splits the text after the first '?' into key=value pairs separated by '&'; for example,
     * "page?id=7&mode=pay" yields url, id=7 and mode=pay. Without a '?', indexOf gives -1 and the
     * whole URL is parsed. Values are not percent-decoded.
     */
    void GetDataFromUrl(Map<String, String> paramMap, String url)
    {
        String urlTmp = url.substring(url.indexOf("?") + 1);
        paramMap.put("url", url);

        int count = 0;
        while(urlTmp.equals("") == false && urlTmp.contains("=") == true)
        {
            int index = urlTmp.indexOf("=");
            String key = urlTmp.substring(0, index);
            urlTmp = urlTmp.substring(index + 1);

            index = urlTmp.indexOf("&");
            String value = "";
            if(index > 0)
            {
                value = urlTmp.substring(0, index);
                urlTmp = urlTmp.substring(index + 1);
            }
            else
            {
                value = urlTmp.substring(0);
                urlTmp = "";
            }

            UjLog.LogInfo("!!!!! key = " + key + ", value = " + value);

            // Pairs with an empty key or value are dropped, though they still count towards the
            // limit.
            if(key.equals("") == false && value.equals("") == false)
                paramMap.put(key, value);
            ++count;
            // Stops after 21 pairs, so a long query is only partly read.
            if(count > 20)
                break;
        }
    }

    @Override
    public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(webview, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onLoadResource(WebView webview, String url)
    {
        UjLog.LogInfo("Webview onLoadResource url:" + url);
        super.onLoadResource(webview, url);
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(webview, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webview, String url)
    {
        UjLog.LogInfo("Webview is onPageFinished for url:" + url);
        DoUrlLoadingByProcesser(url);

        // Uses the main activity's input method service rather than the WebView's context.
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        UjLog.LogInfo("[Billing] WebView DoVisible. isOpen = " + isOpen);
        if(isOpen)
        {
            // The window token comes from the activity's decor view, so the keyboard is closed for
            // that window.
            imm.hideSoftInputFromWindow(MarsMain.Instance().GetActivity().getWindow().peekDecorView().getWindowToken(),0);
        }
        super.onPageFinished(webview, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }


    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // Returning the default result lets the WebView load every URL itself; the matching
        // processors run only after loading finishes.
        return super.shouldOverrideUrlLoading(view, request);
    }

}
