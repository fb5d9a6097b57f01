/*
 * Wraps a platform ID and maps it through fixed switch tables to a display string, a regular icon
 * name and a small icon name. It also asks LoginMgr whether the current account is bound to that
 * platform. The same ID keys all three tables, so a new platform needs a case in each. IDs not
 * listed give empty strings.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

public class SinglePlatformItem
{
    /** 平台對應ID */
    public int platformID;

    public SinglePlatformItem(int pid)
    {
        this.platformID = pid;
    }

    public String getPlatformIconName()
    {
        // Delegates to the static table, so callers holding only an ID get the same mapping as
        // callers holding an item.
        return getPlatformIconName(this.platformID);   // 取得Icon名稱
    }

    public String getPlatformSamllIconName()
    {
        return getPlatformSamllIconName(this.platformID);
    }

    public String getPlatformName()
    {
        // Stays empty for any ID not in the cases below, for example 0 or 2.
        String pName = "";  // 名稱

        switch (platformID)
        {
            case 1:     // Facebook

                pName = UjTools.GetStringResource("platform_text_fb");
                break;

            case 3:     // Google

                pName = UjTools.GetStringResource("platform_text_google");
                break;

            case 6:     // Twitter

                pName = UjTools.GetStringResource("platform_text_twitter");
                break;

            case 21:    // GameCenter

                pName = UjTools.GetStringResource("platform_text_gamecenter");
                break;

            case 18:    // 電話驗證

                pName = UjTools.GetStringResource("title_phone_vertify");
                break;

            case 9:     // 快速登入

                pName = UjTools.GetStringResource("main_quick_login");
                break;
        }

        return pName;               // 回傳產生結果
    }

    /**
     * 帳號是否綁定此平台
     */
    public boolean isLinked()
    {
        // Read live on each call, so a row bound again after the binding changes shows the new
        // state without rebuilding the item.
        return LoginMgr.Instance().IsBindPlatform(this.platformID);
    }

    /**
     * 取得 platformID 所對應的 Icon Name
     */
    public static String getPlatformIconName(int platformID)
    {
        String iconName = "";   // Icon名稱

        // 設定對應名稱
        switch (platformID)
        {
            // The name is later turned into a drawable ID by the delegates through UjTools. For
            // example, ID 3 returns butn_08_01 here.
            case 1:     // Facebook

                iconName = "butn_08_03";
                break;

            case 3:     // Google

                iconName = "butn_08_01";
                break;

            case 6:     // Twitter

                iconName = "butn_08_04";
                break;

            case 21:    // GameCenter

                iconName = "butn_08_02";
                break;

            case 18:    // 電話驗證

                iconName = "butn_08_05";
                break;

            case 9:     // 快速登入

                iconName = "butn_08_06";
                break;
        }

        return iconName;               // 回傳產生結果
    }

    public static String getPlatformSamllIconName(int platformID)
    {
        // ID 9 has no case in this table, so it gets an empty string even though it has a name and
        // a regular icon.
        String iconName = "";   // Icon名稱

        // 設定對應名稱
        switch (platformID)
        {
            case 1:     // Facebook

                iconName = "butn_15_04";
                break;

            case 3:     // Google

                iconName = "butn_15_02";
                break;

            case 6:     // Twitter

                iconName = "butn_15_05";
                break;

            case 21:    // GameCenter

                iconName = "butn_15_03";
                break;

            case 18:    // 電話驗證

                iconName = "butn_15_06";
                break;

        }

        return iconName;               // 回傳產生結果
    }
}
