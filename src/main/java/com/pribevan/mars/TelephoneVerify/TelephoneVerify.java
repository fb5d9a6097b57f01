/*
 * Keeps the client's phone-binding state: a bind flag, failure counts and three deadlines
 * (bind-fail lockout, verify-code expiry, pass). The deadlines are held as absolute epoch seconds
 * but are set and read as remaining seconds. RequestTelephoneVerifyStatus marks a status wait and
 * asks the server through MarsAgent; SendTelephoneVerifyStatus clears the mark, notifies the
 * static Callback and forwards a six-field status to the telephone-verify platform agent. Bind and
 * verify-code results notify the Callback before forwarding, while pass results are only
 * forwarded. Reading the verify-code expiry counts a failure once the code lapses while awaiting
 * entry.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class TelephoneVerify {

    /**
     * Lazily creates the single instance on the first call.
     */
    public static TelephoneVerify Instance() {
        if (_instance == null) {
            _instance = new TelephoneVerify();
        }
        return _instance;
    }

    private static TelephoneVerify _instance = null;

    /**
     * Static and shared; every notification checks it for null, so with no Callback only the
     * platform messages go out.
     */
    public static MessageProcess Callback;
    public interface MessageProcess
    {
        void doTVEventStatusUpdated();
        void doTVEventVerifyCodeReady();
        void doTVEventRequestVerifyCodeFailed();
        void doTVEventPhoneNumberRepeat();
        void doTVEventBindFailed();
        void doTVEventEventBindSucceeded();
    }

    private Boolean _isBinded = false;
    private int _bindFailCount = 0;
    private int _bindFailHistory = 0;
    /**
     * These three are absolute deadlines in epoch seconds, not durations; at their initial 0, each
     * reads as 0 seconds remaining.
     */
    private long _bindFailTime = 0;
    private long _verifyCodeExpiryTime = 0;
    private long _passTime = 0;
    private Boolean _isWaitingStatus = false;
    private Boolean _isWaitToVerify = false;

    public void SetBindStatus(boolean isBinded)
    {
        // Persists the flag to Prefs, while GetBindStatus returns only the in-memory field.
        Prefs.Instance().SetValue("TelephoneVerifyStoreBindStatus", isBinded);
        _isBinded = isBinded;
    }

    public boolean GetBindStatus()
    {
        return _isBinded;
    }

    public void SetBindFailCount(int count)
    {
        _bindFailCount = count;
    }

    public int GetBindFailCount()
    {
        return _bindFailCount;
    }

    public void SetBindFailTime(int remainTime)
    {
        long now = GetSystemSecond();
        // Converts remaining seconds to a deadline: now 1000 plus 300 stores 1300. GetBindFailTime
        // then reports 200 at 1100 and 0, clamped from -100, at 1400.
        _bindFailTime = now + remainTime;
    }

    public long GetBindFailTime()
    {
        long now = GetSystemSecond();
        long remainTime = _bindFailTime - now;
        if(remainTime < 0) remainTime = 0;
        return remainTime;
    }

    public void SetVerifyCodeExpiryTime(int remainTime)
    {
        long now = GetSystemSecond();
        _verifyCodeExpiryTime = now + remainTime;
    }

    public long GetVerifyCodeExpiryTime()
    {
        long now = GetSystemSecond();
        long remainTime = _verifyCodeExpiryTime - now;
        // Zero remaining counts as lapsed too. If a code was awaiting entry, both failure counts
        // rise once and the flag is cleared so later reads do not count again.
        if(remainTime <= 0)
        {
            remainTime = 0;
            if(_isWaitToVerify)
            {
                _bindFailCount++;
                _bindFailHistory++;
                _isWaitToVerify = false;
            }
        }
        return remainTime;
    }

    public void SetPassTime(int remainTime)
    {
        long now = GetSystemSecond();
        _passTime = now + remainTime;
    }

    public long GetPassTime()
    {
        long now = GetSystemSecond();
        long remainTime = _passTime - now;
        if(remainTime < 0) remainTime = 0;
        return remainTime;
    }

    public boolean CheckPass()
    {
        long now = GetSystemSecond();
        // True through the deadline second itself: with _passTime 500 and now 500, this returns
        // true while GetPassTime returns 0.
        return _passTime >= now;
    }

    public void SetBindFailHistory(int historyCount)
    {
        _bindFailHistory = historyCount;
    }

    public int GetBindFailHistory()
    {
        return _bindFailHistory;
    }

    public Boolean IsWaitingStatus()
    {
        return _isWaitingStatus;
    }
    public Boolean IsWaitToVerify()
    {
        return _isWaitToVerify;
    }

    public void RequestTelephoneVerifyStatus()
    {
        _isWaitingStatus = true;
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_TELEPHONE_VERIFY_STATUS, new String[]
                        {});
    }

    public void SendTelephoneVerifyStatus()
    {
        _isWaitingStatus = false;
        String bind = "0";
        if (_isBinded)
            bind = "1";
        String bindFailTime = String.valueOf(GetBindFailTime());
        // Evaluated before the two counts are read, so an expiry noticed here is already included
        // in the bindFailCount and bindFailHistory sent.
        String verifyExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        String passTime = String.valueOf(GetPassTime());
        String bindFailCount = String.valueOf(_bindFailCount);

        if(Callback != null)
        {
            Callback.doTVEventStatusUpdated();
        }
        // Field order differs from the order computed: bind, bind-fail time, verify expiry, pass
        // time, fail count, fail history.
        SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG,
                new String[]{bind, bindFailTime, verifyExpiryTime, passTime,
                        bindFailCount, bindFailHistory});
    }

    public void SendBindResult(boolean bind)
    {
        if (bind) {
            if (Callback != null) {
                Callback.doTVEventEventBindSucceeded();
            }
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{"1"});
        }
        else
        {
            if (Callback != null) {
                Callback.doTVEventBindFailed();
            }
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{"0"});
        }
    }

    public void SendRequestPassResult(boolean pass)
    {
        if(pass)
        {
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[]{"1"});
        }
        else
        {
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[]{"0"});
        }
    }

    public void SendSendVerifyCodeResult(int result)
    {
        if(result == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_SUCCESS)
        {
            // Arms the expiry check in GetVerifyCodeExpiryTime; any other result disarms it.
            _isWaitToVerify = true;
            if(Callback != null)
            {
                Callback.doTVEventVerifyCodeReady();
            }
        }
        else
        {
            _isWaitToVerify = false;
            // Results other than the repeat and fail codes invoke no callback but are still
            // forwarded below.
            if(result == TelephoneVerifyPlatform.STATUS_TELEPHONE_NUMBER_REPEAT)
            {
                if(Callback != null)
                {
                    Callback.doTVEventPhoneNumberRepeat();
                }
            }
            else if(result == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_FAIL)
            {
                if(Callback != null)
                {
                    Callback.doTVEventRequestVerifyCodeFailed();
                }
            }
        }

        SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG,
                new String[]{String.valueOf(result)});
    }

    public String FixTaiwanTelephoneNumber(String phoneNumber)
    {
        //check is telephone number is +88609...
        String search = "+88609";
        // Rewrites only when the number starts with "+88609", turning it into "+8869" followed by
        // the same digits; replace acts on every occurrence, not just the prefix.
        int index = phoneNumber.indexOf(search);
        if(index == 0)
        {
            //fix to +8869...
            String replace = "+8869";
            phoneNumber = phoneNumber.replace(search, replace);
        }

        return phoneNumber;
    }

    /**
     * Checks only length and prefix, not that the rest are digits: 10 characters starting "09", 12
     * starting "+852" or "+853", or 13 starting "+886". "+88609" plus eight digits is 14 long and
     * fails unless FixTaiwanTelephoneNumber first turns it into the 13-character form.
     */
    public boolean CheckTelephoneNumberFormat(String phoneNumber)
    {
        //local 09...
        if(phoneNumber.length() == 10)
        {
            int index = phoneNumber.indexOf("09");
            if(index == 0)
            {
                return true;
            }
        }
        else if(phoneNumber.length() == 12)
        {
            //+852...
            int index = phoneNumber.indexOf("+852");
            if(index == 0)
            {
                return true;
            }

            index = phoneNumber.indexOf("+853");
            if(index == 0)
            {
                return true;
            }
        }
        else if(phoneNumber.length() == 13)
        {
            int index = phoneNumber.indexOf("+886");
            if(index == 0)
            {
                return true;
            }
        }

        return false;
    }

    //now is second
    public long GetSystemSecond()
    {
        long curTime = System.currentTimeMillis();
        return (curTime/1000);
    }

    //second to minute:second
    public  String ConvertRemainTimeToString(long remainTime)
    {
        // Minutes are not capped: 125 gives "02:05" and 3725 gives "62:05".
        int minute = (int)(remainTime/60);
        int second = (int)(remainTime%60);
        return String.format("%02d:%02d", minute, second);
    }

    protected void SendMessage(String type, String[] param)
    {
        // Every platform message from this class goes to the telephone-verify agent.
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_VERIFY_AGENT, type, param);
    }
}
