/*
 * Describes one user-center menu entry by an integer type from 0 to 8. Each type maps to an icon
 * resource name and a localized title, each through its own switch. The delegate reads the title
 * and icon, and calls getLinkStatus only when enableLinkedStatus is set. Only type 7 returns a
 * real status there. Types outside 0 to 8 give empty strings and a false link status.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class SingleUserCenterItem
{
    /** 是否開啟顯示連結狀態 */
    public boolean enableLinkedStatus = false;
    /** Cell類型 */
    public int menuType;
    /** 右側顯示文字 */
    public String sRightMsg;

    /**
     * Leaves sRightMsg null and enableLinkedStatus false; callers turn on link status by setting
     * the public field directly.
     */
    public SingleUserCenterItem(int mType)
    {
        menuType = mType;
    }

    public SingleUserCenterItem(int mType, String rightMsg)
    {
        menuType = mType;
        sRightMsg = rightMsg;
    }

    /**
     * 取得對應的 Icon 名稱
     */
    public String getIconName()
    {
        String resName = "";

        // These type numbers must stay in step with getMenuTitle below, which uses the same
        // numbers for the same entries.
        switch (menuType)
        {
            case 0:

                resName = "butn_16_01";                                     // Menu - 綁定帳號
                break;

            case 1:

                resName = "butn_16_02";                                     // Menu - 個人帳號資訊
                break;

            case 2:

                resName = "butn_16_04";                                     // Menu - 遊戲新聞
                break;

            // The fan page icon depends on MarsDefines.FanPage_Platform: 2 picks butn_25_11, while
            // 1 and any other value fall back to butn_16_08.
            case 3:

                //粉絲團按鈕等設定
                if(MarsDefines.FanPage_Platform==1){
                    resName = "butn_16_08";                                // Menu - 遊戲粉絲團 FB
                }
                else if(MarsDefines.FanPage_Platform==2){
                    resName = "butn_25_11";                                // Menu - 遊戲粉絲團 Line
                }else {
                    resName = "butn_16_08";                                // Menu - 預設為 FB
                }

                break;

            case 4:

                resName = "butn_16_05";                                     // Menu - 客服中心
                break;

            case 5:

                resName = "butn_16_09";                                     // Menu - 問題與回覆
                break;

            case 6:

                resName = "butn_16_06";                                     // Menu - 修改密碼
                break;

            case 7:

                resName = "butn_16_07";                                     // Menu - 簡訊手機驗證
                break;

            case 8:

                resName = "butn_16_03";                                     // Menu - 切換帳號
                break;
        }

        return resName;
    }

    /**
     * 取得Menu名稱
     */
    public String getMenuTitle()
    {
        // Each title is localized through UjTools by resource key. Type 8 uses the key
        // main_changeaccount rather than a title_ key.
        String menuTitle = "";

        switch (menuType)
        {
            case 0:

                menuTitle = UjTools.GetStringResource("title_bind_account");                    // Menu - 綁定帳號
                break;

            case 1:

                menuTitle = UjTools.GetStringResource("title_acc_profile");                     // Menu - 個人帳號資訊
                break;

            case 2:

                menuTitle = UjTools.GetStringResource("title_news");                             // Menu - 遊戲新聞
                break;

            case 3:

                menuTitle = UjTools.GetStringResource("title_fan_page");                            // Menu - 遊戲粉絲團
                break;

            case 4:

                menuTitle = UjTools.GetStringResource("title_custom_service");                  // Menu - 客服中心
                break;

            case 5:

                menuTitle = UjTools.GetStringResource("title_question_and_answer");             // Menu - 問題與回覆
                break;

            case 6:

                menuTitle = UjTools.GetStringResource("title_change_pwd");                       // Menu - 修改密碼
                break;

            case 7:

                menuTitle = UjTools.GetStringResource("title_phone_vertify");                   // Menu - 簡訊手機驗證
                break;

            case 8:

                menuTitle = UjTools.GetStringResource("main_changeaccount");                    // Menu - 切換帳號
                break;
        }

        return menuTitle;
    }

    /**
     * 取得連結狀態 (僅在開啟提供連結狀態時使用：enableLinkedStatus=true)
     */
    public boolean getLinkStatus()
    {
        boolean bLinkFlag = false;

        switch (menuType)
        {
            // Menu - 電話驗證
            case 7:
                // In NOT_LOGIN, the flag comes from Prefs under TelephoneVerifyStoreBindStatus and
                // is false when never stored. Every other login state asks
                // TelephoneVerifyPlatform.IsBind instead.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                    bLinkFlag = Prefs.Instance().GetValue("TelephoneVerifyStoreBindStatus", false);  // 非登入狀態 會存在 Prefs 內
                }
                else{
                    bLinkFlag = TelephoneVerifyPlatform.Instance().IsBind();        // 是否連結
                }

                break;

            // Every type except 7 returns false, so enabling link status on any other entry makes
            // the delegate show the unbind text.
            default:

                // 其他未提供
                break;
        }

        return bLinkFlag;
    }
}
