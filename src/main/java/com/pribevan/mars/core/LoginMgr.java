/*
 * Keeps one shared login state for the client and turns login, bind and unbind actions into
 * commands sent through NetMgr to the Mars and game agents. Account, player, device, password and
 * bind-list values are persisted in Prefs, with SystemSetting as a device-wide fallback that the
 * getters read only when CheckUseSysAccount allows it. An SNS action records a request mode (0
 * login, 1 bind, 2 unbind) and either starts the platform's own Login or requests the user rule
 * status while remembering the platform and its arguments. RequestDispatcherSns, given an SNS id,
 * sends the command that matches the recorded mode and then resets the mode to -1. Session key,
 * pass key and CurrentLoginState together decide what GetLoginState reports and whether
 * CheckLoginState lets a call go ahead.
 */
package com.pribevan.mars.core;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through Instance(); the constructor is public, so a separately built object
 * keeps its own fields while still reading and writing the same Prefs.Instance() and
 * SystemSetting.Instance() stores.
 */
public class LoginMgr {
    /**
     * Created on the first Instance() call and reused by every later call.
     */
    private static LoginMgr _loginMgr = null;

    /**
     * -1 means no pending SNS request; RequestDispatcherSns acts on 0, 1 or 2 and then resets it
     * to -1, so any other value only gets reset.
     */
    private int _sns_request_mode = -1; // 0 login sns, 1 bind sns, 2 unbind sns
    /**
     * Copied from initWith by BindBySNS for values 0 to 2 and sent as the bind mode argument of
     * RequestBindPlatform; an initWith outside that range leaves the previous value in place.
     */
    private int _sns_bind_mode = -1;

    /**
     * In-memory copies written by SetAccountID, SetPlayerID, SetDeviceID and GetDeviceID.
     * AccountID() and PlayerID() return these, while GetAccountID() and GetPlayerID() read Prefs
     * with a SystemSetting fallback, so the two can differ until a setter runs.
     */
    private String _accountID = "";
    private String _playerID = "";
    private String _deviceID = "";
    /**
     * Platform and arguments from the latest ReuqestUserRuleStatus call; they stay set until
     * ClearLastPlatform puts back 0 and null.
     */
    private int _lastPlatformID = 0;
    private Object[] _lastPlatformArgs = null;
    /**
     * Plain one-click password kept by SetOnClickPassword; only its encrypted form goes to Prefs
     * under Mars_Password.
     */
    private String _password = "";
    private String _gameid = "";


    /**
     * Plain password typed for LoginByPlayerIDWithPassword; SetOnClickPassword uses it once when
     * handed an empty password and then sets it back to null.
     */
    public String InputPassword = null;

    private String _accessToken = null;


    /**
     * GetLoginState treats a null or empty session key or pass key as not logged in, whatever
     * CurrentLoginState holds.
     */
    private String _session = ""; // mars session key
    private String _passKey = ""; // game session key

    private int _handleID = 0;

    /**
     * When true, the next GetDeviceID returns a fresh UUID without storing it and sets this flag
     * back to false.
     */
    private boolean _needNewID = false;

    /**
     * Static, so it is shared by every LoginMgr object; both clear methods reset it to "".
     */
    public static String Nickname = "";

    private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;

    public ActionAfterLogin GetActionAfterLogin()
    {
        return _actionAfterLogin;
    }
    public void SetActionAfterLogin(ActionAfterLogin action)
    {
        _actionAfterLogin = action;
    }

    private boolean _isUJLoginUI = false; //是否是使用UJ登入介面
    public static boolean DoScreenshot = false;
    public static boolean ShowSuccessFrame = false;

    public enum ActionAfterLogin {
        ACTION_NONE,
        ACTION_BINDFACEBOOK,
        ACTION_BINDGOOGLE,
        ACTION_UNBINDFACEBOOK,
        ACTION_UNBINDGOOGLE,
        ACTION_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE,
        ACTION_OPEN_CUSTOM_SERVICE,
        ACTION_OPEN_NEWS,
        ACTION_OPEN_FAQ
    }

    /**
     * GetLoginState can report DUPLICATE or DIRTY only while both session and pass key are
     * non-empty; CheckLoginState turns each into a relogin message.
     */
    public enum LoginState {
        NOT_LOGIN,
        LOGIN_SUCCESS,
        DUPLICATE,
        DIRTY
    }

    /**
     * The constructor runs only here on first use, and it writes "0" to the isNewAccount key in
     * Prefs, so a stored value of "1" is overwritten whenever the singleton is first created.
     */
    public static LoginMgr Instance() {
        if (_loginMgr == null) {
            _loginMgr = new LoginMgr();
        }
        return _loginMgr;
    }

    /**
     * Public and read by GetLoginState; within this class it is only reset, to NOT_LOGIN, by
     * ClearMarsInfoForLogin.
     */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;

    public LoginMgr() {
        // Read once from the string resource "gameid" and returned unchanged by GetGameID.
        _gameid = UjTools.GetStringResource("gameid");
        SetIsNewAccount("0"); // Default is no
    }

    public String AccountID() {
        return _accountID;
    }

    public String PlayerID() {
        return _playerID;
    }

    public String DeviceID() {
        return _deviceID;
    }

    public String GetGameID() {
        return _gameid;
    }

    public String GetServiceURL() {
        return NetworkDefine.URL_MARS_SERVICE;
    }

//region LoginFlow

    private String _isNewAccount = "0";

    /**
     * Reads Prefs on every call rather than trusting the cached field; only the exact text "1"
     * counts, so "" after ClearOldMarsInfo or the constructor's "0" both give false.
     */
    public boolean IsNewAccount() {
        _isNewAccount = Prefs.Instance().GetValue("isNewAccount", "");
        if (_isNewAccount.equals("1")) {
            return true;
        }
        return false;
    }

    public void SetIsNewAccount(String isNew) {
        Prefs.Instance().SetValue("isNewAccount", isNew);
    }

