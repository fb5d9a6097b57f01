/*
 * Queues HTTP requests that subclass-supplied handlers describe, and runs them through a daemon
 * timer that starts Android AsyncTasks, with no more than NETWORK_ASYNC_TASK_MAX running at once.
 * AddNetworkTaskData gives each handler a free ID, appends it to _queue and marks it Idle. Each
 * processing pass of NetworkUpdate moves the head of the queue into a new SendHttpATask (Doing)
 * and sweeps finished tasks into _doneNetHandler (Done). A task opens a GET, POST, multipart
 * upload or download connection, waits for the response code, follows 301/302 redirects and reads
 * the body. onPostExecute then hands the handler its reply or error, and SafeDeleteByID drops its
 * state and releases the ID. _syncLock guards the queue, the running list and the state map, while
 * _waitCloseProgress and _updateSleepCount are tick countdowns.
 */
package com.pribevan.mars.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ObjectIDGenerator;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class NetworkAgentBase {

    /**
     * Base address for every request; a non-empty handler subUrl is appended after File.separator,
     * and the value is passed to the handler's error callbacks.
     */
    private String AgentURL = "";
    /**
     * Handlers waiting to start, taken first-in first-out from index 0 by ExtractData.
     */
    private List<NetTaskHandlerBase> _queue;
    /**
     * Tasks handed to the UI thread for execution; an entry leaves only once its task reports
     * done, or if posting it fails.
     */
    private List<SendHttpATask> _runningTask;
    /**
     * Handler per handle ID, filled when a finished task is swept; a synchronized map because
     * SafeDeleteByID also removes from it.
     */
    private Map<Integer, NetTaskHandlerBase> _doneNetHandler;
    /**
     * State per handle ID; an ID with no entry reads as None in GetNetState.
     */
    private Map<Integer, NetworkDefineBase.NetState> _netState;
    /**
     * Ticks still to skip before the next processing pass; see NetworkUpdate for the two reload
     * values.
     */
    private int _updateSleepCount;
    /**
     * Tick countdown where -1 means inactive: it is set to 20 after a refused offline request or
     * to 10 after a task finishes with an empty queue, then drops by one per tick to 0 and back to
     * -1.
     */
    private int _waitCloseProgress = -1;
    /**
     * When true, onPostExecute dismisses the shared wait progress once the queue is empty.
     */
    private boolean _autoCloseProgress = true;
    private final Object _syncLock = new Object();
    /**
     * Command IDs that CheckLoginStatus lets through without asking LoginMgr; subclasses fill it.
     */
    protected Set<Integer> _whitelist = new HashSet<Integer>();
    /**
     * Only used to tag the error messages sent to MarsMain.
     */
    public String agentID = "";

    /**
     * The collections are freshly created, so the clear calls leave them as they are. The timer
     * starts before the subclass constructor body runs, but its ticks touch only this class's own
     * state. The sleep count starts at NETWORK_SLEEP_SEC, so the first processing pass comes only
     * after that many ticks.
     */
    public NetworkAgentBase(String agentURL) {
        this.AgentURL = agentURL;
        _queue = new ArrayList<NetTaskHandlerBase>();
        _runningTask = new ArrayList<SendHttpATask>();
        _doneNetHandler = Collections.synchronizedMap(new HashMap<Integer, NetTaskHandlerBase>());
        _netState = new HashMap<Integer, NetworkDefineBase.NetState>();
        _queue.clear();
        _runningTask.clear();
        _doneNetHandler.clear();
        _netState.clear();
        _updateSleepCount = NetworkDefineBase.NETWORK_SLEEP_SEC;
        RunTask();
    }

    /**
     * The returned object has cmd, args and handleID written onto it and is queued as is, so it
     * must not be null. Returning one shared instance for a second call while the first is still
     * pending would overwrite the first request's fields.
     */
    public abstract NetTaskHandlerBase GetHandler(int cmdID);
    public abstract NetTaskHandlerBase GetHandler(int cmdID, int subCmdID);

    public void SetAutoCloseProgress(boolean autoCloseProgress) {
        this._autoCloseProgress = autoCloseProgress;
    }

    /**
     * Whitelisted commands return true at once; every other command takes the result of LoginMgr's
     * login check.
     */
    public boolean CheckLoginStatus(int cmdID) {
        boolean result = true;
        if (_whitelist.contains(cmdID) == false) {
            result = LoginMgr.Instance().CheckLoginState();
        }
        return result;
    }

    /**
     * A daemon Timer does not keep the process alive. Each agent gets its own timer thread, which
     * calls NetworkUpdate every NETWORK_TIMER_PEROID after NETWORK_TIMER_DELAY.
     */
    private void RunTask() {
        Timer _timer = new Timer(true);
        _timer.schedule(new NetworkUpdate(), NetworkDefineBase.NETWORK_TIMER_DELAY, NetworkDefineBase.NETWORK_TIMER_PEROID);
    }

    /**
     * Returns the new handle ID, or -1 when the device reports no connection; in that case nothing
     * is queued and no ID is taken. The handler is fetched before the connectivity check, so
     * GetHandler runs even for a refused request.
     */
    public int AddNetworkTaskData(int cmdID, String[] args) {
        synchronized (_syncLock) {
            int handleID = -1;
            NetTaskHandlerBase handle = this.GetHandler(cmdID);
            if (isConnected()) {
                handle.cmd = cmdID;
                handle.args = args;
                // The ID stays taken until SafeDeleteByID releases it after the reply or error has
                // been handled.
                handle.handleID = ObjectIDGenerator.Instance().GetFreeID();
                handleID = handle.handleID;
                _queue.add(handle);
                // Callers polling GetNetState see Idle until a timer pass moves the handler into a
                // task.
                InitNetState(handleID);
            } else {
                // This overload reports the offline error on every refused call, but it still
                // opens the 20-tick window that the sub-command overload checks.
                _waitCloseProgress = 20;
                WaitProgress.Instance().DismissProgress();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_CODE,
                                NetworkDefineBase.NETWORK_NOT_FOUND,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(cmdID)
                        }
                );
                return -1;
            }
            return handleID;
        }
    }

    /**
     * Same queuing as the single-command overload, except that the offline error is raised only
     * when no _waitCloseProgress window is open. For example, two calls 5 ticks apart while
     * offline: the first sets the window to 20, dismisses progress, toasts and sends NET_ERROR;
     * the second sees 15 and returns -1 silently.
     */
    public int AddNetworkTaskData(int cmdID, int subCmdID, String[] args) {
        synchronized (_syncLock) {
            int handleID = -1;
            NetTaskHandlerBase handle = this.GetHandler(cmdID, subCmdID);
            if (isConnected()) {
                handle.cmd = cmdID;
                handle.args = args;
                handle.handleID = ObjectIDGenerator.Instance().GetFreeID();
                handleID = handle.handleID;
                _queue.add(handle);
                InitNetState(handleID);
            } else {
                if( _waitCloseProgress <= 0 ) {
                    _waitCloseProgress = 20;
                    WaitProgress.Instance().DismissProgress();
                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                    MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_CODE,
                                NetworkDefineBase.NETWORK_NOT_FOUND,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(cmdID)
                        }
                    );
                }
                return -1;
            }
            return handleID;
        }
    }

    /**
     * Called by the timer with _syncLock held and only when the queue is non-empty, so it starts
     * at most one request per pass. Reaching the cap leaves the handler queued for a later pass.
     */
    private void ExtractData() {
        if (_runningTask.size() < NetworkDefineBase.NETWORK_ASYNC_TASK_MAX) {
            final NetTaskHandlerBase handle = _queue.get(0);
            _queue.remove(0);
            DoingNetState(handle.handleID);
            // listed as running here, under the lock, so the next tick does not start another one meanwhile
            final SendHttpATask aAsync = new SendHttpATask();
            _runningTask.add(aAsync);
            try {
                // AsyncTask.execute has to be called from the main thread, so the start is posted
                // there, and onPreExecute runs on that thread as well.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aAsync.execute(handle);
                    }
                });
            } catch (Exception e) {
                // If the post throws, the task is taken off the running list. The handler is
                // already out of the queue, and its state stays Doing.
                _runningTask.remove(aAsync);
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes finished tasks in one pass over the cached size, moving the index forward only past
     * tasks that are kept. For example, with [done, running, done]: i=0 removes index 0, giving
     * [running, done]; i=1 keeps index 0 and moves to 1; i=2 removes index 1.
     */
    private void RemoveNetTaskAndAddDone() {
        final int size = _runningTask.size();
        for (int i = 0, index = 0; i < size; i++, index -= 0) {
            SendHttpATask it = _runningTask.get(index);
            if (it.is_done()) {
                NetTaskHandlerBase handle = it.GeHandler();
                // onPostExecute has already called SafeDeleteByID before setting done, so this
                // puts the handler back into _doneNetHandler and sets its state to Done after that
                // delete.
                _doneNetHandler.put(handle.handleID, handle);
                DoneNetState(handle.handleID);
                _runningTask.remove(index);
            } else {
                index += 1;
            }
        }
    }

    /**
     * The three state setters are called only where _syncLock is held: from AddNetworkTaskData or
     * from the timer pass.
     */
    private void InitNetState(int handleID) {
        _netState.put(handleID, NetworkDefineBase.NetState.Idle);
    }

    private void DoingNetState(int handleID) {
        _netState.put(handleID, NetworkDefineBase.NetState.Doing);
    }

    private void DoneNetState(int handleID) {
        _netState.put(handleID, NetworkDefineBase.NetState.Done);
    }

    /**
     * Unknown or already deleted IDs give None rather than null.
     */
    public NetworkDefineBase.NetState GetNetState(int handleID) {
        synchronized (_syncLock) {
            if (_netState.containsKey(handleID)) {
                return _netState.get(handleID);
            } else {
                return NetworkDefineBase.NetState.None;
            }
        }
    }

    /**
     * Order matters here: the state and handler are dropped and the ID is freed for reuse before
     * the static hook runs. The hook is called without a null check, so doAfterSafeDeleteProcesser
     * must be set before any request finishes. Called from onPostExecute, the hook runs on the UI
     * thread with _syncLock held.
     */
    public void SafeDeleteByID(int handleID) {
        synchronized (_syncLock) {
            _netState.remove(handleID);
            _doneNetHandler.remove(handleID);
            ObjectIDGenerator.Instance().ReleaseFreeIDByID(handleID);
            doAfterSafeDeleteProcesser.DoProcess(handleID);
        }
    }

    /**
     * The result depends only on the active NetworkInfo existing and reporting connected. The type
     * checks below only choose which lines are logged.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MarsMain.Instance().GetContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        TelephonyManager Tel = (TelephonyManager) MarsMain.Instance().GetContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String strInfo;
        if (netInfo == null) {
            strInfo = "Non Network Info.";
            UjLog.LogInfo(strInfo);
        } else {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strInfo = "WIFI Network.";
                UjLog.LogInfo(strInfo);
                strInfo = "Network Type = " + Integer.toString(netInfo.getType()) + ", Telephony Type = " + Integer.toString(Tel.getNetworkType());
                UjLog.LogInfo(strInfo);
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                strInfo = "Mobile Network.";
                UjLog.LogInfo(strInfo);
                strInfo = "Network Type = " + Integer.toString(netInfo.getType()) + ", Telephony Type = " + Integer.toString(Tel.getNetworkType());
                UjLog.LogInfo(strInfo);
                // These telephony type comparisons only add a log line and do not change the
                // result.
                if (Tel.getNetworkType() == 15) {
                    strInfo = "3G";
                    UjLog.LogInfo(strInfo);
                } else if (Tel.getNetworkType() == 13) {
                    strInfo = "4G";
                    UjLog.LogInfo(strInfo);
                }
            }
        }
        return (netInfo != null) && netInfo.isConnected();
    }

    /**
     * Runs on the timer thread once per period. A busy agent reloads the sleep count with 1, so it
     * processes on every second tick: the count goes 1, then 0, then a pass. An idle agent reloads
     * NETWORK_SLEEP_SEC and passes once every NETWORK_SLEEP_SEC + 1 ticks.
     */
    private class NetworkUpdate extends TimerTask {
        public void run() {
            // The window counts down on every tick, even while processing is sleeping. For
            // example, 20 reaches 0 after 20 ticks and becomes -1 on the 21st.
            if( _waitCloseProgress > 0 ) {
                _waitCloseProgress--;
            } else if( _waitCloseProgress == 0 ) {
                _waitCloseProgress = -1;
            }
            if (_updateSleepCount <= 0) {
                synchronized (_syncLock) {
                    // Starting a queued request and sweeping finished ones happen in the same
                    // locked pass, so a new task can begin before a finished one is swept.
                    if (_queue.size() > 0) {
                        ExtractData();
                    }
                    if (_runningTask.size() > 0) {
                        RemoveNetTaskAndAddDone();
                    }
                }
                // The next sleep length is chosen from the sizes after this pass.
                if (_queue.size() <= 0 && _runningTask.size() <= 0) {
                    _updateSleepCount = NetworkDefineBase.NETWORK_SLEEP_SEC;
                } else {
                    _updateSleepCount = 1;
                }
            } else {
                _updateSleepCount--;
            }
        }
    }

    /**
     * Performs a single request. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread, while _done and _handle are read from the agent's timer
     * thread.
     */
    private class SendHttpATask extends AsyncTask<NetTaskHandlerBase, Void, NetTaskHandlerBase> {

        private boolean _done = false;
        /**
         * Stays -100 if a failure happens before any response code is read, and that value is then
         * what the error messages carry.
         */
        private int _response = -100;
        private String _resmsg = "";
        /**
         * Replaced when a redirect is followed; the countdown timer disconnects whichever
         * connection is current.
         */
        private HttpURLConnection _currentConn = null;
        private NetTaskHandlerBase _handle = null;
        private SendHttpATask _asyncObject = null;
        /**
         * Set by the countdown just before it disconnects, so the IOException handler can tell a
         * forced timeout from other I/O failures.
         */
        private boolean _isRunningTaskTimeout = false;
        private CountDownTimer _taskCoundDownTimer = null;

        @Override
        protected void onPreExecute() {
            UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
            _isRunningTaskTimeout = false;
            _asyncObject = this;
            // Disconnects a connection that is still running when the timer runs out
            _taskCoundDownTimer = new CountDownTimer(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if(_asyncObject != null ) {
                        if( _asyncObject.getStatus() == Status.RUNNING ) {
                            if( _currentConn != null ) {
                                _isRunningTaskTimeout = true;
                                _currentConn.disconnect();
                            }
                        }
                    }
                }
            };
            _taskCoundDownTimer.start();
        }

        @Override
        protected NetTaskHandlerBase doInBackground(NetTaskHandlerBase... params) {
            NetTaskHandlerBase result = params[0];
            UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
            try
            {
                // If no request type matches, or an upload or download helper returns null,
                // _currentConn stays null. The first getResponseCode call then throws
                // NullPointerException, which the general Exception handler reports.
                if (result.requestType == NetworkDefineBase.REQUESTTYPE_GET) {
                    _currentConn = ConnectionProcess_GET(result);
                } else if (result.requestType == NetworkDefineBase.REQUESTTYPE_POST) {
                    _currentConn = ConnectionProcess_POST(result);
                } else if (result.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST) {
                    _currentConn = UploadFileProcess_POST(result);
                } else if (result.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST) {
                    _currentConn = DownloadFileProcess_POST(result);
                } else if (result.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST) {
                    _currentConn = UploadByteArrayProcess_POST(result);
                } else if (result.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST) {
                    _currentConn = UploadTwoImageProcess_POST(result);
                }

                UjLog.LogInfo("SendHttpATask:doInBackground waitting response");
                // getResponseCode blocks until the status line arrives, so each pass ends with a
                // code. The loop repeats only after a 301 or 302 has been followed through
                // ReconnectionProcess.
                while(true) {
                    Thread.sleep(NetworkDefineBase.NETWORK_ASYNC_TASK_WAIT_RESPONSE);
                    _response = _currentConn.getResponseCode();
                    _resmsg = _currentConn.getResponseMessage();
                    // The redirect is always re-requested as GET without the original body. If
                    // ReconnectionProcess returns null, the next pass fails with
                    // NullPointerException.
                    if (_response == HttpURLConnection.HTTP_MOVED_TEMP || _response == HttpURLConnection.HTTP_MOVED_PERM) {
                        String newUrl = _currentConn.getHeaderField("location");
                        _currentConn = ReconnectionProcess(newUrl);
                    } else if (_response == HttpURLConnection.HTTP_OK && _resmsg.compareTo("OK") == 0) {
                        result.responseCode = _response;
                        if (result.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST) {
                            result.DoDownloadProcess(_currentConn);
                        }
                        break;
                    } else if( _response != -100 ) {
                        result.responseCode = _response;
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
                result.resData = "";
                result.timeOut = true;
                result.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
                UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + Integer.toString(_response), e);
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
                                Integer.toString(_response),
                                result.exception,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(result.cmd)
                        }
                );
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{ "1"}
                );
                return result;
            } catch (MalformedURLException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
                result.resData = "";
                result.malFormedURL = true;
                result.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
                UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + Integer.toString(_response), e);
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
                                Integer.toString(_response),
                                result.exception,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(result.cmd)
                        }
                );
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{ "1"}
                );
                return result;
            } catch (IOException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
                result.resData = "";
                result.ioException = true;
                result.taskTimeout = _isRunningTaskTimeout;
                result.exception = e.toString();
                if( _isRunningTaskTimeout == false ) {
                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
                    UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + Integer.toString(_response), e);
                }
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
                                Integer.toString(_response),
                                result.exception,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(result.cmd)
                        }
                );
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{ "1"}
                );
                return result;
            } catch (InterruptedException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
                result.resData = "";
                result.interrupted = true;
                result.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
                UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + Integer.toString(_response), e);
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
                                Integer.toString(_response),
                                result.exception,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(result.cmd)
                        }
                );
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{ "1"}
                );
                return result;
            } catch (Exception e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
                result.resData = "";
                result.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
                UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + Integer.toString(_response), e);
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR ,
                        new String[]{
                                NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
                                Integer.toString(_response),
                                result.exception,
                                "agentID=" + agentID,
                                "cmdID="+ Integer.toString(result.cmd)
                        }
                );
                MarsMain.Instance().SendMessage(
                        OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[]{ "1"}
                );
                return result;
            }
            // Reached after success or after any non-redirect status. For 4xx and 5xx,
            // HttpURLConnection.getInputStream throws, so LoadResponseData returns an empty
            // string.
            UjLog.LogInfo("SendHttpATask:doInBackground get response");
            result.resData = LoadResponseData();
            return result;
        }

        /**
         * When the queue is empty it dismisses progress if auto-close is on, and opens a 10-tick
         * window unless one is already counting. Then, in one of three cases, it dispatches to the
         * handler: haveError goes to DoNetError; a status other than 200 goes to
         * DoResponseCodeError plus a NET_ERROR message, as with a 404; anything else goes to
         * DoNetReply. Every case ends in SafeDeleteByID.
         */
        @Override
        protected void onPostExecute(NetTaskHandlerBase result) {
            super.onPostExecute(result);
            UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
            if( _queue.isEmpty() ) {
                if( _autoCloseProgress ) {
                    WaitProgress.Instance().DismissProgress();
                }
                if( _waitCloseProgress <= 0 ) {
                    _waitCloseProgress = 10;
                }
            }
            if (result.haveError() == true) {
                result.DoNetError(AgentURL);
                SafeDeleteByID(result.handleID);
            } else {
                if (_response != 200) {
                    result.DoResponseCodeError(AgentURL,_response);
                    MarsMain.Instance().SendMessage(
                            OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
                            new String[]{
                                    NetworkDefineBase.NETWORK_ERROR_CODE,
                                    Integer.toString(_response),
                                    "agentID=" + agentID,
                                    "cmdID=" + Integer.toString(result.cmd)
                            }
                    );
                    SafeDeleteByID(result.handleID);
                } else {
                    result.DoNetReply();
                    SafeDeleteByID(result.handleID);
                }
            }
            // Cancelling stops a late onFinish from disconnecting a connection that has already
            // been used. _done is set last so that the timer thread sweeps this task only after
            // the handler has been called.
            _taskCoundDownTimer.cancel();
            _handle = result;
            _done = true;
        }

        /**
         * With subUrl "login", the URL becomes AgentURL + "/login" on Android. Opening the output
         * stream connects and sends the body; the response is read later in the polling loop.
         * DataOutputStream.writeBytes keeps only the low 8 bits of each char, so the transmit data
         * must already be single-byte text such as URL-encoded form data.
         */
        private HttpURLConnection ConnectionProcess_POST(NetTaskHandlerBase handle) throws IOException {
            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }
            String content = handle.GetTransmitData();

            URL uri;
            URLConnection con;
            DataOutputStream stream;
            try {
                uri = new URL(url);
                con = uri.openConnection();
                HttpURLConnection cons = (HttpURLConnection) con;
                cons.setRequestMethod("POST");
                cons.setDoInput(true);
                cons.setDoOutput(true);
                cons.setUseCaches(false);
                cons.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                cons.setConnectTimeout( NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT );
                cons.setReadTimeout( NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT );
                OutputStream output = cons.getOutputStream();
                stream = new DataOutputStream(output);
                stream.writeBytes(content);
                stream.flush();
                stream.close();
                return cons;
            } catch (SocketTimeoutException ste) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException mue) {
                throw new MalformedURLException();
            } catch (IOException ioe) {
                UjLog.LogErr("IOException : " + ioe.getMessage());
                throw new IOException();
            }
        }

        /**
         * The transmit data is appended after "?" even when it is empty. For example, subUrl
         * "login" and data "a=1" give AgentURL/login?a=1, and empty data leaves a trailing "?".
         * connect() opens the connection, and the status is read later in the polling loop.
         */
        private HttpURLConnection ConnectionProcess_GET(NetTaskHandlerBase handle) throws IOException {
            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }
            url += "?";
            String content = handle.GetTransmitData();
            url += content;

            try {
                URL uri = new URL(url);
                URLConnection con = uri.openConnection();
                HttpURLConnection cons = (HttpURLConnection) con;
                cons.setRequestMethod("GET");
                cons.setRequestProperty("Content-Type", "text/html");
                cons.setRequestProperty("Accept-Charset", "UTF-8");
                cons.setConnectTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
                cons.setReadTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
                cons.connect();
                return cons;
            }
            catch (SocketTimeoutException ste)  {
                throw new SocketTimeoutException();
            }
            catch (MalformedURLException mue)  {
                throw new MalformedURLException();
            }
            catch (IOException ioe)  {
                throw new IOException();
            }
        }

        /**
         * GetTransmitData is called first and its return value is not used; filePath and fileName
         * are read right after it. A path that is not a regular file returns null, which
         * doInBackground reports through its general handler. The body is multipart with boundary
         * "*****": a file part named upload_file, a DSSSession part carrying the session key, then
         * the closing boundary.
         */
        private HttpURLConnection UploadFileProcess_POST(NetTaskHandlerBase handle) throws IOException {
            handle.GetTransmitData();
            String filePath = handle.filePath;
            String fileName = handle.fileName;
            String fileFullPath = filePath + File.separator + fileName;
            File file = new File(fileFullPath);
            if( !file.isFile() ) {
                return null;
            }

            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }
            // The log shows AgentURL, not the URL that includes subUrl.
            UjLog.LogInfo("UploadFileProcess_POST url path => " + AgentURL + ", full file path = " + fileFullPath);

            try {
                int totalSize = 0;
                int bufferSize = 1024*1024;
                byte[] buffer = null;

                FileInputStream fileInputStream = new FileInputStream(fileFullPath);

                URL uri = new URL(url);
                UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
                HttpURLConnection cons = (HttpURLConnection) uri.openConnection();
                cons.setDoInput(true);
                cons.setDoOutput(true);
                cons.setUseCaches(false);
                cons.setRequestMethod("POST");

                cons.setRequestProperty("Connection", "Keep-Alive");
                cons.setRequestProperty("ENCTYPE", "multipart/form-data");
                cons.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                cons.setRequestProperty("upload_file", fileName);

                DataOutputStream stream = new DataOutputStream(cons.getOutputStream());
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");
                stream.writeBytes("\r\n");

                // On a file stream, available() gives the bytes remaining, so each read asks for
                // min(remaining, 1 MiB) and never more than the buffer. For example, a 2.5 MiB
                // file is sent as 1 MiB, 1 MiB and 0.5 MiB; the next read asks for 0 bytes, gets 0
                // and ends the loop. An empty file sends an empty part.
                totalSize = fileInputStream.available();
                bufferSize = Math.min(totalSize, bufferSize);
                buffer = new byte[bufferSize];
                int length = fileInputStream.read(buffer, 0, bufferSize);
                while (length > 0)
                {
                    stream.write(buffer, 0, length);
                    totalSize = fileInputStream.available();
                    bufferSize = Math.min(totalSize, 1024*1024);
                    length = fileInputStream.read(buffer, 0, bufferSize);
                }

                stream.writeBytes("\r\n");
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                stream.writeBytes("\r\n");
                stream.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");

                stream.writeBytes("--" + "*****" + "--" + "\r\n");

                stream.flush();
                fileInputStream.close();
                stream.close();

                UjLog.LogInfo("UploadFileProcess_POST Sended");
                return cons;
            } catch (SocketTimeoutException ste) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException mue) {
                throw new MalformedURLException();
            } catch (IOException ioe) {
                throw new IOException();
            }
        }

        /**
         * Sends the bytes from DSSManager.GetBuffer as the upload_file part, with the same
         * multipart layout and DSSSession part as the file upload. The part's filename comes from
         * handle.fileName only.
         */
        private HttpURLConnection UploadByteArrayProcess_POST(NetTaskHandlerBase handle) throws IOException {
            handle.GetTransmitData();
            String fileName = handle.fileName;

            byte[] bufferData = DSSManager.Instance().GetBuffer();

            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }

            try {
                URL uri = new URL(url);
                HttpURLConnection cons = (HttpURLConnection)uri.openConnection();
                cons.setDoInput(true);
                cons.setDoOutput(true);
                cons.setUseCaches(false);
                cons.setRequestMethod("POST");

                cons.setRequestProperty("Connection", "Keep-Alive");
                cons.setRequestProperty("ENCTYPE", "multipart/form-data");
                cons.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                cons.setRequestProperty("upload_file", fileName);

                DataOutputStream stream = new DataOutputStream(cons.getOutputStream());
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");
                stream.writeBytes("\r\n");

                //Send byte array
                int offset = 0;
                // The data is copied into a separate chunk buffer of at most 1 MiB before each
                // write. For example, 2.5 MiB goes out as 1 MiB, 1 MiB and 0.5 MiB; an empty array
                // skips the loop and leaves the part empty.
                int totalSize = bufferData.length;
                int bufferSize = 1024*1024;
                int currentSendSize = totalSize < bufferSize ? totalSize : bufferSize;
                byte[] bytesBuffer = new byte[currentSendSize];
                while( offset < totalSize ) {
                    System.arraycopy(bufferData, offset, bytesBuffer, 0, currentSendSize);
                    stream.write(bytesBuffer, 0, currentSendSize);
                    offset += currentSendSize;
                    currentSendSize = totalSize - offset;
                    currentSendSize = currentSendSize < bufferSize ? currentSendSize : bufferSize;
                }

                stream.writeBytes("\r\n");
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                stream.writeBytes("\r\n");
                stream.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                stream.writeBytes("--" + "*****" + "--" + "\r\n");

                stream.flush();
                stream.close();

                return cons;
            } catch (SocketTimeoutException ste) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException mue) {
                throw new MalformedURLException();
            } catch (IOException ioe) {
                throw new IOException();
            }
        }

        /**
         * Works like the byte-array upload, but with two file parts: upload_file from GetBuffer
         * and upload_file2 from GetBuffer2, both using the same fileName, followed by the
         * DSSSession part.
         */
        private HttpURLConnection UploadTwoImageProcess_POST(NetTaskHandlerBase handle) throws IOException {
            handle.GetTransmitData();
            String fileName = handle.fileName;

            byte[] bufferData = DSSManager.Instance().GetBuffer();
            byte[] bufferData2 = DSSManager.Instance().GetBuffer2();

            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }

            try {
                URL uri = new URL(url);
                HttpURLConnection cons = (HttpURLConnection)uri.openConnection();
                cons.setDoInput(true);
                cons.setDoOutput(true);
                cons.setUseCaches(false);
                cons.setRequestMethod("POST");

                cons.setRequestProperty("Connection", "Keep-Alive");
                cons.setRequestProperty("ENCTYPE", "multipart/form-data");
                cons.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                cons.setRequestProperty("upload_file", fileName);

                DataOutputStream stream = new DataOutputStream(cons.getOutputStream());
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");
                stream.writeBytes("\r\n");

                //Send byte array
                int offset = 0;
                int totalSize = bufferData.length;
                int bufferSize = 1024*1024;
                int currentSendSize = totalSize < bufferSize ? totalSize : bufferSize;
                byte[] bytesBuffer = new byte[currentSendSize];
                while( offset < totalSize ) {
                    System.arraycopy(bufferData, offset, bytesBuffer, 0, currentSendSize);
                    stream.write(bytesBuffer, 0, currentSendSize);
                    offset += currentSendSize;
                    currentSendSize = totalSize - offset;
                    currentSendSize = currentSendSize < bufferSize ? currentSendSize : bufferSize;
                }

                stream.writeBytes("\r\n");
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"upload_file2\";filename=\"" + fileName + "\"" + "\r\n");
                stream.writeBytes("\r\n");

                //Send byte array
                offset = 0;
                // The chunk state is reset and the buffer is reallocated to fit the second array,
                // so its size does not depend on the first.
                totalSize = bufferData2.length;
                bufferSize = 1024*1024;
                currentSendSize = totalSize < bufferSize ? totalSize : bufferSize;
                bytesBuffer = new byte[currentSendSize];
                while( offset < totalSize ) {
                    System.arraycopy(bufferData2, offset, bytesBuffer, 0, currentSendSize);
                    stream.write(bytesBuffer, 0, currentSendSize);
                    offset += currentSendSize;
                    currentSendSize = totalSize - offset;
                    currentSendSize = currentSendSize < bufferSize ? currentSendSize : bufferSize;
                }

                stream.writeBytes("\r\n");
                stream.writeBytes("--" + "*****" + "\r\n");
                stream.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                stream.writeBytes("\r\n");
                stream.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                stream.writeBytes("--" + "*****" + "--" + "\r\n");

                stream.flush();
                stream.close();

                return cons;
            } catch (SocketTimeoutException ste) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException mue) {
                throw new MalformedURLException();
            } catch (IOException ioe) {
                throw new IOException();
            }
        }

        /**
         * Only opens the connection, leaving the method at HttpURLConnection's default of GET and
         * the timeouts unset. It does not connect here: the first getResponseCode in the polling
         * loop sends the request. Failures are logged and return null.
         */
        private HttpURLConnection DownloadFileProcess_POST(NetTaskHandlerBase handle) {
            handle.GetTransmitData();
            String url = "";
            if (handle.subUrl.equals("")) {
                url = AgentURL;
            } else {
                url = AgentURL + File.separator + handle.subUrl;
            }

            try {
                URL uri = new URL(url);
                HttpURLConnection cons = (HttpURLConnection)uri.openConnection();
                return cons;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                UjLog.LogInfo(ex.getMessage());
            }
            return null;
        }

        /**
         * Requests the Location target with GET and identity encoding, with no timeouts set.
         * Errors are printed and swallowed, so the result is null for a bad URL, or a connection
         * that failed to open, which the next poll then reports.
         */
        private HttpURLConnection ReconnectionProcess(String newURL) {
            HttpURLConnection conn = null;
            try
            {
                URL uri = new URL(newURL);
                URLConnection con = uri.openConnection();

                conn = (HttpURLConnection) con;
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
            } catch (MalformedURLException mue) {
                System.out.println( "ReconnectionProcess MalformedURLException : " + mue.toString());
            } catch (IOException ioe) {
                System.out.println("ReconnectionProcess IOException : " + ioe.toString());
            }
            return conn;
        }

        /**
         * Joins the lines without their line breaks, so "a\nb" becomes "ab". The reader uses the
         * platform default charset. An IOException partway through returns whatever text was read
         * before it.
         */
        private String LoadResponseData() {
            StringBuilder sb = new StringBuilder("");
            try
            {
                InputStream in = new BufferedInputStream(_currentConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
            }
            catch (IOException ioe)
            {
                System.out.println("LoadResponseData IOException : " + ioe.toString());
            }
            return sb.toString();
        }

        /**
         * Polled by the timer thread; it becomes true only at the end of onPostExecute.
         */
        public boolean is_done() {
            return _done;
        }

        /**
         * Null until onPostExecute has finished.
         */
        public NetTaskHandlerBase GeHandler() {
            return _handle;
        }
    }

    /**
     * Static, so one hook is shared by every agent. SafeDeleteByID calls it without a null check,
     * so it must be set before the first request finishes.
     */
    public static DoAfterSafeDeleteProcesser doAfterSafeDeleteProcesser;

    /**
     * Given the handle ID after its state and handler have been removed and the ID released, so
     * the ID may already be free for reuse.
     */
    public interface DoAfterSafeDeleteProcesser {
        void DoProcess(int handleID);
    }
}
