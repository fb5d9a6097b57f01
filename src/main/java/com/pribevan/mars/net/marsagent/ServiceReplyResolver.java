/*
 * Turns server replies from JSONObject responses into toasts, log lines and messages to the Mars
 * platform agent. ErrorResolve handles error replies: it reads a numeric code from key "0" and
 * chooses the text. Some codes also change LoginMgr's login state, ask for a relogin, or open a
 * confirm dialog. StatusResolve does the same for a numeric "status" field, with a nested
 * "platformErrorCode" for status 41004. Except for the early returns noted below, each path ends
 * by sending MARS_PLATFORM_MSG_ERROR, so listeners see one error message per handled reply.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReplyResolver {

    /**
     * Acts only when "reply" equals NetworkDefine.SERVICEERROR_REPLY. Example: {"reply": that
     * value, "0": "23"} shows and logs PlayerIdInvalid, then sends MARS_PLATFORM_MSG_ERROR with
     * {"23"}.
     */
    static public void ErrorResolve(JSONObject response_data) {
        try {
            // Only JSONException is caught below, so a non-numeric "reply" or "0" makes
            // Integer.parseInt throw NumberFormatException out to the caller.
            int reply = Integer.parseInt(response_data.getString("reply"));
            if (reply == NetworkDefine.SERVICEERROR_REPLY) {
                // The raw string is kept for messages and text, so it is forwarded exactly as
                // received, while the parsed int selects the branch.
                String error_Code_String = response_data.getString("0");
                int error_Code = Integer.parseInt(response_data.getString("0"));
                // Code 21 only logs the server's detail from key "1"; it shows no toast.
                if (error_Code == 21) {
                    UjLog.LogErr("Server表格錯誤 : " + response_data.getString("1"));
                } else if (error_Code == 23) {
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
                    UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
                } else if (error_Code == 24) {
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
                    UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
                } else if (error_Code == 22) {
                    UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
                    UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
                } else if (error_Code == 12) {
                    UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
                    UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
                } else if (error_Code == 20) {
                    UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
                    UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
                    // Code 20 also dismisses the wait progress, so the indicator does not stay up
                    // while the server is unavailable.
                    WaitProgress.Instance().DismissProgress();
                } else if (error_Code == 28) {
                    // The detail from key "1" goes only to the log; the toast shows just the
                    // resource text.
                    String detail = response_data.getString("1");
                    UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
                    UjLog.LogErr(UjTools.GetStringResource("RedisAuthError") + " : " + detail);
                } else if (error_Code == 30) {
                    UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
                    UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
                } else if (error_Code == 17 ) {
                    UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                    UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
                    // Code 17 marks the login as DUPLICATE and asks for a relogin. Execution then
                    // falls through, so the generic error message is also sent, after the relogin
                    // request.
                    LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(17)});
                } else if (error_Code == 19 ) {
                    UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                    UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
                    // Code 19 works like 17 but sets the state to DIRTY.
                    LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(19)});
                } else if (error_Code == 10) {
                    // Code 10 appends the code string to the LoginFail text in both the toast and
                    // the log.
                    UjTools.SafeToast(UjTools.GetStringResource("LoginFail") +":"+ error_Code_String);
                    UjLog.LogErr(UjTools.GetStringResource("LoginFail")+":"+ error_Code_String);
                } else if (error_Code == 32) {
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordVersionErr"));
                    UjLog.LogErr(UjTools.GetStringResource("PasswordVersionErr"));

                    // 在登入介面才提醒
                    if( LoginMgr.Instance().IsLoginUI() ) {
                        // The confirm handler runs only when the user confirms the dialog;
                        // OnCancel does nothing, and the dialog is ConfirmOnly.
                        UjAlertDialog.Event eve = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                //MobileMail 登入
                                if (MobileMailPlatform.IsBindEmail() == true) {
                                    String accountId;
                                    // The id is read before ClearMarsInfoForLogin runs, so the
                                    // frame gets the value held before that call.
                                    accountId = LoginMgr.Instance().GetMobileMailAccount();
                                    LoginMgr.Instance().ClearMarsInfoForLogin();
                                    ViewMgr.Instance().ClearPreviousFrames();
                                    ViewMgr.Instance().SwitchFrame(102, new Object[]{accountId});
                                } else {
                                    //Guest 登入
                                    String playerId;
                                    playerId = LoginMgr.Instance().GetPlayerID();
                                    LoginMgr.Instance().ClearMarsInfoForLogin();
                                    ViewMgr.Instance().ClearPreviousFrames();
                                    ViewMgr.Instance().SwitchFrame(114, new Object[]{playerId});
                                }
                                // On confirm, the password-modified notice is sent only after the
                                // frame switch.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{error_Code_String});
                            }

                            @Override
                            public void OnCancel() {
                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("PasswordVersionErr"), eve, UjAlertDialog.Type.ConfirmOnly);
                    }else{
                        // Outside the login UI no dialog appears, and the notice is sent at once.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{error_Code_String});
                    }

                    // Code 32 returns here, so it never sends the generic MARS_PLATFORM_MSG_ERROR;
                    // the password-modified message stands in for it.
                    return;
                } else if (error_Code == 25){
                    UjTools.SafeToast(UjTools.GetStringResource("VoiceSystemAlertTitle")+":"+ error_Code_String);
                    UjLog.LogErr(UjTools.GetStringResource("VoiceSystemAlertTitle")+":"+ error_Code_String);
                } else if (error_Code == 29 ) {
                    UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
                    UjLog.LogErr(UjTools.GetStringResource("MailAPI_AccountLock"));
                    // Code 29 asks for a relogin like 17 and 19, but leaves CurrentLoginState
                    // unchanged.
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(29)});
                } else {
                    // Any other code shows and logs UnResolvedError with the parsed code appended,
                    // then still sends the generic error message.
                    UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
                    UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
                }
                // Mars 錯誤Message
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                        MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{error_Code_String});
            } else {
                // A reply that is not an error reply is only logged; no toast or message follows.
                UjLog.LogInfo("reply id : " + Integer.toString(reply) + " is Run in error handler... NG!!");
            }
        } catch (JSONException e) {
            // The stack trace is printed and nothing is sent, so a malformed error reply leaves
            // listeners without a message.
            e.printStackTrace();
        }
    }

    /**
     * Maps a "status" value to a log line with its symbolic name and a toast, then notifies the
     * Mars agent. Any exception, including a missing or non-numeric field, is caught and printed,
     * and no message is sent.
     */
    static public void StatusResolve(JSONObject response_data)
    {
        try {
            // Status 0 means no error; it returns before any message is sent.
            int status = Integer.parseInt(response_data.getString("status"));

            if ( status == 0 )
                return;
            else if ( status == 41001 ){
                UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
            } else if ( status == 41002 ) {
                UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
            } else if ( status == 41003 ) {
                UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
            } else if ( status == 41004 ){
                UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + status +")");
                // Status 41004 depends on a second code from "platformErrorCode"; if that key is
                // missing, the exception skips every message, though the 41004 log line has
                // already been written.
                int platformErrorCode = Integer.parseInt(response_data.getString("platformErrorCode"));
                if ( platformErrorCode == 1 ) {
                    UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = " + platformErrorCode +")");
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                    UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
                } else if ( platformErrorCode == 2 ) {
                    UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + platformErrorCode +")");
                    UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                } else if ( platformErrorCode == 3 ) {
                    UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + platformErrorCode +")");

                    // 加入剩餘時間的提示
                    if( !response_data.isNull("unlockTimeLeft") ){
                        //convert unlockTimeLeft to minute
                        if( response_data.getString("unlockTimeLeft") != null ){

                            // Integer seconds are converted to minutes and rounded up by one. For
                            // example, 125 gives 125/60 = 2, plus 1 = 3 minutes; 120 also gives 3;
                            // 0 gives 1.
                            int minutes = (response_data.getInt("unlockTimeLeft")/60) + 1;
                            UjTools.SafeToast( UjTools.GetStringResource("AccountBlocked_FrontString") +
                                    " " + minutes + " " +
                                    UjTools.GetStringResource("AccountBlocked_BackString") );
                        }
                    }else{
                        UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
                    }

                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                } else if ( platformErrorCode == 4 ) {
                    UjLog.LogErr("STATUS_PARAM_ERROR (code = " + platformErrorCode +")");
                    UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                } else if ( platformErrorCode == 5 ) {
                    UjLog.LogErr("STATUS_AUTH_FAIL (code = " + platformErrorCode +")");
                    UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                } else if ( platformErrorCode == 190 ) {
                    UjLog.LogErr("STATUS_FACEBOOK_NOT_AUTH (code = " + platformErrorCode +")");
                    UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                    // After a 190 auth failure, platformId 1 or 16 also logs out of the Facebook
                    // session.
                    if( response_data.has("platformId") ){
                        int platformId = response_data.getInt("platformId");
                        // Facebook platform ids
                        if(platformId == 1 || platformId == 16) {
                            FacebookPlatform.LogOut();
                        }
                    }
                }else{
                    // An unknown platform code is logged and forwarded but shows no toast.
                    UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = " + platformErrorCode +")");
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                            MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode)});
                }
                // Each 41004 branch has already sent a two-element array {status,
                // platformErrorCode}; this return keeps the one-element message below from also
                // being sent.
                return;
            } else if ( status == 71001 ) {
                UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            }else if ( status == 71002 ){
                UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
            }else if ( status == 71003 ){
                UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
            }else if ( status == 71004 ){
                UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
            }else if ( status == 36001 ){
                // 36001 and 36002 share the ParamError text, so the user cannot tell them apart;
                // only the log line differs.
                UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
            }else if( status == 36002 ){
                UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
            }else if( status == 36003 ){
                UjLog.LogErr("STATUS_ALREADY_BIND (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
            }else if( status == 36007){
                UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
            }else if( status == 36004 ){
                UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + status +")");
                // 36004, 36005 and 36006 share BindFail, with the numeric status appended so the
                // cases can be told apart on screen.
                UjTools.SafeToast(UjTools.GetStringResource("BindFail")+" : "+status);
            }else if( status == 36005){
                UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("BindFail")+" : "+status);
            }else if( status == 36006){
                UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("BindFail")+" : "+status);
            }else if ( status == 41005 ){
                UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
            }else if ( status == 36008 ){ //解除綁帳號不符合
                UjLog.LogErr("STATUS_UNBIND_ACCOUNT_NOT_MATCH (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotMatch"));
            }else if ( status == 36009 ){ //解除綁 uid 不符合
                UjLog.LogErr("STATUS_UNBIND_UID_NOT_MATCH (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("UnbindUIdNotMatch"));
            }else if ( status == 36010 ){ //尚未綁定
                UjLog.LogErr("STATUS_NOT_BIND (code = " + status +")");
                UjTools.SafeToast(UjTools.GetStringResource("UnbindAccountNotBind"));
            }
            // Any status not listed above reaches here with no toast and no log line; only this
            // one-element message reports it.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                    MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status)});
        } catch (Exception e){
            // Unlike ErrorResolve, this catches every Exception, so a bad "status" value is
            // printed and silently dropped.
            e.printStackTrace();
        }
    }
}