    /**
     * True when both Prefs ids are non-empty; otherwise the answer comes from CheckUseSysAccount,
     * which on API 23 and up may also show a permission prompt and return false. Example: Prefs
     * account "A1" with player "" fails the first test, so the device-wide check decides.
     */
    public boolean HasInfoForLogin() {
        if (!Prefs.Instance().GetValue("Mars_AccountId", "").equals("") && !Prefs.Instance().GetValue("Mars_PlayerId", "").equals("")) {
            return true;
        }
        if(CheckUseSysAccount()) {
            return true;
        }
        return false;
    }


    public void SetIsUJLoginUI(boolean isUjLoginUI)
    {
        _isUJLoginUI = isUjLoginUI;
    }

    public boolean IsLoginUI()
    {
        return _isUJLoginUI;
    }

    /**
     *  SystemSetting 和 Prefs 的資料在沒資料時格式會不同
     */
    public void DefaultDataConverter()
    {
        //Fix Prefs
        if(Prefs.Instance().GetValue("Mars_AccountId","").equals("-1"))
            Prefs.Instance().SetValue("Mars_AccountId","");

        // Each Prefs id key holding the literal "-1" is rewritten to "", because HasInfoForLogin,
        // GetAccountID, GetPlayerID and GetDeviceID test for "" to mean absent.
        if(Prefs.Instance().GetValue("Mars_DeviceId","").equals("-1"))
            Prefs.Instance().SetValue("Mars_DeviceId","");

        if(Prefs.Instance().GetValue("Mars_PlayerId","").equals("-1"))
            Prefs.Instance().SetValue("Mars_PlayerId","");

        //Fix SystemSettings
        if (SystemSetting.Instance().GetValue("SYS_ACC").equals("null"))
            SystemSetting.Instance().SetValue("SYS_ACC", "");

        // SystemSetting keys holding the text "null" become "" for the same reason:
        // HasSysSettingsLoginInfo and the password version fallback compare against "".
        if (SystemSetting.Instance().GetValue("SYS_DID").equals("null"))
            SystemSetting.Instance().SetValue("SYS_DID", "");

        if (SystemSetting.Instance().GetValue("SYS_PID").equals("null"))
            SystemSetting.Instance().SetValue("SYS_PID", "");
    }


    /**
     * 清除 Prefs 中的 Mars 登入資訊，包含 Mobile Mail 帳號
     */
    public void ClearOldMarsInfo()
    {
        // Each key is blanked rather than removed; TelephoneVerifyStoreBindStatus is a boolean and
        // is set to false instead of "".
        Prefs.Instance().SetValue("Mars_AccountId", "");
        Prefs.Instance().SetValue("Mars_PlayerId", "");
        Prefs.Instance().SetValue("Mars_DeviceId", "");
        Prefs.Instance().SetValue("MobileMail_Account", "");
        Prefs.Instance().SetValue("Mars_Password", "");
        Prefs.Instance().SetValue("isNewAccount", "");
        Prefs.Instance().SetValue("Flags", "");
        Prefs.Instance().SetValue("Logined_Mars_Url", "");
        Prefs.Instance().SetValue("Facebook_UID", "");
        Prefs.Instance().SetValue("LocalNotificationHistory", ""); //推播記錄
        Prefs.Instance().SetValue("AllHostInfo", "");
        Prefs.Instance().SetValue("TelephoneVerifyStoreBindStatus", false);
    }

