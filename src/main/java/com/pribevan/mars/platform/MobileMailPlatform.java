/*
 * Connects the mail-account login screens and calls to the shared login, network and view
 * managers. The static methods check the email address and password format, lowercase the account
 * and pass the request on to LoginMgr. The Open*Panel methods switch to a UI frame instead.
 * DoLogin sends the device ID, platform ID and token as one network command. Replies come back as
 * message IDs to DoMessageProcess, which looks up a handler method by reflection and invokes it on
 * the singleton. The handler then forwards the reply strings to the static Callback.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMailPlatform extends BasePlatform
{
    /**
     * Implemented by the caller and assigned to Callback; each method receives the reply strings
     * unchanged.
     */
    public interface MessageProcess
    {
        public abstract void doMobileMailCallbackOnSuccess(String[] messages);
        public abstract void doMobileMailCallbackOnError(String[] messages);
    }
    /**
     * Message IDs that act as keys in the dispatch map built by the constructor.
     */
    public static String MOBILEMAIL_PLATFORM_MSG_SUCCESS  = "1";
    public static String MOBILEMAIL_PLATFORM_MSG_ERROR= "2";

    /**
     * Stays null until the caller sets it; while it is null, the two handlers log an error and
     * drop the reply.
     */
    public static MessageProcess Callback = null;

    public static String CREATE_ACCOUNT                                  = "CreateAccount";
    public static String LOGIN                                           = "Login";
    public static String MODIFY_PASSWORD                                 = "ModifyPassword";
    public static String FORGOT_PASSWORD                                 = "ForgotPassword";

    private static MobileMailPlatform _instance = null;
    /**
     * Maps each message ID to a handler Method; filled once in the constructor and only read
     * afterward.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public MobileMailPlatform()
    {

        try
        {
            // getMethod finds public methods only, so the handler names must stay public and match
            // these strings exactly. A missing name prints a stack trace and leaves that ID
            // without a handler.
            this.mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, this.getClass().getMethod("MsgProcessSuccess", String[].class));
            this.mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_ERROR, this.getClass().getMethod("MsgProcessError", String[].class));
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterward.
     */
    public static MobileMailPlatform Instance()
    {
        if (null == _instance)
        {
            _instance = new MobileMailPlatform();
        }

        return _instance;
    }
    @Override
    protected boolean DoInitialize(Object[] objs)
    {
        UjLog.LogInfo("MobileMailPlatform : do init");

        return true;

    }
    @Override
    protected boolean DoLogin(Object[] objs)
    {
        // With no network, nothing is sent and the login reports false.
        if(false == NetMgr.Instance().NetworkDetect())
            return false;

        UjLog.LogInfo("MobileMailPlatform : do login");

        // objs must hold at least two elements. A shorter array throws
        // ArrayIndexOutOfBoundsException, and a null element throws NullPointerException.
        String platFromID = objs[0].toString();

        String platFormToken = objs[1].toString();

        // The order of the payload is device ID, platform ID, then token.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_MOBILE_MAIL_ACCOUNT,
                new String[]{LoginMgr.Instance().GetDeviceID(),
                        platFromID,platFormToken});

        return true;
    }

    public void DoMessageProcess(String iMessageID, String[] message)
    {
        try
        {
            Object[] args;
            // The array is wrapped so that invoke passes it as the single String[] parameter and
            // does not spread its elements as separate arguments.
            args = new Object[] {message};
            // An unknown ID makes get return null, and the NullPointerException that follows is
            // caught below. Such a message only prints a stack trace.
            mMsgProcesses.get(iMessageID).invoke(Instance(), args);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void MsgProcessSuccess(String[] messages)
    {
        if (null != Callback)
        {
            Callback.doMobileMailCallbackOnSuccess(messages);
        }
        else
        {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback " +
                    "doMobileMailCallbackOnSuccess");
        }
    }
    public void MsgProcessError(String[] messages)
    {
        if (null != Callback)
        {
            Callback.doMobileMailCallbackOnError(messages);
        }
        else
        {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback " +
                    "doMobileMailCallbackOnError");
        }
    }
    public static String GetBindMailUID(){
        String uid = "" ;
        try
        {
            // getString throws JSONException when the key is absent. The catch then leaves uid as
            // the empty string it started as.
            uid = LoginMgr.Instance().GetBindPlatformList().getString("_UJ_MM_");
            // A stored value that is empty, or that equals the text of a fresh empty JSONObject,
            // counts as not bound.
            if (uid.equals(new JSONObject().toString()) || uid.equals(""))
            {
                // The system account's binding is read only when that account is in use. Otherwise
                // the empty value is returned as it is.
                if (LoginMgr.Instance().CheckUseSysAccount())
                {
                    return LoginMgr.Instance().GetSysBindPlatformList().getString("_UJ_MM_");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * This checks only that the key is present, so it returns true even when the stored value is
     * empty.
     */
    public static boolean IsBindEmail() {return LoginMgr.Instance().GetBindPlatformList().has("_UJ_MM_");}
    //查询系统账号是否已经绑定了Email
    public static boolean IsBindSysEmail() {return LoginMgr.Instance().GetSysBindPlatformList().has("_UJ_MM_");}

    public static void BindEmailAccount(String account, String password) {
        // An invalid address is both logged and toasted, while an invalid password is only
        // toasted. The address is checked first, so with both invalid only the mail error appears.
        if (!UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (!UjTools.CheckPasswordFormat(password))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }

        int bindPriority = 0;
        String[] bindInfo = new String[] { account.toLowerCase(), password };
        LoginMgr.Instance().BindBySNS(19, bindPriority, bindInfo);
    }

    public static void UnBindEmailAccount(String account, String password) {
        if (!UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (!UjTools.CheckPasswordFormat(password))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }

        LoginMgr.Instance().UnBindMobileMailAccount(account.toLowerCase(), password);
    }

    public static void CreateEmailAccount(String account, String password)
    {
        if (false == UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (false == UjTools.CheckPasswordFormat(password))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        // The Open*Panel methods set this flag true. Direct API calls like this one clear it
        // before handing off to LoginMgr.
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().CreateMobileMailAccount(account.toLowerCase(), password);
    }
    public static void LoginEmailAccount(String account, String password)
    {
        if (false == UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (false == UjTools.CheckPasswordFormat(password))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().LoginByMobileMailAccount(account.toLowerCase(), password);

    }
    public static void ModifyEmailAccountPassword(String account, String oldPassword, String newPassword)
    {
        if (false == UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if (false == UjTools.CheckPasswordFormat(oldPassword))
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        // The new password has its own error resource, so the user can tell which of the two
        // fields failed.
        if (false == UjTools.CheckPasswordFormat(newPassword))
        {
            UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMobileMailAccountPassword(account.toLowerCase(), oldPassword, newPassword);
    }

    /**
     * Only the address is checked here, because no password is involved.
     */
    public static void ForgotEmailAccountPassword(String account)
    {

        if (false == UjTools.IsEmailAddress(account))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ForgotMobileMailAccountPassword(account.toLowerCase().toLowerCase());
    }

    public static void OpenLoginPanel()
    {
        // The flag is set before the frame switch, marking the requests that follow as coming from
        // the built-in panels.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(102);
    }
    public static void OpenCreatePanel()
    {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(101);
    }
    public static void OpenModifyPanel()
    {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(105);
    }
    public static void OpenForgotPanel()
    {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(103);
    }
    public static String GetMobileMailAccount()
    {
        return LoginMgr.Instance().GetMobileMailAccount();
    }
    public static void SetMobileMailAccount(String account)
    {
        LoginMgr.Instance().SetMobileMailAccount(account);
    }

}
