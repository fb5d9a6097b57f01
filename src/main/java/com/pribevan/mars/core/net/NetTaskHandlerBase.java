/*
 * Holds one network request's settings and its outcome, and routes results to subclass hooks. Each
 * public Do method calls the matching abstract On method; the error paths also log the failure
 * flags and update the shared WaitProgress dialog. The flags and exception are plain public fields
 * read here, so they must be set before DoNetError is called.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase {
    public String filePath;
    public String fileName;
    public String[] args;
    public int cmd;
    public int handleID;
    public String subUrl = "";
    /**
     * The constructor overwrites this default with its argument.
     */
    public int requestType = NetworkDefineBase.REQUESTTYPE_POST; //for default
    public String resData;
    public String exception = "";
    public int responseCode = -1;
    public boolean timeOut = false;
    public boolean malFormedURL = false;
    public boolean ioException = false;
    public boolean interrupted = false;
    public boolean taskTimeout = false;
    public NetTaskHandlerBase(int type) {
        requestType = type;
    }
    public abstract String GetTransmitData();
    public abstract void OnNetReply();
    public abstract void OnNetError(String data);
    public abstract void OnResponseCodeError(String url, int code);
    public void OnDownloadProcess(HttpURLConnection urlconnection) {
        // Only a warning by default; subclasses that download must override it.
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
    }


    public void DoNetReply() {
        OnNetReply();
    }

    public void DoDownloadProcess(HttpURLConnection urlconnection) {
        OnDownloadProcess(urlconnection);
    }

    public void DoNetError(String data) {
        // The subclass hook runs first, before the flags are logged and the dialog is changed.
        OnNetError(data);
        if(timeOut) {
            UjLog.LogErr("!!!!! timeOut Error, cmd = "+cmd);
            UjLog.LogErr("!!!!! exception = "+exception);
        }
        if(malFormedURL) {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = "+cmd);
            UjLog.LogErr("!!!!! exception = "+exception);
        }
        if(ioException) {
            UjLog.LogErr("!!!!! ioException Error, cmd = "+cmd);
            UjLog.LogErr("!!!!! exception = "+exception);
        }
        if(interrupted) {
            UjLog.LogErr("!!!!! interrupted Error, cmd = "+cmd);
            UjLog.LogErr("!!!!! exception = "+exception);
        }
        // A connect timeout takes precedence over a task timeout; either one shows a warning with
        // its own code and dismisses the dialog after 3000 ms, while any other error dismisses it
        // at once.
        if(this.timeOut) {
            WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(" + NetworkDefineBase.TIMEOUT_CODE_HTTP_CONNECT + ")");
            WaitProgress.Instance().HideProgress();
            WaitProgress.Instance().DelayDismissProgress(3000L);
        } else if(this.taskTimeout) {
            WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(" + NetworkDefineBase.TIMEOUT_CODE_RUNNING_TASK + ")");
            WaitProgress.Instance().HideProgress();
            WaitProgress.Instance().DelayDismissProgress(3000L);
        } else {
            WaitProgress.Instance().DismissProgress();
        }
    }

    public void DoResponseCodeError(String url, int code) {
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = "+cmd+", code = "+code+", url = "+url);
        // Only code 502 gets a toast; the dialog is dismissed for every code before the subclass
        // hook runs.
        if(code == 502) UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + code);
        WaitProgress.Instance().DismissProgress();
        OnResponseCodeError(url, code);
    }

    public boolean haveError() {
        // taskTimeout is not among the flags checked here.
        return timeOut || malFormedURL || ioException || interrupted;
    }

    public boolean IsTimeout() {
        return timeOut;
    }

    public boolean IsMalFormedURL() {
        return malFormedURL;
    }

    public boolean IsIoException() {
        return ioException;
    }

    public boolean IsInterrupted() {
        return interrupted;
    }
}