    /**
     * 重置帳號身份，並清除登入資訊
     */
    public void ClearMarsInfoForLogin()
    {
        // Prefs keys are blanked first and Prefs' own ClearMarsPrefs runs after, then the Facebook
        // and Google sessions are signed out before the Facebook prefs are cleared.
        ClearOldMarsInfo();
        Prefs.Instance().ClearMarsPrefs();
        FacebookPlatform.LogOut();

        GooglePlatform.Instance();
        GooglePlatform.SignOut();

        FacebookPrefs.Instance().ClearFacebookPrefs();

        Nickname = "";
        // GetIsBindResult and GetIsBindPlatform go back to null, the same value they start with.
        GetIsBindResult = null;
        GetIsBindPlatform = null;

        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        // Emptying session and pass key makes GetLoginState return NOT_LOGIN from here on, even
        // before CurrentLoginState is reset below.
        _session = "";
        _passKey = "";
        _accessToken = null;
        //maars 帳號資訊
        SystemSetting.Instance().SetValue("SYS_ACC", "");
        SystemSetting.Instance().SetValue("SYS_DID", "");
        SystemSetting.Instance().SetValue("SYS_PID", "");
        SystemSetting.Instance().SetValue("SYS_MailAcount", "");
        SystemSetting.Instance().SetValue("SYS_Mars_Password_Version", "");

        // The bind list and the per-platform profile values are cleared in the device-wide store
        // too, so the fallbacks in GetBindPlatformList and the other getters find nothing
        // afterwards.
        SystemSetting.Instance().SetValue("SYS_BindPlatformList", "");
        SystemSetting.Instance().SetValue("SYS_Facebook_Display_Name", "");
        SystemSetting.Instance().SetValue("SYS_Facebook_Photo_Uri", "");
        SystemSetting.Instance().SetValue("SYS_Facebook_UID", "");
        SystemSetting.Instance().SetValue("SYS_Google_Display_Name", "");
        SystemSetting.Instance().SetValue("SYS_Google_Photo_Uri", "");
        SystemSetting.Instance().SetValue("SYS_Google_Email", "");
        SystemSetting.Instance().SetValue("SYS_Google_Type", "");
        SystemSetting.Instance().SetValue("SYS_Google_Uid", "");


        // The state is reset before the clear-user-info message goes to the Mars agent, so
        // anything handling that message sees NOT_LOGIN.
        CurrentLoginState = LoginState.NOT_LOGIN;
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);

    }

    /**
     * Lighter clear: it uses Prefs.ClearPrefs and FacebookPrefs.ClearPrefs, blanks only four
     * SystemSetting keys, does not sign out of Google, and leaves CurrentLoginState and the
     * clear-user-info message untouched.
     */
    public void ClearInfoForLogin()
    {
        Prefs.Instance().ClearPrefs();
        FacebookPlatform.LogOut();
        FacebookPrefs.Instance().ClearPrefs();

        Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;

        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        _session = "";
        _passKey = "";
        _accessToken = null;
        //maars 帳號資訊
        SystemSetting.Instance().SetValue("SYS_ACC", "");
        SystemSetting.Instance().SetValue("SYS_DID", "");
        SystemSetting.Instance().SetValue("SYS_PID", "");
        SystemSetting.Instance().SetValue("SYS_MailAcount", "");
    }

    /**
     * Requests the user rule status and remembers the platform and its arguments for the login that follows.
     */
    public int ReuqestUserRuleStatus(int platform, Object[] args) {
        // Stays 0 when TransmitCmd throws, since the exception is only logged and the method still
        // returns.
        int handleID = 0;
        try
        {
            UjLog.LogDebug("ReuqestUserRuleStatus - " + platform);
            // The platform and arguments are recorded before the send, so they stay set even if
            // TransmitCmd throws.
            _lastPlatformID = platform;
            _lastPlatformArgs = args;
            handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 40, null);
        }
        catch (Exception ex)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), ex);
        }
        return handleID;
    }

    public void LoginByHashAccountId() {
        LoginByHashAccountId(false);
    }

    /**
     * Does nothing when HasInfoForLogin is false. With bForNewPlatformID false the new-account
     * flag is reset to "0"; with true the stored flag is left as it is.
     */
    public void LoginByHashAccountId(boolean bForNewPlatformID) {
        if (HasInfoForLogin() == true) {

            if (bForNewPlatformID == false) {
                Instance().SetIsNewAccount("0");
            }

            UjLog.LogInfo("LoginByHashAccountId");
            // Device id, account id, player id and password version are sent in that order; each
            // getter may fall back to SystemSetting, and GetDeviceID creates and stores a UUID
            // when none is saved.
            _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 1,
                    new String[] { GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion()});

            if (!HasSysSettingsLoginInfo()) {//SystemSettings沒有資料, 則把目前系統的資料放進去
                // HasSysSettingsLoginInfo counts the store as empty when either the account or
                // player id is empty, so all three values are written together.
                SetSysAccount(GetAccountID());
                SetSysPlayerID(GetPlayerID());
                SetSysPasswordVersion(GetPasswordVersion());
            }
        }
    }

    /**
     * With stored credentials it reuses LoginByHashAccountId; otherwise it sends the device id
     * with "0". Exceptions from either path are logged and not rethrown.
     */
    public void LoginByOneClick() {
        try {
            if (HasInfoForLogin() == true) {
                LoginByHashAccountId();
            } else {
                UjLog.LogInfo("LoginByOnClick");
                _handleID = NetMgr.Instance().TransmitCmd(
                        NetworkDefine.AgentID.MarsAgent, 2,
                        new String[] { GetDeviceID(), "0" });
            }
        } catch (Exception ex) {
            UjLog.LogErr(this.getClass().getSimpleName(), ex);
        }
    }

    public void LoginByOneClickV2() {
        LoginByOneClickV2(0);
    }

    /**
     * With user rule prompting disabled it logs in straight away through InnerLoginByOneClick;
     * otherwise it sends only the rule status request, recording platform 9 with null arguments,
     * and _handleID takes that request's handle.
     */
    public void LoginByOneClickV2(int platformID) {

        if (!UjTools.IsAskUserRuleEnabled()) {
            InnerLoginByOneClick();
        }
        else {
            try {
                UjLog.LogDebug("LoginByOneClickV2");
                _handleID = ReuqestUserRuleStatus(9, null);
            } catch (Exception ex) {
                UjLog.LogErr(this.getClass().getSimpleName(), ex);
            }
        }
    }

    /**
     * Same path as LoginByOneClick except for the command number sent when no credentials are
     * stored.
     */
    public void InnerLoginByOneClick() {
        try {
            if (HasInfoForLogin() == true) {
                LoginByHashAccountId();
            } else {
                UjLog.LogInfo("InnerLoginByOneClick");
                _handleID = NetMgr.Instance().TransmitCmd(
                        NetworkDefine.AgentID.MarsAgent, 3,
                        new String[] { GetDeviceID(), "0" });
            }
        } catch (Exception ex) {
            UjLog.LogErr(this.getClass().getSimpleName(), ex);
        }
    }

    public int get_lastPlatformID() {
        return _lastPlatformID;
    }

    public Object[] get_lastPlatformArgs()
    {
        return _lastPlatformArgs;
    }

    /**
     * Puts back the same values a newly built object starts with.
     */
    public void ClearLastPlatform() {
        _lastPlatformID = 0;
        _lastPlatformArgs = null;
    }

    public int GetRequestMode() {
        return _sns_request_mode;
    }

    public void SetRequestMode(int mode) {
        _sns_request_mode = mode;
    }

    public int GetBindMode() {
        return _sns_bind_mode;
    }

    public void SetBindMode(int mode) {
        _sns_bind_mode = mode;
    }

    /**
     * sns login 1: facebook 3: googleplay
     */
    public boolean LoginBySNS(int sns, boolean forceRequest) {
        // Goes through the singleton with null arguments, so the ReuqestUserRuleStatus path
        // records null as the last platform arguments.
        return Instance().LoginBySNS(sns, forceRequest, null);
    }

    /**
     * Sets the request and bind modes, then the three-argument overload sets them again to the
     * same values and starts the platform login with null arguments.
     */
    public boolean BindBySNS(int sns, int initWith) {
        UjLog.LogInfo("BindBySns " + sns + " ," + initWith);
        _sns_request_mode = 1;
        switch (initWith) {
            case 0:
                _sns_bind_mode = 0;
                break;
            case 1:
                _sns_bind_mode = 1;
                break;
            case 2:
                _sns_bind_mode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }
        return BindBySNS(sns, initWith, null);
    }

    /**
     * Returns true whichever path runs. With stored credentials and forceRequest false it skips
     * the platform and logs in with the stored ids; otherwise it requests the rule status and
     * remembers sns and Args. Example: LoginByGooglePlay passes forceRequest true, so it reaches
     * ReuqestUserRuleStatus(3, null) even when ids are stored.
     */
    public boolean LoginBySNS(int sns, boolean forceRequest, Object[] Args) {
        UjLog.LogInfo("LoginBySns " + sns + " ," + forceRequest);
        _sns_request_mode = 0;

        if (HasInfoForLogin() == true && forceRequest == false) {
            LoginByHashAccountId();
        }
        else {
            ReuqestUserRuleStatus(sns, Args);
        }

        return true;
    }

    /**
     * Mode 0 sends the V2 hashed-account request, mode 1 a bind carrying the recorded bind mode,
     * mode 2 an unbind. The mode is reset to -1 afterwards in every case, so a second call does
     * nothing until a Login, Bind or UnBind method records a mode again.
     */
    public void RequestDispatcherSns(int sns, String snsID) {

        if (GetRequestMode() == 0) {
            UjLog.LogInfo("[Sns] Request Login");
            Instance().RequestHashedAccountIdBySnsV2(sns, snsID);
        } else if (GetRequestMode() == 1) {
            UjLog.LogInfo("[Sns] Request Bind");
            Instance().RequestBindPlatform(sns, GetBindMode(), snsID);
        } else if (GetRequestMode() == 2) {
            UjLog.LogInfo("[Sns] Request UnBind");
            Instance().RequestUnBindPlatform(sns, snsID);
        }
        _sns_request_mode = -1;
    }

    /**
     * Arguments go as strings in the order device id, sns, initWith, snsID.
     */
    public void RequestBindPlatform(int sns, int initWith, String snsID) {
        _handleID = NetMgr.Instance().TransmitCmd(
                NetworkDefine.AgentID.MarsAgent, 7,
                new String[] { GetDeviceID(), Integer.toString(sns), Integer.toString(initWith),
                       snsID });
    }

    /**
     * Returns the result of Login on the platform object that PlatformMgr holds for sns; the modes
     * are set before that call so RequestDispatcherSns can route the SNS id it later receives.
     */
    public boolean BindBySNS(int sns, int initWith, String[] Args) {
        UjLog.LogInfo("BindBySns " + sns + " ," + initWith);
        _sns_request_mode = 1;
        switch (initWith) {
            case 0:
                _sns_bind_mode = 0;
                break;
            case 1:
                _sns_bind_mode = 1;
                break;
            case 2:
                _sns_bind_mode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }
        return PlatformMgr.Instance().Get(sns).Login(Args);
    }

    /**
     * Used by LoginByUsername with sns 0 and the player id as SNS id; RequestDispatcherSns uses
     * the V2 form instead, which sends the same three arguments under another command number.
     */
    public void RequestHashedAccountIdBySns(int sns, String snsID) {
        UjLog.LogInfo("RequestHashedAccountIdBySns");
        _handleID = NetMgr.Instance().TransmitCmd(
                NetworkDefine.AgentID.MarsAgent, 5,
                new String[] { GetDeviceID(), Integer.toString(sns),
                       snsID});
    }

    public void RequestHashedAccountIdBySnsV2(int sns, String snsID) {
        UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
        _handleID = NetMgr.Instance().TransmitCmd(
                NetworkDefine.AgentID.MarsAgent, 8,
                new String[] { GetDeviceID(), Integer.toString(sns), snsID });
    }

    /**
     * Unlike the other login requests, its handle is not stored in _handleID.
     */
    public void RequestHashedAccountIdByPlayerId(String playerID) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 4,
                new String[] { playerID });
    }

    public void LoginByUsername() {
        Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
    }

    /**
     * Formats are checked locally before any network call; a bad player id or password shows a
     * toast and returns with no state changed. The password is kept in InputPassword for
     * SetOnClickPassword, and the login is forced on platform 13 with player id and password as
     * arguments.
     */
    public void LoginByPlayerIDWithPassword(String playerID, String password) {
        String displayMsg = "";

        if (!UjTools.CheckPlayerIdFormat(playerID)) {
            displayMsg = UjTools.GetStringResource(
                    "MailAPI_WrongAccountFormat");
            UjTools.SafeToast(displayMsg);
            return;
        }
        if (!UjTools.CheckPasswordFormat(password)) {
            displayMsg = UjTools.GetStringResource("PasswordFormatError");
            UjTools.SafeToast(displayMsg);
            return;
        }
        InputPassword = password;
        Instance().LoginBySNS(13, true, new String[] { playerID, password });
    }

