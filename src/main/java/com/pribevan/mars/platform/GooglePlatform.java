/*
 * Bridges Google services and the game in both directions. Inbound, numeric string message ids
 * reach DoMessageProcess, which looks up a handler registered by reflection in the constructor and
 * invokes it on the shared singleton. Each handler forwards the raw parameter array to the static
 * Callback, or logs an error when none is set. Outbound, static methods forward to the billing,
 * Play Games and local notification plugins, start the login proxy activity with an action extra,
 * and read or write cached account fields in Prefs and SystemSetting. The init and key-mismatch
 * handlers also update isSupplied, the only per-instance state beside the handler table.
 */
package com.pribevan.mars.platform;

import android.content.Intent;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.LocalNotification.LocalNotificationPlugin;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform extends BasePlatform {
    ////////////////////////////////////////////////
    /////  define message process callback
    ///////////////////////////////////////////////
    public interface MessageProcess {
        /**
         * Every method receives the same String[] that came with its message, unparsed; where a
         * handler branches on param[0], the success-side method sees a value that parsed to 1 and
         * the failure-side method sees any other integer.
         */
        public void doEventInitSucceeded(String[] msg_array);
        public void doEventInitFailed(String[] msg_array);
        public void doEventPurchaseSucceeded(String[] msg_array);
        public void doEventPurchaseFailed(String[] msg_array);
        public void doEventRequestGold(String[] msg_array);
        public void doEventUserCanceled(String[] msg_array);
        public void doEventDeviceNotSupportGooglePlayService(String[] msg_array);
        public void doEventMissGoogleAccount(String[] msg_array);
        public void doEventRSAKeyNotMatch(String[] msg_array);
        public void doEventVerifyFail(String[] msg_array);
        public void doEventGooglePlayApiConnected(String[] msg_array);
        public void doEventGooglePlayApiConnectionSuspended(String[] msg_array);
        public void doEventGooglePlayLoginSuccess(String[] msg_array);
        public void doEventGooglePlayLoginFail(String[] msg_array);
        public void doEventGooglePlayLoginCancel(String[] msg_array);
        public void doEventGooglePlayRevokeAccess(String[] msg_array);
    }

    ////////////////////////////////////////////////
    /////  define static variables
    ///////////////////////////////////////////////
    public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1";
    public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";
    public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";
    public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";
    public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
    public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
    public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";
    public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";
    public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";
    public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11";

    /**
     * These ids share one string key space with the ones above, and the constructor maps each to a
     * handler. A new id must be unique, because a repeated key makes the later put replace the
     * earlier handler.
     */
    public static String GOOGLE_LOGIN_SUCCESS_MSG = "12";
    public static String GOOGLE_LOGIN_FAIL_MSG = "13";
    public static String GOOGLE_LOGIN_CANCEL_MSG = "14";
    public static String GOOGLE_REVOKE_ACCESS_MSG = "15";

    /**
     * Static, so one listener serves every instance; while it is null, each handler still makes
     * its own state changes but only logs an error instead of notifying.
     */
    public static MessageProcess Callback;
    ////////////////////////////////////////////////
    /////  define static members
    ///////////////////////////////////////////////
    private static GooglePlatform _instance = null;
    /**
     * Lazily creates the shared instance on first call. DoMessageProcess always dispatches to this
     * instance, so handler state such as isSupplied lives here even if other instances are
     * constructed.
     */
    public static GooglePlatform Instance(){
        if(_instance == null)
            _instance = new GooglePlatform();
        return  _instance;
    }
    ////////////////////////////////////////////////
    /////  define public member methods
    ///////////////////////////////////////////////
    public void DoMessageProcess(String MessageId, String[] param){
        // Dispatch is a map lookup followed by a reflective invoke. The array is wrapped in an
        // Object[] so that invoke passes it as the single String[] argument rather than spreading
        // its elements. An unknown id yields a null Method and a NullPointerException. An
        // exception thrown inside a handler, such as a parse error, arrives wrapped in
        // InvocationTargetException. Both are caught here and only printed, so the caller never
        // sees a failure.
        try{
            Object[] args = new Object[1];
            args[0] = param;
            mMsgProcesses.get(MessageId).invoke(GooglePlatform.Instance(), args);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only a param[0] that parses to 1 counts as success; "0", "2" or any other integer takes the
     * failure path, and a non-numeric value throws before isSupplied changes. isSupplied is set
     * before the Callback check, so availability is recorded even without a listener.
     */
    public void MsgProcessInitFinished(String[] param){
        int result = Integer.parseInt(param[0]);
        if(result == 1) {
            isSupplied = true;
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded");
            } else {
                Callback.doEventInitSucceeded(param);
            }
        }
        else
        {
            isSupplied = false;
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitFailed");
            } else {
                Callback.doEventInitFailed(param);
            }
        }
    }
    public void MsgProcessPurchaseFinished(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded");
        } else {
            Callback.doEventPurchaseSucceeded(param);
        }
    }
    public void MsgProcessCancelPurchase(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
        } else {
            Callback.doEventUserCanceled(param);
        }
    }
    /**
     * param[0] must parse as an integer or the method throws before any callback; the listener
     * receives the whole array, code included.
     */
    public void MsgProcessPurchaseFail(String[] param){
        int errorCode = Integer.parseInt(param[0]);
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
        } else {
            Callback.doEventPurchaseFailed(param);
        }
    }
    /**
     * Notifies only when the count in param[0] is above zero; a count of 0 or less returns
     * silently, without even the missing-callback log.
     */
    public void MsgProcessUJOrderListCount(String[] param){
        int combinedLength = Integer.parseInt(param[0]);
        if (combinedLength > 0) {
            if (Callback == null) {
                UjLog.LogErr(
                        "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
            } else {
                Callback.doEventRequestGold(param);
            }
        }
    }
    public void MsgProcessDeviceNotSupportGooglePlayService(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventDeviceNotSupportGooglePlayService");
        } else {
            Callback.doEventDeviceNotSupportGooglePlayService(param);
        }
    }
    public void MsgProcessMissGoogleAccount(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
        } else {
            Callback.doEventMissGoogleAccount(param);
        }
    }
    /**
     * Marks billing unavailable and logs unconditionally before notifying, so the flag is cleared
     * even when no listener is set.
     */
    public void MsgProcessRSAKeyNotMatch(String[] param){
        isSupplied = false;
        UjLog.LogErr("Google RSA Key is not match between server and client.");
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
        } else {
            Callback.doEventRSAKeyNotMatch(param);
        }
    }
    public void MsgProcessVerifyFail(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventVerifyFail");
        } else {
            Callback.doEventVerifyFail(param);
        }
    }
    /**
     * Same 1-means-success rule as init: param {"1"} reaches doEventGooglePlayApiConnected, while
     * {"0"} goes to doEventGooglePlayApiConnectionSuspended; no state is stored either way.
     */
    public void MsgProcessGooglePlayApiInitResult(String[] param){
        int result = Integer.parseInt(param[0]);
        if(result == 1) {
            if (Callback == null) {
                UjLog.LogErr(
                        "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
            } else {
                Callback.doEventGooglePlayApiConnected(param);
            }
        }
        else
        {
            if (Callback == null) {
                UjLog.LogErr(
                        "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
            } else {
                Callback.doEventGooglePlayApiConnectionSuspended(param);
            }
        }
    }
    public void MsgProcessLoginSuccess(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
        } else {
            Callback.doEventGooglePlayLoginSuccess(param);
        }
    }
    public void MsgProcessLoginFail(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
        } else {
            Callback.doEventGooglePlayLoginFail(param);
        }
    }
    public void MsgProcessLoginCancel(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
        } else {
            Callback.doEventGooglePlayLoginCancel(param);
        }
    }
    public void MsgProcessRevokeAccess(String[] param){
        if (Callback == null) {
            UjLog.LogErr(
                    "[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
        } else {
            Callback.doEventGooglePlayRevokeAccess(param);
        }
    }

    ////////////////////////////////////////////////
    /////  define constructors
    ///////////////////////////////////////////////
    public GooglePlatform() {
        // Each getMethod call needs a public method, named exactly as written, with a single
        // String[] parameter. All puts share one try block, so a misspelled or renamed handler
        // throws NoSuchMethodException, which is only printed, and every registration after it is
        // skipped; those ids then fail in DoMessageProcess. The map already exists here because
        // field initializers run before this body, even though the field is declared further down.
        try {
            mMsgProcesses.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, this.getClass().getMethod("MsgProcessInitFinished", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, this.getClass().getMethod("MsgProcessPurchaseFinished", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, this.getClass().getMethod("MsgProcessCancelPurchase", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, this.getClass().getMethod("MsgProcessPurchaseFail", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, this.getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, this.getClass().getMethod("MsgProcessMissGoogleAccount", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, this.getClass().getMethod("MsgProcessRSAKeyNotMatch", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, this.getClass().getMethod("MsgProcessVerifyFail", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, this.getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
            mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, this.getClass().getMethod("MsgProcessGooglePlayApiInitResult", String[].class));
            mMsgProcesses.put(GOOGLE_LOGIN_SUCCESS_MSG, this.getClass().getMethod("MsgProcessLoginSuccess", String[].class));
            mMsgProcesses.put(GOOGLE_LOGIN_FAIL_MSG, this.getClass().getMethod("MsgProcessLoginFail", String[].class));
            mMsgProcesses.put(GOOGLE_LOGIN_CANCEL_MSG, this.getClass().getMethod("MsgProcessLoginCancel", String[].class));
            mMsgProcesses.put(GOOGLE_REVOKE_ACCESS_MSG, this.getClass().getMethod("MsgProcessRevokeAccess", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs and reports success; billing setup happens separately through InitGoogleIAB, not
     * in this step.
     */
    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("GooglePlatform : do init");
    	return true;
    }

    /**
     * Returns false without starting anything when NetMgr reports no network. Otherwise true means
     * only that the login proxy activity was launched, not that sign-in succeeded.
     */
    @Override
    protected boolean DoLogin(Object[] args) {
        UjLog.LogInfo("GooglePlatform : do init");
    	if(!NetMgr.Instance().NetworkDetect()){
    		return false;
    	}
        GooglePlatform.LoginGooglePlay();

    	return true;
    }

    ////////////////////////////////////////////////
    /////  define private members
    ///////////////////////////////////////////////
    private boolean isSupplied = false;
    /**
     * Maps message id strings to handler methods; the synchronized wrapper serializes individual
     * gets and puts on the map.
     */
    private Map<String, Method> mMsgProcesses = Collections
            .synchronizedMap(new HashMap<String, Method>());

    /////////////////////////
    ////  define APIs
    ////////////////////////
    public static void InitGoogleIAB(String jsonLisence){
        // Any exception from plugin setup is turned into an init-finished message with payload
        // "0". MsgProcessInitFinished treats that payload as failure, so if the message is
        // delivered there, isSupplied becomes false and doEventInitFailed fires. The toast and
        // progress dismissal happen before the message is sent.
        try {
            GoogleIABPlugin.Instance().Init(jsonLisence);
        }catch (Exception ex){
            UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
            WaitProgress.Instance().DismissProgress();
            UjLog.LogWarn(ex.getMessage());
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG,new String[]{"0"});
        }

    }

    /**
     * Starts a purchase by asking the billing plugin for an order id; all five values are passed
     * on unchanged and nothing is returned here.
     */
    public static void DoPurchase(String productId, String userId, String serverId, String characterId, String orderPayLoad){
        UjLog.LogInfo("request uj order id");
        GoogleIABPlugin.Instance().RequestUJOrder(productId, userId, serverId, characterId, orderPayLoad);
    }

    public static void RequestUJOrderList(String userId, String serverId, String characterId){
        GoogleIABPlugin.Instance().RequestUJOrderList(userId, serverId, characterId);
    }

    public static void RecheckProductList(){
        GoogleIABPlugin.Instance().RecheckProductList();
    }

    /**
     * The three SKU getters return whatever the billing plugin gives for productId; no check on
     * the id is made here.
     */
    public static String GetSkuPrice(String productId){
        return GoogleIABPlugin.Instance().GetSkuPrice(productId);
    }

    public static String GetSkuCurrency(String productId){
        return GoogleIABPlugin.Instance().GetSkuCurrency(productId);
    }

    public static String GetSkuFormatPrice(String productId){
        return GoogleIABPlugin.Instance().GetSkuFormatPrice(productId);
    }

    public static void ConsumeAllForTest(){
        GoogleIABPlugin.Instance().ConsumeAll();
    }

    /**
     * Play Games calls forward unchanged to the GooglePlayAPI singleton.
     */
    public static void InitGooglePlayApi(){
        GooglePlayAPI.Instance().InitGoogleApiClient();
    }

    public static void ShowArchievemet(){
        GooglePlayAPI.Instance().ShowArchievemet();
    }

    public static void UnlockAchievement(String id, boolean isMakeShowAchievementResultFalse){
        GooglePlayAPI.Instance().UnlockAchievement(id, isMakeShowAchievementResultFalse);
    }

    public static void IncrementAchievements(String id, int step){
        GooglePlayAPI.Instance().IncrementAchievements(id, step);
    }

    /**
     * The notification calls forward every argument unchanged to LocalNotificationPlugin;
     * CancelNotify takes the same int no that the register calls pass on.
     */
    public static void Notify(String title, int no, String sub_title, String text, long msec){
        LocalNotificationPlugin.Instance().RegisterNotify(title, no, sub_title, text, msec);
    }

    public static void NotifyWithImage(String title, int no, String sub_title, String text, long msec, byte[] largeImage){
        LocalNotificationPlugin.Instance().RegisterNotifyWithImage(title, no, sub_title, text, msec, largeImage);
    }

    public static void NotifyWithURL(String title, int no, String sub_title, String text, long msec, String URL){
        LocalNotificationPlugin.Instance().RegisterNotifyWithURL(title, no, sub_title, text, msec, URL);
    }

    public static void CancelNotify(int no){
        LocalNotificationPlugin.Instance().CancelNotify(no);
    }

    public static void CancelAllNotify(){
        LocalNotificationPlugin.Instance().CancelAllNotify();
    }

    /**
     * Login, sign-out and revoke all start the same GoogleLoginProxyActivity and differ only in
     * the "action" extra: "Login", "Logout" or "RevokeAccess". These strings must match what the
     * proxy reads. The intent is built from the context but started from the current activity.
     */
    public static void LoginGooglePlay(){
        Intent i_login = new Intent(
                MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        i_login.putExtra("action","Login");
        MarsMain.Instance().GetActivity().startActivity(i_login);
    }
    
    public static void SignOut(){
    	UjLog.LogErr("Googleplay SignOut");
        Intent i_logout = new Intent(
                MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        i_logout.putExtra("action","Logout");
        MarsMain.Instance().GetActivity().startActivity(i_logout);
    }

    public static void RevokeAccess(){
        UjLog.LogErr("Googleplay RevokeAccess");
        Intent i_revoke_access = new Intent(
                MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
        i_revoke_access.putExtra("action","RevokeAccess");
        MarsMain.Instance().GetActivity().startActivity(i_revoke_access);
    }
    /**
     * Each cached account field has two keys: a Google_ key in Prefs, written by these setters,
     * and a SYS_Google_ key in SystemSetting, written by the SetSys setters further down.
     */
    public static void SetGoogleAccountDisplayName(String name){
        Prefs.Instance().SetValue("Google_Display_Name",name);
    }
    public static String GetGoogleAccountDisplayName(){
        String GoogleDisplayName = Prefs.Instance().GetValue("Google_Display_Name","");
        // The system copy wins only when MarsDefine.USE_SYSTEM_DATA is on and that value is
        // non-empty. With Prefs "n1" and system "", the result stays "n1"; with system "n2", it
        // becomes "n2"; otherwise the Prefs value, default "", is returned. The email, UID, type
        // and photo URI getters below apply the same rule.
        if (MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountDisplayName().equals("")) {
            GoogleDisplayName = GetSysGoogleAccountDisplayName();
        }
        return GoogleDisplayName;
    }
    public static void SetGoogleAccountEmail(String email){
        Prefs.Instance().SetValue("Google_Email",email);
    }
    public static String GetGoogleAccountEmail(){
        String GoogleEmail = Prefs.Instance().GetValue("Google_Email","");
        if (MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountEmail().equals("")) {
            GoogleEmail = GetSysGoogleAccountEmail();
        }
        return GoogleEmail;
    }
    public static void SetGoogleAccountUID(String uid){
        Prefs.Instance().SetValue("Google_Uid",uid);
    }
    public static String GetGoogleAccountUID(){
        String GoogleUid = Prefs.Instance().GetValue("Google_Uid","");
        if (MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountUID().equals("")) {
            GoogleUid = GetSysGoogleAccountUID();
        }
        return GoogleUid;
    }

    public static void SetGoogleAccountType(String accountType){
        Prefs.Instance().SetValue("Google_Type",accountType);
    }
    public static String GetGoogleAccountType(){
        String GoogleType = Prefs.Instance().GetValue("Google_Type","");
        if (MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountType().equals("")) {
            GoogleType = GetSysGoogleAccountType();
        }
        return GoogleType;
    }

    public static void SetGoogleAccountPhotoUri(String photoUri){
        Prefs.Instance().SetValue("Google_Photo_Uri",photoUri);
    }
    public static String GetGoogleAccountPhotoUri(){
        String GooglePhotoUri = Prefs.Instance().GetValue("Google_Photo_Uri","");
        if (MarsDefine.USE_SYSTEM_DATA && !GetSysGoogleAccountPhotoUri().equals("")) {
            GooglePhotoUri = GetSysGoogleAccountPhotoUri();
        }
        return GooglePhotoUri;
    }

    public static void SetSysGoogleAccountDisplayName(String name){
        SystemSetting.Instance().SetValue("SYS_Google_Display_Name",name);
    }
    public static String GetSysGoogleAccountDisplayName(){
        return SystemSetting.Instance().GetValue("SYS_Google_Display_Name");
    }
    public static void SetSysGoogleAccountEmail(String email){
        SystemSetting.Instance().SetValue("SYS_Google_Email",email);
    }
    public static String GetSysGoogleAccountEmail(){
        return SystemSetting.Instance().GetValue("SYS_Google_Email");
    }
    public static void SetSysGoogleAccountUID(String uid){
        SystemSetting.Instance().SetValue("SYS_Google_Uid",uid);
    }
    public static String GetSysGoogleAccountUID(){
        return SystemSetting.Instance().GetValue("SYS_Google_Uid");
    }
    public static void SetSysGoogleAccountType(String accountType){
        SystemSetting.Instance().SetValue("SYS_Google_Type",accountType);
    }
    public static String GetSysGoogleAccountType(){
        return SystemSetting.Instance().GetValue("SYS_Google_Type");
    }
    public static void SetSysGoogleAccountPhotoUri(String photoUri){
        SystemSetting.Instance().SetValue("SYS_Google_Photo_Uri",photoUri);
    }
    public static String GetSysGoogleAccountPhotoUri(){
        return SystemSetting.Instance().GetValue("SYS_Google_Photo_Uri");
    }
    /**
     * Reads the "_GO_" entry of the bind list; optString yields "" when the key is missing.
     */
    public static String GetBindGoogleUID(){
        String googleUid = "";
        try {
            googleUid = LoginMgr.Instance().GetBindPlatformList().optString("_GO_");
            // Both "" and the text of an empty JSON object, "{}", count as unbound. Only then is
            // the system bind list consulted, and only if LoginMgr says the system account is in
            // use.
            if(googleUid.equals(new JSONObject().toString()) || googleUid.equals("")){
                if(LoginMgr.Instance().CheckUseSysAccount()){
                    // getString throws JSONException when the system list lacks "_GO_". The catch
                    // below only prints it, so the method returns the unbound value it already
                    // held, "" or "{}".
                    googleUid = LoginMgr.Instance().GetSysBindPlatformList().getString("_GO_");
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        return googleUid;
    }
    /**
     * Checks only whether the key is present in the primary bind list, so an entry holding "" or
     * "{}" still counts as bound. Unlike GetBindGoogleUID, this never consults the system list.
     */
    public static boolean IsBindGoogle(){
        return LoginMgr.Instance().GetBindPlatformList().has("_GO_");
    }
}
