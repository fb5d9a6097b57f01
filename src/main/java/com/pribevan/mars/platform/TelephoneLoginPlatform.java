/*
 * Drives a phone-number login in three server round trips. First, StartTelephoneLogin sends the
 * device ID for a robot check. Next, RequestSendMessage sends the robot token and phone number to
 * request an SMS code. Last, VerifyMessage sends the code the user entered. Each reply arrives as
 * a message ID in DoMessageProcess, which invokes the matching MsgProcess* handler by reflection,
 * and that handler calls a method on the static Callback. The singleton holds the state shared by
 * these steps, including the robot token, message count, code expiry, failed-attempt count and
 * phone number. Callers keep the token, count and expiry current through the setters.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneLoginPlatform
{
    public interface MessageProcess
    {
        /**
         * Callback must be set before any reply arrives or VerifyMessage runs. Each of these
         * methods is called directly without a null check.
         */
        public abstract void doTLEventCheckIsRobot();
        public abstract void doTLEventSendMessageFailed();
        public abstract void doTLEventDailyMessageLimit();
        public abstract void doTLEventVerifyCodeReady();
        public abstract void doTLEventVerifyCodeTimeout();
        public abstract void doTLEventVerifyMessageFailed();
    }
    public static String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT                     = "1";
    public static String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT                 = "2";
    public static String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT               = "3";

    public static MessageProcess Callback = null;
    public static int MaxVerifyFailedCount =5;                      //五次輸入錯簡證碼錯誤就不可以再輸入，要發送新驗證碼。

    public static int Action_CheckIsRobot = 1;
    public static int Action_VerifyAndSendMessage = 2;
    public static int Action_VerifyMessageAndLogin = 3;

    public static int DailyMessageCount = 20;                    //每天簡訊數量上限

    private static TelephoneLoginPlatform _instance = null;


    private String _iAmNotARobot = "";                                                               //機器人驗證碼
    private int _messageCount = 0;                                                                      //簡訊數量
    private long _verifyCodeExpiry = 0L;                                                              //驗證碼效期
    private int _verifyMessageFailedCount =0;                                                       //輸入簡訊驗證碼失敗次數
    private String _telephoneNumber = "";                                                           //把手機號碼暫存起來，重發簡訊和輸入錯驗證碼的時候重複輸入
    /**
     * Maps each reply ID to its handler; filled in the constructor and only read afterward.
     */
    private Map<String, Method> _msgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public TelephoneLoginPlatform()
    {
        try
        {
            this._msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT, this.getClass().getMethod("MsgProcessCheckIsRobot", String[].class));
            this._msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessSendMessageResult", String[].class));
            this._msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessVerifyMessageResult", String[].class));
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    public static TelephoneLoginPlatform Instance()
    {
        if(null == _instance)
        {
            _instance = new TelephoneLoginPlatform();
        }
        return _instance;
    }

    public void DoMessageProcess(String iMessageID, String[] message)
    {
        try
        {
            Object[] args;
            args = new Object[] {message};
            // An unknown ID, a null Callback or an unparsable reply all end up as exceptions
            // caught here, so the reply is dropped after a stack trace.
            _msgProcesses.get(iMessageID).invoke(Instance(), args);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void MsgProcessCheckIsRobot(String[] messages)
    {
        Callback.doTLEventCheckIsRobot();
    }
    public void MsgProcessSendMessageResult(String[] messages)
    {
        // messages[0] must be an integer string. For example "0" means failure and "1" means
        // success.
        int cluntMessageResult =Integer.parseInt(messages[0]);//0為失敗，其他為成功
        if(cluntMessageResult == 0)
        {
            //發送簡訊失敗
            if(_messageCount >= DailyMessageCount)
                Callback.doTLEventDailyMessageLimit();                              //超過當日簡訊數量上限
            else
                Callback.doTLEventSendMessageFailed();                          //其他原因的發送失敗
        }
        else
            Callback.doTLEventVerifyCodeReady();
    }
    public void MsgProcessVerifyMessageResult(String[] messages)
    {
        int cluntMessageResult =Integer.parseInt(messages[0]);//0為失敗，其他為成功
        // A nonzero result takes no action in this method.
        if(cluntMessageResult == 0)
        {
            //輸入的簡訊驗證碼錯誤,累加錯誤次數,如果累加五次錯誤需要重新發送新的簡訊驗證碼
            _verifyMessageFailedCount ++;
            Callback.doTLEventVerifyMessageFailed();
        }
    }
    public void SetIAmNotARobot(String iAmNotARobot){_iAmNotARobot = iAmNotARobot;}
    public String GetIAmNotARobot(){return _iAmNotARobot;}

    public void SetMessageCount(int messageCount){_messageCount = messageCount;}
    public int GetMessageCount(){return _messageCount;}

    public void SetVerifyCodeExpiry(long verifyCodeExpiry){_verifyCodeExpiry = verifyCodeExpiry;}
    public long GetVerifyCodeExpiry(){return _verifyCodeExpiry;}
    /**
     * The countdown uses the same seconds scale as the expiry. For example, an expiry of 1000 with
     * a current time of 940 passes 60 to the formatter.
     */
    public String GetVerifyCodeExpiryCountDownString()
    {
        //  當前秒數系統時間
        long nowTime = TelephoneVerify.Instance().GetSystemSecond();

        if(nowTime >= _verifyCodeExpiry)
            return "00:00";
        long remainingTime = _verifyCodeExpiry - nowTime;
        return TelephoneVerify.Instance().ConvertRemainTimeToString(remainingTime);
    }

    public void SetVerifyMessageFailedCount(int verifyMessageFailedCount){_verifyMessageFailedCount = verifyMessageFailedCount;}
    public int GetVerifyMessageFailedCount(){return _verifyMessageFailedCount;}

    public void StartTelephoneLogin()
    {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_LOGIN_CHECK_IS_ROBOT,
                                      new String[]{LoginMgr.Instance().GetDeviceID()});
    }
    public void RequestSendMessage(String iAmNotARobot, String telephoneNumber)
    {
        // An empty token, a token that differs from the one stored by SetIAmNotARobot, or a badly
        // formatted number all return without sending anything or calling Callback.
        if(iAmNotARobot.equals(""))
        {
            return;
        }
        else if(!_iAmNotARobot.equals(iAmNotARobot))
        {
            return;
        }
        if(!TelephoneVerify.Instance().CheckTelephoneNumberFormat(telephoneNumber))
        {
            return;
        }

        // The number is kept so that VerifyMessage can send it along with the entered code.
        _telephoneNumber = telephoneNumber;

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_LOGIN_SEND_MESSAGE,
                                      new String[]{LoginMgr.Instance().GetDeviceID(), iAmNotARobot,
                                                   telephoneNumber});
    }
    public void  VerifyMessage(String verifyMessage)
    {
        //還在有效期內就發送驗證
        if(TelephoneVerify.Instance().GetSystemSecond() < _verifyCodeExpiry)
        {
            //還沒達到五次錯誤上限,再次發送驗證
            if(_verifyMessageFailedCount < MaxVerifyFailedCount)
            {
                NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_LOGIN_VERIFY_MESSAGE,
                        new String[]{LoginMgr.Instance().GetDeviceID(), verifyMessage,_telephoneNumber});
            }
        }
        else
        {
            // An expired code triggers the timeout callback. The failed-attempt limit is not
            // checked in this case.
            Callback.doTLEventVerifyCodeTimeout();
        }
    }
}