//region Account / PlayerID / DeviceID

    public String GetMobileMailAccount() {
        // Falls back to the device-wide value whenever the Prefs value is empty, without
        // consulting CheckUseSysAccount as the id getters do.
        String mobileAccount = Prefs.Instance().GetValue("MobileMail_Account", "");
        if (mobileAccount.equals("") && !GetSysMobileMailAccount().equals("")) {
            mobileAccount = GetSysMobileMailAccount();
        }
        return mobileAccount;
    }

    public void SetMobileMailAccount(String mobileAccount) {
        Prefs.Instance().SetValue("MobileMail_Account", mobileAccount);
    }

    public String GetSysMobileMailAccount() {
        return SystemSetting.Instance().GetValue("SYS_MailAcount");
    }

    public void SetSysMobileMailAccount(String sysMobileAccount) {
        SystemSetting.Instance().SetValue("SYS_MailAcount", sysMobileAccount);
    }

    /**
     * Both setters update the cached field and Prefs together, so the Prefs-first getters see the
     * new value at once.
     */
    public void SetAccountID(String accountID) {
        _accountID = accountID;
        Prefs.Instance().SetValue("Mars_AccountId", accountID);
    }

    public void SetPlayerID(String playerID) {
        _playerID = playerID;
        Prefs.Instance().SetValue("Mars_PlayerId", playerID);
    }

    /**
     * A non-empty Prefs value wins; an empty one falls back to SYS_ACC only if CheckUseSysAccount
     * allows it. Example: Prefs account and player both "", SYS_ACC "A9", SYS_PID "P9" and storage
     * permission granted give "A9".
     */
    public String GetAccountID() {
        String accountID = Prefs.Instance().GetValue("Mars_AccountId", "");

        if (accountID.equals("") && CheckUseSysAccount())
            return GetSysAccount();
        return accountID;
    }

    public String GetPlayerID() {
        String playerID = Prefs.Instance().GetValue("Mars_PlayerId", "");

        // Same rule as GetAccountID: SYS_PID is used only when the Prefs player id is empty and
        // the fallback is allowed.
        if (playerID.equals("") && CheckUseSysAccount()) {
            return GetSysPlayerID();
        }
        return playerID;
    }

    public void SetDeviceID(String deviceID) {
        _deviceID = deviceID;
        Prefs.Instance().SetValue("Mars_DeviceId", deviceID);
    }

    public String GetDeviceID() {
        // Three outcomes: a stored id with the flag false is returned; with none stored a new UUID
        // is saved and then read back; with _needNewID true a fresh UUID is returned unsaved and
        // the stored id is kept.
        if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("") || _needNewID == true) {
            UUID uuid = UUID.randomUUID();
            UjLog.LogInfo("Create DeviceID : " + uuid.toString());
            if (_needNewID == true) {
                _needNewID = false;
                return uuid.toString();
            } else
                Prefs.Instance().SetValue("Mars_DeviceId", uuid.toString());
        }
        // Reading back from Prefs keeps _deviceID equal to the stored id on every path except the
        // unsaved one.
        _deviceID = Prefs.Instance().GetValue("Mars_DeviceId", "");
        UjLog.LogInfo("DeviceID : " + _deviceID);
        return _deviceID;
    }

    /**
     * Stores the one-click password encrypted with the player id.
     * When the given password is empty, InputPassword is used instead, if set.
     *
     * @param password
     */
    public void SetOnClickPassword(String password) {
        // Empty means null or only whitespace. With both inputs empty the stored password is
        // cleared to "" without encryption, which GetOneClickPassword returns without decrypting.
        if (InputPassword == null && (password == null || password.trim().length() == 0)) {
            _password = "";
            Prefs.Instance().SetValue("Mars_Password", _password);
        } else if (InputPassword != null && (password == null || password.trim().length() == 0)) {
            // InputPassword is used once and set to null, so a later call with an empty password
            // clears the stored one.
            _password = InputPassword;
            InputPassword = null;
            // The player id current at this moment is the key here, while GetOneClickPassword uses
            // the one current when it reads.
            Prefs.Instance().SetValue("Mars_Password", QuHash.Encrypt(_password, GetPlayerID()));
        } else {
            _password = password;
            Prefs.Instance().SetValue("Mars_Password", QuHash.Encrypt(_password, GetPlayerID()));
        }
    }

    /**
     * Returns "" when no player id is available; an empty stored value is returned as is, and any
     * other value goes through Decrypt with the current player id.
     */
    public String GetOneClickPassword() {
        if (GetPlayerID() == null || GetPlayerID().equals("")) {
            return "";
        }
        String password = Prefs.Instance().GetValue("Mars_Password", "").equals("")
                ? Prefs.Instance().GetValue("Mars_Password", "")
                : QuHash.Decrypt(Prefs.Instance().GetValue("Mars_Password", ""), GetPlayerID());
        return password;
    }

    public String GetLoginSession() {
        return _session;
    }

    public void SetLoginSession(String session) {
        _session = session;
    }

    /**
     * Always a one-element array holding the pass key, which may be "".
     */
    public JSONArray GetPassKey_JsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(GetPassKey());
        return jsonArray;
    }

    public String GetPassKey() {
        return _passKey;
    }

    public void SetPassKey(String passKey) {
        _passKey = passKey;
    }

    public String GetAccessToken() {
        return _accessToken;
    }

    public void SetAccessToken(String token) {
        _accessToken = token;
    }

    /**
     * Sends the current access token to the game agent and then sets it to "", not null, so a
     * second call sends an empty token; ClearAccessToken sets null instead.
     */
    public static void SendSessionToGameServer() {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 1,
                new String[] { LoginMgr.Instance().GetAccessToken() });
        LoginMgr.Instance().SetAccessToken("");
    }

    public void ClearAccessToken() {
        _accessToken = null;
    }

    /**
     * Forced login on platform 19, with the account id and registered account passed as the
     * platform arguments.
     */
    public void LoginByMobileMailAccount(String accountID, String regAccount) {
        LoginBySNS(19, true, new Object[] { accountID, regAccount });
    }

    public void BindByMobileMailAccount(String accountID, String regAccount) {
        BindBySNS(19, 0, new String[] { accountID, regAccount });
    }

    /**
     * These mobile-mail requests change no local state; each puts the device id first, and
     * GetDeviceID creates and stores one if none is saved yet.
     */
    public void CreateMobileMailAccount(String accountID, String passwd) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 102,
                new String[] { Instance().GetDeviceID(), accountID, passwd });
    }

    public void ModifyMobileMailAccountPassword(String account, String oldPassword, String newPassword) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 103,
                new String[] { Instance().GetDeviceID(), account, oldPassword, newPassword });
    }

    public void ForgotMobileMailAccountPassword(String account) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 104,
                new String[] { Instance().GetDeviceID(), account });
    }
