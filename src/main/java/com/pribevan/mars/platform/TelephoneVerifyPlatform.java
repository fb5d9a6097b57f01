/*
 * Telephone verification front end: a singleton that checks local state held by TelephoneVerify
 * before sending bind and pass requests to the Mars agent, and routes server replies to the game
 * through the static Callback. Replies arrive through DoMessageProcess with a message-type string.
 * That string is looked up in a reflection table built in the constructor, and the handler is
 * invoked on the singleton. Several outcomes are reported both as a returned UI status code and as
 * a Callback event, and an error is logged when Callback is null. The code-based steps run only
 * while TelephoneVerify reports a positive code expiry time.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform
{	
    /**
     * MAX_FAIL_COUNT bounds the lifetime failure history checked by IsLocked; MAX_DAY_FAIL_COUNT
     * bounds the daily count used by StartTelephoneBind and GetBindCodeRemainingCount.
     */
    public static int MAX_FAIL_COUNT = 20; // 歷史失敗數
    public static int MAX_DAY_FAIL_COUNT = 5; //當日送簡訊失敗數
	
	public static int STATUS_SUCCESS = 1;
	public static int STATUS_FAIL = 0;
	public static int STATUS_TELEPHONE_NUMBER_REPEAT = 2; // 號碼重複 
	/**
	 * Verify-code replies use their own numbering: 0 means success here, while for bind and pass
	 * replies only 1 succeeds, and the repeat value 2 is also read from verify-code replies.
	 */
	public static int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0; 
	public static int STATUS_REQUEST_VERIFY_CODE_FAIL = 1; 
	
	/**
	 * Codes returned to the UI by StartTelephoneBind and DoTelephoneBind.
	 */
	public static final int STATUS_UI_MOBILE_VERTIFY_SUCCESS = 0; //有送出後端認證 
	public static final int STATUS_UI_MOBILE_VERTIFY_FAIL = 1;
	public static final int STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR = 2; //號碼格式錯誤 
	public static final int STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT = 3;
	public static final int STATUS_UI_MOBILE_VERTIFY_HAS_BINDED = 4; 
	public static final int STATUS_UI_MOBILE_VERTIFY_LOCKED = 5;
	public static final int STATUS_UI_MOBILE_VERTIFY_RUNING = 6;
	    
	/**
	 * Message-type keys for DoMessageProcess; each maps to one MsgProcess method in the
	 * constructor's table.
	 */
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
	public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
	public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";

	/**
	 * Game-side listener; when it is null every event is replaced by an error log, so set it
	 * before starting any flow.
	 */
	public static MessageProcess Callback = null;
	
	public interface MessageProcess
	{
		void doEventBindSucceeded ();
		void doEventBindFailed ();
		void doEventRequestPassSucceeded ();
		void doEventRequestPassFailed ();
		
		void doEventBindFailLock (); //電話驗證失敗鎖號碼
	    void doEventHasBinded (); //已經驗證
	    void doEventVerifyCodeReady (); //發送訊息成功，可以輸入驗證
	    void doEventTelephoneNumberRepeat (); //驗證訊息號碼不應重複
	    void doEventVerifyCodeTimeout (); //驗證碼已逾直
	}
	
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	private static TelephoneVerifyPlatform _instance = null;
	public static TelephoneVerifyPlatform Instance()
	{
		if (_instance == null)
		{
			_instance = new TelephoneVerifyPlatform();
		}
		return _instance;
	}

	public TelephoneVerifyPlatform()
	{
		try 
		{
			// getMethod finds only public methods with a single String[] parameter, so renaming a
			// handler or changing its signature makes this throw; the catch only prints it, and
			// the entries after it are not registered.
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, this.getClass().getMethod("MsgProcessSendTelephoneVerifyStatus", new Class[] { String[].class } )); 
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, this.getClass().getMethod("MsgProcessBindResult", new Class[] { String[].class } ));
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, this.getClass().getMethod("MsgProcessRequestPassResult", new Class[] { String[].class } ));
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, this.getClass().getMethod("MsgProcessSendVerifyCodeResult", new Class[] { String[].class } ));
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String inMsgType, String[] inData)
	{
		try 
		{
			// The array is wrapped so invoke receives it as one argument rather than spreading it
			// as varargs.
			Object[] args = { inData };
			// An unknown type gives a null lookup and a NullPointerException; that, and any
			// handler exception such as a non-numeric status, is caught and only printed.
			mMsgProcesses.get(inMsgType).invoke(Instance(), args);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void MsgProcessBindResult(String[] inMsgs)
	{
		// The first element is the status: only 1 counts as success, any other number is a
		// failure, and a missing or non-numeric element throws.
		if (Integer.valueOf(inMsgs[0]) == STATUS_SUCCESS)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
			else 
				Callback.doEventBindSucceeded ();
		}
		else
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
			else 
				Callback.doEventBindFailed ();
		}
	}
	
	public void MsgProcessRequestPassResult(String[] inMsgs)
	{
		if (Integer.valueOf(inMsgs[0]) == STATUS_SUCCESS)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
			else 
				Callback.doEventRequestPassSucceeded ();
		}
		else
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
			else 
				Callback.doEventRequestPassFailed ();
		}
	}
	
	public void MsgProcessSendVerifyCodeResult(String[] inMsgs)
	{
		// Only 0 (code ready) and 2 (number repeated) raise events; any other result, including 1,
		// is ignored here.
		int result = Integer.valueOf(inMsgs[0]);
		if (result == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
			else 
				Callback.doEventVerifyCodeReady ();
		}
		else if (result == STATUS_TELEPHONE_NUMBER_REPEAT)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
			else 
				Callback.doEventTelephoneNumberRepeat ();
		}
	}
	
	public void MsgProcessSendTelephoneVerifyStatus(String[] inMsgs)
	{
		
	}
	
	public boolean IsWaitingStatus()
	{
		return TelephoneVerify.Instance().IsWaitingStatus();
	}
	
	public boolean IsWaitToVerify()
	{
		return TelephoneVerify.Instance().IsWaitToVerify();
	}
	
	public boolean IsBind()
	{
		return TelephoneVerify.Instance().GetBindStatus();
	}
	
	public long GetBindFailTime()
	{
		return TelephoneVerify.Instance().GetBindFailTime();
	}
	
	public long GetVerifyCodeExpiryTime()
	{
		return TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
	}
	
	public long GetPassTime()
	{
		return TelephoneVerify.Instance().GetPassTime();
	}
	
	public int GetBindFailCount()
	{
		return TelephoneVerify.Instance().GetBindFailCount();
	}
	
	public int GetBindCodeRemainingCount()
	{
		// Clamped at zero: with the limit 5 and 7 failures today the result is 0, and with 2
		// failures it is 3.
		return (TelephoneVerifyPlatform.MAX_DAY_FAIL_COUNT - GetBindFailCount() < 0 ? 0 : TelephoneVerifyPlatform.MAX_DAY_FAIL_COUNT - GetBindFailCount());
	}
	
	public boolean IsLocked()
	{
		// The lock uses the lifetime history, not the daily count: 20 or more past failures locks.
		return GetBindFailHistory() >= MAX_FAIL_COUNT;
	}
	
	public int GetBindFailHistory()
	{
		return TelephoneVerify.Instance().GetBindFailHistory();
	}
	
	public void GetTelephoneVerifyStatus()
	{
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
	}
	
	public int StartTelephoneBind(String inTelephone)
	{
		// The number is normalized before the format check, and the normalized form is what gets
		// sent.
		String phone = TelephoneVerify.Instance().FixTaiwanTelephoneNumber(inTelephone);
		
		if (TelephoneVerify.Instance().CheckTelephoneNumberFormat(phone) == false)
		{
			UjLog.LogWarn("CheckTelephoneNumberFormat Error");
			return STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR;
		}
		
		// Checks run in order: already bound, then daily lock, then code still pending; the first
		// match returns without sending anything.
		if (TelephoneVerify.Instance().GetBindStatus())
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventHasBinded");
			else 
				Callback.doEventHasBinded ();
			
			return STATUS_UI_MOBILE_VERTIFY_HAS_BINDED;
		}
		else if (TelephoneVerify.Instance().GetBindFailTime() > 0 && TelephoneVerify.Instance().GetBindFailCount() >= MAX_DAY_FAIL_COUNT)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailLock");
			else 
				Callback.doEventBindFailLock ();
			
			return STATUS_UI_MOBILE_VERTIFY_LOCKED;
		}
		else if (GetVerifyCodeExpiryTime() > 0)
		{
			return STATUS_UI_MOBILE_VERTIFY_RUNING;
		}
		
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_START_BIND, new String[] { phone });
		
		return STATUS_UI_MOBILE_VERTIFY_SUCCESS;
	}
	
	public int DoTelephoneBind(String inVerifyCode)
	{
		// The code is sent only while the expiry time is positive; otherwise the timeout event
		// fires and the timeout code is returned.
		if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime()  > 0)
		{
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_DO_BIND, new String[] { inVerifyCode });
		}
		else
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else 
				Callback.doEventVerifyCodeTimeout ();
			
			return STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT;
		}
		
		return STATUS_UI_MOBILE_VERTIFY_SUCCESS;
	}
	
	public void RequestTelephoneVerifyPass()
	{
		// Pass is requested only for a bound number with no pass time yet and no code pending; any
		// other state returns silently.
		if (TelephoneVerify.Instance().GetBindStatus() == false)
			return;
		
		if (TelephoneVerify.Instance().GetPassTime() > 0)
			return;

		if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0)
			return;

		NetMgr.Instance().TransmitCmd (NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_VERIFY_PASS, new String[] { });
	}
	
	public void DoTelephoneVerifyPass(String inVerifyCode)
	{
		if (TelephoneVerify.Instance().GetBindStatus() == false)
			return;
		
		if (TelephoneVerify.Instance().GetPassTime() > 0)
			return;

			
		// Unlike DoTelephoneBind, nothing is returned, so the caller learns of a timeout only
		// through the callback.
		if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime()  > 0)
		{
			NetMgr.Instance().TransmitCmd (NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_DO_VERIFY_PASS, new String[] { inVerifyCode });
		}
		else
		{
			if(Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else 
				Callback.doEventVerifyCodeTimeout ();
		}
	}
}
