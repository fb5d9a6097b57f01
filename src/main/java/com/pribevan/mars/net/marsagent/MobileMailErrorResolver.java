/*
 * Turns a result code from the mobile-mail platform into user feedback and an agent message.
 * DoResolve compares the code string against the constants in MobileMailPlatformCode. A success
 * code is forwarded at once. Any other code picks a failure text, shows a toast, writes an error
 * log line, and then sends an error message that carries the calling function name, the code and
 * that text.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MobileMailPlatform;

public class MobileMailErrorResolver
{
	/**
	 * sFunc is used only as a label in the log line and as the first element of either message's
	 * array. A null sErrcode makes the first equals call throw NullPointerException; the catch
	 * below prints it, and no message is sent.
	 */
	static public void DoResolve(String sFunc, String sErrcode)
	{
		String sFailMsg = "";
		try{
			// Success returns before the log line and error message, so listeners get only the
			// two-element array {sFunc, sErrcode}.
			if(sErrcode.equals(MobileMailPlatformCode.SUCCESS)){
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT,
						MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS, new String[]{sFunc, sErrcode});
				return;
			}
			if(sErrcode.equals(MobileMailPlatformCode.OVERTIME)){
				sFailMsg = UjTools.GetStringResource("MailAPI_OverTime");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.DBError)){
	    		// In this branch and each other one that assigns a literal, the toast shows the
	    		// generic unresolved-error resource followed by the raw code; the literal itself
	    		// reaches only the log and the error message.
	    		sFailMsg = "Acme平台DB錯誤";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.NotAllowIP)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_NotAllowIP");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGCHECKKEY)){
	    		sFailMsg = "驗證碼錯誤";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGGAMEID)){
	    		sFailMsg = "遊戲編碼錯誤";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGCHANNEL)){
	    		sFailMsg = "無此登入管道";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGACCOUNTFORMAT)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_WrongAccountFormat");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.ACCOUNTNOTYEXIST)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_AccountNotExist");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGPASSWORD)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_WrongPassword");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.ACCOUNTLOCK)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_AccountLock");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGSRCTYPE)){
	    		sFailMsg = "登入管道錯誤";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.WRONGPASSWORDFORMAT)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.ACCOUNTEXIST)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_AccountExist");
	    		UjTools.SafeToast(sFailMsg);
	    	}else if(sErrcode.equals(MobileMailPlatformCode.SENDEMAILFAIL)){
	    		sFailMsg = UjTools.GetStringResource("MailAPI_SendMailFail");
	    		UjTools.SafeToast(sFailMsg);
	    	}else{
	    		sFailMsg = "待解析的錯誤碼";
	    		UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") +  sErrcode);
	    	}
			// Example: sFunc "Login" with code "-9" logs "[Login] " followed by the
			// MailAPI_WrongPassword text and then "(code:-9)".
			UjLog.LogErr( "[" + sFunc + "] " + sFailMsg + "(code:" + sErrcode + ")" );
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT,
					MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR, new String[]{sFunc, sErrcode, sFailMsg});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