//endregion

//region Mars Password

    public void ModifyMarsPassword(String oldPassword, String newPassword) {
        if (GetLoginSession() != null && GetPassKey() != null) {
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 14,
                    new String[] { oldPassword, newPassword });
        } else
            UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
    }
//endregion

//region     Facebook

    public void LoginByFacebook() {
        // Each LoginByFacebook overload fills in public_profile and forceRequest false where the
        // caller gives none, and all end in LoginBySNS with platform 1.
        Instance().LoginByFacebook(false);
    }

    public void LoginByFacebook(boolean forceRequest) {
        String[] permissions = new String[] { "public_profile" };
        Instance().LoginByFacebook(permissions, forceRequest);
    }

    public void LoginByFacebook(String[] permissions) {
        Instance().LoginByFacebook(permissions, false);
    }

    public void LoginByFacebook(String[] permissions, boolean forceRequest) {
        Instance().LoginBySNS(1, forceRequest, permissions);
    }

    public void LoginByPribevanFacebook() {
        Instance().LoginByPribevanFacebook(false);
    }

    public void LoginByPribevanFacebook(boolean forceRequest) {
        String[] permissions = new String[] { "public_profile" };
        Instance().LoginByPribevanFacebook(permissions, forceRequest);
    }

    public void LoginByPribevanFacebook(String[] permissions) {
        Instance().LoginByPribevanFacebook(permissions, false);
    }

    public void LoginByPribevanFacebook(String[] permissions, boolean forceRequest) {
        // The build switch in MarsDefine picks platform 16; otherwise the call behaves like
        // LoginByFacebook on platform 1.
        if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
            Instance().LoginBySNS(16, forceRequest, permissions);
        else
            Instance().LoginBySNS(1, forceRequest, permissions);
    }

    public void BindByFacebook() {
        Instance().BindByFacebook(false);
    }

    public void BindByFacebook(boolean forceRequest) {
        String[] permissions = new String[] { "public_profile" };
        Instance().BindByFacebook(permissions, forceRequest);
    }

    public void BindByFacebook(String[] permissions, boolean forceRequest) {
        // The bind starts with initWith 0, so the bind request sent later carries bind mode 0.
        Instance().BindBySNS(1, 0, permissions);
    }

    public void BindByPribevanFacebook() {
        Instance().BindByPribevanFacebook(false);
    }

    public void BindByPribevanFacebook(boolean forceRequest) {
        String[] permissions = new String[] { "public_profile" };
        Instance().BindByPribevanFacebook(permissions, forceRequest);
    }

    public void BindByPribevanFacebook(String[] permissions, boolean forceRequest) {
        // Same build switch as the login variant picks platform 16 or 1; both start the bind with
        // initWith 0.
        if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
            Instance().BindBySNS(16, 0, permissions);
        else
            Instance().BindBySNS(1, 0, permissions);
    }

    public String GetIsBindPlatform = null;

    public void SetNickname(String accountID, String nickName) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 16,
                new String[] { nickName });
    }

    public void GetNickname(String playerID) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 5,
                new String[] { playerID });
    }

    public String GetIsBindResult = null;

    public void GetIsBind(String playerID) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 6,
                new String[] { playerID });
    }
