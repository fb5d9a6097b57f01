/*
 * Adds the game service's request and reply protocol to a network handler. GetPostData adds the
 * pass key, bundle version, package name and OS to a JSON request, encrypts it and form-encodes it
 * as p and e fields. DoNetReply decrypts the reply and walks the entries of its SVRCB object, each
 * tagged with a reply code. Pass key, settings, error and bound-account entries update shared
 * login and configuration state. An entry whose code matches _replyID goes to the subclass through
 * resDataForHandler and OnNetReply, as does any unhandled entry when _isAdditionalProtocol is set.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase {
    /**
     * Only _replyID is read in this class; DoHandleBatchReply compares each entry's reply code
     * with it.
     */
    protected int _requestID = -99;
    protected int _replyID = -999;
    /**
     * When true, entries with reply codes not handled here are passed to the subclass too.
     */
    protected boolean _isAdditionalProtocol = false;
    /**
     * Holds the entry currently handed to OnNetReply; it is replaced for each matching entry, so a
     * batch with several matches calls OnNetReply once per entry.
     */
    public JSONObject resDataForHandler;

    public NetTaskHandlerBaseForMars(int requestType) {
        super(requestType);
    }

    /**
     * Overrides the base behaviour of calling OnNetReply directly, so the subclass only hears of a
     * reply after it is decrypted and dispatched.
     */
    @Override
    public void DoNetReply() {
        //handle batch return data
        this.DoHandleBatchReply(resData);
    }

    public void HavePasskeyAndTryAdd(JSONObject jsonObject) {
        // The keys field is added only when a pass key exists; a JSONException is printed and the
        // request goes out without it.
        if(LoginMgr.Instance().GetPassKey() != null) {
            try
            {
                jsonObject.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void AddBundleVersion(JSONObject jsonObject) {
        try {
            jsonObject.put("bundle_version", UjTools.GetBundleVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void AddPackageName(JSONObject jsonObject) {
        try {
            jsonObject.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void AddOs(JSONObject jsonObject) {
        try {
            jsonObject.put("os", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Changes the caller's JSONObject in place, then logs the complete request before it is
     * encrypted.
     */
    public String GetPostData(JSONObject jsonObject) {
        HavePasskeyAndTryAdd(jsonObject);
        AddBundleVersion(jsonObject);
        AddPackageName(jsonObject);
        AddOs(jsonObject);
        String reqData = jsonObject.toString();

        UjLog.LogInfo("ReqData : "+ reqData);

        StringBuilder sb = new StringBuilder("");
        try
        {
            sb.append("p=");
            // The JSON text is encrypted by NetworkDefine and URL-encoded, giving a body of the
            // form p=...&e=....
            String encryptString = NetworkDefine.En_EncryptString(reqData);
            sb.append(URLEncoder.encode(encryptString, "UTF-8"));
            sb.append("&e=");

            sb.append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support; if this branch runs, the
            // message goes into exception and a partly built body is returned.
            this.exception = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString());
        }

        return sb.toString();
    }

    public void DoHandleBatchReply(String reply) {
        try {
            // Decryption and parsing happen first; a failure there, or any JSONException later in
            // the loop, goes to the catch below.
            resData = NetworkDefine.Decrypt_Reply(reply);
            UjLog.LogInfo("DoHandleBatchReply : " + resData);
            JSONObject resJSONObj = new JSONObject(resData);

            JSONObject svrcbJsonOBJ = resJSONObj.getJSONObject("SVRCB");
            Iterator<String> it = svrcbJsonOBJ.keys();
            while(it.hasNext()) {
                String tag = it.next();
                if(svrcbJsonOBJ.has(tag)) {
                    JSONObject replyJSONObj = svrcbJsonOBJ.getJSONObject(tag);
                    // Each key of SVRCB holds one entry, and its reply code picks the branch; code
                    // 51 goes to DoUpdatePassKey.
                    if(replyJSONObj.getInt("reply") == 51) {
                        //刷新PassKey
                        DoUpdatePassKey(replyJSONObj);
                    } else if(replyJSONObj.getInt("reply") == NetworkDefine.REQUESTSETTINGS_REPLY) {
                        // Only status 0 applies the settings; any other status breaks out of the
                        // loop, so entries later in the iteration are skipped. The status is read
                        // as a string and parsed, so it must be numeric text.
                        if(Integer.parseInt(replyJSONObj.getString("status")) == 0) {
                            if(replyJSONObj.has("setting")) {
                                //refresh enable agreement and short link list
                                DoUpdateSettings(replyJSONObj);
                            }
                            if(replyJSONObj.has("menu")) {
                                //refresh User menu list
                                DoUpdateEnabledUserMenuList(replyJSONObj);
                            }
                            if(replyJSONObj.has("platform")) {
                                //refresh Platform list
                                DoUpdateEnabledPlatformList(replyJSONObj);
                            }
                            if(replyJSONObj.has("management")) {
                                //更新遊戲中心功能項
                                DoUpdateEnabledManagementMenuList(replyJSONObj);
                            }

                            // A handler whose _replyID is the settings code receives the entry
                            // here, after the shared settings are applied.
                            if(replyJSONObj.getInt("reply") == this._replyID)
                            {
                                resDataForHandler = replyJSONObj;
                                OnNetReply();
                            }

                            // Set only after a settings entry with status 0.
                            MarsDefine.CLIENT_SETTING_STATUS = 2;
                        }
                        else {
                            //取得setting status失敗，後方流程停止。
                            break;
                        }
                    } else if(replyJSONObj.getInt("reply") == this._replyID) {
                        // An entry matching this handler's own code; this branch is reached only
                        // for codes other than 51 and the settings code, since those are tested
                        // first.
                        resDataForHandler = replyJSONObj;
                        OnNetReply();
                    } else if(replyJSONObj.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY) {
                        // ServiceReplyResolver handles the error entry before the pending
                        // after-login action is reset.
                        ServiceReplyResolver.ErrorResolve(replyJSONObj);
                        //出錯了, 即刻把當前操作設為無
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                    } else if(replyJSONObj.getInt("reply") == NetworkDefine.REQUESTPLAYERBINDSNSDATA_REPLY) {
                        DoUpdateBindSNSData(replyJSONObj);
                    } else {
                        if(_isAdditionalProtocol) {
                            resDataForHandler = replyJSONObj;
                            OnNetReply();
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            // Json解析錯誤走這邊
            e1.printStackTrace();
            // resDataForHandler is a field, so an entry delivered earlier, in this batch or an
            // earlier one, suppresses DoNetError.
            if(resDataForHandler == null) {
                // no reply reached the handler (not decrypted or not JSON): it hears of it as of a net error
                DoNetError(e1.toString());
            }
        }
    }

    //取代目前PassKey
    private void DoUpdatePassKey(JSONObject jsonObject) {
        try {
            // A reply without keys leaves the current pass key unchanged.
            if(jsonObject.has("keys")) {
                LoginMgr.Instance().SetPassKey(jsonObject.getString("keys"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //執行Setting相關
    private void DoUpdateSettings(JSONObject jsonObject) {
        try {
            JSONObject jsonObjectSetting = jsonObject.getJSONObject("setting");
            Iterator<String> it = jsonObjectSetting.keys();
            // Recognised keys set global MarsDefine values and other keys are ignored; a value of
            // the wrong type throws, which stops the loop but keeps the values already set.
            while(it.hasNext()) {
                String key = it.next();
                if(key.equals("TermsOfServices")) {
                    MarsDefine.ENABLE_ASK_USERRULE = jsonObjectSetting.getInt(key);
                } else if(key.equals("PrivacyPolicy")) {
                    MarsDefine.ENABLE_ASK_PRIVACY = jsonObjectSetting.getInt(key);
                } else if(key.equals("AgreementCountDown")) {
                    MarsDefine.AGREEMENT_COUNTDOWN = jsonObjectSetting.getInt(key);
                } else if(key.equals("FanPageURL")) {
                    MarsDefine.FAN_PAGE_URL = jsonObjectSetting.getString(key);
                } else if(key.equals("NewsURL")) {
                    MarsDefine.NEWS_URL = jsonObjectSetting.getString(key);
                }
                else if(key.equals("FaqURL")) {
                    MarsDefine.FAQ_URL = jsonObjectSetting.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //執行User相關功能類別顯示
    private void DoUpdateEnabledUserMenuList(JSONObject jsonObject) {
        //更新顯示的功能項
        try {
            JSONObject jsonObjectMenu = jsonObject.getJSONObject("menu");
            Iterator<String> it = jsonObjectMenu.keys();

            //清單內沒有更新功能項，且須將前次功能項全部移除再重新 Assign 一次，
            MarsDefines.GetEnabledUserMenu().clear();
            // The list was cleared just above, so it ends up holding exactly the codes sent, each
            // once; a value that fails to parse leaves only the codes added before it.
            while(it.hasNext()) {
                String key = it.next();
                // Names go through UISwitchStringToInt, so an unknown name adds -100, and only
                // once.
                if(!MarsDefines.GetEnabledUserMenu().contains(UISwitchStringToInt(jsonObjectMenu.getString(key)))) {
                    MarsDefines.GetEnabledUserMenu().add(UISwitchStringToInt(jsonObjectMenu.getString(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //執行ManagementMenu相關功能類別顯示
    private void DoUpdateEnabledManagementMenuList(JSONObject jsonObject) {
        //更新顯示的功能項
        try {
            JSONObject jsonObjectMenu = jsonObject.getJSONObject("management");
            Iterator<String> it = jsonObjectMenu.keys();

            //清單內沒有更新功能項，且須將前次功能項全部移除再重新 Assign 一次，
            MarsDefines.GetEnabledManagementMenuList().clear();
            while(it.hasNext()) {
                String key = it.next();
                // Same rebuild as the user menu list: cleared above, with each mapped code added
                // once.
                if(!MarsDefines.GetEnabledManagementMenuList().contains(UISwitchStringToInt(jsonObjectMenu.getString(key)))) {
                    MarsDefines.GetEnabledManagementMenuList().add(UISwitchStringToInt(jsonObjectMenu.getString(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //執行Platform(綁定SNS)相關功能類別顯示
    private void DoUpdateEnabledPlatformList(JSONObject jsonObject) {
        //更新顯示的功能項
        try {
            JSONObject jsonObjectMenu = jsonObject.getJSONObject("platform");
            Iterator<String> it = jsonObjectMenu.keys();

            //清單內沒有更新功能項，且須將前次功能項全部移除再重新 Assign 一次，
            MarsDefines.GetEnabledPlatformList().clear();
            while(it.hasNext()) {
                String key = it.next();
                // Same rebuild for the platform list; here names such as Facebook and GooglePlay
                // give codes 1 and 3.
                if(!MarsDefines.GetEnabledPlatformList().contains(UISwitchStringToInt(jsonObjectMenu.getString(key)))) {
                    MarsDefines.GetEnabledPlatformList().add(UISwitchStringToInt(jsonObjectMenu.getString(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //執行 bindSnsData 更新顯示及帳號資料
    private void DoUpdateBindSNSData(JSONObject jsonObject) {
        try {
            // Each key under bindSnsData names a platform and only _FB_ and _GO_ are acted on, but
            // every value must be a JSON object, since getJSONObject runs before the switch and a
            // throw skips the remaining keys.
            JSONObject bindSnsDataObject = jsonObject.getJSONObject("bindSnsData");
            Iterator<String> it = bindSnsDataObject.keys();

            while(it.hasNext()) {
                String key = it.next();
                JSONObject bindAccountInfoObject = bindSnsDataObject.getJSONObject(key);
                switch(key) {
                    case "_FB_": {
                        //只在本地尚未有資料時寫入
                        if(FacebookPlatform.GetFacebookUID().equals("")) {
                            // A field is written only when the local copy is empty and the entry
                            // has it, and it goes to both the normal and the Sys setter;
                            // non-string values are stored through toString.
                            if(bindAccountInfoObject.has("uid")) {
                                FacebookPlatform.SetFacebookUID(bindAccountInfoObject.get("uid").toString());
                                FacebookPlatform.SetSysFacebookUID(bindAccountInfoObject.get("uid").toString());
                            }
                        }
                        if(FacebookPlatform.GetFacebookDisplayName().equals("")) {
                            if(bindAccountInfoObject.has("displayName")) {
                                FacebookPlatform.SetFacebookDisplayName(bindAccountInfoObject.get("displayName").toString());
                                FacebookPlatform.SetSysFacebookDisplayName(bindAccountInfoObject.get("displayName").toString());
                            }
                        }
                        if(FacebookPlatform.GetFacebookPhotoUri().equals(""))
                        {
                            if(bindAccountInfoObject.has("photoURL")) {
                                FacebookPlatform.SetFacebookPhotoUri(bindAccountInfoObject.get("photoURL").toString());
                                FacebookPlatform.SetSysFacebookPhotoUri(bindAccountInfoObject.get("photoURL").toString());
                            }
                        }
                    } break;
                    case "_GO_": {
                        //只在本地尚未有資料時寫入
                        if(GooglePlatform.GetGoogleAccountUID().equals("")) {
                            // Google fields follow the same rule as the Facebook ones.
                            if(bindAccountInfoObject.has("uid")) {
                                GooglePlatform.SetGoogleAccountUID(bindAccountInfoObject.get("uid").toString());
                                GooglePlatform.SetSysGoogleAccountUID(bindAccountInfoObject.get("uid").toString());
                            }
                        }
                        if(GooglePlatform.GetGoogleAccountDisplayName().equals("")) {
                            if(bindAccountInfoObject.has("displayName")) {
                                GooglePlatform.SetGoogleAccountDisplayName(bindAccountInfoObject.get("displayName").toString());
                                GooglePlatform.SetSysGoogleAccountDisplayName(bindAccountInfoObject.get("displayName").toString());
                            }
                        }
                        if(GooglePlatform.GetGoogleAccountPhotoUri().equals(""))
                        {
                            if(bindAccountInfoObject.has("photoURL")) {
                                GooglePlatform.SetGoogleAccountPhotoUri(bindAccountInfoObject.get("photoURL").toString());
                                GooglePlatform.SetSysGoogleAccountPhotoUri(bindAccountInfoObject.get("photoURL").toString());
                            }
                        }
                    } break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a feature or platform name from the settings entry to the integer stored in the
     * MarsDefines lists, and any other name to -100. One table serves all three lists, so names
     * meant for different lists share codes: FanPage and GooglePlay both give 3, AccountManagement
     * and Facebook both give 1, and ChangePassword and Twitter both give 6.
     */
    private int UISwitchStringToInt(String enumString) {
        switch(enumString) {
            case "News":
                return 2;
            case "FanPage":
                return 3;
            case "FAQ":
                return 5;
            case "Report":
                return 4;
            case "BindPlatform":
                return 0;
            case "AccountManagement":
                return 1;
            case "ChangePassword":
                return 6;
            case "ChangeAccount":
                return 8;
            case "Twitter":
                return 6;
            case "Facebook":
                return 1;
            case "TelephoneVerify":
                return 7;
            case "Telephone":
                return 18;
            case "UJOneClick":
                return 9;
            case "GooglePlay":
                return 3;
            case "GameCenter":
                return 21;
        }

        return -100;
    }
}