//endregion

//region Set HostUrl

    public void SetServiceURL(String serviceURL) {
        // The shared URL is set first because both RegisterAgent calls are given it; the Mars and
        // API agents end up on the same URL before command 0 goes out with the device id.
        NetworkDefine.URL_MARS_SERVICE = serviceURL;
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ApiAgent, NetworkDefine.URL_MARS_SERVICE);
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 0,
                new String[] { Instance().GetDeviceID() });
    }

    public void SetDSSDownloadURL(String downApiURL) {
        // Each service URL setter writes the NetworkDefine static before registering its agent
        // with that same value.
        NetworkDefine.URL_VOICE_DOWNLOAD_API = downApiURL;
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent,
                NetworkDefine.URL_VOICE_DOWNLOAD_API);
    }

    public String GetDSSDownloadURL() {
        return NetworkDefine.URL_VOICE_DOWNLOAD_API;
    }

    public void SetDSSUploadURL(String upApiURL) {
        NetworkDefine.URL_VOICE_UPLOAD_API = upApiURL;
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
    }

    public void SetImagePersonalUploadURL(String imageURL) {
        NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API = imageURL;
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent,
                NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
    }

    public void SetImageMessageUploadURL(String imageURL) {
        NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API = imageURL;
        NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.ImageMessageUploadAgent,
                NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
    }
//endregion

//region Set Switch Flag///

    public int GetSwitchFlags() {
        // MarsDefine.SwitchController is the default when no flags are stored.
        return Prefs.Instance().GetValue("Flags", MarsDefine.SwitchController);
    }

    public void SetSwitchFlags(int flags) {
        Prefs.Instance().SetValue("Flags", flags);
    }

    public void RequestSetNickname() {
        RequestSetNickname(true);
    }

    /**
     * XOR toggles FLAG_SET_NICKNAME only when the bit is in the other state, so re true clears it,
     * re false sets it, and repeat calls change nothing. Example: with a flag of 4, stored flags 6
     * and re true, the bit is set, so 4 ^ 6 = 2 is stored.
     */
    public void RequestSetNickname(boolean re) {
        int flags = GetSwitchFlags();
        if (re) {
            if ((MarsDefine.FLAG_SET_NICKNAME & flags) == MarsDefine.FLAG_SET_NICKNAME) {
                SetSwitchFlags(MarsDefine.FLAG_SET_NICKNAME ^ flags);
            }
        } else {
            if ((MarsDefine.FLAG_SET_NICKNAME & flags) != MarsDefine.FLAG_SET_NICKNAME) {
                SetSwitchFlags(MarsDefine.FLAG_SET_NICKNAME ^ flags);
            }
        }
    }

    public void CheckRequestSetNickname(String accountID, String nickName) {
        int flags = GetSwitchFlags();
        // A cleared bit means the nickname still has to be sent; RequestSetNickname(true) clears
        // it and RequestSetNickname(false) sets it.
        if ((flags & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME) {
            UjLog.LogInfo("Nickname Need To Send");
            SetNickname(accountID, nickName);
        }
    }
//endregion

    public void SetLoginedMarsUrl(String serviceUrl) {
        Prefs.Instance().SetValue("Logined_Mars_Url", serviceUrl);
    }

    public boolean CheckMatchLoginedMarsUrl(String serviceUrl) {
        // Exact text comparison against the stored URL; serviceUrl must not be null, since equals
        // is called on it.
        return serviceUrl.equals(Prefs.Instance().GetValue("Logined_Mars_Url", ""));
    }

    //region 	System Settings Key Vault
    /*
     * 設定 整台裝置和遊戲無關的資料
     */
    public void SetSysAccount(String account) {
        SystemSetting.Instance().SetValue("SYS_ACC", account);
    }

    public void SetSysPlayerID(String playerID) {
        SystemSetting.Instance().SetValue("SYS_PID", playerID);
    }

    public void SetSysDeviceID(String deviceID) {
        SystemSetting.Instance().SetValue("SYS_DID", deviceID);
    }
    public String GetSysAccount() {
        return SystemSetting.Instance().GetValue("SYS_ACC");
    }

    public String GetSysPlayerID() {
        return SystemSetting.Instance().GetValue("SYS_PID");
    }

    public String GetSySDeviceID() {
        return SystemSetting.Instance().GetValue("SYS_DID");
    }

    /**
     * Both SYS_ACC and SYS_PID must be non-empty; the device id is not part of the check.
     */
    public boolean HasSysSettingsLoginInfo() {
        if (GetSysAccount().equals("") || GetSysPlayerID().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * 檢查是否可使用SystemSettings裡面的帳號資料
     * 沒有儲存權限時會詢問使用者並回傳 false
     */
    public boolean CheckUseSysAccount() {
        // With the system-data switch off, the SystemSetting fallback is never used and no
        // permission prompt is shown.
        if(!MarsDefine.USE_SYSTEM_DATA)
            return false;
        boolean isReady = true;
        // Storage is a runtime permission only from API 23, so the prompt path exists only in this
        // branch; the older branch runs the same data checks without it.
        if (Build.VERSION.SDK_INT >= 23) {
            // After the user answers, the callback runs the whole check again; that result is
            // discarded, so only a new call from the original caller sees the outcome.
            PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {

                // A denial offers to open the app's permission settings page.
                public void OnDenied(String[] permissions) {
                    UjAlertDialog.Event e = new UjAlertDialog.Event() {
                        public void OnConfirm() {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }

                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), e);
                }


                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    CheckUseSysAccount();
                }

                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    CheckUseSysAccount();
                }
            };

            final String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

            if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE)) { //沒有權限則需詢按使用者本人要求權限
                // Returns false at once and shows the prompt on the UI thread; the answer arrives
                // later through the callback, so this call never waits for it.
                isReady = false;
                Runnable toShowPermission = new Runnable() {
                    public void run() {
                        UjAlertDialog.Event e = new UjAlertDialog.Event() {
                            public void OnConfirm() {
                                PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE, callback, true);
                            }

                            public void OnCancel() {
                            }
                        };

                        // No new prompt is created while a UjAlertDialog is already showing, so
                        // repeated checks do not stack dialogs.
                        if (UjAlertDialog.Instance().IsShowing()) {
                            return;
                        }
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), e);
                    }
                };

                MarsMain.Instance().GetActivity().runOnUiThread(toShowPermission);
                return isReady;
            }

            if (!HasSysSettingsLoginInfo()) {
                isReady = false;
                return isReady;
            }

            // The fallback is allowed only when no Prefs player id exists or it equals SYS_PID.
            // Example: Prefs "P1" with SYS_PID "P2" returns false.
            if (Prefs.Instance().GetValue("Mars_PlayerId", "").equals("") ||
                    Prefs.Instance().GetValue("Mars_PlayerId", "").equals(GetSysPlayerID())) {
                return isReady;
            }
            isReady = false;
        }
        else {
            // Same data checks as the API 23 branch, without any permission step.
            if (!HasSysSettingsLoginInfo()) {
                isReady = false;
                return isReady;
            }

            if (Prefs.Instance().GetValue("Mars_PlayerId", "").equals("") ||
                    Prefs.Instance().GetValue("Mars_PlayerId", "").equals(GetSysPlayerID())) {
                return isReady;
            }
            isReady = false;
        }
        return isReady;
    }

    //endregion
//region 	Multi-Platform - Merge Lab///
    public boolean IsBindPlatform(int platform)
    {
        // Only platforms 1, 3, 6 and 18 have a bind check; any other id reports false.
        switch (platform)
        {
            case 1:
                return FacebookPlatform.IsBindFacebook();
            case 3:
                return GooglePlatform.IsBindGoogle();
            case 6:
                return TwitterPlatform.IsBindTwitter();
            case 18:
                return TelephoneVerifyPlatform.Instance().IsBind();
            default:
                return false;
        }
    }

    public int GetLastLoginPlatformType()
    {
        // Scans ids 1 to 21 upward and returns the first bound one, so with Facebook and Google
        // both bound it returns 1; since only 1, 3, 6 and 18 can match, the result is one of those
        // or 9 when none is bound.
        for(int i=1;i<22;i++)
        {
            if(LoginMgr.Instance().IsBindPlatform(i))
                return i;
        }
        return 9;
    }

    public String getPlatformDisplayName(int platfromID){
        // Only 1 and 3 have their own display name; 9 and every other id get the guest text.
        switch(platfromID)
        {
            case 1:
                return FacebookPlatform.GetFacebookDisplayName();
            case 3:
                return GooglePlatform.GetGoogleAccountDisplayName();
            case 9:
                return UjTools.GetStringResource("text_guest");
        }
        return UjTools.GetStringResource("text_guest");
    }

    public boolean IsBindAnyPlatform(){
        // Treats an empty object or empty text as nothing bound; each test calls
        // GetBindPlatformList again, so the fallback check may run up to twice.
        if(GetBindPlatformList().toString().equals(new JSONObject().toString()) || GetBindPlatformList().toString().equals(""))
            return false;
        return true;
    }

    public void SetBindPlatformList(JSONObject value){
        // Stored under BindPlatformList in Prefs, separate from SYS_BindPlatformList in
        // SystemSetting.
        Prefs.Instance().SetValue("BindPlatformList", value);
    }

    public String GetBindPlatformListString(){
        JSONObject bindplatform = Prefs.Instance().GetValue("BindPlatformList", new JSONObject());
        // The device-wide list is used only when the Prefs list is empty and CheckUseSysAccount
        // allows it.
        if ((bindplatform.toString().equals("") || bindplatform.toString().equals(new JSONObject().toString()))
                && CheckUseSysAccount()) { //CheckSysAccount
            bindplatform = GetSysBindPlatformList();
        }
        return bindplatform.toString();
    }


    public JSONObject GetBindPlatformList(){
        JSONObject bindplatform = Prefs.Instance().GetValue("BindPlatformList", new JSONObject());
        // Same fallback rule as GetBindPlatformListString, returning the object instead of its
        // text.
        if ((bindplatform.toString().equals("") || bindplatform.toString().equals(new JSONObject().toString()))
                && CheckUseSysAccount())
            bindplatform = GetSysBindPlatformList();
        return bindplatform;
    }

    /**
     * save bindplatform list
     * @param bindPlatformList
     */
    public void SetSysBindPlatformList(JSONObject bindPlatformList)
    {
        SystemSetting.Instance().SetValue("SYS_BindPlatformList", bindPlatformList.toString());
    }

    public JSONObject GetSysBindPlatformList()
    {
        // A parse failure is printed and the empty object is returned; an empty stored string also
        // fails to parse in org.json, so it yields an empty object too.
        JSONObject bindPlatformList = new JSONObject();
        try {
            if (SystemSetting.Instance().GetValue("SYS_BindPlatformList") != null)
                bindPlatformList = new JSONObject(SystemSetting.Instance().GetValue("SYS_BindPlatformList"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bindPlatformList;
    }

    public void SetPasswordVersion(String passwordVersion)
    {
        Prefs.Instance().SetValue("Mars_Password_Version",passwordVersion);
    }

    public String GetPasswordVersion()
    {
        String passwordVersion = Prefs.Instance().GetValue("Mars_Password_Version","1"); //預設為1
        // Only a value of "1", stored or default, is replaced by a non-empty
        // SYS_Mars_Password_Version when the fallback is allowed. Example: Prefs unset, system
        // value "2", fallback allowed gives "2"; CheckUseSysAccount runs before the non-empty test
        // and may prompt.
        if(passwordVersion.equals("1") && CheckUseSysAccount() && !GetSysPasswordVersion().equals("")) {
            passwordVersion = GetSysPasswordVersion();
        }
        return passwordVersion;
    }

    public void SetSysPasswordVersion(String sysPasswordVersion)
    {
        SystemSetting.Instance().SetValue("SYS_Mars_Password_Version", sysPasswordVersion);
    }

    public String GetSysPasswordVersion()
    {
        return SystemSetting.Instance().GetValue("SYS_Mars_Password_Version");
    }


//endregion

//region 	Google Play service - Merge Lab///

    public void LoginByGooglePlay() {
        // Google login is always forced, so stored ids never skip the rule status request.
        Instance().LoginBySNS(3, true);
    }

    public void BindByGooglePlay() {
        Instance().BindBySNS(3, 0);
    }

    public void UnBindMobileMailAccount(String accountID, String regAccount) {
        // Unbinds platform 19, passing the account id and registered account as the platform
        // arguments.
        UnBindSNS(19, new String[] { accountID, regAccount });
    }

    public void UnBindGooglePlay() {
        Instance().UnBindSNS(3, null);
    }
//endregion 	Google Play service

//region 	Facebook

    public void UnBindFacebook() {
        String[] permissions = new String[] { "public_profile" };
        Instance().UnBindFacebook(permissions);
    }

    public void UnBindFacebook(String[] permissions) {
        Instance().UnBindSNS(1, permissions);
    }
//endregion 	Facebook

    /**
     *
     * @param sns					平台編號
     * @param Args					登入平台所需要用的額外參數
     * @return
     */
    public boolean UnBindSNS(int sns, Object[] Args) {
        // Mode 2 makes RequestDispatcherSns send RequestUnBindPlatform once it is given the SNS
        // id; the return value is the platform's Login result.
        _sns_request_mode = 2;
        return PlatformMgr.Instance().Get(sns).Login(Args);
    }

    public void RequestUnBindPlatform(int platform, String snsID) {
        // Sends only the platform and SNS id, without the device id that the bind request carries.
        _handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 18,
                new String[] { Integer.toString(platform), snsID });
    }

    public LoginState GetLoginState() {
        // A null or empty session key or pass key overrides CurrentLoginState with NOT_LOGIN; only
        // with both present is the stored state returned.
        if (Instance().GetLoginSession()==null || Instance().GetLoginSession().equals("") || Instance().GetPassKey()==null || Instance().GetPassKey().equals("")) {
            return LoginState.NOT_LOGIN;
        }
        return CurrentLoginState;
    }

    /**
     * Check login status before transmitting command to server.
     * @return
     */
    public boolean CheckLoginState()
    {
        // LOGIN_SUCCESS passes; NOT_LOGIN only shows a toast. DUPLICATE and DIRTY both return
        // false after a relogin message to the Mars agent with arguments 17 and 19, the toast
        // coming before that message for DUPLICATE and after it for DIRTY.
        switch (Instance().GetLoginState())
        {
            case LOGIN_SUCCESS:
                return true;
            case NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;
            case DUPLICATE:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[] { Integer.toString(17) });
                return false;
            case DIRTY:
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
                        new String[] { Integer.toString(19) });
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;
        }
        return true;
    }
}
